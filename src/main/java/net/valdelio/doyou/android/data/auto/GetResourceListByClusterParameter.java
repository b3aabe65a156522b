/*
 * Adds a cluster id and a cluster type to the list request it extends, and maps them to the JSON
 * keys y and x. Both encodeMembers and decodeMembers call the base class first, then handle these
 * two fields. Each field is written only when non-null and read only when the stored value has an
 * accepted boxed type. ClusterType and ClusterTypeCode name the integer values that clusterType
 * holds.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * GetResourceListByClusterParameter
 *
 */
public class GetResourceListByClusterParameter extends RequestListParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "y", "x" };

    /**
     * 获取简化名称
     * 
     * @return 本参数类型的简化名称
     */
    @Override
    public String getAbbrName() {
        return "ic";
    }

    /**
     * 获取集群Id
     */
    public Long clusterId;

    /**
     * 获取集群类型
     */
    public Integer clusterType;

    /**
     * Int constants with the same values as the ClusterType codes, 1 and 2, so they can be
     * compared directly with the raw Integer in clusterType.
     */
    public static class ClusterTypeCode {
        public static final int FRIEND_CLUSTER = 1;
        public static final int ALL_CLUSTER = 2;
    }

    /**
     * 集群类型
     */

    public enum ClusterType {
        /**
         * 朋友集群
         */
        FriendCluster(1, "朋友控"),
        /**
         * 全部集群
         */
        AllCluster(2, "兜友控");

        public int code;
        public String localizedName;

        ClusterType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Searches values() in order. A null argument, or a code with no match such as 3, returns
         * null, so callers must check for null. parseCode(2) unboxes to 2 and returns AllCluster.
         */
        public static ClusterType parseCode(Integer code) {
            if (code != null) {
                ClusterType[] items = values();
                for (ClusterType item : items) {
                    if (item.code == code) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        // A null field is left out of the JSON entirely rather than written as a null value.
        if (this.clusterId != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.clusterId);
        }
        if (this.clusterType != null) {
            stringer.key(memberAbbrNames[1]);
            this.trySetValue(stringer, this.clusterType);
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
        // Both Integer and Long are widened through Number, so an id of 5 held as Integer still
        // becomes 5L. Any other type leaves clusterId unchanged.
        if (objectValue != null
                && (objectValue instanceof Long || objectValue instanceof Integer)) {
            this.clusterId = ((Number) objectValue).longValue();
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[1]);
        // Only an Integer is accepted here. A Long or any other type leaves clusterType as it was.
        if (objectValue != null && objectValue instanceof Integer) {
            this.clusterType = (Integer) objectValue;
        }
    }
}
