/*
 * Builds cache file paths for social-network contact pages and decides whether a cached file is
 * old enough to rewrite. Each path is the application's data cache path followed by type_id_a_b,
 * and isSnsContactNeedCache is the age check that the caching code runs before writing.
 */
package net.valdelio.doyou.android.component.utility.sns;

import java.io.File;

import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.global.SharedApplication;

public class SnsCacheUtils {

	public static String getSnsContactsCachePath(String contactType,
			String uid, int count, int page) {
		// No separator is added after the cache root; for type "sinaweibo_friends", uid "42",
		// count 50 and page 0 the name ends in "sinaweibo_friends_42_50_0".
		StringBuilder sb = new StringBuilder();
		sb.append(SharedApplication.getInstance().getDataCachePath())
				.append(contactType).append("_").append(uid).append("_")
				.append(count).append("_").append(page);
		return sb.toString();
	}

	public static String getSinaWeiboFriendsCachePath(String uid, int count,
			int page) {
		return getSnsContactsCachePath("sinaweibo_friends", uid, count, page);
	}

	public static String getSinaWeiboFollowersCachePath(String uid, int count,
			int cursor) {
		return getSnsContactsCachePath("sinaweibo_followers", uid, count,
				cursor);
	}
	
	public static String getQQWeiboFriendsCachePath(String name, int startIndex,
			int reqnum) {
		// startIndex fills the count slot and reqnum fills the page slot.
		return getSnsContactsCachePath("qqweibo_friends", name, startIndex,
				reqnum);
	}

	public static String getQQWeiboFollowersCachePath(String name,
			int startIndex, int reqnum) {
		return getSnsContactsCachePath("qqweibo_followers", name, startIndex, reqnum);
	}
	
	public static String getRenrenFriendsCachePath(String uid, int pageSize,
			int page) {
		return getSnsContactsCachePath("renren_friends", uid, pageSize, page);
	}

	public static boolean isSnsContactNeedCache(String path) {
		boolean result = false;
		File file = new File(path);
		if (!file.exists()) {
			result = true;
		} else {
			long lastModified = file.lastModified();
			long now = System.currentTimeMillis();
			// 缓存有效期为一天
			if (now - lastModified > 86400000L) {
				result = true;
			}
		}
		return result;
	}
	
	public static String getCacheIdentifier() {
		// Falls back to "default" when there is no local user or the user has no id.
		String uid = "default";
		LocalUser localUser = SharedApplication.getInstance().getLocalUser();
		if (localUser != null && localUser.id != null) {
			uid = localUser.id.toString();
		}
		return uid;
	}
}
