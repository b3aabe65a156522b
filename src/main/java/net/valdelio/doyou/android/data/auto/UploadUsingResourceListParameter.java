/*
 * Adds a list of resource summaries to the members inherited from SessionParameter, written and
 * read under key "l". encodeMembers and decodeMembers mirror each other: each lets its super
 * handle the inherited members first, then handles the array, passing every element to that
 * element's own encode or decode.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadUsingResourceListParameter extends SessionParameter {

	private static final long serialVersionUID = 1;

	private static final String[] memberAbbrNames = { "l" };

	public UserOwnedResourceSummary[] usingResourceList;

	@Override
	public String getAbbrName() {
		return "oz";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		// A null or empty array writes no key at all, so after a round trip an empty array comes
		// back as null rather than as a zero-length array.
		if (usingResourceList != null && usingResourceList.length > 0) {
			stringer.key(memberAbbrNames[0]);
			stringer.array();

			for (UserOwnedResourceSummary entity : usingResourceList) {
				if (entity == null) {
					// Writing JSON null keeps each slot in place, so [a, null, b] decodes back to
					// three entries with the middle one null.
					stringer.value(null);
				} else {
					entity.encode(stringer);
				}
			}

			stringer.endArray();
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		if (dataObject != null && dataObject instanceof JSONArray) {
			List<UserOwnedResourceSummary> list = new ArrayList<UserOwnedResourceSummary>();
			JSONArray jsonArray = (JSONArray) dataObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = jsonArray.get(i);
				// Any element that is not a JSON object, including a JSON null, is stored as a
				// null entry, so the decoded array has the same length as the JSON array.
				if (obj != null && obj instanceof JSONObject) {
					UserOwnedResourceSummary instance = new UserOwnedResourceSummary();
					instance.decode((JSONObject) obj);
					list.add(instance);
				} else {
					list.add(null);
				}
			}
			usingResourceList = list.toArray(new UserOwnedResourceSummary[0]);
		}
	}
}
