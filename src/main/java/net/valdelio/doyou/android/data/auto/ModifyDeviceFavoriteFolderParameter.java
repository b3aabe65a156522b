/*
 * Reuses ModifyFavoriteFolderParameter unchanged and adds no fields. Encoding and decoding defer
 * entirely to the parent, and only the type tag "hf" returned by getAbbrName differs.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ModifyDeviceFavoriteFolderParameter extends ModifyFavoriteFolderParameter {
	private static final long serialVersionUID = 1L;
	
	@Override
	public String getAbbrName() {
		return "hf";
	}
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
	}
}
