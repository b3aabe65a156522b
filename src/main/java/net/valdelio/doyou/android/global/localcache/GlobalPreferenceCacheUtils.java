/*
 * Keeps the user, device, resource list and service routers as JSON strings under four keys of the
 * private "local_cache" preference file, which is opened on first use and held in a static field.
 * Each kind has the same four steps: cache serializes and writes, update reads the stored copy and
 * merges the new object into it through the two-argument overload from the superclass, get parses
 * a fresh object, and exists checks only the key. A stored entry that fails to parse is removed
 * and read as absent. Single resources have no key of their own and live inside the stored
 * resource list.
 */
package net.valdelio.doyou.android.global.localcache;

import android.content.SharedPreferences;

import java.util.HashSet;

import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.LocalServiceRouter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.utility.L;

public class GlobalPreferenceCacheUtils extends CacheBase{

    /**
     * Null until the first getSharedPreferences() call, then reused by every read and write in
     * this class.
     */
    private static SharedPreferences sharedPreferences=null;
    private final static String SHARED_PREFERENCE_NAME="local_cache";
    
    public static void clearAllDebugCaches(){
    }
    
    public static SharedPreferences getSharedPreferences(){
    	if(sharedPreferences == null){
    		// Calls the superclass overload that takes a file name, so all four keys share the one
    		// "local_cache" file.
    		sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NAME);
    	}
    	
