/*
 * Extends the inherited activity parameter with one channel member, written under the key "h". The
 * class does not override getAbbrName, so it inherits the parent's implementation. ChannelCode and
 * Channel list the same six codes, 1 through 6, running from all to music. The field holds the raw
 * integer, and Channel.parseCode resolves it to an enum value. Encoding and decoding call the
 * superclass first, then handle channel.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 有 某个频道的热着 动态的 参数定义。
 */
public class ChannelActivityParameter
        extends ActivityParameter
{
    private static final long serialVersionUID = 1L;

    public ChannelActivityParameter()
    {
    }

    /**
     * 频道代码之定义。
     */
    public static class ChannelCode
     {
        public static final int ALL = 1;
        public static final int APP = 2;
        public static final int GAME = 3;
        public static final int DATA_PLAN = 4;
        public static final int BOOK = 5;
        public static final int MUSIC = 6;
    }

    /**
     * 频道。
     */
    public static enum Channel
    {
        // Must be same with ChannelCode class.
        

        /**
         * 全部
         */
        All(1, "全部"),

        /**
         * 应用
         */
        App(2, "应用"),

        /**
         * 游戏
         */
        Game(3, "游戏"),

        /**
         * 业务
         */
        DataPlan(4, "业务"),

        /**
         * 书籍
         */
        Book(5, "书籍"),

        /**
         * 音乐
         */
        Music(6, "音乐")
    ;

        Channel(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * 用于和 JSON 字符串互相转换的代码。
         */
        public int code;

        /**
         * 本地化用的对象值名称，
         * 可直接显示给用户，但不一定是代码里使用的对象名称。
         */
        public String localizedName;

        /**
         * 将一个整数代码转换成具体的枚举值。
         * @param code 要转换的整数代码。
         * @return 指定编码对应的枚举值。对于未知的值，此属性总是返回 null。
         */
        public static Channel parseCode(Integer code)
        {
            // Returning early keeps the loop's unboxing comparison from throwing on a null code.
            if (code == null)
            {
                return null;
            }

            // The scan follows declaration order. For example, parseCode(4) returns DataPlan and
            // parseCode(6) returns Music, while parseCode(7) matches nothing and yields null.
            for (Channel item : Channel.values())
            {
                if (item.code == code)
                {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * 频道。
     */
    public Integer channel;

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "h",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // A null channel omits the "h" key, which is different from sending the code 1 for
                // All.
                if (channel != null)
                {
                    // this.channel has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    trySetValue(stringer, channel);
                    
                }
            }

    /**
     * 将数据成员进行解码。
     * @param json 包含数据成员值的 JSON 对象。
     */
    protected void decodeMembers(JSONObject json)
        throws Exception
    {
        super.decodeMembers(json);
        
        Object channelValue = tryGetValue(json, memberAbbrNames[0]);
        // Only an Integer is accepted. Anything else leaves channel untouched, and an out-of-range
        // Integer such as 0 is stored as is because no enum check happens here.
        if (channelValue != null && channelValue instanceof java.lang.Integer)
        {
            this.channel = (java.lang.Integer)channelValue;
        }
    
            }
}
