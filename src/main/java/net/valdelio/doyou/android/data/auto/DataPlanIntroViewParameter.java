/*
 * Serializes a resource id and a nested DataPlanDetail after the ActivityParameter members. The id
 * is a plain value under key "r". The detail writes itself as a nested JSON object under key "s",
 * and decoding builds a new DataPlanDetail from that object.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 业务详情页面Activity的输入参数
 */
public class DataPlanIntroViewParameter extends ActivityParameter {
	
	private static final long serialVersionUID = 1L;

	private static final String[] memberAbbrNames = new String[] {
		"r", 
		"s"
	};
	
	/**
	 * 资源ID
	 */
	public Long resourceId;
	
	/**
	 * 业务详情
	 */
	public DataPlanDetail dataPlanDetail;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		if (this.resourceId != null) {
			jsonStringer.key(DataPlanIntroViewParameter.memberAbbrNames[0]);
			this.trySetValue(jsonStringer, this.resourceId);
		}
		
		// The key is written first and the nested object's encode supplies its value, so these two
		// calls must stay in this order.
		if (this.dataPlanDetail != null) {
			jsonStringer.key(DataPlanIntroViewParameter.memberAbbrNames[1]);
			this.dataPlanDetail.encode(jsonStringer);
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		
		Object resourceIdObject = this.tryGetValue(jsonObject, DataPlanIntroViewParameter.memberAbbrNames[0]);
		if (resourceIdObject != null && (resourceIdObject instanceof Long || resourceIdObject instanceof Integer)) {
			this.resourceId = ((Number)resourceIdObject).longValue();
		}
		
		Object dataPlanDetailObject = this.tryGetValue(jsonObject, DataPlanIntroViewParameter.memberAbbrNames[1]);
		// A fresh DataPlanDetail replaces any existing one only when the key holds a JSON object;
		// otherwise the field is left as it was.
		if (dataPlanDetailObject != null && dataPlanDetailObject instanceof JSONObject) {
			this.dataPlanDetail = new DataPlanDetail();
			this.dataPlanDetail.decode((JSONObject)dataPlanDetailObject);
		}
	}

}
