/*
 * Holds an entry with an id, a type code, a creator, a related resource, an optional related
 * Dynamic, text, a creation time and a comment count. encodeMembers writes the parent's members
 * and then each non-null field, nesting ResourceSummary, UserSummary and Dynamic values as JSON
 * objects; decodeMembers mirrors this by building new nested objects. Because relatedDynamic is
 * itself a Dynamic, both directions recurse one level per nested entry. Type and TypeCode list the
 * same eighteen codes, and Type.parseCode maps the stored type back to an enum value.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class Dynamic extends DataObjectBase {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The position in this array picks the key for each field, from id at 0 to commentCount at 7;
	 * encode and decode share these indexes.
	 */
	private static final String[] memberAbbrNames = new String[] {
		"i", 
		"t", 
		"r", 
		"u", 
		"d", 
		"c", 
		"m", 
		"o"
	};
	
	public String getAbbrName() {
		return "dy";
	}

	/**
	 * Codes run from 1 to 18 without gaps and equal the TypeCode constants one for one, so adding
	 * a type means updating both.
	 */
	public enum Type {
		Using(1, "正在用"),
		WriteFeeling(2, "发布心情"),
		UpdateSignature(3, "更新签名"),
		Comment(4, "评论"),
		Share(5, "分享"),
		UpdateResource(6, "升级"),
		AddResource(7, "安装"),
		RemoveResource(8, "卸载"),
		AllUsing(9, "都在用"),
		AllAdd(10, "都安装"),
		AllRemove(11, "都卸载"),
		AllUpdate(12, "都更新"),
		PhonebookReceivingInvitation(13, "通讯录接受邀请"),
		QQWeiboReceivingInvitation(14, "腾讯微博接受邀请"),
		SinaWeiboReceivingInvitation(15, "新浪微博接受邀请"),
		RenrenReceivingInvitation(16, "人人网接受邀请"),
		Reply(17, "回复"),
		Followed(18, "被关注");
		
		public int code;
		public String localizedName;
		
		Type(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}
		
		/**
		 * Returns the first constant whose code matches, or null for a null or unknown code such
		 * as 0 or 19.
		 */
		public static Type parseCode(Integer code) {
			if (code != null) {
				for (Type item : Type.values()) {
					if (item.code == code) {
						return item;
					}
				}
				
				return null;
			} else {
				return null;
			}
		}
	}
	
	public static class TypeCode {
		public static final int USING = 1;
		public static final int WRITE_FEELING = 2;
		public static final int UPDATE_SIGNATURE = 3;
		public static final int COMMENT = 4;
		public static final int SHARE = 5;
		public static final int UPDATE_RESOURCE = 6;
		public static final int ADD_RESOURCE = 7;
		public static final int REMOVE_RESOURCE = 8;
		public static final int ALL_USING = 9;
		public static final int ALL_ADD = 10;
		public static final int ALL_REMOVE = 11;
		public static final int ALL_UPDATE = 12;
		public static final int PHONEBOOK_RECEIVING_INVITATION = 13;
		public static final int Q_Q_WEIBO_RECEIVING_INVITATION = 14;
		public static final int SINA_WEIBO_RECEIVING_INVITATION = 15;
		public static final int RENREN_RECEIVING_INVITATION = 16;
		public static final int REPLY = 17;
		public static final int FOLLOWED = 18;
	}
	
	public Long id;
	
	public Integer type;
	
	public ResourceSummary relatedResource;
	
	public UserSummary createUser;
	
	/**
	 * Holds another entry of this same class, encoded as a nested object; a chain of entries nests
	 * once per link.
	 */
	public Dynamic relatedDynamic;
	
	public String content;
	
	public Long createTime;
	
	public Integer commentCount;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		if (this.id != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[0]);
			this.trySetValue(jsonStringer, this.id);
		}
		
		if (this.type != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[1]);
			this.trySetValue(jsonStringer, this.type);
		}
		
		if (this.relatedResource != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[2]);
			this.relatedResource.encode(jsonStringer);
		}
		
		if (this.createUser != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[3]);
			this.createUser.encode(jsonStringer);
		}
		
		// Recurses into the nested entry's encode, which in turn writes its own relatedDynamic if
		// that is set.
		if (this.relatedDynamic != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[4]);
			this.relatedDynamic.encode(jsonStringer);
		}
		
		if (this.content != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[5]);
			this.trySetValue(jsonStringer, this.content);
		}
		
		if (this.createTime != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[6]);
			this.trySetValue(jsonStringer, this.createTime);
		}
		
		if (this.commentCount != null) {
			jsonStringer.key(Dynamic.memberAbbrNames[7]);
			this.trySetValue(jsonStringer, this.commentCount);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object idObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[0]);
		// Accepts both Integer and Long, since a small id may be read back as Integer; both become
		// long.
		if (idObject != null && (idObject instanceof Long || idObject instanceof Integer)) {
			this.id = ((Number)idObject).longValue();
		}
		
		Object typeObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[1]);
		// Only an Integer is taken for type; pass the result to Type.parseCode to get the enum
		// value.
		if (typeObject != null && typeObject instanceof Integer) {
			this.type = (Integer)typeObject;
		}
		
		Object relatedResourceObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[2]);
		if (relatedResourceObject != null && relatedResourceObject instanceof JSONObject) {
			this.relatedResource = new ResourceSummary();
			this.relatedResource.decode((JSONObject)relatedResourceObject);
		}
		
		Object createUserObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[3]);
		if (createUserObject != null && createUserObject instanceof JSONObject) {
			this.createUser = new UserSummary();
			this.createUser.decode((JSONObject)createUserObject);
		}
		
		Object relatedDynamicObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[4]);
		if (relatedDynamicObject != null && relatedDynamicObject instanceof JSONObject) {
			// Builds a new Dynamic and decodes into it, so the decoding depth follows the JSON
			// nesting depth.
			this.relatedDynamic = new Dynamic();
			this.relatedDynamic.decode((JSONObject)relatedDynamicObject);
		}
		
		Object contentObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[5]);
		if (contentObject != null && contentObject instanceof String) {
			this.content = (String)contentObject;
		}
		
		Object createTimeObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[6]);
		// Uses the same widening as id: Integer or Long both become long, and other types leave
		// createTime unchanged.
		if (createTimeObject != null && (createTimeObject instanceof Long || createTimeObject instanceof Integer)) {
			this.createTime = ((Number)createTimeObject).longValue();
		}
		
		Object commentCountObject = this.tryGetValue(jsonObject, Dynamic.memberAbbrNames[7]);
		// Accepts only an Integer; any other numeric type leaves commentCount unchanged.
		if (commentCountObject != null && commentCountObject instanceof Integer) {
			this.commentCount = (Integer)commentCountObject;
		}
	}

}
