/*
 * Paging parameter for an image list that holds the previous query's largest id and its time, both
 * optional and null on a first query. They are written after the session fields under keys from
 * memberAbbrNames. Null fields are omitted on encode.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetImageListParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "ii";
    }

    // null 表示为第一次查询,非null表示上次查询的最大编号和查询时间
    public Long lastId;

    // null 表示为第一次查询,非null表示上次查询的最大编号和查询时间
    public Long lastTime;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (lastId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, lastId);
        }
        if (lastTime != null) {
            jsonStringer.key(memberAbbrNames[1]);
            trySetValue(jsonStringer, lastTime);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        // An Integer value such as 7 is widened to 7L. Any other type, or an absent key, leaves
        // lastId as it was, so a reused object keeps its old value.
        Object lastIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (lastIdObject != null
                && (lastIdObject instanceof Long || lastIdObject instanceof Integer)) {
            lastId = ((Number) lastIdObject).longValue();
        }

        Object lastTimeObject = tryGetValue(jsonObject, memberAbbrNames[1]);
        if (lastTimeObject != null
                && (lastTimeObject instanceof Long || lastTimeObject instanceof Integer)) {
            lastTime = ((Number) lastTimeObject).longValue();
        }
    }

    /**
     * Index 0 is lastId and index 1 is lastTime.
     */
    private static final String[] memberAbbrNames = new String[] {
        "i", "t"
    };
}
