/*
 * Identifies a favourite folder to remove, sending its id under key "f" after the SessionParameter
 * members, and reports the type tag "rf". The id is decoded from either an Integer or a Long JSON
 * number and widened to Long. Any other type leaves it unchanged.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RemoveDeviceFavoriteFolderParameter extends SessionParameter {
	/**
	 * 收藏夹标识
	 */
	public Long favoriteFolderId;

	private static final long serialVersionUID = 1L;

	private static final String memberAbbrNames[] = { "f" /* favoriteFolderId */};

	@Override
	public String getAbbrName() {
		return "rf";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (favoriteFolderId != null) {
			out.key(memberAbbrNames[0]);
			trySetValue(out, favoriteFolderId);
		}
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);

		Object value = tryGetValue(in, memberAbbrNames[0]);
		if (value != null && (value instanceof java.lang.Long || value instanceof java.lang.Integer)) {
			favoriteFolderId = ((Number) value).longValue();
		}
	}
}
