/*
 * Builds the "gm" request from the RequestListParameter members plus an optional Long userId. Here
 * userId goes under key "i", while GetFansListByUserParameter sends its userId under "u", so the
 * key has to match the request type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetFollowerListByUserParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"i"};
    
    public Long userId;
    
    @Override
    public String getAbbrName() {
        return "gm";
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
        
        if (null != userIdObj && (userIdObj instanceof Long || userIdObj instanceof Integer)) {
            // Accepts Long or Integer and widens through Number.longValue(), so 21 becomes 21L; a
            // decimal or string value leaves userId unchanged.
            userId = ((Number) userIdObj).longValue();
        }
    }
}
