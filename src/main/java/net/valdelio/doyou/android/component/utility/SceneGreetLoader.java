package net.valdelio.doyou.android.component.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ConfigService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetSceneListParameter;
import net.valdelio.doyou.android.data.auto.SceneGreet;
import net.valdelio.doyou.android.data.auto.SceneGreetCache;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

/**
 * Shows a cached scene greeting and refreshes the cached greeting list at most once per
 * successful day, on a background thread, as LoadingImageLoader does for loading images.
 */
public class SceneGreetLoader extends AlternativePagesLoader {
	public SceneGreetLoader(Context context) {
		super(context);
	}

	/**
	 * Returns null when the network is up and today's list has not been fetched yet: the refresh
	 * is started and nothing is shown on this call. Otherwise it picks from the cached greetings
	 * whose image is on disk, even when offline.
	 */
	public SceneGreet getShownSceneGreet() {
		SceneGreet shownSceneGreet = null;

		if (SharedApplication.isNetworksAvailable()) {
			final int currentDay = TimeUtils.getTodayDayCount();
			int lastGetSceneDay = StatePreferenceUtils.getLastGetSceneDay();
			// The day is stored only after a successful fetch, so a failed or skipped fetch is
			// retried on the next call.
			if (currentDay != lastGetSceneDay) {
				new Thread(new SafeRunnable() {
					@Override
					public void runUnsafe() {
						init(currentDay);
					}
				}).start();
			} else {
				shownSceneGreet = getSceneGreet();
			}
		} else {
			shownSceneGreet = getSceneGreet();
		}

		return shownSceneGreet;
	}

	/**
	 * Greetings whose image is not on disk yet are left out of this pick and queued for download,
	 * so they can appear on a later call.
	 */
	private SceneGreet getSceneGreet() {
		SceneGreetCache sceneGreetCache = getSceneGreetCache();
		if (sceneGreetCache != null) {
			SceneGreet[] cachedSceneGreetList = sceneGreetCache.sceneGreetList;
			if (cachedSceneGreetList != null && cachedSceneGreetList.length > 0) {
				List<SceneGreet> sceneGreetList = new ArrayList<SceneGreet>(1);
				for (SceneGreet sceneGreet : cachedSceneGreetList) {
					if (sceneGreet.imageUrl != null && isPageShown(sceneGreet)) {
						if (isImageExisting(sceneGreet)) {
							sceneGreetList.add(sceneGreet);
						} else {
							downloadPage(sceneGreet.imageUrl);
						}
					}
				}

				int count = sceneGreetList.size();
				if (count > 0) {
					int index = NumberUtils.random(0, count - 1);
					return sceneGreetList.get(index);
				}
			}
		}

		return null;
	}

	private void init(final int currentDay) {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		// Without a session token nothing is requested and the day is not recorded.
		if (sessionToken == null) {
			return;
		}

		Long lastTime = null;
		Long lastId = null;
		SceneGreet[] cachedSceneGreetList = null;
		SceneGreetCache sceneGreetCache = getSceneGreetCache();
		if (sceneGreetCache != null) {
			lastTime = sceneGreetCache.cachedTime;
			cachedSceneGreetList = sceneGreetCache.sceneGreetList;
			if (cachedSceneGreetList != null && cachedSceneGreetList.length > 0) {
				lastId = cachedSceneGreetList[cachedSceneGreetList.length - 1].id;
			}
		}

		GetSceneListParameter parameter = new GetSceneListParameter();
		parameter.sessionToken = sessionToken;
		parameter.lastTime = lastTime;
		parameter.lastId = lastId;

		final SceneGreet[] cachedList = cachedSceneGreetList;
		ConfigService.getSceneList(context, parameter, new AsyncServiceRequester() {

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					List<SceneGreet> sceneGreetList = resultEx.getResultArray(SceneGreet.class);
					onGetSceneListResult(cachedList, sceneGreetList);
					StatePreferenceUtils.setLastGetSceneDay(currentDay);
				}
			}

			@Override
			public void onErrorUnsafe(String error) {
			}
		});
	}

	/**
	 * An empty answer clears the scene caches, but only when a list was cached before. A new list
	 * replaces the stored one, and one image is fetched now.
	 */
	private void onGetSceneListResult(SceneGreet[] cachedSceneGreetList, List<SceneGreet> sceneGreetList) {
		if (sceneGreetList == null || sceneGreetList.size() == 0) {
			if (cachedSceneGreetList != null) {
				CacheUtils.clearSceneCaches();
			}
		} else {
			cacheSceneGreetList(sceneGreetList);
			for (SceneGreet sceneGreet : sceneGreetList) {
				if (sceneGreet.imageUrl != null && isPageShown(sceneGreet)) {
					downloadPage(sceneGreet.imageUrl);
					break;
				}
			}
		}
	}

	@Override
	protected String getCacheFolderPath() {
		return SharedApplication.getInstance().getScenePath();
	}

	@Override
	protected String getCacheConfigFileName() {
		return "scene_greet_config";
	}

	/**
	 * Returns null both when the config file is missing and when it fails to parse.
	 */
	private SceneGreetCache getSceneGreetCache() {
		String data = FileUtils.getStringFromFile(getCacheConfigFilePath());
		if (data != null) {
			try {
				SceneGreetCache sceneGreetCache = new SceneGreetCache();
				sceneGreetCache.parseJsonString(data);
				return sceneGreetCache;
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
		return null;
	}

	private void cacheSceneGreetList(List<SceneGreet> sceneGreetList) {
		SceneGreetCache sceneGreetCache = new SceneGreetCache();
		sceneGreetCache.cachedTime = TimeUtils.getCorrectTimeMillis();
		sceneGreetCache.sceneGreetList = sceneGreetList.toArray(new SceneGreet[0]);
		try {
			String data = sceneGreetCache.toJsonString();
			L.i("cache scene greet list", data);
			FileUtils.outputStringToFile(getCacheConfigFilePath(), data);
		} catch (Throwable e) {
			SystemUtil.handleException(e);
		}
	}

	private boolean isImageExisting(SceneGreet sceneGreet) {
		String savePath = getCacheImagePath(sceneGreet.imageUrl);
		return savePath != null && FileUtils.isFileExists(savePath);
	}
}
