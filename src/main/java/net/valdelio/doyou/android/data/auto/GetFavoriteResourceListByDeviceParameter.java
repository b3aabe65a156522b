/*
 * Builds the "gc" request from the RequestListParameter members plus two optional Long ids:
 * deviceId under "d" and favoriteFolderId under "f". Encoding writes the parent's members, then
 * each id that is set. Decoding assigns each id on its own, accepting Integer or Long.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetFavoriteResourceListByDeviceParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"d", "f"};
    
    public Long deviceId;
    public Long favoriteFolderId;
    
    @Override
    public String getAbbrName() {
        return "gc";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        // deviceId and favoriteFolderId are checked separately, so a request can name the device
        // without a folder, and then only "d" is added.
        if (null != deviceId) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, deviceId);
        }
        
        if (null != favoriteFolderId) {
            sw.key(memberAbbrNames[1]);
            trySetValue(sw, favoriteFolderId);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object deviceIdObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // A device id that comes back as Integer, such as 3, is widened to 3L; other types are
        // skipped without error.
        if (null != deviceIdObj && (deviceIdObj instanceof Long || deviceIdObj instanceof Integer)) {
            deviceId = ((Number) deviceIdObj).longValue();
        }
        
        Object favoriteFolderIdObj = tryGetValue(jsonObj, memberAbbrNames[1]);
        
        if (null != favoriteFolderIdObj && (favoriteFolderIdObj instanceof Long || favoriteFolderIdObj instanceof Integer)) {
            // Decoded independently of deviceId, so a bad "d" value does not prevent "f" from
            // being read.
            favoriteFolderId = ((Number) favoriteFolderIdObj).longValue();
        }
    }
}
