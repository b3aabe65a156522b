/*
 * Carries the id of a resource to remove from favourites, encoded under key "f" after the
 * SessionParameter members. Subclasses inherit this encoding and can replace the "oc" tag, as
 * RemoveDeviceFavoriteResourceParameter does.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RemoveFavoriteResourceParameterBase extends SessionParameter {
	/**
	 * 要移除收藏的资源标识
	 */
	public Long resourceId;

	private static final long serialVersionUID = 1L;

	private static final String memberAbbrNames[] = { "f" /* resourceId */};

	@Override
	public String getAbbrName() {
		return "oc";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (resourceId != null) {
			out.key(memberAbbrNames[0]);
			trySetValue(out, resourceId);
		}
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);

		Object value = tryGetValue(in, memberAbbrNames[0]);
		// Both Integer and Long JSON numbers widen to the stored Long. Any other type leaves
		// resourceId unchanged.
		if (value != null && (value instanceof java.lang.Long || value instanceof java.lang.Integer)) {
			resourceId = ((Number) value).longValue();
		}
	}
}
