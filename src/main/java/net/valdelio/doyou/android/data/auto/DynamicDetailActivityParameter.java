/*
 * Holds the inputs for a detail activity as an ActivityParameter that can be written to and read
 * from JSON: an embedded Dynamic object, a show-type code, a view-type code and a message id. The
 * two codes are kept as plain Integers. The nested enums map them back to named constants through
 * parseCode, and ShowTypeCode and ViewTypeCode hold the raw numbers those enums are built from.
 * encodeMembers and decodeMembers extend the parent's JSON handling, writing and reading each
 * member under a one-letter key from memberAbbrNames.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DynamicDetailActivityParameter extends ActivityParameter
{
	private static final long serialVersionUID = 1L;
	/**
	 * Index i is the JSON key for the i-th member in both encode and decode, so reordering this
	 * array changes the keys that are written and read.
	 */
	private static final String[] memberAbbrNames = { "d", "t", "v", "m" };

	public static enum ShowType
	{		
		Dynamic ( ShowTypeCode.DYNAMIC, "动态"), 
		Topic ( ShowTypeCode.TOPIC, "话题") ;
	
		public int code;
		public String localizedName;
		ShowType( int code, String localizedName )
		{
			this.code = code;
			this.localizedName = localizedName;
		}
		/**
		 * Returns the constant whose code equals the argument, or null for a null or unmatched
		 * code. The Integer is unboxed for the comparison, so passing 2 yields Topic.
		 */
		public static ShowType parseCode(Integer code)
		{
			if(code != null)
			{
				for(ShowType enumObject : ShowType.values( ) )
				{
					if( enumObject.code==code)
					{
						return enumObject;
					}
				}
			}
			
			return null;
		}
	}
	
	public static class ShowTypeCode
	{
		public static final int DYNAMIC = 1;
		public static final int TOPIC = 2;
	}
	
	public    Dynamic dynamic;
	public    Integer showType;
	public    Integer viewType;
	public    Long messageId;
	
	public static enum ViewType
	{		
		Notification ( ViewTypeCode.NOTIFICATION, "从消息栏点击查看"), 
		Other ( ViewTypeCode.OTHER, "从其他界面点击查看") ;
	
		public int code;
		public String localizedName;
		ViewType( int code, String localizedName )
		{
			this.code = code;
			this.localizedName = localizedName;
		}
		/**
		 * Same lookup as ShowType: passing 1 yields Notification, and null or an unknown code such
		 * as 3 yields null.
		 */
		public static ViewType parseCode(Integer code)
		{
			if(code != null)
			{
				for(ViewType enumObject : ViewType.values( ) )
				{
					if( enumObject.code==code)
					{
						return enumObject;
					}
				}
			}
			
			return null;
		}
	}
	
	public static class ViewTypeCode
	{
		public static final int NOTIFICATION = 1;
		public static final int OTHER = 2;
	}
	

	/**
	 * Writes these members after the parent's, each only when non-null, so a null field produces
	 * no key at all.
	 */
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
	   	if (this.dynamic != null)
		{
			jw.key( memberAbbrNames[0] );
			this.dynamic.encode( jw );
		}
	   	
		if(this.showType != null)
		{
			jw.key( memberAbbrNames[1] );
			trySetValue ( jw, this.showType);
		}
	   	
		if(this.viewType != null)
		{
			jw.key( memberAbbrNames[2] );
			trySetValue ( jw, this.viewType);
		}
	   	
		if(this.messageId != null)
		{
			jw.key( memberAbbrNames[3] );
			trySetValue ( jw, this.messageId);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	// A member whose key is absent or holds a value of another type keeps its current value;
    	// dynamic is rebuilt as a fresh object from the nested JSON object.
    	value = tryGetValue( jo, memberAbbrNames[0]);
		if(value != null && value instanceof JSONObject)
		{
			this.dynamic = new Dynamic();
			this.dynamic.decode( ( JSONObject )value );
		}
    	value = tryGetValue( jo, memberAbbrNames[1]);
		if(value != null && value instanceof Integer)
		{
			this.showType = ( Integer )value;
		}
    	value = tryGetValue( jo, memberAbbrNames[2]);
		if(value != null && value instanceof Integer)
		{
			this.viewType = ( Integer )value;
		}
    	value = tryGetValue( jo, memberAbbrNames[3]);
		// Accepts Integer as well as Long, since a JSON number small enough for an int may arrive
		// boxed as Integer; both are widened, so 42 becomes 42L.
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.messageId = ( ( Number )value ).longValue();
		}
	}
	

}
