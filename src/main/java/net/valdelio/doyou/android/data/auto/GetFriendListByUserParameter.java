/*
 * Carries a target user, a friend-type code, a filter-type code and a cluster id, and converts
 * them to and from JSON under short keys after the parent list fields. FriendTypeCode and
 * FriendType hold the same integer values, 1 to 4, as do FilterTypeCode and FilterType, 1 to 7.
 * Either the constants or an enum's code can go into the Integer fields, and parseCode turns a
 * received integer back into an enum. encodeMembers and decodeMembers each run the parent's step
 * first, then handle the four fields in the order of memberAbbrNames.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @remark 获取某人相关的人，某人关注的人，某人的粉丝，异性，同地区
 */
public class GetFriendListByUserParameter extends RequestListParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "ef";
    }

    // 好友类型
    public static class FriendTypeCode {
        public static final int RELATED = 1;

        public static final int FRIEND = 2;

        public static final int FOLLOWER = 3;

        public static final int FAN = 4;
    }

    // 好友类型
    public enum FriendType {

        Related(1, "相关的人（被关注，关注，相互关注）"),

        Friend(2, "相互关注"),

        Follower(3, "用户关注的人"),

        Fan(4, "用户的粉丝");

        /**
         * The integer sent on the wire for this type; parseCode matches on this value.
         */
        public int code;
        public String localizedName;

        private FriendType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Scans values() in order and returns null both for a null argument and for an unknown
         * code, so parseCode(4) gives Fan while parseCode(9) gives null, which callers must check.
         */
        public static FriendType parseCode(Integer code) {
            if (code != null) {
                for (FriendType e : FriendType.values()) {
                    if (e.code == code.intValue()) {
                        return e;
                    }
                }
            }
            return null;
        }
    }

    public static class FilterTypeCode {
        public static final int DEVICE_MODEL = 1;

        public static final int PROFESSION = 2;

        public static final int AREA = 3;

        public static final int CONSTELLATION = 4;

        public static final int MALE = 5;

        public static final int FEMALE = 6;

        public static final int CLUSTER = 7;
    }

    /**
     * FilterType.parseCode resolves codes the same way as FriendType.parseCode and returns null
     * when nothing matches.
     */
    public enum FilterType {
        DeviceModel(1, "具有相同机型的"),

        Profession(2, "具有相同职业"),

        Area(3, "地区相同"),

        Constellation(4, "相同星座"),

        Male(5, "男"),

        Female(6, "女"),

        Cluster(7, "具有某个标签的即某个控的用户");

        public int code;
        public String localizedName;

        private FilterType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        public static FilterType parseCode(Integer code) {
            if (code != null) {
                for (FilterType e : FilterType.values()) {
                    if (e.code == code.intValue()) {
                        return e;
                    }
                }
            }
            return null;
        }
    }

    // 目标用户编号
    public Long userId;

    // 好友类型
    public Integer friendType;

    public Integer filterType;

    public Long clusterId;

    /**
     * Null fields are left out of the output entirely rather than written as JSON null. Each key
     * is picked by index from memberAbbrNames, so the indexes here must stay matched to those in
     * decodeMembers.
     */
    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (userId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, userId);
        }
        if (friendType != null) {
            jsonStringer.key(memberAbbrNames[1]);
            trySetValue(jsonStringer, friendType);
        }
        if (filterType != null) {
            jsonStringer.key(memberAbbrNames[2]);
            trySetValue(jsonStringer, filterType);
        }
        if (clusterId != null) {
            jsonStringer.key(memberAbbrNames[3]);
            trySetValue(jsonStringer, clusterId);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        // Ids accept Integer as well as Long because org.json yields Integer for a number that
        // fits in an int: 42 arrives as Integer and becomes 42L. A missing key or any other type
        // leaves userId unchanged.
        Object userIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (userIdObject != null
                && (userIdObject instanceof Long || userIdObject instanceof Integer)) {
            userId = ((Number) userIdObject).longValue();
        }

        Object friendTypeObject = tryGetValue(jsonObject, memberAbbrNames[1]);
        // Only Integer is accepted here, so a code held as Long is skipped and friendType keeps
        // its previous value.
        if (friendTypeObject != null && friendTypeObject instanceof Integer) {
            friendType = (Integer) friendTypeObject;
        }

        Object filterTypeObject = tryGetValue(jsonObject, memberAbbrNames[2]);
        if (filterTypeObject != null && filterTypeObject instanceof Integer) {
            filterType = (Integer) filterTypeObject;
        }

        Object clusterIdObject = tryGetValue(jsonObject, memberAbbrNames[3]);
        if (clusterIdObject != null
                && (clusterIdObject instanceof Long || clusterIdObject instanceof Integer)) {
            clusterId = ((Number) clusterIdObject).longValue();
        }
    }

    /**
     * Keys by position: 0 userId, 1 friendType, 2 filterType, 3 clusterId. Reordering them changes
     * the JSON that both encode and decode use.
     */
    private static final String[] memberAbbrNames = new String[] {
        "i", "t", "e", "v"
    };
}
