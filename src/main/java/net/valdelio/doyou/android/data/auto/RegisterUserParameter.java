/*
 * Carries the username, password and nickname for registering an account, and reports the type tag
 * "ra". The fields are serialised under keys "u", "p" and "n" after the SessionParameter members.
 * Each field is written only when it is non-null and read back only when it is present as a
 * String, so a missing key leaves the field at its prior value.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RegisterUserParameter extends SessionParameter {
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 密码
	 */
	public String password;
	/**
	 * 昵称
	 */
	public String nickname;

	private static final long serialVersionUID = 1L;

	/**
	 * The order must match the indices used below: 0 for username, 1 for password and 2 for
	 * nickname.
	 */
	private static final String memberAbbrNames[] = { "u", /* username */"p", /* password */"n"
	/* nickname */};

	public String getAbbrName() {
		return "ra";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (username != null) {
			out.key(memberAbbrNames[0]);
			trySetValue(out, username);
		}

		if (password != null) {
			out.key(memberAbbrNames[1]);
			trySetValue(out, password);
		}

		if (nickname != null) {
			out.key(memberAbbrNames[2]);
			trySetValue(out, nickname);
		}
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);

		Object value = tryGetValue(in, memberAbbrNames[0]);
		if (value != null && value instanceof java.lang.String) {
			username = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[1]);
		if (value != null && value instanceof java.lang.String) {
			password = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[2]);
		if (value != null && value instanceof java.lang.String) {
			nickname = (String) value;
		}
	}
}
