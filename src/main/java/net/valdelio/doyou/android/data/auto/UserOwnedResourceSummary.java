/*
 * Holds the fields of one resource (id, key, version code and name, name, type, detail flag and
 * channel) on top of the session fields from SessionParameter, and converts them to and from a
 * compact JSON object. encodeMembers and decodeMembers each run the superclass step first and then
 * handle each field by its index in memberAbbrNames, so index i names the same JSON key in both
 * directions. resourceType, needDetail and channel store raw ints from the nested *Code classes.
 * The matching enums map those ints back to members with display labels through parseCode.
 */
package net.valdelio.doyou.android.data.auto;

public class UserOwnedResourceSummary extends SessionParameter {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "od";
    }

    /**
     * A null field is skipped entirely, so its key is left out of the JSON instead of being
     * written as null; keys follow the superclass's keys in field order.
     */
    @Override
    protected void encodeMembers(org.json.JSONStringer pack) throws Exception {
        // The superclass writes its keys into the same open object first, so the keys here must
        // not repeat any of its keys.
        super.encodeMembers(pack);
        if (resourceId != null) {
            pack.key(memberAbbrNames[0]);
            trySetValue(pack, resourceId);
        }
        if (resourceKey != null) {
            pack.key(memberAbbrNames[1]);
            trySetValue(pack, resourceKey);
        }
        if (versionCode != null) {
            pack.key(memberAbbrNames[2]);
            trySetValue(pack, versionCode);
        }
        if (name != null) {
            pack.key(memberAbbrNames[3]);
            trySetValue(pack, name);
        }
        if (versionName != null) {
            pack.key(memberAbbrNames[4]);
            trySetValue(pack, versionName);
        }
        if (resourceType != null) {
            pack.key(memberAbbrNames[5]);
            trySetValue(pack, resourceType);
        }
        if (needDetail != null) {
            pack.key(memberAbbrNames[6]);
            trySetValue(pack, needDetail);
        }
        if (channel != null) {
            pack.key(memberAbbrNames[7]);
            trySetValue(pack, channel);
        }
    }

    /**
     * A field is assigned only when its key yields a value of the expected Java type; anything
     * else leaves the field as it was, so decoding into a reused instance keeps earlier values for
     * missing keys.
     */
    @Override
    protected void decodeMembers(org.json.JSONObject unpack) throws Exception {
        super.decodeMembers(unpack);
        Object obj;
        obj = tryGetValue(unpack, memberAbbrNames[0]);
        // Integer is accepted alongside Long so that a small number read back as Integer still
        // fills the Long field; for example Integer 42 widens to 42L through Number.longValue().
        if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
            resourceId = ((Number)obj).longValue();
        }
        obj = tryGetValue(unpack, memberAbbrNames[1]);
        if (obj != null && obj instanceof String) {
            resourceKey = (String)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[2]);
        // Only Integer is accepted here; if the lookup yields a Long or a Double, versionCode
        // keeps its previous value.
        if (obj != null && obj instanceof Integer) {
            versionCode = (Integer)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[3]);
        if (obj != null && obj instanceof String) {
            name = (String)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[4]);
        if (obj != null && obj instanceof String) {
            versionName = (String)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[5]);
        if (obj != null && obj instanceof Integer) {
            resourceType = (Integer)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[6]);
        if (obj != null && obj instanceof Integer) {
            needDetail = (Integer)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[7]);
        if (obj != null && obj instanceof Integer) {
            channel = (Integer)obj;
        }
    }

    /**
     * Every field is a nullable wrapper, and null is what encodeMembers treats as "absent, write
     * no key".
     */
    public Long resourceId;
    public String resourceKey;
    public Integer versionCode;
    public String name;
    public String versionName;
    public Integer resourceType;
    public Integer needDetail;
    public Integer channel;

    /**
     * Position i is the key for the i-th field in both encodeMembers and decodeMembers, so
     * reordering or inserting entries changes the JSON keys of existing fields.
     */
    private static final String[] memberAbbrNames = new String[]{
        "i",
        "p",
        "v",
        "n",
        "e",
        "t",
        "d",
        "k"
    };
    /**
     * Maps the int stored in needDetail to a member carrying a display label; the ints come from
     * NeedDetailCode.
     */
    public enum NeedDetail
    {
        Yes (NeedDetailCode.YES,"需要"),
        No (NeedDetailCode.NO,"不需要"),
        Failed (NeedDetailCode.FAILED,"失败"),
        Exeption (NeedDetailCode.EXEPTION,"异常");
        
        private NeedDetail(int c, String n)
        {
            code = c;
            localizedName = n;
        }
        
        public int code;
        public String localizedName;
        
        /**
         * Linear scan over values(); returns null both for a null argument and for an unmatched
         * code, e.g. parseCode(4) gives Exeption while parseCode(5) gives null.
         */
        public static NeedDetail parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (NeedDetail o : NeedDetail.values())
                {
                    // The Integer is unboxed for the comparison, which cannot throw here because
                    // null was ruled out above.
                    if (o.code == integer)
                        return o;
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        
    }
    /**
     * Shares member names with Channel but not numbers: Book is 2 here and 5 in Channel, so a
     * resourceType code must not be parsed with Channel.parseCode or the reverse.
     */
    public enum ResourceType
    {
        App (ResourceTypeCode.APP,"android应用"),
        Book (ResourceTypeCode.BOOK,"书籍"),
        Music (ResourceTypeCode.MUSIC,"音乐"),
        DataPlan (ResourceTypeCode.DATA_PLAN,"流量套餐");
        
        private ResourceType(int c, String l)
        {
            code = c;
            localizedName = l;
        }
        
        public int code;
        public String localizedName;
        
        public static ResourceType parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (ResourceType o : ResourceType.values())
                {
                    if (o.code == integer)
                        return o;
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        
    }
    /**
     * Code 1 is All, so a channel of 1 parses to All rather than to any single category.
     */
    public enum Channel
    {
        All (ChannelCode.ALL,"全部"),
        App (ChannelCode.APP,"应用"),
        Game (ChannelCode.GAME,"游戏"),
        DataPlan (ChannelCode.DATA_PLAN,"业务"),
        Book (ChannelCode.BOOK,"书籍"),
        Music (ChannelCode.MUSIC,"音乐");
        
        private Channel(int c, String n)
        {
            code = c;
            localizedName = n;
        }
        
        public int code;
        public String localizedName;
        
        public static Channel parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (Channel o : Channel.values())
                {
                    if (o.code == integer)
                        return o;
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        
    }

    /**
     * Plain int constants, usable as switch labels and as enum constructor arguments; these are
     * the values actually stored in the Integer fields.
     */
    public static class NeedDetailCode
    {
        public static final int YES = 1;
        public static final int NO = 2;
        public static final int FAILED = 3;
        public static final int EXEPTION = 4;
    }
    public static class ResourceTypeCode
    {
        public static final int APP = 1;
        public static final int BOOK = 2;
        public static final int MUSIC = 3;
        public static final int DATA_PLAN = 4;
    }
    public static class ChannelCode
    {
        public static final int ALL = 1;
        public static final int APP = 2;
        public static final int GAME = 3;
        public static final int DATA_PLAN = 4;
        public static final int BOOK = 5;
        public static final int MUSIC = 6;
    }
}
