package net.valdelio.doyou.android.component.utility.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.data.auto.SinaWeiboAuth;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityResult;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.CharsetUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class SinaWeiboSns implements SNS {

	/**
	 * The success redirect that SnsAuthActivity watches for Sina Weibo. The web auth URL must name
	 * it, or the redirect carrying the token is never caught.
	 */
	private static final String SINA_WEIBO_WEB_REDIRECT_URL = "http://www.redirect.example";

	@Override
	public int getHeaderTextResourceId() {

		return R.string.sinaweibo;
	}

	@Override
	public boolean isAuthValild() {

		return SinaWeiboUtils.isAuthValild();
	}

	@Override
	public void authorize(Activity activity) {

		// Tries the Weibo client's single sign-on first; SsoHandler opens the web auth of
		// SnsAuthActivity (through getAuthURL) when no client answers.
		SsoHandler ssoHandler = new SsoHandler(activity, this);
		ssoHandler.authorize();
	}

	@Override
	public void destroy() {

	}

	@Override
	public String getAuthURL() {
		// response_type=token asks for the token itself in the redirect, as
		// SinaWeiboUtils.getSinaWeiboAuthFromURL reads it from the fragment.
		String parameter = StrUtils.appendURLParameters("client_id", SinaWeiboUtils.SINA_WEIBO_API_KEY, "response_type", "token", "display", "mobile", "redirect_uri", CharsetUtils.encodeURL(SINA_WEIBO_WEB_REDIRECT_URL));

		// SINA_WEIBO_OAUTH2_URL already ends with "?".
		return StrUtils.append(SinaWeiboUtils.SINA_WEIBO_OAUTH2_URL, parameter);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (intent != null) {
			SinaWeiboAuth sinaWeiboAuth;
			if (requestCode == SsoHandler.DEFAULT_AUTH_ACTIVITY_CODE) {
				// The Weibo client answers single sign-on with the token in the intent extras.
				sinaWeiboAuth = getSsoAuth(intent);
			} else {
				// Web auth through SnsAuthActivity, under SINA_WEIBO_AUTH_REQUEST_CODE.
				SnsAuthActivityResult authActivityResult = new SnsAuthActivityResult();
				authActivityResult.parseIntentParameter(intent);
				sinaWeiboAuth = authActivityResult.sinaWeiboAuth;
			}

			if (SinaWeiboUtils.isAuthValild(sinaWeiboAuth)) {
				// 成功
				SocialPreferenceUtils.setSinaWeiboAuth(sinaWeiboAuth);
				showSuccess();

				return true;
			}
		}

		// 失败
		showFailed();
		return false;
	}

	private SinaWeiboAuth getSsoAuth(Intent intent) {

		SinaWeiboAuth sinaWeiboAuth = new SinaWeiboAuth();
		sinaWeiboAuth.accessToken = intent.getStringExtra(SinaWeiboUtils.SINA_WEIBO_PARAMETER_ACCESS_TOKEN);
		sinaWeiboAuth.expiresIn = intent.getStringExtra(SinaWeiboUtils.SINA_WEIBO_PARAMETER_EXPIRES_IN);
		sinaWeiboAuth.uid = intent.getStringExtra(SinaWeiboUtils.SINA_WEIBO_PARAMETER_USER_ID);
		sinaWeiboAuth.expiresTime = TimeUtils.getSnsTokenExpiresTime(sinaWeiboAuth.expiresIn);

		return sinaWeiboAuth;
	}

	private void showSuccess() {

		Resources res = SharedApplication.getInstance().getResources();
		String message = res.getString(R.string.sina_weibo_auth) + res.getString(R.string.success);
		SharedApplication.makeShortToast(message);
	}

	private void showFailed() {

		Resources res = SharedApplication.getInstance().getResources();
		String message = res.getString(R.string.sina_weibo_auth) + res.getString(R.string.failed);
		SharedApplication.makeShortToast(message);
	}

}
