/*
 * Carries a favorite-folder change request as a session parameter: an id, a name and a nested
 * UserPrivacyItem, each written to or read from JSON under a one-letter key. encodeMembers lets
 * the superclass write its members first, then emits only the non-null fields. decodeMembers reads
 * the superclass members first, then fills each field only when the raw value has the expected
 * type, leaving it untouched otherwise.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class ModifyFavoriteFolderParameter
        extends SessionParameter {
    private static final long serialVersionUID = 1L;
    /**
     * Keys by position: index 0 pairs with favoriteFolderId, 1 with favoriteFolderName and 2 with
     * userPrivacyItem. Encode and decode both index this array, so reordering it changes the keys
     * on both sides.
     */
    private static final String[] memberAbbrNames = {
            "d",
            "a",
            "t",
    };
    public Long favoriteFolderId;
    public String favoriteFolderName;
    public UserPrivacyItem userPrivacyItem;

    public ModifyFavoriteFolderParameter() {
            }

    @Override
    public String getAbbrName() {
        // Type tag for this parameter; the subclass ModifyUserFavoriteFolderParameter reports its
        // own tag instead.
        return "kf";
    }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.favoriteFolderId != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.favoriteFolderId);
        }
        
        if (this.favoriteFolderName != null) {
            out.key(memberAbbrNames[1]);
            trySetValue(out, this.favoriteFolderName);
        }
        
        if (this.userPrivacyItem != null) {
            out.key(memberAbbrNames[2]);
            // The nested object writes itself rather than going through trySetValue.
            this.userPrivacyItem.encode(out);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object favoriteFolderIdRawValue = tryGetValue(m, memberAbbrNames[0]);
        // Accepts an Integer as well as a Long and widens it, so 42 becomes 42L; any other type
        // leaves the id unchanged.
        if (favoriteFolderIdRawValue != null
                && (favoriteFolderIdRawValue instanceof Long || favoriteFolderIdRawValue instanceof Integer)) {
            this.favoriteFolderId = ((Number) favoriteFolderIdRawValue).longValue();
        }

        Object favoriteFolderNameRawValue = tryGetValue(m, memberAbbrNames[1]);
        if (favoriteFolderNameRawValue != null
                && favoriteFolderNameRawValue instanceof String) {
            this.favoriteFolderName = (String) favoriteFolderNameRawValue;
        }

        Object userPrivacyItemRawValue = tryGetValue(m, memberAbbrNames[2]);
        // Only a JSON object is decoded, and a fresh UserPrivacyItem replaces any earlier one.
        if (userPrivacyItemRawValue != null
                && userPrivacyItemRawValue instanceof JSONObject) {
            this.userPrivacyItem = new UserPrivacyItem();
            this.userPrivacyItem.decode((JSONObject) userPrivacyItemRawValue);
        }
        
    }

}
