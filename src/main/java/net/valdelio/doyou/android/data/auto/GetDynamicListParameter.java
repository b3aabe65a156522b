/*
 * Adds time-window and list-kind filters to the channel list request inherited from
 * RequestListByChannelParameter and names it "gd". timePoint is a Long under "t", timePointType an
 * Integer under "p" and dynamicListType an Integer under "y". Encoding writes the parent first,
 * then each non-null field in that order. Decoding mirrors this with type checks. TimePointType
 * says whether results come before or after timePoint, and DynamicListType picks the list kind.
 * Each enum maps codes from its companion code class and converts back through parseCode.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetDynamicListParameter extends RequestListByChannelParameter {
    private static final long serialVersionUID = 1L;
    /**
     * Keys map to the fields by index: 0 to timePoint, 1 to timePointType, 2 to dynamicListType;
     * subclasses such as GetDynamicListByUserParameter add keys of their own alongside these.
     */
    private static final String[] memberAbbrNames = {"t", "p", "y"};
    
    public Long timePoint;
    public Integer timePointType;
    public Integer dynamicListType;
    
    @Override
    public String getAbbrName() {
        return "gd";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        // Each field is optional on its own, so timePoint can be sent without timePointType; what
        // the receiver does in that case depends on the receiving side.
        if (null != timePoint) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, timePoint);
        }
        
        if (null != timePointType) {
            sw.key(memberAbbrNames[1]);
            trySetValue(sw, timePointType);
        }
        
        if (null != dynamicListType) {
            sw.key(memberAbbrNames[2]);
            trySetValue(sw, dynamicListType);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object timePointObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // Long-typed, but an Integer is also accepted and widened, so 1000 decodes as 1000L; other
        // types leave timePoint unchanged.
        if (null != timePointObj && (timePointObj instanceof Long || timePointObj instanceof Integer)) {
            timePoint = ((Number) timePointObj).longValue();
        }
        
        Object timePointTypeObj = tryGetValue(jsonObj, memberAbbrNames[1]);
        
        // Unlike timePoint, only an Integer is accepted here; a value decoded as Long is skipped.
        if (null != timePointTypeObj && timePointTypeObj instanceof Integer) {
            timePointType = (Integer) timePointTypeObj;
        }
        
        Object dynamicListTypeObj = tryGetValue(jsonObj, memberAbbrNames[2]);
        
        if (null != dynamicListTypeObj && dynamicListTypeObj instanceof Integer) {
            dynamicListType = (Integer) dynamicListTypeObj;
        }
    }
    
    /**
     * 时间点类型枚举。
     */
    public enum TimePointType {
        /**
         * Built from TimePointTypeCode, so Before is 1 and After is 2, the same numbers that are
         * sent in the "p" key.
         */
        Before(TimePointTypeCode.BEFORE, "在时间点前"),
        After(TimePointTypeCode.AFTER, "在时间点后");
        
        TimePointType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }
        
        /**
         * parseCode(2) returns After; null or an unknown code such as 0 returns null, so a missing
         * timePointType parses to null rather than a default.
         */
        public static TimePointType parseCode(Integer code) {
            if (null != code) {
                for (TimePointType val : TimePointType.values()) {
                    if (val.code == code.intValue()) {
                        return val;
                    }
                }
            }
            
            return null;
        }
        
        public int code;
        public String localizedName;
    }
    
    /**
     * 时间点类型代码。
     */
    public static class TimePointTypeCode {
        /** 在时间点前 */
        public static final int BEFORE = 1;
        /** 在时间点后 */
        public static final int AFTER = 2;
    }
    
    /**
     * 动态列表类型枚举。
     */
    public enum DynamicListType {
        /**
         * Codes come from DynamicListTypeCode: Newest is 1 and Happened is 2, the values sent
         * under "y".
         */
        Newest(DynamicListTypeCode.NEWEST, "最新动态"),
    	Happened(DynamicListTypeCode.HAPPENED, "已发生的动态");
        
        DynamicListType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }
        
        /**
         * Exact-match lookup: parseCode(1) gives Newest, and an unset or unknown dynamicListType
         * gives null.
         */
        public static DynamicListType parseCode(Integer code) {
            if (null != code) {
                for (DynamicListType val : DynamicListType.values()) {
                    if (val.code == code.intValue()) {
                        return val;
                    }
                }
            }
            
            return null;
        }
        
        public int code;
        public String localizedName;
    }
    
    /**
     * 动态列表类型代码。
     */
    public static class DynamicListTypeCode {
        /** 最新动态 */
        public static final int NEWEST = 1;
        /** 已发生的动态 */
        public static final int HAPPENED = 2;
    }
}
