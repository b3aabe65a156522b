package net.valdelio.doyou.android.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient reader over a JSONObject: a missing key (or a JSON null) reads as null, or as 0 for
 * getInt, instead of throwing. The wrapped object can be re-pointed with setJSONObject, so one
 * wrapper can walk the elements of an array.
 */
public class MyJSONObject {

	private JSONObject jsonObject;

	public MyJSONObject(String json) throws JSONException {
		jsonObject = new JSONObject(json);
	}

	/**
	 * Wraps the same JSONObject as the given wrapper.
	 */
	public MyJSONObject(MyJSONObject other) {
		jsonObject = other.jsonObject;
	}

	public void setJSONObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * The value as it was parsed (String, Integer, Long, Double, Boolean, JSONObject or
	 * JSONArray), or null.
	 */
	public Object get(String key) {
		Object value = jsonObject.opt(key);
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * The value as text, e.g. a numeric id 1234 gives "1234"; null when missing.
	 */
	public String getString(String key) {
		Object value = get(key);
		return value != null ? value.toString() : null;
	}

	/**
	 * The value as an int, with numeric text converted; 0 when missing or not a number.
	 */
	public int getInt(String key) {
		return jsonObject.optInt(key, 0);
	}

	/**
	 * The array, or null when missing or not an array.
	 */
	public JSONArray getJSONArray(String key) {
		return jsonObject.optJSONArray(key);
	}
}
