package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.JsonHelper;
import net.valdelio.doyou.android.data.SnsUserList;
import net.valdelio.doyou.android.data.auto.RenrenAuth;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.CharsetUtils;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.PinyinUtils;
import net.valdelio.doyou.android.utility.StrUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Renren auth, signed API parameters, invite text and the friend pages: parsing the API's JSON
 * into contacts, and the per-page cache files.
 */
public class RenrenUtils {

	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";
	public static final String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
	/**
	 * The success redirect that SnsAuthActivity watches for Renren.
	 */
	public static final String RENREN_REDIRECT_URL = "http://graph.renren.com/oauth/login_success.html";
	public static final String RENREN_OAUTH2_URL = "https://graph.renren.com/oauth/authorize";
	public static final String RENREN_API_URL = "https://api.renren.com/restserver.do";
	public static final String RENREN_PARAMETER_ACCESS_TOKEN = "access_token";
	public static final String RENREN_PARAMETER_EXPIRES_IN = "expires_in";
	public static final int RENREN_AUTH_REQUEST_CODE = 44421;

	/**
	 * 140 Chinese characters; StrUtils.getShowLength counts each of them as 2.
	 */
	private static final int RENREN_MAX_CONTENT_LENGTH = 280;

	/**
	 * 从授权重定向URL中提取oauth2信息
	 */
	public static RenrenAuth getRenrenAuthFromURL(String url) {
		HashMap<String, String> parameters = StrUtils.getRenrenParameters(url);

		// A redirect without a fragment (e.g. the user refused) gives an auth with no fields set,
		// which isAuthValild rejects.
		RenrenAuth renrenAuth = new RenrenAuth();
		if (parameters != null) {
			// The token carries a "|", which arrives percent-encoded; it is kept decoded because it
			// is signed and sent as a plain value.
			String accessToken = parameters.get(RENREN_PARAMETER_ACCESS_TOKEN);
			if (accessToken != null) {
				renrenAuth.accessToken = JsonHelper.decodeURL(accessToken, "UTF-8");
			}
			renrenAuth.expiresIn = parameters.get(RENREN_PARAMETER_EXPIRES_IN);
			renrenAuth.expiresTime = TimeUtils.getSnsTokenExpiresTime(renrenAuth.expiresIn);
		}

		return renrenAuth;
	}

	/**
	 * 本地验证Token有效性。
	 */
	public static boolean isAuthValild() {

		RenrenAuth renrenAuth = SocialPreferenceUtils.getRenrenAuth();
		return isAuthValild(renrenAuth);
	}

	/**
	 * 本地验证Token有效性。
	 */
	public static boolean isAuthValild(RenrenAuth renrenAuth) {

		return renrenAuth != null && renrenAuth.accessToken != null && renrenAuth.expiresTime != null
				&& !TimeUtils.isExpired(renrenAuth.expiresTime);
	}

