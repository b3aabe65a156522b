/*
 * Extends ActivityParameter with a phone number and verification code. They are encoded under "p"
 * and "v" after the inherited members and read back only when present as strings. getAbbrName is
 * not overridden here.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ResetPasswordActivityParameter extends ActivityParameter
{
    private static final long serialVersionUID = 1L;

    public ResetPasswordActivityParameter() 
    {
    }

    public String phoneNumber;
    public String verifyCode;

    /**
     * These are the same short keys ResetPasswordParameter uses, so both types map the phone
     * number and code to identical JSON names.
     */
    private static final String[] memberAbbrNames = new String[] {
        "p",
        "v",
    };

    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
        if(this.phoneNumber != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.phoneNumber);
        }
        if(this.verifyCode != null) {
            stringer.key(memberAbbrNames[1]);
            this.trySetValue(stringer, this.verifyCode);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jobj) throws Exception
    {
        super.decodeMembers(jobj);
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[0]);
            if(value != null && (value instanceof String)) {
                this.phoneNumber = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[1]);
            if(value != null && (value instanceof String)) {
                this.verifyCode = (String)value;
            }
        }
    }

}
