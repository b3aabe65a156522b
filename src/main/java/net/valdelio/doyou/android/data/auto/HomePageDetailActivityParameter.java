/*
 * Bundles a UserSummary and a UserPrivacyItem into an activity parameter under the keys n and p.
 * Both are nested objects. Encoding hands each one to its own encode after the base members, and
 * decoding builds new instances only for keys whose values are JSON objects.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * HomePageDetailActivityParameter
 *
 */
public class HomePageDetailActivityParameter extends ActivityParameter {

    // for serialization/deserialization
    private static final long serialVersionUID = 1L;

    // 成员变量名称的简化名称表
    private static final String[] memberAbbrNames = new String[] { "n", "p" };

    /**
     * 获取或设置UserSummary当前对象的细节特性值
     */
    public UserSummary userSummary;

    /**
     * 用户的隐私设置
     */
    public UserPrivacyItem userPrivacyItem;

    /**
     * 编码派生类成员
     * 
     * @param stringer
     * @throws Exception
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception {
        super.encodeMembers(stringer);
        // Null members are skipped, so a key is never written without a value following it.
        if (this.userSummary != null) {
            stringer.key(memberAbbrNames[0]);
            this.userSummary.encode(stringer);
        }
        if (this.userPrivacyItem != null) {
            stringer.key(memberAbbrNames[1]);
            this.userPrivacyItem.encode(stringer);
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
        // Any value that is not a JSON object is ignored. When a JSON object is present, a new
        // summary replaces, rather than merges into, the one already held.
        if (objectValue != null && objectValue instanceof JSONObject) {
            this.userSummary = new UserSummary();
            this.userSummary.decode((JSONObject) objectValue);
        }
        objectValue = this.tryGetValue(jobject, memberAbbrNames[1]);
        // The privacy item follows the same rule: it is rebuilt fresh from a JSON object or left
        // as it was.
        if (objectValue != null && objectValue instanceof JSONObject) {
            this.userPrivacyItem = new UserPrivacyItem();
            this.userPrivacyItem.decode((JSONObject) objectValue);
        }
    }
}
