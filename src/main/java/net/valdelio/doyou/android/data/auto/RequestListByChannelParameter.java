/*
 * Extends the paged list request with an optional channel filter, stored as a plain integer code.
 * The nested ChannelCode constants and Channel enum map those codes to display names, and
 * parseCode turns a decoded code back into an enum value.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RequestListByChannelParameter extends RequestListParameter
{
	public static class ChannelCode
	{
		public static final int ALL = 1;
		public static final int APP = 2;
		public static final int GAME = 3;
		public static final int DATA_PLAN = 4;
		public static final int BOOK = 5;
		public static final int MUSIC = 6;

	}

	public static enum Channel
	{
		All(ChannelCode.ALL, "全部"),
		App(ChannelCode.APP, "应用"),
		Game(ChannelCode.GAME, "游戏"),
		DataPlan(ChannelCode.DATA_PLAN, "业务"),
		Book(ChannelCode.BOOK, "书籍"),
		Music(ChannelCode.MUSIC, "音乐");

		private Channel(int code, String localizedName)
		{
			this.code = code;
			this.localizedName = localizedName;
		}
		public int code;
		public String localizedName;

		/**
		 * Returns null for a null code and for any code not among the six constants, e.g. 7, so
		 * callers must handle an unknown channel.
		 */
		public static Channel parseCode(Integer code)
		{
			if(code == null)
				return null;
			
			for(Channel value : values()) {
				// code is unboxed here, which is why the null check above must come first.
				if(value.code == code)
					return value;
			}
			return null;
		}
	}

	@Override
	public String getAbbrName()
	{
		return "rk";
	}

	private static final long serialVersionUID = 1L;

	public RequestListByChannelParameter() 
	{
	}

	public Integer channel;

	private static final String[] memberAbbrNames = new String[] {
		"h",
	};

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception 
	{
		super.encodeMembers(stringer);
		if(this.channel != null) {
			stringer.key(memberAbbrNames[0]);
			this.trySetValue(stringer, this.channel);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jobj) throws Exception
	{
		super.decodeMembers(jobj);
		{
			Object value = this.tryGetValue(jobj, memberAbbrNames[0]);
			if(value != null && (value instanceof Integer)) {
				this.channel = (Integer)value;
			}
		}
	}

}
