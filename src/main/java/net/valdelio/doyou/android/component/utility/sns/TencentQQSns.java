/*
 * Carries out QQ sign-in for the SNS interface by opening an in-app authorization page and storing
 * the token it returns. authorize builds the OAuth URL with getAuthURL and starts the SnsAuth
 * activity through the application's ActivityTransponder under
 * TencentQQUtils.TENCENT_QQ_AUTH_REQUEST_CODE. The result comes back through onActivityResult,
 * which saves the token through SocialPreferenceUtils and shows a toast. isAuthValild then checks
 * that stored token.
 */
package net.valdelio.doyou.android.component.utility.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityParameter;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityResult;
import net.valdelio.doyou.android.data.auto.TencentQQAuth;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.CharsetUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class TencentQQSns implements SNS {

	@Override
	public int getHeaderTextResourceId() {

		return R.string.tencentqq;
	}

	@Override
	public boolean isAuthValild() {

		return TencentQQUtils.isAuthValild();
	}

	@Override
	public void authorize(Activity activity) {
		String authUrl = getAuthURL();

		// 授权
		Intent intent = new Intent();
		SnsAuthActivityParameter parameter = new SnsAuthActivityParameter();
		parameter.authUrl = authUrl;
		parameter.snsType = 5;	// QQ
		parameter.setIntentParameter(intent);

		// The application context is cast to SharedApplication to reach the shared
		// ActivityTransponder, so the app's Application class must be SharedApplication or this
		// cast throws.
		SharedApplication app = (SharedApplication) activity.getApplicationContext();
		app.getActivityTransponder().startActivityForResult(activity, intent, TencentQQUtils.TENCENT_QQ_AUTH_REQUEST_CODE, ActivityType.SnsAuth);
	}

	@Override
	public void destroy() {

	}

	@Override
	public String getAuthURL() {
		// response_type=token asks for the token directly in the redirect instead of a code. The
		// redirect URL is URL-encoded because it sits inside the query string, and the scope
		// covers the profile call made by TencentQQHandler.
		String parameter = StrUtils.appendURLParameters("client_id", TencentQQUtils.TENCENT_QQ_CLIENT_ID, "response_type", "token", "display", "mobile", "scope", "get_user_info,get_simple_userinfo", "redirect_uri", CharsetUtils.encodeURL(TencentQQUtils.TENCENT_QQ_REDIRECT_URL));

		// The result is TENCENT_QQ_OAUTH2_URL, then "?", then the parameter string, for example
		// ".../authorize?client_id=...&response_type=token&display=mobile&...".
		String url = StrUtils.append(TencentQQUtils.TENCENT_QQ_OAUTH2_URL, "?", parameter);

		return url;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Success is decided only by the intent's contents: it must carry a TencentQQAuth with
		// both accessToken and expiresIn set.
		if (intent != null) {
			SnsAuthActivityResult authActivityResult = new SnsAuthActivityResult();
			authActivityResult.parseIntentParameter(intent);
			TencentQQAuth tencentQQAuth = authActivityResult.tencentQQAuth;

			if (tencentQQAuth != null && tencentQQAuth.accessToken != null && tencentQQAuth.expiresIn != null) {
				// 成功
				saveAuth(tencentQQAuth);
				showSuccess();

				return true;
			}
		}

		// 失败
		showFailed();
		return false;
	}

	private void saveAuth(TencentQQAuth tencentQQAuth) {

		SocialPreferenceUtils.setTencentQQAuth(tencentQQAuth);
	}

	private void showSuccess() {

		// The message joins two string resources, the QQ auth label followed by the success or
		// failure word, and takes them from the application instance, so no Activity is needed.
		Resources res = SharedApplication.getInstance().getResources();
		String message = res.getString(R.string.tencent_qq_auth) + res.getString(R.string.success);
		SharedApplication.makeShortToast(message);
	}

	private void showFailed() {

		Resources res = SharedApplication.getInstance().getResources();
		String message = res.getString(R.string.tencent_qq_auth) + res.getString(R.string.failed);
		SharedApplication.makeShortToast(message);
	}

}
