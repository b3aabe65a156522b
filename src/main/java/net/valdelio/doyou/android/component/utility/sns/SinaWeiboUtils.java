/*
 * Converts Sina Weibo API responses into the app's contact and user objects, checks stored OAuth2
 * tokens, builds invite text, and keeps a per-page file cache of friend and follower lists. A page
 * parsed by toSinaWeiboUserList can be written back with toSinaWeiboCacheData, which emits the
 * same keys the parser reads, so text returned by getSinaWeiboFriendsCache or
 * getSinaWeiboFollowersCache can be fed to the parser again. Cache files are located through
 * SnsCacheUtils and are written only when missing or older than a day. Parse failures are caught
 * and become empty lists, null results or false.
 */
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
import net.valdelio.doyou.android.data.auto.SinaWeiboAuth;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.PinyinUtils;
import net.valdelio.doyou.android.utility.StrUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class SinaWeiboUtils {

	public static final String SINA_WEIBO_REDIRECT_URL = "http://www.sample-app.example";
	public static final String SINA_WEIBO_API_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	public static final String SINA_WEIBO_OAUTH2_URL = "https://open.weibo.cn/oauth2/authorize?";
	public static final String SINA_WEIBO_PARAMETER_ACCESS_TOKEN = "access_token";
	public static final String SINA_WEIBO_PARAMETER_USER_ID = "uid";
	public static final String SINA_WEIBO_PARAMETER_EXPIRES_IN = "expires_in";

	/**
	 * Request code for the web authorization activity that SsoHandler starts; results from the
	 * client SSO path come back under SsoHandler's own request code instead.
	 */
	public static final int SINA_WEIBO_AUTH_REQUEST_CODE = 14632;

	/**
	 * 从新浪微博API获取的JSON串中转换用户列表
	 * 
	 * @param jsonData
	 *            从SDK获取的微博用户的JSON串
	 * @return 用户联系人列表
	 */
	public static SnsUserList toSinaWeiboUserList(String jsonData) {
		// These defaults give callers a non-null, empty list and sections array when the JSON
		// cannot be parsed or holds no users.
		SnsUserList userList = new SnsUserList();
		userList.friendList = new ArrayList<Contact>();
		userList.sections = new Object[] {};
		MyJSONObject objectResult = null;
		try {
			objectResult = new MyJSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (objectResult != null) {
			JSONArray arrayUser = objectResult.getJSONArray("users");
			if (arrayUser != null) {
				int numberOfUser = arrayUser.length();
				if (numberOfUser > 0) {
					// One wrapper is reused for every array element; toFriendFromSinaWeibo copies
					// strings out of it, so reusing it across iterations does not leak data
					// between contacts.
					MyJSONObject objectUser = new MyJSONObject(objectResult);
					HashSet<String> pinyinHeaderSet = new HashSet<String>();
					for (int index = 0; index < numberOfUser; index++) {
						try {
							objectUser.setJSONObject(arrayUser
									.getJSONObject(index));
							if (objectUser != null) {
								Contact friend = toFriendFromSinaWeibo(objectUser);
								if (friend != null) {
									userList.friendList.add(friend);
									// Adds each friend's header to the set, which after the loop
									// becomes the sorted section index.
									PinyinUtils.processPinyin(friend,
											pinyinHeaderSet);
								}
							}
						} catch (JSONException ex) {
							// A malformed element is skipped and the rest of the page still
							// parses.
							continue;
						}
					}
					Object[] sections = pinyinHeaderSet.toArray();
					Arrays.sort(sections);
					userList.sections = sections;
					// Cursor and total fields are read only when the page held at least one user;
					// an empty page leaves them at SnsUserList's defaults.
					userList.nextCursor = objectResult.getInt("next_cursor");
					userList.previousCursor = objectResult
							.getInt("previous_cursor");
					userList.totalNumber = objectResult.getInt("total_number");
				}
			}
		}
		return userList;
	}

	/**
	 * 从授权重定向URL中提取oauth2信息
	 */
	public static SinaWeiboAuth getSinaWeiboAuthFromURL(String url) {
		HashMap<String, String> parameterMap = StrUtils
				.getSinaWeiboParameters(url);
		SinaWeiboAuth auth = new SinaWeiboAuth();
		// A missing query parameter comes back as null here, which makes isAuthValild reject the
		// result.
		auth.accessToken = parameterMap
				.get(SINA_WEIBO_PARAMETER_ACCESS_TOKEN);
		auth.expiresIn = parameterMap
				.get(SINA_WEIBO_PARAMETER_EXPIRES_IN);
		auth.uid = parameterMap.get(SINA_WEIBO_PARAMETER_USER_ID);
		// Turns the relative expires_in value into an absolute expiry time, so later checks do not
		// need to know when the token was issued.
		auth.expiresTime = TimeUtils.getSnsTokenExpiresTime(auth.expiresIn);
		return auth;
	}

	/**
	 * 本地验证Token有效性。
	 */
	public static boolean isAuthValild() {
		SinaWeiboAuth sinaWeiboAuth = SocialPreferenceUtils
				.getSinaWeiboAuth();
		return isAuthValild(sinaWeiboAuth);
	}

	/**
	 * 本地验证Token有效性。
	 */
	public static boolean isAuthValild(SinaWeiboAuth sinaWeiboAuth) {
		// Valid only when the token, uid and expiry are all present and the expiry has not passed;
		// a null auth yields false.
		if (sinaWeiboAuth != null && sinaWeiboAuth.accessToken != null
				&& sinaWeiboAuth.uid != null
				&& sinaWeiboAuth.expiresTime != null
				&& !TimeUtils.isExpired(sinaWeiboAuth.expiresTime)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将新浪返回的JSON信息转换成好友信息。
	 */
	public static Contact toFriendFromSinaWeibo(MyJSONObject objectUser) {
		Contact friend = new Contact();
		friend.uid = objectUser.getString("id");
		friend.nickname = objectUser.getString("screen_name");
		friend.name = friend.nickname;
		String gender = objectUser.getString("gender");
		// Gender codes: "m" becomes 1, "f" becomes 2, and anything else, including an absent
		// field, becomes 3; appendSinaUserJsonObject writes 3 back as "n", which parses to 3
		// again.
		if ("m".equals(gender)) {
			friend.gender = 1;
		} else if ("f".equals(gender)) {
			friend.gender = 2;
		} else {
			friend.gender = 3;
		}
		friend.avatarUrl = objectUser.getString("profile_image_url");
		friend.signature = objectUser.getString("description");
		String pinyin = objectUser.getString("pinyin");
		// The pinyin key is one that appendSinaUserJsonObject writes, so contacts read back from
		// the cache keep their stored pinyin.
		if (StrUtils.notEmpty(pinyin)) {
			friend.pinyin = pinyin;
		}
		return friend;
	}

	/**
	 * 判断微博通讯录的JSON返回值是否指示邀请成功。
	 */
	public static boolean isInviteFriendSucceeded(String jsonData) {
		// Invite responses are judged by the same rule as share responses.
		return isShareSucceeded(jsonData);
	}

	/**
	 * 判断微博分享信息的JSON返回值是否指示成功。
	 */
	public static boolean isShareSucceeded(String jsonData) {
		boolean result = false;
		if (jsonData != null) {
			try {
				MyJSONObject jsonObject = new MyJSONObject(jsonData);
				// Success means the body parsed and get("error_code") gave null; null or
				// unparseable input gives false.
				if (jsonObject.get("error_code") == null) {
					result = true;
				}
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
		// For nickname "abc" and invite text "Hi" this yields " @abc Hi", with a leading space.
		sb.append(" @").append(nickname).append(" ").append(inviteContent);
		return sb.toString();
	}

	/**
	 * 判断邀请内容是否超出发送范围。
	 */
	public static boolean isContentOutOfRange(String content) {
		// 不限制输入长度
		return false;
	}
	
	/**
	 * 为用户生成登陆名
	 */
	public static String getLoginUsername(String sinaWeiboUid) {
		// For uid "12345" the login name is "weibo:12345"; a null uid gives null.
		if (sinaWeiboUid != null) {
			return "weibo:" + sinaWeiboUid;
		} else {
			return null;
		}
	}

	/**
	 * 将新浪微博用户信息提取为UserSummary类
	 */
	public static UserSummary getSinaWeiboUserSummary(String jsonData) {
		MyJSONObject objectResult = null;
		try {
			// On a parse failure the method returns null rather than an empty summary.
			objectResult = new MyJSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserSummary userSummary = null;
		if (objectResult != null) {
			String nickname = objectResult
					.getString("screen_name");
			userSummary = new UserSummary();
			if (StrUtils.isEmpty(nickname)) {
				StringBuilder sb = new StringBuilder();
				// An empty or missing screen name is replaced by a fixed prefix plus a random
				// number from NumberUtils.random(1000, 9999).
				sb.append("\u515c\u53cb").append(
						NumberUtils.random(1000, 9999));
				userSummary.nickname = sb.toString();
			} else {
				userSummary.nickname = nickname.trim();
			}
			String gender = objectResult
					.getString("gender");
			// Unlike toFriendFromSinaWeibo, any other gender value leaves gender unset instead of
			// 3.
			if ("m".equals(gender)) {
				userSummary.gender = 1;
			} else if ("f".equals(gender)) {
				userSummary.gender = 2;
			}
			userSummary.avatarUrl = objectResult
					.getString("avatar_large");
			// Falls back to profile_image_url when avatar_large is absent.
			if (userSummary.avatarUrl == null) {
				userSummary.avatarUrl = objectResult
						.getString("profile_image_url");
			}
		}
		return userSummary;
	}
	
	/**
	 * Serializes a page as
	 * {"users":[...],"next_cursor":..,"previous_cursor":..,"total_number":..}, the shape
	 * toSinaWeiboUserList reads; it returns null for a null list, a null friend list or a JSON
	 * error.
	 */
	public static String toSinaWeiboCacheData(SnsUserList userList) {
		if (userList == null) {
			return null;
		}
		List<Contact> userArray = userList.friendList;
		if (userArray == null) {
			return null;
		}
		String result = null;
		int userListLength = userArray.size();
		JSONStringer jSONStringer = new JSONStringer();
		try {
			jSONStringer.object();
			jSONStringer.key("users");
			jSONStringer.array();
			for (int index = 0; index < userListLength; index++) {
				appendSinaUserJsonObject(jSONStringer, userArray.get(index));
			}
			jSONStringer.endArray();

			jSONStringer.key("next_cursor");
			jSONStringer.value(userList.nextCursor);

			jSONStringer
					.key("previous_cursor");
			jSONStringer.value(userList.previousCursor);

			jSONStringer.key("total_number");
			jSONStringer.value(userList.totalNumber);

			jSONStringer.endObject();
			result = jSONStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes one contact under the keys toFriendFromSinaWeibo reads. user.gender must be non-null
	 * because intValue is called on it; any value other than 1, 2 or 3 writes a null gender.
	 */
	public static void appendSinaUserJsonObject(JSONStringer jSONStringer,
			Contact user) throws JSONException {
		jSONStringer.object();
		jSONStringer
				.key("id");
		jSONStringer.value(user.uid);

		jSONStringer
				.key("screen_name");
		jSONStringer.value(user.nickname);

		jSONStringer
				.key("gender");
		String gender = null;
		if (user.gender.intValue() == 1) {
			gender = "m";
		} else if (user.gender.intValue() == 2) {
			gender = "f";
		} else if (user.gender.intValue() == 3) {
			gender = "n";
		}

		jSONStringer.value(gender);

		jSONStringer
				.key("profile_image_url");
		jSONStringer.value(user.avatarUrl);

		jSONStringer.key("pinyin");
		jSONStringer.value(user.pinyin);

		// description is left out when there is no signature, while pinyin is always written, even
		// when null.
		if (user.signature != null) {
			jSONStringer
					.key("description");
			jSONStringer.value(user.signature);
		}
		jSONStringer.endObject();
	}

	/**
	 * 缓存新浪微博好友
	 */
	public static void cacheSinaWeiboFriends(SnsUserList userList, String uid,
			int count, int cursor) {
		// Null or empty pages are never written to the cache.
		if (userList == null || userList.friendList == null) {
			return;
		}
		if (userList.friendList.size() <= 0) {
			return;
		}
		// The file name is keyed on uid, page size and cursor, so each page is cached separately.
		String path = SnsCacheUtils.getSinaWeiboFriendsCachePath(uid, count,
				cursor);
		// Writes only when the file is missing or more than a day old, so a fresh page is not
		// rewritten on every fetch.
		if (SnsCacheUtils.isSnsContactNeedCache(path)) {
			String value = toSinaWeiboCacheData(userList);
			if (value != null) {
				FileUtils.outputStringToFile(path, value);
			}
		}
	}

	/**
	 * 缓存新浪微博粉丝
	 */
	public static void cacheSinaWeiboFollowers(SnsUserList userList,
			String uid, int count, int cursor) {
		// Same flow as cacheSinaWeiboFriends, but under the followers path.
		if (userList == null || userList.friendList == null) {
			return;
		}
		if (userList.friendList.size() <= 0) {
			return;
		}
		String path = SnsCacheUtils.getSinaWeiboFollowersCachePath(uid, count,
				cursor);
		if (SnsCacheUtils.isSnsContactNeedCache(path)) {
			String value = toSinaWeiboCacheData(userList);
			if (value != null) {
				FileUtils.outputStringToFile(path, value);
			}
		}
	}

	/**
	 * 获取新浪微博好友缓存
	 */
	public static String getSinaWeiboFriendsCache(String uid, int count,
			int cursor) {
		// Reads whatever file is at the path with no age check; age is checked only before
		// writing.
		String path = SnsCacheUtils.getSinaWeiboFriendsCachePath(uid, count,
				cursor);
		return FileUtils.getStringFromFile(path);
	}

	/**
	 * 获取新浪微博粉丝缓存
	 */
	public static String getSinaWeiboFollowersCache(String uid, int count,
			int cursor) {
		String path = SnsCacheUtils.getSinaWeiboFollowersCachePath(uid, count,
				cursor);
		return FileUtils.getStringFromFile(path);
	}

}
