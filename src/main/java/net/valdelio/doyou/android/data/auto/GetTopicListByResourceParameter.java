/*
 * Extends the dynamic list request with a resource id under the JSON key i. Encode and decode both
 * call the base class first, so its keys come before i in the output, and the id is written only
 * when non-null.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * GetTopicListByResourceParameter
 *
 */
public class GetTopicListByResourceParameter extends GetDynamicListParameter {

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
        return "gi";
    }

    /**
     * 获取资源Id
     */
    public Long resourceId;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        if (this.resourceId != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.resourceId);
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
        // Integer and Long are both widened to long, so an id of 5 held as Integer still yields
        // 5L. Anything else leaves resourceId untouched.
        if (objectValue != null
                && (objectValue instanceof Long || objectValue instanceof Integer)) {
            this.resourceId = ((Number) objectValue).longValue();
        }
    }
}
