/*
 * Adds a resource id, a product number and an imsi string to a session parameter, under the keys
 * i, p and m. Base members come first on both encode and decode. Each of the three fields is
 * written only when non-null, and read back only when the stored value has the matching type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * HandleDataPlanParameter
 *
 */
public class HandleDataPlanParameter extends SessionParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "i", "p", "m" };

    /**
     * 获取简化名称
     * 
     * @return 本参数类型的简化名称
     */
    @Override
    public String getAbbrName() {
        return "pw";
    }

    /**
     * 资源ID
     */
    public Long resourceId;

    /**
     * 包月产品号
     */
    public Long productNo;

    /**
     * IMSI
     */
    public String imsi;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        // Each check is separate, so any subset of the three fields may appear in the output, in
        // array order.
        if (this.resourceId != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.resourceId);
        }
        if (this.productNo != null) {
            stringer.key(memberAbbrNames[1]);
            this.trySetValue(stringer, this.productNo);
        }
        if (this.imsi != null) {
            stringer.key(memberAbbrNames[2]);
            this.trySetValue(stringer, this.imsi);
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
            this.resourceId = ((Number) objectValue).longValue();
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[1]);
        // productNo accepts Integer or Long just like resourceId, so a product number of 100 held
        // as Integer becomes 100L.
        if (objectValue != null
                && (objectValue instanceof Long || objectValue instanceof Integer)) {
            this.productNo = ((Number) objectValue).longValue();
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[2]);
        // Only a String fills imsi. A number stored under m is ignored, and imsi keeps its earlier
        // value.
        if (objectValue != null && objectValue instanceof String) {
            this.imsi = (String) objectValue;
        }
    }
}
