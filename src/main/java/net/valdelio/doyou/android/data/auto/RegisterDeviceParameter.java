/*
 * Collects the device and client details sent when registering a device, and serialises them as a
 * JSON object with one-letter keys after the members BaseParameter writes. Each scalar is written
 * only when it is non-null, and read back only when the stored value has the expected Java type.
 * The SIM card list is an array of nested objects that encode and decode themselves. OsType and
 * OsTypeCode give the device-type values 1 and 2 both as enum constants and as plain ints.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegisterDeviceParameter extends BaseParameter {
	/**
	 * 设备型号
	 */
	public String model;
	/**
	 * 系统版本，例如2.0
	 */
	public String osVersion;
	/**
	 * 设备类型（1：Android，2：iPhone）
	 */
	public Integer osType;
	/**
	 * 屏幕宽度，单位：像素
	 */
	public Integer screenWidth;
	/**
	 * 屏幕高度，单位：像素
	 */
	public Integer screenHeight;
	/**
	 * 屏幕像素密度
	 */
	public Integer densityDpi;
	/**
	 * 国际移动设备身份码，手机的唯一识别码，通常为15位
	 */
	public String imei;
	/**
	 * 设备串号。
	 */
	public String serialNumber;
	/**
	 * SIM卡。请在此收集所有可以获取的SIM卡信息。
	 */
	public SimCard[] simCardList;
	/**
	 * 客户端渠道。记录客户端的发布渠道。
	 */
	public String channel;
	/**
	 * 版本号
	 */
	public Integer versionCode;

	private static final long serialVersionUID = 1L;

	/**
	 * Positions in this array link encodeMembers to decodeMembers: index 8 is the SIM list and
	 * index 10 is the version code. Reordering the entries would swap keys on the wire.
	 */
	private static final String memberAbbrNames[] = { "m", /* model */"o", /* osVersion */"t", /* osType */"w", /* screenWidth */
	"h", /* screenHeight */"d", /* densityDpi */"e", /* imei */"n", /* serialNumber */"s",
	/* simCardList */"a", /* channel */"v" /* versionCode */};

	public String getAbbrName() {
		return "de";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (model != null) {
			out.key(memberAbbrNames[0]);
			trySetValue(out, model);
		}

		if (osVersion != null) {
			out.key(memberAbbrNames[1]);
			trySetValue(out, osVersion);
		}

		// osType is written as a raw integer. Code that needs the enum can pass it through
		// OsType.parseCode, which yields null for unknown values.
		if (osType != null) {
			out.key(memberAbbrNames[2]);
			trySetValue(out, osType);
		}

		if (screenWidth != null) {
			out.key(memberAbbrNames[3]);
			trySetValue(out, screenWidth);
		}

		if (screenHeight != null) {
			out.key(memberAbbrNames[4]);
			trySetValue(out, screenHeight);
		}

		if (densityDpi != null) {
			out.key(memberAbbrNames[5]);
			trySetValue(out, densityDpi);
		}

		if (imei != null) {
			out.key(memberAbbrNames[6]);
			trySetValue(out, imei);
		}

		if (serialNumber != null) {
			out.key(memberAbbrNames[7]);
			trySetValue(out, serialNumber);
		}

		// A null SIM list and a zero-length one both write no key at all, so a reader cannot tell
		// them apart. Null elements inside a non-empty list are kept as JSON null.
		if (simCardList != null && simCardList.length > 0) {
			out.key(memberAbbrNames[8]);
			out.array();
			for (SimCard value : simCardList) {
				if (value == null) {
					out.value(null);
				} else {
					value.encode(out);
				}
			}
			out.endArray();
		}

		if (channel != null) {
			out.key(memberAbbrNames[9]);
			trySetValue(out, channel);
		}

		if (versionCode != null) {
			out.key(memberAbbrNames[10]);
			trySetValue(out, versionCode);
		}
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);

		Object value = tryGetValue(in, memberAbbrNames[0]);
		if (value != null && value instanceof java.lang.String) {
			model = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[1]);
		if (value != null && value instanceof java.lang.String) {
			osVersion = (String) value;
		}

		// Integer fields accept only java.lang.Integer. A number the JSON parser returned as a
		// Long or a Double leaves the field as it was.
		value = tryGetValue(in, memberAbbrNames[2]);
		if (value != null && value instanceof java.lang.Integer) {
			osType = (Integer) value;
		}

		value = tryGetValue(in, memberAbbrNames[3]);
		if (value != null && value instanceof java.lang.Integer) {
			screenWidth = (Integer) value;
		}

		value = tryGetValue(in, memberAbbrNames[4]);
		if (value != null && value instanceof java.lang.Integer) {
			screenHeight = (Integer) value;
		}

		value = tryGetValue(in, memberAbbrNames[5]);
		if (value != null && value instanceof java.lang.Integer) {
			densityDpi = (Integer) value;
		}

		value = tryGetValue(in, memberAbbrNames[6]);
		if (value != null && value instanceof java.lang.String) {
			imei = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[7]);
		if (value != null && value instanceof java.lang.String) {
			serialNumber = (String) value;
		}

		// Each array element that is a JSON object becomes a new SimCard. Anything else, including
		// JSON null, becomes a null slot, so the array keeps the same length as the JSON array.
		value = tryGetValue(in, memberAbbrNames[8]);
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
			this.simCardList = parsedList.toArray(new SimCard[0]);
		}

		value = tryGetValue(in, memberAbbrNames[9]);
		if (value != null && value instanceof java.lang.String) {
			channel = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[10]);
		if (value != null && value instanceof java.lang.Integer) {
			versionCode = (Integer) value;
		}
	}

	public static enum OsType {
		Android(1, "安卓"), Ios(2, "iphone");

		private OsType(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		public int code;
		public String localizedName;

		/**
		 * Returns the constant whose code equals the argument. It returns null for a null argument
		 * or for a code such as 3 that matches neither constant.
		 */
		public static OsType parseCode(Integer code) {
			if (code != null) {
				for (OsType value : values()) {
					if (value.code == code) {
						return value;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Int constants equal to the OsType codes, usable where a compile-time constant is required,
	 * such as a switch case.
	 */
	public static class OsTypeCode {
		public static final int ANDROID = 1;
		public static final int IOS = 2;
	}
}
