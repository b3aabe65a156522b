/*
 * Holds a month code string and a Long usage count as a data object, written and read as JSON
 * under two one-letter keys after the superclass members. Null members are omitted on encode. On
 * decode the usage accepts an Integer or a Long and is widened to Long, while a value of any other
 * type leaves the field unchanged.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class MonthFlowmeter
        extends DataObjectBase {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {
            "n",
            "o",
    };
    public String monthCode;
    public Long monthUsed;

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.monthCode != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.monthCode);
        }
        
        if (this.monthUsed != null) {
            out.key(memberAbbrNames[1]);
            trySetValue(out, this.monthUsed);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object monthCodeRawValue = tryGetValue(m, memberAbbrNames[0]);
        if (monthCodeRawValue != null
                && monthCodeRawValue instanceof String) {
            this.monthCode = (String) monthCodeRawValue;
        }

        Object monthUsedRawValue = tryGetValue(m, memberAbbrNames[1]);
        // A small count such as 500 arrives as an Integer and becomes 500L; a Double or a string
        // is ignored.
        if (monthUsedRawValue != null
                && (monthUsedRawValue instanceof Long || monthUsedRawValue instanceof Integer)) {
            this.monthUsed = ((Number) monthUsedRawValue).longValue();
        }
        
    }

}
