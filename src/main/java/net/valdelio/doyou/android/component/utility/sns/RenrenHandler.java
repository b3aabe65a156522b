package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.RenrenAuth;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

import org.apache.http.HttpEntity;

public class RenrenHandler {

	// 获取用户信息
	public static Contact getRenrenUserInfo(Context context, String accessToken) {
		// Blocks until the reply arrives. Without uids, users.getInfo answers for the token's own
		// user. Returns null when the request fails or the reply holds no user.
		String url = RenrenUtils.getRenrenRequestURL(accessToken, "users.getInfo", "fields", "uid,name,sex,headurl,mainurl");

		ResultEx resultEx = NetworkUtils.sendSyncRequest(context, url, true);

		Contact renrenUserInfo = null;
		if (resultEx.isSuccess() && resultEx.data != null) {
			renrenUserInfo = RenrenUtils.getRenrenUserInfo(resultEx.data.toString());
		}

		return renrenUserInfo;
	}

	/**
	 * Sends the invite text as a notification to the listed friends. On success their uids are
	 * reported to the server. Runs on a new thread; the requester is called there.
	 */
	public static void inviteRenrenFriend(final Context context, final String content, final List<String> uidList,
			final SocialRequester requester) {
		new Thread(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				RenrenAuth renrenAuth = SocialPreferenceUtils.getRenrenAuth();
				if (renrenAuth == null || renrenAuth.accessToken == null) {
					requester.onFailed();
					return;
				}

				String[] parameters = RenrenUtils.getRenrenRequestParameters(renrenAuth.accessToken, "notifications.send",
						"to_ids", TextUtils.join(",", uidList), "notification", content);
				HttpEntity entity = NetworkUtils.getUrlEncodedFormEntity(parameters);
				ResultEx resultEx = NetworkUtils.sendSyncPost(context, RenrenUtils.RENREN_API_URL, entity, true);

				if (resultEx.isSuccess() && resultEx.data != null
						&& RenrenUtils.isRequestSucceeded(resultEx.data.toString())) {
					new SocialHandler(context).uploadInviteFriend(3, uidList);
					requester.onSuccess();
				} else {
					requester.onFailed();
				}
			}
		}).start();
	}

}
