/*
 * Chooses which loading image to show and refreshes the stored list of loading images once per
 * day, counting only successful refreshes. getShownLoadingImage and initLoadingImage compare
 * today's day count with the one stored in preferences. When they differ, a background thread runs
 * init, which asks the config service for the image list and, on success, rewrites the JSON config
 * file, downloads one image and stores today's count. Otherwise getShownLoadingImage reads the
 * config file and returns a random entry whose image file is already on disk, starting downloads
 * for the entries that are missing. The cache folder and config file name feed the superclass's
 * path helpers.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ConfigService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetLoadingImageListParameter;
import net.valdelio.doyou.android.data.auto.LoadingImage;
import net.valdelio.doyou.android.data.auto.LoadingImageCache;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class LoadingImageLoader extends AlternativePagesLoader {
	public LoadingImageLoader(Context context) {
		super(context);
	}
	
	/**
	 * Returns null whenever a refresh is started, so with a network the first call of a new day
	 * shows nothing and the refreshed images appear only on a later call. Without a network it
	 * never refreshes and shows only what is already cached.
	 */
	public LoadingImage getShownLoadingImage() {
		boolean networkAvailable = SharedApplication.isNetworksAvailable();
		
		LoadingImage shownLoadingImage = null;
		
		if (networkAvailable) {
			final int currentDay = TimeUtils.getTodayDayCount();
			final int lastGetLoadingImageDay = StatePreferenceUtils.getLastGetLoadingImageDay();
			if (currentDay != lastGetLoadingImageDay) {			
				new Thread(new SafeRunnable() {					
					@Override
					public void runUnsafe() {
						init(lastGetLoadingImageDay, currentDay);						
					}
				}).start();
			} else {
				shownLoadingImage = getLoadingImage();
			}
		} else {
			shownLoadingImage = getLoadingImage();
		}
		
		return shownLoadingImage;
	}
	
	/**
	 * Starts the same background refresh as getShownLoadingImage, but it skips the network check
	 * and does not pick an image.
	 */
	public void initLoadingImage() {
		final int currentDay = TimeUtils.getTodayDayCount();
		final int lastGetLoadingImageDay = StatePreferenceUtils.getLastGetLoadingImageDay();
		
		if (currentDay != lastGetLoadingImageDay) {			
			new Thread(new SafeRunnable() {					
				@Override
				public void runUnsafe() {
					init(lastGetLoadingImageDay, currentDay);						
				}
			}).start();
		}
	}
	
	/**
	 * Candidates need an imageUrl and must pass isPageShown. Only those whose file already exists
	 * can be returned, and each missing one triggers downloadPage so it can be chosen on a later
	 * call. Example: three shown entries with one on disk gives count 1, and that entry is
	 * returned. Returns null when the config file is absent, fails to parse or is empty, or when
	 * no candidate is on disk.
	 */
	private LoadingImage getLoadingImage() {
		LoadingImageCache loadingImageCache = getLoadingImageCache();
		if (null != loadingImageCache) {
			LoadingImage[] cachedImageList = loadingImageCache.loadingImageList;
			if (null != cachedImageList && cachedImageList.length > 0) {
				List<LoadingImage> loadingImageList = new ArrayList<LoadingImage>(1);
				for (LoadingImage loadingImage : cachedImageList) {				
					if (null != loadingImage.imageUrl && isPageShown(loadingImage)) {
						if(isImageExisting(loadingImage)) {
							loadingImageList.add(loadingImage);	
						} else {
							downloadPage(loadingImage.imageUrl);
						}
					}
				}
				
				int count = loadingImageList.size();
				if (count > 0) {
					int index = NumberUtils.random(0, count - 1);					
					return loadingImageList.get(index);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Needs a session token; without one nothing is requested and the stored day is left
	 * unchanged, so the next call tries again. lastTime is the cache's cachedTime and lastId is
	 * the id of the last cached entry; both are null when there is no cache.
	 */
	private void init(final int lastGetLoadingImageDay, final int currentDay) {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if (null != sessionToken) {
			Long lastTime = null;
			Long lastId = null;
			LoadingImage[] cachedImageList = null;
			LoadingImageCache loadingImageCache = getLoadingImageCache();
			if (null != loadingImageCache) {						
				lastTime = loadingImageCache.cachedTime;
				cachedImageList = loadingImageCache.loadingImageList;
				if (null != cachedImageList && cachedImageList.length > 0) {
					LoadingImage lastCachedImage = cachedImageList[cachedImageList.length - 1];
					lastId = lastCachedImage.id;
				}
			}
			
			GetLoadingImageListParameter parameter = new GetLoadingImageListParameter();
			parameter.sessionToken = sessionToken;
			parameter.lastTime = lastTime;
			parameter.lastId = lastId;
			
			// Copied into a final local because the anonymous callback reads it after init has
			// returned.
			final LoadingImage[] imgList = cachedImageList;
			ConfigService.getLoadingImageList(this.context, parameter, new AsyncServiceRequester() {					
				
				@Override
				public void onResultUnsafe(ResultEx resultEx) {
					if (resultEx.isSuccess()) {
						List<LoadingImage> loadingImageList = resultEx.getResultArray(LoadingImage.class);							
						onGetLoadingImageListResult(context, imgList, loadingImageList);
						// The day is stored only after a successful result; errors are ignored, so
						// a failed request is retried on the next call that same day.
						StatePreferenceUtils.setLastGetLoadingImageDay(currentDay);
					}
				}
				
				@Override
				public void onErrorUnsafe(String msg) {
					
				}
			});
		}
	}
	
	/**
	 * A null or empty result clears the loading caches when a cache existed. A non-empty result
	 * replaces the config file with the new list, without merging it with cachedImageList, and
	 * then starts one download.
	 */
	private void onGetLoadingImageListResult(Context context, LoadingImage[] cachedImageList, List<LoadingImage> loadingImageList) {
		if (null == loadingImageList || loadingImageList.size() == 0) {
			if (null != cachedImageList) {
				CacheUtils.clearLoadingCaches();				
			}
		} else {
			cacheLoadingImageList(loadingImageList);
			downloadOneLoadingImage(loadingImageList);
		}
	}
	
	/**
	 * Downloads only the first entry that has an imageUrl and passes isPageShown; getLoadingImage
	 * requests the others later, once it finds them missing.
	 */
	private void downloadOneLoadingImage(List<LoadingImage> loadingImageList) {
		if (null != loadingImageList) {
			for (LoadingImage loadingImage : loadingImageList) {
				if (null != loadingImage.imageUrl && isPageShown(loadingImage)) {
					downloadPage(loadingImage.imageUrl);
					break;
				}
			}
		}
	}
	
	@Override
	protected String getCacheFolderPath() {
		return SharedApplication.getInstance().getLoadingPath();
	}
	
	@Override
	protected String getCacheConfigFileName() {
		return "loading_image_config";
	}
	
	/**
	 * Returns null when the config file cannot be read or its JSON fails to parse; parse errors go
	 * to SystemUtil.handleException.
	 */
	private LoadingImageCache getLoadingImageCache() {
		String path = getCacheConfigFilePath();
		String data = FileUtils.getStringFromFile(path);
		if (null != data) {
			try {
				LoadingImageCache loadingImageCache = new LoadingImageCache();
				loadingImageCache.parseJsonString(data);
				return loadingImageCache;
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}	
		
		return null;
	}
	
	private void cacheLoadingImageList(List<LoadingImage> loadingImageList) {
		if(null != loadingImageList) {
			LoadingImageCache loadingImageCache = new LoadingImageCache();
			// cachedTime uses the corrected clock and becomes lastTime in the next request.
			loadingImageCache.cachedTime = TimeUtils.getCorrectTimeMillis();
			loadingImageCache.loadingImageList = loadingImageList.toArray(new LoadingImage[0]);
			
			try {
				String data = loadingImageCache.toJsonString();
				L.i("cache loading image list", data);
				FileUtils.outputStringToFile(getCacheConfigFilePath(), data);
			} catch (Throwable e) {
				SystemUtil.handleException(e);
			}
		}
	}
	
	
	/**
	 * True only when the URL maps to a cache path from the superclass's getCacheImagePath and a
	 * file exists at that path.
	 */
	private boolean isImageExisting(LoadingImage loadingImage) {
		if (null != loadingImage && null != loadingImage.imageUrl) {
			String savePath;
			savePath = getCacheImagePath(loadingImage.imageUrl);
			if (null != savePath) {
				return FileUtils.isFileExists(savePath);
			}
		}
		
		return false;
	}
}
