/*
 * Adds no fields, and both overrides only delegate to ChannelActivityParameter, so its encoded
 * members match the parent's exactly.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RecommendedResourceActivityParameter extends ChannelActivityParameter {

	private static final long serialVersionUID = 1L;

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);
	}
}
