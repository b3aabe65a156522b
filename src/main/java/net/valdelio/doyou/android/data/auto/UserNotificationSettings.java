/*
 * Groups one user id with an array of UserNotificationItem settings under keys "i" and "l".
 * encodeMembers writes the id and then the array, turning each item into a nested object through
 * its encode. decodeMembers reads both back in the same order and builds each item with decode.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserNotificationSettings extends DataObjectBase {

	private static final long serialVersionUID = 1;

	private static final String[] memberAbbrNames = { "i", "l" };

	public Long userId;
	public UserNotificationItem[] userNotificationItemList;

	public String getAbbrName() {
		return "ns";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		if (userId != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, userId);
		}

		// A null or empty list writes no "l" key, so an empty settings array decodes as null.
		if (userNotificationItemList != null
				&& userNotificationItemList.length > 0) {
			stringer.key(memberAbbrNames[1]);
			stringer.array();

			for (UserNotificationItem entity : userNotificationItemList) {
				if (entity == null) {
					stringer.value(null);
				} else {
					entity.encode(stringer);
				}
			}

			stringer.endArray();
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject;

		dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		// Integer is accepted alongside Long so that a small id still decodes; its value is
		// widened with longValue().
		if (dataObject != null
				&& (dataObject instanceof Long || dataObject instanceof Integer)) {
			userId = ((Number) dataObject).longValue();
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (dataObject != null && dataObject instanceof JSONArray) {
			List<UserNotificationItem> list = new ArrayList<UserNotificationItem>();
			JSONArray jsonArray = (JSONArray) dataObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = jsonArray.get(i);
				// Elements that are not JSON objects become null entries, keeping the indexes
				// matched with the JSON array.
				if (obj != null && obj instanceof JSONObject) {
					UserNotificationItem instance = new UserNotificationItem();
					instance.decode((JSONObject) obj);
					list.add(instance);
				} else {
					list.add(null);
				}
			}
			userNotificationItemList = list.toArray(new UserNotificationItem[0]);
		}

	}

}