    	return sharedPreferences;
    }
    
    private final static String CACHED_USER	="cached_user";
    /**
     * Removes only the cached user; the device, resource list and service router entries stay.
     * Committed at once, so a read straight after logout no longer finds the user.
     */
    public static void logoutUser(){
    	getSharedPreferences().edit().remove(CACHED_USER).commit();
    }
    
	/**
	 * Needs a non-null user with a non-null id. It returns the JSON it wrote, or null when the
	 * input is rejected or serialization throws; in both of those cases the stored entry is left
	 * as it was.
	 */
	public static String cacheUser(LocalUser user) {
		if (user != null && user.id != null) {
			try {
				String jsonString = user.toJsonString();
				putString(getSharedPreferences(), CACHED_USER, jsonString);
				return jsonString;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			L.e("invilide cache object LocalUser", user);
		}
		return null;
	}
	
	/**
	 * When nothing readable is stored, the new user is cached as it is. Otherwise the new user is
	 * merged into the stored one, and the stored one is written back only when the merge returns
	 * true. It returns null, and writes nothing, on a false merge or a null user.
	 */
	public static String updateUser(LocalUser user){
		LocalUser userOld = getUser();
		if (userOld == null) {
			return cacheUser(user);
		}
		
		if (user != null) {
			
			if (updateUser(user, userOld)) {
				return cacheUser(userOld);
			}
		}
		return null;
	}
			
	/**
	 * Builds a new LocalUser on each call, so callers never share an instance with the cache.
	 */
	public static LocalUser getUser() {
		String jsonString = getString(getSharedPreferences(), CACHED_USER, null);
		LocalUser user;
		if (jsonString != null) {
			try {
				user = new LocalUser();
				user.parseJsonString(jsonString);
				return user;
			} catch (Exception e) {
				// Drops the unparsable JSON so later reads return null without trying to parse it
				// again.
				removeKey(getSharedPreferences(), CACHED_USER);
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Checks only that the key is present, so this can be true while getUser() returns null for an
	 * entry that does not parse.
	 */
	public static boolean isUserExists() {
		return getSharedPreferences().contains(CACHED_USER);
	}
	
	private final static String CACHED_DEVICE	="cached_device";
	
	public static String cacheDevice(LocalDevice device) {
		// A device is accepted if either sessionToken or serialNumber is set; it does not need
		// both.
		if (device != null && (device.sessionToken != null || device.serialNumber != null)) {
			try {
				String jsonString = device.toJsonString();
	    		putString(getSharedPreferences(), CACHED_DEVICE, jsonString);
				return jsonString;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			L.e("invalid cache object LocalDevice", device);
		}
		return null;
	}
	
	/**
	 * Follows the same pattern as updateUser: it caches the device when none is stored, and
	 * otherwise writes the stored device back only if the two-argument merge returns true.
	 */
	public static String updateDevice(LocalDevice device) {
		LocalDevice deviceOld = getDevice();
		if (deviceOld == null) {
			return cacheDevice(device);
		}
			
		if (device != null) {
			if (updateDevice(device, deviceOld)) {
				return cacheDevice(deviceOld);
			}
		}
		return null;
	}
	
	public static LocalDevice getDevice(){
		String jsonString = getString(getSharedPreferences(), CACHED_DEVICE, null);
		LocalDevice device;
		if (jsonString != null) {
			try {
				device = new LocalDevice();
				device.parseJsonString(jsonString);
				return device;
			} catch (Exception e) {
				removeKey(getSharedPreferences(), CACHED_DEVICE);
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean isDeviceExists() {
		return getSharedPreferences().contains(CACHED_DEVICE);
	}
	
	private final static String CACHED_RESOURCE_LIST	="cached_resource_list";
	/**
	 * Needs a non-null array but accepts an empty one, so removeResource can store a list with
	 * every entry removed.
	 */
	public static String cacheResourceList(LocalResourceList resourceList) {
		if (resourceList != null && resourceList.resourceList != null) {
			try {
				String jsonString = resourceList.toJsonString();
	    		putString(getSharedPreferences(), CACHED_RESOURCE_LIST, jsonString);
				return jsonString;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			L.e("invilide cache object LocalResourceList", resourceList);
		}
		return null;
	}
	
	/**
	 * A stored list that is missing, has a null array or is empty is replaced outright by the
	 * incoming list. Otherwise the incoming list must hold at least one resource, and that
	 * resource is merged into the stored list; an empty incoming list returns null and writes
	 * nothing.
	 */
	public static String updateResourceList(LocalResourceList resourceList){
		LocalResourceList localResourceList = getResourceList();
		if (localResourceList == null || localResourceList.resourceList == null || localResourceList.resourceList.length == 0){
			return cacheResourceList(resourceList);
		} else if (resourceList != null && resourceList.resourceList != null && resourceList.resourceList.length > 0) {
			if (updateResourceList(resourceList, localResourceList)) {
				return cacheResourceList(localResourceList);
			}
		}
		return null;
	}
			
	public static LocalResourceList getResourceList() {
		String jsonString = getString(getSharedPreferences(), CACHED_RESOURCE_LIST, null);
		LocalResourceList resourceList;
		if (jsonString != null) {
			try {
				resourceList = new LocalResourceList();
				resourceList.parseJsonString(jsonString);
				return resourceList;
			} catch (Exception e) {
				removeKey(getSharedPreferences(), CACHED_RESOURCE_LIST);
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean isResourceListExists() {
		return getSharedPreferences().contains(CACHED_RESOURCE_LIST);
	}
	
	public static String cacheResource(LocalResource resource) {
		return updateResource(resource);
	}

	/**
	 * A resource needs both its id and its key. It is wrapped in a one-element list so that it
	 * goes through the list merge; with nothing stored, the cached list becomes just this
	 * resource.
	 */
	public static String updateResource(LocalResource resource) {
		if ( resource == null || resource.resourceId == null || resource.resourceKey == null){
			L.e("invilide cache object LocalResource: ", resource);
			return null;
		}
		
		LocalResourceList resourceList = new LocalResourceList();
		resourceList.resourceList = new LocalResource[] { resource };
		
		return updateResourceList(resourceList );
	}
	
	/**
	 * When both resourceId and resourceKey are set, only the id is matched. Every stored entry
	 * that matches is dropped, and the rest are collected in a HashSet. The array order is
	 * therefore not kept, and entries that LocalResource's equals treats as equal collapse into
	 * one. The list is written back even if nothing matched. It returns null when no non-empty
	 * list is stored.
	 */
	public static String removeResource(LocalResource resource) {
		if ( resource == null || (resource.resourceId == null && resource.resourceKey == null)){
			L.e("invilide cache parameter LocalResource", resource);
			return null;
		}
		
		LocalResourceList localResourceList = getResourceList();
		if (localResourceList != null && localResourceList.resourceList != null && localResourceList.resourceList.length > 0){
			if (resource.resourceId != null) {
				HashSet<LocalResource> localResourcesSet = new HashSet<LocalResource>();
				for (LocalResource local : localResourceList.resourceList) {
					if (!resource.resourceId.equals(local.resourceId)) {
						localResourcesSet.add(local);
					}
				}
				// A zero-length array argument makes toArray allocate an array of the set's exact
				// size.
				localResourceList.resourceList = localResourcesSet.toArray( new LocalResource[0]);
				return cacheResourceList(localResourceList);
			} else if (resource.resourceKey != null) {
				HashSet<LocalResource> localResourcesSet = new HashSet<LocalResource>();
				for (LocalResource local : localResourceList.resourceList) {
					if (!resource.resourceKey.equals(local.resourceKey)) {
						localResourcesSet.add(local);
					}
				}
				localResourceList.resourceList = localResourcesSet.toArray( new LocalResource[0]);
				return cacheResourceList(localResourceList);
			}
		}
		return null;
	}
	
	/**
	 * Parses the whole stored list on every call and returns the first entry whose id equals the
	 * given Long. It returns null for a null id or when nothing matches.
	 */
	public static LocalResource getResourceById(Long resourceId) {
		LocalResource locResource;
		if (resourceId != null) {
			LocalResourceList localResourceList = getResourceList();
			if (localResourceList != null && localResourceList.resourceList != null && localResourceList.resourceList.length > 0){
				for(LocalResource local : localResourceList.resourceList){ 
					if(resourceId.equals(local.resourceId)){
						locResource = local;
						return locResource;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Works like getResourceById but compares by key.
	 */
	public static LocalResource getResourceByKey(String resourceKey) {
		LocalResource locResource;
		if (resourceKey != null) {
			LocalResourceList localResourceList = getResourceList();
			if (localResourceList != null && localResourceList.resourceList != null && localResourceList.resourceList.length > 0){
				for(LocalResource local : localResourceList.resourceList){ 
					if(resourceKey.equals(local.resourceKey)){
						locResource = local;
						return locResource;
					}
				}
			}
		}
		return null;
	}
	
    private final static String CACHED_SERVICE_ROUTER	="cached_service_router";
	/**
	 * Unlike the resource list, this needs at least one router; a null or empty router array is
	 * rejected and nothing is written.
	 */
	public static String cacheServiceRouter(LocalServiceRouter serviceRouter) {
		if (serviceRouter != null && serviceRouter.serviceRouterList != null
				&& serviceRouter.serviceRouterList.length > 0) {
			try {
				String jsonString = serviceRouter.toJsonString();
				putString(getSharedPreferences(), CACHED_SERVICE_ROUTER, jsonString);
				return jsonString;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			L.e("invilide cache object LocalUser", serviceRouter);
		}
		return null;
	}
			
	/**
	 * Takes a single router rather than a list. With nothing stored, the router is wrapped in a
	 * one-element array and cached as a new list. Otherwise it is merged into the stored list,
	 * which is rewritten only when the merge returns true.
	 */
	public static String updateServiceRouter(ServiceRouter serviceRouter) {
		LocalServiceRouter localServiceRouter = getServiceRouter();
		if (localServiceRouter == null) {
			LocalServiceRouter newLocalServiceRouter = new LocalServiceRouter();
			newLocalServiceRouter.serviceRouterList = new ServiceRouter[]{serviceRouter};
			return cacheServiceRouter(newLocalServiceRouter);
		}
		
		if (serviceRouter != null) {
			if (updateServiceRouter(serviceRouter, localServiceRouter)) {
				return cacheServiceRouter(localServiceRouter);
			}
		}
		return null;
	}
			
	/**
	 * Follows the same parse-or-remove pattern as getUser.
	 */
	public static LocalServiceRouter getServiceRouter() {
		String jsonString = getString(getSharedPreferences(), CACHED_SERVICE_ROUTER, null);
		LocalServiceRouter serviceRouter;
		if (jsonString != null) {
			try {
				serviceRouter = new LocalServiceRouter();
				serviceRouter.parseJsonString(jsonString);
				return serviceRouter;
			} catch (Exception e) {
				removeKey(getSharedPreferences(), CACHED_SERVICE_ROUTER);
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean isServiceRouterExists() {
		return getSharedPreferences().contains(CACHED_SERVICE_ROUTER);
	}
}
