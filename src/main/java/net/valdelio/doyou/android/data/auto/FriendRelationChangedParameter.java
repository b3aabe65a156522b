/*
 * Carries a user id and a relation code, encoding them to JSON as "i" and "r" after
 * DataObjectBase's own members.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FriendRelationChangedParameter extends DataObjectBase 
{
	private static final long serialVersionUID = 1L;
	//used to encode object members into shorter json name
	private static final String[] memberAbbrNames = { "i", "r" };

	
	public    Long userId;
	public    Integer relation;
	

	/**
	 * Null fields are skipped rather than written, so a missing key on decode means the field was
	 * null.
	 */
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.userId != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.userId);
		}
	   	
		if(this.relation != null)
		{
			jw.key( memberAbbrNames[1] );
			trySetValue ( jw, this.relation);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	// userId accepts an Integer or Long and widens it; relation below accepts only an Integer.
    	value = tryGetValue( jo, memberAbbrNames[0]);
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.userId = ( ( Number ) value ).longValue();
		}
    	value = tryGetValue( jo, memberAbbrNames[1]);
		if(value != null && value instanceof Integer)
		{
			this.relation = ( Integer )value;
		}
	}
	

}
