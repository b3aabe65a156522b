/*
 * Request parameter naming a user and a social-site code, sent after the session fields.
 * SocialTypeCode and SocialType share the codes 1 to 3, and SocialType.parseCode maps a received
 * code back to the enum. Both encode and decode keep the key order of memberAbbrNames: userId
 * first, socialType second.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetInviteLinkByUserParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "lb";
    }

    // 社交网站编号
    public static class SocialTypeCode {
        public static final int SINA_WEIBO = 1;

        public static final int Q_Q_WEIBO = 2;

        public static final int RENREN = 3;
    }

    // 社交网站编号
    public enum SocialType {

        SinaWeibo(1, "新浪微博"),

        QQWeibo(2, "腾讯微博"),

        Renren(3, "人人网");

        public int code;
        public String localizedName;

        private SocialType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Returns the constant whose code equals the argument, for example 2 gives QQWeibo; null
         * or an unmatched value such as 5 gives null.
         */
        public static SocialType parseCode(Integer code) {
            if (code != null) {
                for (SocialType e : SocialType.values()) {
                    if (e.code == code.intValue()) {
                        return e;
                    }
                }
            }
            return null;
        }
    }

    // 用户编号
    public Long userId;

    // 社交网站编号
    public Integer socialType;

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        // A null field is skipped, so the JSON then has no key for it at all.
        if (userId != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, userId);
        }
        if (socialType != null) {
            jsonStringer.key(memberAbbrNames[1]);
            trySetValue(jsonStringer, socialType);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        Object userIdObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (userIdObject != null
                && (userIdObject instanceof Long || userIdObject instanceof Integer)) {
            userId = ((Number) userIdObject).longValue();
        }

        Object socialTypeObject = tryGetValue(jsonObject, memberAbbrNames[1]);
        // Only an Integer value is taken; anything else leaves socialType unchanged.
        if (socialTypeObject != null && socialTypeObject instanceof Integer) {
            socialType = (Integer) socialTypeObject;
        }
    }

    private static final String[] memberAbbrNames = new String[] {
        "i", "t"
    };
}
