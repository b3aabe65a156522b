/*
 * Extends SessionParameter with a phone-number string written under the key "p", and reports "pf"
 * as its abbreviated name.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FindPasswordParameter extends SessionParameter 
{
	//action name abbreviation
	@Override
	public String getAbbrName()
	{
		return "pf";
	}

	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = { "p" };

	
	public    String phoneNumber;
	
	
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.phoneNumber != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.phoneNumber);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		// Only a String value is taken; any other type leaves phoneNumber unchanged.
		if(value != null && value instanceof String)
		{
			this.phoneNumber = ( String )value;
		}
	}
	

}
