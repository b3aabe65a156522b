package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.FileNameValuePair;
import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.QQWeiboAuth;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QQWeiboHandler {

	public static final String ADD_URL = QQWeiboUtils.QQ_WEIBO_API_URL + "t/add";

	public static final String ADD_PIC_URL = QQWeiboUtils.QQ_WEIBO_API_URL + "t/add_pic";

	public static final String ADD_PIC_URL_URL = QQWeiboUtils.QQ_WEIBO_API_URL + "t/add_pic_url";

	/**
	 * Posts the invite text, in which the invited users are mentioned by account name and which
	 * already carries the download link, as a weibo of the stored account; downloadUrl is not
	 * sent apart from it. On success the invited users' openids (nameList) are reported to the
	 * server. Runs on a new thread; the requester is called there.
	 */
	public static void inviteQQWeiboFriend(final Context context, final String content, String downloadUrl,
			final List<String> nameList, final SocialRequester requester) {
		new Thread(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				String response = postWeibo(context, content, null, null);
				if (QQWeiboUtils.isRequestSucceeded(response)) {
					new SocialHandler(context).uploadInviteFriend(2, nameList);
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
	public static void publishQQWeibo(final Context context, final String content, final String imageUrl,
			final String imageSavePath, final SocialRequester requester) {
		new Thread(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				String response = postWeibo(context, content, imageUrl, imageSavePath);
				if (QQWeiboUtils.isRequestSucceeded(response)) {
					requester.onSuccess();
				} else {
					requester.onFailed();
				}
			}
		}).start();
	}

	/**
	 * Returns the reply text, or null when there is no stored auth or the request fails.
	 */
	private static String postWeibo(Context context, String content, String imageUrl, String imageSavePath) {
		QQWeiboAuth qqWeiboAuth = SocialPreferenceUtils.getQQWeiboAuth();
		if (qqWeiboAuth == null || qqWeiboAuth.accessToken == null || qqWeiboAuth.openId == null) {
			return null;
		}

		String[] common = QQWeiboUtils.getQQWeiboParameters(qqWeiboAuth.accessToken, qqWeiboAuth.openId,
				"content", content);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < common.length; i += 2) {
			parameters.add(new BasicNameValuePair(common[i], common[i + 1]));
		}

		List<FileNameValuePair> files = new ArrayList<FileNameValuePair>();
		String url;
		if (FileUtils.isFileExists(imageSavePath)) {
			url = ADD_PIC_URL;
			FileNameValuePair picture = new FileNameValuePair();
			picture.parameterName = "pic";
			picture.filePath = imageSavePath;
			// Cached icons are written as PNG.
			picture.contentType = "image/png";
			files.add(picture);
		} else if (imageUrl != null) {
			url = ADD_PIC_URL_URL;
			parameters.add(new BasicNameValuePair("pic_url", imageUrl));
		} else {
			url = ADD_URL;
		}

		ResultEx resultEx = NetworkUtils.sendMultiPost(context, url, parameters, files, true);
		if (resultEx.isSuccess() && resultEx.data != null) {
			return resultEx.data.toString();
		}
		return null;
	}

}
