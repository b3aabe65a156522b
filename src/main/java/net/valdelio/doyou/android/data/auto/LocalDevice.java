/*
 * Holds a device's id, serial number, session token and first-start flag, and converts them to and
 * from JSON under the keys d, s, t and r. Fields are written only when non-null. They are read
 * only when the value's type matches: Long or Integer for id, String for the two text fields and
 * Boolean for the flag.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalDevice extends DataObjectBase {

    private static final long serialVersionUID = 1L;

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        if (this.id != null) {
            js.key(memberAbbrNames[0]);
            this.trySetValue(js, this.id);
        }
        if (this.serialNumber != null) {
            js.key(memberAbbrNames[1]);
            this.trySetValue(js, this.serialNumber);
        }
        if (this.sessionToken != null) {
            js.key(memberAbbrNames[2]);
            this.trySetValue(js, this.sessionToken);
        }
        if (this.deviceFristStarted != null) {
            js.key(memberAbbrNames[3]);
            this.trySetValue(js, this.deviceFristStarted);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        // An Integer is widened to long, so an id of 7 read as an Integer becomes 7L.
        if (childObject != null
                && (childObject instanceof Long || childObject instanceof Integer)) {
            Number longValue = (Number) childObject;
            this.id = longValue.longValue();
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[1]);
        if (childObject != null && childObject instanceof String) {
            this.serialNumber = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[2]);
        if (childObject != null && childObject instanceof String) {
            this.sessionToken = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[3]);
        // Only a real Boolean sets deviceFristStarted; a string such as "true", or a number,
        // leaves it unchanged.
        if (childObject != null && childObject instanceof Boolean) {
            this.deviceFristStarted = (Boolean) childObject;
        }
    }

    public Long id;

    public String serialNumber;

    public String sessionToken;

    /**
     * 设备是否首次注册
     */
    public Boolean deviceFristStarted;

    /**
     * Array order pairs each key with its field, so changing the order changes the JSON layout.
     */
    private static final String[] memberAbbrNames = { "d", "s", "t", "r" };
}
