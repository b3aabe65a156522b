/*
 * Adds an optional positionType integer to the request encoding inherited from
 * GetImageListParameter and names the request "al" through getAbbrName. Encoding writes the
 * parent's members first and then positionType under key "p"; decoding reads in the same order.
 * PositionType pairs the codes 1 to 4 with enum constants and display labels. PositionTypeCode
 * holds the same numbers as compile-time int constants.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetAdListParameter extends GetImageListParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"p"};
    
    public Integer positionType;
    
    @Override
    public String getAbbrName() {
        return "al";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        // The key is written only when a value is set, so an unset position is absent from the
        // JSON rather than null.
        if (null != positionType) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, positionType);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object positionTypeObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // Only an Integer is taken; a missing, null or differently typed value keeps whatever
        // positionType already held.
        if (null != positionTypeObj && positionTypeObj instanceof Integer) {
            positionType = (Integer) positionTypeObj;
        }
    }
    
    /**
     * 位置类型枚举。
     */
    public enum PositionType {
        /**
         * Each constant takes its number from PositionTypeCode, so the ints are defined once and
         * can still serve as switch case labels, which enum fields cannot.
         */
        AppHappening(PositionTypeCode.APP_HAPPENING, "应用频道"),
        GameHappening(PositionTypeCode.GAME_HAPPENING, "游戏频道"),
        BusinessHappening(PositionTypeCode.BUSINESS_HAPPENING, "业务频道"),
    	Happening(PositionTypeCode.HAPPENING, "兜友进行时");
        
        PositionType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }
        
        /**
         * Linear scan over values(): parseCode(3) returns BusinessHappening, and null or an
         * unmatched code such as 5 returns null, so callers must check for null.
         */
        public static PositionType parseCode(Integer code) {
            if (null != code) {
                for (PositionType val : PositionType.values()) {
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
     * 位置类型代码。
     */
    public static class PositionTypeCode {
        /** 应用频道 */
        public static final int APP_HAPPENING = 1;
        /** 游戏频道 */
        public static final int GAME_HAPPENING = 2;
        /** 业务频道 */
        public static final int BUSINESS_HAPPENING = 3;
        /** 兜友进行时 */
        public static final int HAPPENING = 4;
    }
}
