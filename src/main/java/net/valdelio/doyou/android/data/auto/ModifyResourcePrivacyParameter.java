/*
 * Serializes a request to change a resource's visibility: a resource id and an integer visibility
 * code. Each is written under a one-letter key after the superclass members and omitted when null.
 * Decoding widens an Integer or Long id to Long but takes the visibility only when it is an
 * Integer. The nested VisibilityCode constants and the Visibility enum name the codes, and
 * Visibility.parseCode maps a stored code back to its constant.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ModifyResourcePrivacyParameter
        extends SessionParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {
            "r",
            "v",
    };
    public Long resourceId;
    public Integer visibility;

    public ModifyResourcePrivacyParameter() {
            }

    @Override
    public String getAbbrName() {
        return "pi";
    }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.resourceId != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.resourceId);
        }
        
        if (this.visibility != null) {
            out.key(memberAbbrNames[1]);
            trySetValue(out, this.visibility);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object resourceIdRawValue = tryGetValue(m, memberAbbrNames[0]);
        if (resourceIdRawValue != null
                && (resourceIdRawValue instanceof Long || resourceIdRawValue instanceof Integer)) {
            this.resourceId = ((Number) resourceIdRawValue).longValue();
        }

        Object visibilityRawValue = tryGetValue(m, memberAbbrNames[1]);
        // A Long value here is ignored, so visibility keeps its previous value (null on a fresh
        // object).
        if (visibilityRawValue != null
                && visibilityRawValue instanceof Integer) {
            this.visibility = (Integer) visibilityRawValue;
        }
        
    }

    /**
     * Plain int constants that the enum below reuses, so each number is defined in one place.
     */
    public static class VisibilityCode {
        public final static int ONLY_FRIEND = 1;
        public final static int ONLY_FAN = 2;
        public final static int ONLY_SELF = 3;
        public final static int ALL = 4;
    }

    public enum Visibility {
        /**
         * Each constant pairs a code with a display label held in localizedName.
         */
        OnlyFriend (VisibilityCode.ONLY_FRIEND, "仅朋友可见"),
        OnlyFan (VisibilityCode.ONLY_FAN, "仅粉丝可见"),
        OnlySelf (VisibilityCode.ONLY_SELF, "仅自己可见"),
        All (VisibilityCode.ALL, "所有人可见");

        public int code;
        public String localizedName;

        Visibility(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Linear scan over values() with the Integer unboxed for the == comparison. For example,
         * parseCode(3) returns OnlySelf, while null or an unlisted code such as 0 returns null.
         */
        public static Visibility parseCode(Integer code) {
            if (code == null) {
                return null;
            }

            Visibility[] values = Visibility.values();
            for (Visibility x : values) {
                if (x.code == code) {
                    return x;
                }
            }

            return null;
        }
    }

}
