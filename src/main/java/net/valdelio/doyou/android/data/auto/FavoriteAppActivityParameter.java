/*
 * Adds an optional action-type code to ActivityParameter's JSON form under the key "v". ActionType
 * maps the raw codes in ActionTypeCode to named constants that carry localized labels.
 */
package net.valdelio.doyou.android.data.auto;

import org.json.JSONObject;
import org.json.JSONStringer;

public class FavoriteAppActivityParameter extends ActivityParameter
{
	private static final long serialVersionUID = 1L;
	private static final String[] memberAbbrNames = { "v" };

	public static enum ActionType
	{		
		ViewFavoriteApp ( ActionTypeCode.VIEW_FAVORITE_APP, "查看"), 
		ViewFavoriteAppWithReturn ( ActionTypeCode.VIEW_FAVORITE_APP_WITH_RETURN, "查看并可返回上级") ;
	
		public int code;
		public String localizedName;
		ActionType( int code, String localizedName )
		{
			this.code = code;
			this.localizedName = localizedName;
		}
		/**
		 * Scans both constants in order and returns null for a null or unknown code such as 3.
		 */
		public static ActionType parseCode(Integer code)
		{
			if(code != null)
			{
				for(ActionType enumObject : ActionType.values( ) )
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
	
	public static class ActionTypeCode
	{
		public static final int VIEW_FAVORITE_APP = 1;
		public static final int VIEW_FAVORITE_APP_WITH_RETURN = 2;
	}
	
	public    Integer actionType;
	

	protected void encodeMembers( JSONStringer jw ) throws Exception
	{
		super.encodeMembers(jw);
		
		// Written only when set, so a decoded copy stays null when no action was chosen.
		if(this.actionType != null)
		{
			jw.key( memberAbbrNames[0] );
			trySetValue ( jw, this.actionType);
		}
	}

	protected void decodeMembers( JSONObject jo ) throws Exception
	{
		super.decodeMembers(jo);
		
		Object value = null;
		
    	value = tryGetValue( jo, memberAbbrNames[0]);
		// Only an Integer value is accepted here.
		if(value != null && value instanceof Integer)
		{
			this.actionType = ( Integer )value;
		}
	}
	

}
