/*
 * Holds the name typed into a resource search and round-trips it through JSON under key "n", after
 * the inherited members.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceSearchActivityParameter extends ActivityParameter {
    private static final long serialVersionUID = 1L;

    private static final String[] memberAbbrNames = { "n", };

    public String resourceName;

    @Override
    protected void encodeMembers(JSONStringer json) throws Exception {
        super.encodeMembers(json);

        // A null name writes no key at all, so decoding such JSON leaves resourceName untouched.
        if (this.resourceName != null) {
            json.key(memberAbbrNames[0]);
            trySetValue(json, this.resourceName);
        }

    }

    @Override
    protected void decodeMembers(JSONObject json) throws Exception {
        super.decodeMembers(json);

        Object resourceNameRawValue = tryGetValue(json, memberAbbrNames[0]);
        // Only a String is taken; a number under "n" is not converted to text.
        if (resourceNameRawValue != null && resourceNameRawValue instanceof String) {
            this.resourceName = (String)resourceNameRawValue;
        }

    }

}
