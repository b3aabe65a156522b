/*
 * Asks the server whether a newer version exists, as a session parameter that reports "vv" from
 * getAbbrName. It sends currentVersionCode under "c" and productEdition under "e", and both are
 * skipped when null. productEdition holds a raw code that matches ProductEditionCode: 1 for the
 * personal edition and 2 for the enterprise edition. ProductEdition.parseCode turns that code into
 * the enum value. Encoding and decoding process the superclass members first, then these two
 * members in array order.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 查询新版本
 */
public class CheckVersionParameter
        extends SessionParameter
{
    private static final long serialVersionUID = 1L;

    /**
     * Decoded only from a JSON Integer; a value that arrives as a Long is ignored.
     */
    public Integer currentVersionCode;

    /**
     * A raw edition code rather than the enum, so that it can be written straight to JSON. For
     * example, set it to ProductEdition.Enterprise.code, which is 2.
     */
    public Integer productEdition;

    public CheckVersionParameter()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "vv";
    }

    /**
     * 产品版本代码之定义。
     */
    public static class ProductEditionCode
     {
        public static final int PERSONAL = 1;
        public static final int ENTERPRISE = 2;
    }

    /**
     * 产品版本。
     */
    public static enum ProductEdition
    {
        // Must be same with ProductEditionCode class.
        

        /**
         * 个人版
         */
        Personal(1, "个人版"),

        /**
         * 企业版
         */
        Enterprise(2, "企业版")
    ;

        ProductEdition(int code, String localizedName)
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
        public static ProductEdition parseCode(Integer code)
        {
            // The early return avoids unboxing null in the comparison below.
            if (code == null)
            {
                return null;
            }

            // For example, parseCode(1) returns Personal; any code other than 1 or 2 leads to
            // null.
            for (ProductEdition item : ProductEdition.values())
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
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "c",
        "e",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // The two members are checked independently, so sending only one of them is
                // allowed.
                if (currentVersionCode != null)
                {
                    // this.currentVersionCode has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, currentVersionCode);
                    
                }
                if (productEdition != null)
                {
                    // this.productEdition has been initialized.
                    stringer.key(memberAbbrNames[1]);
                    trySetValue(stringer, productEdition);
                    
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
        
        Object currentVersionCodeValue = tryGetValue(json, memberAbbrNames[0]);
        // Only an Integer is taken; any other type, or a missing "c", keeps the current value.
        if (currentVersionCodeValue != null && currentVersionCodeValue instanceof java.lang.Integer)
        {
            this.currentVersionCode = (java.lang.Integer)currentVersionCodeValue;
        }
        
        Object productEditionValue = tryGetValue(json, memberAbbrNames[1]);
        // An Integer outside 1 and 2 is still stored, since no check against ProductEdition
        // happens here.
        if (productEditionValue != null && productEditionValue instanceof java.lang.Integer)
        {
            this.productEdition = (java.lang.Integer)productEditionValue;
        }
    
            }
}
