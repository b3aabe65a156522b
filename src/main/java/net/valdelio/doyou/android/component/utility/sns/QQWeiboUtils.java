package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.MyJSONObject;
import net.valdelio.doyou.android.data.SnsUserList;
import net.valdelio.doyou.android.data.auto.QQWeiboAuth;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.PinyinUtils;
import net.valdelio.doyou.android.utility.StrUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * QQ Weibo auth, invite text and the friend and follower pages: parsing the API's JSON into
 * contacts, and the per-page cache files.
 */
public class QQWeiboUtils {

	public static final String QQ_WEIBO_APP_KEY = "YOUR_QQ_WEIBO_APP_KEY";
	/**
	 * The success redirect that SnsAuthActivity watches for QQ Weibo.
	 */
	public static final String QQ_WEIBO_REDIRECT_URL = "http://www.redirect.example";
	public static final String QQ_WEIBO_OAUTH2_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	public static final String QQ_WEIBO_API_URL = "https://open.t.qq.com/api/";
	public static final String QQ_WEIBO_PARAMETER_ACCESS_TOKEN = "access_token";
	public static final String QQ_WEIBO_PARAMETER_EXPIRES_IN = "expires_in";
	public static final String QQ_WEIBO_PARAMETER_OPEN_ID = "openid";
	public static final String QQ_WEIBO_PARAMETER_OPEN_KEY = "openkey";
	public static final String QQ_WEIBO_PARAMETER_REFRESH_TOKEN = "refresh_token";
	public static final String QQ_WEIBO_PARAMETER_NAME = "name";
	public static final String QQ_WEIBO_PARAMETER_NICK = "nick";
	public static final int QQ_WEIBO_AUTH_REQUEST_CODE = 25731;

	/**
	 * A weibo holds 140 Chinese characters; StrUtils.getShowLength counts each of them as 2.
	 */
	private static final int QQ_WEIBO_MAX_CONTENT_LENGTH = 280;

	/**
	 * "head" in the API's user JSON is an avatar URL without a size; the size is appended.
	 */
	private static final String QQ_WEIBO_HEAD_SIZE = "/100";

	/**
	 * 从授权重定向URL中提取oauth2信息
	 */
	public static QQWeiboAuth getQQWeiboAuthFromURL(String url) {
		HashMap<String, String> parameters = StrUtils.getQQAuthParameters(url);

		// A redirect without a fragment (e.g. the user refused) gives an auth with no fields set,
		// which isAuthValid rejects.
		QQWeiboAuth qqWeiboAuth = new QQWeiboAuth();
		if (parameters != null) {
			qqWeiboAuth.accessToken = parameters.get(QQ_WEIBO_PARAMETER_ACCESS_TOKEN);
			qqWeiboAuth.expiresIn = parameters.get(QQ_WEIBO_PARAMETER_EXPIRES_IN);
			qqWeiboAuth.openId = parameters.get(QQ_WEIBO_PARAMETER_OPEN_ID);
			qqWeiboAuth.openKey = parameters.get(QQ_WEIBO_PARAMETER_OPEN_KEY);
			qqWeiboAuth.refreshToken = parameters.get(QQ_WEIBO_PARAMETER_REFRESH_TOKEN);
			qqWeiboAuth.name = parameters.get(QQ_WEIBO_PARAMETER_NAME);
			qqWeiboAuth.nick = parameters.get(QQ_WEIBO_PARAMETER_NICK);
			qqWeiboAuth.expiresTime = TimeUtils.getSnsTokenExpiresTime(qqWeiboAuth.expiresIn);
		}

		return qqWeiboAuth;
	}

	/**
	 * 本地验证Token有效性。
	 */
	public static boolean isAuthValild() {

		QQWeiboAuth qqWeiboAuth = SocialPreferenceUtils.getQQWeiboAuth();
		return isAuthValid(qqWeiboAuth);
	}

