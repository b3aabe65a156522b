/*
 * Connects QQ Weibo to the app's SNS interface. authorize opens the SnsAuth screen on the OAuth2
 * URL built by getAuthURL, using a fixed request code. onActivityResult then reads the returned
 * auth and stores it only if it passes the local check, and shows a success or failure toast
 * either way.
 */
package net.valdelio.doyou.android.component.utility.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.data.auto.QQWeiboAuth;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityParameter;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityResult;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.CharsetUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class QQWeiboSns implements SNS {

	@Override
	public int getHeaderTextResourceId() {

		return R.string.qqweibo;
	}

	@Override
	public boolean isAuthValild() {

		// Checks the stored auth, so it turns false once the saved token expires or is cleared.
		return QQWeiboUtils.isAuthValild();
	}

	@Override
	public void authorize(Activity activity) {
		String authUrl = getAuthURL();

		// 授权
		Intent intent = new Intent();
		SnsAuthActivityParameter parameter = new SnsAuthActivityParameter();
		parameter.authUrl = authUrl;
		// The snsType value 2 is the same code QQWeiboHandler passes when it reports invited
		// friends.
		parameter.snsType = 2;	// QQ Weibo
		parameter.setIntentParameter(intent);

		SharedApplication app = (SharedApplication) activity.getApplicationContext();
		// The result comes back with QQ_WEIBO_AUTH_REQUEST_CODE, and the caller must route it to
		// onActivityResult for the auth to be saved.
		app.getActivityTransponder().startActivityForResult(activity, intent, QQWeiboUtils.QQ_WEIBO_AUTH_REQUEST_CODE, ActivityType.SnsAuth);
	}

	@Override
	public void destroy() {

	}

	@Override
	public String getAuthURL() {
		// response_type=token puts the token, openid and openkey in the redirect's fragment;
		// wap=2 asks for the mobile page.
		String parameter = StrUtils.appendURLParameters("client_id", QQWeiboUtils.QQ_WEIBO_APP_KEY, "response_type", "token", "wap", "2", "redirect_uri", CharsetUtils.encodeURL(QQWeiboUtils.QQ_WEIBO_REDIRECT_URL));

		// The result is the authorize URL, a "?" and then the encoded parameters.
		return StrUtils.append(QQWeiboUtils.QQ_WEIBO_OAUTH2_URL, "?", parameter);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A null intent skips parsing and falls through to the failure toast.
		if (intent != null) {
			SnsAuthActivityResult authActivityResult = new SnsAuthActivityResult();
			authActivityResult.parseIntentParameter(intent);
			QQWeiboAuth qqWeiboAuth = authActivityResult.qqWeiboAuth;

			// The auth must carry a token, openid, openkey and an expiry time that has not passed,
			// so a partial auth from the redirect is never stored.
			if (QQWeiboUtils.isAuthValid(qqWeiboAuth)) {
				// 成功
				SocialPreferenceUtils.setQQWeiboAuth(qqWeiboAuth);
				showSuccess();

				return true;
			}
		}

		// 失败
		showFailed();
		// A false return means nothing was written to the preferences.
		return false;
	}

	private void showSuccess() {

		Resources res = SharedApplication.getInstance().getResources();
		// The message joins two string resources with nothing between them.
		String message = res.getString(R.string.qq_weibo_auth) + res.getString(R.string.success);
		SharedApplication.makeShortToast(message);
	}

	private void showFailed() {

		Resources res = SharedApplication.getInstance().getResources();
		String message = res.getString(R.string.qq_weibo_auth) + res.getString(R.string.failed);
		SharedApplication.makeShortToast(message);
	}

}
