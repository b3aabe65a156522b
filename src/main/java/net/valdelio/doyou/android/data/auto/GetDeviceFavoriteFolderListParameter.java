/*
 * Adds no members of its own: both overrides only delegate to SessionParameter, so the request
 * carries just the session members under the name "dl".
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetDeviceFavoriteFolderListParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;
    @Override
    public String getAbbrName() {
        return "dl";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
    }
}
