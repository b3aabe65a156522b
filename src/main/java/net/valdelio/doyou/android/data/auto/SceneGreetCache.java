/*
 * SceneGreetCache is a local cache that stores an array of SceneGreet objects as a JSON array
 * under key "s", after the members of LocalCacheBase. Each element writes itself through its own
 * encode, and null elements become JSON null, so element positions survive a round trip.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SceneGreetCache extends LocalCacheBase {
    private static final long	serialVersionUID	= 1L;

	private static final String[]	memberAbbrNames	= new String[] { "s" };
	

	// member 0 sceneGreetList
	public SceneGreet[]	sceneGreetList;

	@Override
	protected void encodeMembers(JSONStringer js) throws Exception {
		super.encodeMembers(js);

		// An empty array writes nothing, so after decoding the field stays null rather than
		// becoming an empty array.
		if (sceneGreetList != null	&& sceneGreetList.length > 0) {
			js.key(memberAbbrNames[0]);
			js.array();
			for (SceneGreet value : sceneGreetList) {
				if (value == null) {
					js.value(null);
				} else {
					value.encode(js);
				}
			}
			js.endArray();
		}
	}

	@Override
	protected void decodeMembers(JSONObject jo) throws Exception {
		super.decodeMembers(jo);

		{
			Object val = tryGetValue(jo, memberAbbrNames[0]);
			if (val != null	&& val instanceof JSONArray) {
				List<SceneGreet> valList = new ArrayList<SceneGreet>();
				for (int i = 0; i < ((JSONArray)val).length(); i++) {
					Object item = ((JSONArray)val).get(i);
					// Any item that is not a JSON object, including JSON null, becomes a null
					// entry, so indexes match the source array; e.g. [{…}, null] decodes to a
					// two-element array with a null second slot.
					if (item != null	&& item instanceof JSONObject) {
						SceneGreet rm = new SceneGreet();
						rm.decode((JSONObject)item);
						valList.add(rm);
					} else {
						valList.add(null);
					}
				}
				sceneGreetList = valList.toArray(new SceneGreet[0]);
			}
		}
	}

}
