/*
 * Asks for the number of new dynamics for a user since a given time; both ids are optional Longs.
 * Encode writes them after the session fields only when they are non-null. Decode accepts Integer
 * or Long for each, widening to long.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetNewDynamicCountByUserParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "gg";
    }

    // 用户编号
    public Long userId;

    // 最新时间
    public Long lastTime;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (userId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, userId);
        }
        if (lastTime != null) {
            jsonStringer.key(memberAbbrNames[1]);
            trySetValue(jsonStringer, lastTime);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        // A value such as 100 parsed as Integer becomes 100L. Any other type or a missing key
        // leaves userId as it was.
        Object userIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (userIdObject != null
                && (userIdObject instanceof Long || userIdObject instanceof Integer)) {
            userId = ((Number) userIdObject).longValue();
        }

        Object lastTimeObject = tryGetValue(jsonObject, memberAbbrNames[1]);
        if (lastTimeObject != null
                && (lastTimeObject instanceof Long || lastTimeObject instanceof Integer)) {
            lastTime = ((Number) lastTimeObject).longValue();
        }
    }

    /**
     * Index 0 is userId and index 1 is lastTime.
     */
    private static final String[] memberAbbrNames = new String[] {
        "u", "l"
    };
}
