/*
 * Adds a nested ResourceSummary to SnsActivityParameter, written as a sub-object under key "r". It
 * does not override getAbbrName, so it inherits the tag of its parent chain.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;

public class ShareActivityParameter extends SnsActivityParameter {
	private static final long serialVersionUID = 1L;
	
	private static final String[] memberAbbrNames = { "r" };
	
	public ResourceSummary resource;

	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);

		if (this.resource != null) {
			jsonStringer.key(memberAbbrNames[0]);
			this.resource.encode(jsonStringer);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		// A fresh ResourceSummary replaces any earlier one and is filled from the nested object. A
		// value that is not an object leaves the field untouched.
		if (obj != null && obj instanceof JSONObject) {
			resource = new ResourceSummary();
			resource.decode((JSONObject) obj);
		}
	}
}
