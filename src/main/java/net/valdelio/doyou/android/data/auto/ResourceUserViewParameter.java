/*
 * Carries a resource id and, optionally, a full ResourceSummary. Each non-null one is encoded
 * under keys "r" and "s" after the inherited members, and both are decoded with type checks.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceUserViewParameter extends ActivityParameter {
    private static final long serialVersionUID = 1L;

    private static final String[] memberAbbrNames = { "r", "s", };

    public Long resourceId;
    public ResourceSummary resourceSummary;

    @Override
    protected void encodeMembers(JSONStringer json) throws Exception {
        super.encodeMembers(json);

        if (this.resourceId != null) {
            json.key(memberAbbrNames[0]);
            trySetValue(json, this.resourceId);
        }

        if (this.resourceSummary != null) {
            json.key(memberAbbrNames[1]);
            // The summary writes itself as the nested object value for key "s".
            this.resourceSummary.encode(json);
        }

    }

    @Override
    protected void decodeMembers(JSONObject json) throws Exception {
        super.decodeMembers(json);

        Object resourceIdRawValue = tryGetValue(json, memberAbbrNames[0]);
        if (resourceIdRawValue != null && (resourceIdRawValue instanceof Long || resourceIdRawValue instanceof Integer)) {
            this.resourceId = ((Number)resourceIdRawValue).longValue();
        }

        Object resourceSummaryRawValue = tryGetValue(json, memberAbbrNames[1]);
        // A non-object value leaves resourceSummary unchanged; an object yields a fresh instance,
        // so fields from an earlier summary do not carry over.
        if (resourceSummaryRawValue != null && resourceSummaryRawValue instanceof JSONObject) {
            this.resourceSummary = new ResourceSummary();
            ((ResourceSummary)this.resourceSummary).decode((JSONObject)resourceSummaryRawValue);
        }

    }

}
