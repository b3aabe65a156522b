/*
 * Describes a notification message: text fields, three optional nested objects (a user summary, a
 * resource summary and a dynamic), a creation time and three integer-coded states. Each coded
 * field keeps its raw Integer. The nested Code classes hold the constants, and the matching enums
 * pair each code with display text and convert it through parseCode. encodeMembers and
 * decodeMembers walk the twelve fields in the same order, indexing memberAbbrNames, and delegate
 * nested objects to their own encode or decode.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class Message extends DataObjectBase {
	private static final long serialVersionUID = 1L;
	/**
	 * encodeMembers and decodeMembers share each key's index. Inserting a key mid-array would
	 * shift every later field and misread stored messages.
	 */
	private static final String[] memberAbbrNames = new String[] {
		"i", // id
		"a", // type
		"c", // content
		"l", // title
		"k", // ticker
		"u", // url
		"r", // relatedUser
		"s", // relatedResource
		"d", // relatedDynamic
		"t", // createdTime
		"b", // status
		"e", // selectedStatus
	};
	
	public static class TypeCode {
		public static final int SYSTEM_ACTIVITY = 1;
		public static final int VERSION_UPDATE = 2;
		public static final int NEW_FANS = 3;
		public static final int NEW_DYNAMIC_REPLY = 4;
	}
	
	public enum Type {
		SystemActivity(TypeCode.SYSTEM_ACTIVITY, "系统活动提醒"),
		VersionUpdate(TypeCode.VERSION_UPDATE, "兜友版本更新"),
		NewFans(TypeCode.NEW_FANS, "新粉丝增加"),
		NewDynamicReply(TypeCode.NEW_DYNAMIC_REPLY, "动态有新回复");
		
		public int code;
		public String localizedName;
		
		private Type(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		/**
		 * Returns the enum whose code matches; for example, 4 gives NewDynamicReply. A null input
		 * or an unlisted code gives null, so callers must handle null before switching on the
		 * result.
		 */
		public static Type parseCode(Integer code) {
			if (code != null) {
				for (Type value : Type.values()) {
					if (value.code == code.intValue()) {
						return value;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * SelectedStatus and Status reuse the codes 1 and 2 with different meanings, so a value only
	 * makes sense alongside the field it came from.
	 */
	public static class SelectedStatusCode {
		public static final int SELECTED = 1;
		public static final int UNSELECTED = 2;
	}
	
	public enum SelectedStatus {
		Selected(SelectedStatusCode.SELECTED, "选中"),
		Unselected(SelectedStatusCode.UNSELECTED, "未选中");
		
		public int code;
		public String localizedName;
		
		private SelectedStatus(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		public static SelectedStatus parseCode(Integer code) {
			if (code != null) {
				for (SelectedStatus value : SelectedStatus.values()) {
					if (value.code == code.intValue()) {
						return value;
					}
				}
			}
			return null;
		}
	}
	
	public static class StatusCode {
		public static final int READ = 1;
		public static final int UNREAD = 2;
	}
	
	public enum Status {
		Read(StatusCode.READ, "已读"),
		Unread(StatusCode.UNREAD, "未读");
		
		public int code;
		public String localizedName;
		
		private Status(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		public static Status parseCode(Integer code) {
			if (code != null) {
				for (Status value : Status.values()) {
					if (value.code == code.intValue()) {
						return value;
					}
				}
			}
			return null;
		}
	}
	
	public Long id;
	public Integer type;
	public String content;
	public String title;
	public String ticker;
	public String url;
	public UserSummary relatedUser;
	public ResourceSummary relatedResource;
	public Dynamic relatedDynamic;
	public Long createdTime;
	public Integer status;
	public Integer selectedStatus;
	
	public String getAbbrName() {
		return "ms";
	}
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		if (id != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, id);
		}
		if (type != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, type);
		}
		if (content != null) {
			stringer.key(memberAbbrNames[2]);
			trySetValue(stringer, content);
		}
		if (title != null) {
			stringer.key(memberAbbrNames[3]);
			trySetValue(stringer, title);
		}
		if (ticker != null) {
			stringer.key(memberAbbrNames[4]);
			trySetValue(stringer, ticker);
		}
		if (url != null) {
			stringer.key(memberAbbrNames[5]);
			trySetValue(stringer, url);
		}
		// Nested objects are written inline as JSON objects under their key, not as strings, which
		// is why decodeMembers checks for JSONObject.
		if (relatedUser != null) {
			stringer.key(memberAbbrNames[6]);
			relatedUser.encode(stringer);
		}
		if (relatedResource != null) {
			stringer.key(memberAbbrNames[7]);
			relatedResource.encode(stringer);
		}
		if (relatedDynamic != null) {
			stringer.key(memberAbbrNames[8]);
			relatedDynamic.encode(stringer);
		}
		if (createdTime != null) {
			stringer.key(memberAbbrNames[9]);
			trySetValue(stringer, createdTime);
		}
		if (status != null) {
			stringer.key(memberAbbrNames[10]);
			trySetValue(stringer, status);
		}
		if (selectedStatus != null) {
			stringer.key(memberAbbrNames[11]);
			trySetValue(stringer, selectedStatus);
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		Object obj = tryGetValue(jsonObject, memberAbbrNames[0]);
		// Accepts Integer or Long, since org.json returns Integer for values that fit in an int.
		// Either way the value is widened to long.
		if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
			id = ((Number)obj).longValue();
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (obj != null && obj instanceof Integer) {
			type = (Integer)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[2]);
		if (obj != null && obj instanceof String) {
			content = (String)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[3]);
		if (obj != null && obj instanceof String) {
			title = (String)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[4]);
		if (obj != null && obj instanceof String) {
			ticker = (String)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[5]);
		if (obj != null && obj instanceof String) {
			url = (String)obj;
		}
		// Decoding creates a fresh UserSummary, replacing any previous instance. An absent or
		// non-object value keeps the old one.
		obj = tryGetValue(jsonObject, memberAbbrNames[6]);
		if (obj != null && obj instanceof JSONObject) {
			relatedUser = new UserSummary();
			relatedUser.decode((JSONObject)obj);
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[7]);
		if (obj != null && obj instanceof JSONObject) {
			relatedResource = new ResourceSummary();
			relatedResource.decode((JSONObject)obj);
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[8]);
		if (obj != null && obj instanceof JSONObject) {
			relatedDynamic = new Dynamic();
			relatedDynamic.decode((JSONObject)obj);
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[9]);
		// Widened the same way as id; an Integer such as 1000 becomes 1000L, and a floating or
		// string value is ignored.
		if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
			createdTime = ((Number)obj).longValue();
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[10]);
		// Unlike id and createdTime, the coded fields accept only Integer, so a code stored as a
		// Long is skipped.
		if (obj != null && obj instanceof Integer) {
			status = (Integer)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[11]);
		if (obj != null && obj instanceof Integer) {
			selectedStatus = (Integer)obj;
		}
	}
}
