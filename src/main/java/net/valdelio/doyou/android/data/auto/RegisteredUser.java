/*
 * Holds the result of a user registration: the user id, a session token and the nickname, tagged
 * "ru". They are written under keys "i", "t" and "k" after the DataObjectBase members. Decoding
 * reads the parent's members first, then fills each field only when its key holds the expected
 * type.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RegisteredUser extends DataObjectBase {
	/**
	 * 用户标识
	 */
	public Long id;
	/**
	 * 用户登录密令。
	 * <p>
	 * 由系统生成，用于表示客户端已经登入。
	 * </p>
	 */
	public String sessionToken;
	/**
	 * 用户昵称
	 */
	public String nickname;

	private static final long serialVersionUID = 1L;

	private static final String memberAbbrNames[] = { "i", /* id */"t", /* sessionToken */"k"
	/* nickname */};

	public String getAbbrName() {
		return "ru";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (id != null) {
			out.key(memberAbbrNames[0]);
			trySetValue(out, id);
		}

		if (sessionToken != null) {
			out.key(memberAbbrNames[1]);
			trySetValue(out, sessionToken);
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
		// The id is accepted as either Integer or Long, because the parser picks the narrower type
		// for small numbers. Either way it is stored as a long, so 7 becomes 7L.
		if (value != null && (value instanceof java.lang.Long || value instanceof java.lang.Integer)) {
			id = ((Number) value).longValue();
		}

		value = tryGetValue(in, memberAbbrNames[1]);
		if (value != null && value instanceof java.lang.String) {
			sessionToken = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[2]);
		if (value != null && value instanceof java.lang.String) {
			nickname = (String) value;
		}
	}
}
