/*
 * Holds credential data from an authorization step: an access token, an expiry as text, a user id
 * string and an expiry time as a long. These are encoded under keys "a", "e", "u" and "t".
 * SnsAuthActivityResult nests this type as a sub-object.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

public class SinaWeiboAuth extends DataObjectBase {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "a", "e", "u", "t" };
	
	public String getAbbrName() {
		return "sa";
	}

	public String accessToken;
	/**
	 * Kept as text; this class does no conversion between it and expiresTime.
	 */
	public String expiresIn;
	public String uid;
	public Long expiresTime;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.accessToken != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, accessToken);
		}

		if (this.expiresIn != null) {
			jsonStringer.key(memberAbbrNames[1]);
			trySetValue(jsonStringer, expiresIn);
		}

		if (this.uid != null) {
			jsonStringer.key(memberAbbrNames[2]);
			trySetValue(jsonStringer, uid);
		}

		if (this.expiresTime != null) {
			jsonStringer.key(memberAbbrNames[3]);
			trySetValue(jsonStringer, expiresTime);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		if (obj != null && obj instanceof String) {
			accessToken = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[1]);

		if (obj != null && obj instanceof String) {
			expiresIn = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[2]);

		if (obj != null && obj instanceof String) {
			uid = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[3]);

		// Accepts Integer as well as Long and widens through Number, so a small value still fills
		// expiresTime; other numeric types are ignored.
		if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
			expiresTime = ((Number) obj).longValue();
		}

	}
}
