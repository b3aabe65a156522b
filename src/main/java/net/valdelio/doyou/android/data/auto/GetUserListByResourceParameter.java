/*
 * Describes a user list query against one resource. resourceId and queryType are scalars under the
 * keys i and t, and three nested UserListQueryParameter objects sit under a, c and e. Encoding
 * writes the base session members first, then each non-null field in array order, and hands nested
 * objects to their own encode. Decoding reads the same keys and builds a fresh nested parameter
 * for each key whose value is a JSON object. QueryType and QueryTypeCode name the four integer
 * values that queryType uses.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * GetUserListByResourceParameter
 *
 */
public class GetUserListByResourceParameter extends SessionParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "i", "t", "a", "c", "e" };

    /**
     * 获取简化名称
     * 
     * @return 本参数类型的简化名称
     */
    @Override
    public String getAbbrName() {
        return "gt";
    }

    /**
     * 获取本地资源Id
     */
    public Long resourceId;

    /**
     * 获取查询类型
     */
    public Integer queryType;

    /**
     * The same codes as QueryType, 1 to 4, as plain ints for comparing directly with the raw
     * queryType field.
     */
    public static class QueryTypeCode {
        public static final int ALL = 1;
        public static final int USING_USER = 2;
        public static final int OWNED_FRIEND = 3;
        public static final int OWNED_USER = 4;
    }

    /**
     * 查询类型
     */

    public enum QueryType {
        /**
         * 请求全部
         */
        All(1, "请求全部"),
        /**
         * 请求正在使用某个资源的用户
         */
        UsingUser(2, "请求正在使用某个资源的用户"),
        /**
         * 请求已拥有某个资源的朋友
         */
        OwnedFriend(3, "请求已拥有某个资源的朋友"),
        /**
         * 请求已拥有某个资源的用户
         */
        OwnedUser(4, "请求已拥有某个资源的用户");

        public int code;
        public String localizedName;

        QueryType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Walks all four constants. Their codes are distinct, so at most one can match.
         * parseCode(3) returns OwnedFriend, while parseCode(0) or parseCode(null) returns null.
         */
        public static QueryType parseCode(Integer code) {
            if (code != null) {
                QueryType[] items = values();
                for (QueryType item : items) {
                    if (item.code == code) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 指定用户列表查询参数
     */
    public UserListQueryParameter usingUserListQuery;

    /**
     * 拥有者朋友列表
     */
    public UserListQueryParameter ownedFriendListQuery;

    /**
     * 拥有者用户列表
     */
    public UserListQueryParameter ownedUserListQuery;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        // Fields are written in the same index order as memberAbbrNames. Reordering that array
        // changes which key each field is written under.
        if (this.resourceId != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.resourceId);
        }
        if (this.queryType != null) {
            stringer.key(memberAbbrNames[1]);
            this.trySetValue(stringer, this.queryType);
        }
        // A nested object writes its own JSON value right after this key. It must produce exactly
        // one value, or the stringer is left with a key that has no value.
        if (this.usingUserListQuery != null) {
            stringer.key(memberAbbrNames[2]);
            this.usingUserListQuery.encode(stringer);
        }
        if (this.ownedFriendListQuery != null) {
            stringer.key(memberAbbrNames[3]);
            this.ownedFriendListQuery.encode(stringer);
        }
        if (this.ownedUserListQuery != null) {
            stringer.key(memberAbbrNames[4]);
            this.ownedUserListQuery.encode(stringer);
        }
    }

    /**
     * 解码派生类成员
     * 
     * @param jobject
     * @throws Exception
     */
    @Override
    protected void decodeMembers(JSONObject jobject) throws Exception {
        super.decodeMembers(jobject);
        Object objectValue = this.tryGetValue(jobject, memberAbbrNames[0]);
        // Both boxed integer types are accepted and widened, so a resource id of 9 held as Integer
        // becomes 9L.
        if (objectValue != null
                && (objectValue instanceof Long || objectValue instanceof Integer)) {
            this.resourceId = ((Number) objectValue).longValue();
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[1]);
        // A queryType held as anything other than an Integer is skipped, and the field keeps its
        // earlier value.
        if (objectValue != null && objectValue instanceof Integer) {
            this.queryType = (Integer) objectValue;
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[2]);
        // A value that is not a JSON object, such as a string or an array, leaves the field
        // unchanged.
        if (objectValue != null && objectValue instanceof JSONObject) {
            // A new instance is created each time, so any earlier contents of the field are
            // replaced, not merged.
            this.usingUserListQuery = new UserListQueryParameter();
            this.usingUserListQuery.decode((JSONObject) objectValue);
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[3]);
        if (objectValue != null && objectValue instanceof JSONObject) {
            this.ownedFriendListQuery = new UserListQueryParameter();
            this.ownedFriendListQuery.decode((JSONObject) objectValue);
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[4]);
        if (objectValue != null && objectValue instanceof JSONObject) {
            this.ownedUserListQuery = new UserListQueryParameter();
            this.ownedUserListQuery.decode((JSONObject) objectValue);
        }
    }
}
