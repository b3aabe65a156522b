/*
 * Builds the "ep" request from the session members plus one optional Long fileId under key "i".
 * The parent's members are encoded and decoded first, then fileId, which is written only when set.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetFileParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"i"};
    
    public Long fileId;
    
    @Override
    public String getAbbrName() {
        return "ep";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        if (null != fileId) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, fileId);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object fileIdObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        if (null != fileIdObj && (fileIdObj instanceof Long || fileIdObj instanceof Integer)) {
            // Long or Integer values are accepted and stored as long, so a file id of 100 parsed
            // as Integer becomes 100L; other types are ignored.
            fileId = ((Number) fileIdObj).longValue();
        }
    }
}
