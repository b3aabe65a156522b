/*
 * Requests flow-usage information for a list of string entries, as a session parameter that
 * reports "kn" from getAbbrName. The entries are written under the key "m" as a JSON array of
 * strings after the superclass members, and decoding rebuilds the array from that key. Element
 * positions are kept in both directions; decoding puts null in any slot whose JSON value is not a
 * string.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 申请查询指定的IMSI、SIM的流量使用信息
 */
public class CheckFlowmeterParameter
        extends SessionParameter
{
    private static final long serialVersionUID = 1L;

    public String[] messageList;

    public CheckFlowmeterParameter()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "kn";
    }

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "m",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // Both null and a zero-length array skip the key. As a result, an empty list
                // cannot be sent, and after decoding, the receiver's messageList stays null rather
                // than becoming empty.
                if (messageList != null && messageList.length > 0)
                {
                    // this.messageList has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    // Each array() call must be matched by endArray() after the loop; without it,
                    // the stringer stays inside the array.
                    stringer.array();
                        
                        for (String item0 : messageList)
                        {
                            trySetValue(stringer, item0);
                            
                        }
                    stringer.endArray();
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
        
        Object messageListValue = tryGetValue(json, memberAbbrNames[0]);
        if (messageListValue != null && messageListValue instanceof JSONArray)
        {
            
            List<String> collection = new ArrayList<String>();
            JSONArray jsonArray = (JSONArray)messageListValue;
            // Bounded by the JSON array's own length, so an empty JSON array yields an empty
            // String array.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                Object jsonValue = jsonArray.get(i);
                // A non-string element, including a JSON null, becomes a null entry in the same
                // position. For example, ["a", 5] decodes to {"a", null}.
                if (jsonValue != null && jsonValue instanceof String)
                {
                    collection.add((java.lang.String)jsonValue);
                    
                }
                else
                {
                    collection.add(null);
                }
            }

            // A fresh array replaces any earlier messageList. A missing "m" or one that is not an
            // array leaves the old array in place.
            this.messageList = collection.toArray(new String[0]);
            
        }
    
            }
}
