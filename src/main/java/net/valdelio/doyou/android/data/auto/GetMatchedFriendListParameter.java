/*
 * Sends a match-type code and a list of UserRelation entries after the session fields.
 * MatchTypeCode and MatchType share the codes 1 to 4, and MatchType.parseCode resolves a received
 * code. On encode each non-null UserRelation writes itself into the open JSON array. On decode
 * each JSON object in the array becomes a new UserRelation, and the result replaces friendList as
 * a fresh array.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetMatchedFriendListParameter extends SessionParameter {
    private static final long serialVersionUID = 1L;

    public String getAbbrName() {
        return "ma";
    }

    // 匹配类型
    public static class MatchTypeCode {
        public static final int PHONEBOOK = 1;

        public static final int SINA_WEIBO = 2;

        public static final int Q_Q_WEIBO = 3;

        public static final int RENREN = 4;
    }

    // 匹配类型
    public enum MatchType {

        Phonebook(1, "通讯录"),

        SinaWeibo(2, "新浪微博"),

        QQWeibo(3, "腾讯微博"),

        Renren(4, "人人网");

        public int code;
        public String localizedName;

        private MatchType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Linear search over values(); for example 1 gives Phonebook, while null or an unknown
         * code gives null.
         */
        public static MatchType parseCode(Integer code) {
            if (code != null) {
                for (MatchType e : MatchType.values()) {
                    if (e.code == code.intValue()) {
                        return e;
                    }
                }
            }
            return null;
        }
    }

    // 匹配类型
    public Integer matchType;

    // 匹配的好友列表
    public UserRelation friendList[];

    @Override
    protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
        super.encodeMembers(jsonStringer);

        if (matchType != null) {
            jsonStringer.key(memberAbbrNames[0]);
            trySetValue(jsonStringer, matchType);
        }
        // A null or zero-length friendList writes no key. Decoding "f": [] gives an empty array,
        // but encoding that array again drops the key.
        if (friendList != null && friendList.length > 0) {
            jsonStringer.key(memberAbbrNames[1]);
            jsonStringer.array();
            for (UserRelation element : friendList) {
                if (element == null) {
                    // A null element is written as JSON null so that later entries keep their
                    // positions.
                    jsonStringer.value(null);
                } else {
                    element.encode(jsonStringer);
                }
            }
            jsonStringer.endArray();
        }
    }

    @Override
    protected void decodeMembers(JSONObject jsonObject) throws Exception {
        super.decodeMembers(jsonObject);

        Object matchTypeObject = tryGetValue(jsonObject, memberAbbrNames[0]);
        if (matchTypeObject != null && matchTypeObject instanceof Integer) {
            matchType = (Integer) matchTypeObject;
        }

        // The list is replaced only when the value is a JSONArray; otherwise friendList keeps its
        // previous contents.
        Object friendListObject = tryGetValue(jsonObject, memberAbbrNames[1]);
        if (friendListObject != null && friendListObject instanceof JSONArray) {
            List<UserRelation> tempList = new ArrayList<UserRelation>();
            JSONArray jsonArray = (JSONArray) friendListObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                Object jsonObject2 = jsonArray.get(i);
                // Entries that are not JSON objects, including JSON null, become null slots, so
                // [obj, null, obj] decodes to three elements with the middle one null.
                if (jsonObject2 == null || !(jsonObject2 instanceof JSONObject)) {
                    tempList.add(null);
                } else {
                    UserRelation item = new UserRelation();
                    item.decode((JSONObject) jsonObject2);
                    tempList.add(item);
                }
            }

            // Copies into a new array sized to the decoded count.
            friendList = tempList.toArray(new UserRelation[] {});
        }
    }

    private static final String[] memberAbbrNames = new String[] {
        "t", "f"
    };
}
