/*
 * Caches the recommended-follower list as one JSON file per day in the application's data cache
 * directory, named by a fixed prefix plus a day count from TimeUtils. Writing serializes the users
 * and a cache time into a RecommendedFollowerCache. Reading parses only today's file back and
 * returns null when it is missing, empty or holds no users, so the first read on a new day misses
 * until a fresh list is cached. deleteExpiredCacheFile removes every prefixed file except today's.
 */
package net.valdelio.doyou.android.component.utility;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.valdelio.doyou.android.data.auto.RecommendedFollowerCache;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

public class RecommendedFollowerUtils {

	private static final String CACHE_FILE_PREFIX = "recommended_follower_";

	/**
	 * get recommended follower list from cache
	 * 
	 * @return null if not cache or cache is not valid
	 */
	public static List<UserSummary> getRecommendedFollowerListFromCache() {
		String cacheFile = getTodayCacheFilePath();

		String cacheContent = FileUtils.getStringFromFile(cacheFile);
		if (StrUtils.notEmpty(cacheContent)) {
			RecommendedFollowerCache recommendedFollowerCache = new RecommendedFollowerCache();
			// A parse failure is reported but not rethrown; the object is still inspected below,
			// and whatever userList it ended up with decides the result.
			try {
				recommendedFollowerCache.parseJsonString(cacheContent);
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
			
			if (recommendedFollowerCache.userList != null
					&& recommendedFollowerCache.userList.length > 0) {
				// Arrays.asList gives a fixed-size list backed by the parsed array, so callers
				// cannot add or remove elements.
				return Arrays.asList(recommendedFollowerCache.userList);
			}
		}

		return null;
	}

	/**
	 * cache recommended following list by json file
	 * 
	 * @param userList recommended users
	 */
	public static void cacheRecommendedFollowers(List<UserSummary> userList) {
		// A null or empty list writes nothing, leaving any file already cached for today
		// untouched.
		if (userList == null || userList.size() <= 0) {
			return;
		}
		
		RecommendedFollowerCache recommendedFollowerCache = new RecommendedFollowerCache();

		// The cache time is stored alongside the users; the read path in this class does not
		// consult it.
		recommendedFollowerCache.cachedTime = TimeUtils.getCorrectTimeMillis();
		recommendedFollowerCache.userList = userList
				.toArray(new UserSummary[0]);

		try {
			String cacheContent = recommendedFollowerCache.toJsonString();
			L.i("cache recommended follower list", cacheContent);
			
			// Overwrites today's file; the path is computed at write time, so a write just after
			// the day changes lands in the new day's file.
			FileUtils.outputStringToFile(getTodayCacheFilePath(),
					cacheContent);
		} catch (Throwable e) {
			SystemUtil.handleException(e);
		}
	}

	/**
	 * delete expired cache files
	 */
	public static void deleteExpiredCacheFile() {
		int todayDayCount = TimeUtils.getTodayDayCount();
		
		File dirWillDeleteCacheFiles = new File(SharedApplication
				.getInstance().getDataCachePath());

		if (dirWillDeleteCacheFiles.exists()
				&& dirWillDeleteCacheFiles.isDirectory()) {
			File[] arrFile = dirWillDeleteCacheFiles.listFiles();
			
			if (arrFile != null && arrFile.length > 0) {
				String todayCacheFileName = getCacheFileName(todayDayCount);
				
				for (File cacheFile : arrFile) {
					String fileName = cacheFile.getName();

					// Only files carrying the prefix are touched, so other files in the shared
					// cache directory survive. Example: with today's count 19000,
					// recommended_follower_18999 is deleted and recommended_follower_19000 is
					// kept.
					if (fileName != null
							&& fileName.startsWith(CACHE_FILE_PREFIX)) {
						if (!fileName.equals(todayCacheFileName)) {
							cacheFile.delete();
						}
					}
				}
			}
		}
	}

	public static String getCacheFileName(int dayCount) {
		return CACHE_FILE_PREFIX + dayCount;
	}
	
	public static String getTodayCacheFilePath() {
		String cachePath = SharedApplication.getInstance().getDataCachePath();
		
		StringBuilder todayCacheFilePath = new StringBuilder();
		// The cache path is appended with no separator, so it must already end with one for the
		// file to land inside the directory that deleteExpiredCacheFile lists.
		todayCacheFilePath.append(cachePath);

		int todayDayCount = TimeUtils.getTodayDayCount();
		todayCacheFilePath.append(getCacheFileName(todayDayCount));
		
		return todayCacheFilePath.toString();
	}

}
