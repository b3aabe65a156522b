/*
 * Adds a Cluster array, a signature, a username and a phone number to the profile fields inherited
 * from UserSummary, and converts all of them to and from one JSON object. Each encode or decode
 * runs UserSummary's step first and then handles the four fields here, so both key sets share a
 * single object. getAbbrName returns its own tag in place of the one UserSummary returns.
 */
package net.valdelio.doyou.android.data.auto;

public class UserRelation extends net.valdelio.doyou.android.data.auto.UserSummary {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "ur";
    }

    @Override
    protected void encodeMembers(org.json.JSONStringer pack) throws Exception {
        super.encodeMembers(pack);
        // A null array and an empty array are both omitted; null elements inside are written as
        // JSON null so that positions are kept.
        if (clusters != null && clusters.length > 0) {
            pack.key(memberAbbrNames[0]);
            pack.array();
            for (net.valdelio.doyou.android.data.auto.Cluster o : clusters) {
                if (o == null) {
                    pack.value(null);
                } else {
                    o.encode(pack);
                }
            }
            pack.endArray();
        }
        if (signature != null) {
            pack.key(memberAbbrNames[1]);
            trySetValue(pack, signature);
        }
        if (username != null) {
            pack.key(memberAbbrNames[2]);
            trySetValue(pack, username);
        }
        if (phoneNumber != null) {
            pack.key(memberAbbrNames[3]);
            trySetValue(pack, phoneNumber);
        }
    }

    @Override
    protected void decodeMembers(org.json.JSONObject unpack) throws Exception {
        super.decodeMembers(unpack);
        Object obj;
        obj = tryGetValue(unpack, memberAbbrNames[0]);
        if (obj != null && obj instanceof org.json.JSONArray) {
            java.util.List<net.valdelio.doyou.android.data.auto.Cluster> list = new java.util.ArrayList<net.valdelio.doyou.android.data.auto.Cluster>();
            org.json.JSONArray array = (org.json.JSONArray)obj;
            for (int i = 0; i < array.length(); ++i) {
                obj = array.get(i);
                // A non-object element becomes a null slot, which mirrors the nulls written by
                // encodeMembers, so the array length survives a round trip.
                if (obj != null && obj instanceof org.json.JSONObject) {
                    net.valdelio.doyou.android.data.auto.Cluster o = new net.valdelio.doyou.android.data.auto.Cluster();
                    o.decode((org.json.JSONObject)obj);
                    list.add(o);
                } else {
                    list.add(null);
                }
            }
            // The decoded array replaces clusters outright; a missing key leaves the existing
            // array untouched.
            clusters = list.toArray(new net.valdelio.doyou.android.data.auto.Cluster[0]);
        }
        obj = tryGetValue(unpack, memberAbbrNames[1]);
        if (obj != null && obj instanceof String) {
            signature = (String)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[2]);
        if (obj != null && obj instanceof String) {
            username = (String)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[3]);
        if (obj != null && obj instanceof String) {
            phoneNumber = (String)obj;
        }
    }

    public net.valdelio.doyou.android.data.auto.Cluster[] clusters;
    public String signature;
    public String username;
    public String phoneNumber;

    /**
     * These keys must stay distinct from UserSummary's keys i, a, n, v, g and l, because both sets
     * are written into the same JSON object.
     */
    private static final String[] memberAbbrNames = new String[]{
        "c",
        "s",
        "u",
        "p"
    };
}
