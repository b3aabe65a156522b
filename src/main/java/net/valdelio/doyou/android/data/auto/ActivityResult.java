/*
 * Base for the data a page returns. It has no fields of its own, and both JSON hooks pass straight
 * through to DataObjectBase so that subclasses can chain after it.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 活动页面的结果类
 */
public class ActivityResult
    extends
        DataObjectBase
{
    private static final long serialVersionUID = 1L;

    public ActivityResult() {}

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);
    }
}
