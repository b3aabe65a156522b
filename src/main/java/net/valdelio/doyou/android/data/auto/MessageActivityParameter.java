/*
 * Parameter for the message screen that carries actionType, an integer stored under "v" after
 * ActivityParameter's members. ActionTypeCode lists the two codes, and ActionType maps them to
 * enum values with display text, resolved through parseCode.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class MessageActivityParameter extends ActivityParameter {
	
	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = new String[] {
		"v", // actionType
	};
	
	public static class ActionTypeCode {
		public static final int DIRECT_VIEW = 1;
		public static final int NOTIFICATION = 2;
	}
	
	public enum ActionType {
		DirectView(ActionTypeCode.DIRECT_VIEW, "直接菜单点击查看"),
		Notification(ActionTypeCode.NOTIFICATION, "消息栏点击查看");
		
		public int code;
		public String localizedName;
		
		private ActionType(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		/**
		 * Returns null for a null code or any value other than 1 or 2. For example, 2 maps to
		 * Notification and 0 yields null.
		 */
		public static ActionType parseCode(Integer code) {
			if (code != null) {
				for (ActionType value : ActionType.values()) {
					if (value.code == code.intValue()) {
						return value;
					}
				}
			}
			return null;
		}
	}
	
	public Integer actionType;
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		if (actionType != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, actionType);
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		Object obj = tryGetValue(jsonObject, memberAbbrNames[0]);
		// Only Integer values are read; anything else, including a missing key, leaves actionType
		// as it was.
		if (obj != null && obj instanceof Integer) {
			actionType = (Integer)obj;
		}
	}
}
