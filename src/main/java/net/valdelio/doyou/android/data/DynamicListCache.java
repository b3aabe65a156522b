/*
 * Stores the dynamic list in a local cache as JSON. encodeMembers and decodeMembers each run the
 * base class step first, then write or read the list under a short key. Elements go through
 * Dynamic's own encode and decode.
 */
package net.valdelio.doyou.android.data;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.LocalCacheBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
* 动态列表的本地缓存
*/
public class DynamicListCache extends LocalCacheBase {
	private static final long serialVersionUID = 1L;

	private static final String[] memberAbbrNames = new String[]{
		  "d"		// dynamicList
	};

  public List<Dynamic> dynamicList;

	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		// A null or empty list writes no key at all, so decoding that JSON leaves dynamicList
		// untouched rather than empty.
		if(dynamicList!=null && dynamicList.size()>0){
			jsonStringer.key(memberAbbrNames[0]);
			jsonStringer.array();
			for (Dynamic value : dynamicList){
				// Null elements are written as JSON null so element positions survive the round
				// trip.
				if(value == null){
					jsonStringer.value(null);
				} else {
					value.encode(jsonStringer);
				}
			}
			jsonStringer.endArray();
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object valueDynamicList = tryGetValue(jsonObject, memberAbbrNames[0]);
		if(valueDynamicList!=null && valueDynamicList instanceof JSONArray){
			List<Dynamic> deocdedDynamicList = new ArrayList<Dynamic>();
			JSONArray arrayDynamicList = ((JSONArray)valueDynamicList);
			for(int i=0; i<arrayDynamicList.length(); i++){
				Object valueOfList = arrayDynamicList.get(i);
				// Any element that is not a JSON object, including JSON null, decodes to a null
				// entry, keeping list indexes aligned.
				if(valueOfList != null && valueOfList instanceof JSONObject){
					Dynamic value = new Dynamic();
					value.decode((JSONObject) valueOfList);
					deocdedDynamicList.add(value);
				} else {
					deocdedDynamicList.add(null);					
				}
			}
			// The decoded list replaces the old one as a whole; it is never merged.
			this.dynamicList = deocdedDynamicList;
		}
	}
}
