/*
 * Adds an integer action type to the members of ChannelActivityParameter. It is written under one
 * key after the superclass has written its own, and read back only when it is an Integer.
 * ActionTypeCode and the ActionType enum name the three accepted codes, and ActionType.parseCode
 * turns a stored code into its constant.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class MyAppActivityParameter
        extends ChannelActivityParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {
            "v",
    };
    public Integer actionType;

    public MyAppActivityParameter() {
            }

    @Override
    protected void encodeMembers(JSONStringer out)
            throws Exception {
        super.encodeMembers(out);

        if (this.actionType != null) {
            out.key(memberAbbrNames[0]);
            trySetValue(out, this.actionType);
        }
        
    }

    @Override
    protected void decodeMembers(JSONObject m)
            throws Exception {
        super.decodeMembers(m);

        Object actionTypeRawValue = tryGetValue(m, memberAbbrNames[0]);
        if (actionTypeRawValue != null
                && actionTypeRawValue instanceof Integer) {
            this.actionType = (Integer) actionTypeRawValue;
        }
        
    }

    /**
     * These codes are separate from the ActionTypeCode in MyFriendActivityParameter, where 1 and 2
     * carry other meanings, so the owning class decides how a value of actionType is read.
     */
    public static class ActionTypeCode {
        public final static int VIEW_APP = 1;
        public final static int VIEW_APP_WITH_RETURN = 2;
        public final static int SET_VISIVILITY = 3;
    }

    public enum ActionType {
        ViewApp (ActionTypeCode.VIEW_APP, "查看"),
        ViewAppWithReturn (ActionTypeCode.VIEW_APP_WITH_RETURN, "查看并可返回上级"),
        SetVisivility (ActionTypeCode.SET_VISIVILITY, "设置应用隐私");

        public int code;
        public String localizedName;

        ActionType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }

        /**
         * Returns null for a null code or one outside 1 to 3. For example, parseCode(2) gives
         * ViewAppWithReturn.
         */
        public static ActionType parseCode(Integer code) {
            if (code == null) {
                return null;
            }

            ActionType[] values = ActionType.values();
            for (ActionType x : values) {
                if (x.code == code) {
                    return x;
                }
            }

            return null;
        }
    }

}
