/*
 * Keeps one in-memory copy each of the signed-in user, the device, the service router and the
 * resource list, backed by up to three stores. GlobalPreferenceCacheUtils is always written first,
 * and its returned string, when non-null, is copied into the GlobalDeviceCacheUtils files and, for
 * user, device and router, into the GlobalCardCacheUtils files. The static field is then reloaded
 * from the preference store. Reads return the static copy if present, otherwise try preference,
 * device file, then card file in that order, back-filling the earlier stores from whichever one
 * answers. restoreCaches re-seeds on a background thread any store that lacks an entry.
 */
package net.valdelio.doyou.android.global.localcache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.LocalServiceRouter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class GlobalCacheUtils {
	/**
	 * Treated by getUser as absent when it is null or its id is null.
	 */
	private static LocalUser staticUser;
	/**
	 * Treated by getDevice as absent when it is null or its sessionToken is null.
	 */
	private static LocalDevice staticDevice;
	private static LocalServiceRouter staticServiceRouter;
	private static LocalResourceList staticResourceList;
	/**
	 * Maps resourceKey to resourceId; replaced as a whole by updateResourceMap whenever the
	 * resource list changes, never edited in place.
	 */
	private static HashMap<String, Long> staticResourceMap;
	/**
	 * Keyed by resourceKey and built from AppUtils.getInstalledAppResourceMap; cacheResource and
	 * removeResource then edit this same map in place.
	 */
	private static HashMap<String, LocalResource> staticLocalResourceMap;
	private static List<String> staticRunningResourceList;

	public static void clearAllDebugCaches() {
	}

	/**
	 * Only the user is dropped; device, service router and resource list stay cached. The static
	 * copy is cleared as well, so the next getUser goes back to the stores.
	 */
	public static synchronized void logoutUser() {
		staticUser = null;
		GlobalCardCacheUtils.logoutUser();
		GlobalDeviceCacheUtils.logoutUser();
		GlobalPreferenceCacheUtils.logoutUser();
	}

	/**
	 * Created lazily as an empty list; the same instance is returned each time, so edits by
	 * callers are shared until setRunningResourceList replaces it.
	 */
	public static List<String> getRunningResourceList() {
		if (staticRunningResourceList == null) {
			staticRunningResourceList = new ArrayList<String>(0);
		}
		return staticRunningResourceList;
	}

	public static void setRunningResourceList(List<String> runningResourceList) {
		staticRunningResourceList = runningResourceList;
	}

	/**
	 * On first use this calls getResourceList, which may load the list from the stores. A null
	 * list still yields an empty map, so this never returns null.
	 */
	public static HashMap<String, Long> getResourceMap() {
		if (staticResourceMap == null) {
			updateResourceMap(getResourceList());
		}
		return staticResourceMap;
	}

	public static HashMap<String, LocalResource> getLocalResourceMap() {
		if (staticLocalResourceMap == null) {
			updateLocalResourceMap();
		}
		return staticLocalResourceMap;
	}

	/**
	 * Replaces the whole map, which discards any entries added earlier through cacheResource.
	 */
	public static void updateLocalResourceMap() {
		staticLocalResourceMap = AppUtils
				.getInstalledAppResourceMap(SharedApplication.getInstance());
	}

	/**
	 * Entries missing a key or an id are skipped, and on a repeated key the later entry wins.
	 * Example: (key "a", id 5), (key "b", id null), (key "a", id 7) gives {"a"=7}.
	 */
	private static void updateResourceMap(LocalResourceList resourceList) {
		HashMap<String, Long> idMap = new HashMap<String, Long>();
		if (resourceList != null) {
			LocalResource[] resources = resourceList.resourceList;
			if (resources != null && resources.length > 0) {
				for (LocalResource resource : resources) {
					if (resource.resourceId != null
							&& resource.resourceKey != null) {
						idMap.put(resource.resourceKey, resource.resourceId);
					}
				}
			}
		}
		staticResourceMap = idMap;
	}

	/**
	 * Reloading staticUser from the preference store after it accepts the data keeps the static
	 * copy equal to what was persisted. That same string is then written to both files, so all
	 * three stores hold identical text. If the preference store returns null, the files are left
	 * untouched. The static copy becomes the argument when nothing was cached, otherwise it and
	 * the argument go to CacheBase.updateUser.
	 */
	public static synchronized void cacheUser(LocalUser user) {
		String data = GlobalPreferenceCacheUtils.cacheUser(user);
		if (data != null) {
			staticUser = GlobalPreferenceCacheUtils.getUser();
			GlobalDeviceCacheUtils.cacheUser(data);
			GlobalCardCacheUtils.cacheUser(data);
		}
		if (staticUser == null) {
			staticUser = user;
		} else {
			CacheBase.updateUser(user, staticUser);
		}
	}

	/**
	 * Same flow as cacheUser, but through the update entry points of each store.
	 */
	public static synchronized void updateUser(LocalUser user) {
		String data = GlobalPreferenceCacheUtils.updateUser(user);
		if (data != null) {
			staticUser = GlobalPreferenceCacheUtils.getUser();
			GlobalDeviceCacheUtils.updateUser(data);
			GlobalCardCacheUtils.updateUser(data);
		}
		if (staticUser == null) {
			staticUser = user;
		} else {
			CacheBase.updateUser(user, staticUser);
		}
	}

	/**
	 * Fallback order: preference, then device file, then card file. A device-file hit refills only
	 * the preference store, while a card hit refills both preference and device file. If every
	 * store misses, staticUser ends null, even when it previously held a user whose id was null.
	 */
	public static synchronized LocalUser getUser() {
		if (staticUser == null || staticUser.id == null) {
			staticUser = GlobalPreferenceCacheUtils.getUser();
			if (staticUser != null) {
				return staticUser;
			}
			staticUser = GlobalDeviceCacheUtils.getUser();
			if (staticUser != null) {
				GlobalPreferenceCacheUtils.cacheUser(staticUser);
				return staticUser;
			}
			staticUser = GlobalCardCacheUtils.getUser();
			if (staticUser != null) {
				String data = GlobalPreferenceCacheUtils
						.cacheUser(staticUser);
				GlobalDeviceCacheUtils.cacheUser(data);
				return staticUser;
			}
		}
		return staticUser;
	}

	/**
	 * Same flow as cacheUser, applied to the device and merged through CacheBase.updateDevice.
	 */
	public static synchronized void cacheDevice(LocalDevice Device) {
		String data = GlobalPreferenceCacheUtils.cacheDevice(Device);
		if (data != null) {
			staticDevice = GlobalPreferenceCacheUtils.getDevice();
			GlobalDeviceCacheUtils.cacheDevice(data);
			GlobalCardCacheUtils.cacheDevice(data);
		}
		if (staticDevice == null) {
			staticDevice = Device;
		} else {
			CacheBase.updateDevice(Device, staticDevice);
		}
	}

	public static synchronized void updateDevice(LocalDevice Device) {
		String data = GlobalPreferenceCacheUtils.updateDevice(Device);
		if (data != null) {
			staticDevice = GlobalPreferenceCacheUtils.getDevice();
			GlobalDeviceCacheUtils.updateDevice(data);
			GlobalCardCacheUtils.updateDevice(data);
		}
		if (staticDevice == null) {
			staticDevice = Device;
		} else {
			CacheBase.updateDevice(Device, staticDevice);
		}
	}

	/**
	 * Same fallback chain as getUser, with a null sessionToken counting as a missing device.
	 */
	public static synchronized LocalDevice getDevice() {
		if (staticDevice == null || staticDevice.sessionToken == null) {
			staticDevice = GlobalPreferenceCacheUtils.getDevice();
			if (staticDevice != null) {
				return staticDevice;
			}
			staticDevice = GlobalDeviceCacheUtils.getDevice();
			if (staticDevice != null) {
				GlobalPreferenceCacheUtils.cacheDevice(staticDevice);
				return staticDevice;
			}
			staticDevice = GlobalCardCacheUtils.getDevice();
			if (staticDevice != null) {
				String data = GlobalPreferenceCacheUtils
						.cacheDevice(staticDevice);
				GlobalDeviceCacheUtils.cacheDevice(data);
				return staticDevice;
			}
		}
		return staticDevice;
	}

	/**
	 * Resource lists have no card copy. The static list and the key-to-id map change only when the
	 * preference store accepts the data.
	 */
	public static void cacheResourceList(LocalResourceList resourceList) {
		String data = GlobalPreferenceCacheUtils
				.cacheResourceList(resourceList);
		if (data != null) {
			staticResourceList = GlobalPreferenceCacheUtils
					.getResourceList();
			updateResourceMap(staticResourceList);
			GlobalDeviceCacheUtils.cacheResourceList(data);
		}
	}

	public static void updateResourceList(LocalResourceList resourceList) {
		String data = GlobalPreferenceCacheUtils
				.updateResourceList(resourceList);
		if (data != null) {
			staticResourceList = GlobalPreferenceCacheUtils
					.getResourceList();
			updateResourceMap(staticResourceList);
			GlobalDeviceCacheUtils.updateResourceList(data);
		}
	}

	public static void removeResourceList(LocalResourceList resourceList) {

	}

	/**
	 * Only two levels: preference, then the device file. A device-file hit is copied back into the
	 * preference store.
	 */
	public static LocalResourceList getResourceList() {
		if (staticResourceList == null) {
			staticResourceList = GlobalPreferenceCacheUtils
					.getResourceList();
			if (staticResourceList != null) {
				return staticResourceList;
			}
			staticResourceList = GlobalDeviceCacheUtils.getResourceList();
			if (staticResourceList != null) {
				GlobalPreferenceCacheUtils
						.cacheResourceList(staticResourceList);
				return staticResourceList;
			}
		}
		return staticResourceList;
	}

	/**
	 * The string returned for a single resource is written as the device file's whole resource
	 * list. The resource is added to the local map even if the preference store rejected it, and
	 * getLocalResourceMap may build that map first.
	 */
	public static void cacheResource(LocalResource resource) {
		String data = GlobalPreferenceCacheUtils
				.cacheResource(resource);
		if (data != null) {
			staticResourceList = GlobalPreferenceCacheUtils
					.getResourceList();
			updateResourceMap(staticResourceList);
			GlobalDeviceCacheUtils.cacheResourceList(data);
		}
		if (resource.resourceKey != null) {
			getLocalResourceMap().put(resource.resourceKey,
					resource);
		}
	}

	/**
	 * Unlike cacheResource and removeResource, this leaves the local resource map unchanged.
	 */
	public static void updateResource(LocalResource resource) {
		String data = GlobalPreferenceCacheUtils
				.updateResource(resource);
		if (data != null) {
			staticResourceList = GlobalPreferenceCacheUtils
					.getResourceList();
			updateResourceMap(staticResourceList);
			GlobalDeviceCacheUtils.updateResourceList(data);
		}
	}

	/**
	 * The key is removed from the local map whatever the preference store returned.
	 */
	public static void removeResource(LocalResource resource) {
		String data = GlobalPreferenceCacheUtils
				.removeResource(resource);
		if (data != null) {
			staticResourceList = GlobalPreferenceCacheUtils
					.getResourceList();
			updateResourceMap(staticResourceList);
			GlobalDeviceCacheUtils.updateResourceList(data);
		}
		if (resource.resourceKey != null) {
			getLocalResourceMap().remove(resource.resourceKey);
		}
	}

	/**
	 * Nothing is kept in a static field here: each call asks the preference store and, on a miss,
	 * the device file. The card store is never consulted.
	 */
	public static LocalResource getResourceById(Long resourceId) {
		LocalResource resource = GlobalPreferenceCacheUtils
				.getResourceById(resourceId);
		if (resource == null) {
			resource = GlobalDeviceCacheUtils
					.getResourceById(resourceId);
		}
		return resource;
	}

	public static LocalResource getResourceByKey(String resourceKey) {
		LocalResource resource = GlobalPreferenceCacheUtils
				.getResourceByKey(resourceKey);
		if (resource == null) {
			resource = GlobalDeviceCacheUtils
					.getResourceByKey(resourceKey);
		}
		return resource;
	}

	/**
	 * Written to all three stores, with the preference string copied into both files.
	 */
	public static void cacheServiceRouter(LocalServiceRouter serviceRouter) {
		String data = GlobalPreferenceCacheUtils
				.cacheServiceRouter(serviceRouter);
		if (data != null) {
			staticServiceRouter = GlobalPreferenceCacheUtils
					.getServiceRouter();
			GlobalDeviceCacheUtils.cacheServiceRouter(data);
			GlobalCardCacheUtils.cacheServiceRouter(data);
		}
	}

	/**
	 * Takes a single router entry; the string the preference store returns is what both files
	 * receive.
	 */
	public static void updateServiceRouter(ServiceRouter serviceRouter) {
		String data = GlobalPreferenceCacheUtils
				.updateServiceRouter(serviceRouter);
		if (data != null) {
			staticServiceRouter = GlobalPreferenceCacheUtils
					.getServiceRouter();
			GlobalDeviceCacheUtils.updateServiceRouter(data);
			GlobalCardCacheUtils.updateServiceRouter(data);
		}
	}

	/**
	 * Same three-level fallback and back-filling as getUser, but any non-null router counts as
	 * present.
	 */
	public static LocalServiceRouter getLocalServiceRouter() {
		if (staticServiceRouter == null) {
			staticServiceRouter = GlobalPreferenceCacheUtils
					.getServiceRouter();
			if (staticServiceRouter != null) {
				return staticServiceRouter;
			}
			staticServiceRouter = GlobalDeviceCacheUtils.getServiceRouter();
			if (staticServiceRouter != null) {
				GlobalPreferenceCacheUtils
						.cacheServiceRouter(staticServiceRouter);
				return staticServiceRouter;
			}
			staticServiceRouter = GlobalCardCacheUtils
					.getServiceRouter();
			if (staticServiceRouter != null) {
				String data = GlobalPreferenceCacheUtils
						.cacheServiceRouter(staticServiceRouter);
				GlobalDeviceCacheUtils.cacheServiceRouter(data);
				return staticServiceRouter;
			}
		}
		return staticServiceRouter;
	}

	/**
	 * Scans the router list in order and returns the first entry whose networkIdentifier equals
	 * the argument. It returns null for a null identifier, no routers, or no match. This may
	 * trigger loading through getLocalServiceRouter.
	 */
	public static ServiceRouter getServiceRouter(String identifier) {
		if (identifier != null) {
			LocalServiceRouter localServiceRouter = getLocalServiceRouter();
			if (localServiceRouter != null
					&& localServiceRouter.serviceRouterList != null
					&& localServiceRouter.serviceRouterList.length > 0) {
				for (ServiceRouter existingServiceRouter : localServiceRouter.serviceRouterList) {
					if (existingServiceRouter.networkIdentifier != null
							&& existingServiceRouter.networkIdentifier
									.equals(identifier)) {
						return existingServiceRouter;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Each call starts a new thread; restores run in the order device, service router, user,
	 * resource list.
	 */
	public static void restoreCaches() {
		new Thread(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				restoreDevice();
				restoreServiceRouter();
				restoreUser();
				restoreResourceList();
			}
		}).start();
	}

	/**
	 * The source is the static copy, or else getUser, which may itself load and back-fill. A store
	 * is written only when it has no entry, so existing entries are never overwritten. If
	 * toJsonString throws, null is passed to both file stores.
	 */
	private static synchronized void restoreUser() {
		if (staticUser != null) {
			if (!GlobalPreferenceCacheUtils.isUserExists()) {
				GlobalPreferenceCacheUtils.cacheUser(staticUser);
			}
			String data = null;
			try {
				data = staticUser.toJsonString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!GlobalCardCacheUtils.isUserExists()) {
				GlobalCardCacheUtils.cacheUser(data);
			}
			if (!GlobalDeviceCacheUtils.isUserExists()) {
				GlobalDeviceCacheUtils.cacheUser(data);
			}
		} else {
			LocalUser user = getUser();
			if (user != null) {
				if (!GlobalPreferenceCacheUtils.isUserExists()) {
					GlobalPreferenceCacheUtils.cacheUser(user);
				}
				String data = null;
				try {
					data = user.toJsonString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!GlobalCardCacheUtils.isUserExists()) {
					GlobalCardCacheUtils.cacheUser(data);
				}
				if (!GlobalDeviceCacheUtils.isUserExists()) {
					GlobalDeviceCacheUtils.cacheUser(data);
				}
			}
		}
	}

	/**
	 * Same pattern as restoreUser, applied to the device.
	 */
	private static synchronized void restoreDevice() {
		if (staticDevice != null) {
			if (!GlobalPreferenceCacheUtils.isDeviceExists()) {
				GlobalPreferenceCacheUtils.cacheDevice(staticDevice);
			}
			String data = null;
			try {
				data = staticDevice.toJsonString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!GlobalCardCacheUtils.isDeviceExists()) {
				GlobalCardCacheUtils.cacheDevice(data);
			}
			if (!GlobalDeviceCacheUtils.isDeviceExists()) {
				GlobalDeviceCacheUtils.cacheDevice(data);
			}
		} else {
			LocalDevice Device = getDevice();
			if (Device != null) {
				if (!GlobalPreferenceCacheUtils.isDeviceExists()) {
					GlobalPreferenceCacheUtils.cacheDevice(Device);
				}
				String data = null;
				try {
					data = Device.toJsonString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!GlobalCardCacheUtils.isDeviceExists()) {
					GlobalCardCacheUtils.cacheDevice(data);
				}
				if (!GlobalDeviceCacheUtils.isDeviceExists()) {
					GlobalDeviceCacheUtils.cacheDevice(data);
				}
			}
		}
	}

	/**
	 * Same pattern as restoreUser, applied to the service router.
	 */
	private static void restoreServiceRouter() {
		if (staticServiceRouter != null) {
			if (!GlobalPreferenceCacheUtils.isServiceRouterExists()) {
				GlobalPreferenceCacheUtils
						.cacheServiceRouter(staticServiceRouter);
			}
			String data = null;
			try {
				data = staticServiceRouter.toJsonString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!GlobalCardCacheUtils.isServiceRouterExists()) {
				GlobalCardCacheUtils.cacheServiceRouter(data);
			}
			if (!GlobalDeviceCacheUtils.isServiceRouterExists()) {
				GlobalDeviceCacheUtils.cacheServiceRouter(data);
			}
		} else {
			LocalServiceRouter localServiceRouter = getLocalServiceRouter();
			if (localServiceRouter != null) {
				if (!GlobalPreferenceCacheUtils.isServiceRouterExists()) {
					GlobalPreferenceCacheUtils
							.cacheServiceRouter(localServiceRouter);
				}
				String data = null;
				try {
					data = localServiceRouter.toJsonString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!GlobalCardCacheUtils.isServiceRouterExists()) {
					GlobalCardCacheUtils.cacheServiceRouter(data);
				}
				if (!GlobalDeviceCacheUtils.isServiceRouterExists()) {
					GlobalDeviceCacheUtils.cacheServiceRouter(data);
				}
			}
		}
	}

	/**
	 * Same pattern, but only the preference store and the device file are filled, since resource
	 * lists have no card copy.
	 */
	private static void restoreResourceList() {
		if (staticResourceList != null) {
			if (!GlobalPreferenceCacheUtils.isResourceListExists()) {
				GlobalPreferenceCacheUtils
						.cacheResourceList(staticResourceList);
			}
			String data = null;
			try {
				data = staticResourceList.toJsonString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!GlobalDeviceCacheUtils.isResourceListExists()) {
				GlobalDeviceCacheUtils.cacheResourceList(data);
			}
		} else {
			LocalResourceList user = getResourceList();
			if (user != null) {
				if (!GlobalPreferenceCacheUtils.isResourceListExists()) {
					GlobalPreferenceCacheUtils.cacheResourceList(user);
				}
				String data = null;
				try {
					data = user.toJsonString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!GlobalDeviceCacheUtils.isResourceListExists()) {
					GlobalDeviceCacheUtils.cacheResourceList(data);
				}
			}
		}
	}
}
