/*
 * Adds a user id, under the JSON key i, to the session parameter it extends. Base members are
 * handled first on both paths, and the id is written only when non-null.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * GetUserPrivacySettingParameter
 *
 */
public class GetUserPrivacySettingParameter extends SessionParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "i" };

    /**
     * 获取简化名称
     * 
     * @return 本参数类型的简化名称
     */
    @Override
    public String getAbbrName() {
        return "gp";
    }

    /**
     * 获取用户ID
     */
    public Long userId;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        // A null userId leaves the key i out of the output.
        if (this.userId != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.userId);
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
        // Integer and Long are both widened to long, so 7 held as Integer becomes 7L. Any other
        // type leaves userId unchanged.
        if (objectValue != null
                && (objectValue instanceof Long || objectValue instanceof Integer)) {
            this.userId = ((Number) objectValue).longValue();
        }
    }
}
