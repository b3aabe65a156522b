/*
 * Extends UserBasic with four counts, an array of Cluster objects and three UserPrivacyItem
 * objects, adding keys "e" through "y" to the same JSON object that the parent classes fill.
 * encodeMembers calls super first, so the inherited fields are written before these. decodeMembers
 * likewise lets the parents read first and then picks out its own keys. Nested objects and array
 * elements are handed to their own encode and decode methods.
 */
package net.valdelio.doyou.android.data.auto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserDetail extends UserBasic {

	private static final long serialVersionUID = 1;

	/**
	 * None of these eight keys repeats one of UserBasic's four. Both sets are read from one JSON
	 * object, so a shared key would feed the same value to two fields.
	 */
	private static final String[] memberAbbrNames = { "e", "f", "c", "t", "u",
			"k", "o", "y" };

	public Integer resourceCount;
	public Integer followCount;
	public Integer fanCount;
	public Integer favoriteCount;
	public Cluster[] clusters;
	public UserPrivacyItem resourceUserPrivacyItem;
	public UserPrivacyItem favoriteFolderUserPrivacyItem;
	public UserPrivacyItem newsUserPrivacyItem;

	@Override
	public String getAbbrName() {
		return "ud";
	}

	@Override
	protected void encodeMembers(JSONStringer stringer) throws Exception {
		super.encodeMembers(stringer);

		if (resourceCount != null) {
			stringer.key(memberAbbrNames[0]);
			trySetValue(stringer, resourceCount);
		}

		if (followCount != null) {
			stringer.key(memberAbbrNames[1]);
			trySetValue(stringer, followCount);
		}

		if (fanCount != null) {
			stringer.key(memberAbbrNames[2]);
			trySetValue(stringer, fanCount);
		}

		if (favoriteCount != null) {
			stringer.key(memberAbbrNames[3]);
			trySetValue(stringer, favoriteCount);
		}

		// An empty clusters array writes nothing, so decoding leaves clusters null instead of
		// producing a zero-length array.
		if (clusters != null && clusters.length > 0) {
			stringer.key(memberAbbrNames[4]);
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

		// Each privacy item is written as a nested object by its own encode; a null item writes no
		// key.
		if (resourceUserPrivacyItem != null) {
			stringer.key(memberAbbrNames[5]);
			resourceUserPrivacyItem.encode(stringer);
		}

		if (favoriteFolderUserPrivacyItem != null) {
			stringer.key(memberAbbrNames[6]);
			favoriteFolderUserPrivacyItem.encode(stringer);
		}

		if (newsUserPrivacyItem != null) {
			stringer.key(memberAbbrNames[7]);
			newsUserPrivacyItem.encode(stringer);
		}

	}

	@Override
	protected void decodeMembers(JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		Object dataObject;

		// Each field is assigned only when its key is present with the expected type; otherwise
		// the field keeps its old value, so decoding into a reused instance can mix old and new
		// data.
		dataObject = tryGetValue(jsonObject, memberAbbrNames[0]);
		if (dataObject != null && dataObject instanceof Integer) {
			resourceCount = (Integer) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[1]);
		if (dataObject != null && dataObject instanceof Integer) {
			followCount = (Integer) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[2]);
		if (dataObject != null && dataObject instanceof Integer) {
			fanCount = (Integer) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[3]);
		if (dataObject != null && dataObject instanceof Integer) {
			favoriteCount = (Integer) dataObject;
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[4]);
		if (dataObject != null && dataObject instanceof JSONArray) {
			List<Cluster> list = new ArrayList<Cluster>();
			JSONArray jsonArray = (JSONArray) dataObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = jsonArray.get(i);
				// Non-object elements, JSON null included, are kept as null entries, so the
				// decoded array matches the JSON array in length.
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

		dataObject = tryGetValue(jsonObject, memberAbbrNames[5]);
		// A new UserPrivacyItem is created for each object that is present, replacing any earlier
		// one rather than decoding into it.
		if (dataObject != null && dataObject instanceof JSONObject) {
			resourceUserPrivacyItem = new UserPrivacyItem();
			resourceUserPrivacyItem.decode((JSONObject) dataObject);
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[6]);
		if (dataObject != null && dataObject instanceof JSONObject) {
			favoriteFolderUserPrivacyItem = new UserPrivacyItem();
			favoriteFolderUserPrivacyItem.decode((JSONObject) dataObject);
		}

		dataObject = tryGetValue(jsonObject, memberAbbrNames[7]);
		if (dataObject != null && dataObject instanceof JSONObject) {
			newsUserPrivacyItem = new UserPrivacyItem();
			newsUserPrivacyItem.decode((JSONObject) dataObject);
		}

	}

}
