/*
 * Defines a summary record made of an id, a creating user, content text, a creation time and a
 * comment count, and encodes it to and decodes it from JSON under the short keys in
 * memberAbbrNames. The nested UserSummary is written through its own encode call and rebuilt by
 * calling decode on a fresh instance, so that class defines its nested format.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DynamicSummary extends DataObjectBase 
{
	//object name abbreviation
	public String getAbbrName()
	{
		return "ds";
	}

	private static final long serialVersionUID = 1L;
	//used to encode object members into shorter json name
	private static final String[] memberAbbrNames = { "i", "u", "c", "t", "m" };
	
	public    Long id;
	public    UserSummary createUser;
	public    String content;
	public    Long createTime;
	public    Integer commentCount;
	

	/**
	 * Writes the parent's members first, then each non-null field under its key; a null field
	 * emits nothing.
	 */
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.id != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.id);
		}
	   	
		if (this.createUser != null)
		{
			jw.key( memberAbbrNames[1] );
			this.createUser.encode( jw );
		}
	   	
		if(this.content != null)
		{
			jw.key( memberAbbrNames[2] );
			trySetValue ( jw, this.content);
		}
	   	
		if(this.createTime != null)
		{
			jw.key( memberAbbrNames[3] );
			trySetValue ( jw, this.createTime);
		}
	   	
		if(this.commentCount != null)
		{
			jw.key( memberAbbrNames[4] );
			trySetValue ( jw, this.commentCount);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		// id and createTime accept Integer or Long values and widen them to long.
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.id = ( ( Number ) value ).longValue();
		}
    	value = tryGetValue( jo, memberAbbrNames[1]);
		if(value != null && value instanceof JSONObject)
		{
			this.createUser = new UserSummary();
			this.createUser.decode( ( JSONObject )value );
		}
    	value = tryGetValue( jo, memberAbbrNames[2]);
		if(value != null && value instanceof String)
		{
			this.content = ( String )value;
		}
    	value = tryGetValue( jo, memberAbbrNames[3]);
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.createTime = ( ( Number ) value ).longValue();
		}
    	value = tryGetValue( jo, memberAbbrNames[4]);
		// Only an Integer is taken for the count; any other type leaves the field unchanged.
		if(value != null && value instanceof Integer)
		{
			this.commentCount = ( Integer )value;
		}
	}
	

}
