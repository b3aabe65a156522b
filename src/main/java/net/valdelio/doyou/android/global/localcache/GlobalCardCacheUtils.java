/*
 * Binds the user, device and service-router cache operations of FileCacheBase to fixed card paths.
 * Each update method just rewrites the file with the new string through its cache counterpart. The
 * exists checks test only for the file's presence. The router methods are protected and are
 * reached from GlobalCacheUtils in the same package.
 */
package net.valdelio.doyou.android.global.localcache;

import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalServiceRouter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.utility.FileUtils;

public class GlobalCardCacheUtils extends FileCacheBase {

	public static void clearAllDebugCaches() {
	}

	/**
	 * Only the user file is deleted; the device and router files remain.
	 */
	public static void logoutUser() {
		FileUtils.deleteFile(getCardCachedUserPath());
	}

	public static void cacheUser(String data) {
		cacheUser(getCardCachedUserPath(), data);
	}

	/**
	 * No merging happens here: the whole file is rewritten with the given string.
	 */
	public static void updateUser(String data) {
		cacheUser(data);
	}

	public static LocalUser getUser() {
		return getUser(getCardCachedUserPath());
	}

	public static boolean isUserExists() {
		return FileUtils.isFileExists(getCardCachedUserPath());
	}

	public static void cacheDevice(String data) {
		cacheDevice(getCardCachedDevicePath(), data);
	}

	public static void updateDevice(String data) {
		cacheDevice(data);
	}

	public static LocalDevice getDevice() {
		return getDevice(getCardCachedDevicePath());
	}

	public static boolean isDeviceExists() {
		return FileUtils.isFileExists(getCardCachedDevicePath());
	}

	protected static void cacheServiceRouter(String data) {
		cacheServiceRouter(getCardCachedServiceRouterPath(), data);
	}

	protected static void updateServiceRouter(String data) {
		cacheServiceRouter(data);
	}

	protected static LocalServiceRouter getServiceRouter() {
		return getServiceRouter(getCardCachedServiceRouterPath());
	}

	public static boolean isServiceRouterExists() {
		return FileUtils.isFileExists(getCardCachedServiceRouterPath());
	}

}
