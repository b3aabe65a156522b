/*
 * Adds one optional versionCode, under the JSON key v, to the base parameter. Base members are
 * handled first on both encode and decode.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * GetServiceRouterParameter
 *
 */
public class GetServiceRouterParameter extends BaseParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "v" };

    /**
     * 获取简化名称
     * 
     * @return 本参数类型的简化名称
     */
    @Override
    public String getAbbrName() {
        return "gj";
    }

    /**
     * 获取版本版本号
     */
    public Integer versionCode;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        // When versionCode is null, the key v is not written at all.
        if (this.versionCode != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.versionCode);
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
        // Only an Integer fills versionCode. A Long, String or any other type is skipped without
        // error and leaves the field unchanged.
        if (objectValue != null && objectValue instanceof Integer) {
            this.versionCode = (Integer) objectValue;
        }
    }
}
