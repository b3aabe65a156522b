/*
 * Adds a phone number and a verification code to the session fields of SessionParameter and
 * serializes both under two short keys. Both are kept as strings, so leading zeros survive. A
 * value that the lookup returns as a number instead of a string is not a String and is skipped
 * during decoding.
 */
package net.valdelio.doyou.android.data.auto;

public class VerifyPasswordTokenParameter extends SessionParameter {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "vf";
    }

    @Override
    protected void encodeMembers(org.json.JSONStringer pack) throws Exception {
        // Either field may be null, and a null field writes no key.
        super.encodeMembers(pack);
        if (phoneNumber != null) {
            pack.key(memberAbbrNames[0]);
            trySetValue(pack, phoneNumber);
        }
        if (verifyCode != null) {
            pack.key(memberAbbrNames[1]);
            trySetValue(pack, verifyCode);
        }
    }

    @Override
    protected void decodeMembers(org.json.JSONObject unpack) throws Exception {
        super.decodeMembers(unpack);
        Object obj;
        obj = tryGetValue(unpack, memberAbbrNames[0]);
        if (obj != null && obj instanceof String) {
            phoneNumber = (String)obj;
        }
        // A numeric verification code such as 123456 returned as an Integer fails this check and
        // leaves verifyCode unchanged.
        obj = tryGetValue(unpack, memberAbbrNames[1]);
        if (obj != null && obj instanceof String) {
            verifyCode = (String)obj;
        }
    }

    public String phoneNumber;
    public String verifyCode;

    private static final String[] memberAbbrNames = new String[]{
        "p",
        "v"
    };
}
