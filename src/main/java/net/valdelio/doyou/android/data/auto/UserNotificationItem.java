/*
 * Pairs a notification kind with a setting, stored as two integers under keys "n" and "v". Those
 * integers can be read in two ways: as the int constants in NotificationItemCode and
 * NotificationValueCode, or as the NotificationItem and NotificationValue enums, whose codes match
 * the constants. The enums also carry localized display text, and their parseCode methods map an
 * Integer back to a constant.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class UserNotificationItem extends DataObjectBase {

	private static final long serialVersionUID = 1;

	private static final String[] memberAbbrNames = { "n", "v" };

	public Integer notificationItem;
	public Integer notificationValue;

	public String getAbbrName() {
		return "ni";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		if (notificationItem != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, notificationItem);
		}

		if (notificationValue != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, notificationValue);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject;

		dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		if (dataObject != null && dataObject instanceof Integer) {
			notificationItem = (Integer) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (dataObject != null && dataObject instanceof Integer) {
			notificationValue = (Integer) dataObject;
		}

	}

	/**
	 * The constants mirror the enum codes one for one; for example, DYNAMIC_REPLY is 4, as is
	 * DynamicReply. Either form can therefore be compared with notificationItem.
	 */
	public static class NotificationItemCode {
		public static final int FOLLOWED_ME = 1;
		public static final int FRIEND_NEWS = 2;
		public static final int RESOURCE_UPDATED = 3;
		public static final int DYNAMIC_REPLY = 4;
	}

	public enum NotificationItem {
		FollowedMe(1, "关注我为朋友时提醒"),
		FriendNews(2, "朋友有新鲜事时提醒"),
		ResourceUpdated(3, "安装或收藏的应用有新动态时"),
		DynamicReply(4, "动态被回复时");

		public int code;
		public String localizedName;

		private NotificationItem(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Scans values() in declaration order and returns the first entry with a matching code.
		 * Null input, or a code with no entry such as 5, yields null. The null check must come
		 * first because the == comparison unboxes code.
		 */
		public static NotificationItem parseCode(Integer code) {
			if (code == null) return null;
			for (NotificationItem value : values()) {
				if (value.code == code) {
					return value;
				}
			}
			return null;
		}
	}

	public static class NotificationValueCode {
		public static final int YES = 1;
		public static final int NO = 2;
	}

	public enum NotificationValue {
		Yes(1, "提醒"),
		No(2, "不提醒");

		public int code;
		public String localizedName;

		private NotificationValue(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Same lookup as NotificationItem.parseCode: 1 gives Yes, 2 gives No, and null or any
		 * other code gives null.
		 */
		public static NotificationValue parseCode(Integer code) {
			if (code == null) return null;
			for (NotificationValue value : values()) {
				if (value.code == code) {
					return value;
				}
			}
			return null;
		}
	}
}
