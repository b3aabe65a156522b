/*
 * Models a folder record with an id, a name, a type code and a nested UserPrivacyItem, and
 * converts it to and from JSON under the keys "i", "n", "t" and "u". The Type enum and the
 * TypeCode constants name the two type codes, and parseCode turns a stored Integer back into the
 * enum. Encoding writes the parent's members first, then each non-null field. Decoding mirrors
 * that order and leaves a field untouched when its key is missing or holds an unexpected type.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FavoriteFolder extends DataObjectBase
{
	//object name abbreviation
	public String getAbbrName()
	{
		return "fl";
	}

	private static final long serialVersionUID = 1L;
	//used to encode object members into shorter json name
	private static final String[] memberAbbrNames = { "i", "n", "t", "u" };

	public static enum Type
	{		
		User ( TypeCode.USER, "用户的收藏夹"), 
		Device ( TypeCode.DEVICE, "设备的收藏夹") ;
	
		public int code;
		public String localizedName;
		Type( int code, String localizedName )
		{
			this.code = code;
			this.localizedName = localizedName;
		}
		/**
		 * Returns null when code is null or matches neither constant, so callers must handle a
		 * null result.
		 */
		public static Type parseCode(Integer code)
		{
			if(code != null)
			{
				for(Type enumObject : Type.values( ) )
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
	
	public static class TypeCode
	{
		public static final int USER = 1;
		public static final int DEVICE = 2;
	}
	
	
	public    Long id;
	public    String name;
	public    Integer type;
	public    UserPrivacyItem userPrivacyItem;
	

	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.id != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.id);
		}
	   	
		if(this.name != null)
		{
			jw.key( memberAbbrNames[1] );
			trySetValue ( jw, this.name);
		}
	   	
		if(this.type != null)
		{
			jw.key( memberAbbrNames[2] );
			trySetValue ( jw, this.type);
		}
	   	
		// The nested item writes its own object right after its key through its own encode.
		if (this.userPrivacyItem != null)
		{
			jw.key( memberAbbrNames[3] );
			this.userPrivacyItem.encode( jw );
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.id = ( ( Number ) value ).longValue();
		}
    	value = tryGetValue( jo, memberAbbrNames[1]);
		if(value != null && value instanceof String)
		{
			this.name = ( String )value;
		}
    	value = tryGetValue( jo, memberAbbrNames[2]);
		if(value != null && value instanceof Integer)
		{
			this.type = ( Integer )value;
		}
    	value = tryGetValue( jo, memberAbbrNames[3]);
		// A new UserPrivacyItem is created only when the key holds a JSON object; otherwise the
		// field keeps its previous value.
		if(value != null && value instanceof JSONObject)
		{
			this.userPrivacyItem = new UserPrivacyItem();
			this.userPrivacyItem.decode( ( JSONObject )value );
		}
	}
	

}
