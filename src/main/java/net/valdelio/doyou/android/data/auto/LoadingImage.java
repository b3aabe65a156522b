/*
 * Adds an image URL string under key u to the members inherited from AlternativePage, and reports
 * li from getAbbrName.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LoadingImage extends AlternativePage {

    private static final long serialVersionUID = 1L;

    @Override
    public String getAbbrName() {
        return "li";
    }

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        // A null imageUrl writes no key, and decoding assigns imageUrl only when the value under u
        // is a String.
        if (this.imageUrl != null) {
            js.key(memberAbbrNames[0]);
            this.trySetValue(js, this.imageUrl);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        if (childObject != null && childObject instanceof String) {
            this.imageUrl = (String) childObject;
        }
    }

    public String imageUrl;

    private static final String[] memberAbbrNames = { "u" };
}
