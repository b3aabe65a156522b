/*
 * Extends the resource summary with a list of providers and a list of snapshot strings, each
 * serialized as a JSON array after the summary members. Each provider is a nested object encoded
 * and decoded through its own encode and decode calls, so the JSON holds one nested object per
 * provider.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceDetail extends ResourceSummary
{
    @Override
    public String getAbbrName()
    {
        return "ad";
    }

    private static final long serialVersionUID = 1L;

    public ResourceDetail() 
    {
    }

    public ResourceProvider[] resourceProviders;
    public String[] snapshots;

    private static final String[] memberAbbrNames = new String[] {
        "z",
        "x",
    };

    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
        // An empty array is treated like null and omitted. Decoding such JSON therefore leaves a
        // fresh object's field null rather than a zero-length array.
        if(this.resourceProviders != null && this.resourceProviders.length > 0) {
            stringer.key(memberAbbrNames[0]);
            stringer.array();
            for(ResourceProvider value : this.resourceProviders) {
                // A null entry is written as JSON null, so positions stay aligned with the array.
                if(value == null) {
                    stringer.value(null);
                } else {
                    value.encode(stringer);
                }
            }
            stringer.endArray();
        }
        if(this.snapshots != null && this.snapshots.length > 0) {
            stringer.key(memberAbbrNames[1]);
            stringer.array();
            for(String value : this.snapshots) {
                this.trySetValue(stringer, value);
            }
            stringer.endArray();
        }
    }

    @Override
    protected void decodeMembers(JSONObject jobj) throws Exception
    {
        super.decodeMembers(jobj);
        {
            Object objArray = this.tryGetValue(jobj, memberAbbrNames[0]);
            if(objArray != null && objArray instanceof JSONArray) {
                List<ResourceProvider> list = new ArrayList<ResourceProvider>();
                JSONArray jarray = (JSONArray)objArray;
                for(int i = 0; i < jarray.length(); i++) {
                    Object obj = jarray.get(i);
                    // Any element that is not an object, including JSON null, becomes a null
                    // entry, so the decoded array keeps the length of the JSON array. For example,
                    // [{...}, 5] decodes to one provider followed by a null.
                    if(obj == null || !(obj instanceof JSONObject)) {
                        list.add(null);
                    } else {
                        ResourceProvider value = new ResourceProvider();
                        value.decode((JSONObject)obj);
                        list.add(value);
                    }
                }
                this.resourceProviders = list.toArray(new ResourceProvider[0]);
            }
        }
        {
            Object objArray = this.tryGetValue(jobj, memberAbbrNames[1]);
            if(objArray != null && objArray instanceof JSONArray) {
                List<String> list = new ArrayList<String>();
                JSONArray jarray = (JSONArray)objArray;
                for(int i = 0; i < jarray.length(); i++) {
                    Object obj = jarray.get(i);
                    // Snapshots follow the same rule: a non-string element such as a number
                    // becomes a null entry instead of being converted.
                    if(obj == null || !(obj instanceof String)) {
                        list.add(null);
                    } else {
                        list.add((String)obj);
                    }
                }
                this.snapshots = list.toArray(new String[0]);
            }
        }
    }

}
