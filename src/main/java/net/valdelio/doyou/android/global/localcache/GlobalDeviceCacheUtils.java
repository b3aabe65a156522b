/*
 * Binds FileCacheBase operations to fixed device paths for the user, device, service router and
 * resource list. Each update method delegates to its cache counterpart, so the file is simply
 * rewritten. Lookups by resource id or key read the stored resource-list file directly on every
 * call, with no in-memory copy. GlobalCacheUtils uses this class as the second store, after
 * preferences.
 */
package net.valdelio.doyou.android.global.localcache;

import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.LocalServiceRouter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.utility.FileUtils;

public class GlobalDeviceCacheUtils extends FileCacheBase {

	public static void clearAllDebugCaches() {
	}

	/**
	 * Deletes only the user file, leaving the device, router and resource-list files in place.
	 */
	public static void logoutUser() {
		FileUtils.deleteFile(getDeviceCachedUserPath());
	}

	public static void cacheUser(String data) {
		cacheUser(getDeviceCachedUserPath(), data);
	}

	public static void updateUser(String data) {
		cacheUser(data);
	}

	public static LocalUser getUser() {
		return getUser(getDeviceCachedUserPath());
	}

	public static boolean isUserExists() {
		return FileUtils.isFileExists(getDeviceCachedUserPath());
	}

	public static void cacheDevice(String data) {
		cacheDevice(getDeviceCachedDevicePath(), data);
	}

	public static void updateDevice(String data) {
		cacheDevice(data);
	}

	public static LocalDevice getDevice() {
		return getDevice(getDeviceCachedDevicePath());
	}

	public static boolean isDeviceExists() {
		return FileUtils.isFileExists(getDeviceCachedDevicePath());
	}

	/**
	 * The string is taken as the serialized list; GlobalCacheUtils passes the preference store's
	 * output here, including after single-resource changes.
	 */
	public static void cacheResourceList(String data) {
		cacheResourceList(getDeviceCachedResourceListPath(), data);
	}

	public static void updateResourceList(String data) {
		cacheResourceList(data);
	}

	public static LocalResourceList getResourceList() {
		return getResourceList(getDeviceCachedResourceListPath());
	}

	public static boolean isResourceListExists() {
		return FileUtils.isFileExists(getDeviceCachedResourceListPath());
	}

	/**
	 * Searches the same resource-list file that cacheResourceList writes, so results follow the
	 * latest string written there.
	 */
	public static LocalResource getResourceById(Long resourceId) {
		return getResourceById(getDeviceCachedResourceListPath(), resourceId);
	}

	public static LocalResource getResourceByKey(String resourceKey) {
		return getResourceByKey(getDeviceCachedResourceListPath(), resourceKey);
	}

	protected static void cacheServiceRouter(String data) {
		cacheServiceRouter(getDeviceCachedServiceRouterPath(), data);
	}

	protected static void updateServiceRouter(String data) {
		cacheServiceRouter(data);
	}

	protected static LocalServiceRouter getServiceRouter() {
		return getServiceRouter(getDeviceCachedServiceRouterPath());
	}

	public static boolean isServiceRouterExists() {
		return FileUtils.isFileExists(getDeviceCachedServiceRouterPath());
	}
}
