/*
 * Bundles an array of Cluster objects, a thumbnail URL string and two counts into one JSON object
 * under keys "c", "u", "o" and "s", after whatever the base class writes. Every member is
 * optional: encoding skips null fields and an empty cluster array. Decoding assigns a field only
 * when its key holds the expected type.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserClusterDetail extends DataObjectBase {

	private static final long serialVersionUID = 1;

	private static final String[] memberAbbrNames = { "c", "u", "o", "s" };

	public Cluster[] clusters;
	public String clusterThumbUrl;
	public Integer followerCount;
	public Integer fansCount;

	public String getAbbrName() {
		return "gl";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		// Each Cluster writes itself as a nested object through its own encode. A null element is
		// written as JSON null so indexes stay aligned, and a null or empty array writes no key.
		if (clusters != null && clusters.length > 0) {
			stringer.key(memberAbbrNames[0]);
			stringer.array();

			for (Cluster entity : clusters) {
				if (entity == null) {
					stringer.value(null);
				} else {
					entity.encode(stringer);
				}
			}

			stringer.endArray();
		}

		if (clusterThumbUrl != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, clusterThumbUrl);
		}

		if (followerCount != null) {
			stringer.key(memberAbbrNames[2]);
			trySetValue(stringer, followerCount);
		}

		if (fansCount != null) {
			stringer.key(memberAbbrNames[3]);
			trySetValue(stringer, fansCount);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject;

		dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		// A non-array value under "c" is ignored and clusters keeps its previous value. Inside the
		// array, any element that is not a JSON object, JSON null included, becomes a null slot.
		if (dataObject != null && dataObject instanceof JSONArray) {
			List<Cluster> list = new ArrayList<Cluster>();
			JSONArray jsonArray = (JSONArray) dataObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = jsonArray.get(i);
				if (obj != null && obj instanceof JSONObject) {
					Cluster instance = new Cluster();
					instance.decode((JSONObject) obj);
					list.add(instance);
				} else {
					list.add(null);
				}
			}
			clusters = list.toArray(new Cluster[0]);
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (dataObject != null && dataObject instanceof String) {
			clusterThumbUrl = (String) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[2]);
		// The counts are accepted only as Integer objects; a value that tryGetValue returns as any
		// other Number type, such as Long, is skipped.
		if (dataObject != null && dataObject instanceof Integer) {
			followerCount = (Integer) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[3]);
		if (dataObject != null && dataObject instanceof Integer) {
			fansCount = (Integer) dataObject;
		}

	}

}
