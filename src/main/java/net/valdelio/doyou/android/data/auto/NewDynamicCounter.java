/*
 * Holds a single Integer count as a data object tagged "dc". The count is written under one key
 * after the superclass members when it is not null, and read back only when the raw JSON value is
 * an Integer.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class NewDynamicCounter
        extends DataObjectBase {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {
            "c",
    };
    public Integer count;

    public NewDynamicCounter() {
            }

    public String getAbbrName() {
        return "dc";
    }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.count != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.count);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object countRawValue = tryGetValue(m, memberAbbrNames[0]);
        // Any non-Integer value, including a Long, is ignored, and count keeps its previous value.
        if (countRawValue != null
                && countRawValue instanceof Integer) {
            this.count = (Integer) countRawValue;
        }
        
    }

}
