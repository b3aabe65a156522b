/*
 * Adds an auth URL string to the network code of SnsActivityParameter, written under key "a" after
 * the parent's "s".
 */
package net.valdelio.doyou.android.data.auto;

public class SnsAuthActivityParameter extends SnsActivityParameter {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "a" };
	
	public String authUrl;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.authUrl != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, authUrl);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		// Only a String is taken; anything else leaves authUrl unchanged.
		if (obj != null && obj instanceof String) {
			authUrl = (String) obj;
		}

	}
}
