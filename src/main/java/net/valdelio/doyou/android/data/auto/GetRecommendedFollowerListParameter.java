/*
 * Parameter for recommended follow targets that adds no fields; encode and decode defer entirely
 * to RequestListParameter, so only "gx" sets it apart.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @remark 获取推荐的关注对象
 */
public class GetRecommendedFollowerListParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "gx";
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
