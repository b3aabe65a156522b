/*
 * Has the same payload as CreateDeviceFavoriteFolderParameter, the folder name under key "n", but
 * is identified by abbreviation "of" instead of "af"; its encode and decode only delegate to the
 * parent.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CreateUserFavoriteFolderParameter extends CreateDeviceFavoriteFolderParameter {
	
	private static final long serialVersionUID = 1L;

	@Override
	public String getAbbrName() {
		return "of";
	}

	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
	}

}
