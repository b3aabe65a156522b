/*
 * Holds paging options for a user list request: a count, a last id, a cursor and an offset. Each
 * is optional and is written under "c", "l", "u" or "o" only when non-null. Decoding reads each
 * key back with a type check and leaves absent fields untouched.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class UserListQueryParameter extends DataObjectBase {

	private static final long serialVersionUID = 1;

	private static final String[] memberAbbrNames = { "c", "l", "u", "o" };

	public Integer count;
	public Long lastId;
	public Long cursor;
	public Integer offset;

	public String getAbbrName() {
		return "ul";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		if (count != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, count);
		}

		if (lastId != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, lastId);
		}

		if (cursor != null) {
			stringer.key(memberAbbrNames[2]);
			trySetValue(stringer, cursor);
		}

		if (offset != null) {
			stringer.key(memberAbbrNames[3]);
			trySetValue(stringer, offset);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject;

		dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		if (dataObject != null && dataObject instanceof Integer) {
			count = (Integer) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[1]);
		// The two Long fields accept either Long or Integer, so a value held as an Integer, such
		// as 42, is still taken and widened to 42L through longValue().
		if (dataObject != null
				&& (dataObject instanceof Long || dataObject instanceof Integer)) {
			lastId = ((Number) dataObject).longValue();
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[2]);
		if (dataObject != null
				&& (dataObject instanceof Long || dataObject instanceof Integer)) {
			cursor = ((Number) dataObject).longValue();
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[3]);
		// offset, like count, accepts only an Integer and has no Long fallback, so a value
		// returned as Long is dropped.
		if (dataObject != null && dataObject instanceof Integer) {
			offset = (Integer) dataObject;
		}

	}

}
