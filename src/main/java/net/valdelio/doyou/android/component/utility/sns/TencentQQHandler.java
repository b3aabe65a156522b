/*
 * Fetches a QQ user's openid and profile summary from the QQ Graph endpoints using an access
 * token. Each method builds a query string with StrUtils, sends it through
 * NetworkUtils.sendSyncRequest and reads the result straight from the returned ResultEx, handing
 * the text to TencentQQUtils for parsing. Callers get the openid first, because
 * getTencentQQUserInfo needs it as a parameter. Both methods return null when the request fails or
 * yields no data.
 */
package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;

import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.utility.StrUtils;

public class TencentQQHandler {
	
	public static final String GET_OPEN_ID_URL = "https://graph.qq.com/oauth2.0/me?";
	
	public static final String GET_USER_INFO_URL = "https://graph.qq.com/user/get_simple_userinfo?";
	
	// 获取openid
	public static String getTencentQQOpenId(Context context, String accessToken) {
		// Only the access token is sent, and the openid is later cut out of the response text by
		// TencentQQUtils.getOpenIdFromURL.
		String parameter = StrUtils.appendURLParameters(TencentQQUtils.TENCENT_QQ_PARAMETER_ACCESS_TOKEN, accessToken);
		String url = StrUtils.append(GET_OPEN_ID_URL, parameter);
		
		ResultEx resultEx = NetworkUtils.sendSyncRequest(context, url, true);
		
		String openid = null;
		
		if(resultEx.isSuccess() && resultEx.data != null){
			String result = resultEx.data.toString();
			openid = TencentQQUtils.getOpenIdFromURL(result);
		}
		
		return openid;
	}
	
	// 获取qqUserSummary
	public static UserSummary getTencentQQUserInfo(Context context, String accessToken, String openid) {
		// Besides the token and openid, the app id goes as oauth_consumer_key and format=json asks
		// for a JSON body, which getTencentQQUserSummary parses.
		String parameter = StrUtils.appendURLParameters(TencentQQUtils.TENCENT_QQ_PARAMETER_ACCESS_TOKEN, accessToken, 
				"oauth_consumer_key", TencentQQUtils.TENCENT_QQ_CLIENT_ID, 
				TencentQQUtils.TENCENT_QQ_PARAMETER_OPEN_ID, openid, "format", "json");
		String url = StrUtils.append(GET_USER_INFO_URL, parameter);
		ResultEx resultEx = NetworkUtils.sendSyncRequest(context, url, true);
		
		UserSummary tencentQQInfo = null;
		if(resultEx.isSuccess() && resultEx.data != null){
			String result = resultEx.data.toString();
			tencentQQInfo = TencentQQUtils.getTencentQQUserSummary(result);
		}
		
		return tencentQQInfo;
	}
	
}
