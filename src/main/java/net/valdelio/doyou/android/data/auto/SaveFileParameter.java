/*
 * SaveFileParameter carries a file upload, made of raw bytes, a type code and a name, on top of
 * the members that SessionParameter encodes first. The bytes are written as a Base64 string and
 * decoded back into a byte array, while type and name pass through trySetValue and tryGetValue.
 * TypeCode and Type share numbered ranges per media family, with First and Last entries marking
 * the bounds of each range.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.common.utility.Base64;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SaveFileParameter extends SessionParameter {
    private static final long	serialVersionUID	= 1L;

    @Override
	public String getAbbrName()
	{
		return "si";
	}

	/**
	 * Keys by index: 0 data, 1 type, 2 name.
	 */
	private static final String[]	memberAbbrNames	= new String[] { "d", 
                            "t", 
                            "n" };
	
	/**
	 * Codes come in blocks of a hundred per family, and a concrete format lies strictly between
	 * its First and Last bounds, e.g. PNG_IMAGE 102 sits between 100 and 199. The document block
	 * ends at 303 rather than 399.
	 */
	public static class TypeCode {
		public static final int	FIRST_IMAGE	= 100;
		public static final int	JPEG_IMAGE	= 101;
		public static final int	PNG_IMAGE	= 102;
		public static final int	GIF_IMAGE	= 103;
		public static final int	BMP_IMAGE	= 104;
		public static final int	LAST_IMAGE	= 199;
		
		public static final int	FIRST_BINARY	= 200;
		public static final int	APK_BINARY	= 201;
		public static final int	LAST_BINARY	= 299;
		
		public static final int	FIRST_DOCUMENT	= 300;
		public static final int	TEXT_DOCUMENT	= 301;
		public static final int	WORD_DOCUMENT	= 302;
		public static final int	LAST_DOCUMENT	= 303;
		
		public static final int	FIRST_AUDIO	= 400;
		public static final int	MP3_AUDIO	= 401;
		public static final int	LAST_AUDIO	= 499;
		
		public static final int	FIRST_VIDEO	= 500;
		public static final int	LAST_VIDEO	= 599;
	}
	
	public enum Type {
		FirstImage(100, "First Image Type"),
		JpegImage(101, "jpg"),
		PngImage(102, "png"),
		GifImage(103, "gif"),
		BmpImage(104, "bmp"),
		LastImage(199, "Last Image Type"),
		
		FirstBinary(200, "First Binary Type"),
		ApkBinary(201, "apk"),
		LastBinary(299, "Last Binary Type"),
		
		FirstDocument(300, "First Document Type"),
		TextDocument(301, "txt"),
		WordDocument(302, "doc"),
		LastDocument(303, "Last Document Type"),
		
		FirstAudio(400, "First Audio Type"),
		Mp3Audio(401, "mp3"),
		LastAudio(499, "Last Audio Type"),
		
		FirstVideo(500, "First Video Type"),
		LastVideo(599, "Last Video Type");

		public int	code;
		public String	localizedName;

		private Type(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Returns the entry whose code matches, bound entries included, e.g. 199 gives LastImage;
		 * null or an unlisted code such as 105 gives null.
		 */
		public static Type parseCode(Integer code) {
			if (code == null)	return null;
			Type[] values = Type.values();
			for (Type v : values) {
				if (v.code == code)	return v;
			}
			
			return null;
		}
	}

	// member 0 data, resource bytes, sent as base64
	public byte[]	data;

	// member 1 type, resource type.
	public Integer	type;

	// member 2 name
	public String	name;

	@Override
	protected void encodeMembers(JSONStringer js) throws Exception {
		super.encodeMembers(js);

		// A zero-length array is treated like null and no "d" key is written, so it decodes back
		// with data still null.
		if (data != null	&& data.length > 0) {
			js.key(memberAbbrNames[0]);
			// Written through js.value rather than trySetValue, so the JSON holds the Base64 text.
			js.value(Base64.encodeBytes(data));
		}

		if (type != null) {
			js.key(memberAbbrNames[1]);
			trySetValue(js, type);
		}

		if (name != null) {
			js.key(memberAbbrNames[2]);
			trySetValue(js, name);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jo) throws Exception {
		super.decodeMembers(jo);

		{
			Object val = tryGetValue(jo, memberAbbrNames[0]);
			// The value is cast to String without a type check, so a non-string under "d" throws
			// ClassCastException out of decodeMembers. An empty string leaves data unchanged.
			if (val != null	&& !((String)val).isEmpty()) {
				data = Base64.decode((String)val);
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[1]);
			if (val != null	&& val instanceof Integer) {
				type = (Integer)val;
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[2]);
			if (val != null	&& val instanceof String) {
				name = (String)val;
			}
		}
	}

}
