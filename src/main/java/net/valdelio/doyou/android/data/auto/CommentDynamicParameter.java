/*
 * Posts a comment on a dynamic item, as a session parameter that reports "cd" from getAbbrName. It
 * carries the dynamic id under "d", a related resource id under "r" and the comment text under
 * "c". Each member is written only when it is non-null, after the superclass members, and decoding
 * restores them from the same keys in the same order.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 对 动态 发表评论的 参数定义。
 */
public class CommentDynamicParameter
        extends SessionParameter
{
    private static final long serialVersionUID = 1L;

    public Long dynamicId;

    public Long relatedResourceId;

    public String comment;

    public CommentDynamicParameter()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cd";
    }

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "d",
        "r",
        "c",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // The members are independent, so a request can carry the comment without
                // relatedResourceId, and the "r" key is then absent.
                if (dynamicId != null)
                {
                    // this.dynamicId has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, dynamicId);
                    
                }
                if (relatedResourceId != null)
                {
                    // this.relatedResourceId has been initialized.
                    stringer.key(memberAbbrNames[1]);
                    trySetValue(stringer, relatedResourceId);
                    
                }
                // Only null is skipped, so an empty comment string is still written under "c".
                if (comment != null)
                {
                    // this.comment has been initialized.
                    stringer.key(memberAbbrNames[2]);
                    trySetValue(stringer, comment);
                    
                }
            }

    /**
     * 将数据成员进行解码。
     * @param json 包含数据成员值的 JSON 对象。
     */
    protected void decodeMembers(JSONObject json)
        throws Exception
    {
        super.decodeMembers(json);
        
        Object dynamicIdValue = tryGetValue(json, memberAbbrNames[0]);
        // An Integer is widened to long; for example, 5 becomes 5L. A missing key or a non-numeric
        // value keeps the current dynamicId.
        if (dynamicIdValue != null && (dynamicIdValue instanceof java.lang.Long || dynamicIdValue instanceof java.lang.Integer))
        {
            this.dynamicId = ((java.lang.Number)dynamicIdValue).longValue();
        }
        
        Object relatedResourceIdValue = tryGetValue(json, memberAbbrNames[1]);
        // relatedResourceId follows the same rule: only an Integer or a Long replaces the current
        // value.
        if (relatedResourceIdValue != null && (relatedResourceIdValue instanceof java.lang.Long || relatedResourceIdValue instanceof java.lang.Integer))
        {
            this.relatedResourceId = ((java.lang.Number)relatedResourceIdValue).longValue();
        }
        
        Object commentValue = tryGetValue(json, memberAbbrNames[2]);
        // Only a JSON string is copied into comment; a number under "c" is not turned into text,
        // and the field stays unchanged.
        if (commentValue != null && commentValue instanceof java.lang.String)
        {
            this.comment = (java.lang.String)commentValue;
        }
    
            }
}
