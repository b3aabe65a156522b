/*
 * Holds the result of a message check: a list of Message objects under "m" and a server time under
 * "t", reported as "cs" by getAbbrName. Encoding writes the superclass members, then the messages
 * as a JSON array, with each element delegated to Message.encode. Decoding rebuilds each element
 * by creating a new Message and calling its decode on the nested JSON object. A null slot is
 * written as JSON null and read back as null, so positions survive a round trip.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 检查消息结果。
 */
public class CheckedMessages
        extends DataObjectBase
{
    private static final long serialVersionUID = 1L;

    public Message[] messageList;

    public Long serverTime;

    public CheckedMessages()
    {
    }

    /* (non-Javadoc)
     * @see net.valdelio.doyou.android.data.base.DataObjectBase#getAbbrName()
     */
    public String getAbbrName()
    {
        return "cs";
    }

    /**
     * 用于 JSON 编码的成员名缩写。
     */
    private static final String[] memberAbbrNames = {
        "m",
        "t",
    };

    /**
     * 将数据成员进行编码。
     * @param stringer 目标 JSON 编组器对象。
     */
    protected void encodeMembers(JSONStringer stringer)
        throws Exception
    {
        super.encodeMembers(stringer);
                // A null or empty messageList omits "m" entirely, so a decoded result keeps
                // messageList null rather than getting an empty array.
                if (messageList != null && messageList.length > 0)
                {
                    // this.messageList has been initialized.
                    stringer.key(memberAbbrNames[0]);
                    stringer.array();
                        
                        for (Message item0 : messageList)
                        {
                            // item0 refers to message.
                            if (item0 == null)
                            {
                                // A null entry is written as a JSON null so that later elements
                                // keep their positions.
                                stringer.value(null);
                            }
                            else
                            {
                                // Each message writes itself into the open array through its own
                                // encode method, which shares this stringer.
                                item0.encode(stringer);
                            }
                            
                        }
                    stringer.endArray();
                }
                
                // serverTime is handled after the array has been closed, so its key belongs to the
                // outer object.
                if (serverTime != null)
                {
                    // this.serverTime has been initialized.
                    stringer.key(memberAbbrNames[1]);
                    trySetValue(stringer, serverTime);
                    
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
        // If "m" is missing or is not an array, decoding leaves the existing messageList in place.
        if (messageListValue != null && messageListValue instanceof JSONArray)
        {
            
            List<Message> collection = new ArrayList<Message>();
            JSONArray jsonArray = (JSONArray)messageListValue;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                Object jsonValue = jsonArray.get(i);
                // Only a nested JSON object becomes a Message. For example, [{...}, null, 3]
                // decodes to {message, null, null}.
                if (jsonValue != null && jsonValue instanceof JSONObject)
                {
                    Message newObject = new Message();
                    newObject.decode((JSONObject)jsonValue);
                    collection.add(newObject);
                    
                }
                else
                {
                    collection.add(null);
                }
            }

            // A new array replaces the whole field, so no earlier entries are merged in.
            this.messageList = collection.toArray(new Message[0]);
            
        }
        
        Object serverTimeValue = tryGetValue(json, memberAbbrNames[1]);
        // An Integer or a Long is widened to long; any other value leaves serverTime unchanged.
        if (serverTimeValue != null && (serverTimeValue instanceof java.lang.Long || serverTimeValue instanceof java.lang.Integer))
        {
            this.serverTime = ((java.lang.Number)serverTimeValue).longValue();
        }
    
            }
}
