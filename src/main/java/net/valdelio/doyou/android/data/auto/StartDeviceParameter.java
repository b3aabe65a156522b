/*
 * Extends SessionParameter with an integer version code under key "v", and tags the type "st".
 */
package net.valdelio.doyou.android.data.auto;

public class StartDeviceParameter extends SessionParameter {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "v" };
	
	public String getAbbrName() {
		return "st";
	}

	public Integer versionCode;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.versionCode != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, versionCode);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		// Only an Integer fills versionCode; a Long or a string value is ignored.
		if (obj != null && obj instanceof Integer) {
			versionCode = (Integer) obj;
		}

	}
}
