/*
 * SavedFile holds the id of a stored resource and encodes it under key "i" only when it is set,
 * reading it back as a Long.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SavedFile extends DataObjectBase {
    private static final long	serialVersionUID	= 1L;

	public String getAbbrName()
	{
		return "sv";
	}

	private static final String[]	memberAbbrNames	= new String[] { "i" };
	

	// member 0 id, saved resource id
	public Long	id;

	@Override
	protected void encodeMembers(JSONStringer js) throws Exception {
		super.encodeMembers(js);

		if (id != null) {
			js.key(memberAbbrNames[0]);
			trySetValue(js, id);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jo) throws Exception {
		super.decodeMembers(jo);

		{
			Object val = tryGetValue(jo, memberAbbrNames[0]);
			// org.json yields Integer for small numbers and Long for large ones, so both are
			// accepted and widened, e.g. Integer 42 becomes 42L.
			if (val != null	&& (val instanceof Long || val instanceof Integer)) {
				id = ((Number)val).longValue();
			}
		}
	}

}
