/*
 * Holds an array of ResourceSummary entries and writes it to JSON under the short key "r", after
 * the members handled by LocalCacheBase. encodeMembers and decodeMembers mirror each other. Each
 * entry is nested through its own encode or decode, and null slots are kept as JSON null so
 * positions survive a round trip.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalResourceSummaryCache extends LocalCacheBase{
	private static final long serialVersionUID = 1L;
	/**
	 * Both methods look keys up by index, so reordering this array would make stored data load
	 * into the wrong fields.
	 */
	private static final String[] memberAbbrNames = new String[] {
		"r", // resourceSummaryList
	};
	
	public ResourceSummary[] resourceSummaryList;
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		// An empty array is skipped just like a null one, so decoding leaves the field untouched
		// instead of producing a zero-length array.
		if (resourceSummaryList != null && resourceSummaryList.length > 0) {
			stringer.key(memberAbbrNames[0]);
			stringer.array();
			for (ResourceSummary item : resourceSummaryList) {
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
		// A missing or non-array value leaves resourceSummaryList as it was. For example, [{...},
		// 5, null] yields three slots with the second and third null, since only JSONObject
		// entries are decoded.
		if (obj != null && obj instanceof JSONArray) {
			List<ResourceSummary> list = new ArrayList<ResourceSummary>();
			JSONArray array = (JSONArray)obj;
			for (int i = 0; i < array.length(); i++) {
				obj = array.get(i);
				if (obj != null && obj instanceof JSONObject) {
					ResourceSummary item = new ResourceSummary();
					item.decode((JSONObject)obj);
					list.add(item);
				}
				else {
					list.add(null);
				}
			}
			resourceSummaryList = list.toArray(new ResourceSummary[0]);
		}
	}
}
