/*
 * Holds the server's answer to a version check and reports "cv" from getAbbrName. It carries an
 * update mode under "n", a version code under "c", a version name under "m", a download address
 * under "d" and an introduction text under "e". The update mode is a raw integer that matches
 * NeedUpdateCode. NeedUpdate.parseCode maps it to the enum, with 1 meaning no update and 4 meaning
 * a forced update. Encoding and decoding call the superclass first and then go through the members
 * in the order of the key array. Each member is optional: a null field is left out, and a missing
 * or mistyped key leaves the field as it was.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 查询新版本结果
 */
public class CheckedVersion
        extends DataObjectBase
{
    private static final long serialVersionUID = 1L;

    /**
     * A raw NeedUpdate code. For example, 3 resolves to Suggest through NeedUpdate.parseCode,
     * while an unlisted value such as 5 resolves to null.
     */
    public Integer needUpdate;

    /**
     * Read only from a JSON Integer, so a value carried as a Long is dropped during decoding.
     */
    public Integer versionCode;

    public String versionName;

    public String downloadUrl;

    public String introduction;

    public CheckedVersion()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cv";
    }

    /**
     * 更新方式代码之定义。
     */
    public static class NeedUpdateCode
     {
        public static final int NO = 1;
        public static final int OPTION = 2;
        public static final int SUGGEST = 3;
        public static final int FORCE = 4;
    }

    /**
     * 更新方式。
     */
    public static enum NeedUpdate
    {
        // Must be same with NeedUpdateCode class.
        

        /**
         * 不需要更新
         */
        No(1, "不需要更新"),

        /**
         * 可选更新
         */
        Option(2, "可选更新"),

        /**
         * 建议更新
         */
        Suggest(3, "建议更新"),

        /**
         * 强制更新
         */
        Force(4, "强制更新")
    ;

        NeedUpdate(int code, String localizedName)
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
        public static NeedUpdate parseCode(Integer code)
        {
            if (code == null)
            {
                return null;
            }

            // The scan runs in declaration order and returns the first entry whose code equals the
            // argument. For example, parseCode(4) returns Force.
            for (NeedUpdate item : NeedUpdate.values())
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
        "n",
        "c",
        "m",
        "d",
        "e",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        // Superclass members go first, so the keys below follow them inside the same JSON object.
        super.encodeMembers(stringer);
                // The null check is only about presence. A code such as 0 or 9 is written
                // unchanged, because nothing checks it against NeedUpdate.
                if (needUpdate != null)
                {
                    // this.needUpdate has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, needUpdate);
                    
                }
                if (versionCode != null)
                {
                    // this.versionCode has been initialized.
                    stringer.key(memberAbbrNames[1]);
                    trySetValue(stringer, versionCode);
                    
                }
                // Only null skips a string member. An empty versionName, downloadUrl or
                // introduction is still written with its key.
                if (versionName != null)
                {
                    // this.versionName has been initialized.
                    stringer.key(memberAbbrNames[2]);
                    trySetValue(stringer, versionName);
                    
                }
                if (downloadUrl != null)
                {
                    // this.downloadUrl has been initialized.
                    stringer.key(memberAbbrNames[3]);
                    trySetValue(stringer, downloadUrl);
                    
                }
                if (introduction != null)
                {
                    // this.introduction has been initialized.
                    stringer.key(memberAbbrNames[4]);
                    trySetValue(stringer, introduction);
                    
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
        
        Object needUpdateValue = tryGetValue(json, memberAbbrNames[0]);
        // Only an Integer is accepted. A numeric string or a Long leaves needUpdate unchanged, and
        // an Integer with an unknown code is stored unchecked.
        if (needUpdateValue != null && needUpdateValue instanceof java.lang.Integer)
        {
            this.needUpdate = (java.lang.Integer)needUpdateValue;
        }
        
        Object versionCodeValue = tryGetValue(json, memberAbbrNames[1]);
        if (versionCodeValue != null && versionCodeValue instanceof java.lang.Integer)
        {
            this.versionCode = (java.lang.Integer)versionCodeValue;
        }
        
        Object versionNameValue = tryGetValue(json, memberAbbrNames[2]);
        // The three string members are decoded by the same rule, and only an actual JSON string is
        // copied. A number under "m", "d" or "e" is ignored rather than converted to text.
        if (versionNameValue != null && versionNameValue instanceof java.lang.String)
        {
            this.versionName = (java.lang.String)versionNameValue;
        }
        
        Object downloadUrlValue = tryGetValue(json, memberAbbrNames[3]);
        if (downloadUrlValue != null && downloadUrlValue instanceof java.lang.String)
        {
            this.downloadUrl = (java.lang.String)downloadUrlValue;
        }
        
        Object introductionValue = tryGetValue(json, memberAbbrNames[4]);
        if (introductionValue != null && introductionValue instanceof java.lang.String)
        {
            this.introduction = (java.lang.String)introductionValue;
        }
    
            }
}
