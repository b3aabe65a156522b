/*
 * Holds a user's public profile fields (id, avatar URL, nickname, auth type, gender and relation)
 * and converts them to and from a JSON object with one-letter keys. authType, gender and relation
 * store raw ints from the nested *Code classes. The Gender, Relation and AuthType enums map those
 * ints back to members with display labels through parseCode. UserRelation extends this class and
 * calls these encode and decode steps before adding its own keys.
 */
package net.valdelio.doyou.android.data.auto;

public class UserSummary extends net.valdelio.doyou.android.data.base.DataObjectBase {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "us";
    }

    /**
     * A null field is left out of the JSON, so a partly filled summary encodes only the keys that
     * are set.
     */
    @Override
    protected void encodeMembers(org.json.JSONStringer pack) throws Exception {
        super.encodeMembers(pack);
        if (id != null) {
            pack.key(memberAbbrNames[0]);
            trySetValue(pack, id);
        }
        if (avatarUrl != null) {
            pack.key(memberAbbrNames[1]);
            trySetValue(pack, avatarUrl);
        }
        if (nickname != null) {
            pack.key(memberAbbrNames[2]);
            trySetValue(pack, nickname);
        }
        if (authType != null) {
            pack.key(memberAbbrNames[3]);
            trySetValue(pack, authType);
        }
        if (gender != null) {
            pack.key(memberAbbrNames[4]);
            trySetValue(pack, gender);
        }
        if (relation != null) {
            pack.key(memberAbbrNames[5]);
            trySetValue(pack, relation);
        }
    }

    /**
     * A field is written only when its key yields the expected type; a missing or mistyped value
     * leaves the field unchanged.
     */
    @Override
    protected void decodeMembers(org.json.JSONObject unpack) throws Exception {
        super.decodeMembers(unpack);
        Object obj;
        obj = tryGetValue(unpack, memberAbbrNames[0]);
        // id accepts an Integer as well as a Long, for example Integer 7 becomes 7L, so small ids
        // still decode.
        if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
            id = ((Number)obj).longValue();
        }
        obj = tryGetValue(unpack, memberAbbrNames[1]);
        if (obj != null && obj instanceof String) {
            avatarUrl = (String)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[2]);
        if (obj != null && obj instanceof String) {
            nickname = (String)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[3]);
        // authType must arrive as an Integer; if the lookup yields a Long the field is left
        // unchanged.
        if (obj != null && obj instanceof Integer) {
            authType = (Integer)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[4]);
        if (obj != null && obj instanceof Integer) {
            gender = (Integer)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[5]);
        if (obj != null && obj instanceof Integer) {
            relation = (Integer)obj;
        }
    }

    /**
     * Nullable wrappers: null means the field is unset, and encodeMembers then writes no key for
     * it.
     */
    public Long id;
    public String avatarUrl;
    public String nickname;
    public Integer authType;
    public Integer gender;
    public Integer relation;

    /**
     * Index order ties each key to its field in both directions; UserRelation's own keys must
     * avoid these six.
     */
    private static final String[] memberAbbrNames = new String[]{
        "i",
        "a",
        "n",
        "v",
        "g",
        "l"
    };
    /**
     * parseCode(3) gives Unknown, while 0 or any code above 3 gives null, so an unmatched code and
     * an explicit Unknown are distinct results.
     */
    public enum Gender
    {
        Male (GenderCode.MALE,"男"),
        Female (GenderCode.FEMALE,"女"),
        Unknown (GenderCode.UNKNOWN,"未知");
        
        private Gender(int c, String n)
        {
            code = c;
            localizedName = n;
        }
        
        public int code;
        public String localizedName;
        
        public static Gender parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (Gender o : Gender.values())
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
     * Five codes from 1 to 5; parseCode returns null for a null argument, 0 or 6, and a caller
     * needs its own default for that case.
     */
    public enum Relation
    {
        Follower (RelationCode.FOLLOWER,"我关注的"),
        Fans (RelationCode.FANS,"关注我的"),
        Friend (RelationCode.FRIEND,"相互关注的"),
        Myself (RelationCode.MYSELF,"我自己"),
        Stranger (RelationCode.STRANGER,"陌生人");
        
        private Relation(int c, String n)
        {
            code = c;
            localizedName = n;
        }
        
        public int code;
        public String localizedName;
        
        public static Relation parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (Relation o : Relation.values())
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
     * Only the end points 101 and 199 of the VIP range have members, so parseCode(150) returns
     * null even though 150 lies between them; testing the range means comparing the raw int
     * against AuthTypeCode.VIP_FIRST and VIP_LAST.
     */
    public enum AuthType
    {
        Normal (AuthTypeCode.NORMAL,"普通用户"),
        Official (AuthTypeCode.OFFICIAL,"兜友官方"),
        Developer (AuthTypeCode.DEVELOPER,"开发者（内容提供商）"),
        VipFirst (AuthTypeCode.VIP_FIRST,"认证用户1级"),
        VipLast (AuthTypeCode.VIP_LAST,"认证用户最高等级");
        
        private AuthType(int c, String n)
        {
            code = c;
            localizedName = n;
        }
        
        public int code;
        public String localizedName;
        
        public static AuthType parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (AuthType o : AuthType.values())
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
     * Raw gender ints as stored in the gender field.
     */
    public static class GenderCode
    {
        public static final int MALE = 1;
        public static final int FEMALE = 2;
        public static final int UNKNOWN = 3;
    }
    public static class RelationCode
    {
        public static final int FOLLOWER = 1;
        public static final int FANS = 2;
        public static final int FRIEND = 3;
        public static final int MYSELF = 4;
        public static final int STRANGER = 5;
    }
    /**
     * Codes 4 to 100 are unassigned; VIP_FIRST and VIP_LAST mark the ends of a range rather than
     * two neighbouring codes.
     */
    public static class AuthTypeCode
    {
        public static final int NORMAL = 1;
        public static final int OFFICIAL = 2;
        public static final int DEVELOPER = 3;
        public static final int VIP_FIRST = 101;
        public static final int VIP_LAST = 199;
    }
}
