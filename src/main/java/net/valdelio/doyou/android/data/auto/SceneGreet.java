/*
 * SceneGreet extends AlternativePage with a greeting that is shown either as text or as an image.
 * viewType holds a ViewType code, and imageUrl and content carry the matching payload. The three
 * members are encoded after the AlternativePage members, each only when non-null, and are decoded
 * back only when the value has the expected type.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SceneGreet extends AlternativePage {
    private static final long	serialVersionUID	= 1L;

    @Override
	public String getAbbrName()
	{
		return "sg";
	}

	/**
	 * Keys by index: 0 viewType, 1 imageUrl, 2 content.
	 */
	private static final String[]	memberAbbrNames	= new String[] { "v", 
                            "u", 
                            "c" };
	
	public static class ViewTypeCode {
		public static final int	TEXT	= 1;
		public static final int	IMAGE	= 2;
	}
	
	public enum ViewType {
		Text(1, "文字"),
		Image(2, "图片");

		public int	code;
		public String	localizedName;

		private ViewType(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Maps 1 to Text and 2 to Image; null or any other code, such as 0, yields null.
		 */
		public static ViewType parseCode(Integer code) {
			if (code == null)	return null;
			ViewType[] values = ViewType.values();
			for (ViewType v : values) {
				if (v.code == code)	return v;
			}
			
			return null;
		}
	}

	// member 0 viewType, view type, the code is in ViewTypeCode, the values are in ViewType
	public Integer	viewType;

	// member 1 imageUrl, image url
	public String	imageUrl;

	// member 2 content, text content
	public String	content;

	@Override
	protected void encodeMembers(JSONStringer js) throws Exception {
		super.encodeMembers(js);

		// Each member is checked on its own, so a text greeting can be encoded with no "u" key at
		// all.
		if (viewType != null) {
			js.key(memberAbbrNames[0]);
			trySetValue(js, viewType);
		}

		if (imageUrl != null) {
			js.key(memberAbbrNames[1]);
			trySetValue(js, imageUrl);
		}

		if (content != null) {
			js.key(memberAbbrNames[2]);
			trySetValue(js, content);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jo) throws Exception {
		super.decodeMembers(jo);

		{
			Object val = tryGetValue(jo, memberAbbrNames[0]);
			// A non-Integer value leaves viewType unchanged.
			if (val != null	&& val instanceof Integer) {
				viewType = (Integer)val;
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[1]);
			if (val != null	&& val instanceof String) {
				imageUrl = (String)val;
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[2]);
			if (val != null	&& val instanceof String) {
				content = (String)val;
			}
		}
	}

}
