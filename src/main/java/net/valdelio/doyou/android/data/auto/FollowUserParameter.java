/*
 * Extends SessionParameter with a single user id under the key "u" and reports "fu" as its
 * abbreviated name.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FollowUserParameter extends SessionParameter 
{
	//action name abbreviation
	@Override
	public String getAbbrName()
	{
		return "fu";
	}

	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = { "u" };

	
	public    Long userId;
	
	
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.userId != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.userId);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		// Integer or Long input is widened to long, so an id of 7 decodes as 7L; other types leave
		// userId unchanged.
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.userId = ( ( Number ) value ).longValue();
		}
	}
	

}
