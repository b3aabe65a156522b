/*
 * Page parameter for the bind-phone screen that records which screen opened it. The fromActivity
 * field holds one of the FromActivityCode integers, and the FromActivity enum maps them to named
 * constants. The value is written under key "f" after the ActivityParameter members.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [参数]绑定手机页面参数
 */
public class BindPhoneActivityParameter
    extends
        ActivityParameter
{
    private static final long serialVersionUID = 1L;

    public static class FromActivityCode
    {
        public static final int REGISTER = 1;
        public static final int OTHER = 2;
    }

    public enum FromActivity
    {
        Register(FromActivityCode.REGISTER, "注册页面"),
        Other(FromActivityCode.OTHER, "其他页面"),
        ;

        FromActivity(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Linear lookup by code. parseCode(1) gives Register, while parseCode(3) or
         * parseCode(null) gives null.
         */
        public static FromActivity parseCode(Integer code)
        {
            if (code != null)
            {
                for (FromActivity fromActivity : values())
                {
                    if (fromActivity.code == code.intValue())
                    {
                        return fromActivity;
                    }
                }
            }

            return null;
        }

        public int code;
        public String localizedName;
    }

    /**
     * Writes the Integer field fromActivity, not the FromActivity enum. The key comes from the
     * static array declared at the end of the class.
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception
    {
        super.encodeMembers(stringer);

        if (fromActivity != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, fromActivity);
        }

    }

    @Override
    protected void decodeMembers(JSONObject source) throws Exception
    {
        super.decodeMembers(source);

        // Only an Integer value is copied. Anything else leaves fromActivity unchanged.
        Object fromActivityJsonObject = tryGetValue(source, memberAbbrNames[0]);
        if (fromActivityJsonObject != null && fromActivityJsonObject instanceof Integer)
        {
            this.fromActivity = (Integer) fromActivityJsonObject;
        }

    }

    /** 来源页面,现值含义见 FromActivity */
    public Integer fromActivity;

    /**
     * Single key "f" for fromActivity. Being static, it is initialised before any instance method
     * runs, even though it is declared after them.
     */
    private static final String[] memberAbbrNames = { "f", };
}
