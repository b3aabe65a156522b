/*
 * Image-list parameter under the abbreviation "gk" that adds no fields; encode and decode pass
 * straight through to GetImageListParameter, so it sends the same lastId and lastTime.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class GetLoadingImageListParameter extends GetImageListParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "gk";
    }

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);
    }
}
