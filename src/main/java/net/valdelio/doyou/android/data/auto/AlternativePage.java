/*
 * Base for advertisement pages. It carries an id plus start and end times and start and end dates,
 * all as nullable Longs, and writes them under one-letter keys after any DataObjectBase members.
 * Advertisement extends this class and appends its own keys to the same JSON object, so the key
 * names here and there must stay distinct.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 广告基类参数
 */
public class AlternativePage
    extends
        DataObjectBase
{
    private static final long serialVersionUID = 1L;

    public AlternativePage() 
    {
    }

    public String getAbbrName() 
    {
        return "ap";
    }

    /** ID */
    public Long id;

    /** 开始时间的时间戳 */
    public Long startTime;

    /** 结束时间的时间戳 */
    public Long endTime;

    /** 开始日期 */
    public Long startDate;

    /** 结束日期 */
    public Long endDate;

    /**
     * Index order maps to fields: "i" is id, "s" is startTime, "e" is endTime, "d" is startDate
     * and "n" is endDate.
     */
    private static final String[] memberAbbrNames =
    {
        "i", "s", "e", "d", "n",
    };

    /**
     * Each field is written only when non-null, and the superclass runs first, so a subclass's
     * keys follow these in the output.
     */
    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);

        if (id != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, id);
        }

        if (startTime != null)
        {
            stringer.key(memberAbbrNames[1]);

            trySetValue(stringer, startTime);
        }

        if (endTime != null)
        {
            stringer.key(memberAbbrNames[2]);

            trySetValue(stringer, endTime);
        }

        if (startDate != null)
        {
            stringer.key(memberAbbrNames[3]);

            trySetValue(stringer, startDate);
        }

        if (endDate != null)
        {
            stringer.key(memberAbbrNames[4]);

            trySetValue(stringer, endDate);
        }

    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);

        Object idJsonObject = tryGetValue(source, memberAbbrNames[0]);
        // Every field in this class is a Long, so each check admits an Integer too and widens it.
        // A value that is neither, such as a double or a string, is ignored and the field is left
        // unchanged.
        if (idJsonObject != null && (idJsonObject instanceof Long || idJsonObject instanceof Integer)) 
        {
            this.id = ((Number)idJsonObject).longValue();
        }

        Object startTimeJsonObject = tryGetValue(source, memberAbbrNames[1]);
        if (startTimeJsonObject != null && (startTimeJsonObject instanceof Long || startTimeJsonObject instanceof Integer)) 
        {
            this.startTime = ((Number)startTimeJsonObject).longValue();
        }

        Object endTimeJsonObject = tryGetValue(source, memberAbbrNames[2]);
        if (endTimeJsonObject != null && (endTimeJsonObject instanceof Long || endTimeJsonObject instanceof Integer)) 
        {
            this.endTime = ((Number)endTimeJsonObject).longValue();
        }

        Object startDateJsonObject = tryGetValue(source, memberAbbrNames[3]);
        if (startDateJsonObject != null && (startDateJsonObject instanceof Long || startDateJsonObject instanceof Integer)) 
        {
            this.startDate = ((Number)startDateJsonObject).longValue();
        }

        Object endDateJsonObject = tryGetValue(source, memberAbbrNames[4]);
        if (endDateJsonObject != null && (endDateJsonObject instanceof Long || endDateJsonObject instanceof Integer)) 
        {
            this.endDate = ((Number)endDateJsonObject).longValue();
        }

    }
}
