/*
 * Describes a share request: a resource id, a target code and text, added after the session token
 * of SessionParameter under keys "r", "q" and "c". The target is kept as a plain Integer, and
 * SharedTo and SharedToCode list the five known values. The type tag "ch" overrides the parent's
 * "lp".
 */
package net.valdelio.doyou.android.data.auto;

public class ShareResourceParameter extends SessionParameter {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "r", "q", "c" };
	
	public String getAbbrName() {
		return "ch";
	}

	public enum SharedTo {
		SinaWeibo (1, "新浪微博"),
		QQWeibo (2, "QQ微博"),
		Renren (3, "人人网"),
		PhoneBook (4, "通讯录"),
		Weixin (5, "微信");
		
		SharedTo(int code, String localizedName) {
			this.code          = code;
			this.localizedName = localizedName;
		}
		
		public int code;
		public String localizedName;
		
		/**
		 * Returns null for a null or unknown code. For example, parseCode(4) gives PhoneBook and
		 * parseCode(0) gives null.
		 */
		public static SharedTo parseCode(Integer code) {
			if (code != null) {
				for (SharedTo item : SharedTo.values()) {
					if (item.code == code)
						return item;
				}
			}
			return null;
		}
	}
	
	public static class SharedToCode {
		public static final int SINA_WEIBO = 1;
		public static final int Q_Q_WEIBO = 2;
		public static final int RENREN = 3;
		public static final int PHONE_BOOK = 4;
		public static final int WEIXIN = 5;
	}

	public Long resourceId;
	public Integer sharedTo;
	public String content;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.resourceId != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, resourceId);
		}

		if (this.sharedTo != null) {
			jsonStringer.key(memberAbbrNames[1]);
			trySetValue(jsonStringer, sharedTo);
		}

		if (this.content != null) {
			jsonStringer.key(memberAbbrNames[2]);
			trySetValue(jsonStringer, content);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		// Accepts Integer as well as Long because a small number such as 42 may come back as an
		// Integer; longValue widens it to 42L.
		if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
			resourceId = ((Number) obj).longValue();
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[1]);

		// Only an Integer is taken; a Long or other number leaves sharedTo unchanged.
		if (obj != null && obj instanceof Integer) {
			sharedTo = (Integer) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[2]);

		if (obj != null && obj instanceof String) {
			content = (String) obj;
		}

	}
}
