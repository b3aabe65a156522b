/*
 * Session request carrying a phone number, verification code and new password, serialized under
 * "p", "v" and "w" after the session members. A null field is omitted from the JSON. Decoding
 * overwrites a field only when its key holds a string, so a partial object round-trips with its
 * missing fields still null.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ResetPasswordParameter extends SessionParameter
{
    @Override
    public String getAbbrName()
    {
        return "rr";
    }

    private static final long serialVersionUID = 1L;

    public ResetPasswordParameter() 
    {
    }

    public String phoneNumber;
    public String verifyCode;
    public String password;

    /**
     * Index 2, "w", pairs with password; the first two keys match ResetPasswordActivityParameter.
     */
    private static final String[] memberAbbrNames = new String[] {
        "p",
        "v",
        "w",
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
        if(this.password != null) {
            stringer.key(memberAbbrNames[2]);
            this.trySetValue(stringer, this.password);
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
        {
            // A non-string value under "w", such as a number, is ignored and password keeps its
            // prior value.
            Object value = this.tryGetValue(jobj, memberAbbrNames[2]);
            if(value != null && (value instanceof String)) {
                this.password = (String)value;
            }
        }
    }

}
