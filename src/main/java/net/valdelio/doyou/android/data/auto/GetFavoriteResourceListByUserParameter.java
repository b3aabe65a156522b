/*
 * Builds the "gf" request from the RequestListParameter members plus two optional Long ids: userId
 * under "u" and favoriteFolderId under "f". Encoding runs parent first, then each set id in array
 * order. Decoding accepts Integer or Long for either id.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetFavoriteResourceListByUserParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"u", "f"};
    
    public Long userId;
    public Long favoriteFolderId;
    
    @Override
    public String getAbbrName() {
        return "gf";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        // Only non-null ids produce keys, so leaving favoriteFolderId null sends just "u" beyond
        // the parent's members.
        if (null != userId) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, userId);
        }
        
        if (null != favoriteFolderId) {
            sw.key(memberAbbrNames[1]);
            trySetValue(sw, favoriteFolderId);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object userIdObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        if (null != userIdObj && (userIdObj instanceof Long || userIdObj instanceof Integer)) {
            // An Integer such as 8 is widened to 8L; a missing or non-integer value leaves userId
            // unchanged.
            userId = ((Number) userIdObj).longValue();
        }
        
        Object favoriteFolderIdObj = tryGetValue(jsonObj, memberAbbrNames[1]);
        
        if (null != favoriteFolderIdObj && (favoriteFolderIdObj instanceof Long || favoriteFolderIdObj instanceof Integer)) {
            // Read independently of userId, so either id can be restored even if the other key is
            // missing.
            favoriteFolderId = ((Number) favoriteFolderIdObj).longValue();
        }
    }
}
