/*
 * Builds the "dp" request from the session members plus one optional Long dynamicId under key "d".
 * The key is written only when the id is set. On decode the id is kept only if the value is
 * numeric and whole.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetDynamicDetailParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"d"};
    
    public Long dynamicId;
    
    @Override
    public String getAbbrName() {
        return "dp";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        if (null != dynamicId) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, dynamicId);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object dynamicIdObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // Integer is accepted alongside Long and widened, so a value such as 7 becomes 7L; a
        // decimal such as 7.0 fails both checks and is ignored.
        if (null != dynamicIdObj && (dynamicIdObj instanceof Long || dynamicIdObj instanceof Integer)) {
            dynamicId = ((Number) dynamicIdObj).longValue();
        }
    }
}
