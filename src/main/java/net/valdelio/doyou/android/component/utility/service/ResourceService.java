/*
 * Issues the resource and data-plan calls as asynchronous JSON POSTs, each to a URL made from the
 * resource router and a fixed operation name. Every method checks for a session token first and
 * otherwise reports the session error to the requester. Callers either pass a ready parameter
 * object, whose own token is checked, or pass raw data, in which case the method builds the
 * parameter from the token held by the shared application. Methods taking an AsyncServiceRequester
 * resolve to ServiceBase's client-based overloads, and the rest go through NetworkUtils via post.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

import net.valdelio.doyou.android.data.auto.ChangedResource;
import net.valdelio.doyou.android.data.auto.GetDataPlanDetailParameter;
import net.valdelio.doyou.android.data.auto.GetDataPlanListParameter;
import net.valdelio.doyou.android.data.auto.GetFavoriteResourceListByDeviceParameter;
import net.valdelio.doyou.android.data.auto.GetFavoriteResourceListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetOwnedResourceListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetRecommendedResourceListParameter;
import net.valdelio.doyou.android.data.auto.GetRelatedDataPlanListParameter;
import net.valdelio.doyou.android.data.auto.GetResourceDetailParameter;
import net.valdelio.doyou.android.data.auto.GetResourceListByClusterParameter;
import net.valdelio.doyou.android.data.auto.GetResourceListOfFriendByChannelParameter;
import net.valdelio.doyou.android.data.auto.HandleDataPlanParameter;
import net.valdelio.doyou.android.data.auto.ReportMissingResourceParameter;
import net.valdelio.doyou.android.data.auto.SearchResourceParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.data.auto.UploadAddingResourceParameter;
import net.valdelio.doyou.android.data.auto.UploadChangedResourceListParameter;
import net.valdelio.doyou.android.data.auto.UploadOwnedResourceListParameter;
import net.valdelio.doyou.android.data.auto.UploadRemovingResourceParameter;
import net.valdelio.doyou.android.data.auto.UploadResourceDetailListParameter;
import net.valdelio.doyou.android.data.auto.UploadUpdatingResourceParameter;
import net.valdelio.doyou.android.data.auto.UserOwnedResourceDetail;
import net.valdelio.doyou.android.data.auto.UserOwnedResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.DeviceUtils;

public class ResourceService extends ServiceBase {
	
	/**
	 * Each name becomes the last path segment of the request URL, e.g. a router "base" with
	 * UPLOAD_ADDING_RESOURCE gives "base/uploadAddingResource", so the server tells the operations
	 * apart only by this string.
	 */
	private static final String UPLOAD_ADDING_RESOURCE = "uploadAddingResource";
	private static final String UPLOAD_REMOVING_RESOURCE = "uploadRemovingResource";
	private static final String UPLOAD_UPDATING_RESOURCE = "uploadUpdatingResource";
	private static final String UPLOAD_OWNED_RESOURCE_LIST = "uploadOwnedResourceList";
	private static final String UPLOAD_CHANGED_RESOURCE_LIST = "uploadChangedResourceList";
	private static final String UPLOAD_RESOURCE_DETAIL_LIST = "uploadResourceDetailList";
	private static final String GET_RESOURCE_DETAIL = "getResourceDetail";
	private static final String GET_RESOURCE_LIST_BY_CLUSTER = "getResourceListByCluster";
	private static final String GET_RECOMMENDED_RESOURCE_LIST = "getRecommendedResourceList";
	private static final String GET_OWNED_RESOURCE_LIST_BY_USER = "getOwnedResourceListByUser";
	private static final String GET_FAVORITE_RESOURCE_LIST_BY_USER = "getFavoriteResourceListByUser";
	private static final String GET_FAVORITE_RESOURCE_LIST_BY_DEVICE = "getFavoriteResourceListByDevice";
	private static final String GET_DATA_PLAN_DETAIL = "getDataPlanDetail";
	private static final String GET_DATA_PLAN_LIST = "getDataPlanList";
	private static final String GET_RELATED_DATA_PLAN_LIST = "getRelatedDataPlanList";
	private static final String HANDLE_DATA_PLAN = "handleDataPlan";
	private static final String SEARCH_RESOURCE = "searchResource";
	private static final String GET_RESOURCE_LIST_OF_FRIEND_BY_CHANNEL = "getResourceListOfFriendByChannel";
	private static final String REPORT_MISSING_RESOURCE = "reportMissingResource";
	
	/**
	 * A null result here makes getServiceURL return null, so on the ServiceRequester path the
	 * requester is told "service router not initialized." and nothing is sent.
	 */
	public static String getResourceRouter() {
		String result = null;
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if (router != null) {
			result = router.resourceRouter != null ?
				router.resourceRouter : router.defaultRouter;
		}
		return result;
	}
	
	/**
	 * Only the presence of param.sessionToken is checked; everything else in param is serialised
	 * as the caller filled it.
	 */
	public static void uploadAddingResource(Context context,
			UploadAddingResourceParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, UPLOAD_ADDING_RESOURCE);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * The token is read from param, not from the shared application, so the caller must have
	 * copied the current token into param beforehand.
	 */
	public static void uploadRemovingResource(Context context, 
			UploadRemovingResourceParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, UPLOAD_REMOVING_RESOURCE);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Same flow as the other two upload calls; only the operation name in the URL differs.
	 */
	public static void uploadUpdatingResource(Context context,
			UploadUpdatingResourceParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, UPLOAD_UPDATING_RESOURCE);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Builds the parameter here: the token is read from SharedApplication at call time, so a
	 * logged-out state produces the session error before the list is touched.
	 */
	public static void uploadOwnedResourceList(Context context,
			List<UserOwnedResourceSummary> list, ServiceRequester requester) {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if (sessionToken != null) {
			UploadOwnedResourceListParameter param = new UploadOwnedResourceListParameter();
			param.sessionToken = sessionToken;
			// A zero-length array argument lets toArray allocate one of the right size; an empty
			// list becomes an empty array and is still sent.
			param.ownedResourceList = list.toArray(new UserOwnedResourceSummary[0]);
			String router = getResourceRouter();
			String url = getServiceURL(router, UPLOAD_OWNED_RESOURCE_LIST);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Same flow as uploadOwnedResourceList, carrying ChangedResource entries instead of summaries.
	 */
	public static void uploadChangedResourceList(Context context,
			List<ChangedResource> list, ServiceRequester requester) {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if (sessionToken != null) {
			UploadChangedResourceListParameter param = 
					new UploadChangedResourceListParameter();
			param.sessionToken = sessionToken;
			param.changedResourceList = list.toArray(new ChangedResource[0]);
			String router = getResourceRouter();
			String url = getServiceURL(router, UPLOAD_CHANGED_RESOURCE_LIST);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Plain pass-through: token check on param, then post to the resource router with the cluster
	 * operation name.
	 */
	public static void getResourceListByCluster(Context context,
			GetResourceListByClusterParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_RESOURCE_LIST_BY_CLUSTER);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * The requester is an AsyncServiceRequester, so both sendAsyncPost and sessionError pick their
	 * AsyncServiceRequester overloads; the session error arrives through onErrorUnsafe directly
	 * and the request goes through the shared AsyncHttpClient.
	 */
	public static void getRecommendedResourceList(Context context,
			GetRecommendedResourceListParameter param, AsyncServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_RECOMMENDED_RESOURCE_LIST);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Pass-through for the user's owned resources; the result reaches the requester through
	 * NetworkUtils' asynchronous send.
	 */
	public static void getOwnedResourceListByUser(Context context,
			GetOwnedResourceListByUserParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_OWNED_RESOURCE_LIST_BY_USER);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Same flow as getOwnedResourceListByUser with the favourite-by-user operation name.
	 */
	public static void getFavoriteResourceListByUser(Context context,
			GetFavoriteResourceListByUserParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_FAVORITE_RESOURCE_LIST_BY_USER);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Same flow, keyed by the favourite-by-device operation name; the device details come from
	 * param as the caller filled it.
	 */
	public static void getFavoriteResourceListByDevice(Context context,
			GetFavoriteResourceListByDeviceParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_FAVORITE_RESOURCE_LIST_BY_DEVICE);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Two checks in order: the stored session token first, then resourceId; a missing id reports
	 * its own message through onError and nothing is sent.
	 */
	public static void getResourceDetail(Context context, Long resourceId,
			ServiceRequester requester) {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if (sessionToken != null) {
			if (resourceId != null) {
				GetResourceDetailParameter param = new GetResourceDetailParameter();
				param.sessionToken = sessionToken;
				param.resourceId = resourceId;
				String router = getResourceRouter();
				String url = getServiceURL(router, GET_RESOURCE_DETAIL);
				sendAsyncPost(context, url, param, requester);
			} else {
				requester.onError("resource id should not be null.");
			}
		} else {
			sessionError(requester);
		}
	}
	
	public static void uploadResourceDetailList(Context context,
			List<UserOwnedResourceDetail> list, ServiceRequester requester) {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if (sessionToken != null) {
			UploadResourceDetailListParameter param = new UploadResourceDetailListParameter();
			param.sessionToken = sessionToken;
			param.ownedResourceDetailList = list.toArray(new UserOwnedResourceDetail[0]);
			String router = getResourceRouter();
			String url = getServiceURL(router, UPLOAD_RESOURCE_DETAIL_LIST);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * A null resourceID returns without sending anything and without calling the requester, so no
	 * callback fires in that case.
	 */
	public static void getDataPlanDetail(Context context, Long resourceID,
			ServiceRequester requester) {
		if (resourceID != null) {
			GetDataPlanDetailParameter param = new GetDataPlanDetailParameter();
			// The parameter object is already created here, before the token check; with no token
			// it is simply dropped.
			String sessionToken = SharedApplication.getInstance().getSessionToken();
			if (sessionToken != null) {
				param.sessionToken = sessionToken;
				param.resourceId = resourceID;
				// The IMSI comes from the TelephonyManager that context supplies as the telephony
				// system service, and is sent along with the resource id.
				String imsi = DeviceUtils.getIMSI(
						(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
				param.imsi = imsi;
				String url = getServiceURL(getResourceRouter(), GET_DATA_PLAN_DETAIL);
				sendAsyncPost(context, url, param, requester);
			} else {
				sessionError(requester);
			}
		}
	}
	
	/**
	 * Pass-through for the data-plan list; param must already carry the session token.
	 */
	public static void getDataPlanList(Context context, 
			GetDataPlanListParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_DATA_PLAN_LIST);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
		
	/**
	 * Same flow for plans related to whatever param describes.
	 */
	public static void getRelatedDataPlanList(Context context, 
			GetRelatedDataPlanListParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_RELATED_DATA_PLAN_LIST);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Sends the data-plan action described by param; the requester only learns the outcome through
	 * its callbacks.
	 */
	public static void handleDataPlan(Context context, 
			HandleDataPlanParameter param, ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, HANDLE_DATA_PLAN);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Another AsyncServiceRequester method, so the search is posted directly through the shared
	 * AsyncHttpClient with the JSON content type.
	 */
	public static void searchResource(Context context, 
			SearchResourceParameter param, AsyncServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, SEARCH_RESOURCE);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Same AsyncServiceRequester route as searchResource, with the friend-by-channel operation
	 * name.
	 */
	public static void getResourceListOfFriendByChannel(Context context,
			GetResourceListOfFriendByChannelParameter param, AsyncServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, GET_RESOURCE_LIST_OF_FRIEND_BY_CHANNEL);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
	
	/**
	 * Pass-through report call; a null token gives the session error through the guarded onError.
	 */
	public static void reportMissingResource(Context context, 
			ReportMissingResourceParameter param, ServiceRequester requester){
		if (param.sessionToken != null) {
			String router = getResourceRouter();
			String url = getServiceURL(router, REPORT_MISSING_RESOURCE);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
}
