/*
 * List parameter holding a resource id and an IMSI, written after the parent list fields. Null
 * fields are omitted on encode. Decode takes the id from Integer or Long and the IMSI only from a
 * String.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetRelatedDataPlanListParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "yw";
    }

    // 应用或服务或作品编号
    public Long resourceId;

    // IMSI
    public String imsi;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (resourceId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, resourceId);
        }
        if (imsi != null) {
            jsonStringer.key(memberAbbrNames[1]);
            trySetValue(jsonStringer, imsi);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        // An Integer id such as 12 becomes 12L. Any other type, or a missing key, leaves
        // resourceId unchanged.
        Object resourceIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (resourceIdObject != null
                && (resourceIdObject instanceof Long || resourceIdObject instanceof Integer)) {
            resourceId = ((Number) resourceIdObject).longValue();
        }

        Object imsiObject = tryGetValue(jsonObject, memberAbbrNames[1]);
        if (imsiObject != null && imsiObject instanceof String) {
            imsi = (String) imsiObject;
        }
    }

    /**
     * Index 0 is resourceId and index 1 is imsi; both methods rely on this order.
     */
    private static final String[] memberAbbrNames = new String[] {
        "i", "m"
    };
}
