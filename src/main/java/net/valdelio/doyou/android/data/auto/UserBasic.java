/*
 * Extends UserSummary with four optional text fields written under keys "b", "r", "p" and "s" into
 * the same JSON object as the inherited members. Encoding writes a key only for a non-null field.
 * Decoding sets a field only when its key holds a String, so a missing or non-string value leaves
 * the field as it was instead of clearing it.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class UserBasic extends UserSummary {

	private static final long serialVersionUID = 1;

	/**
	 * Index order follows the field order below: index 0 is birthday, 1 region, 2 profession and 3
	 * signature, and encode and decode use the same index for each field.
	 */
	private static final String[] memberAbbrNames = { "b", "r", "p", "s" };

	public String birthday;
	public String region;
	public String profession;
	public String signature;

	@Override
	public String getAbbrName() {
		return "ub";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		if (birthday != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, birthday);
		}

		if (region != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, region);
		}

		if (profession != null) {
			stringer.key(memberAbbrNames[2]);
			trySetValue(stringer, profession);
		}

		if (signature != null) {
			stringer.key(memberAbbrNames[3]);
			trySetValue(stringer, signature);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject;

		dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		if (dataObject != null && dataObject instanceof String) {
			birthday = (String) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (dataObject != null && dataObject instanceof String) {
			region = (String) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[2]);
		if (dataObject != null && dataObject instanceof String) {
			profession = (String) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[3]);
		if (dataObject != null && dataObject instanceof String) {
			signature = (String) dataObject;
		}

	}

}
