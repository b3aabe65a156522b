/*
 * Adds a change in use state to the inherited user-owned resource summary. It reports "cu" from
 * getAbbrName and writes its one extra member, changeUsingType, under the key "c".
 * ChangeUsingTypeCode and ChangeUsingType hold the same codes, 1 for open and 2 for close. The
 * field stores the raw integer, which ChangeUsingType.parseCode maps to the enum value. Superclass
 * members are encoded and decoded before this member.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 已经改变使用状态的资源后的摘要数据。
 */
public class ChangedUsingResource
        extends UserOwnedResourceSummary
{
    private static final long serialVersionUID = 1L;

    public ChangedUsingResource()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cu";
    }

    /**
     * 使用变更类型代码之定义。
     */
    public static class ChangeUsingTypeCode
     {
        public static final int OPEN = 1;
        public static final int CLOSE = 2;
    }

    /**
     * 使用变更类型。
     */
    public static enum ChangeUsingType
    {
        // Must be same with ChangeUsingTypeCode class.
        

        /**
         * 打开
         */
        Open(1, "打开"),

        /**
         * 关闭
         */
        Close(2, "关闭")
    ;

        ChangeUsingType(int code, String localizedName)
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
        public static ChangeUsingType parseCode(Integer code)
        {
            // The null check must come before the loop, because the loop unboxes code for the ==
            // comparison and would throw on null.
            if (code == null)
            {
                return null;
            }

            // For example, parseCode(1) returns Open, while parseCode(0) or parseCode(5) finds no
            // entry and returns null.
            for (ChangeUsingType item : ChangeUsingType.values())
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
     * 更改使用状态后的类型。
     */
    public Integer changeUsingType;

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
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
                // A null changeUsingType writes nothing, so the "c" key is absent from the output.
                if (changeUsingType != null)
                {
                    // this.changeUsingType has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, changeUsingType);
                    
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
        
        Object changeUsingTypeValue = tryGetValue(json, memberAbbrNames[0]);
        // A Long, a string or a missing key is skipped, and the previous value stays in place. Any
        // Integer is stored without being checked against ChangeUsingType, so a code such as 9
        // survives decoding and only parseCode later reveals it as unknown.
        if (changeUsingTypeValue != null && changeUsingTypeValue instanceof java.lang.Integer)
        {
            this.changeUsingType = (java.lang.Integer)changeUsingTypeValue;
        }
    
            }
}
