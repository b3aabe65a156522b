/*
 * Channel list parameter that adds one optional user id after the parent's channel fields. It is
 * written only when non-null, and read back from Integer or Long.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetOwnedResourceListByUserParameter extends RequestListByChannelParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "go";
    }

    // 用户编号
    public Long userId;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (userId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, userId);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        // An Integer such as 5 is widened to 5L; other types or an absent key keep userId
        // unchanged.
        Object userIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (userIdObject != null
                && (userIdObject instanceof Long || userIdObject instanceof Integer)) {
            userId = ((Number) userIdObject).longValue();
        }
    }

    private static final String[] memberAbbrNames = new String[] {
        "u"
    };
}
