/*
 * Describes a downloadable item such as an app, book, music or data plan, together with the JSON
 * mapping used to exchange it. encodeMembers and decodeMembers handle the wire fields through
 * memberAbbrNames. The last five fields (icon, update flag, download progress, upload operation
 * type and menu state) exist only in memory and are never encoded or decoded. The nested enums and
 * code classes translate the integer type, channel and visibility fields into named values with
 * display labels.
 */
package net.valdelio.doyou.android.data.auto;

import android.graphics.drawable.Drawable;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class Resource extends DataObjectBase
{
    public String getAbbrName()
    {
        return "rs";
    }

    private static final long serialVersionUID = 1L;

    public Resource() 
    {
    }

    /**
     * Uses the same codes and labels as the Channel enum in RequestListByChannelParameter, so a
     * resource's channel value resolves the same way in either.
     */
    public enum Channel
    {
        All(ChannelCode.ALL, "全部"),
        App(ChannelCode.APP, "应用"),
        Game(ChannelCode.GAME, "游戏"),
        DataPlan(ChannelCode.DATA_PLAN, "业务"),
        Book(ChannelCode.BOOK, "书籍"),
        Music(ChannelCode.MUSIC, "音乐");

        private Channel(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }
        public int code;
        public String localizedName;

        /**
         * Runs a linear search over the six constants. A null or unlisted code yields null rather
         * than an exception.
         */
        public static Channel parseCode(Integer code)
        {
            if(code == null)
                return null;
            
            for(Channel value : Channel.values()) {
                // Compares the unboxed code; the earlier null check keeps this from throwing.
                if(value.code == code)
                    return value;
            }
            return null;
        }

    }

    public static class ChannelCode
    {
        public final static int ALL = 1;
        public final static int APP = 2;
        public final static int GAME = 3;
        public final static int DATA_PLAN = 4;
        public final static int BOOK = 5;
        public final static int MUSIC = 6;

    }

    /**
     * Type codes differ from channel codes: type 1 is an app, while channel 1 means all. Type and
     * channel values are therefore not interchangeable, and only four types exist.
     */
    public static enum Type
    {
        App(TypeCode.APP, "android应用"),
        Book(TypeCode.BOOK, "书籍"),
        Music(TypeCode.MUSIC, "音乐"),
        DataPlan(TypeCode.DATA_PLAN, "流量套餐");

        private Type(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }
        public int code;
        public String localizedName;

        /**
         * Returns null for null or for any code outside 1 to 4.
         */
        public static Type parseCode(Integer code)
        {
            if(code == null)
                return null;
            
            for(Type value : Type.values()) {
                if(value.code == code)
                    return value;
            }
            return null;
        }

    }

    public static class TypeCode
    {
        public final static int APP = 1;
        public final static int BOOK = 2;
        public final static int MUSIC = 3;
        public final static int DATA_PLAN = 4;

    }

    public static enum Visibility
    {
        OnlyFriend(VisibilityCode.ONLY_FRIEND, "仅朋友可见"),
        OnlyFan(VisibilityCode.ONLY_FAN, "仅粉丝可见"),
        OnlySelf(VisibilityCode.ONLY_SELF, "仅自己可见"),
        All(VisibilityCode.ALL, "所有人可见");

        private Visibility(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }
        public int code;
        public String localizedName;

        /**
         * Maps the stored visibility field back to one of the four levels, returning null for a
         * null or unknown code.
         */
        public static Visibility parseCode(Integer code)
        {
            if(code == null)
                return null;
            
            for(Visibility value : Visibility.values()) {
                if(value.code == code)
                    return value;
            }
            return null;
        }

    }

    public static class VisibilityCode
    {
        public final static int ONLY_FRIEND = 1;
        public final static int ONLY_FAN = 2;
        public final static int ONLY_SELF = 3;
        public final static int ALL = 4;

    }

    /**
     * A decoded id is parsed as Integer when it is small and is widened to Long in decodeMembers.
     */
    public Long id;
    /**
     * type holds a TypeCode value, channel a ChannelCode value and visibility a VisibilityCode
     * value. None of them is checked against the known codes when set or decoded.
     */
    public Integer type;
    public String name;
    public String packageName;
    public Integer versionCode;
    public String versionName;
    public String iconUrl;
    public String introduction;
    public String downloadUrl;
    /**
     * size is stored as Long; decoding accepts Integer as well.
     */
    public Long size;
    public Integer channel;
    public Integer visibility;
    /**
     * The fields from icon onward have null keys in memberAbbrNames and are skipped by both encode
     * and decode. They are lost when a Resource is serialized and must be filled locally.
     */
    public Drawable icon;
    public Boolean canUpdate;
    public Integer downloadPercent;
    public Integer uploadDetailOperationType;
    public Boolean isMenuShown;

    // Local-only members have no serialized key
    private static final String[] memberAbbrNames = new String[] {
        "i",
        "t",
        "n",
        "p",
        "c",
        "m",
        "l",
        "d",
        "o",
        "s",
        "j",
        "v",
        null,
        null,
        null,
        null,
        null,
    };

    /**
     * Writes the twelve wire fields in declaration order, each under its key from memberAbbrNames
     * and only when non-null. A null field produces no key at all rather than a JSON null.
     */
    @Override
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);
        if(this.id != null) {
            stringer.key(memberAbbrNames[0]);
            this.trySetValue(stringer, this.id);
        }
        if(this.type != null) {
            stringer.key(memberAbbrNames[1]);
            this.trySetValue(stringer, this.type);
        }
        if(this.name != null) {
            stringer.key(memberAbbrNames[2]);
            this.trySetValue(stringer, this.name);
        }
        if(this.packageName != null) {
            stringer.key(memberAbbrNames[3]);
            this.trySetValue(stringer, this.packageName);
        }
        if(this.versionCode != null) {
            stringer.key(memberAbbrNames[4]);
            this.trySetValue(stringer, this.versionCode);
        }
        if(this.versionName != null) {
            stringer.key(memberAbbrNames[5]);
            this.trySetValue(stringer, this.versionName);
        }
        if(this.iconUrl != null) {
            stringer.key(memberAbbrNames[6]);
            this.trySetValue(stringer, this.iconUrl);
        }
        if(this.introduction != null) {
            stringer.key(memberAbbrNames[7]);
            this.trySetValue(stringer, this.introduction);
        }
        if(this.downloadUrl != null) {
            stringer.key(memberAbbrNames[8]);
            this.trySetValue(stringer, this.downloadUrl);
        }
        if(this.size != null) {
            stringer.key(memberAbbrNames[9]);
            this.trySetValue(stringer, this.size);
        }
        if(this.channel != null) {
            stringer.key(memberAbbrNames[10]);
            this.trySetValue(stringer, this.channel);
        }
        // visibility is the last encoded field, at index 11. Indexes 12 to 16 hold null, and
        // passing one of them would make JSONStringer.key throw.
        if(this.visibility != null) {
            stringer.key(memberAbbrNames[11]);
            this.trySetValue(stringer, this.visibility);
        }
    }

    /**
     * Reads each wire key and assigns it only when the value has the expected Java type. A missing
     * or mistyped key leaves the field's current value in place rather than setting it to null.
     */
    @Override
    protected void decodeMembers(JSONObject jobj) throws Exception
    {
        super.decodeMembers(jobj);
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[0]);
            // For example, a JSON id of 42 is parsed as Integer 42 and stored as Long 42L.
            if(value != null && (value instanceof Long || value instanceof Integer)) {
                this.id = (Long)((Number)value).longValue();
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[1]);
            if(value != null && (value instanceof Integer)) {
                this.type = (Integer)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[2]);
            if(value != null && (value instanceof String)) {
                this.name = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[3]);
            if(value != null && (value instanceof String)) {
                this.packageName = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[4]);
            // versionCode accepts only Integer; a value too large for an int would be parsed as
            // Long and skipped.
            if(value != null && (value instanceof Integer)) {
                this.versionCode = (Integer)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[5]);
            if(value != null && (value instanceof String)) {
                this.versionName = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[6]);
            if(value != null && (value instanceof String)) {
                this.iconUrl = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[7]);
            if(value != null && (value instanceof String)) {
                this.introduction = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[8]);
            if(value != null && (value instanceof String)) {
                this.downloadUrl = (String)value;
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[9]);
            if(value != null && (value instanceof Long || value instanceof Integer)) {
                this.size = (Long)((Number)value).longValue();
            }
        }
        {
            Object value = this.tryGetValue(jobj, memberAbbrNames[10]);
            if(value != null && (value instanceof Integer)) {
                this.channel = (Integer)value;
            }
        }
        {
            // Decoding stops at index 11, so the local-only fields keep whatever value this object
            // already had.
            Object value = this.tryGetValue(jobj, memberAbbrNames[11]);
            if(value != null && (value instanceof Integer)) {
                this.visibility = (Integer)value;
            }
        }
    }

}
