/*
 * Extends the parent's JSON encoding with one optional integer, viewFriendType, written under the
 * short key "t" after the parent's members and read back from the same key. The field holds a raw
 * code, not an enum. Set it from ViewFriendTypeCode or an enum constant's code, and turn a decoded
 * value back into an enum with ViewFriendType.parseCode. There is no getAbbrName override, so the
 * parent's name is used.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FriendViewActivityParameter extends HomePageDetailActivityParameter {
    private static final long serialVersionUID = 1L;
    private static final String[] memberAbbrNames = {"t"};
    
    public Integer viewFriendType;
    
    @Override
    protected void encodeMembers(JSONStringer sw) throws Exception {
        super.encodeMembers(sw);
        
        // A null field writes neither key nor value, so the key is left out of the JSON instead of
        // being sent as null.
        if (null != viewFriendType) {
            sw.key(memberAbbrNames[0]);
            trySetValue(sw, viewFriendType);
        }
    }
    
    @Override
    protected void decodeMembers(JSONObject jsonObj) throws Exception {
        super.decodeMembers(jsonObj);
        
        Object viewFriendTypeObj = tryGetValue(jsonObj, memberAbbrNames[0]);
        
        // Only an Integer is accepted; a missing key or a value of any other type, such as a Long
        // or a String, leaves the field unchanged.
        if (null != viewFriendTypeObj && viewFriendTypeObj instanceof Integer) {
            viewFriendType = (Integer) viewFriendTypeObj;
        }
    }
    
    /**
     * 查看类型枚举。
     */
    public enum ViewFriendType {
    	Fans(ViewFriendTypeCode.FANS, "粉丝列表"),
        Follower(ViewFriendTypeCode.FOLLOWER, "关注列表");
        
        ViewFriendType(int code, String localizedName) {
            this.code = code;
            this.localizedName = localizedName;
        }
        
        /**
         * Scans the constants in declaration order, so parseCode(2) returns Follower, while null
         * or an unknown code such as 3 returns null.
         */
        public static ViewFriendType parseCode(Integer code) {
            if (null != code) {
                for (ViewFriendType val : ViewFriendType.values()) {
                    if (val.code == code.intValue()) {
                        return val;
                    }
                }
            }
            
            return null;
        }
        
        public int code;
        public String localizedName;
    }
    
    /**
     * 查看类型代码。
     */
    public static class ViewFriendTypeCode {
        /** 粉丝列表 */
    	public static final int FANS = 1;
        /** 关注列表 */
        public static final int FOLLOWER = 2;
    }
}