	/**
	 * The parameters of a call to the Renren API, as one name/value array: the method, the
	 * version, the format, the token, the given name/value pairs and the signature. The signature
	 * is the MD5 of every "name=value" in name order, followed by the secret key.
	 */
	public static String[] getRenrenRequestParameters(String accessToken, String method, String... parameters) {
		TreeMap<String, String> parameterMap = new TreeMap<String, String>();
		parameterMap.put("method", method);
		parameterMap.put("v", "1.0");
		parameterMap.put("format", "JSON");
		parameterMap.put(RENREN_PARAMETER_ACCESS_TOKEN, accessToken);
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			parameterMap.put(parameters[i], parameters[i + 1]);
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		sb.append(RENREN_SECRET_KEY);
		parameterMap.put("sig", StrUtils.getMd5(sb.toString()));

		String[] result = new String[parameterMap.size() * 2];
		int index = 0;
		for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
			result[index++] = entry.getKey();
			result[index++] = entry.getValue();
		}
		return result;
	}

	/**
	 * A GET request URL of the Renren API for the method, with the values of
	 * getRenrenRequestParameters URL-encoded.
	 */
	public static String getRenrenRequestURL(String accessToken, String method, String... parameters) {
		String[] requestParameters = getRenrenRequestParameters(accessToken, method, parameters);
		StringBuilder sb = new StringBuilder(RENREN_API_URL);
		for (int i = 0; i + 1 < requestParameters.length; i += 2) {
			sb.append(i == 0 ? "?" : "&").append(requestParameters[i]).append("=")
					.append(CharsetUtils.encodeURL(requestParameters[i + 1]));
		}
		return sb.toString();
	}

	/**
	 * The invite text for Renren: the invite template with the app's Renren page instead of the
	 * download URL. The invite goes to the uid as a notification, so the text names nobody.
	 */
	public static String processInviteContent(Context context, String uid) {
		String template = context.getString(R.string.share_doyou_template);
		return String.format(template, SharedApplication.getDoyouOfficialName(), CommonUtils.getDoyouDetailUrl(context));
	}

	/**
	 * 判断邀请内容是否超出发送范围。
	 */
	public static boolean isContentOutOfRange(String content) {
		return StrUtils.getShowLength(content) > RENREN_MAX_CONTENT_LENGTH;
	}

	/**
	 * 为用户生成登陆名
	 */
	public static String getLoginUsername(String uid) {
		// For example, uid "123" gives "renren:123". A null uid gives null.
		return uid != null ? "renren:" + uid : null;
	}

	/**
	 * 从人人API获取的好友JSON数组中转换用户列表
	 * 
	 * Never returns null. Unparsable JSON (an error reply is an object, not an array) or an empty
	 * page gives an empty list with empty sections and zero cursors. Pages are numbered from 1:
	 * previousCursor is the page before (0 on the first), nextCursor the page after when this page
	 * is full, else 0.
	 */
	public static SnsUserList toRenrenUserList(String response, int pageSize, int page) {
		SnsUserList userList = new SnsUserList();
		userList.friendList = new ArrayList<Contact>();
		userList.sections = new Object[] {};
		JSONArray arrayUser = null;
		try {
			arrayUser = new JSONArray(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (arrayUser != null && arrayUser.length() > 0) {
			int numberOfUser = arrayUser.length();
			HashSet<String> pinyinHeaderSet = new HashSet<String>();
			for (int index = 0; index < numberOfUser; index++) {
				JSONObject objectUser = arrayUser.optJSONObject(index);
				if (objectUser != null) {
					Contact friend = toFriendFromRenren(objectUser);
					userList.friendList.add(friend);
					PinyinUtils.processPinyin(friend, pinyinHeaderSet);
				}
			}
			Object[] sections = pinyinHeaderSet.toArray();
			Arrays.sort(sections);
			userList.sections = sections;
			userList.previousCursor = page - 1;
			// The API gives no total, so a full page is taken to mean more may follow.
			userList.nextCursor = numberOfUser >= pageSize ? page + 1 : 0;
		}
		return userList;
	}

	/**
	 * A friend of friends.getFriends: id, name and avatar; the API gives no gender (3, unknown).
	 */
	private static Contact toFriendFromRenren(JSONObject objectUser) {
		Contact friend = new Contact();
		friend.uid = getString(objectUser, "id");
		friend.nickname = getString(objectUser, "name");
		friend.name = friend.nickname;
		friend.gender = 3;
		friend.avatarUrl = getString(objectUser, "headurl");
		if (friend.avatarUrl == null) {
			friend.avatarUrl = getString(objectUser, "tinyurl");
		}
		String pinyin = getString(objectUser, "pinyin");
		if (StrUtils.notEmpty(pinyin)) {
			friend.pinyin = pinyin;
		}
		return friend;
	}

	/**
	 * The signed-in user from the JSON array of users.getInfo: uid, name, sex (1 male, 0 female)
	 * and the largest avatar given. Returns null for an error reply or an empty array.
	 */
	public static Contact getRenrenUserInfo(String jsonData) {
		Contact user = null;
		try {
			JSONArray arrayUser = new JSONArray(jsonData);
			JSONObject objectUser = arrayUser.optJSONObject(0);
			if (objectUser != null) {
				user = new Contact();
				user.uid = getString(objectUser, "uid");
				user.nickname = getString(objectUser, "name");
				user.name = user.nickname;
				String sex = getString(objectUser, "sex");
				if ("1".equals(sex)) {
					user.gender = 1;
				} else if ("0".equals(sex)) {
					user.gender = 2;
				}
				user.avatarUrl = getString(objectUser, "mainurl");
				if (user.avatarUrl == null) {
					user.avatarUrl = getString(objectUser, "headurl");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * A Renren call that answers {"result":1} succeeded. Null or unparsable input counts as
	 * failure.
	 */
	public static boolean isRequestSucceeded(String jsonData) {
		boolean result = false;
		if (jsonData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				result = "1".equals(getString(jsonObject, "result"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The value as text, or null when the key is missing or null.
	 */
	private static String getString(JSONObject object, String key) {
		return object.isNull(key) ? null : object.optString(key);
	}

	/**
	 * Writes the keys that toRenrenUserList reads, so a cached page parses back into the same
	 * list. Returns null for a serialization error.
	 */
	private static String toRenrenCacheData(SnsUserList userList) {
		String result = null;
		JSONStringer jSONStringer = new JSONStringer();
		try {
			jSONStringer.array();
			for (Contact user : userList.friendList) {
				jSONStringer.object();
				jSONStringer.key("id").value(user.uid);
				jSONStringer.key("name").value(user.nickname);
				jSONStringer.key("headurl").value(user.avatarUrl);
				jSONStringer.key("pinyin").value(user.pinyin);
				jSONStringer.endObject();
			}
			jSONStringer.endArray();
			result = jSONStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 缓存人人好友
	 */
	public static void cacheRenrenFriends(SnsUserList userList, String uid, int pageSize, int page) {
		// Empty pages are never written, so an empty result cannot replace a cached page.
		if (!SnsUserList.isValid(userList)) {
			return;
		}
		String path = SnsCacheUtils.getRenrenFriendsCachePath(uid, pageSize, page);
		// Writes only when no file exists or the existing one is more than a day old.
		if (SnsCacheUtils.isSnsContactNeedCache(path)) {
			String value = toRenrenCacheData(userList);
			if (value != null) {
				FileUtils.outputStringToFile(path, value);
			}
		}
	}

}
