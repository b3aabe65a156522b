/*
 * Parameter for adding a favourite resource on the user side. It reuses all fields and JSON
 * handling from AddFavoriteResourceParameterBase and changes only its reported short name.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [接口参数]添加用户收藏的资源
 */
public class AddUserFavoriteResourceParameter
    extends
        AddFavoriteResourceParameterBase
{
    private static final long serialVersionUID = 1L;

    public AddUserFavoriteResourceParameter() 
    {
    }

    /**
     * Returns "ac" in place of the base's "ar", distinguishing it from the device variant's "d".
     */
    public String getAbbrName() 
    {
        return "ac";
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
