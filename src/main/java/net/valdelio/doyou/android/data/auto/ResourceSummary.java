/*
 * Summarises a resource with counts, the users using it, a charge period, a fee and a favorite
 * flag, adding these to the inherited resource members when encoding to or decoding from JSON. The
 * charge period and favorite flag are stored as raw integer codes. The nested enums map a code
 * back to a constant with a display label, and the Code classes hold the same numbers as
 * compile-time constants. Each list element is a UserSummary that encodes and decodes itself.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ResourceSummary extends Resource {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() { return "rc"; }

    /**
     * Keys pair with fields by position: u usingCount, w ownedCount, e commentCount, r usingUsers,
     * q chargeDurationType, fe fee, y isMyFavorite.
     */
    private static final String[] memberAbbrNames = { "u", "w", "e", "r", "q", "fe", "y", };

    public Integer usingCount;
    public Integer ownedCount;
    public Integer commentCount;
    public UserSummary[] usingUsers;
    /**
     * Holds a ChargeDurationTypeCode value; convert it with ChargeDurationType.parseCode.
     */
    public Integer chargeDurationType;
    public Double fee;
    /**
     * Holds an IsMyFavoriteCode value; convert it with IsMyFavorite.parseCode.
     */
    public Integer isMyFavorite;

    public static enum ChargeDurationType {
        Day(ChargeDurationTypeCode.DAY, "天"),
        Week(ChargeDurationTypeCode.WEEK, "周"),
        Month(ChargeDurationTypeCode.MONTH, "月"),
        Season(ChargeDurationTypeCode.SEASON, "季"),
        HalfYear(ChargeDurationTypeCode.HALF_YEAR, "半年"),
        Year(ChargeDurationTypeCode.YEAR, "年"),
        TwoYears(ChargeDurationTypeCode.TWO_YEARS, "两年");

        private ChargeDurationType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Scans the constants in declaration order and returns the first whose code matches.
         * parseCode(4) gives Season, while null or an unmatched code such as 8 gives null, so
         * callers must handle null.
         */
        public static ChargeDurationType parseCode(Integer codeValue) {
            if (codeValue == null) {
                return null;
            }
            else {
                for (ChargeDurationType value : values()) {
                    if (value.code == codeValue.intValue()) {
                        return value;
                    }
                }

                return null;
            }
        }

        public int code;
        public String localizedName;

    }

    /**
     * These numbers are the ones stored in chargeDurationType and matched by parseCode, so the
     * enum constants and this class must agree.
     */
    public static class ChargeDurationTypeCode {
        public static final int DAY = 1;
        public static final int WEEK = 2;
        public static final int MONTH = 3;
        public static final int SEASON = 4;
        public static final int HALF_YEAR = 5;
        public static final int YEAR = 6;
        public static final int TWO_YEARS = 7;
    }

    public static enum IsMyFavorite {
        Yes(IsMyFavoriteCode.YES, "已收藏"),
        No(IsMyFavoriteCode.NO, "未收藏"),
        Unknown(IsMyFavoriteCode.UNKNOWN, "未知");

        private IsMyFavorite(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Same lookup as ChargeDurationType.parseCode: null or an unmatched code gives null, which
         * is distinct from the Unknown constant with code 3.
         */
        public static IsMyFavorite parseCode(Integer codeValue) {
            if (codeValue == null) {
                return null;
            }
            else {
                for (IsMyFavorite value : values()) {
                    if (value.code == codeValue.intValue()) {
                        return value;
                    }
                }

                return null;
            }
        }

        public int code;
        public String localizedName;

    }

    public static class IsMyFavoriteCode {
        public static final int YES = 1;
        public static final int NO = 2;
        public static final int UNKNOWN = 3;
    }

    @Override
    protected void encodeMembers(JSONStringer json) throws Exception {
        super.encodeMembers(json);

        if (this.usingCount != null) {
            json.key(memberAbbrNames[0]);
            trySetValue(json, this.usingCount);
        }

        if (this.ownedCount != null) {
            json.key(memberAbbrNames[1]);
            trySetValue(json, this.ownedCount);
        }

        if (this.commentCount != null) {
            json.key(memberAbbrNames[2]);
            trySetValue(json, this.commentCount);
        }

        // An empty array is skipped like null, so an empty list encodes to no key and decodes as
        // null rather than as an empty array.
        if (this.usingUsers != null && this.usingUsers.length > 0) {
            json.key(memberAbbrNames[3]);
            json.array();
            for ( UserSummary item : this.usingUsers ) {
                // Null elements are written as JSON null to keep the positions of the others.
                if (item == null) {
                    json.value(null);
                }
                else {
                    item.encode(json);
                }
            }

            json.endArray();
        }

        if (this.chargeDurationType != null) {
            json.key(memberAbbrNames[4]);
            trySetValue(json, this.chargeDurationType);
        }

        if (this.fee != null) {
            json.key(memberAbbrNames[5]);
            trySetValue(json, this.fee);
        }

        if (this.isMyFavorite != null) {
            json.key(memberAbbrNames[6]);
            trySetValue(json, this.isMyFavorite);
        }

    }

    @Override
    protected void decodeMembers(JSONObject json) throws Exception {
        super.decodeMembers(json);

        Object usingCountRawValue = tryGetValue(json, memberAbbrNames[0]);
        // Only Integer is accepted, so a value parsed as Long or Double is ignored and the count
        // keeps its previous value.
        if (usingCountRawValue != null && usingCountRawValue instanceof Integer) {
            this.usingCount = (Integer)usingCountRawValue;
        }

        Object ownedCountRawValue = tryGetValue(json, memberAbbrNames[1]);
        if (ownedCountRawValue != null && ownedCountRawValue instanceof Integer) {
            this.ownedCount = (Integer)ownedCountRawValue;
        }

        Object commentCountRawValue = tryGetValue(json, memberAbbrNames[2]);
        if (commentCountRawValue != null && commentCountRawValue instanceof Integer) {
            this.commentCount = (Integer)commentCountRawValue;
        }

        Object usingUsersRawValue = tryGetValue(json, memberAbbrNames[3]);
        if (usingUsersRawValue != null && usingUsersRawValue instanceof JSONArray) {
            List<UserSummary> valueList = new java.util.ArrayList<UserSummary>();
            JSONArray rawValues = (JSONArray)usingUsersRawValue;
            // Each element becomes a decoded UserSummary if it is a JSON object and null
            // otherwise, so indexes line up with the source array. For example, [{...}, null, 5]
            // gives three entries, the last two null.
            for (int i = 0; i < rawValues.length(); i++) {
                Object rawValue = rawValues.get(i);
                if (rawValue != null && rawValue instanceof JSONObject) {
                    UserSummary item = new UserSummary();
                    item.decode((JSONObject)rawValue);
                    valueList.add(item);
                }
                else {
                    valueList.add(null);
                }
            }

            // Replaces any previous array; an absent key or a non-array value leaves usingUsers as
            // it was.
            this.usingUsers = valueList.toArray(new UserSummary[0]);
        }

        Object chargeDurationTypeRawValue = tryGetValue(json, memberAbbrNames[4]);
        if (chargeDurationTypeRawValue != null && chargeDurationTypeRawValue instanceof Integer) {
            this.chargeDurationType = (Integer)chargeDurationTypeRawValue;
        }

        Object feeRawValue = tryGetValue(json, memberAbbrNames[5]);
        // Any Number is accepted and widened, so an integral fee parsed as Integer 12 becomes
        // 12.0.
        if (feeRawValue != null && feeRawValue instanceof Number) {
            this.fee = ((Number)feeRawValue).doubleValue();
        }

        Object isMyFavoriteRawValue = tryGetValue(json, memberAbbrNames[6]);
        if (isMyFavoriteRawValue != null && isMyFavoriteRawValue instanceof Integer) {
            this.isMyFavorite = (Integer)isMyFavoriteRawValue;
        }

    }

}
