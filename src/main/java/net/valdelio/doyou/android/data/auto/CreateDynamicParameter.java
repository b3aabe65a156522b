/*
 * Carries a content string with the session fields under key "c". It is written only when non-null
 * and read back only when the stored value is a String.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CreateDynamicParameter extends SessionParameter {
	
	private static final long serialVersionUID = 1L;

	private static final String[] memberAbbrNames = new String[] {
		"c"
	};
	
	@Override
	public String getAbbrName() {
		return "cc";
	}

	public String content;
	
	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
		
		if (this.content != null) {
			jsonStringer.key(CreateDynamicParameter.memberAbbrNames[0]);
			this.trySetValue(jsonStringer, this.content);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		
		Object contentObject = this.tryGetValue(jsonObject, CreateDynamicParameter.memberAbbrNames[0]);
		// A missing key or a non-String value, e.g. a number, leaves content as it was.
		if (contentObject != null && contentObject instanceof String) {
			this.content = (String)contentObject;
		}
	}

}
