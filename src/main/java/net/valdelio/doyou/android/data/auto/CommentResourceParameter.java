/*
 * Carries a resource id and comment text along with the session fields inherited from
 * SessionParameter, written to and read from JSON under short keys. encodeMembers writes the
 * parent's members first, then each non-null field. decodeMembers reads the parent's members
 * first, then sets each field only when its key holds a value of the expected type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CommentResourceParameter extends SessionParameter {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Keys by position: index 0 is resourceId and index 1 is comment, so encode and decode must
	 * use the same index for a field.
	 */
	private static final String[] memberAbbrNames = new String[] {
		"f", 
		"c"
	};
	
	@Override
	public String getAbbrName() {
		return "cz";
	}

	public Long resourceId;
	
	public String comment;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		if (this.resourceId != null) {
			jsonStringer.key(CommentResourceParameter.memberAbbrNames[0]);
			this.trySetValue(jsonStringer, this.resourceId);
		}
		
		if (this.comment != null) {
			jsonStringer.key(CommentResourceParameter.memberAbbrNames[1]);
			this.trySetValue(jsonStringer, this.comment);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		
		Object resourceIdObject = this.tryGetValue(jsonObject, CommentResourceParameter.memberAbbrNames[0]);
		// Accepts Integer as well as Long, so a small id is widened to long; any other type, such
		// as a String or Double, leaves resourceId unchanged.
		if (resourceIdObject != null && (resourceIdObject instanceof Long || resourceIdObject instanceof Integer)) {
			this.resourceId = ((Number)resourceIdObject).longValue();
		}
		
		Object commentObject = this.tryGetValue(jsonObject, CommentResourceParameter.memberAbbrNames[1]);
		if (commentObject != null && commentObject instanceof String) {
			this.comment = (String)commentObject;
		}
	}

}
