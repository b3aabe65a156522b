/*
 * Page parameter for the app introduction view, carrying a resource id and an optional nested
 * ResourceSummary. The summary is encoded by its own encode call inside this object's JSON and is
 * decoded into a fresh instance.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 应用介绍activity参数
 */
public class AppIntroViewParameter
    extends
        ActivityParameter
{
    private static final long serialVersionUID = 1L;

    public AppIntroViewParameter() {}

    /** resource's id */
    public Long resourceId;

    /** resource summary */
    public ResourceSummary resourceSummary;

    /**
     * "r" holds resourceId and "s" holds the nested resourceSummary object.
     */
    private static final String[] memberAbbrNames =
    {
        "r", "s",
    };

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);

        if (resourceId != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, resourceId);
        }

        if (resourceSummary != null)
        {
            stringer.key(memberAbbrNames[1]);

            // Delegates to the summary's own encoding, so the value under "s" is a nested JSON
            // object rather than a scalar.
            resourceSummary.encode(stringer);
        }

    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);

        Object resourceIdJsonObject = tryGetValue(source, memberAbbrNames[0]);
        if (resourceIdJsonObject != null && (resourceIdJsonObject instanceof Long || resourceIdJsonObject instanceof Integer)) 
        {
            this.resourceId = ((Number)resourceIdJsonObject).longValue();
        }

        Object resourceSummaryJsonObject = tryGetValue(source, memberAbbrNames[1]);
        // A new ResourceSummary is created on each decode, replacing any existing one. The field
        // is left alone when "s" is missing or is not an object.
        if (resourceSummaryJsonObject != null && resourceSummaryJsonObject instanceof JSONObject) 
        {
            this.resourceSummary = new ResourceSummary();
            this.resourceSummary.decode((JSONObject)resourceSummaryJsonObject);
        }

    }
}
