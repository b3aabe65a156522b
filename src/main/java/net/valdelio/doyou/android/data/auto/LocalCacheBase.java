/*
 * Adds two optional long values, cachedTime and expiredTime, to a data object. It is the parent of
 * cache classes such as LoadingImageCache, whose members are written after these two because
 * subclasses call super first.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalCacheBase extends DataObjectBase {

    private static final long serialVersionUID = 1L;

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        if (this.cachedTime != null) {
            js.key(memberAbbrNames[0]);
            this.trySetValue(js, this.cachedTime);
        }
        if (this.expiredTime != null) {
            js.key(memberAbbrNames[1]);
            this.trySetValue(js, this.expiredTime);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        // Both Integer and Long are accepted and widened with longValue, so a value small enough
        // to fit an int, such as 1000, still yields 1000L.
        if (childObject != null
                && (childObject instanceof Long || childObject instanceof Integer)) {
            Number longValue = (Number) childObject;
            this.cachedTime = longValue.longValue();
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[1]);
        if (childObject != null
                && (childObject instanceof Long || childObject instanceof Integer)) {
            Number longValue = (Number) childObject;
            this.expiredTime = longValue.longValue();
        }
    }

    public Long cachedTime;

    public Long expiredTime;

    /**
     * c keys cachedTime and e keys expiredTime; subclasses write their own keys into the same JSON
     * object.
     */
    private static final String[] memberAbbrNames = { "c", "e" };
}
