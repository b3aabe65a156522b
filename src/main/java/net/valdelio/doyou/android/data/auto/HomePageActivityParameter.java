/*
 * Holds the state for a home page activity: a user id, an embedded UserSummary, an integer
 * viewType and a message id, under the keys i, s, v and m. Encoding writes the base activity
 * members first, then each non-null field in that order, and the summary serializes itself.
 * Decoding reads the same keys, rebuilds the summary from a nested JSON object and widens numeric
 * ids to long. ViewType and ViewTypeCode name the three values viewType uses.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * HomePageActivityParameter
 *
 */
public class HomePageActivityParameter extends ActivityParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "i", "s", "v", "m" };

    /**
     * 获取用户Id
     */
    public Long userId;

    /**
     * 获取或设置UserSummary当前对象的细节特性值
     */
    public UserSummary userSummary;

    /**
     * Int versions of the ViewType codes, 1 to 3, for comparing directly with the raw viewType
     * field.
     */
    public static class ViewTypeCode {
        public static final int MAIN_MENU = 1;
        public static final int NOTIFICATION = 2;
        public static final int OTHER = 3;
    }

    /**
     * 访问类型
     */

    public enum ViewType {
        /**
         * 从主菜单点击查看
         */
        MainMenu(1, "从主菜单点击查看"),
        /**
         * 从消息栏点击查看
         */
        Notification(2, "从消息栏点击查看"),
        /**
         * 从其他界面点击查看
         */
        Other(3, "从其他界面点击查看");

        public int code;
        public String localizedName;

        ViewType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Returns the constant whose code equals the argument. parseCode(2) gives Notification,
         * while null or an unlisted code such as 4 gives null.
         */
        public static ViewType parseCode(Integer code) {
            if (code != null) {
                ViewType[] items = values();
                for (ViewType item : items) {
                    if (item.code == code) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 来源类型
     */
    public Integer viewType;

    /**
     * 获取系统消息 Id
     */
    public Long messageId;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        if (this.userId != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.userId);
        }
        // The summary writes its own JSON value after the key s, so it must produce exactly one
        // value.
        if (this.userSummary != null) {
            stringer.key(memberAbbrNames[1]);
            this.userSummary.encode(stringer);
        }
        // viewType is a raw Integer, so nothing here checks that it is one of the ViewType codes.
        // A value of 7 is encoded as is.
        if (this.viewType != null) {
            stringer.key(memberAbbrNames[2]);
            this.trySetValue(stringer, this.viewType);
        }
        if (this.messageId != null) {
            stringer.key(memberAbbrNames[3]);
            this.trySetValue(stringer, this.messageId);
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
        if (objectValue != null
                && (objectValue instanceof Long || objectValue instanceof Integer)) {
            this.userId = ((Number) objectValue).longValue();
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[1]);
        // Only a JSON object value builds a new UserSummary, and the new one replaces any summary
        // already held.
        if (objectValue != null && objectValue instanceof JSONObject) {
            this.userSummary = new UserSummary();
            this.userSummary.decode((JSONObject) objectValue);
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[2]);
        if (objectValue != null && objectValue instanceof Integer) {
            this.viewType = (Integer) objectValue;
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[3]);
        // Like userId, messageId accepts either boxed integer type and widens it to long.
        if (objectValue != null
                && (objectValue instanceof Long || objectValue instanceof Integer)) {
            this.messageId = ((Number) objectValue).longValue();
        }
    }
}
