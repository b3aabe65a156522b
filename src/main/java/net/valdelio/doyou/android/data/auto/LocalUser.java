/*
 * Carries a user's id, nickname and avatar URL under the short JSON keys "d", "k" and "a", after
 * the base class's members. Each field is written only when non-null. It is read back only when
 * the stored value has the expected type; otherwise it is left unchanged.
 */
package net.valdelio.doyou.android.data.auto;

import android.graphics.drawable.Drawable;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalUser extends DataObjectBase{
	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = new String[] {
		"d", // id
		"k", // nickname
		"a", // avatarUrl
	};
	
	public Long id;
	public String nickname;
	public String avatarUrl;
	
	/**
	 * Neither encodeMembers nor decodeMembers touches this field, so it stays null after decoding
	 * and must be filled in separately.
	 */
	public Drawable avatar;
	
	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception{
		super.encodeMembers(stringer);
		if (id != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, id);
		}
		if (nickname != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, nickname);
		}
		if (avatarUrl != null) {
			stringer.key(memberAbbrNames[2]);
			trySetValue(stringer, avatarUrl);
		}
	}
	
	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
		Object obj = tryGetValue(jsonObject, memberAbbrNames[0]);
		// org.json yields Integer for small numbers and Long for large ones, so both are accepted
		// and widened. For example, 42 arrives as an Integer and becomes 42L.
		if (obj != null && (obj instanceof Long || obj instanceof Integer)) {
			id = ((Number)obj).longValue();
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (obj != null && obj instanceof String) {
			nickname = (String)obj;
		}
		obj = tryGetValue(jsonObject, memberAbbrNames[2]);
		if (obj != null && obj instanceof String) {
			avatarUrl = (String)obj;
		}
	}
}
