/*
 * Stores an array of LoadingImage objects on top of the two long fields of LocalCacheBase. Each
 * image's own encoding is nested inside a JSON array under key l.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoadingImageCache extends LocalCacheBase {

    private static final long serialVersionUID = 1L;

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        // An empty array writes nothing, so after a round trip the field is null rather than
        // empty.
        if (this.loadingImageList != null && this.loadingImageList.length > 0) {
            js.key(memberAbbrNames[0]);
            js.array();
            for (LoadingImage item : this.loadingImageList) {
                // A null slot is written as a JSON null so that the array keeps its positions.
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
            List<LoadingImage> listResult = new ArrayList<LoadingImage>();
            JSONArray ja = (JSONArray) childObject;
            for (int i = 0; i < ja.length(); i++) {
                Object item = ja.get(i);
                // Any element that is not a JSON object, including a JSON null, becomes a null
                // slot; for example, [{...}, null, 5] decodes to [image, null, null].
                if (item != null && item instanceof JSONObject) {
                    LoadingImage obj = new LoadingImage();
                    obj.decode((JSONObject) item);
                    listResult.add(obj);
                } else {
                    listResult.add(null);
                }
            }
            this.loadingImageList = listResult.toArray(new LoadingImage[0]);
        }
    }

    public LoadingImage[] loadingImageList;

    private static final String[] memberAbbrNames = { "l" };
}
