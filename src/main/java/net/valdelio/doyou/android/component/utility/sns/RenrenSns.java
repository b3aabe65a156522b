/*
 * Renren's side of the SNS interface: authorize opens SnsAuthActivity for a result with an OAuth2
 * URL that asks for the token itself, and onActivityResult reads the RenrenAuth that activity
 * hands back. Only an auth that passes the local validity check is saved to the social
 * preferences, where isAuthValild and RenrenHandler read it. Either outcome is shown as a short
 * toast.
 */
package net.valdelio.doyou.android.component.utility.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.data.auto.RenrenAuth;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityParameter;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityResult;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.CharsetUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class RenrenSns implements SNS {

	@Override
	public int getHeaderTextResourceId() {

		return R.string.renren;
	}

	@Override
	public boolean isAuthValild() {

		return RenrenUtils.isAuthValild();
	}

	@Override
	public void authorize(Activity activity) {
		String authUrl = getAuthURL();

		// 授权
		Intent intent = new Intent();
		SnsAuthActivityParameter parameter = new SnsAuthActivityParameter();
		parameter.authUrl = authUrl;
		parameter.snsType = 3;	// Renren
		parameter.setIntentParameter(intent);

		SharedApplication app = (SharedApplication) activity.getApplicationContext();
		// onActivityResult ignores requestCode and resultCode, so the caller must forward only
		// results of RENREN_AUTH_REQUEST_CODE here.
		app.getActivityTransponder().startActivityForResult(activity, intent, RenrenUtils.RENREN_AUTH_REQUEST_CODE, ActivityType.SnsAuth);
	}

	@Override
	public void destroy() {

	}

	@Override
	public String getAuthURL() {
		// response_type=token puts the token in the redirect's fragment; display=touch asks for
		// the mobile page, and send_notification lets invites reach friends.
		String parameter = StrUtils.appendURLParameters("client_id", RenrenUtils.RENREN_API_KEY, "response_type", "token", "display", "touch", "scope", "send_notification", "redirect_uri", CharsetUtils.encodeURL(RenrenUtils.RENREN_REDIRECT_URL));

		// RENREN_OAUTH2_URL has no "?" of its own, so it is added here.
		return StrUtils.append(RenrenUtils.RENREN_OAUTH2_URL, "?", parameter);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (intent != null) {
			SnsAuthActivityResult authActivityResult = new SnsAuthActivityResult();
			authActivityResult.parseIntentParameter(intent);
			RenrenAuth renrenAuth = authActivityResult.renrenAuth;

			// This needs a token and an expiry time that has not passed. A failed result leaves
			// any auth stored earlier in place.
			if (RenrenUtils.isAuthValild(renrenAuth)) {
				// 成功
				SocialPreferenceUtils.setRenrenAuth(renrenAuth);
				showSuccess();

				return true;
			}
		}

		// 失败
		showFailed();
		return false;
	}

	private void showSuccess() {

		Resources res = SharedApplication.getInstance().getResources();
		// The two strings are joined with no space between them.
		String message = res.getString(R.string.renren_auth) + res.getString(R.string.success);
		SharedApplication.makeShortToast(message);
	}

	private void showFailed() {

		Resources res = SharedApplication.getInstance().getResources();
		String message = res.getString(R.string.renren_auth) + res.getString(R.string.failed);
		SharedApplication.makeShortToast(message);
	}

}
