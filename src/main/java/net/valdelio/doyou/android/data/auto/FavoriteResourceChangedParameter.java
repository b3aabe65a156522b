/*
 * Pairs a resource id with an operation code and serializes both to JSON on top of
 * DataObjectBase's members. Operation and OperationCode link each code to a named constant: code 1
 * is Remove and code 2 is Add.
 */
package net.valdelio.doyou.android.data.auto;

import net.valdelio.doyou.android.data.base.DataObjectBase;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FavoriteResourceChangedParameter extends DataObjectBase 
{
	private static final long serialVersionUID = 1L;
	//used to encode object members into shorter json name
	private static final String[] memberAbbrNames = { "i", "o" };

	public static enum Operation
	{		
		Remove ( OperationCode.REMOVE, "删除收藏资源"), 
		Add ( OperationCode.ADD, "添加收藏资源") ;
	
		public int code;
		public String localizedName;
		Operation( int code, String localizedName )
		{
			this.code = code;
			this.localizedName = localizedName;
		}
		/**
		 * Compares against the unboxed int; returns null for null or for any code other than 1 and
		 * 2.
		 */
		public static Operation parseCode(Integer code)
		{
			if(code != null)
			{
				for(Operation enumObject : Operation.values( ) )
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
	
	public static class OperationCode
	{
		public static final int REMOVE = 1;
		public static final int ADD = 2;
	}
	
	
	public    Long resourceId;
	public    Integer operation;
	

	/**
	 * Each field is emitted only when non-null, under the key "i" or "o".
	 */
	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		if(this.resourceId != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.resourceId);
		}
	   	
		if(this.operation != null)
		{
			jw.key( memberAbbrNames[1] );
			trySetValue ( jw, this.operation);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		// resourceId takes an Integer or Long and widens it to long; operation below takes only an
		// Integer.
		if(value != null && (value instanceof Long || value instanceof Integer))
		{
			this.resourceId = ( ( Number ) value ).longValue();
		}
    	value = tryGetValue( jo, memberAbbrNames[1]);
		if(value != null && value instanceof Integer)
		{
			this.operation = ( Integer )value;
		}
	}
	

}
