/*
 * Parameter for recommended users with no fields of its own; encode and decode pass through to
 * RequestListByChannelParameter, so only "uj" sets it apart.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @remark 获取推荐的用户
 */
public class GetRecommendedUserListParameter extends RequestListByChannelParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "uj";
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
