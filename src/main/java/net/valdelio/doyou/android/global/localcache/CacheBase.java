/*
 * Provides static helpers that build the file paths for four cached records. It also merges newly
 * received user, device, service router and resource list data into objects already held in
 * memory. Each path joins a base directory with a fixed file name; the base is either the
 * app-private "permanent" directory or the path from SharedApplication.getPermanentPath. The merge
 * methods change the existing object in place and return whether anything changed, and afterwards
 * the caller's own object holds the merged result.
 */
package net.valdelio.doyou.android.global.localcache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import android.content.Context;

import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.LocalServiceRouter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class CacheBase extends PreferenceBase {
    /**
     * File names used under each base directory; the device and card getters below pair the same
     * four names with different bases, so renaming one constant moves the file in both locations.
     */
    protected static final String CACHED_USER = "cached_user";
    protected static final String CACHED_DEVICE = "cached_device";
    protected static final String CACHED_RESOURCE_LIST = "cached_resource_list";
    protected static final String CACHED_SERVICE_ROUTER = "cached_service_router";

    protected static String getDeviceCachePath() {
        // Context.getDir creates the private "permanent" directory if it does not exist yet, so
        // the returned path can be written to straight away.
        return SharedApplication.getInstance()
                .getDir("permanent", Context.MODE_PRIVATE).getAbsolutePath();
    }

    protected static String getCardCachePath() {
        return SharedApplication.getInstance().getPermanentPath();
    }

    /**
     * Each getter appends "/" and the file name, so a base ending in app_permanent gives
     * .../app_permanent/cached_user.
     */
    protected static String getDeviceCachedUserPath() {
        return new StringBuilder(getDeviceCachePath()).append("/").append(CACHED_USER).toString();
    }
    protected static String getDeviceCachedDevicePath() {
        return new StringBuilder(getDeviceCachePath()).append("/").append(CACHED_DEVICE).toString();
    }
    protected static String getDeviceCachedResourceListPath() {
        return new StringBuilder(getDeviceCachePath()).append("/").append(CACHED_RESOURCE_LIST).toString();
    }
    protected static String getDeviceCachedServiceRouterPath() {
        return new StringBuilder(getDeviceCachePath()).append("/").append(CACHED_SERVICE_ROUTER).toString();
    }

    /**
     * The same four file names, resolved against getCardCachePath instead of the private
     * directory.
     */
    protected static String getCardCachedUserPath() {
        return new StringBuilder(getCardCachePath()).append("/").append(CACHED_USER).toString();
    }
    protected static String getCardCachedDevicePath() {
        return new StringBuilder(getCardCachePath()).append("/").append(CACHED_DEVICE).toString();
    }
    protected static String getCardCachedResourceListPath() {
        return new StringBuilder(getCardCachePath()).append("/").append(CACHED_RESOURCE_LIST).toString();
    }
    protected static String getCardCachedServiceRouterPath() {
        return new StringBuilder(getCardCachePath()).append("/").append(CACHED_SERVICE_ROUTER).toString();
    }

    /**
     * Copies each non-null field of updateUser (id, nickname, avatarUrl) onto existingUser when it
     * differs, and returns true if at least one was copied. A null field in updateUser means keep
     * the stored value, so this never clears a field. For example, an update with only nickname
     * set leaves id and avatarUrl untouched and returns true only if the nickname differed.
     */
    public static boolean updateUser(LocalUser updateUser, LocalUser existingUser) {
        boolean needUpdate = false;
        if (updateUser.id != null && NumberUtils.notEqual(updateUser.id, existingUser.id)) {
            existingUser.id = updateUser.id;
            needUpdate = true;
        }
        if (updateUser.nickname != null && StrUtils.notEqual(updateUser.nickname, existingUser.nickname)) {
            existingUser.nickname = updateUser.nickname;
            needUpdate = true;
        }
        if (updateUser.avatarUrl != null && StrUtils.notEqual(updateUser.avatarUrl, existingUser.avatarUrl)) {
            existingUser.avatarUrl = updateUser.avatarUrl;
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * Same merge rule as updateUser, applied to id, sessionToken and serialNumber: a null in
     * updateDevice keeps the stored value, and the result is true only when some value on
     * existingDevice was replaced.
     */
    public static boolean updateDevice(LocalDevice updateDevice, LocalDevice existingDevice) {
        boolean needUpdate = false;
        if (updateDevice.id != null && NumberUtils.notEqual(updateDevice.id, existingDevice.id)) {
            existingDevice.id = updateDevice.id;
            needUpdate = true;
        }
        if (updateDevice.sessionToken != null && StrUtils.notEqual(updateDevice.sessionToken, existingDevice.sessionToken)) {
            existingDevice.sessionToken = updateDevice.sessionToken;
            needUpdate = true;
        }
        if (updateDevice.serialNumber != null && StrUtils.notEqual(updateDevice.serialNumber, existingDevice.serialNumber)) {
            existingDevice.serialNumber = updateDevice.serialNumber;
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * Merges one router entry into the stored list, matched by networkIdentifier. A null or empty
     * list becomes a one-element array holding updateServiceRouter itself rather than a copy of
     * it.
     */
    protected static boolean updateServiceRouter(ServiceRouter updateServiceRouter, LocalServiceRouter existingServiceRouter) {
        boolean needUpdate = false;
        ServiceRouter[] serviceRouterList = existingServiceRouter.serviceRouterList;
        if (serviceRouterList == null || serviceRouterList.length <= 0) {
            existingServiceRouter.serviceRouterList = new ServiceRouter[]{updateServiceRouter};
            return true;
        } else {
            boolean isLocalExisting = false;
            for (ServiceRouter localServiceRouter: serviceRouterList) {
                // Both identifiers must be non-null to match, so an update with a null
                // networkIdentifier never matches and is always appended. Only the first matching
                // entry is merged; later entries with the same identifier are left as they are.
                if (localServiceRouter.networkIdentifier != null
                        && updateServiceRouter.networkIdentifier != null
                        && localServiceRouter.networkIdentifier.equals(updateServiceRouter.networkIdentifier)) {

                    // isServiceChanged writes into the matched array element in place, so
                    // existingServiceRouter keeps the same array and only that element's fields
                    // change.
                    if (isServiceChanged(updateServiceRouter, localServiceRouter)) {
                        needUpdate = true;
                    }
                    isLocalExisting = true;
                    break;
                }
            }
            // When nothing matched, the old entries are copied and the update is appended at the
            // end. For example, stored identifiers [x, y] plus an update for z give [x, y, z] and
            // return true.
            if (!isLocalExisting) {
                List<ServiceRouter> newServiceRouterList = new ArrayList<>();
                for (ServiceRouter localServiceRouter: serviceRouterList) {
                    newServiceRouterList.add(localServiceRouter);
                }
                newServiceRouterList.add(updateServiceRouter);
                existingServiceRouter.serviceRouterList = newServiceRouterList.toArray(new ServiceRouter[0]);
                return true;
            }
        }
        return needUpdate;
    }

    /**
     * Applies the non-null-and-different rule to the ten router strings, writing each differing
     * value onto localServiceRouter, and returns true if any was written. networkIdentifier itself
     * is never copied, since it is the matching key.
     */
    private static boolean isServiceChanged(ServiceRouter updateServiceRouter,
                                            ServiceRouter localServiceRouter) {
        boolean isServiceChanged = false;
        if (updateServiceRouter.defaultRouter != null
                && StrUtils.notEqual(updateServiceRouter.defaultRouter,
                localServiceRouter.defaultRouter)) {
            localServiceRouter.defaultRouter = updateServiceRouter.defaultRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.configRouter != null
                && StrUtils.notEqual(updateServiceRouter.configRouter,
                localServiceRouter.configRouter)) {
            localServiceRouter.configRouter = updateServiceRouter.configRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.deviceRouter != null
                && StrUtils.notEqual(updateServiceRouter.deviceRouter,
                localServiceRouter.deviceRouter)) {
            localServiceRouter.deviceRouter = updateServiceRouter.deviceRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.dynamicRouter != null
                && StrUtils.notEqual(updateServiceRouter.dynamicRouter,
                localServiceRouter.dynamicRouter)) {
            localServiceRouter.dynamicRouter = updateServiceRouter.dynamicRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.registerRouter != null
                && StrUtils.notEqual(updateServiceRouter.registerRouter,
                localServiceRouter.registerRouter)) {
            localServiceRouter.registerRouter = updateServiceRouter.registerRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.resourceRouter != null
                && StrUtils.notEqual(updateServiceRouter.resourceRouter,
                localServiceRouter.resourceRouter)) {
            localServiceRouter.resourceRouter = updateServiceRouter.resourceRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.userRouter != null
                && StrUtils.notEqual(updateServiceRouter.userRouter,
                localServiceRouter.userRouter)) {
            localServiceRouter.userRouter = updateServiceRouter.userRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.fileRouter != null
                && StrUtils.notEqual(updateServiceRouter.fileRouter,
                localServiceRouter.fileRouter)) {
            localServiceRouter.fileRouter = updateServiceRouter.fileRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.logRouter != null
                && StrUtils.notEqual(updateServiceRouter.logRouter,
                localServiceRouter.logRouter)) {
            localServiceRouter.logRouter = updateServiceRouter.logRouter;
            isServiceChanged = true;
        }
        if (updateServiceRouter.messageRouter != null
                && StrUtils.notEqual(updateServiceRouter.messageRouter,
                localServiceRouter.messageRouter)) {
            localServiceRouter.messageRouter = updateServiceRouter.messageRouter;
            isServiceChanged = true;
        }
        return isServiceChanged;
    }

    /**
     * Unions the two resource arrays by resourceId and stores the result in existingResourceList.
     * If either array is null, nothing changes and false is returned. Otherwise the result is true
     * even when the merged contents equal the old ones.
     */
    protected static boolean updateResourceList(LocalResourceList updateResourceList, LocalResourceList existingResourceList) {
        boolean needUpdate = false;
        LocalResource[] updateResources = updateResourceList.resourceList;
        LocalResource[] existingResources = existingResourceList.resourceList;
        if (updateResources == null || existingResources == null) {
            return needUpdate;
        }
        List<LocalResource> resourceList = new ArrayList<>();
        HashSet<Long> set = new HashSet<>();
        // Update entries go in first, so for an id present in both arrays the updated copy wins.
        // Entries with a null resourceId are dropped, and a repeated id keeps only its first
        // occurrence. For example, update [1', 3] and existing [1, 2] give [1', 3, 2].
        for (LocalResource updateResource: updateResources) {
            if (updateResource.resourceId != null && !set.contains(updateResource.resourceId)) {
                set.add(updateResource.resourceId);
                resourceList.add(updateResource);
            }
        }
        for (LocalResource existingResource: existingResources) {
            if (existingResource.resourceId != null && !set.contains(existingResource.resourceId)) {
                set.add(existingResource.resourceId);
                resourceList.add(existingResource);
            }
        }
        existingResourceList.resourceList = resourceList.toArray(new LocalResource[0]);
        return true;
    }
}
