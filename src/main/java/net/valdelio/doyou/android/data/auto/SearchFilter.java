/*
 * SearchFilter describes a single search criterion: a type code saying what to match and a
 * filterKey string giving the value. Both members are optional, are written under "t" and "v" only
 * when set, and are read back only when the value has the expected type.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SearchFilter extends DataObjectBase {
    private static final long	serialVersionUID	= 1L;

	public String getAbbrName()
	{
		return "sf";
	}

	/**
	 * Keys by index: 0 type, 1 filterKey.
	 */
	private static final String[]	memberAbbrNames	= new String[] { "t", 
                            "v" };
	
	/**
	 * Codes 1 to 8, each equal to the code of the Type entry with the matching name.
	 */
	public static class TypeCode {
		public static final int	DEVICE_MODEL	= 1;
		public static final int	PROFESSION	= 2;
		public static final int	AREA	= 3;
		public static final int	CONSTELLATION	= 4;
		public static final int	MALE	= 5;
		public static final int	FEMALE	= 6;
		public static final int	USER_NICKNAME	= 7;
		public static final int	RESOURCE_NAME	= 8;
	}
	
	public enum Type {
		DeviceModel(1, "用户机型"),
		Profession(2, "用户职业"),
		Area(3, "用户地区"),
		Constellation(4, "用户星座"),
		Male(5, "用户性别男"),
		Female(6, "用户性别女"),
		UserNickname(7, "用户昵称"),
		ResourceName(8, "资源名称");

		public int	code;
		public String	localizedName;

		private Type(int code, String localizedName) {
			this.code = code;
			this.localizedName = localizedName;
		}

		/**
		 * Linear search over all entries; parseCode(7) gives UserNickname, while null, 0 or 9 give
		 * null. The null check comes first because the == comparison unboxes the argument.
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

	// member 0 type
	public Integer	type;

	// member 1 filterKey
	public String	filterKey;

	@Override
	protected void encodeMembers(JSONStringer js) throws Exception {
		super.encodeMembers(js);

		if (type != null) {
			js.key(memberAbbrNames[0]);
			trySetValue(js, type);
		}

		if (filterKey != null) {
			js.key(memberAbbrNames[1]);
			trySetValue(js, filterKey);
		}
	}

	@Override
	protected void decodeMembers(JSONObject jo) throws Exception {
		super.decodeMembers(jo);

		{
			Object val = tryGetValue(jo, memberAbbrNames[0]);
			// A value of another type leaves type unchanged.
			if (val != null	&& val instanceof Integer) {
				type = (Integer)val;
			}
		}

		{
			Object val = tryGetValue(jo, memberAbbrNames[1]);
			if (val != null	&& val instanceof String) {
				filterKey = (String)val;
			}
		}
	}

}
