/*
 * Holds QQ Weibo authorization data as a data object tagged "qq": seven strings for token, id, key
 * and name details plus a Long expiry time. Each non-null field is written under a one-letter key
 * after the superclass members. Decoding fills a field only when the raw value has its declared
 * type, so a missing or mistyped key leaves the earlier value in place. The expiry appears both as
 * the expiresIn string and the numeric expiresTime, and nothing here derives one from the other.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class QQWeiboAuth
        extends DataObjectBase {
    private static final long serialVersionUID = 1L;
    /**
     * Positions follow the field order below: a accessToken, e expiresIn, o openId, p openKey, r
     * refreshToken, n name, k nick, t expiresTime.
     */
    private static final String[] memberAbbrNames = {
            "a",
            "e",
            "o",
            "p",
            "r",
            "n",
            "k",
            "t",
    };
    public String accessToken;
    /**
     * Kept as text and read back only when the JSON value is a string, so a numeric value under
     * this key is dropped.
     */
    public String expiresIn;
    public String openId;
    public String openKey;
    public String refreshToken;
    public String name;
    public String nick;
    /**
     * The only numeric member; decode widens an Integer to Long, so 100 becomes 100L.
     */
    public Long expiresTime;

    public QQWeiboAuth() {
            }

    public String getAbbrName() {
        return "qq";
    }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        // A member with a null value produces no key at all, so the output lists only what was
        // set.
        if (this.accessToken != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.accessToken);
        }
        
        if (this.expiresIn != null) {
            out.key(memberAbbrNames[1]);
            trySetValue(out, this.expiresIn);
        }
        
        if (this.openId != null) {
            out.key(memberAbbrNames[2]);
            trySetValue(out, this.openId);
        }
        
        if (this.openKey != null) {
            out.key(memberAbbrNames[3]);
            trySetValue(out, this.openKey);
        }
        
        if (this.refreshToken != null) {
            out.key(memberAbbrNames[4]);
            trySetValue(out, this.refreshToken);
        }
        
        if (this.name != null) {
            out.key(memberAbbrNames[5]);
            trySetValue(out, this.name);
        }
        
        if (this.nick != null) {
            out.key(memberAbbrNames[6]);
            trySetValue(out, this.nick);
        }
        
        if (this.expiresTime != null) {
            out.key(memberAbbrNames[7]);
            trySetValue(out, this.expiresTime);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object accessTokenRawValue = tryGetValue(m, memberAbbrNames[0]);
        if (accessTokenRawValue != null
                && accessTokenRawValue instanceof String) {
            this.accessToken = (String) accessTokenRawValue;
        }

        Object expiresInRawValue = tryGetValue(m, memberAbbrNames[1]);
        if (expiresInRawValue != null
                && expiresInRawValue instanceof String) {
            this.expiresIn = (String) expiresInRawValue;
        }

        Object openIdRawValue = tryGetValue(m, memberAbbrNames[2]);
        if (openIdRawValue != null
                && openIdRawValue instanceof String) {
            this.openId = (String) openIdRawValue;
        }

        Object openKeyRawValue = tryGetValue(m, memberAbbrNames[3]);
        if (openKeyRawValue != null
                && openKeyRawValue instanceof String) {
            this.openKey = (String) openKeyRawValue;
        }

        Object refreshTokenRawValue = tryGetValue(m, memberAbbrNames[4]);
        if (refreshTokenRawValue != null
                && refreshTokenRawValue instanceof String) {
            this.refreshToken = (String) refreshTokenRawValue;
        }

        Object nameRawValue = tryGetValue(m, memberAbbrNames[5]);
        if (nameRawValue != null
                && nameRawValue instanceof String) {
            this.name = (String) nameRawValue;
        }

        Object nickRawValue = tryGetValue(m, memberAbbrNames[6]);
        if (nickRawValue != null
                && nickRawValue instanceof String) {
            this.nick = (String) nickRawValue;
        }

        Object expiresTimeRawValue = tryGetValue(m, memberAbbrNames[7]);
        if (expiresTimeRawValue != null
                && (expiresTimeRawValue instanceof Long || expiresTimeRawValue instanceof Integer)) {
            this.expiresTime = ((Number) expiresTimeRawValue).longValue();
        }
        
    }

}
