/*
 * Extends SessionParameter with a username and password. They are encoded under "u" and "p" after
 * the parent's members and read back only when they are strings.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginUserParameter extends SessionParameter {
	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = new String[] {
		"u", // username
		"p", // password
	};
	
	public String username;
	public String password;
	
	@Override
	public String getAbbrName() {
		return "op";
	}
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		// A null field writes no key, so decoding such JSON leaves the matching field at whatever
		// value the object already held.
		if (username != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, username);
		}
		if (password != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, password);
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		Object obj = tryGetValue(jsonObject, memberAbbrNames[0]);
		if (obj != null && obj instanceof String) {
			username = (String)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (obj != null && obj instanceof String) {
			password = (String)obj;
		}
	}
}
