/*
 * Pairs one privacy setting with the visibility chosen for it and serializes the pair as a JSON
 * object with two short keys. privacyItem stores a PrivacyItemCode int and privacyValue a
 * PrivacyValueCode int. The PrivacyItem and PrivacyValue enums turn those stored ints into members
 * with display labels. Instances appear as the elements of
 * UserPrivacySettings.userPrivacyItemList, which encodes and decodes each one in turn.
 */
package net.valdelio.doyou.android.data.auto;

public class UserPrivacyItem extends net.valdelio.doyou.android.data.base.DataObjectBase {

    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "up";
    }

    /**
     * Each field is checked on its own, so an item with only one field set encodes with just that
     * one key.
     */
    @Override
    protected void encodeMembers(org.json.JSONStringer pack) throws Exception {
        super.encodeMembers(pack);
        if (privacyItem != null) {
            pack.key(memberAbbrNames[0]);
            trySetValue(pack, privacyItem);
        }
        if (privacyValue != null) {
            pack.key(memberAbbrNames[1]);
            trySetValue(pack, privacyValue);
        }
    }

    /**
     * If the lookup returns anything other than an Integer, such as the string "1", the value is
     * not converted and the field keeps what it held before.
     */
    @Override
    protected void decodeMembers(org.json.JSONObject unpack) throws Exception {
        super.decodeMembers(unpack);
        Object obj;
        obj = tryGetValue(unpack, memberAbbrNames[0]);
        if (obj != null && obj instanceof Integer) {
            privacyItem = (Integer)obj;
        }
        obj = tryGetValue(unpack, memberAbbrNames[1]);
        if (obj != null && obj instanceof Integer) {
            privacyValue = (Integer)obj;
        }
    }

    /**
     * Raw codes are kept as Integer so that null can mean unset; PrivacyItem.parseCode and
     * PrivacyValue.parseCode turn them into enum members.
     */
    public Integer privacyItem;
    public Integer privacyValue;

    /**
     * Index 0 is privacyItem and index 1 is privacyValue in both encodeMembers and decodeMembers.
     */
    private static final String[] memberAbbrNames = new String[]{
        "p",
        "r"
    };
    /**
     * parseCode(6) returns SingleResource; any code outside 1 to 7, or null, returns null.
     */
    public enum PrivacyItem
    {
        AppList (PrivacyItemCode.APP_LIST,"我的应用列表"),
        BookList (PrivacyItemCode.BOOK_LIST,"书籍列表"),
        MusicList (PrivacyItemCode.MUSIC_LIST,"音乐列表"),
        News (PrivacyItemCode.NEWS,"我的新鲜事"),
        FavoriteFolderList (PrivacyItemCode.FAVORITE_FOLDER_LIST,"收藏夹列表"),
        SingleResource (PrivacyItemCode.SINGLE_RESOURCE,"单个应用设置"),
        SingleFavoriteFolder (PrivacyItemCode.SINGLE_FAVORITE_FOLDER,"单个收藏夹设置");
        
        private PrivacyItem(int c, String n)
        {
            code = c;
            localizedName = n;
        }
        
        public int code;
        public String localizedName;
        
        /**
         * Same lookup as the other enums here: a linear scan over values(), and null for a null or
         * unmatched code.
         */
        public static PrivacyItem parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (PrivacyItem o : PrivacyItem.values())
                {
                    if (o.code == integer)
                        return o;
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        
    }
    /**
     * All is code 4 here, unlike Channel.All in UserOwnedResourceSummary, which is 1, so the two
     * codes are not interchangeable.
     */
    public enum PrivacyValue
    {
        OnlyFriend (PrivacyValueCode.ONLY_FRIEND,"仅朋友可见"),
        OnlyFan (PrivacyValueCode.ONLY_FAN,"仅粉丝可见"),
        OnlySelf (PrivacyValueCode.ONLY_SELF,"仅自己可见"),
        All (PrivacyValueCode.ALL,"所有人可见");
        
        private PrivacyValue(int c, String n)
        {
            code = c;
            localizedName = n;
        }
        
        public int code;
        public String localizedName;
        
        public static PrivacyValue parseCode(Integer integer)
        {
            if (integer != null)
            {
                 for (PrivacyValue o : PrivacyValue.values())
                {
                    if (o.code == integer)
                        return o;
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        
    }

    /**
     * These ints are what privacyItem and privacyValue hold on the wire.
     */
    public static class PrivacyItemCode
    {
        public static final int APP_LIST = 1;
        public static final int BOOK_LIST = 2;
        public static final int MUSIC_LIST = 3;
        public static final int NEWS = 4;
        public static final int FAVORITE_FOLDER_LIST = 5;
        public static final int SINGLE_RESOURCE = 6;
        public static final int SINGLE_FAVORITE_FOLDER = 7;
    }
    public static class PrivacyValueCode
    {
        public static final int ONLY_FRIEND = 1;
        public static final int ONLY_FAN = 2;
        public static final int ONLY_SELF = 3;
        public static final int ALL = 4;
    }
}
