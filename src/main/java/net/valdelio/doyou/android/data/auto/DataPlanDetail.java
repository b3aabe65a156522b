/*
 * Extends ResourceDetail with data plan fields: a data type code, a size, a provider name and a
 * product number, each under its own short key after the parent's members. Encoding writes only
 * non-null fields. Decoding checks each value's type and leaves mismatched or missing fields
 * unchanged. DataType and DataTypeCode describe the same codes, and DataType.parseCode maps a
 * stored dataType back to the enum.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DataPlanDetail extends ResourceDetail {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Index order matters: 0 is dataType, 1 is dataSize, 2 is serviceProviderName and 3 is
	 * productNo.
	 */
	private static final String[] memberAbbrNames = new String[] {
		"g", 
		"f", 
		"h", 
		"uu"
	};
	
	@Override
	public String getAbbrName() {
		return "fd";
	}

	public enum DataType {
		Gprs(1, "GPRS");
		
		public int code;
		public String localizedName;
		
		DataType(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		/**
		 * Returns null for a null code or for any code other than 1, so callers must handle a null
		 * result.
		 */
		public static DataType parseCode(Integer code) {
			if (code != null) {
				for (DataType item : DataType.values()) {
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
	
	public static class DataTypeCode {
		public static final int GPRS = 1;
	}
	
	public Integer dataType;
	
	public Double dataSize;
	
	public String serviceProviderName;
	
	public Long productNo;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		if (this.dataType != null) {
			jsonStringer.key(DataPlanDetail.memberAbbrNames[0]);
			this.trySetValue(jsonStringer, this.dataType);
		}
		
		if (this.dataSize != null) {
			jsonStringer.key(DataPlanDetail.memberAbbrNames[1]);
			this.trySetValue(jsonStringer, this.dataSize);
		}
		
		if (this.serviceProviderName != null) {
			jsonStringer.key(DataPlanDetail.memberAbbrNames[2]);
			this.trySetValue(jsonStringer, this.serviceProviderName);
		}
		
		if (this.productNo != null) {
			jsonStringer.key(DataPlanDetail.memberAbbrNames[3]);
			this.trySetValue(jsonStringer, this.productNo);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		
		Object dataTypeObject = this.tryGetValue(jsonObject, DataPlanDetail.memberAbbrNames[0]);
		// Only an Integer qualifies; a Long or Double value leaves dataType as it was.
		if (dataTypeObject != null && dataTypeObject instanceof Integer) {
			this.dataType = (Integer)dataTypeObject;
		}
		
		Object dataSizeObject = this.tryGetValue(jsonObject, DataPlanDetail.memberAbbrNames[1]);
		// Any Number is taken and converted, so an integer value such as 5 becomes 5.0.
		if (dataSizeObject != null && dataSizeObject instanceof Number) {
			this.dataSize = ((Number)dataSizeObject).doubleValue();
		}
		
		Object serviceProviderNameObject = this.tryGetValue(jsonObject, DataPlanDetail.memberAbbrNames[2]);
		if (serviceProviderNameObject != null && serviceProviderNameObject instanceof String) {
			this.serviceProviderName = (String)serviceProviderNameObject;
		}
		
		Object productNoObject = this.tryGetValue(jsonObject, DataPlanDetail.memberAbbrNames[3]);
		// Integer and Long are both widened to long; a Double here is ignored rather than
		// truncated.
		if (productNoObject != null && (productNoObject instanceof Long || productNoObject instanceof Integer)) {
			this.productNo = ((Number)productNoObject).longValue();
		}
	}

}
