/*
 * Wraps an array of ServiceRouter objects and maps it to the JSON key "s", after the members
 * handled by DataObjectBase. Encoding writes each router through its own encode and writes null
 * entries as JSON null. Decoding rebuilds the array in the same order, so indexes are preserved.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalServiceRouter extends DataObjectBase {
	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = new String[] {
		"s", // serviceRouterList
	};
	
	public ServiceRouter[] serviceRouterList;
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		// A null or zero-length array writes no key at all, so after a round trip the field of a
		// fresh object is null, not empty.
		if (serviceRouterList != null && serviceRouterList.length > 0) {
			stringer.key(memberAbbrNames[0]);
			stringer.array();
			for (ServiceRouter item : serviceRouterList) {
				if (item == null) {
					stringer.value(null);
				}
				else {
					item.encode(stringer);
				}
			}
			stringer.endArray();
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		Object obj = tryGetValue(jsonObject, memberAbbrNames[0]);
		// Only a JSONArray replaces the field. Inside it, any entry that is not a JSONObject, such
		// as a string or a number, becomes a null slot instead of being dropped. For example,
		// [{...}, "x"] gives a length-2 array.
		if (obj != null && obj instanceof JSONArray) {
			List<ServiceRouter> list = new ArrayList<ServiceRouter>();
			JSONArray array = (JSONArray)obj;
			for (int i = 0; i < array.length(); i++) {
				obj = array.get(i);
				if (obj != null && obj instanceof JSONObject) {
					ServiceRouter item = new ServiceRouter();
					item.decode((JSONObject)obj);
					list.add(item);
				}
				else {
					list.add(null);
				}
			}
			serviceRouterList = list.toArray(new ServiceRouter[0]);
		}
	}
}
