package net.valdelio.doyou.android.module.daemon;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valdelio.doyou.android.component.safe.SafeService;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.data.GlobalConsts;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ChangedResource;
import net.valdelio.doyou.android.data.auto.ChangedUsingResource;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.UploadUpdatingResourceParameter;
import net.valdelio.doyou.android.data.auto.UserOwnedResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

/**
 * Started with START_UP_ACTION each time the main screen comes up. It tells the server which apps
 * the device owns and which it is using: the whole lists the first time, then what changed since
 * the last start.
 */
public class DaemonService extends SafeService {

	@Override
	public void onStartUnsafe(Intent intent, int startId) {
		super.onStartUnsafe(intent, startId);
		// A service restarted by the system gets a null intent.
		if (intent != null && GlobalConsts.START_UP_ACTION.equals(intent.getAction())) {
			new Thread(new SafeRunnable() {
				@Override
				public void runUnsafe() {
					uploadOwnedResources();
					if (StatePreferenceUtils.isReportUsingResourceEnable()) {
						uploadUsingResources();
					}
				}
			}).start();
		}
	}

	/**
	 * The local resource list holds the owned apps the server last heard of. Until it exists the
	 * whole owned list is sent; after that, added and removed apps go as one changed list and each
	 * new version of an app on its own.
	 */
	private void uploadOwnedResources() {
		SharedApplication application = SharedApplication.getInstance();
		List<Resource> ownedList = AppUtils.getOwnedAppResourceList(this, false);

		if (!application.isOwnedResourceUploaded()) {
			List<UserOwnedResourceSummary> summaryList = new ArrayList<UserOwnedResourceSummary>(ownedList.size());
			for (Resource resource : ownedList) {
				summaryList.add(toSummary(new UserOwnedResourceSummary(), resource));
			}
			ResourceService.uploadOwnedResourceList(this, summaryList, new OwnedResourceRequester(ownedList));
			return;
		}

		Map<String, LocalResource> remainingMap = getLocalResourceMap();
		List<ChangedResource> changedList = new ArrayList<ChangedResource>();
		for (Resource resource : ownedList) {
			LocalResource localResource = remainingMap.remove(resource.packageName);
			if (localResource == null) {
				ChangedResource changedResource = toSummary(new ChangedResource(), resource);
				changedResource.changeType = ChangedResource.ChangeTypeCode.ADD;
				changedList.add(changedResource);
			} else if (!NumberUtils.isEqual(localResource.versionCode, resource.versionCode)) {
				UploadUpdatingResourceParameter parameter = toSummary(new UploadUpdatingResourceParameter(), resource);
				parameter.resourceId = localResource.resourceId;
				parameter.sessionToken = application.getSessionToken();
				ResourceService.uploadUpdatingResource(this, parameter, null);
			}
		}
		for (LocalResource localResource : remainingMap.values()) {
			ChangedResource changedResource = new ChangedResource();
			changedResource.resourceId = localResource.resourceId;
			changedResource.resourceKey = localResource.resourceKey;
			changedResource.versionCode = localResource.versionCode;
			changedResource.resourceType = UserOwnedResourceSummary.ResourceTypeCode.APP;
			changedResource.changeType = ChangedResource.ChangeTypeCode.REMOVE;
			changedList.add(changedResource);
		}

		if (changedList.isEmpty()) {
			cacheOwnedResourceList(ownedList, null);
		} else {
			ResourceService.uploadChangedResourceList(this, changedList, new OwnedResourceRequester(ownedList));
		}
	}

	/**
	 * The packages running now against those of the last start in this process: the whole list
	 * the first time, then the opened and closed ones.
	 */
	private void uploadUsingResources() {
		SharedApplication application = SharedApplication.getInstance();
		List<String> runningList = AppUtils.getRunningPackageList(this);
		List<String> lastRunningList = application.getRunningPackageList();
		HashMap<String, Long> resourceIdMap = application.getLocalResourceMap();

		if (lastRunningList.isEmpty()) {
			List<UserOwnedResourceSummary> usingList = new ArrayList<UserOwnedResourceSummary>(runningList.size());
			for (String packageName : runningList) {
				usingList.add(toUsingSummary(new UserOwnedResourceSummary(), packageName, resourceIdMap));
			}
			DeviceService.uploadUsingResourceList(this, usingList, null);
		} else {
			List<ChangedUsingResource> changedList = new ArrayList<ChangedUsingResource>();
			for (String packageName : runningList) {
				if (!lastRunningList.contains(packageName)) {
					ChangedUsingResource changed = toUsingSummary(new ChangedUsingResource(), packageName, resourceIdMap);
					changed.changeUsingType = ChangedUsingResource.ChangeUsingTypeCode.OPEN;
					changedList.add(changed);
				}
			}
			for (String packageName : lastRunningList) {
				if (!runningList.contains(packageName)) {
					ChangedUsingResource changed = toUsingSummary(new ChangedUsingResource(), packageName, resourceIdMap);
					changed.changeUsingType = ChangedUsingResource.ChangeUsingTypeCode.CLOSE;
					changedList.add(changed);
				}
			}
			if (!changedList.isEmpty()) {
				DeviceService.uploadChangedUsingResourceList(this, changedList, null);
			}
		}

		application.setRunningPackageList(runningList);
	}

