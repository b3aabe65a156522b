/*
 * Adds advertisement details (type code, image URL, content text, link and position type) to the
 * id and time range inherited from AlternativePage. The TypeCode and PositionTypeCode integers are
 * what the type and positionType fields hold, and the Type and PositionType enums turn those
 * integers back into named constants with display labels. Encoding writes the superclass members
 * first and then each non-null field under its short key. Decoding reads the same keys and copies
 * only values of the expected JSON type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [广告]广告基类
 */
public class Advertisement
    extends
        AlternativePage
{
    /**
     * Raw values of the type field. They run 1, 2, 3, 4 and then 6, so code 5 matches no Type
     * constant.
     */
    public static class TypeCode
    {
        public static final int CPA = 1;
        public static final int CPS = 2;
        public static final int CPC = 3;
        public static final int CPV = 4;
        public static final int CPM = 6;
    }

    public enum Type
    {
        Cpa(TypeCode.CPA, "注册"),
        Cps(TypeCode.CPS, "实际销量"),
        Cpc(TypeCode.CPC, "点击"),
        Cpv(TypeCode.CPV, "展示"),
        Cpm(TypeCode.CPM, "IP"),
        ;

        Type(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Linear search over values(). For example, parseCode(6) gives Cpm, while parseCode(5) and
         * parseCode(null) both give null.
         */
        public static Type parseCode(Integer code)
        {
            if (code != null)
            {
                for (Type type : values())
                {
                    if (type.code == code.intValue())
                    {
                        return type;
                    }
                }
            }

            return null;
        }

        public int code;
        public String localizedName;
    }

    /**
     * Raw values of the positionType field, matched by the PositionType enum below.
     */
    public static class PositionTypeCode
    {
        public static final int APP_HAPPENING = 1;
        public static final int GAME_HAPPENING = 2;
        public static final int BUSINESS_HAPPENING = 3;
        public static final int HAPPENING = 4;
    }

    public enum PositionType
    {
        AppHappening(PositionTypeCode.APP_HAPPENING, "应用频道"),
        GameHappening(PositionTypeCode.GAME_HAPPENING, "游戏频道"),
        BusinessHappening(PositionTypeCode.BUSINESS_HAPPENING, "业务频道"),
        Happening(PositionTypeCode.HAPPENING, "兜友进行时"),
        ;

        PositionType(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Same linear lookup as Type.parseCode. A code outside 1 to 4, or null, yields null.
         */
        public static PositionType parseCode(Integer code)
        {
            if (code != null)
            {
                for (PositionType positionType : values())
                {
                    if (positionType.code == code.intValue())
                    {
                        return positionType;
                    }
                }
            }

            return null;
        }

        public int code;
        public String localizedName;
    }

    private static final long serialVersionUID = 1L;

    public Advertisement() 
    {
    }

    public String getAbbrName() 
    {
        return "bd";
    }

    /** 广告类型,现值含义见 Type */
    public Integer type;

    /** 图片地址 */
    public String imageUrl;

    /** 内容 */
    public String content;

    /** 链接地址 */
    public String link;

    /** 广告展示位置类型,现值含义见 PositionType */
    public Integer positionType;

    /**
     * Key order maps to fields: "t" is type, "u" is imageUrl, "c" is content, "l" is link and "p"
     * is positionType. These names share one JSON object with AlternativePage's keys "i", "s",
     * "e", "d" and "n", so they must not collide with them.
     */
    private static final String[] memberAbbrNames =
    {
        "t", "u", "c", "l", "p",
    };

    /**
     * Runs after the superclass has written its keys into the same open object, and each field is
     * emitted only when non-null.
     */
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);

        if (type != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, type);
        }

        if (imageUrl != null)
        {
            stringer.key(memberAbbrNames[1]);

            trySetValue(stringer, imageUrl);
        }

        if (content != null)
        {
            stringer.key(memberAbbrNames[2]);

            trySetValue(stringer, content);
        }

        if (link != null)
        {
            stringer.key(memberAbbrNames[3]);

            trySetValue(stringer, link);
        }

        if (positionType != null)
        {
            stringer.key(memberAbbrNames[4]);

            trySetValue(stringer, positionType);
        }

    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);

        Object typeJsonObject = tryGetValue(source, memberAbbrNames[0]);
        // The integer fields accept only an Integer, and the string fields below accept only a
        // String. A mismatched or missing value leaves the field as it was.
        if (typeJsonObject != null && typeJsonObject instanceof Integer) 
        {
            this.type = (Integer)typeJsonObject;
        }

        Object imageUrlJsonObject = tryGetValue(source, memberAbbrNames[1]);
        if (imageUrlJsonObject != null && imageUrlJsonObject instanceof String) 
        {
            this.imageUrl = (String)imageUrlJsonObject;
        }

        Object contentJsonObject = tryGetValue(source, memberAbbrNames[2]);
        if (contentJsonObject != null && contentJsonObject instanceof String) 
        {
            this.content = (String)contentJsonObject;
        }

        Object linkJsonObject = tryGetValue(source, memberAbbrNames[3]);
        if (linkJsonObject != null && linkJsonObject instanceof String) 
        {
            this.link = (String)linkJsonObject;
        }

        Object positionTypeJsonObject = tryGetValue(source, memberAbbrNames[4]);
        if (positionTypeJsonObject != null && positionTypeJsonObject instanceof Integer) 
        {
            this.positionType = (Integer)positionTypeJsonObject;
        }

    }
}
