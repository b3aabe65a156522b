/*
 * Describes a locally cached resource by id, key string, version code and channel code. These are
 * converted to and from JSON under keys d, s, v and j, after the parent's members. The Channel
 * enum turns a stored channel integer into a constant with a display label, using the numbers in
 * ChannelCode.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 本地缓存的资源信息
 */
public class LocalResource extends DataObjectBase {

    private static final long serialVersionUID = 1L;

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        if (this.resourceId != null) {
            js.key(memberAbbrNames[0]);
            this.trySetValue(js, this.resourceId);
        }
        if (this.resourceKey != null) {
            js.key(memberAbbrNames[1]);
            this.trySetValue(js, this.resourceKey);
        }
        if (this.versionCode != null) {
            js.key(memberAbbrNames[2]);
            this.trySetValue(js, this.versionCode);
        }
        if (this.channel != null) {
            js.key(memberAbbrNames[3]);
            this.trySetValue(js, this.channel);
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        // resourceId takes an Integer or a Long, widened to long. versionCode and channel below
        // accept only Integer, so a Long value there is ignored and the field keeps its prior
        // value.
        if (childObject != null
                && (childObject instanceof Long || childObject instanceof Integer)) {
            Number longValue = (Number) childObject;
            this.resourceId = longValue.longValue();
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[1]);
        if (childObject != null && childObject instanceof String) {
            this.resourceKey = (String) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[2]);
        if (childObject != null && childObject instanceof Integer) {
            this.versionCode = (Integer) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[3]);
        if (childObject != null && childObject instanceof Integer) {
            this.channel = (Integer) childObject;
        }
    }

    public Long resourceId;

    public String resourceKey;

    public Integer versionCode;

    /**
     * Channel.parseCode(channel) converts this value to an enum constant, or to null when it
     * matches none of the ChannelCode values.
     */
    public Integer channel;

    public static class ChannelCode {
        public final static int ALL = 1;

        public final static int APP = 2;

        public final static int GAME = 3;

        public final static int DATA_PLAN = 4;

        public final static int BOOK = 5;

        public final static int MUSIC = 6;

    }

    public enum Channel {
        All(ChannelCode.ALL, "全部"),
        App(ChannelCode.APP, "应用"),
        Game(ChannelCode.GAME, "游戏"),
        DataPlan(ChannelCode.DATA_PLAN, "业务"),
        Book(ChannelCode.BOOK, "书籍"),
        Music(ChannelCode.MUSIC, "音乐"),;

        public int code;

        /**
         * Holds the name given to the constructor as the constant's display label.
         */
        public String localizedName;

        Channel(int code, String name) {
            this.code = code;
            this.localizedName = name;
        }

        /**
         * Compares the unboxed argument with each constant's code in declaration order; for
         * example, parseCode(4) returns DataPlan, while null or 7 returns null.
         */
        public static Channel parseCode(Integer value) {
            if (value != null) {
                for (Channel item : Channel.values()) {
                    if (item.code == value) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    private static final String[] memberAbbrNames = { "d", "s", "v", "j" };
}
