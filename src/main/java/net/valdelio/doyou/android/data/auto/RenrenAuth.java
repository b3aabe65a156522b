/*
 * Holds an access token with its expiry values and converts them to and from compact JSON keys.
 * encodeMembers writes each non-null field under its short key after the superclass members.
 * decodeMembers reads the same keys back. When a key is absent or holds the wrong type, that field
 * keeps its current value.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RenrenAuth extends DataObjectBase
{
    public String getAbbrName()
    {
        return "re";
    }

    private static final long serialVersionUID = 1L;

    public RenrenAuth() 
    {
    }

    public String accessToken;
    public String expiresIn;
    public Long expiresTime;

    /**
     * Keys are matched to fields by array index, so this order must follow the order used in
     * encodeMembers and decodeMembers.
     */
    private static final String[] memberAbbrNames = new String[] {
        "a",
        "e",
        "t",
    };

    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
        if(this.accessToken != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.accessToken);
        }
        if(this.expiresIn != null) {
            stringer.key(memberAbbrNames[1]);
            this.trySetValue(stringer, this.expiresIn);
        }
        if(this.expiresTime != null) {
            stringer.key(memberAbbrNames[2]);
            this.trySetValue(stringer, this.expiresTime);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jobj) throws Exception
    {
        super.decodeMembers(jobj);
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[0]);
            if(value != null && (value instanceof String)) {
                this.accessToken = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[1]);
            if(value != null && (value instanceof String)) {
                this.expiresIn = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[2]);
            // A small number can be parsed as Integer rather than Long, so both are accepted and
            // widened to Long through Number.
            if(value != null && (value instanceof Long || value instanceof Integer)) {
                this.expiresTime = (Long)((Number)value).longValue();
            }
        }
    }

}
