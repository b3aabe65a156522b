/*
 * SearchResourceParameter adds an array of SearchFilter criteria under key "d" to the members
 * encoded by RequestListParameter. Each filter encodes itself as a nested object, and null entries
 * are written as JSON null. On decoding, every array item becomes either a decoded SearchFilter or
 * null, so the array length and order stay the same.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SearchResourceParameter extends RequestListParameter {
    private static final long	serialVersionUID	= 1L;

    @Override
	public String getAbbrName()
	{
		return "sl";
	}

	private static final String[]	memberAbbrNames	= new String[] { "d" };
	

	// member 0 filters
	public SearchFilter[]	filters;

	@Override
	protected void encodeMembers(JSONStringer js) throws Exception {
		super.encodeMembers(js);

		// An empty array is skipped like null, so it decodes back as null.
		if (filters != null	&& filters.length > 0) {
			js.key(memberAbbrNames[0]);
			js.array();
			for (SearchFilter value : filters) {
				if (value == null) {
					js.value(null);
				} else {
					value.encode(js);
				}
			}
			js.endArray();
		}
	}

	@Override
	protected void decodeMembers(JSONObject jo) throws Exception {
		super.decodeMembers(jo);

		{
			Object val = tryGetValue(jo, memberAbbrNames[0]);
			if (val != null	&& val instanceof JSONArray) {
				List<SearchFilter> valList = new ArrayList<SearchFilter>();
				for (int i = 0; i < ((JSONArray)val).length(); i++) {
					Object item = ((JSONArray)val).get(i);
					// A non-object item yields a null slot instead of an exception, keeping later
					// filters at their original index.
					if (item != null	&& item instanceof JSONObject) {
						SearchFilter rm = new SearchFilter();
						rm.decode((JSONObject)item);
						valList.add(rm);
					} else {
						valList.add(null);
					}
				}
				filters = valList.toArray(new SearchFilter[0]);
			}
		}
	}

}
