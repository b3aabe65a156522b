/*
 * Builds the friend and follower page URLs for Renren, Sina Weibo and QQ Weibo and hands each one
 * to NetworkUtils.sendAsyncRequest. Nothing is cached or parsed here, so the caller gets the reply
 * as-is through its listener. Paging differs by network: Renren counts pages from 1, while Sina
 * and QQ Weibo take an offset from 0.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;

import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.service.RequestListener;
import net.valdelio.doyou.android.utility.StrUtils;

/**
 * Friend and follower pages of the social networks, asked of each network's own API. The listener
 * gets the raw reply, or the error, on the request's own thread.
 */
public class SocialService {

	/**
	 * Each base URL already ends in "?", so the helpers below append the parameter string straight
	 * after it.
	 */
	public static final String SINA_WEIBO_FRIENDS_URL = "https://api.weibo.com/2/friendships/friends.json?";

	public static final String SINA_WEIBO_FOLLOWERS_URL = "https://api.weibo.com/2/friendships/followers.json?";

	/**
	 * Both QQ Weibo URLs sit under the shared QQ_WEIBO_API_URL, so the common OAuth parameters
	 * from getQQWeiboParameters apply to them.
	 */
	public static final String QQ_WEIBO_FRIENDS_URL = QQWeiboUtils.QQ_WEIBO_API_URL + "friends/idollist?";

	public static final String QQ_WEIBO_FOLLOWERS_URL = QQWeiboUtils.QQ_WEIBO_API_URL + "friends/fanslist?";

	/**
	 * 人人好友, page from 1.
	 */
	public static void getRenrenFriendList(Context context, String accessToken, int count, int page,
			RequestListener listener) {
		// The "friends.getFriends" method name and the count and page pairs are passed through,
		// and getRenrenRequestURL builds the whole signed URL from them.
		String url = RenrenUtils.getRenrenRequestURL(accessToken, "friends.getFriends", "count", String.valueOf(count),
				"page", String.valueOf(page));
		NetworkUtils.sendAsyncRequest(context, url, listener);
	}

	/**
	 * 新浪微博关注的人, cursor as an offset from 0.
	 */
	public static void getSinaWeiboFriendList(Context context, String uid, String accessToken, int count, int cursor,
			RequestListener listener) {
		NetworkUtils.sendAsyncRequest(context, getSinaWeiboUsersURL(SINA_WEIBO_FRIENDS_URL, uid, accessToken, count, cursor),
				listener);
	}

	/**
	 * 新浪微博粉丝, cursor as an offset from 0.
	 */
	public static void getSinaWeiboFollowerList(Context context, String uid, String accessToken, int count, int cursor,
			RequestListener listener) {
		NetworkUtils.sendAsyncRequest(context, getSinaWeiboUsersURL(SINA_WEIBO_FOLLOWERS_URL, uid, accessToken, count, cursor),
				listener);
	}

	private static String getSinaWeiboUsersURL(String baseUrl, String uid, String accessToken, int count, int cursor) {
		// The token and uid go before count and cursor. For example, a count of 50 and a cursor of
		// 100 ask for the 50 users that start at offset 100.
		String parameter = StrUtils.appendURLParameters(SinaWeiboUtils.SINA_WEIBO_PARAMETER_ACCESS_TOKEN, accessToken,
				SinaWeiboUtils.SINA_WEIBO_PARAMETER_USER_ID, uid, "count", count, "cursor", cursor);
		return StrUtils.append(baseUrl, parameter);
	}

	/**
	 * 腾讯微博收听的人, startIndex as an offset from 0.
	 */
	public static void getQQWeiboFriendList(Context context, String accessToken, String openId, int reqnum,
			int startIndex, RequestListener listener) {
		NetworkUtils.sendAsyncRequest(context, getQQWeiboUsersURL(QQ_WEIBO_FRIENDS_URL, accessToken, openId, reqnum, startIndex),
				listener);
	}

	/**
	 * 腾讯微博听众, startIndex as an offset from 0.
	 */
	public static void getQQWeiboFollowerList(Context context, String accessToken, String openId, int reqnum,
			int startIndex, RequestListener listener) {
		NetworkUtils.sendAsyncRequest(context, getQQWeiboUsersURL(QQ_WEIBO_FOLLOWERS_URL, accessToken, openId, reqnum, startIndex),
				listener);
	}

	/**
	 * The reqnum and startindex pairs are added after the common QQ Weibo parameters, so every
	 * request names the app key, token and openid.
	 */
	private static String getQQWeiboUsersURL(String baseUrl, String accessToken, String openId, int reqnum, int startIndex) {
		// mode=0 pages by startindex.
		String[] parameters = QQWeiboUtils.getQQWeiboParameters(accessToken, openId, "reqnum", String.valueOf(reqnum),
				"startindex", String.valueOf(startIndex), "mode", "0");
		// The cast makes the String array itself the varargs list, so each name and value is
		// passed as its own argument.
		return StrUtils.append(baseUrl, StrUtils.appendURLParameters((Object[]) parameters));
	}

}
