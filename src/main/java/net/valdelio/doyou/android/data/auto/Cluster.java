/*
 * Describes one topic cluster: a long id under "i", a name under "n", and two integer percentages
 * under "u" and "f". getAbbrName reports "cl". The class encodes and decodes its members after the
 * superclass step, in the order of the key array. Each member is optional and checked on its own,
 * so any subset may appear in the JSON.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 您关注的TA的话题聚合 实体：ID，文字，人次
 */
public class Cluster
        extends DataObjectBase
{
    private static final long serialVersionUID = 1L;

    public Long id;

    public String name;

    /**
     * An integer with no range check in this class; a decoded value such as 150 or -3 is kept as
     * given.
     */
    public Integer userPercent;

    public Integer friendPercent;

    public Cluster()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cl";
    }

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "i",
        "n",
        "u",
        "f",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // Members that are null are skipped one by one, so, for example, a cluster with
                // only an id and a name produces just "i" and "n".
                if (id != null)
                {
                    // this.id has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, id);
                    
                }
                if (name != null)
                {
                    // this.name has been initialized.
                    stringer.key(memberAbbrNames[1]);
                    trySetValue(stringer, name);
                    
                }
                if (userPercent != null)
                {
                    // this.userPercent has been initialized.
                    stringer.key(memberAbbrNames[2]);
                    trySetValue(stringer, userPercent);
                    
                }
                if (friendPercent != null)
                {
                    // this.friendPercent has been initialized.
                    stringer.key(memberAbbrNames[3]);
                    trySetValue(stringer, friendPercent);
                    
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
        
        Object idValue = tryGetValue(json, memberAbbrNames[0]);
        // An Integer id is widened to long, so 12 becomes 12L. Any other type leaves id as it was.
        if (idValue != null && (idValue instanceof java.lang.Long || idValue instanceof java.lang.Integer))
        {
            this.id = ((java.lang.Number)idValue).longValue();
        }
        
        Object nameValue = tryGetValue(json, memberAbbrNames[1]);
        if (nameValue != null && nameValue instanceof java.lang.String)
        {
            this.name = (java.lang.String)nameValue;
        }
        
        Object userPercentValue = tryGetValue(json, memberAbbrNames[2]);
        // Only an Integer is taken for the percentage. A Long or a string such as "40" is ignored,
        // and userPercent keeps its previous value.
        if (userPercentValue != null && userPercentValue instanceof java.lang.Integer)
        {
            this.userPercent = (java.lang.Integer)userPercentValue;
        }
        
        Object friendPercentValue = tryGetValue(json, memberAbbrNames[3]);
        // Follows the same rule as userPercent: friendPercent is updated only from an Integer.
        if (friendPercentValue != null && friendPercentValue instanceof java.lang.Integer)
        {
            this.friendPercent = (java.lang.Integer)friendPercentValue;
        }
    
            }
}
