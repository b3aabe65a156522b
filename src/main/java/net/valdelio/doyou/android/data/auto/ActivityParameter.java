/*
 * Base for the data handed to a page. It adds no fields, and its encode and decode hooks only
 * delegate to DataObjectBase, so subclasses write and read their members after whatever the base
 * handles.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 活动页面的传入参数
 */
public class ActivityParameter
    extends
        DataObjectBase
{
    private static final long serialVersionUID = 1L;

    public ActivityParameter() {}

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);
    }
}
