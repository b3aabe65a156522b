/*
 * Dynamic-list parameter that adds one dynamic id after GetDynamicListParameter's own fields. The
 * id is written only when non-null and read back from Integer or Long.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetReplyListByTopicParameter extends GetDynamicListParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "gy";
    }

    // 编号
    public Long dynamicId;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (dynamicId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, dynamicId);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        // An Integer value such as 3 is widened to 3L; any other type, or a missing key, keeps
        // dynamicId as it was.
        Object dynamicIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (dynamicIdObject != null
                && (dynamicIdObject instanceof Long || dynamicIdObject instanceof Integer)) {
            dynamicId = ((Number) dynamicIdObject).longValue();
        }
    }

    private static final String[] memberAbbrNames = new String[] {
        "i"
    };
}
