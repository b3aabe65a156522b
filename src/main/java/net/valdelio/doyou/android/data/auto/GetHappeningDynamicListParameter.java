/*
 * Request parameter for happening dynamics that adds no fields; encode and decode only pass
 * through to GetDynamicListParameter, so the abbreviation "gh" is all that sets it apart.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @remark 获取正在发生的动态
 */
public class GetHappeningDynamicListParameter extends GetDynamicListParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "gh";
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
