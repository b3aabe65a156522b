/*
 * Parameter for a login screen that carries one optional integer, successAction, stored under key
 * "s" after ActivityParameter's members. SuccessActionCode holds the raw codes, and the
 * SuccessAction enum pairs each code with display text. The field itself stays a raw Integer, so
 * callers convert it with SuccessAction.parseCode.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginActivityParameter extends ActivityParameter {
	
	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = new String[] {
		"s", // successAction
	};
	
	public static class SuccessActionCode {
		public static final int FINISH = 1;
		public static final int HOME_PAGE = 2;
	}
	
	public enum SuccessAction {
		Finish(SuccessActionCode.FINISH, "结束当前页面"),
		HomePage(SuccessActionCode.HOME_PAGE, "跳转到个人主页");
		
		public int code;
		public String localizedName;
		
		private SuccessAction(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		/**
		 * Scans the enum values one by one. A null or unmatched code, such as 3, returns null,
		 * while 2 returns HomePage.
		 */
		public static SuccessAction parseCode(Integer code) {
			if (code != null) {
				for (SuccessAction value : SuccessAction.values()) {
					if (value.code == code.intValue()) {
						return value;
					}
				}
			}
			return null;
		}
	}
	
	public Integer successAction;
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		if (successAction != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, successAction);
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		Object obj = tryGetValue(jsonObject, memberAbbrNames[0]);
		// Only an Integer is accepted; a Long or a string in the JSON leaves successAction
		// unchanged.
		if (obj != null && obj instanceof Integer) {
			successAction = (Integer)obj;
		}
	}
}
