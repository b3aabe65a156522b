/*
 * Pairs a resource summary with the user who commented on it, the comment text and an integer
 * appraisement, and converts them to and from a JSON object. It uses one-letter keys written after
 * the DataObjectBase members. The nested summaries encode and decode themselves through their own
 * calls. An absent or mistyped entry leaves the matching field unchanged.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RecommendedResource extends DataObjectBase {
	public ResourceSummary resource;
	public UserSummary commentUser;
	public String commentContent;
	/**
	 * Holds an Appraisement code. Appraisement.parseCode turns it into the enum constant, and
	 * gives null for a value such as 3 that matches no constant.
	 */
	public Integer appraisement;

	private static final long serialVersionUID = 1L;

	/**
	 * encodeMembers and decodeMembers look these keys up by position, so inserting a name here
	 * would shift every later field onto the wrong key.
	 */
	private static final String memberAbbrNames[] = { "r", /* resource */"u", /* commentUser */"c", /* commentContent */
	"a" /* appraisement */};

	public String getAbbrName() {
		return "rrr";
	}

	@Override
	protected void encodeMembers(JSONStringer out) throws Exception {
		super.encodeMembers(out);

		if (resource != null) {
			out.key(memberAbbrNames[0]);
			resource.encode(out);
		}

		if (commentUser != null) {
			out.key(memberAbbrNames[1]);
			commentUser.encode(out);
		}

		if (commentContent != null) {
			out.key(memberAbbrNames[2]);
			trySetValue(out, commentContent);
		}

		if (appraisement != null) {
			out.key(memberAbbrNames[3]);
			trySetValue(out, appraisement);
		}
	}

	@Override
	protected void decodeMembers(JSONObject in) throws Exception {
		super.decodeMembers(in);

		Object value = tryGetValue(in, memberAbbrNames[0]);
		if (value != null && value instanceof org.json.JSONObject) {
			resource = new ResourceSummary();
			resource.decode((JSONObject) value);
		}

		value = tryGetValue(in, memberAbbrNames[1]);
		if (value != null && value instanceof org.json.JSONObject) {
			commentUser = new UserSummary();
			commentUser.decode((JSONObject) value);
		}

		value = tryGetValue(in, memberAbbrNames[2]);
		if (value != null && value instanceof java.lang.String) {
			commentContent = (String) value;
		}

		value = tryGetValue(in, memberAbbrNames[3]);
		if (value != null && value instanceof java.lang.Integer) {
			appraisement = (Integer) value;
		}
	}

	public static enum Appraisement {
		Like(1, "喜欢"), Dislike(2, "不喜欢");

		private Appraisement(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		public int code;
		public String localizedName;

		/**
		 * Scans values() and compares the codes after unboxing. A null argument returns null
		 * before the loop, so null is never unboxed.
		 */
		public static Appraisement parseCode(Integer code) {
			if (code != null) {
				for (Appraisement value : values()) {
					if (value.code == code) {
						return value;
					}
				}
			}
			return null;
		}
	}

	public static class AppraisementCode {
		public static final int LIKE = 1;
		public static final int DISLIKE = 2;
	}
}
