/*
 * Adds a friend type and an action type, both integer codes, to the members of ActivityParameter.
 * Each is written under its own one-letter key after the superclass members and decoded only when
 * the raw value is an Integer. FriendTypeCode with FriendType names the friendType values, and
 * ActionTypeCode with ActionType names the actionType values. Each enum's parseCode maps a stored
 * code back to a constant, or returns null when nothing matches.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class MyFriendActivityParameter
        extends ActivityParameter {
    private static final long serialVersionUID = 1L;
    /**
     * Index 0 (f) belongs to friendType and index 1 (v) to actionType.
     */
    private static final String[] memberAbbrNames = {
            "f",
            "v",
    };
    public Integer friendType;
    public Integer actionType;

    public MyFriendActivityParameter() {
            }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.friendType != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.friendType);
        }
        
        if (this.actionType != null) {
            out.key(memberAbbrNames[1]);
            trySetValue(out, this.actionType);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object friendTypeRawValue = tryGetValue(m, memberAbbrNames[0]);
        // A Long or string value here is skipped, and friendType keeps its current value.
        if (friendTypeRawValue != null
                && friendTypeRawValue instanceof Integer) {
            this.friendType = (Integer) friendTypeRawValue;
        }

        Object actionTypeRawValue = tryGetValue(m, memberAbbrNames[1]);
        if (actionTypeRawValue != null
                && actionTypeRawValue instanceof Integer) {
            this.actionType = (Integer) actionTypeRawValue;
        }
        
    }

    /**
     * Codes for friendType; FriendType reuses them so parseCode can match on them.
     */
    public static class FriendTypeCode {
        public final static int FANS = 1;
        public final static int FOLLOWER = 2;
        public final static int FRIEND = 3;
    }

    public enum FriendType {
        Fans (FriendTypeCode.FANS, "我的粉丝"),
        Follower (FriendTypeCode.FOLLOWER, "我关注的人"),
        Friend (FriendTypeCode.FRIEND, "相互关注的人");

        public int code;
        public String localizedName;

        FriendType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Scans values() comparing the unboxed code. parseCode(3) gives Friend, while null or 0
         * gives null.
         */
        public static FriendType parseCode(Integer code) {
            if (code == null) {
                return null;
            }

            FriendType[] values = FriendType.values();
            for (FriendType x : values) {
                if (x.code == code) {
                    return x;
                }
            }

            return null;
        }
    }

    /**
     * Codes for actionType; the same numbers mean different actions in the ActionTypeCode of
     * MyAppActivityParameter.
     */
    public static class ActionTypeCode {
        public final static int DIRECT_VIEW = 1;
        public final static int HOME_PAGE_VIEW = 2;
    }

    public enum ActionType {
        DirectView (ActionTypeCode.DIRECT_VIEW, "直接菜单点击查看"),
        HomePageView (ActionTypeCode.HOME_PAGE_VIEW, "个人主页点击查看");

        public int code;
        public String localizedName;

        ActionType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Only 1 and 2 match: parseCode(2) gives HomePageView, and any other code gives null.
         */
        public static ActionType parseCode(Integer code) {
            if (code == null) {
                return null;
            }

            ActionType[] values = ActionType.values();
            for (ActionType x : values) {
                if (x.code == code) {
                    return x;
                }
            }

            return null;
        }
    }

}
