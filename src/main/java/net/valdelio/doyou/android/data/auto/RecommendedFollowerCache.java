/*
 * Caches a list of user summaries and converts it to and from JSON under the short key "u", on top
 * of whatever LocalCacheBase writes and reads. Both directions call the superclass first, so base
 * members come before the list in the output and are restored before it.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RecommendedFollowerCache extends LocalCacheBase {
	/**
	 * A null array and an empty array are both written as nothing, so an empty array reads back as
	 * null. Null entries are kept in place as JSON null.
	 */
	public UserSummary[] userList;

	private static final long serialVersionUID = 1L;

	private static final String memberAbbrNames[] = { "u" };

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (userList != null && userList.length > 0) {
			out.key(memberAbbrNames[0]);
			out.array();
			for (UserSummary value : userList) {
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
			List<UserSummary> parsedList = new ArrayList<UserSummary>();
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item != null && item instanceof org.json.JSONObject) {
					UserSummary parsedItem = new UserSummary();
					parsedItem.decode((JSONObject) item);
					parsedList.add(parsedItem);
				} else {
					parsedList.add(null);
				}
			}
			this.userList = parsedList.toArray(new UserSummary[0]);
		}
	}
}
