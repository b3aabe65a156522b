/*
 * Extends UserOwnedResourceSummary with raw icon bytes, carried as a Base64 string under "x", and
 * an integer operation type under "o". The meaning of that integer is given by OperationTypeCode
 * and by the OperationType enum, whose codes match.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.common.utility.Base64;

import org.json.JSONObject;
import org.json.JSONStringer;

public class UserOwnedResourceDetail extends UserOwnedResourceSummary {

	private static final long serialVersionUID = 1;

	private static final String[] memberAbbrNames = { "x", "o" };

	public byte[] iconData;
	public Integer operationType;

	@Override
	public String getAbbrName() {
		return "ox";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		// The bytes are turned into text with Base64.encodeBytes because JSON has no binary type.
		// A null or zero-length array writes no key, so it decodes as null.
		if (iconData != null && iconData.length > 0) {
			stringer.key(memberAbbrNames[0]);
			stringer.value(Base64.encodeBytes(iconData));
		}

		if (operationType != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, operationType);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject;

		dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		// A present value is cast to String and turned back into bytes by Base64.decode; an empty
		// string leaves iconData unchanged.
		if (dataObject != null && !((String) dataObject).isEmpty()) {
			iconData = Base64.decode((String) dataObject);
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (dataObject != null && dataObject instanceof Integer) {
			operationType = (Integer) dataObject;
		}

	}

	public static class OperationTypeCode {
		public static final int OWNED_RESOURCE = 1;
		public static final int ADD_RESOURCE = 2;
		public static final int UPDATE_RESOURCE = 3;
	}

	public enum OperationType {
		OwnedResource(1, "已拥有"),
		AddResource(2, "安装"),
		UpdateResource(3, "升级");

		public int code;
		public String localizedName;

		private OperationType(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Returns the constant whose code matches; for example, 3 gives UpdateResource. Null or an
		 * unknown code returns null.
		 */
		public static OperationType parseCode(Integer code) {
			if (code == null) return null;
			for (OperationType ot : values()) {
				if (ot.code == code) {
					return ot;
				}
			}
			return null;
		}
	}
}
