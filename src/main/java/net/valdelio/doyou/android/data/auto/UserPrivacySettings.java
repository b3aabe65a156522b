/*
 * Bundles a user id with an array of UserPrivacyItem entries and converts both to and from JSON.
 * The array is written as a JSON array of nested objects, and each element's encoding and decoding
 * is delegated to UserPrivacyItem, so that class defines the element layout.
 */
package net.valdelio.doyou.android.data.auto;

public class UserPrivacySettings extends net.valdelio.doyou.android.data.base.DataObjectBase {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "ps";
    }

    @Override
    protected void encodeMembers(org.json.JSONStringer pack) throws Exception {
        super.encodeMembers(pack);
        if (userId != null) {
            pack.key(memberAbbrNames[0]);
            trySetValue(pack, userId);
        }
        // An empty array is treated like null and no key is written, so on a fresh object an empty
        // list comes back as null after a round trip.
        if (userPrivacyItemList != null && userPrivacyItemList.length > 0) {
            pack.key(memberAbbrNames[1]);
            pack.array();
            for (net.valdelio.doyou.android.data.auto.UserPrivacyItem o : userPrivacyItemList) {
                // Null elements are written as JSON null so that the positions of the other
                // elements are kept.
                if (o == null) {
                    pack.value(null);
                } else {
                    o.encode(pack);
                }
            }
            pack.endArray();
        }
    }

    @Override
    protected void decodeMembers(org.json.JSONObject unpack) throws Exception {
        super.decodeMembers(unpack);
        Object obj;
        obj = tryGetValue(unpack, memberAbbrNames[0]);
        if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
            userId = ((Number)obj).longValue();
        }
        obj = tryGetValue(unpack, memberAbbrNames[1]);
        if (obj != null && obj instanceof org.json.JSONArray) {
            java.util.List<net.valdelio.doyou.android.data.auto.UserPrivacyItem> list = new java.util.ArrayList<net.valdelio.doyou.android.data.auto.UserPrivacyItem>();
            org.json.JSONArray array = (org.json.JSONArray)obj;
            for (int i = 0; i < array.length(); ++i) {
                obj = array.get(i);
                // A JSON null or any other non-object element becomes a null slot; for example
                // [{...}, null] decodes to an array of length 2 whose second entry is null.
                if (obj != null && obj instanceof org.json.JSONObject) {
                    net.valdelio.doyou.android.data.auto.UserPrivacyItem o = new net.valdelio.doyou.android.data.auto.UserPrivacyItem();
                    o.decode((org.json.JSONObject)obj);
                    list.add(o);
                } else {
                    list.add(null);
                }
            }
            // The decoded array replaces any existing one wholesale; it is not merged with it.
            userPrivacyItemList = list.toArray(new net.valdelio.doyou.android.data.auto.UserPrivacyItem[0]);
        }
    }

    public Long userId;
    public net.valdelio.doyou.android.data.auto.UserPrivacyItem[] userPrivacyItemList;

    private static final String[] memberAbbrNames = new String[]{
        "i",
        "u"
    };
}
