/*
 * Reuses the cluster list request with only its own type code gs. Encode and decode both delegate
 * entirely to the base class and add no keys.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * GetUserClusterListParameter
 *
 */
public class GetUserClusterListParameter extends GetClusterListParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    /**
     * 获取简化名称
     * 
     * @return 本参数类型的简化名称
     */
    @Override
    public String getAbbrName() {
        return "gs";
    }

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        // There are no fields of its own, so the JSON holds only what the base class writes.
        super.encodeMembers(stringer);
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
    }
}
