/*
 * Adds no fields to SessionParameter. Encoding and decoding defer to the parent, and only
 * getAbbrName differs, returning "lx".
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LogoutUserParameter extends SessionParameter {
	private static final long serialVersionUID = 1L;
	
	@Override
	public String getAbbrName() {
		return "lx";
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
