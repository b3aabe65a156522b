/*
 * Holds the QQ app constants and the parsing and validity checks used by the QQ sign-in code.
 * getTencentQQAuthFromURL turns the redirect URL into a TencentQQAuth with an expiry time, and
 * isAuthValild checks a stored or given token against that time. getOpenIdFromURL and
 * getTencentQQUserSummary turn the raw text of the two Graph responses into an openid and a
 * UserSummary. Text that fails to parse as JSON gives null instead of an exception.
 */
package net.valdelio.doyou.android.component.utility.sns;

import java.util.HashMap;

import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.data.MyJSONObject;
import net.valdelio.doyou.android.data.auto.TencentQQAuth;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

import org.json.JSONException;

public class TencentQQUtils {

	public static final String TENCENT_QQ_CLIENT_ID = "YOUR_QQ_APP_ID";	// app key
	public static final String TENCENT_QQ_0AUTH_CONSUMER_KEY = "YOUR_QQ_APP_SECRET";	// app secret
	public static final String TENCENT_QQ_REDIRECT_URL = "http://open.z.qq.com/moc2/success.jsp";
	public static final String TENCENT_QQ_REDIRECT_URL2 = "http://qzs.qq.com/open/mobile/login/proxy.html?";
	public static final String TENCENT_QQ_PARAMETER_ACCESS_TOKEN = "access_token";
	public static final String TENCENT_QQ_PARAMETER_EXPIRES_IN = "expires_in";
	public static final String TENCENT_QQ_PARAMETER_OPEN_ID = "openid";
	/**
	 * This request code is passed to startActivityForResult in TencentQQSns.authorize so the auth
	 * result can be matched when it returns.
	 */
	public static final int TENCENT_QQ_AUTH_REQUEST_CODE = 15683;
	
	public static final String TENCENT_QQ_OAUTH2_URL = "https://graph.qq.com/oauth2.0/authorize";
	

	public static TencentQQAuth getTencentQQAuthFromURL(String url) {
		// The token and expires_in are pulled from the redirect URL's parameters. Missing keys
		// leave those fields null, which TencentQQSns.onActivityResult treats as failure.
		HashMap<String, String> parameters = StrUtils.getQQAuthParameters(url);

		TencentQQAuth tencentQQAuth = new TencentQQAuth();
		tencentQQAuth.accessToken = parameters.get(TENCENT_QQ_PARAMETER_ACCESS_TOKEN);
		tencentQQAuth.expiresIn = parameters.get("expires_in");
		// TimeUtils derives the stored expiresTime from expiresIn, and isAuthValild later checks
		// expiresTime, not expiresIn.
		tencentQQAuth.expiresTime = TimeUtils.getSnsTokenExpiresTime(tencentQQAuth.expiresIn);

		return tencentQQAuth;
	}

	public static boolean isAuthValild() {

		TencentQQAuth tencentQQAuth = SocialPreferenceUtils.getTencentQQAuth();
		return isAuthValild(tencentQQAuth);
	}

	public static boolean isAuthValild(TencentQQAuth tencentQQAuth) {

		// All four conditions must hold: even a token that is present counts as invalid when
		// expiresTime is null.
		return tencentQQAuth != null && tencentQQAuth.accessToken != null && tencentQQAuth.expiresTime != null && !TimeUtils.isExpired(tencentQQAuth.expiresTime);
	}

	public static String getLoginUsername(String openId) {

		// A null openid yields null instead of the string "qq:null".
		return openId != null ? "qq:" + openId : null;
	}

	public static String getOpenIdFromURL(String url) {

		MyJSONObject userObject = null;

		if (url != null) {
			// Only the span from the first "{" through the first "}" is parsed. For
			// "x{"openid":"A"}y", headIndex is 1 and lastIndex is 14 + 1 = 15, so substring(1, 15)
			// gives {"openid":"A"}.
			int headIndex = url.indexOf("{");
			int lastIndex = url.indexOf("}") + 1;
			// A "{" at index 0, a missing brace (indexOf gives -1) or a "}" before the "{" fails
			// this test, and the method returns null.
			if (lastIndex > headIndex && headIndex > 0) {
				String s = url.substring(headIndex, lastIndex);
				try {
					userObject = new MyJSONObject(s);
					return userObject.getString(TENCENT_QQ_PARAMETER_OPEN_ID);
				} catch (Exception e) {
					SystemUtil.handleException(e);
				}
			}

		}

		return null;
	}

	public static UserSummary getTencentQQUserSummary(String info) {

		MyJSONObject userObject = null;
		try {
			userObject = new MyJSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (userObject != null) {
			// ret 0 marks a successful profile response, and any other value returns null.
			int ret = userObject.getInt("ret");
			if(ret == 0){
				String nickName = userObject.getString("nickname");
				
				UserSummary qqInfo = new UserSummary();
				if (StrUtils.isEmpty(nickName)) {
					// An empty nickname is replaced with a fixed prefix plus
					// NumberUtils.random(1000, 9999), so the summary always gets some nickname.
					qqInfo.nickname = "兜友" + NumberUtils.random(1000, 9999);
				} else {
					qqInfo.nickname = nickName.trim();
				}
				
				// Only the two gender strings compared below set gender, to 1 or 2. Any other
				// value leaves the UserSummary default.
				String gender = userObject.getString("gender");
				if (gender != null) {
					if ("男".equals(gender)) {
						qqInfo.gender = 1;
					} else if ("女".equals(gender)) {
						qqInfo.gender = 2;
					}
				}
				// The figureurl_qq_2 avatar is preferred, and figureurl_qq_1 is used only when the
				// former is null.
				qqInfo.avatarUrl = userObject.getString("figureurl_qq_2");
				if(qqInfo.avatarUrl == null){
					qqInfo.avatarUrl = userObject.getString("figureurl_qq_1");
				}

				return qqInfo;
			}
			
		}

		return null;
	}
	
}
