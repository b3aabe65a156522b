/*
 * Builds the "gb" request on top of the session members by adding two optional integers:
 * clusterType under key "c" and clusterListType under key "x". Encoding writes the parent first
 * and then these keys in array order. Decoding reads the same keys and keeps each field only when
 * the value is an Integer. Each integer has an enum with parseCode for converting back and a code
 * class of compile-time constants; the enum constants are built from those constants.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetClusterListParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;
    /**
     * Index 0 belongs to clusterType and index 1 to clusterListType; swapping the entries would
     * swap the keys on the wire.
     */
    private static final String[] memberAbbrNames = {"c", "x"};
    
    public Integer clusterType;
    public Integer clusterListType;
    
    @Override
    public String getAbbrName() {
        return "gb";
    }
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        // Each field is checked separately, so either key, both or neither can appear; with only
        // clusterListType set to 2, the output gains just "x":2 after the parent's members.
        if (null != clusterType) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, clusterType);
        }
        
        if (null != clusterListType) {
            sw.key(memberAbbrNames[1]);
            trySetValue(sw, clusterListType);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object clusterTypeObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // A value that is not an Integer, including a missing key, leaves clusterType unchanged
        // instead of clearing it.
        if (null != clusterTypeObj && clusterTypeObj instanceof Integer) {
            clusterType = (Integer) clusterTypeObj;
        }
        
        Object clusterListTypeObj = tryGetValue(jsonObj, memberAbbrNames[1]);
        
        // Decoded independently of clusterType, so one valid key still fills its field when the
        // other is absent or mistyped.
        if (null != clusterListTypeObj && clusterListTypeObj instanceof Integer) {
            clusterListType = (Integer) clusterListTypeObj;
        }
    }
    
    /**
     * 标签类型枚举。
     */
    public enum ClusterType {
        /**
         * The codes are 1 and 10, not consecutive, so values between them such as 2 match no
         * ClusterType.
         */
        Controller(ClusterTypeCode.CONTROLLER, "控标签"),
        Other(ClusterTypeCode.OTHER, "其他标签");
        
        ClusterType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }
        
        /**
         * parseCode(10) returns Other; parseCode(2) or parseCode(null) returns null, because the
         * loop only matches exact codes.
         */
        public static ClusterType parseCode(Integer code) {
            if (null != code) {
                for (ClusterType val : ClusterType.values()) {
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
     * 标签类型代码。
     */
    public static class ClusterTypeCode {
        /** 控标签 */
        public static final int CONTROLLER = 1;
        /** 其他标签 */
        public static final int OTHER = 10;
    }
    
    /**
     * 标签列表类型枚举。
     */
    public enum ClusterListType {
        /**
         * These codes are 1 and 2 and are separate from ClusterTypeCode, so the same number means
         * different things depending on which field it came from.
         */
        FriendCluster(ClusterListTypeCode.FRIEND_CLUSTER, "朋友控"),
        AllCluster(ClusterListTypeCode.ALL_CLUSTER, "兜友控");
        
        ClusterListType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }
        
        /**
         * parseCode(1) yields FriendCluster, and anything other than 1 or 2, or null, yields null.
         */
        public static ClusterListType parseCode(Integer code) {
            if (null != code) {
                for (ClusterListType val : ClusterListType.values()) {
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
     * 标签列表类型代码。
     */
    public static class ClusterListTypeCode {
        /** 朋友控 */
        public static final int FRIEND_CLUSTER = 1;
        /** 兜友控 */
        public static final int ALL_CLUSTER = 2;
    }
}
