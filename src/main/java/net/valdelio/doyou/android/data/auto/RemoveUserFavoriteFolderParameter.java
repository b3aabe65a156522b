/*
 * Reports the type key "if" and otherwise reuses the folder-removal fields and JSON encoding of
 * RemoveDeviceFavoriteFolderParameter unchanged, since both member hooks only delegate to the
 * superclass.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RemoveUserFavoriteFolderParameter extends RemoveDeviceFavoriteFolderParameter
{
    @Override
    public String getAbbrName()
    {
        return "if";
    }

    private static final long serialVersionUID = 1L;

    public RemoveUserFavoriteFolderParameter() 
    {
    }

    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
    }

    @Override
    protected void decodeMembers(JSONObject jobj) throws Exception
    {
        super.decodeMembers(jobj);
    }

}
