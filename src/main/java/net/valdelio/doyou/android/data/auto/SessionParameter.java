/*
 * Adds one string token to the fields of BaseParameter, written under key "s" when non-null and
 * read back only if it is a String.
 */
package net.valdelio.doyou.android.data.auto;

public class SessionParameter extends BaseParameter {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "s" };
	
	public String getAbbrName() {
		return "lp";
	}

	public String sessionToken;

	/**
	 * ShareResourceParameter and StartDeviceParameter reach this through super, so the token is
	 * written before their own keys.
	 */
	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.sessionToken != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, sessionToken);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		if (obj != null && obj instanceof String) {
			sessionToken = (String) obj;
		}

	}
}
