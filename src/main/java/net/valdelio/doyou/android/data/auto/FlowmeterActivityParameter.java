/*
 * Adds no members: JSON encoding and decoding pass straight to ChannelActivityParameter, so only
 * the class type sets it apart.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FlowmeterActivityParameter extends ChannelActivityParameter 
{
	private static final long serialVersionUID = 1L;
	

	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
	}
	

}
