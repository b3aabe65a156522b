/*
 * Adds no members of its own: both overrides only delegate to LocalResourceSummaryCache, so its
 * JSON form matches that parent's exactly.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalProgramControlledBusinessCache extends LocalResourceSummaryCache {

    private static final long serialVersionUID = 1L;

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
    }
}
