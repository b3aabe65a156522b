/*
 * Adds a per-user item cap, userRequestCount, to the channel list request it extends, under the
 * JSON key u. The base class encodes and decodes its members first, and the cap is written only
 * when it is set.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * GetResourceListOfFriendByChannelParameter
 *
 */
public class GetResourceListOfFriendByChannelParameter extends
        RequestListByChannelParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "u" };

    /**
     * 获取简化名称
     * 
     * @return 本参数类型的简化名称
     */
    @Override
    public String getAbbrName() {
        return "ro";
    }

    /**
     * 获取每个用户在返回资源列表中的最大条目数
     */
    public Integer userRequestCount;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        if (this.userRequestCount != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.userRequestCount);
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
        // A value not held as an Integer is ignored, and the field keeps whatever it held before
        // decoding.
        if (objectValue != null && objectValue instanceof Integer) {
            this.userRequestCount = (Integer) objectValue;
        }
    }
}
