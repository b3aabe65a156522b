/*
 * Holds a channel code serialized under key "k", plus a Channel enum and matching ChannelCode int
 * constants for the same codes. Channel.parseCode turns a stored code back into its enum value, so
 * the public channel field can be read as a Channel after decoding.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CommonDictionary extends DataObjectBase {
	
	private static final long serialVersionUID = 1L;

	private static final String[] memberAbbrNames = new String[] {
		"k"
	};
	
	public String getAbbrName() {
		return "dk";
	}

	/**
	 * Each constant pairs the wire code with a display name. Codes 1 to 6 equal the ChannelCode
	 * constants one for one, so both must change together.
	 */
	public enum Channel {
		All(1, "全部"),
		App(2, "应用"),
		Game(3, "游戏"),
		DataPlan(4, "业务"),
		Book(5, "书籍"),
		Music(6, "音乐");
		
		public int code;
		public String localizedName;
		
		Channel(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		/**
		 * Searches values() in order. It returns null both for a null code and for a code with no
		 * match, e.g. 7.
		 */
		public static Channel parseCode(Integer code) {
			if (code != null) {
				for (Channel item : Channel.values()) {
					if (item.code == code) {
						return item;
					}
				}
				
				return null;
			} else {
				return null;
			}
		}
	}
	
	public static class ChannelCode {
		public static final int ALL = 1;
		public static final int APP = 2;
		public static final int GAME = 3;
		public static final int DATA_PLAN = 4;
		public static final int BOOK = 5;
		public static final int MUSIC = 6;
	}
	
	public Integer channel;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		if (this.channel != null) {
			jsonStringer.key(CommonDictionary.memberAbbrNames[0]);
			this.trySetValue(jsonStringer, this.channel);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		
		Object channelObject = this.tryGetValue(jsonObject, CommonDictionary.memberAbbrNames[0]);
		// Only an Integer is accepted; a value of any other type leaves channel as it was.
		if (channelObject != null && channelObject instanceof Integer) {
			this.channel = (Integer)channelObject;
		}
	}

}
