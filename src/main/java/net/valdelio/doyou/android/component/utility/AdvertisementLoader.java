/*
 * Chooses an advertisement to show from a JSON list cached in the ad folder and keeps that list
 * fresh from the server. When the network is available and no successful fetch is recorded for
 * today, a call starts a background fetch and returns nothing; otherwise it reads the cached list.
 * A successful fetch replaces the cached file, records the day and starts downloading one image.
 * Image paths, time windows and downloads come from AlternativePagesLoader.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ConfigService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.Advertisement;
import net.valdelio.doyou.android.data.auto.AdvertisementCache;
import net.valdelio.doyou.android.data.auto.GetAdListParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class AdvertisementLoader extends AlternativePagesLoader {
	public AdvertisementLoader(Context context) {
		super(context);
	}

	@Override
	protected String getCacheFolderPath() {
		return SharedApplication.getInstance().getAdPath();
	}

	@Override
	protected String getCacheConfigFileName() {
		return "scene_greet_config";
	}

	public Advertisement getShownAdvertisement(Integer positionType) {
		Advertisement advertisement = null;
		// Each call on a new day with the network up returns null and starts another fetch thread.
		// The stored day only changes after a successful response, so failed fetches are retried
		// on later calls. Example: with stored day 100 and today 101, the call returns null now,
		// and once the fetch succeeds later calls return cached ads.
		if (SharedApplication.isNetworksAvailable()) {
			final int todayDayCount = TimeUtils.getTodayDayCount();
			int lastGetAdvertisementDay = StatePreferenceUtils.getLastGetAdDay();
			if (todayDayCount != lastGetAdvertisementDay) {
				new Thread(new SafeRunnable() {
					@Override
					public void runUnsafe() {
						init(todayDayCount);
					}
				}).start();
			} else {
				advertisement = getAdvertisement(positionType);
			}
		} else {
			advertisement = getAdvertisement(positionType);
		}
		return advertisement;
	}

	private Advertisement getAdvertisement(Integer positionType) {
		Advertisement advertisement = null;
		AdvertisementCache advertisementCache = getAdvertisementCache();
		if (advertisementCache != null) {
			Advertisement[] imageList = advertisementCache.advertisementList;
			if (imageList != null && imageList.length > 0) {
				List<Advertisement> matchingImageList = new ArrayList<Advertisement>(1);
				for (Advertisement image : imageList) {
					// A null requested type or a null image type matches anything; a request for
					// type 2 skips an image of type 3.
					if ((positionType != null) && (image.positionType != null) && !positionType.equals(image.positionType)) {
						continue;
					}
					if (image.imageUrl != null && isPageShown(image)) {
						if (isImageExisting(image)) {
							matchingImageList.add(image);
						} else {
							// download the image
							downloadPage(image.imageUrl);
						}
						// The scan stops at the first image inside its time window, whether it was
						// added or sent for download, so an image not yet on disk gives no
						// advertisement on this call.
						break;
					}
				}
				int imageCount = matchingImageList.size();
				if (imageCount > 0) {
					int rnd = NumberUtils.random(0, imageCount - 1);
					advertisement = matchingImageList.get(rnd);
				}
			}
		}
		return advertisement;
	}

	private void init(final int currentDay) {
		final String sessionToken = SharedApplication.getInstance().getSessionToken();
		// Without a session token no request is made and the day stays unrecorded.
		if (sessionToken == null) {
			return;
		}
		Long lastTime = null;
		Long lastId = null;
		final Advertisement[] cachedImageList;
		AdvertisementCache cache = getAdvertisementCache();
		if (cache != null) {
			lastTime = cache.cachedTime;
			cachedImageList = cache.advertisementList;
			if (cachedImageList != null && cachedImageList.length > 0) {
				// The cache's time and the id of its last entry are sent with the request as
				// lastTime and lastId; both stay null when there is no cache.
				Advertisement lastCachedImage = cachedImageList[cachedImageList.length - 1];
				lastId = lastCachedImage.id;
			}
		} else {
			cachedImageList = null;
		}
		GetAdListParameter parameter = new GetAdListParameter();
		parameter.sessionToken = sessionToken;
		parameter.lastTime = lastTime;
		parameter.lastId = lastId;

		ConfigService.getAdList(context, parameter, new AsyncServiceRequester() {
			@Override
			public void onResultUnsafe(ResultEx result) {
				if (result.isSuccess()) {
					List<Advertisement> adList = result.getResultArray(Advertisement.class);
					onGetAdvertisementListResult(context, cachedImageList, adList);
					// The day is recorded only on success, after the cache is rewritten; errors
					// leave it unchanged.
					StatePreferenceUtils.setLastGetAdDay(currentDay);
				}
			}

			@Override
			public void onErrorUnsafe(String errorMessage) {
				/* do nothing here */
			}
		});
	}

	private void onGetAdvertisementListResult(Context context, Advertisement[] cachedImageList, List<Advertisement> advertisementList) {
		// An empty or null server list clears the ad caches through CacheUtils, but only if a list
		// had been cached. A non-empty list replaces the cache wholesale rather than merging with
		// it.
		if (advertisementList == null || advertisementList.size() == 0) {
			if (cachedImageList != null) {
				CacheUtils.clearAdCaches();
			}
		} else {
			cacheAdvertisementList(advertisementList);
			downloadAdvertisement(advertisementList);
		}
	}

	private void downloadAdvertisement(List<Advertisement> advertisementList) {
		if (advertisementList != null) {
			for (Advertisement image : advertisementList) {
				// Only the first image inside its time window is downloaded.
				if (image.imageUrl != null && isPageShown(image)) {
					downloadPage(image.imageUrl);
					break;
				}
			}
		}
	}

	private AdvertisementCache getAdvertisementCache() {
		String content = FileUtils.getStringFromFile(getCacheConfigFilePath());
		// Returns null when no content is read or parsing throws, and callers treat that as no
		// cache.
		if (content != null) {
			try {
				AdvertisementCache advertisementCache = new AdvertisementCache();
				advertisementCache.parseJsonString(content);
				return advertisementCache;
			} catch (Exception ex) {
				SystemUtil.handleException(ex);
			}
		}
		return null;
	}

	private void cacheAdvertisementList(List<Advertisement> advertisementList) {
		if (advertisementList == null) {
			return;
		}
		AdvertisementCache advertisementCache = new AdvertisementCache();
		advertisementCache.cachedTime = TimeUtils.getCorrectTimeMillis();
		advertisementCache.advertisementList = advertisementList.toArray(new Advertisement[0]);
		try {
			String jsonString = advertisementCache.toJsonString();

			L.i("cache loading image list", jsonString);

			FileUtils.outputStringToFile(getCacheConfigFilePath(), jsonString);
		} catch (Throwable ex) {
			SystemUtil.handleException(ex);
		}
	}

	private boolean isImageExisting(Advertisement image) {
		if (image == null || image.imageUrl == null) {
			return false;
		}
		String imageSavePath = getCacheImagePath(image.imageUrl);
		if (imageSavePath != null) {
			return FileUtils.isFileExists(imageSavePath);
		}
		return false;
	}
}
