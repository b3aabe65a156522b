/*
 * Page parameter for the app detail view. It adds nothing to ResourceDetailActivityParameter and
 * only chains both JSON hooks to it.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 应用详细资料activity参数
 */
public class AppDetailActivityParameter
    extends
        ResourceDetailActivityParameter
{
    private static final long serialVersionUID = 1L;

    public AppDetailActivityParameter() {}

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);
    }
}
