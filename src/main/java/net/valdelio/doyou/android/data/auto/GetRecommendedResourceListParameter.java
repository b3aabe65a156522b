/*
 * Parameter for recommended resources with no fields of its own; encode and decode pass through to
 * RequestListByChannelParameter, so only "ge" sets it apart.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @remark 获取推荐的资源列表
 */
public class GetRecommendedResourceListParameter extends RequestListByChannelParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "ge";
    }

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);
    }
}
