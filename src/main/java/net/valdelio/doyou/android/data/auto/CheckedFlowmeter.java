package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * IMSI、SIM的流量使用信息
 */
public class CheckedFlowmeter
        extends DataObjectBase
{
    private static final long serialVersionUID = 1L;

    /**
     * The three sizes are stored as sent. Nothing here checks that usedSize plus leftSize equals
     * totalSize.
     */
    public Long totalSize;

    public Long usedSize;

    public Long leftSize;

    public CheckedFlowmeter()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "fn";
    }

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "t",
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
                // Each size is written only when it is set, so a reply may carry any subset of
                // "t", "u" and "l".
                if (totalSize != null)
                {
                    // this.totalSize has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, totalSize);
                    
                }
                if (usedSize != null)
                {
                    // this.usedSize has been initialized.
                    stringer.key(memberAbbrNames[1]);
                    trySetValue(stringer, usedSize);
                    
                }
                if (leftSize != null)
                {
                    // this.leftSize has been initialized.
                    stringer.key(memberAbbrNames[2]);
                    trySetValue(stringer, leftSize);
                    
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
        
        Object totalSizeValue = tryGetValue(json, memberAbbrNames[0]);
        // An Integer or a Long is kept, since small sizes arrive as Integer. Anything else leaves
        // totalSize as it was.
        if (totalSizeValue != null && (totalSizeValue instanceof java.lang.Long || totalSizeValue instanceof java.lang.Integer))
        {
            this.totalSize = ((java.lang.Number)totalSizeValue).longValue();
        }
        
        Object usedSizeValue = tryGetValue(json, memberAbbrNames[1]);
        // The same rule applies: usedSize is unchanged unless an Integer or a Long is present.
        if (usedSizeValue != null && (usedSizeValue instanceof java.lang.Long || usedSizeValue instanceof java.lang.Integer))
        {
            this.usedSize = ((java.lang.Number)usedSizeValue).longValue();
        }
        
        Object leftSizeValue = tryGetValue(json, memberAbbrNames[2]);
        // A missing "l" keeps the previous leftSize rather than clearing it.
        if (leftSizeValue != null && (leftSizeValue instanceof java.lang.Long || leftSizeValue instanceof java.lang.Integer))
        {
            this.leftSize = ((java.lang.Number)leftSizeValue).longValue();
        }
    
            }
}
