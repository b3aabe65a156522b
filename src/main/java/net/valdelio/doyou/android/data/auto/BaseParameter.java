/*
 * Base for request parameters. It adds no fields and passes both JSON hooks to DataObjectBase,
 * reporting "bp" as its short name.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [参数]基础参数类
 */
public class BaseParameter
    extends DataObjectBase
{
    private static final long serialVersionUID = 1L;

    public BaseParameter() {}

    /**
     * Subclasses such as those shown here return their own short names in place of this one.
     */
    public String getAbbrName()
    {
        return "bp";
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
