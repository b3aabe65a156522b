/*
 * Holds the signed-in user's id, session token, nickname and avatar URL, encoded under "i", "t",
 * "k" and "r" after the base class's members. Null fields write no key. Decoding assigns a field
 * only when the JSON value has the matching type, so absent or mistyped keys leave earlier values
 * in place.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LoggedUser extends DataObjectBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Only the nickname key matches LocalUser's. id and avatarUrl use different letters, so JSON
	 * from one type does not fill those fields in the other.
	 */
	private static final String[] memberAbbrNames = new String[] {
		"i", // id
		"t", // sessionToken
		"k", // nickname
		"r", // avatarUrl
	};
	
	public Long id;
	public String sessionToken;
	public String nickname;
	public String avatarUrl;
	
	public String getAbbrName() {
		return "lu";
	}
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		if (id != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, id);
		}
		if (sessionToken != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, sessionToken);
		}
		if (nickname != null) {
			stringer.key(memberAbbrNames[2]);
			trySetValue(stringer, nickname);
		}
		if (avatarUrl != null) {
			stringer.key(memberAbbrNames[3]);
			trySetValue(stringer, avatarUrl);
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		Object obj = tryGetValue(jsonObject, memberAbbrNames[0]);
		// Accepts Integer or Long because org.json picks the narrower type for values that fit in
		// an int. A floating or string value is ignored.
		if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
			id = ((Number)obj).longValue();
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (obj != null && obj instanceof String) {
			sessionToken = (String)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[2]);
		if (obj != null && obj instanceof String) {
			nickname = (String)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[3]);
		if (obj != null && obj instanceof String) {
			avatarUrl = (String)obj;
		}
	}
}
