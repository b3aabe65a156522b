/*
 * Carries the id of a resource to report as missing, on top of the session fields of
 * SessionParameter. The id is serialized under the short key "i" after the inherited members.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportMissingResourceParameter extends SessionParameter
{
    @Override
    public String getAbbrName()
    {
        return "rm";
    }

    private static final long serialVersionUID = 1L;

    public ReportMissingResourceParameter() 
    {
    }

    public Long resourceId;

    private static final String[] memberAbbrNames = new String[] {
        "i",
    };

    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
        if(this.resourceId != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.resourceId);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jobj) throws Exception
    {
        super.decodeMembers(jobj);
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[0]);
            // An id that fits in an int may be parsed as Integer, so that type is accepted too and
            // widened to Long. Any other type leaves resourceId unchanged.
            if(value != null && (value instanceof Long || value instanceof Integer)) {
                this.resourceId = (Long)((Number)value).longValue();
            }
        }
    }

}
