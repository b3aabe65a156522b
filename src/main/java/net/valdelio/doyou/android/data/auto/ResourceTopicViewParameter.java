/*
 * Carries a single resource id, written under key "r" after the inherited members and read back
 * only when it is a whole number.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceTopicViewParameter extends ActivityParameter {
    private static final long serialVersionUID = 1L;

    private static final String[] memberAbbrNames = { "r", };

    public Long resourceId;

    @Override
    protected void encodeMembers(JSONStringer json) throws Exception {
        super.encodeMembers(json);

        if (this.resourceId != null) {
            json.key(memberAbbrNames[0]);
            trySetValue(json, this.resourceId);
        }

    }

    @Override
    protected void decodeMembers(JSONObject json) throws Exception {
        super.decodeMembers(json);

        Object resourceIdRawValue = tryGetValue(json, memberAbbrNames[0]);
        // Integer and Long both widen to long, so 7 parsed as Integer becomes 7L; other types
        // leave resourceId unchanged.
        if (resourceIdRawValue != null && (resourceIdRawValue instanceof Long || resourceIdRawValue instanceof Integer)) {
            this.resourceId = ((Number)resourceIdRawValue).longValue();
        }

    }

}
