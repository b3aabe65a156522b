/*
 * Sends a follow-cancel request that carries one optional user id on top of the inherited session
 * members. It reports "cf" from getAbbrName. Both encoding and decoding run the superclass step
 * first, so inherited members are written to, and read from, the JSON before userId, which uses
 * the key "u".
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 取消关注
 */
public class CancelFollowParameter
        extends SessionParameter
{
    private static final long serialVersionUID = 1L;

    public Long userId;

    public CancelFollowParameter()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cf";
    }

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "u",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // A null userId adds neither key nor value, so the receiver sees no "u" at all
                // rather than a JSON null.
                if (userId != null)
                {
                    // this.userId has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, userId);
                    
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
        
        Object userIdValue = tryGetValue(json, memberAbbrNames[0]);
        // Integer is accepted alongside Long so that a small number still decodes; for example, an
        // Integer 42 becomes 42L. A missing key or any other type leaves userId as it was.
        if (userIdValue != null && (userIdValue instanceof java.lang.Long || userIdValue instanceof java.lang.Integer))
        {
            this.userId = ((java.lang.Number)userIdValue).longValue();
        }
    
            }
}
