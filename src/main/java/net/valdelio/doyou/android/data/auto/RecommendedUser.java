/*
 * Extends a user summary with a list of resource summaries stored under key "r", and reports the
 * type tag "di". The parent's members are written and restored before the list.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RecommendedUser extends UserSummary {
	public ResourceSummary[] recommendedResourceList;

	private static final long serialVersionUID = 1L;

	private static final String memberAbbrNames[] = { "r" };

	@Override
	public String getAbbrName() {
		return "di";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		// An empty list is skipped just like a null one, so a zero-length array comes back as null
		// after a round trip into a fresh object.
		if (recommendedResourceList != null && recommendedResourceList.length > 0) {
			out.key(memberAbbrNames[0]);
			out.array();
			for (ResourceSummary value : recommendedResourceList) {
				if (value == null) {
					out.value(null);
				} else {
					value.encode(out);
				}
			}
			out.endArray();
		}
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);

		Object value = tryGetValue(in, memberAbbrNames[0]);
		if (value != null && value instanceof org.json.JSONArray) {
			List<ResourceSummary> parsedList = new ArrayList<ResourceSummary>();
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item != null && item instanceof org.json.JSONObject) {
					ResourceSummary parsedItem = new ResourceSummary();
					parsedItem.decode((JSONObject) item);
					parsedList.add(parsedItem);
				} else {
					// Entries that are not objects, including JSON null, become null elements so
					// that positions match the source array. For example, [{...}, null, 5] decodes
					// to three slots, and the last two are null.
					parsedList.add(null);
				}
			}
			this.recommendedResourceList = parsedList.toArray(new ResourceSummary[0]);
		}
	}
}
