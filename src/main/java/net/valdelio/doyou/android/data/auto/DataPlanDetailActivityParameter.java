/*
 * Adds no fields of its own: encoding and decoding pass straight through to
 * ResourceDetailActivityParameter, so it carries exactly the parent's members.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DataPlanDetailActivityParameter extends ResourceDetailActivityParameter {
	
	private static final long serialVersionUID = 1L;

	@Override
	protected void encodeMembers(JSONStringer jsonStringer) throws Exception {
		super.encodeMembers(jsonStringer);
	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);
	}

}
