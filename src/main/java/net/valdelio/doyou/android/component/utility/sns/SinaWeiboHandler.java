package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.FileNameValuePair;
import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.SinaWeiboAuth;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SinaWeiboHandler {

	public static final String GET_USER_INFO_URL = "https://api.weibo.com/2/users/show.json?";

	public static final String UPDATE_URL = "https://api.weibo.com/2/statuses/update.json";

	public static final String UPLOAD_URL = "https://upload.api.weibo.com/2/statuses/upload.json";

	public static final String UPLOAD_URL_TEXT_URL = "https://api.weibo.com/2/statuses/upload_url_text.json";

	// 获取用户信息
	public static UserSummary getSinaWeiboUserInfo(Context context, String accessToken, String uid) {
		// Blocks until the reply arrives. Returns null when the request fails or has no data.
		String parameter = StrUtils.appendURLParameters(SinaWeiboUtils.SINA_WEIBO_PARAMETER_ACCESS_TOKEN, accessToken,
				SinaWeiboUtils.SINA_WEIBO_PARAMETER_USER_ID, uid);
		String url = StrUtils.append(GET_USER_INFO_URL, parameter);

		ResultEx resultEx = NetworkUtils.sendSyncRequest(context, url, true);

		UserSummary sinaWeiboInfo = null;
		if (resultEx.isSuccess() && resultEx.data != null) {
			sinaWeiboInfo = SinaWeiboUtils.getSinaWeiboUserSummary(resultEx.data.toString());
		}

		return sinaWeiboInfo;
	}

	/**
	 * Posts the invite text, which mentions the invited users by nickname and already carries the
	 * download link, as a weibo of the stored account; downloadUrl is not sent apart from it. On
	 * success the invited uids are reported to the server. Runs on a new thread; the requester is
	 * called there.
	 */
	public static void inviteSinaWeiboFriend(final Context context, final String content, final List<String> uidList,
			String downloadUrl, final SocialRequester requester) {
		new Thread(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				String response = postStatus(context, content, null, null);
				if (SinaWeiboUtils.isInviteFriendSucceeded(response)) {
					new SocialHandler(context).uploadInviteFriend(1, uidList);
					requester.onSuccess();
				} else {
					requester.onFailed();
				}
			}
		}).start();
	}

	/**
	 * Posts a weibo of the stored account: with the picture at imageSavePath when that file
	 * exists, else with the picture at imageUrl when given, else text alone. Runs on a new thread;
	 * the requester is called there.
	 */
	public static void publishSinaWeibo(final Context context, final String content, final String imageUrl,
			final String imageSavePath, final SocialRequester requester) {
		new Thread(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				String response = postStatus(context, content, imageUrl, imageSavePath);
				if (SinaWeiboUtils.isShareSucceeded(response)) {
					requester.onSuccess();
				} else {
					requester.onFailed();
				}
			}
		}).start();
	}

	/**
	 * Returns the reply text, or null when there is no stored token or the request fails.
	 */
	private static String postStatus(Context context, String content, String imageUrl, String imageSavePath) {
		SinaWeiboAuth sinaWeiboAuth = SocialPreferenceUtils.getSinaWeiboAuth();
		if (sinaWeiboAuth == null || sinaWeiboAuth.accessToken == null) {
			return null;
		}

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair(SinaWeiboUtils.SINA_WEIBO_PARAMETER_ACCESS_TOKEN, sinaWeiboAuth.accessToken));
		parameters.add(new BasicNameValuePair("status", content));

		List<FileNameValuePair> files = new ArrayList<FileNameValuePair>();
		String url;
		if (FileUtils.isFileExists(imageSavePath)) {
			url = UPLOAD_URL;
			FileNameValuePair picture = new FileNameValuePair();
			picture.parameterName = "pic";
			picture.filePath = imageSavePath;
			// Cached icons are written as PNG.
			picture.contentType = "image/png";
			files.add(picture);
		} else if (imageUrl != null) {
			url = UPLOAD_URL_TEXT_URL;
			parameters.add(new BasicNameValuePair("url", imageUrl));
		} else {
			url = UPDATE_URL;
		}

		ResultEx resultEx = NetworkUtils.sendMultiPost(context, url, parameters, files, true);
		if (resultEx.isSuccess() && resultEx.data != null) {
			return resultEx.data.toString();
		}
		return null;
	}

}
