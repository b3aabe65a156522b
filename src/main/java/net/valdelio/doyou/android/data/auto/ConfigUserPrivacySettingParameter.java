/*
 * Follows the same pattern for privacy settings: an array of UserPrivacyItem objects goes under
 * key "u" after the inherited session fields. Items encode themselves. On decode, each JSON object
 * element becomes a new UserPrivacyItem, and null slots are kept so indexes line up with the
 * array.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ConfigUserPrivacySettingParameter extends SessionParameter {
	
	private static final long serialVersionUID = 1L;

	private static final String[] memberAbbrNames = new String[] {
		"u"
	};
	
	@Override
	public String getAbbrName() {
		return "cq";
	}
	
    public UserPrivacyItem[] userPrivacyItemList;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		// Skips the key for a null or zero-length array; decoding such output leaves the field
		// untouched, not empty.
		if (this.userPrivacyItemList != null && this.userPrivacyItemList.length > 0) {
			jsonStringer.key(ConfigUserPrivacySettingParameter.memberAbbrNames[0]);
			jsonStringer.array();
			for (UserPrivacyItem item : this.userPrivacyItemList) {
				if (item == null) {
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
		
		Object userPrivacyItemListObject = this.tryGetValue(jsonObject, ConfigUserPrivacySettingParameter.memberAbbrNames[0]);
		if (userPrivacyItemListObject != null && userPrivacyItemListObject instanceof JSONArray) {
			List<UserPrivacyItem> userPrivacyItemList = new ArrayList<UserPrivacyItem>();
			JSONArray array = (JSONArray)userPrivacyItemListObject;
			// Builds into an ArrayList first, then converts with toArray, so the result length
			// always equals the JSON array length.
			for (int i = 0; i < array.length(); ++i) {
				Object itemObject = array.get(i);
				if (itemObject != null && itemObject instanceof JSONObject) {
					UserPrivacyItem item = new UserPrivacyItem();
					item.decode((JSONObject)itemObject);
					userPrivacyItemList.add(item);
				} else {
					// Non-object elements, JSON null among them, are stored as null rather than
					// dropped.
					userPrivacyItemList.add(null);
				}
			}
			this.userPrivacyItemList = userPrivacyItemList.toArray(new UserPrivacyItem[0]);
		}
	}

}
