/*
 * Sends a list of UserNotificationItem objects with the session fields, encoded as a JSON array
 * under key "n". Each non-null item encodes itself into the array, and decoding rebuilds each JSON
 * object element into a fresh UserNotificationItem. Null entries keep their place in both
 * directions, so positions in the array match positions in the list.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ConfigUserNotificationSettingParameter extends SessionParameter {
	
	private static final long serialVersionUID = 1L;

	private static final String[] memberAbbrNames = new String[] {
		"n"
	};
	
	@Override
	public String getAbbrName() {
		return "ce";
	}
	
    public UserNotificationItem[] userNotificationItemList;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		// A null or empty array writes no key at all, so after decoding the field stays as it was
		// rather than becoming an empty array.
		if (this.userNotificationItemList != null && this.userNotificationItemList.length > 0) {
			jsonStringer.key(ConfigUserNotificationSettingParameter.memberAbbrNames[0]);
			jsonStringer.array();
			for (UserNotificationItem item : this.userNotificationItemList) {
				if (item == null) {
					// Writes a JSON null so that later items keep their index.
					jsonStringer.value(null);
				} else {
					item.encode(jsonStringer);
				} 
			}
			jsonStringer.endArray();
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		
		Object userNotificationItemListObject = this.tryGetValue(jsonObject, ConfigUserNotificationSettingParameter.memberAbbrNames[0]);
		if (userNotificationItemListObject != null && userNotificationItemListObject instanceof JSONArray) {
			List<UserNotificationItem> userNotificationItemList = new ArrayList<UserNotificationItem>();
			JSONArray array = (JSONArray)userNotificationItemListObject;
			for (int i = 0; i < array.length(); ++i) {
				Object itemObject = array.get(i);
				if (itemObject != null && itemObject instanceof JSONObject) {
					UserNotificationItem item = new UserNotificationItem();
					item.decode((JSONObject)itemObject);
					userNotificationItemList.add(item);
				} else {
					// Any element that is not a JSON object, including JSON null, becomes a null
					// slot; e.g. [{...}, 3] decodes to [item, null].
					userNotificationItemList.add(null);
				}
			}
			this.userNotificationItemList = userNotificationItemList.toArray(new UserNotificationItem[0]);
		}
	}

}
