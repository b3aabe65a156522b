/*
 * Holds a numeric id, an IMSI string, a phone number and a status code, converted to and from JSON
 * under keys "i", "a", "b" and "s". The Status enum and StatusCode constants give the two known
 * status values, while the field itself keeps the raw Integer.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

public class SimCard extends DataObjectBase {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "i", "a", "b", "s" };
	
	public String getAbbrName() {
		return "rx";
	}

	public enum Status {
		NoNumber (1, "号码未获取"),
		HasNumber (2, "号码已获取");
		
		Status(int code, String localizedName) {
			this.code          = code;
			this.localizedName = localizedName;
		}
		
		public int code;
		public String localizedName;
		
		/**
		 * Null or unknown codes return null; parseCode(1) gives NoNumber.
		 */
		public static Status parseCode(Integer code) {
			if (code != null) {
				for (Status item : Status.values()) {
					if (item.code == code)
						return item;
				}
			}
			return null;
		}
	}
	
	/**
	 * Mirrors the enum codes as compile-time constants, which can be used in switch labels.
	 */
	public static class StatusCode {
		public static final int NO_NUMBER = 1;
		public static final int HAS_NUMBER = 2;
	}

	public Long id;
	public String imsi;
	public String phoneNumber;
	public Integer status;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.id != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, id);
		}

		if (this.imsi != null) {
			jsonStringer.key(memberAbbrNames[1]);
			trySetValue(jsonStringer, imsi);
		}

		if (this.phoneNumber != null) {
			jsonStringer.key(memberAbbrNames[2]);
			trySetValue(jsonStringer, phoneNumber);
		}

		if (this.status != null) {
			jsonStringer.key(memberAbbrNames[3]);
			trySetValue(jsonStringer, status);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		// Integer is accepted along with Long so that an id small enough to be read as an Integer,
		// such as 7, is not dropped; it becomes 7L.
		if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
			id = ((Number) obj).longValue();
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[1]);

		if (obj != null && obj instanceof String) {
			imsi = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[2]);

		if (obj != null && obj instanceof String) {
			phoneNumber = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[3]);

		// Status must be an Integer; any other type is ignored and the previous value stays.
		if (obj != null && obj instanceof Integer) {
			status = (Integer) obj;
		}

	}
}
