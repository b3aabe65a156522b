/*
 * Extends a session parameter with an invite type code and a list of account strings, and converts
 * both to and from compact JSON keys. encodeMembers writes the parent's members first and then
 * this class's, leaving out any field that is null. decodeMembers reads them back in the same
 * parent-first order. InviteType maps the integer codes in InviteTypeCode to enum constants that
 * carry a display label.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class InviteFriendParameter extends SessionParameter {

    private static final long serialVersionUID = 1L;

    @Override
    public String getAbbrName() {
        return "cw";
    }

    @Override
    protected void encodeMembers(JSONStringer js) throws Exception {
        super.encodeMembers(js);
        // A null inviteType writes no key at all, so decoding that output leaves the field
        // untouched.
        if (this.inviteType != null) {
            js.key(memberAbbrNames[0]);
            this.trySetValue(js, this.inviteType);
        }

        // An empty array is skipped like a null one, so it decodes back as null, not as a
        // zero-length array.
        if (this.inviteAccounts != null && this.inviteAccounts.length > 0) {
            js.key(memberAbbrNames[1]);
            js.array();
            for (String item : this.inviteAccounts) {
                this.trySetValue(js, item);
            }
            js.endArray();
        }
    }

    @Override
    protected void decodeMembers(JSONObject jo) throws Exception {
        super.decodeMembers(jo);
        Object childObject;
        childObject = this.tryGetValue(jo, memberAbbrNames[0]);
        // Only an Integer is taken; a value of any other type is ignored, and inviteType keeps
        // what it held before.
        if (childObject != null && childObject instanceof Integer) {
            this.inviteType = (Integer) childObject;
        }
        childObject = this.tryGetValue(jo, memberAbbrNames[1]);
        if (childObject != null && childObject instanceof JSONArray) {
            List<String> listResult = new ArrayList<String>();
            JSONArray ja = (JSONArray) childObject;
            for (int i = 0; i < ja.length(); i++) {
                Object item = ja.get(i);
                // A non-string entry becomes null at the same index, so the decoded array keeps
                // the JSON array's length and order.
                if (item != null && item instanceof String) {
                    listResult.add((String) item);
                } else {
                    listResult.add(null);
                }
            }
            this.inviteAccounts = listResult.toArray(new String[0]);
        }
    }

    public Integer inviteType;

    public String[] inviteAccounts;

    public static class InviteTypeCode {
        public final static int SINA_WEIBO = 1;

        public final static int Q_Q_WEIBO = 2;

        public final static int RENREN = 3;

        public final static int PHONE_BOOK = 4;

    }

    public enum InviteType {
        SinaWeibo(InviteTypeCode.SINA_WEIBO, "新浪微博"),
        QQWeibo(InviteTypeCode.Q_Q_WEIBO, "QQ微博"),
        Renren(InviteTypeCode.RENREN, "人人网"),
        PhoneBook(InviteTypeCode.PHONE_BOOK, "通讯录"),;

        public int code;

        public String localizedName;

        InviteType(int code, String name) {
            this.code = code;
            this.localizedName = name;
        }

        /**
         * Returns null for a null argument or an unknown code; for example, parseCode(4) gives
         * PhoneBook and parseCode(9) gives null.
         */
        public static InviteType parseCode(Integer value) {
            if (value != null) {
                for (InviteType item : InviteType.values()) {
                    if (item.code == value) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Index 0 is the key for inviteType and index 1 the key for inviteAccounts; both methods rely
     * on this order.
     */
    private static final String[] memberAbbrNames = { "t", "c" };
}
