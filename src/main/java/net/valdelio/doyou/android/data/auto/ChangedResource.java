/*
 * Adds a change kind to the inherited user-owned resource summary. It reports "cr" from
 * getAbbrName and writes its one extra member, changeType, under the key "g". ChangeTypeCode and
 * ChangeType describe the same integer codes, 1 for add and 2 for remove. The field keeps the raw
 * integer, and ChangeType.parseCode turns that integer into an enum value when a caller needs one.
 * Encoding and decoding run the superclass step before handling changeType.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 已经变更的资源摘要数据。
 */
public class ChangedResource
        extends UserOwnedResourceSummary
{
    private static final long serialVersionUID = 1L;

    public ChangedResource()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cr";
    }

    /**
     * 变更类型代码之定义。
     */
    public static class ChangeTypeCode
     {
        public static final int ADD = 1;
        public static final int REMOVE = 2;
    }

    /**
     * 变更类型。
     */
    public static enum ChangeType
    {
        // Must be same with ChangeTypeCode class.
        

        /**
         * 添加
         */
        Add(1, "添加"),

        /**
         * 删除
         */
        Remove(2, "删除")
    ;

        ChangeType(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * 用于和 JSON 字符串互相转换的代码。
         */
        public int code;

        /**
         * 本地化用的对象值名称，
         * 可直接显示给用户，但不一定是代码里使用的对象名称。
         */
        public String localizedName;

        /**
         * 将一个整数代码转换成具体的枚举值。
         * @param code 要转换的整数代码。
         * @return 指定编码对应的枚举值。对于未知的值，此属性总是返回 null。
         */
        public static ChangeType parseCode(Integer code)
        {
            // Returning early matters, because the comparison in the loop unboxes code and would
            // throw on null.
            if (code == null)
            {
                return null;
            }

            // The lookup is a linear scan over the declared values. For example, parseCode(2)
            // returns Remove, while parseCode(3) matches nothing and falls through to null.
            for (ChangeType item : ChangeType.values())
            {
                if (item.code == code)
                {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * 变更类型。
     */
    public Integer changeType;

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "g",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // When changeType is null, the "g" key is left out entirely.
                if (changeType != null)
                {
                    // this.changeType has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, changeType);
                    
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
        
        Object changeTypeValue = tryGetValue(json, memberAbbrNames[0]);
        // Only an Integer is taken; a Long or a string such as "1" is ignored and changeType keeps
        // its previous value. Nothing here checks the value against ChangeType, so an unknown code
        // such as 7 is stored unchanged.
        if (changeTypeValue != null && changeTypeValue instanceof java.lang.Integer)
        {
            this.changeType = (java.lang.Integer)changeTypeValue;
        }
    
            }
}
