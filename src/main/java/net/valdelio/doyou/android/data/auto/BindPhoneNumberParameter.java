/*
 * Parameter for binding a phone number, adding one phoneNumber string under key "p" after the
 * SessionParameter members and reporting "xp" as its short name.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [参数]绑定手机号码参数
 */
public class BindPhoneNumberParameter
    extends
        SessionParameter
{
    private static final long serialVersionUID = 1L;

    public BindPhoneNumberParameter() {}

    @Override
    public String getAbbrName()
    {
        return "xp";
    }

    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception
    {
        super.encodeMembers(stringer);

        if (phoneNumber != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, phoneNumber);
        }

    }

    @Override
    protected void decodeMembers(JSONObject source) throws Exception
    {
        super.decodeMembers(source);

        Object phoneNumberJsonObject = tryGetValue(source, memberAbbrNames[0]);
        // The number is accepted only as a JSON string, so a numeric value is ignored and the
        // field keeps its prior value.
        if (phoneNumberJsonObject != null && phoneNumberJsonObject instanceof String)
        {
            this.phoneNumber = (String) phoneNumberJsonObject;
        }

    }

    /** 手机号码 */
    public String phoneNumber;

    /**
     * Single key "p" for phoneNumber, shared by encodeMembers and decodeMembers.
     */
    private static final String[] memberAbbrNames = { "p", };
}
