/*
 * Carries up to four authorization records, one per supported network, each encoded as a nested
 * object under keys "s", "q", "r" and "t" after the ActivityResult members. Encoding delegates to
 * each record's own encode. Decoding builds a new record for every key that holds a JSON object.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;

public class SnsAuthActivityResult extends ActivityResult {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "s", "q", "r", "t" };
	
	public SinaWeiboAuth sinaWeiboAuth;
	public QQWeiboAuth qqWeiboAuth;
	public RenrenAuth renrenAuth;
	public TencentQQAuth tencentQQAuth;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		// Records left null are omitted, so a result holding only one record writes one nested
		// object.
		if (this.sinaWeiboAuth != null) {
			jsonStringer.key(memberAbbrNames[0]);
			this.sinaWeiboAuth.encode(jsonStringer);
		}

		if (this.qqWeiboAuth != null) {
			jsonStringer.key(memberAbbrNames[1]);
			this.qqWeiboAuth.encode(jsonStringer);
		}

		if (this.renrenAuth != null) {
			jsonStringer.key(memberAbbrNames[2]);
			this.renrenAuth.encode(jsonStringer);
		}

		if (this.tencentQQAuth != null) {
			jsonStringer.key(memberAbbrNames[3]);
			this.tencentQQAuth.encode(jsonStringer);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		// A new instance is created each time, discarding any record already in the field; a key
		// holding a non-object value is skipped and the old record stays.
		if (obj != null && obj instanceof JSONObject) {
			sinaWeiboAuth = new SinaWeiboAuth();
			sinaWeiboAuth.decode((JSONObject) obj);
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[1]);

		if (obj != null && obj instanceof JSONObject) {
			qqWeiboAuth = new QQWeiboAuth();
			qqWeiboAuth.decode((JSONObject) obj);
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[2]);

		if (obj != null && obj instanceof JSONObject) {
			renrenAuth = new RenrenAuth();
			renrenAuth.decode((JSONObject) obj);
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[3]);

		if (obj != null && obj instanceof JSONObject) {
			tencentQQAuth = new TencentQQAuth();
			tencentQQAuth.decode((JSONObject) obj);
		}

	}
}
