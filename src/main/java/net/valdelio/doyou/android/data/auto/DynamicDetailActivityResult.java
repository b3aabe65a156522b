/*
 * Serializes a result with two optional values, a Long id and an Integer count, on top of
 * ActivityResult's own members, using the keys "d" and "c".
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DynamicDetailActivityResult extends ActivityResult
{
	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = { "d", "c" };

	
	public    Long dynamicId;
	public    Integer commentCount;

	/**
	 * Skips any null member, so decoding this output leaves that field null.
	 */
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.dynamicId != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.dynamicId);
		}
	   	
		if(this.commentCount != null)
		{
			jw.key( memberAbbrNames[1] );
			trySetValue ( jw, this.commentCount);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		// Either numeric box is widened to long, so an id sent as a small Integer still decodes.
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.dynamicId = ( ( Number )value ).longValue();
		}
    	value = tryGetValue( jo, memberAbbrNames[1]);
		if(value != null && value instanceof Integer)
		{
			this.commentCount = ( Integer )value;
		}
	}
	

}
