/*
 * Session parameter carrying one optional resource id. Encode writes it after the session fields
 * only when it is non-null. Decode reads it back, widening Integer or Long to long.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetResourceDetailParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "gw";
    }

    // 编号
    public Long resourceId;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (resourceId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, resourceId);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        // An Integer value such as 9 becomes 9L; a missing key or any other type leaves resourceId
        // unchanged.
        Object resourceIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (resourceIdObject != null
                && (resourceIdObject instanceof Long || resourceIdObject instanceof Integer)) {
            resourceId = ((Number) resourceIdObject).longValue();
        }
    }

    private static final String[] memberAbbrNames = new String[] {
        "i"
    };
}
