/*
 * Reports the type key "xc" and otherwise keeps the fields and JSON encoding of
 * RemoveFavoriteResourceParameterBase unchanged, since both member hooks only delegate to the
 * superclass.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RemoveUserFavoriteResourceParameter extends RemoveFavoriteResourceParameterBase
{
    @Override
    public String getAbbrName()
    {
        return "xc";
    }

    private static final long serialVersionUID = 1L;

    public RemoveUserFavoriteResourceParameter() 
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