	/**
	 * The local resource list keyed by package name, in a new map.
	 */
	private Map<String, LocalResource> getLocalResourceMap() {
		Map<String, LocalResource> map = new HashMap<String, LocalResource>();
		LocalResourceList localResourceList = SharedApplication.getInstance().getLocalResourceList();
		if (localResourceList != null && localResourceList.resourceList != null) {
			for (LocalResource localResource : localResourceList.resourceList) {
				if (localResource != null && localResource.resourceKey != null) {
					map.put(localResource.resourceKey, localResource);
				}
			}
		}
		return map;
	}

	/**
	 * Replaces the local resource list with the owned apps as scanned. Ids and channels come from
	 * the server's answer where it names the app, else from the list being replaced.
	 */
	private void cacheOwnedResourceList(List<Resource> ownedList, List<UserOwnedResourceSummary> answeredList) {
		Map<String, UserOwnedResourceSummary> answeredMap = new HashMap<String, UserOwnedResourceSummary>();
		if (answeredList != null) {
			for (UserOwnedResourceSummary summary : answeredList) {
				if (summary.resourceKey != null) {
					answeredMap.put(summary.resourceKey, summary);
				}
			}
		}
		Map<String, LocalResource> cachedMap = getLocalResourceMap();

		List<LocalResource> localList = new ArrayList<LocalResource>(ownedList.size());
		for (Resource resource : ownedList) {
			LocalResource localResource = new LocalResource();
			localResource.resourceKey = resource.packageName;
			localResource.versionCode = resource.versionCode;
			UserOwnedResourceSummary answered = answeredMap.get(resource.packageName);
			LocalResource cached = cachedMap.get(resource.packageName);
			if (answered != null) {
				localResource.resourceId = answered.resourceId;
				localResource.channel = answered.channel;
			} else if (cached != null) {
				localResource.resourceId = cached.resourceId;
				localResource.channel = cached.channel;
			}
			localList.add(localResource);
		}

		LocalResourceList localResourceList = new LocalResourceList();
		localResourceList.resourceList = localList.toArray(new LocalResource[0]);
		SharedApplication.getInstance().resetResourceList(localResourceList);
	}

	private <T extends UserOwnedResourceSummary> T toSummary(T summary, Resource resource) {
		summary.resourceKey = resource.packageName;
		summary.versionCode = resource.versionCode;
		summary.name = resource.name;
		summary.versionName = resource.versionName;
		summary.resourceType = UserOwnedResourceSummary.ResourceTypeCode.APP;
		return summary;
	}

	private <T extends UserOwnedResourceSummary> T toUsingSummary(T summary, String packageName,
			HashMap<String, Long> resourceIdMap) {
		summary.resourceKey = packageName;
		summary.resourceId = resourceIdMap.get(packageName);
		summary.resourceType = UserOwnedResourceSummary.ResourceTypeCode.APP;
		return summary;
	}

	/**
	 * On success the server's answer, one summary per app it knows with its resource id, becomes
	 * the new local resource list.
	 */
	private class OwnedResourceRequester extends ServiceRequester {
		private List<Resource> ownedList;

		OwnedResourceRequester(List<Resource> ownedList) {
			this.ownedList = ownedList;
		}

		@Override
		public void onResultUnsafe(ResultEx result) {
			if (result.isSuccess()) {
				List<UserOwnedResourceSummary> answeredList = result.getResultArray(UserOwnedResourceSummary.class);
				cacheOwnedResourceList(ownedList, answeredList);
				SharedApplication.getInstance().setOwnedResourceUploaded(true);
			}
		}
	}
}
