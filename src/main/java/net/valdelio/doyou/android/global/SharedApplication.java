/*
 * Application subclass that serves as the process-wide hub: onCreate stores a static instance that
 * backs the static helpers for toasts, network state, package metadata and router URLs, so those
 * helpers need onCreate to have run first. Cached device, user, resource and service-router data
 * is read and written through GlobalCacheUtils. The service router is also held in a field and
 * looked up under an identifier of the current Wi-Fi or mobile network. Storage paths come from a
 * CachePathHandler built in onCreate. Open activities are tracked in a list so they can be
 * finished together, and the constructor arranges for the main thread's message loop to be
 * re-entered after any exception escapes it.
 */
package net.valdelio.doyou.android.global;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.ShortCutUtils;
import net.valdelio.doyou.android.data.DoyouAppInfo;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.localcache.GlobalCacheUtils;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.CustomUncaughtExceptionHandler;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class SharedApplication extends Application {

	public final static String APP_ROOT_NAME = "doyou";

	/**
	 * Keys of the application meta-data in the manifest that getDoyouAppInfo copies into
	 * DoyouAppInfo when present.
	 */
	private static final String META_NAME_PUBLISHED_TIME = "net.valdelio.doyou.TIMESTAMP";
	private static final String META_NAME_CHANNEL = "net.valdelio.doyou.CHANNEL";
	private static final String META_NAME_EDITION = "net.valdelio.doyou.EDITION";
	private static final String META_NAME_TARGET = "net.valdelio.doyou.TARGET";

	/**
	 * Bound to a background thread by registerAsyncHandler; volatile so a handler created in
	 * onCreate is seen by postAsync callers on other threads.
	 */
	private static volatile Handler asyncHandler;

	private static String[] ROUTER_SERVICE_URLS;

	private static DoyouAppInfo doyouAppInfo;

	/**
	 * Per-process copy of the router for the current network; null until getServiceRouter or
	 * setServiceRouter fills it.
	 */
	private ServiceRouter serviceRouter = null;

	private CachePathHandler cachePathHandler;

	/**
	 * Last result of updateNetwork; stays false until updateNetwork has been called once.
	 */
	private static boolean networkAvailable = false;

	private ActivityTransponder activityTransponder;

	/**
	 * Lazy: while the field is null, every call queries the cache again, and the result can still
	 * be null if the cache holds no router for this network.
	 */
	public ServiceRouter getServiceRouter() {
		if (serviceRouter == null) {
			updateLocalServiceRouter();
		}
		return serviceRouter;
	}

	public boolean updateLocalServiceRouter() {
		boolean succeed = false;
		// getNetworkIdentifier falls back to "default", so the lookup always runs; success depends
		// only on whether the cache returns a router for that key.
		String networkIdentifier = getNetworkIdentifier();
		if (networkIdentifier != null) {
			serviceRouter = GlobalCacheUtils.getServiceRouter(networkIdentifier);
			if (serviceRouter != null) {
				succeed = true;
			}
		}
		return succeed;
	}

	private String getNetworkIdentifier() {
		String networkIdentifier;
		// Wi-Fi takes precedence; the mobile identifier is built only when the Wi-Fi network info
		// is not available.
		if (isWifiConnected()) {
			networkIdentifier = getWifiIdentifier();
		} else {
			networkIdentifier = getMobileIdentifier();
		}
		if (networkIdentifier == null) {
			networkIdentifier = "default";
		}
		return networkIdentifier;
	}

	private String getWifiIdentifier() {
		String networkIdentifier = null;
		WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
		// Returns null when Wi-Fi is off or the manager is missing, which makes
		// getNetworkIdentifier use "default".
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			String macAddress = wifiInfo.getMacAddress();
			// SSID and MAC are joined into one key; if both contribute nothing, "wifi:default"
			// keeps Wi-Fi keys apart from mobile ones.
			networkIdentifier = StrUtils.valueOf(ssid) + StrUtils.valueOf(macAddress);
			if (StrUtils.isEmpty(networkIdentifier)) {
				networkIdentifier = "wifi:default";
			}
		}
		return networkIdentifier;
	}

	private String getMobileIdentifier() {
		String networkIdentifier = null;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable()) {
			String extraInfo = mMobileNetworkInfo.getExtraInfo();
			String subtypeName = mMobileNetworkInfo.getSubtypeName();
			// Same scheme as Wi-Fi: extra info plus subtype name, falling back to "mobile:default"
			// when the joined text is empty.
			networkIdentifier = StrUtils.valueOf(extraInfo) + StrUtils.valueOf(subtypeName);
			if (StrUtils.isEmpty(networkIdentifier)) {
				networkIdentifier = "mobile:default";
			}
		}
		return networkIdentifier;
	}

	public LocalDevice getLocalDevice() {
		return GlobalCacheUtils.getDevice();
	}

	public LocalUser getLocalUser() {
		return GlobalCacheUtils.getUser();
	}

	public String getSessionToken() {
		LocalDevice localDevice = GlobalCacheUtils.getDevice();
		return localDevice != null ? localDevice.sessionToken : null;
	}

	public LocalResourceList getLocalResourceList() {
		return GlobalCacheUtils.getResourceList();
	}

	public void restoreCaches() {
		GlobalCacheUtils.restoreCaches();
	}

	public void setLocalDevice(LocalDevice localDevice) {
		GlobalCacheUtils.updateDevice(localDevice);
	}

	public void setLocalUser(LocalUser localUser) {
		GlobalCacheUtils.updateUser(localUser);
	}

	public void setServiceRouter(ServiceRouter serviceRouter) {
		// A router without a defaultRouter is ignored, leaving both the field and the cache
		// unchanged.
		if (serviceRouter == null || serviceRouter.defaultRouter == null) {
			return;
		}
		// Stamps the router with the current network's identifier, the same value
		// updateLocalServiceRouter passes to GlobalCacheUtils.getServiceRouter.
		serviceRouter.networkIdentifier = getNetworkIdentifier();
		this.serviceRouter = serviceRouter;
		GlobalCacheUtils.updateServiceRouter(serviceRouter);
	}

	public void updateResourceList(LocalResourceList resourceList) {
		GlobalCacheUtils.updateResourceList(resourceList);
	}

	public void updateLocalResourceMap() {
		GlobalCacheUtils.updateLocalResourceMap();
	}

	public void resetResourceList(LocalResourceList resourceList) {
		GlobalCacheUtils.cacheResourceList(resourceList);
	}

	public void setResource(LocalResource resource) {
		GlobalCacheUtils.updateResource(resource);
	}

	/**
	 * Tri-state: null means not yet derived; once set, only setOwnedResourceUploaded changes it,
	 * so later resource-list updates do not reset it.
	 */
	private Boolean isOwnedResourceUploaded = null;

	public boolean isOwnedResourceUploaded() {
		if (isOwnedResourceUploaded == null) {
			LocalResourceList localResourceList = getLocalResourceList();
			// Derived once from the cached list: true only when the list and its array exist and
			// the array has at least one entry.
			isOwnedResourceUploaded = localResourceList != null && localResourceList.resourceList != null
					&& localResourceList.resourceList.length > 0;
		}
		return isOwnedResourceUploaded;
	}

	public void setOwnedResourceUploaded(boolean uploaded) {
		isOwnedResourceUploaded = uploaded;
	}

	public boolean isDevivceFirstStarted() {
		LocalDevice device = GlobalCacheUtils.getDevice();
		// False when there is no cached device or its flag is null.
		return device != null && device.deviceFristStarted != null ? device.deviceFristStarted.booleanValue() : false;
	}

	public void setDeviceFirstStarted() {
		// Passes a fresh LocalDevice that carries only the first-start flag to updateDevice.
		LocalDevice device = new LocalDevice();
		device.deviceFristStarted = true;
		GlobalCacheUtils.updateDevice(device);
	}

	public HashMap<String, Long> getLocalResourceMap() {
		return GlobalCacheUtils.getResourceMap();
	}

	public HashMap<String, LocalResource> getLocalMap() {
		return GlobalCacheUtils.getLocalResourceMap();
	}

	public List<String> getRunningPackageList() {
		return GlobalCacheUtils.getRunningResourceList();
	}

	public void setRunningPackageList(List<String> runningPackageList) {
		GlobalCacheUtils.setRunningResourceList(runningPackageList);
	}

	public void logoutUser() {
		GlobalCacheUtils.logoutUser();
	}

	public static boolean isUserLoggedIn() {
		// Needs onCreate to have set instance; a user counts as logged in only with a cached
		// record whose id is non-null.
		LocalUser localUser = instance.getLocalUser();
		return localUser != null && localUser.id != null;
	}

	public LocalResource getLocalResource(String packageName) {
		return GlobalCacheUtils.getResourceByKey(packageName);
	}

	private static SharedApplication instance;
	private Handler handler;
	private Handler downloadHandler = null;

	public SharedApplication() {
		// 初始化App时，调用方法的次序
		// 1. public SharedApplication()
		// 2. public void onCreate()
		L.d("entering");
		// Installed before anything else so exceptions on any thread without its own handler go to
		// this handler.
		CustomUncaughtExceptionHandler customUncaughtExceptionHandler = new CustomUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(customUncaughtExceptionHandler);
		// preloadHandler already exists here because field initializers run before the constructor
		// body; the message is only queued now and handled later by the looper of the constructing
		// thread.
		preloadHandler.sendEmptyMessage(0);
		L.d("leaving");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the application.
	 */
	private Handler preloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			L.i("entering");
			super.handleMessage(msg);
			// Runs a nested loop of this thread's looper inside handleMessage, so this call does
			// not return while that loop keeps dispatching messages.
			loopLoop();
			L.i("leaving");
		};
	};

	@Override
	public void onCreate() {
		// 初始化App时，调用方法的次序
		// 1. public SharedApplication()
		// 2. public void onCreate()
		super.onCreate();
		// Set first so the static helpers and the path handler can reach the application.
		instance = this;
		handler = new Handler();
		// Both handlers post to the main thread's looper, the thread that runs onCreate.
		downloadHandler = new Handler();
		cachePathHandler = new CachePathHandler(this);
		// Created here, so addActivity and removeActivity calls made before onCreate are dropped.
		activityStack = new LinkedList<Activity>();
		registerAsyncHandler();
		ShortCutUtils.addShortcut(getApplicationContext());
	}

	private void registerAsyncHandler() {
		HandlerThread asyncThread = new HandlerThread("async");
		// The thread must be started before getLooper, which waits for the looper to be prepared.
		asyncThread.start();
		asyncHandler = new Handler(asyncThread.getLooper());
	}

	/**
	 * Runnables run one at a time, in posting order, on the single "async" thread; before onCreate
	 * they are silently dropped.
	 */
	public static void postAsync(Runnable runnable) {
		if (asyncHandler != null) {
			asyncHandler.post(runnable);
		}
	}

	private BroadcastReceiver messageAlarmReceiver;

	public void registerMessageAlarmReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Only the most recently registered receiver is remembered for
		// unregisterMessageAlarmReceiver.
		messageAlarmReceiver = receiver;
		registerReceiver(messageAlarmReceiver, filter);
	}

	public void unregisterMessageAlarmReceiver() {
		if (messageAlarmReceiver != null) {
			unregisterReceiver(messageAlarmReceiver);
		}
	}

	public static void useTestDevice() {
	}

	public static void useTestUser() {
	}

	public static SharedApplication getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	public Handler getDownloadHandler() {
		return downloadHandler;
	}

	public String getAppRootPath() {
		return cachePathHandler.getAppRootPath();
	}

	public void refreshAppRootPath() {
		cachePathHandler.refreshAppRootPath();
	}

	public String getAppIconPath() {
		return cachePathHandler.getAppIconPath();
	}

	public String getAppSnapshotPath() {
		return cachePathHandler.getAppSnapshotPath();
	}

	public String getAvatarPath() {
		return cachePathHandler.getAvatarPath();
	}

	public String getTemporaryPath() {
		return cachePathHandler.getTemporaryPath();
	}
	public CachePathHandler getCachePathHandler() {
		return cachePathHandler;
	}
	public void setCachePathHandler(CachePathHandler cachePathHandler) {
		this.cachePathHandler = cachePathHandler;
	}
	public String getConfigPath() {
		return cachePathHandler.getConfigPath();
	}

	public String getDownloadPath() {
		return cachePathHandler.getDownloadPath();
	}

	public String getDataCachePath() {
		return cachePathHandler.getDataCachePath();
	}

	public String getFlowmeterPath() {
		return cachePathHandler.getFlowmeterPath();
	}

	public String getPermanentPath() {
		return cachePathHandler.getPermanentPath();
	}
	public String getLoadingPath() {
		return cachePathHandler.getLoadingPath();
	}

	public String getScenePath() {
		return cachePathHandler.getScenePath();
	}

	public String getAdPath() {
		return cachePathHandler.getAdPath();
	}

	public static void makeLongToast(int res) {
		makeToast(instance.getString(res), Toast.LENGTH_LONG);
	}

	public static void makeLongToast(String text) {
		makeToast(text, Toast.LENGTH_LONG);
	}

	public static void makeShortToast(int res) {
		makeToast(instance.getString(res), Toast.LENGTH_SHORT);
	}

	public static void makeShortToast(String text) {
		makeToast(text, Toast.LENGTH_SHORT);
	}

	public static void makeToast(final String text, final int duration) {
		// Posting to the main-thread handler lets any thread request a toast; it needs onCreate to
		// have created handler.
		instance.handler.post(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				Toast.makeText(instance, text, duration).show();
			}

		});
	}

	public ActivityTransponder getActivityTransponder() {
		return activityTransponder;
	}

	public void setActivityTransponder(ActivityTransponder activityTransponder) {
		this.activityTransponder = activityTransponder;
	}

	/**
	 * Ordered oldest first; the last element is the most recently added activity.
	 */
	private LinkedList<Activity> activityStack;

	public void addActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.remove(activity);
		}
	}

	public void exit() {
		if (activityStack != null) {
			int objectCount = activityStack.size();
			// Walks from the tail so removing index i never shifts entries not yet visited; with 3
			// entries it finishes indexes 2, 1, 0.
			for (int i = objectCount - 1; i >= 0; i--) {
				tryFinishActivity(activityStack.get(i));
				activityStack.remove(i);
			}
		}
	}

	private void tryFinishActivity(Activity activity) {
		if (activity != null) {
			try {
				// An exception from finish is reported instead of thrown, so the caller still
				// removes the entry and continues.
				activity.finish();
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}
	}

	public void clearBottomActivities() {
		if (activityStack != null) {
			// Keeps only the newest activity: with 3 entries objectCount is 2 and indexes 1 and 0
			// are finished; with 1 entry nothing happens.
			int objectCount = activityStack.size() - 1;
			if (objectCount > 0) {
				for (int i = objectCount - 1; i >= 0; i--) {
					tryFinishActivity(activityStack.get(i));
					activityStack.remove(i);
				}
			}
		}
	}

	public boolean onlyOneActivity() {
		// Also true when the list has not been created yet.
		return activityStack == null || activityStack.size() < 2;
	}

	public static boolean updateNetwork() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// Stores the result so isNetworksAvailable can answer without querying the system again.
		return networkAvailable = mNetworkInfo != null && mNetworkInfo.isAvailable();
	}

	public static boolean isNetworksAvailable() {
		return networkAvailable;
	}

	public static boolean isWifiConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reports whether Wi-Fi network info is available; getNetworkIdentifier relies on this to
		// choose the Wi-Fi key.
		return mWiFiNetworkInfo != null && mWiFiNetworkInfo.isAvailable();
	}

	public static boolean isMobileConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public boolean loopUnsafe() {
		// Dispatches this thread's messages and blocks; it returns only when the looper quits, and
		// false then means no restart.
		Looper.loop();
		return false;
	}

	// Returns true when the looper died from an exception and should be restarted.
	public boolean loopSafe() {
		// A Throwable thrown by any dispatched message unwinds out of Looper.loop to here.
		boolean shouldRestart;
		try {
			shouldRestart = loopUnsafe();
		} catch (Throwable e) {
			try {
				// A failure inside the report is swallowed so the restart decision still holds.
				SystemUtil.handleException(this, e);
			} catch (Throwable innerEx) {
			}
			shouldRestart = true;
		}
		return shouldRestart;
	}

	public void loopLoop() {
		boolean shouldRestart;
		// Re-enters the loop after every exception and stops only when the looper exits normally.
		do {
			shouldRestart = loopSafe();
		} while (shouldRestart);
	}

	public static DoyouAppInfo getDoyouAppInfo() {
		// Built once per process and then reused; later changes to the package are not reread.
		if (doyouAppInfo == null) {
			doyouAppInfo = new DoyouAppInfo();

			PackageManager packageManager = getInstance().getPackageManager();
			String packageName = getInstance().getPackageName();

			if (packageManager != null && packageName != null) {
				// Set before the lookups so the package name survives even if both lookups fail.
				doyouAppInfo.packageName = packageName;

				try {
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
					if (applicationInfo != null) {
						Bundle metaData = applicationInfo.metaData;
						if (metaData != null) {
							// Missing keys leave the corresponding fields at their defaults.
							if (metaData.containsKey(META_NAME_CHANNEL)) {
								doyouAppInfo.channel = metaData.getString(META_NAME_CHANNEL);
							}
							if (metaData.containsKey(META_NAME_EDITION)) {
								doyouAppInfo.edition = metaData.getString(META_NAME_EDITION);
							}
							if (metaData.containsKey(META_NAME_TARGET)) {
								doyouAppInfo.target = metaData.getString(META_NAME_TARGET);
							}
							if (metaData.containsKey(META_NAME_PUBLISHED_TIME)) {
								doyouAppInfo.publishedTime = metaData.getString(META_NAME_PUBLISHED_TIME);
							}
						}
					}
				} catch (Exception e) {
					SystemUtil.handleException(e);
				}

				// Kept apart from the meta-data block so a failure there still lets version and
				// label be read.
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
					if (packageInfo != null) {
						doyouAppInfo.versionCode = packageInfo.versionCode;
						doyouAppInfo.versionName = packageInfo.versionName;
						// The label comes from the package's application info and is converted to
						// a plain String.
						doyouAppInfo.officialName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
					}
				} catch (Exception e) {
					SystemUtil.handleException(e);
				}
			}
		}
		return doyouAppInfo;
	}

	public static String getDoyouChannel() {
		return getDoyouAppInfo().channel;
	}

	public static boolean isDoyouVip() {
		return getDoyouAppInfo().isVip();
	}

	public static String getDoyouVersionName() {
		return getDoyouAppInfo().versionName;
	}
	
	public static String getDoyouOfficialName() {
		return getDoyouAppInfo().officialName;
	}

	public static int getDoyouVersionCode() {
		return getDoyouAppInfo().versionCode;
	}

	public static String getDoyouPackageName() {
		return getDoyouAppInfo().packageName;
	}

	public static String getDoyouPublishedTime() {
		return getDoyouAppInfo().publishedTime;
	}

	public static Integer getDoyouProductEdition() {
		// Maps the VIP flag to an edition number: 2 for VIP, 1 otherwise.
		return Integer.valueOf(isDoyouVip() ? 2 : 1);
	}
	
	public static String[] getRouterServiceUrls() {
		// Chosen once on first call and cached in the static array for the rest of the process.
		if (ROUTER_SERVICE_URLS == null) {
			if (getDoyouAppInfo().isPublished()) {
				ROUTER_SERVICE_URLS = new String[] {
					"http://router-a.example:10600/route/service/getServiceRouter",
					"http://router-b.example:10600/route/service/getServiceRouter",
					"http://router-c.example:10600/route/service/getServiceRouter"
				};
			} else {
				// Builds that are not published get one extra endpoint placed ahead of the three
				// shared by both lists.
				ROUTER_SERVICE_URLS = new String[] {
					"http://192.168.1.221:10700/DoyouServerRouteEdgeWeb/service/getServiceRouter",
					"http://router-a.example:10600/route/service/getServiceRouter",
					"http://router-b.example:10600/route/service/getServiceRouter",
					"http://router-c.example:10600/route/service/getServiceRouter"
				};
			}
		}
		return ROUTER_SERVICE_URLS;
	}

}
