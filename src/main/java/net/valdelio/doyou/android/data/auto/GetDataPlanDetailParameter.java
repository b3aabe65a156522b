/*
 * Builds the "tw" request from the session members plus an optional Long resourceId under key "i"
 * and an optional String imsi under key "m". Encoding writes the parent's members and then each
 * non-null field. Decoding checks each key's type before assigning, so unset or mistyped values
 * leave the fields untouched.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetDataPlanDetailParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"i", "m"};
    
    public Long resourceId;
    public String imsi;
    
    @Override
    public String getAbbrName() {
        return "tw";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        if (null != resourceId) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, resourceId);
        }
        
        if (null != imsi) {
            sw.key(memberAbbrNames[1]);
            trySetValue(sw, imsi);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object resourceIdObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // Accepts Integer as well as Long because a small number may come back from the JSON as an
        // Integer; for example, 42 is widened to 42L through Number.longValue().
        if (null != resourceIdObj && (resourceIdObj instanceof Long || resourceIdObj instanceof Integer)) {
            resourceId = ((Number) resourceIdObj).longValue();
        }
        
        Object imsiObj = tryGetValue(jsonObj, memberAbbrNames[1]);
        
        // Only a String is taken; a number under "m" is ignored rather than converted to text.
        if (null != imsiObj && imsiObj instanceof String) {
            imsi = (String) imsiObj;
        }
    }
}
