/*
 * Carries an integer action code on top of ActivityParameter, serialized under key "v". An enum
 * and a constant holder give the two known codes.
 */
package net.valdelio.doyou.android.data.auto;

public class SettingHomeActivityParameter extends ActivityParameter {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "v" };
	
	public enum ActionType {
		DirectSetting (1, "直接菜单点击设置"),
		HomePageSetting (2, "个人主页点击设置");
		
		ActionType(int code, String localizedName) {
			this.code          = code;
			this.localizedName = localizedName;
		}
		
		public int code;
		public String localizedName;
		
		/**
		 * Linear scan of the constants. A null or unmatched code returns null: parseCode(2) gives
		 * HomePageSetting and parseCode(3) gives null.
		 */
		public static ActionType parseCode(Integer code) {
			if (code != null) {
				for (ActionType item : ActionType.values()) {
					if (item.code == code)
						return item;
				}
			}
			return null;
		}
	}
	
	/**
	 * The same codes as compile-time ints, usable in switch labels where enum fields are not.
	 */
	public static class ActionTypeCode {
		public static final int DIRECT_SETTING = 1;
		public static final int HOME_PAGE_SETTING = 2;
	}

	/**
	 * Stored as the raw Integer, so a code outside the enum still round-trips.
	 */
	public Integer actionType;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.actionType != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, actionType);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		if (obj != null && obj instanceof Integer) {
			actionType = (Integer) obj;
		}

	}
}
