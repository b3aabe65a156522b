/*
 * Asks the server for messages, as a session parameter that reports "cm" from getAbbrName. It
 * carries a user id under "u" and a last time under "l". Both are optional longs written after the
 * superclass members, and decoding reads them back from the same keys in the same order.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 检查消息的 参数定义。
 */
public class CheckMessagesParameter
        extends SessionParameter
{
    private static final long serialVersionUID = 1L;

    public Long userId;

    public Long lastTime;

    public CheckMessagesParameter()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cm";
    }

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "u",
        "l",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // Each member is checked and written separately, so the output may hold "u" alone,
                // "l" alone, both, or neither.
                if (userId != null)
                {
                    // this.userId has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, userId);
                    
                }
                if (lastTime != null)
                {
                    // this.lastTime has been initialized.
                    stringer.key(memberAbbrNames[1]);
                    trySetValue(stringer, lastTime);
                    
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
        // An Integer is widened to long; for example, 7 becomes 7L. A missing key or a non-numeric
        // value leaves userId unchanged.
        if (userIdValue != null && (userIdValue instanceof java.lang.Long || userIdValue instanceof java.lang.Integer))
        {
            this.userId = ((java.lang.Number)userIdValue).longValue();
        }
        
        Object lastTimeValue = tryGetValue(json, memberAbbrNames[1]);
        // The same rule applies here: lastTime is set only when the value is an Integer or a Long,
        // and is otherwise left as it was.
        if (lastTimeValue != null && (lastTimeValue instanceof java.lang.Long || lastTimeValue instanceof java.lang.Integer))
        {
            this.lastTime = ((java.lang.Number)lastTimeValue).longValue();
        }
    
            }
}
