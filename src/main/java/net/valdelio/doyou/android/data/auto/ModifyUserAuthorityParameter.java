/*
 * Serializes a password change request as a session parameter holding an old and a new password
 * string. Each is written under a one-letter key after the superclass members, is skipped when
 * null and is read back only when the raw value is a String.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ModifyUserAuthorityParameter
        extends SessionParameter {
    private static final long serialVersionUID = 1L;
    /**
     * Index 0 is the old password key and index 1 the new one, matching the order used in both
     * encode and decode.
     */
    private static final String[] memberAbbrNames = {
            "o",
            "n",
    };
    public String oldPassword;
    public String newPassword;

    public ModifyUserAuthorityParameter() {
            }

    @Override
    public String getAbbrName() {
        return "mo";
    }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.oldPassword != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.oldPassword);
        }
        
        if (this.newPassword != null) {
            out.key(memberAbbrNames[1]);
            trySetValue(out, this.newPassword);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object oldPasswordRawValue = tryGetValue(m, memberAbbrNames[0]);
        // A value that is not a String leaves oldPassword as it was; the same rule applies to
        // newPassword below.
        if (oldPasswordRawValue != null
                && oldPasswordRawValue instanceof String) {
            this.oldPassword = (String) oldPasswordRawValue;
        }

        Object newPasswordRawValue = tryGetValue(m, memberAbbrNames[1]);
        if (newPasswordRawValue != null
                && newPasswordRawValue instanceof String) {
            this.newPassword = (String) newPasswordRawValue;
        }
        
    }

}
