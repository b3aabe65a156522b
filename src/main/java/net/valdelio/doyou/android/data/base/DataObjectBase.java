/*
 * Gives data objects a JSON round trip and a way to travel inside an Android Intent as a string
 * extra. encode opens an object, calls the subclass hook encodeMembers and closes the object,
 * while decode passes the parsed object to decodeMembers. Subclasses therefore write and read
 * their own keys with trySetValue and tryGetValue. The Intent methods store and read that JSON
 * under a key built from the runtime class name.
 */
package net.valdelio.doyou.android.data.base;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DataObjectBase extends net.valdelio.doyou.common.data.out.base.DataObjectBase {

	private static final long serialVersionUID = 1L;

	private static final String PARAMETER_NAME_PREFIX = "DoyouParameter_";

	public String toJsonString() throws Exception {
		JSONStringer jsonStringer = new JSONStringer();
		this.encode(jsonStringer);
		return jsonStringer.toString();
	}

	public String toJsonString(String encoding) throws Exception {
		// Round-trips through bytes in the named charset, so characters it cannot represent come
		// back replaced; an unknown charset name throws.
		return new String(this.toJsonString().getBytes(encoding), encoding);
	}

	public String toUtf8JsonString() throws Exception {
		return this.toJsonString("UTF-8");
	}

	public void parseJsonString(String jsonString) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		this.decode(jsonObject);
	}

	public void encode(JSONStringer stringer) throws Exception {
		stringer.object();
		encodeMembers(stringer);
		stringer.endObject();
	}

	public void decode(JSONObject jsonObject) throws Exception {
		decodeMembers(jsonObject);
	}

	protected void encodeMembers(JSONStringer stringer) throws Exception {
	}

	/**
	 * Returns null when the key is absent or when get throws, while a key holding JSON null yields
	 * JSONObject.NULL rather than null.
	 */
	protected Object tryGetValue(JSONObject jsonObject, final String abbrName) {
		Object rtnValue = null;
		if (jsonObject.has(abbrName)) {
			try {
				rtnValue = jsonObject.get(abbrName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rtnValue;
	}

	/**
	 * Nested DataObjectBase values and arrays of them are written through their own encode, giving
	 * nested objects and a JSON array; any other value goes to stringer.value as is.
	 */
	protected void trySetValue(JSONStringer stringer, Object value) throws Exception {
		if (value == null) {
			stringer.value(null);
		} else if (value instanceof DataObjectBase) {
			DataObjectBase o = (DataObjectBase) value;
			o.encode(stringer);
		} else if (value instanceof DataObjectBase[]) {
			DataObjectBase[] o = (DataObjectBase[]) value;

			stringer.array();
			for (DataObjectBase item : o) {
				item.encode(stringer);
			}
			stringer.endArray();
		} else {
			stringer.value(value);
		}
	}

	protected void decodeMembers(JSONObject jsonObject) throws Exception {
	}

	public String getIntentExtraParameterName() {
		// For example, a WebviewActivityParameter uses the key
		// DoyouParameter_WebviewActivityParameter, so the sender and the receiver must use the
		// same class.
		return PARAMETER_NAME_PREFIX + this.getClass().getSimpleName();
	}

	public void parseIntentParameter(Intent intent) {
		if (intent != null) {
			String name = this.getIntentExtraParameterName();
			String data = intent.getStringExtra(name);
			if (data != null) {
				try {
					this.parseJsonString(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setIntentParameter(Intent intent) {
		if (intent != null) {
			String name = this.getIntentExtraParameterName();
			try {
				intent.putExtra(name, this.toJsonString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
