/*
 * Holds a resource provider record with an id and a name under short keys. Null fields are skipped
 * when writing, and wrongly typed values are ignored when reading.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceProvider extends DataObjectBase {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() { return "rp"; }

    private static final String[] memberAbbrNames = { "i", "n", };

    public Long id;
    public String name;

    @Override
    protected void encodeMembers(JSONStringer json) throws Exception {
        super.encodeMembers(json);

        if (this.id != null) {
            json.key(memberAbbrNames[0]);
            trySetValue(json, this.id);
        }

        if (this.name != null) {
            json.key(memberAbbrNames[1]);
            trySetValue(json, this.name);
        }

    }

    @Override
    protected void decodeMembers(JSONObject json) throws Exception {
        super.decodeMembers(json);

        Object idRawValue = tryGetValue(json, memberAbbrNames[0]);
        // Accepting Integer as well as Long lets small ids decode; an id of 42 read as Integer
        // becomes 42L.
        if (idRawValue != null && (idRawValue instanceof Long || idRawValue instanceof Integer)) {
            this.id = ((Number)idRawValue).longValue();
        }

        Object nameRawValue = tryGetValue(json, memberAbbrNames[1]);
        // A non-string value, such as a number, leaves name unchanged rather than being converted.
        if (nameRawValue != null && nameRawValue instanceof String) {
            this.name = (String)nameRawValue;
        }

    }

}
