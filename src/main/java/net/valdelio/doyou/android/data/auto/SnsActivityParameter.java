/*
 * Adds an integer network code to ActivityParameter under key "s", with SnsType and SnsTypeCode
 * naming the five known codes. ShareActivityParameter and SnsAuthActivityParameter extend it, so
 * their keys follow "s" in the same object.
 */
package net.valdelio.doyou.android.data.auto;

public class SnsActivityParameter extends ActivityParameter {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "s" };
	
	public enum SnsType {
		SinaWeibo (1, "新浪微博"),
		QQWeibo (2, "QQ微博"),
		Renren (3, "人人网"),
		Phonebook (4, "通讯录"),
		TencentQQ (5, "腾讯QQ");
		
		SnsType(int code, String localizedName) {
			this.code          = code;
			this.localizedName = localizedName;
		}
		
		public int code;
		public String localizedName;
		
		/**
		 * Scans values() in order and returns the first match; a null or unmatched code gives
		 * null. Codes 1 to 4 pair with similarly named constants in
		 * ShareResourceParameter.SharedTo, while code 5 names a different constant there.
		 */
		public static SnsType parseCode(Integer code) {
			if (code != null) {
				for (SnsType item : SnsType.values()) {
					if (item.code == code)
						return item;
				}
			}
			return null;
		}
	}
	
	public static class SnsTypeCode {
		public static final int SINA_WEIBO = 1;
		public static final int Q_Q_WEIBO = 2;
		public static final int RENREN = 3;
		public static final int PHONEBOOK = 4;
		public static final int TENCENT_Q_Q = 5;
	}

	/**
	 * Raw code, not the enum; parseCode interprets it.
	 */
	public Integer snsType;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.snsType != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, snsType);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		if (obj != null && obj instanceof Integer) {
			snsType = (Integer) obj;
		}

	}
}
