/*
 * Wraps an array of LocalResource objects and encodes it as a JSON array under key r, where each
 * element writes its own nested object.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalResourceList extends DataObjectBase {

    private static final long serialVersionUID = 1L;

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        // An empty array is omitted just like a null one, so decoding that output leaves
        // resourceList null.
        if (this.resourceList != null && this.resourceList.length > 0) {
            js.key(memberAbbrNames[0]);
            js.array();
            for (LocalResource item : this.resourceList) {
                // A null element is written as a JSON null so that later elements keep their
                // indices.
                if (item == null) {
                    js.value(null);
                } else {
                    item.encode(js);
                }
            }
            js.endArray();
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        if (childObject != null && childObject instanceof JSONArray) {
            List<LocalResource> listResult = new ArrayList<LocalResource>();
            JSONArray ja = (JSONArray) childObject;
            for (int i = 0; i < ja.length(); i++) {
                Object item = ja.get(i);
                // Each JSON object becomes a fresh LocalResource decoded from it; anything else,
                // such as a JSON null, is stored as null in its slot, so [{...}, null] gives
                // [resource, null].
                if (item != null && item instanceof JSONObject) {
                    LocalResource obj = new LocalResource();
                    obj.decode((JSONObject) item);
                    listResult.add(obj);
                } else {
                    listResult.add(null);
                }
            }
            this.resourceList = listResult.toArray(new LocalResource[0]);
        }
    }

    public LocalResource[] resourceList;

    private static final String[] memberAbbrNames = { "r" };
}
