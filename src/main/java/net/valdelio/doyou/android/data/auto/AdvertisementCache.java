/*
 * Wraps a list of Advertisement objects as a LocalCacheBase entry. Encoding nests each
 * advertisement's own encoding inside a JSON array under key "a". Decoding rebuilds an
 * Advertisement for each array element and keeps positions intact by storing nulls for unusable
 * entries.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 广告列表的本地缓存
 */
public class AdvertisementCache
    extends
        LocalCacheBase
{
    private static final long serialVersionUID = 1L;

    public AdvertisementCache() 
    {
    }

    /** 广告列表 */
    public Advertisement[] advertisementList;

    private static final String[] memberAbbrNames =
    {
        "a",
    };

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);

        // An empty array is not written at all, so after a round trip an empty list decodes as
        // null rather than as a zero-length array.
        if (advertisementList != null && advertisementList.length > 0)
        {
            stringer.key(memberAbbrNames[0]);

            stringer.array();
            for (Advertisement value : advertisementList)
            {
                // Null entries are kept as JSON null, so element indices survive encoding.
                if (value == null)
                {
                    stringer.value(null);
                }
                else
                {
                    value.encode(stringer);
                }
            }
            stringer.endArray();
        }
    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);

        Object advertisementListJsonObject = tryGetValue(source, memberAbbrNames[0]);
        if (advertisementListJsonObject != null && advertisementListJsonObject instanceof JSONArray) 
        {
            JSONArray sourceArray = (JSONArray)advertisementListJsonObject;
            List<Advertisement> advertisementListList = new ArrayList<Advertisement>();
            for (int i = 0; i < sourceArray.length(); ++i)
            {
                Object arrayItem = sourceArray.get(i);
                // A JSON null read through org.json comes back as JSONObject.NULL, which fails the
                // JSONObject check and becomes null here, as does any non-object item.
                if (arrayItem == null || !(arrayItem instanceof JSONObject))
                {
                    advertisementListList.add(null);
                }
                else
                {
                    Advertisement element = new Advertisement();
                    element.decode((JSONObject)arrayItem);
                    advertisementListList.add(element);
                }
            }
            // Replaces the field only when the key held an array. An array present but empty
            // yields a zero-length array.
            this.advertisementList = advertisementListList.toArray(new Advertisement[0]);
        }

    }
}
