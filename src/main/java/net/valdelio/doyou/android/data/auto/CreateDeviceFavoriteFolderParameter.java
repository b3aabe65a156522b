/*
 * Carries a favorite folder name with the session fields, stored under key "n". The name is
 * written only when non-null and read back only when the key holds a String; other types leave the
 * field unchanged.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CreateDeviceFavoriteFolderParameter extends SessionParameter {
	
	private static final long serialVersionUID = 1L;

	private static final String[] memberAbbrNames = new String[] {
		"n"
	};
	
	@Override
	public String getAbbrName() {
		return "af";
	}

	/**
	 * This is also the only payload of CreateUserFavoriteFolderParameter, since that subclass adds
	 * no fields.
	 */
	public String favoriteFolderName;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		if (this.favoriteFolderName != null) {
			jsonStringer.key(CreateDeviceFavoriteFolderParameter.memberAbbrNames[0]);
			this.trySetValue(jsonStringer, this.favoriteFolderName);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		
		Object favoriteFolderNameObject = this.tryGetValue(jsonObject, CreateDeviceFavoriteFolderParameter.memberAbbrNames[0]);
		if (favoriteFolderNameObject != null && favoriteFolderNameObject instanceof String) {
			this.favoriteFolderName = (String)favoriteFolderNameObject;
		}
	}

}
