/*
 * Holds an id and a byte array and converts them to and from JSON, carrying the bytes as a Base64
 * string under the key "d".
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;
import net.valdelio.doyou.common.utility.Base64;

import org.json.JSONObject;
import org.json.JSONStringer;

public class File extends DataObjectBase
{
	//object name abbreviation
	public String getAbbrName()
	{
		return "fi";
	}

	private static final long serialVersionUID = 1L;
	//used to encode object members into shorter json name
	private static final String[] memberAbbrNames = { "i", "d" };

	
	public    Long id;
	public    byte[] data;
	

	/**
	 * An empty array is treated like null and omitted, so after a round trip data is null rather
	 * than an empty array.
	 */
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.id != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.id);
		}
	   	
		// binary data is written as a Base64 string
		if(this.data != null && this.data.length > 0 )
		{
			jw.key( memberAbbrNames[1] );
			jw.value(Base64.encodeBytes(this.data));
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		// Integer or Long ids are both widened to long.
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.id = ( ( Number ) value ).longValue();
		}
    	value = tryGetValue( jo, memberAbbrNames[1]);
		// A non-empty string is decoded back into bytes; an empty string leaves data unset.
		if(value != null && !( ( String ) value ).isEmpty())
		{
			this.data = Base64.decode(( String ) value );
		}
	}
	

}
