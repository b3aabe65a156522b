/*
 * Adds paging fields to the session request: how many items to fetch and where to resume, given as
 * a last id, a cursor or an offset. Each non-null field is written under a one-letter key after
 * the session members. Decoding fills only the fields whose key is present with a matching type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RequestListParameter extends SessionParameter
{
    @Override
    public String getAbbrName()
    {
        return "rl";
    }

    private static final long serialVersionUID = 1L;

    public RequestListParameter() 
    {
    }

    public Integer requestCount;
    public Long lastId;
    public Long cursor;
    public Integer requestOffset;

    /**
     * Index order is the contract: element 0 belongs to requestCount, 1 to lastId, 2 to cursor and
     * 3 to requestOffset. Inserting a key in the middle would shift every later field onto the
     * wrong key.
     */
    private static final String[] memberAbbrNames = new String[] {
        "c",
        "l",
        "r",
        "k",
    };

    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
        if(this.requestCount != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.requestCount);
        }
        if(this.lastId != null) {
            stringer.key(memberAbbrNames[1]);
            this.trySetValue(stringer, this.lastId);
        }
        if(this.cursor != null) {
            stringer.key(memberAbbrNames[2]);
            this.trySetValue(stringer, this.cursor);
        }
        if(this.requestOffset != null) {
            stringer.key(memberAbbrNames[3]);
            this.trySetValue(stringer, this.requestOffset);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jobj) throws Exception
    {
        super.decodeMembers(jobj);
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[0]);
            // Only Integer is accepted for the int fields. A count outside int range would be
            // parsed as Long and leave requestCount unset.
            if(value != null && (value instanceof Integer)) {
                this.requestCount = (Integer)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[1]);
            if(value != null && (value instanceof Long || value instanceof Integer)) {
                this.lastId = (Long)((Number)value).longValue();
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[2]);
            if(value != null && (value instanceof Long || value instanceof Integer)) {
                this.cursor = (Long)((Number)value).longValue();
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[3]);
            if(value != null && (value instanceof Integer)) {
                this.requestOffset = (Integer)value;
            }
        }
    }

}
