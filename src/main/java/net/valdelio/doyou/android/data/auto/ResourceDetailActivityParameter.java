/*
 * Carries the parameters for a resource detail screen and converts them to and from JSON under
 * one-letter keys. encodeMembers writes each non-null field after the inherited members.
 * decodeMembers reads the fields back, type-checking each raw value before assigning it.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceDetailActivityParameter extends ActivityParameter {
    private static final long serialVersionUID = 1L;

    /**
     * Keys pair with fields by position: index 0 is resourceId, 1 is resourceSummary and 2 is
     * activityTypeName. Renaming a key stops older JSON from decoding into that field.
     */
    private static final String[] memberAbbrNames = { "i", "s", "a", };

    public Long resourceId;
    public ResourceSummary resourceSummary;
    public String activityTypeName;

    @Override
    protected void encodeMembers(JSONStringer json) throws Exception {
        super.encodeMembers(json);

        if (this.resourceId != null) {
            json.key(memberAbbrNames[0]);
            trySetValue(json, this.resourceId);
        }

        if (this.resourceSummary != null) {
            json.key(memberAbbrNames[1]);
            this.resourceSummary.encode(json);
        }

        if (this.activityTypeName != null) {
            json.key(memberAbbrNames[2]);
            trySetValue(json, this.activityTypeName);
        }

    }

    @Override
    protected void decodeMembers(JSONObject json) throws Exception {
        super.decodeMembers(json);

        Object resourceIdRawValue = tryGetValue(json, memberAbbrNames[0]);
        // Whole numbers may come back as Integer or Long, so both are widened to long; any other
        // type leaves the field as it was.
        if (resourceIdRawValue != null && (resourceIdRawValue instanceof Long || resourceIdRawValue instanceof Integer)) {
            this.resourceId = ((Number)resourceIdRawValue).longValue();
        }

        Object resourceSummaryRawValue = tryGetValue(json, memberAbbrNames[1]);
        if (resourceSummaryRawValue != null && resourceSummaryRawValue instanceof JSONObject) {
            // A fresh instance is decoded, so no values from an earlier summary carry over.
            this.resourceSummary = new ResourceSummary();
            ((ResourceSummary)this.resourceSummary).decode((JSONObject)resourceSummaryRawValue);
        }

        Object activityTypeNameRawValue = tryGetValue(json, memberAbbrNames[2]);
        if (activityTypeNameRawValue != null && activityTypeNameRawValue instanceof String) {
            this.activityTypeName = (String)activityTypeNameRawValue;
        }

    }

}
