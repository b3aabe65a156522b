/*
 * Describes a device the server has registered: its id, a session token, the server clock, the
 * latest startup parameters and the last known SIM cards. encodeMembers and decodeMembers map
 * these onto keys "i", "t", "s", "p" and "m" after the DataObjectBase members. StartedParameter
 * and SimCard handle their own nested JSON. A field whose key is missing or holds an unexpected
 * type keeps whatever value it had before decoding.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegisteredDevice extends DataObjectBase {
	/**
	 * 设备标识
	 */
	public Long id;
	/**
	 * 用户登录密令。
	 * <p>
	 * 由系统生成，用于表示客户端已经登入。
	 * </p>
	 */
	public String sessionToken;
	/**
	 * 服务端的时间戳，单位毫秒
	 */
	public Long serverTime;
	/**
	 * 客户端最新的启动参数
	 */
	public StartedParameter startedParameter;
	/**
	 * 客户端上一次的SIM卡资料信息。
	 */
	public SimCard[] simCards;

	private static final long serialVersionUID = 1L;

	private static final String memberAbbrNames[] = { "i", /* id */"t", /* sessionToken */"s", /* serverTime */"p",
	/* startedParameter */"m" /* simCards */};

	public String getAbbrName() {
		return "rd";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (id != null) {
			out.key(memberAbbrNames[0]);
			trySetValue(out, id);
		}

		if (sessionToken != null) {
			out.key(memberAbbrNames[1]);
			trySetValue(out, sessionToken);
		}

		if (serverTime != null) {
			out.key(memberAbbrNames[2]);
			trySetValue(out, serverTime);
		}

		if (startedParameter != null) {
			out.key(memberAbbrNames[3]);
			startedParameter.encode(out);
		}

		if (simCards != null && simCards.length > 0) {
			out.key(memberAbbrNames[4]);
			out.array();
			for (SimCard value : simCards) {
				if (value == null) {
					out.value(null);
				} else {
					value.encode(out);
				}
			}
			out.endArray();
		}
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);

		Object value = tryGetValue(in, memberAbbrNames[0]);
		// The JSON parser returns numbers as Integer when they fit in 32 bits and as Long
		// otherwise, so both are accepted and widened. For example, 42 becomes 42L, while a
		// fractional value such as 42.5 is ignored.
		if (value != null && (value instanceof java.lang.Long || value instanceof java.lang.Integer)) {
			id = ((Number) value).longValue();
		}

		value = tryGetValue(in, memberAbbrNames[1]);
		if (value != null && value instanceof java.lang.String) {
			sessionToken = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[2]);
		// Millisecond timestamps exceed the int range, so this value normally arrives as a Long.
		// The Integer branch covers small values such as 0.
		if (value != null && (value instanceof java.lang.Long || value instanceof java.lang.Integer)) {
			serverTime = ((Number) value).longValue();
		}

		value = tryGetValue(in, memberAbbrNames[3]);
		if (value != null && value instanceof org.json.JSONObject) {
			startedParameter = new StartedParameter();
			startedParameter.decode((JSONObject) value);
		}

		value = tryGetValue(in, memberAbbrNames[4]);
		// Rebuilds the SIM array position by position. Entries that are not objects become null
		// slots rather than being dropped.
		if (value != null && value instanceof org.json.JSONArray) {
			List<SimCard> parsedList = new ArrayList<SimCard>();
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item != null && item instanceof org.json.JSONObject) {
					SimCard parsedItem = new SimCard();
					parsedItem.decode((JSONObject) item);
					parsedList.add(parsedItem);
				} else {
					parsedList.add(null);
				}
			}
			this.simCards = parsedList.toArray(new SimCard[0]);
		}
	}
}
