/*
 * Holds eleven string fields and converts them to and from a JSON object keyed by one-letter
 * names. encodeMembers lets the superclass write its members first, then adds a key and value for
 * each non-null field in array order. decodeMembers mirrors this, reading each key and keeping the
 * value only when it is a String. The key array and the field order are paired by index, so the
 * array and both methods must change together.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

public class ServiceRouter extends DataObjectBase {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Key for each field, matched by position: index 0 belongs to defaultRouter and index 10 to
	 * networkIdentifier. The array is private, so a subclass keeps its own array and its own
	 * indexes.
	 */
	private static final String[] memberAbbrNames = { "d", "r", "u", "s", "e", "n", "c", "f", "l", "m", "i" };
	
	/**
	 * Short tag for this type; a subclass that overrides it replaces it, and one that doesn't
	 * inherits it.
	 */
	public String getAbbrName() {
		return "sr";
	}

	public String defaultRouter;
	public String registerRouter;
	public String userRouter;
	public String resourceRouter;
	public String deviceRouter;
	public String dynamicRouter;
	public String configRouter;
	public String fileRouter;
	public String logRouter;
	public String messageRouter;
	public String networkIdentifier;

	/**
	 * Null fields are skipped entirely, so an object with only userRouter set adds just the "u"
	 * key after whatever the superclass wrote.
	 */
	protected void encodeMembers(org.json.JSONStringer jsonStringer) throws Exception {
		// Called first so the superclass members go into the same JSON object ahead of these keys.
		super.encodeMembers(jsonStringer);

		if (this.defaultRouter != null) {
			jsonStringer.key(memberAbbrNames[0]);
			trySetValue(jsonStringer, defaultRouter);
		}

		if (this.registerRouter != null) {
			jsonStringer.key(memberAbbrNames[1]);
			trySetValue(jsonStringer, registerRouter);
		}

		if (this.userRouter != null) {
			jsonStringer.key(memberAbbrNames[2]);
			trySetValue(jsonStringer, userRouter);
		}

		if (this.resourceRouter != null) {
			jsonStringer.key(memberAbbrNames[3]);
			trySetValue(jsonStringer, resourceRouter);
		}

		if (this.deviceRouter != null) {
			jsonStringer.key(memberAbbrNames[4]);
			trySetValue(jsonStringer, deviceRouter);
		}

		if (this.dynamicRouter != null) {
			jsonStringer.key(memberAbbrNames[5]);
			trySetValue(jsonStringer, dynamicRouter);
		}

		if (this.configRouter != null) {
			jsonStringer.key(memberAbbrNames[6]);
			trySetValue(jsonStringer, configRouter);
		}

		if (this.fileRouter != null) {
			jsonStringer.key(memberAbbrNames[7]);
			trySetValue(jsonStringer, fileRouter);
		}

		if (this.logRouter != null) {
			jsonStringer.key(memberAbbrNames[8]);
			trySetValue(jsonStringer, logRouter);
		}

		if (this.messageRouter != null) {
			jsonStringer.key(memberAbbrNames[9]);
			trySetValue(jsonStringer, messageRouter);
		}

		if (this.networkIdentifier != null) {
			jsonStringer.key(memberAbbrNames[10]);
			trySetValue(jsonStringer, networkIdentifier);
		}
	}

	protected void decodeMembers(org.json.JSONObject jsonObject) throws Exception {
		super.decodeMembers(jsonObject);

		// Reused for every lookup; each tryGetValue call overwrites it.
		Object obj = null;

		obj = tryGetValue(jsonObject, memberAbbrNames[0]);

		// A missing key or a non-string value leaves the field as it was, so decoding into an
		// already filled object only overwrites what the JSON supplies.
		if (obj != null && obj instanceof String) {
			defaultRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[1]);

		if (obj != null && obj instanceof String) {
			registerRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[2]);

		if (obj != null && obj instanceof String) {
			userRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[3]);

		if (obj != null && obj instanceof String) {
			resourceRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[4]);

		if (obj != null && obj instanceof String) {
			deviceRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[5]);

		if (obj != null && obj instanceof String) {
			dynamicRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[6]);

		if (obj != null && obj instanceof String) {
			configRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[7]);

		if (obj != null && obj instanceof String) {
			fileRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[8]);

		if (obj != null && obj instanceof String) {
			logRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[9]);

		if (obj != null && obj instanceof String) {
			messageRouter = (String) obj;
		}

		obj = tryGetValue(jsonObject, memberAbbrNames[10]);

		if (obj != null && obj instanceof String) {
			networkIdentifier = (String) obj;
		}

	}
}
