/*
 * Adds an optional String imsi, sent under key "m", to the list request members inherited from
 * RequestListParameter and names the request "lw". The parent's members are always encoded and
 * decoded before imsi.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetDataPlanListParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"m"};
    
    public String imsi;
    
    @Override
    public String getAbbrName() {
        return "lw";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        if (null != imsi) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, imsi);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object imsiObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // A non-String value, such as a number, leaves imsi as it was instead of being turned into
        // text.
        if (null != imsiObj && imsiObj instanceof String) {
            imsi = (String) imsiObj;
        }
    }
}
