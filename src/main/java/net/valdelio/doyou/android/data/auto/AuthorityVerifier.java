/*
 * Holds a verify code string used for access verification. It is written under key "v" when set
 * and read back only when the JSON value is a string.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [数据对象]资料权限认证
 */
public class AuthorityVerifier
    extends
        DataObjectBase
{
    private static final long serialVersionUID = 1L;

    public AuthorityVerifier() 
    {
    }

    public String getAbbrName() 
    {
        return "av";
    }

    /** 权限认证用到的verify code */
    public String verifyCode;

    private static final String[] memberAbbrNames =
    {
        "v",
    };

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);

        if (verifyCode != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, verifyCode);
        }

    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);

        Object verifyCodeJsonObject = tryGetValue(source, memberAbbrNames[0]);
        // A non-string value, for example a number, is ignored and verifyCode keeps its previous
        // value.
        if (verifyCodeJsonObject != null && verifyCodeJsonObject instanceof String) 
        {
            this.verifyCode = (String)verifyCodeJsonObject;
        }

    }
}
