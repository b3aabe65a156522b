/*
 * Describes a web page to open (its title, address, full-screen flag, how it was reached and the
 * message it came from) and converts it to and from JSON under one-letter keys appended to the
 * parent's members. The two flag fields are stored as raw Integer codes, and the nested enums map
 * those codes to named values and labels through parseCode. Null fields are left out on encode,
 * and on decode a missing or mistyped key leaves the field unchanged.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class WebviewActivityParameter extends ActivityParameter {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys by index are 0 title, 1 url, 2 fullScreen, 3 actionType and 4 messageId; the encode and
	 * decode methods index this array identically, so reordering it changes the JSON keys each
	 * field is written under.
	 */
	private static final String[] memberAbbrNames = new String[] { "t", "u",
			"f", "v", "m" };

	// 标题
	public String title;

	// 地址
	public String url;

	// 是否以全屏方式展现
	public Integer fullScreen;

	public static class FullScreenCode {
		public final static int SHOW = 1;
		public final static int HIDE = 2;
	}

	public enum FullScreen {
		// item order from 1
		Show(FullScreenCode.SHOW /* 1 */, "显示"),
		Hide(FullScreenCode.HIDE /* 2 */, "隐藏");

		public int code;
		public String localizedName;

		private FullScreen(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Linear search that compares the unboxed value to each constant's code, so 2 gives Hide,
		 * while null or an unmatched code such as 0 returns null.
		 */
		public static FullScreen parseCode(Integer value) {
			if (value != null) {
				for (FullScreen e : FullScreen.values()) {
					if (e.code == value) {
						return e;
					}
				}
			}
			return null;
		}

	}

	public Integer actionType;

	public static class ActionTypeCode {
		public final static int DIRECT_VIEW = 1; // 直接菜单点击查看
		public final static int NOTIFICATION = 2; // 消息栏点击查看
	}

	public enum ActionType {
		// item order from 1
		DirectView(ActionTypeCode.DIRECT_VIEW /* 1 */, "直接菜单点击查看"),
		Notification(ActionTypeCode.NOTIFICATION /* 2 */, "消息栏点击查看");

		public int code;
		public String localizedName;

		private ActionType(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Same lookup as FullScreen.parseCode: 1 gives DirectView, 2 gives Notification, and null
		 * or any other code gives null.
		 */
		public static ActionType parseCode(Integer value) {
			if (value != null) {
				for (ActionType e : ActionType.values()) {
					if (e.code == value) {
						return e;
					}
				}
			}
			return null;
		}

	}

	// 来自哪一条消息
	public Long messageId;

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		if (this.title != null) {
			stringer.key(WebviewActivityParameter.memberAbbrNames[0]);
			trySetValue(stringer, this.title);
		}

		if (this.url != null) {
			stringer.key(WebviewActivityParameter.memberAbbrNames[1]);
			trySetValue(stringer, this.url);
		}

		if (this.fullScreen != null) {
			stringer.key(WebviewActivityParameter.memberAbbrNames[2]);
			trySetValue(stringer, this.fullScreen);
		}

		if (this.actionType != null) {
			stringer.key(WebviewActivityParameter.memberAbbrNames[3]);
			trySetValue(stringer, this.actionType);
		}

		if (this.messageId != null) {
			stringer.key(WebviewActivityParameter.memberAbbrNames[4]);
			trySetValue(stringer, this.messageId);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object title = tryGetValue(jsonObject,
				WebviewActivityParameter.memberAbbrNames[0]);
		if (title != null && (title instanceof String)) {
			this.title = (String) title;
		}

		Object url = tryGetValue(jsonObject,
				WebviewActivityParameter.memberAbbrNames[1]);
		if (url != null && (url instanceof String)) {
			this.url = (String) url;
		}

		Object fullScreen = tryGetValue(jsonObject,
				WebviewActivityParameter.memberAbbrNames[2]);
		if (fullScreen != null && (fullScreen instanceof Integer)) {
			this.fullScreen = (Integer) fullScreen;
		}

		Object actionType = tryGetValue(jsonObject,
				WebviewActivityParameter.memberAbbrNames[3]);
		if (actionType != null && (actionType instanceof Integer)) {
			this.actionType = (Integer) actionType;
		}

		Object messageId = tryGetValue(jsonObject,
				WebviewActivityParameter.memberAbbrNames[4]);
		// Both Integer and Long are accepted because the JSON parser may return an Integer for a
		// number that fits in an int; either one is widened to long.
		if (messageId != null
				&& (messageId instanceof Long || messageId instanceof Integer)) {
			this.messageId = ((Number) messageId).longValue();
		}

	}

}
