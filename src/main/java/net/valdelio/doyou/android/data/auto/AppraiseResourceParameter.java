/*
 * Parameter for rating a resource. It carries the resource id, an appraisement code and a channel
 * value on top of the SessionParameter members. AppraisementCode holds the two raw rating
 * integers, and the Appraisement enum maps them back to named constants. Fields are written under
 * short keys only when non-null and read back only when the JSON value has the expected type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [接口参数]评价资源
 */
public class AppraiseResourceParameter
    extends
        SessionParameter
{
    /**
     * The two codes are 1 and 10, not consecutive, so checks against them must compare exact
     * values rather than assume a range.
     */
    public static class AppraisementCode
    {
        public static final int DISLIKE = 1;
        public static final int LIKE = 10;
    }

    public enum Appraisement
    {
        Dislike(AppraisementCode.DISLIKE, "不喜欢"),
        Like(AppraisementCode.LIKE, "喜欢"),
        ;

        Appraisement(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Matches by exact code. parseCode(10) returns Like, while parseCode(5) or parseCode(null)
         * returns null.
         */
        public static Appraisement parseCode(Integer code)
        {
            if (code != null)
            {
                for (Appraisement appraisement : values())
                {
                    if (appraisement.code == code.intValue())
                    {
                        return appraisement;
                    }
                }
            }

            return null;
        }

        public int code;
        public String localizedName;
    }

    private static final long serialVersionUID = 1L;

    public AppraiseResourceParameter() {}

    public String getAbbrName()
    {
        return "arr";
    }

    /** 被评价资源ID */
    public Long resourceId;

    /** 资源评价 值的含义详见 Appraisement */
    public Integer appraisement;

    /** 兜友渠道 */
    public Integer channel;

    /**
     * "i" is resourceId, "a" is appraisement and "c" is channel. Changing the order changes which
     * field each key feeds.
     */
    private static final String[] memberAbbrNames =
    {
        "i", "a", "c",
    };

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);

        if (resourceId != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, resourceId);
        }

        if (appraisement != null)
        {
            stringer.key(memberAbbrNames[1]);

            trySetValue(stringer, appraisement);
        }

        if (channel != null)
        {
            stringer.key(memberAbbrNames[2]);

            trySetValue(stringer, channel);
        }

    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);

        Object resourceIdJsonObject = tryGetValue(source, memberAbbrNames[0]);
        if (resourceIdJsonObject != null && (resourceIdJsonObject instanceof Long || resourceIdJsonObject instanceof Integer)) 
        {
            this.resourceId = ((Number)resourceIdJsonObject).longValue();
        }

        // appraisement and channel accept only an Integer. resourceId above also accepts a Long.
        Object appraisementJsonObject = tryGetValue(source, memberAbbrNames[1]);
        if (appraisementJsonObject != null && appraisementJsonObject instanceof Integer) 
        {
            this.appraisement = (Integer)appraisementJsonObject;
        }

        Object channelJsonObject = tryGetValue(source, memberAbbrNames[2]);
        if (channelJsonObject != null && channelJsonObject instanceof Integer) 
        {
            this.channel = (Integer)channelJsonObject;
        }
    }
}
