/*
 * Narrows the dynamic-list request to one user: it inherits the "t", "p" and "y" members from
 * GetDynamicListParameter, adds an optional Long userId under "u", and renames the request "gu".
 * Encoding and decoding run the whole parent chain first, then handle userId.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetDynamicListByUserParameter extends GetDynamicListParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"u"};
    
    public Long userId;
    
    @Override
    public String getAbbrName() {
        return "gu";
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
        
        // Accepts a Long or an Integer, so an id that decodes as Integer 5 is stored as 5L; any
        // other type leaves userId unchanged.
        if (null != userIdObj && (userIdObj instanceof Long || userIdObj instanceof Integer)) {
            userId = ((Number) userIdObj).longValue();
        }
    }
}