	/**
	 * 本地验证Token有效性。
	 */
	public static boolean isAuthValid(QQWeiboAuth qqWeiboAuth) {

		// Every QQ Weibo call names the openid, and the friend lists need the openkey too, so an
		// auth without them is not usable.
		return qqWeiboAuth != null && qqWeiboAuth.accessToken != null && qqWeiboAuth.openId != null
				&& qqWeiboAuth.openKey != null && qqWeiboAuth.expiresTime != null
				&& !TimeUtils.isExpired(qqWeiboAuth.expiresTime);
	}

	/**
	 * The parameters every QQ Weibo API call carries, followed by the given name/value pairs, as
	 * one name/value array.
	 */
	public static String[] getQQWeiboParameters(String accessToken, String openId, String... parameters) {

		String[] common = { "oauth_consumer_key", QQ_WEIBO_APP_KEY, QQ_WEIBO_PARAMETER_ACCESS_TOKEN, accessToken,
				QQ_WEIBO_PARAMETER_OPEN_ID, openId, "oauth_version", "2.a", "scope", "all", "format", "json" };

		String[] result = Arrays.copyOf(common, common.length + parameters.length);
		System.arraycopy(parameters, 0, result, common.length, parameters.length);
		return result;
	}

	/**
	 * A QQ Weibo reply succeeded when its ret is 0. Null or unparsable input counts as failure.
	 */
	public static boolean isRequestSucceeded(String jsonData) {
		boolean result = false;
		if (jsonData != null) {
			try {
				MyJSONObject jsonObject = new MyJSONObject(jsonData);
				Object ret = jsonObject.get("ret");
				result = ret != null && "0".equals(ret.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据用户昵称将其添加到邀请内容中。
	 */
	public static String processInviteContent(Context context, String nickname) {
		String inviteContent = CommonUtils.getInviteContent(context);
		StringBuilder sb = new StringBuilder();
		// The mention is by nickname here; the sender rewrites "@nickname" to "@name", the account
		// name that QQ Weibo mentions.
		sb.append(" @").append(nickname).append(" ").append(inviteContent);
		return sb.toString();
	}

	/**
	 * 判断邀请内容是否超出发送范围。
	 */
	public static boolean isContentOutOfRange(String content) {
		return StrUtils.getShowLength(content) > QQ_WEIBO_MAX_CONTENT_LENGTH;
	}

	/**
	 * 从腾讯微博API获取的JSON串中转换用户列表
	 * 
	 * Never returns null. Unparsable JSON or a reply without users gives an empty list with empty
	 * sections and zero cursors. The cursors are offsets: previousCursor is this page's startIndex
	 * and nextCursor the next page's, or 0 on the last page.
	 */
	public static SnsUserList toQQWeiboUserList(String response, int reqnum, int startIndex) {
		SnsUserList userList = new SnsUserList();
		userList.friendList = new ArrayList<Contact>();
		userList.sections = new Object[] {};
		MyJSONObject objectResult = null;
		try {
			objectResult = new MyJSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (objectResult != null) {
			// The users are in data.info; data is null when the account has none.
			Object data = objectResult.get("data");
			if (data instanceof JSONObject) {
				MyJSONObject objectData = new MyJSONObject(objectResult);
				objectData.setJSONObject((JSONObject) data);
				JSONArray arrayUser = objectData.getJSONArray("info");
				if (arrayUser != null && arrayUser.length() > 0) {
					int numberOfUser = arrayUser.length();
					MyJSONObject objectUser = new MyJSONObject(objectResult);
					HashSet<String> pinyinHeaderSet = new HashSet<String>();
					for (int index = 0; index < numberOfUser; index++) {
						try {
							objectUser.setJSONObject(arrayUser.getJSONObject(index));
							Contact friend = toFriendFromQQWeibo(objectUser);
							userList.friendList.add(friend);
							PinyinUtils.processPinyin(friend, pinyinHeaderSet);
						} catch (JSONException ex) {
							continue;
						}
					}
					Object[] sections = pinyinHeaderSet.toArray();
					Arrays.sort(sections);
					userList.sections = sections;
					// hasnext 0 means more users follow, 1 means this is the last page.
					userList.previousCursor = startIndex;
					userList.nextCursor = objectData.getInt("hasnext") == 0 ? startIndex + reqnum : 0;
				}
			}
		}
		return userList;
	}

	/**
	 * 将腾讯微博返回的JSON信息转换成好友信息。uid is the openid, name the account name that
	 * mentions use, nickname the shown name.
	 */
	private static Contact toFriendFromQQWeibo(MyJSONObject objectUser) {
		Contact friend = new Contact();
		friend.uid = objectUser.getString("openid");
		friend.name = objectUser.getString("name");
		friend.nickname = objectUser.getString("nick");
		// sex: 1 male, 2 female, anything else unknown (3).
		int sex = objectUser.getInt("sex");
		if (sex == 1) {
			friend.gender = 1;
		} else if (sex == 2) {
			friend.gender = 2;
		} else {
			friend.gender = 3;
		}
		String head = objectUser.getString("head");
		if (StrUtils.notEmpty(head)) {
			friend.avatarUrl = head + QQ_WEIBO_HEAD_SIZE;
		}
		String pinyin = objectUser.getString("pinyin");
		if (StrUtils.notEmpty(pinyin)) {
			friend.pinyin = pinyin;
		}
		return friend;
	}

	/**
	 * Writes the keys that toQQWeiboUserList reads, so a cached page parses back into the same
	 * list. Returns null for a serialization error.
	 */
	private static String toQQWeiboCacheData(SnsUserList userList) {
		String result = null;
		List<Contact> userArray = userList.friendList;
		JSONStringer jSONStringer = new JSONStringer();
		try {
			jSONStringer.object();
			jSONStringer.key("ret").value(0);
			jSONStringer.key("data");
			jSONStringer.object();
			jSONStringer.key("hasnext").value(userList.nextCursor > 0 ? 0 : 1);
			jSONStringer.key("info");
			jSONStringer.array();
			for (Contact user : userArray) {
				jSONStringer.object();
				jSONStringer.key("openid").value(user.uid);
				jSONStringer.key("name").value(user.name);
				jSONStringer.key("nick").value(user.nickname);
				jSONStringer.key("sex").value(user.gender);
				String head = user.avatarUrl;
				if (head != null && head.endsWith(QQ_WEIBO_HEAD_SIZE)) {
					head = head.substring(0, head.length() - QQ_WEIBO_HEAD_SIZE.length());
				}
				jSONStringer.key("head").value(head);
				jSONStringer.key("pinyin").value(user.pinyin);
				jSONStringer.endObject();
			}
			jSONStringer.endArray();
			jSONStringer.endObject();
			jSONStringer.endObject();
			result = jSONStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 缓存腾讯微博收听的人
	 */
	public static void cacheQQWeiboFriends(SnsUserList userList, String name, int reqnum, int startIndex) {
		cacheQQWeiboUsers(userList, SnsCacheUtils.getQQWeiboFriendsCachePath(name, startIndex, reqnum));
	}

	/**
	 * 缓存腾讯微博听众
	 */
	public static void cacheQQWeiboFollowers(SnsUserList userList, String name, int reqnum, int startIndex) {
		cacheQQWeiboUsers(userList, SnsCacheUtils.getQQWeiboFollowersCachePath(name, startIndex, reqnum));
	}

	private static void cacheQQWeiboUsers(SnsUserList userList, String path) {
		// Empty pages are never written, so an empty result cannot replace a cached page.
		if (!SnsUserList.isValid(userList)) {
			return;
		}
		// Writes only when no file exists or the existing one is more than a day old.
		if (SnsCacheUtils.isSnsContactNeedCache(path)) {
			String value = toQQWeiboCacheData(userList);
			if (value != null) {
				FileUtils.outputStringToFile(path, value);
			}
		}
	}

}
