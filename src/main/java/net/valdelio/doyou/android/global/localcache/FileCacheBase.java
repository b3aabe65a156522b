/*
 * Stores JSON text for the cached user, device, resource list and service router in files at
 * caller-given paths. It reads that text back into LocalUser, LocalDevice, LocalResourceList and
 * LocalServiceRouter objects. Most writers skip text that fails isValidJsonData, leaving any
 * existing file untouched. The readers return null for a missing, empty or rejected file and for a
 * parse exception, which is printed and swallowed. Nothing is kept in memory, so every read goes
 * back to the file.
 */
package net.valdelio.doyou.android.global.localcache;

import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.LocalServiceRouter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.utility.FileUtils;

public class FileCacheBase extends CacheBase {
    protected static void cacheUser(String userCachePath, String userInfo) {
        // Text not starting with "{" is dropped without notice, so whatever file already exists at
        // userCachePath stays as it was.
        if (isValidJsonData(userInfo)) {
            FileUtils.outputStringToFile(userCachePath, userInfo);
        }
    }

    protected static LocalUser getUser(String userCachePath) {
        String userJsonData = FileUtils.getStringFromFile(userCachePath);
        // Only null and empty text are rejected here, unlike the other readers. Any other text
        // reaches parseJsonString, and an exception thrown there ends in the null return below.
        if (userJsonData == null || "".equals(userJsonData)) {
            return null;
        }
        try {
            LocalUser user = new LocalUser();
            user.parseJsonString(userJsonData);
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static void cacheDevice(String deviceCachePath, String deviceInfo) {
        if (isValidJsonData(deviceInfo)) {
            FileUtils.outputStringToFile(deviceCachePath, deviceInfo);
        }
    }

    protected static LocalDevice getDevice(String deviceCachePath) {
        String deviceJsonData = FileUtils.getStringFromFile(deviceCachePath);
        if (!isValidJsonData(deviceJsonData)) {
            return null;
        }
        try {
            LocalDevice device = new LocalDevice();
            device.parseJsonString(deviceJsonData);
            return device;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static void cacheResourceList(String resourceListCachePath, String resourceListData) {
        FileUtils.outputStringToFile(resourceListCachePath, resourceListData);
    }

    protected static LocalResourceList getResourceList(String resourceListCachePath) {
        String resourceListJsonData = FileUtils.getStringFromFile(resourceListCachePath);
        if (!isValidJsonData(resourceListJsonData)) {
            return null;
        }
        try {
            LocalResourceList resourceList = new LocalResourceList();
            resourceList.parseJsonString(resourceListJsonData);
            return resourceList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads and parses the whole resource list file on every call, then returns the first entry
     * whose resourceId equals the argument. It returns null when the id is null, the file yields
     * no list, or no entry matches. Calling equals on the argument lets entries with a null
     * resourceId be skipped without throwing.
     */
    protected static LocalResource getResourceById(String resourceListCachePath, Long resourceId) {
        if (resourceId == null) {
            return null;
        }
        LocalResourceList cachedResourceList = getResourceList(resourceListCachePath);
        if (cachedResourceList != null) {
            LocalResource[] localResources = cachedResourceList.resourceList;
            if (localResources != null && localResources.length > 0) {
                for (LocalResource localResource : localResources) {
                    if (resourceId.equals(localResource.resourceId)) {
                        return localResource;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getResourceById but on resourceKey, with the same null results and
     * first-match rule.
     */
    protected static LocalResource getResourceByKey(String resourceListCachePath, String resourceKey) {
        if (resourceKey == null) {
            return null;
        }
        LocalResourceList cachedResourceList = getResourceList(resourceListCachePath);
        if (cachedResourceList != null) {
            LocalResource[] localResources = cachedResourceList.resourceList;
            if (localResources != null && localResources.length > 0) {
                for (LocalResource localResource : localResources) {
                    if (resourceKey.equals(localResource.resourceKey)) {
                        return localResource;
                    }
                }
            }
        }
        return null;
    }

    protected static void cacheServiceRouter(String serviceRouterCachePath, String serviceRouterData) {
        if (isValidJsonData(serviceRouterData)) {
            FileUtils.outputStringToFile(serviceRouterCachePath, serviceRouterData);
        }
    }

    protected static LocalServiceRouter getServiceRouter(String serviceRouterCachePath) {
        String serviceRouterJsonData = FileUtils.getStringFromFile(serviceRouterCachePath);
        if (!isValidJsonData(serviceRouterJsonData)) {
            return null;
        }
        try {
            LocalServiceRouter localServiceRouter = new LocalServiceRouter();
            localServiceRouter.parseJsonString(serviceRouterJsonData);
            return localServiceRouter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts only non-null, non-empty text whose first character is "{". A top-level JSON array
     * or text with leading whitespace fails, and nothing after the first character is checked.
     */
    private static boolean isValidJsonData(String jsonData) {
        return !(jsonData == null || "".equals(jsonData)) && jsonData.startsWith("{");
    }
}
