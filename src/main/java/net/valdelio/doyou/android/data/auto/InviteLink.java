/*
 * Holds a user id and three URL strings for an invite, encoded under the tag returned by
 * getAbbrName and the one-letter keys in memberAbbrNames. Each field is written only when non-null
 * and read back only when the JSON value has the expected type. In both directions this happens
 * after the parent's members.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class InviteLink extends DataObjectBase {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "il";
    }

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        if (this.userId != null) {
            js.key(memberAbbrNames[0]);
            this.trySetValue(js, this.userId);
        }
        if (this.qcodeUrl != null) {
            js.key(memberAbbrNames[1]);
            this.trySetValue(js, this.qcodeUrl);
        }
        if (this.downloadUrl != null) {
            js.key(memberAbbrNames[2]);
            this.trySetValue(js, this.downloadUrl);
        }
        if (this.detailUrl != null) {
            js.key(memberAbbrNames[3]);
            this.trySetValue(js, this.detailUrl);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        // Accepts Integer as well as Long, so a small id read back from JSON still fills userId;
        // for example, an Integer 42 becomes 42L.
        if (childObject != null
                && (childObject instanceof Long || childObject instanceof Integer)) {
            Number longValue = (Number) childObject;
            this.userId = longValue.longValue();
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[1]);
        // A value of the wrong type leaves qcodeUrl at its prior value rather than failing.
        if (childObject != null && childObject instanceof String) {
            this.qcodeUrl = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[2]);
        if (childObject != null && childObject instanceof String) {
            this.downloadUrl = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[3]);
        if (childObject != null && childObject instanceof String) {
            this.detailUrl = (String) childObject;
        }
    }

    public Long userId;

    public String qcodeUrl;

    public String downloadUrl;

    public String detailUrl;

    /**
     * Keys by index: u for userId, q for qcodeUrl, d for downloadUrl and t for detailUrl.
     */
    private static final String[] memberAbbrNames = { "u", "q", "d", "t" };
}
