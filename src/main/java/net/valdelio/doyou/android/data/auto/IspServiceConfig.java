/*
 * Carries three string settings (provider name, provider number and command) and moves them to and
 * from JSON under short keys. Null fields are left out on encode. On decode, a key whose value is
 * not a String is ignored, so that field keeps its earlier value.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class IspServiceConfig extends DataObjectBase {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "pc";
    }

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        if (this.providerName != null) {
            js.key(memberAbbrNames[0]);
            this.trySetValue(js, this.providerName);
        }
        if (this.providerNumber != null) {
            js.key(memberAbbrNames[1]);
            this.trySetValue(js, this.providerNumber);
        }
        if (this.command != null) {
            js.key(memberAbbrNames[2]);
            this.trySetValue(js, this.command);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        // The parent's members are read first, and this class's fields are then filled from the
        // same object.
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        if (childObject != null && childObject instanceof String) {
            this.providerName = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[1]);
        if (childObject != null && childObject instanceof String) {
            this.providerNumber = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[2]);
        if (childObject != null && childObject instanceof String) {
            this.command = (String) childObject;
        }
    }

    public String providerName;

    public String providerNumber;

    public String command;

    /**
     * Index 0 maps to providerName, 1 to providerNumber and 2 to command; reordering these entries
     * changes the wire key of each field.
     */
    private static final String[] memberAbbrNames = { "p", "n", "c" };
}
