/*
 * Result models a reply as an integer error code, a message, an arbitrary data payload and a
 * paging flag, and converts it to and from JSON under one-letter keys. encodeMembers lets the base
 * class write first, then adds each non-null member under the key at the matching index of
 * memberAbbrNames. decodeMembers mirrors that order and keeps a value only when it has the
 * expected Java type, so a missing or mistyped key leaves the field as it was. The nested constant
 * classes and enums give names to the integer codes held in error and hasMore, and each parseCode
 * maps a code back to its enum value.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class Result extends DataObjectBase {
    private static final long	serialVersionUID	= 1L;

	public String getAbbrName()
	{
		return "rt";
	}

	/**
	 * Index 0 is error, 1 message, 2 data, 3 hasMore; both encode and decode index this array, so
	 * reordering it swaps the JSON keys of the members.
	 */
	private static final String[]	memberAbbrNames	= new String[] { "s", 
                            "m", 
                            "d", 
                            "f" };
	
	/**
	 * Each constant equals the code of the Error value with the matching name; code 1 has no entry
	 * in either, so parseCode(1) returns null.
	 */
	public static class ErrorCode {
		public static final int	SUCCESS	= 0;
		public static final int	FAILED	= 2;
		public static final int	BAD_PARAMETER	= 3;
		public static final int	NOT_FOUND	= 4;
		public static final int	DUPLICATED	= 5;
		public static final int	NOT_SUPPORTED	= 6;
		public static final int	FORMAT_ERROR	= 7;
		public static final int	DATABASE_ERROR	= 8;
		public static final int	BLOCKED	= 9;
		public static final int	NETWORK_ERROR	= 10;
		public static final int	LOGIC_ERROR	= 11;
		public static final int	NO_REPOSITORY	= 12;
		public static final int	INVALID_SESSION_TOKEN	= 13;
		public static final int	STATE_CHANGED	= 14;
		public static final int	NOT_LOGGED_IN	= 15;
		public static final int	ALREADY_LOGGED_IN	= 16;
		public static final int	INVALID_STATE	= 17;
		public static final int	RETRY_SUGGESTED	= 18;
		public static final int	TEMPORARILY_BANNED	= 19;
		public static final int	PERMANTLY_BANNED	= 20;
		public static final int	USER_ALREADY_EXISTING	= 21;
		public static final int	USERNAME_OR_PASSWORD_ERROR	= 22;
		public static final int	ALREADY_REGISTERED_INCOMPLETELY	= 23;
	}
	
	public enum Error {
		Success(0, "成功"),
		Failed(2, "失败"),
		BadParameter(3, "参数错误"),
		NotFound(4, "未找到"),
		Duplicated(5, "记录重复"),
		NotSupported(6, "不支持"),
		FormatError(7, "格式错误"),
		DatabaseError(8, "数据库错误"),
		Blocked(9, "阻止（客户端不要再发数据了）"),
		NetworkError(10, "网络错误"),
		LogicError(11, "业务逻辑错误"),
		NoRepository(12, "没有可用的库"),
		InvalidSessionToken(13, "无效的会话令牌"),
		StateChanged(14, "状态已经发生改变"),
		NotLoggedIn(15, "用户未登录"),
		AlreadyLoggedIn(16, "用户已登录"),
		InvalidState(17, "无效状态"),
		RetrySuggested(18, "任务未完成，建议重试"),
		TemporarilyBanned(19, "该客户端临时被禁止，建议1小时之内不要再尝试"),
		PermantlyBanned(20, "该客户端永久被禁止，建议永远不要再尝试"),
		UserAlreadyExisting(21, "用户已存在"),
		UsernameOrPasswordError(22, "用户名或密码错误"),
		AlreadyRegisteredIncompletely(23, "用户已注册但信息不全")
		;

		public int	code;
		public String	localizedName;

		private Error(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Linear scan over all values; returns null for a null argument or an unknown code. The
		 * null check must come first because v.code == code unboxes the Integer and would throw
		 * NullPointerException on null.
		 */
		public static Error parseCode(Integer code) {
			if (code == null)	return null;
			Error[] values = Error.values();
			for (Error v : values) {
				if (v.code == code)	return v;
			}
			
			return null;
		}
	}
	
	/**
	 * Plain int forms of the two HasMore codes, for comparing against the hasMore field.
	 */
	public static class HasMoreCode {
		public static final int	NO	= 0;
		public static final int	YES	= 1;
	}
	
	public enum HasMore {
		No(0, "没有数据"),
		Yes(1, "有更多数据");

		public int	code;
		public String	localizedName;

		private HasMore(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Same lookup as Error.parseCode: parseCode(1) gives Yes, while null or any code other
		 * than 0 and 1, such as 2, gives null.
		 */
		public static HasMore parseCode(Integer code) {
			if (code == null)	return null;
			HasMore[] values = HasMore.values();
			for (HasMore v : values) {
				if (v.code == code)	return v;
			}
			
			return null;
		}
	}
	
	// member 0 error, errorCode
	public Integer	error;

	// member 1 message, errorMessage
	public String	message;

	// member 2 data, encoded data. it could be any data object type.
	public Object	data;

	// member 3 hasMore, if has the next page for list data.
	public Integer	hasMore;

	@Override
	protected void encodeMembers(JSONStringer js) throws Exception {
		// Base members are written before these four; a member left null is skipped, so the
		// decoder sees the key as absent rather than as JSON null.
		super.encodeMembers(js);

		if (error != null) {
			js.key(memberAbbrNames[0]);
			trySetValue(js, error);
		}

		if (message != null) {
			js.key(memberAbbrNames[1]);
			trySetValue(js, message);
		}

		if (data != null) {
			js.key(memberAbbrNames[2]);
			trySetValue(js, data);
		}

		if (hasMore != null) {
			js.key(memberAbbrNames[3]);
			trySetValue(js, hasMore);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jo) throws Exception {
		super.decodeMembers(jo);

		{
			Object val = tryGetValue(jo, memberAbbrNames[0]);
			// A value of any other type, such as a string "0", is ignored and error keeps its
			// previous value instead of failing.
			if (val != null	&& val instanceof Integer) {
				error = (Integer)val;
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[1]);
			if (val != null	&& val instanceof String) {
				message = (String)val;
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[2]);
			// The instanceof Object test holds for every non-null value, so whatever tryGetValue
			// returned is stored in data as is, without conversion into a data class.
			if (val != null	&& val instanceof Object) {
				data = val;
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[3]);
			if (val != null	&& val instanceof Integer) {
				hasMore = (Integer)val;
			}
		}
	}

}
