/*
 * Reuses every member and the whole encoding of ModifyFavoriteFolderParameter and differs only in
 * the type tag it reports, "mf" instead of "kf". Both member overrides simply delegate to the
 * superclass.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ModifyUserFavoriteFolderParameter
        extends ModifyFavoriteFolderParameter {
    private static final long serialVersionUID = 1L;

    public ModifyUserFavoriteFolderParameter() {
            }

    @Override
    public String getAbbrName() {
        return "mf";
    }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

    }

}
