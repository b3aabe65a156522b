/*
 * Carries the resource id, target folder id and resource type code for adding a favourite, on top
 * of the SessionParameter members. encodeMembers first lets the superclass write its keys, then
 * adds one short key per non-null field. decodeMembers reads the same keys back in the same order.
 * ResourceTypeCode holds the raw integers that travel in resourceType, and ResourceType maps them
 * to named constants.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * [接口参数]添加收藏资源的基类
 */
public class AddFavoriteResourceParameterBase
    extends
        SessionParameter
{
    /**
     * Integer codes stored in the resourceType field. The ResourceType enum constants are built
     * from these, so the two stay in step.
     */
    public static class ResourceTypeCode
    {
        public static final int APP = 1;
        public static final int BOOK = 2;
        public static final int MUSIC = 3;
        public static final int DATA_PLAN = 4;
    }

    public enum ResourceType
    {
        App(ResourceTypeCode.APP, "android应用"),
        Book(ResourceTypeCode.BOOK, "书籍"),
        Music(ResourceTypeCode.MUSIC, "音乐"),
        DataPlan(ResourceTypeCode.DATA_PLAN, "流量套餐"),
        ;

        ResourceType(int code, String localizedName)
        {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Scans values() linearly for a matching code. For example, parseCode(3) returns Music,
         * while parseCode(5) or parseCode(null) returns null, so callers must handle an unknown
         * code.
         */
        public static ResourceType parseCode(Integer code)
        {
            if (code != null)
            {
                for (ResourceType resourceType : values())
                {
                    if (resourceType.code == code.intValue())
                    {
                        return resourceType;
                    }
                }
            }

            return null;
        }

        public int code;
        public String localizedName;
    }

    private static final long serialVersionUID = 1L;

    public AddFavoriteResourceParameterBase() 
    {
    }

    public String getAbbrName() 
    {
        return "ar";
    }

    /** 收藏的资源id */
    public Long resourceId;

    /** 收藏到的收藏夹id */
    public Long favoriteFolderId;

    /** 资源类型ID */
    public Integer resourceType;

    /**
     * JSON keys by position: index 0 is resourceId, 1 is favoriteFolderId, 2 is resourceType.
     * Reordering entries here changes the wire format of both encode and decode.
     */
    private static final String[] memberAbbrNames =
    {
        "r", "f", "t",
    };

    protected void encodeMembers(JSONStringer stringer) throws Exception 
    {
        super.encodeMembers(stringer);

        // Null fields are skipped entirely rather than written as JSON null, so an absent key on
        // decode means the field stays null.
        if (resourceId != null)
        {
            stringer.key(memberAbbrNames[0]);

            trySetValue(stringer, resourceId);
        }

        if (favoriteFolderId != null)
        {
            stringer.key(memberAbbrNames[1]);

            trySetValue(stringer, favoriteFolderId);
        }

        if (resourceType != null)
        {
            stringer.key(memberAbbrNames[2]);

            trySetValue(stringer, resourceType);
        }

    }

    protected void decodeMembers(JSONObject source) throws Exception 
    {
        super.decodeMembers(source);

        Object resourceIdJsonObject = tryGetValue(source, memberAbbrNames[0]);
        // Accepts Integer as well as Long because a small number such as 42 may be parsed as an
        // Integer. Either is widened to a long. Any other type, for example a string, is ignored
        // and the field keeps its prior value.
        if (resourceIdJsonObject != null && (resourceIdJsonObject instanceof Long || resourceIdJsonObject instanceof Integer)) 
        {
            this.resourceId = ((Number)resourceIdJsonObject).longValue();
        }

        Object favoriteFolderIdJsonObject = tryGetValue(source, memberAbbrNames[1]);
        if (favoriteFolderIdJsonObject != null && (favoriteFolderIdJsonObject instanceof Long || favoriteFolderIdJsonObject instanceof Integer)) 
        {
            this.favoriteFolderId = ((Number)favoriteFolderIdJsonObject).longValue();
        }

        Object resourceTypeJsonObject = tryGetValue(source, memberAbbrNames[2]);
        // Only an Integer is taken here. A value that arrives as a Long or a string leaves
        // resourceType untouched.
        if (resourceTypeJsonObject != null && resourceTypeJsonObject instanceof Integer) 
        {
            this.resourceType = (Integer)resourceTypeJsonObject;
        }

    }
}
