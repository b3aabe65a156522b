/*
 * Parameter for adding a favourite resource on the device side. It inherits every field and its
 * JSON handling from AddFavoriteResourceParameterBase unchanged and differs only in the short name
 * it reports.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [接口参数]添加设备收藏的资源
 */
public class AddDeviceFavoriteResourceParameter
    extends
        AddFavoriteResourceParameterBase
{
    private static final long serialVersionUID = 1L;

    public AddDeviceFavoriteResourceParameter() 
    {
    }

    /**
     * Overrides the base's "ar", so this parameter can be told apart from the user variant, which
     * returns "ac".
     */
    public String getAbbrName() 
    {
        return "d";
    }

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);
    }
}
