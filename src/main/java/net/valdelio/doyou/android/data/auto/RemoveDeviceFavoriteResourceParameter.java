/*
 * Adds no fields. It reuses the resource id handling of RemoveFavoriteResourceParameterBase and
 * only replaces that class's type tag "oc" with "fr".
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RemoveDeviceFavoriteResourceParameter extends RemoveFavoriteResourceParameterBase {

	private static final long serialVersionUID = 1L;

	@Override
	public String getAbbrName() {
		return "fr";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);
	}
}
