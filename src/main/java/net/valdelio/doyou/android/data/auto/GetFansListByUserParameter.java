/*
 * Builds the "by" request from the paging members of RequestListParameter plus an optional Long
 * userId under key "u". The parent's members are always handled first in both directions, and
 * userId is written only when set.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetFansListByUserParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"u"};
    
    public Long userId;
    
    @Override
    public String getAbbrName() {
        return "by";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        if (null != userId) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, userId);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object userIdObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // An Integer is widened to Long, so a user id of 12 decodes as 12L; a missing key or a
        // non-integer type keeps the previous userId.
        if (null != userIdObj && (userIdObj instanceof Long || userIdObj instanceof Integer)) {
            userId = ((Number) userIdObj).longValue();
        }
    }
}
