/*
 * Wraps the device-related server calls: registering, starting and stopping the device, uploading
 * resource usage, managing favorite folders and resources, and fetching ISP and flowmeter data.
 * Every URL comes from getDeviceRouter plus a fixed method name. registerDevice and startDevice
 * post and return the server's ResultEx from the call itself. startDevice falls back to
 * registration when no session token exists. The other methods post asynchronously and report
 * through the ServiceRequester. Some of them read the token from SharedApplication and the rest
 * from the parameter they are given.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.AddDeviceFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.ChangedUsingResource;
import net.valdelio.doyou.android.data.auto.CheckFlowmeterParameter;
import net.valdelio.doyou.android.data.auto.CreateDeviceFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.GetDeviceFavoriteFolderListParameter;
import net.valdelio.doyou.android.data.auto.GetIspServiceConfigParameter;
import net.valdelio.doyou.android.data.auto.ModifyDeviceFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.RegisterDeviceParameter;
import net.valdelio.doyou.android.data.auto.RemoveDeviceFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.RemoveDeviceFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.data.auto.StartDeviceParameter;
import net.valdelio.doyou.android.data.auto.StopDeviceParameter;
import net.valdelio.doyou.android.data.auto.UploadChangedUsingResourceListParameter;
import net.valdelio.doyou.android.data.auto.UploadProgramControlledBusinessParameter;
import net.valdelio.doyou.android.data.auto.UploadUsingResourceListParameter;
import net.valdelio.doyou.android.data.auto.UserOwnedResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class DeviceService extends ServiceBase {
	private static final String REGISTER_DEVICE = "registerDevice";
	private static final String START_DEVICE = "startDevice";
	private static final String STOP_DEVICE = "stopDevice";
	private static final String UPLOAD_USING_RESOURCE_LIST = "uploadUsingResourceList";
	private static final String UPLOAD_CHANGED_USING_RESOURCE_LIST = "uploadChangedUsingResourceList";
	private static final String GET_DEVICE_FAVORITE_FOLDER_LIST = "getDeviceFavoriteFolderList";
	private static final String CREATE_DEVICE_FAVORITE_FOLDER = "createDeviceFavoriteFolder";
	private static final String REMOVE_DEVICE_FAVORITE_FOLDER = "removeDeviceFavoriteFolder";
	private static final String MODIFY_DEVICE_FAVORITE_FOLDER = "modifyDeviceFavoriteFolder";
	private static final String GET_ISP_SERVICE_CONFIG = "getIspServiceConfig";
	private static final String CHECK_FLOWMETER = "checkFlowmeter";
	private static final String ADD_DEVICE_FAVORITE_RESOURCE = "addDeviceFavoriteResource";
	private static final String REMOVE_DEVICE_FAVORITE_RESOURCE = "removeDeviceFavoriteResource";
	private static final String UPLOAD_PROGRAM_CONTROLLED_BUSINESS = "uploadProgramControlledBusiness";

	/**
	 * Returns deviceRouter when set, otherwise defaultRouter, and null if no ServiceRouter has
	 * been loaded; getServiceURL receives that null as is.
	 */
	public static String getDeviceRouter()
	{
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if(router != null)
		{
			if(router.deviceRouter != null)
				return router.deviceRouter;
			else
				return router.defaultRouter;
		}
		return null;
	}

	/**
	 * Collects hardware and app details into a RegisterDeviceParameter and posts it, returning the
	 * server's reply. No session token is set here, so this is the path startDevice takes when the
	 * application holds none.
	 */
	public static ResultEx registerDevice(Context context, WindowManager windowManager)
	{
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		RegisterDeviceParameter parameter = new RegisterDeviceParameter();
		String imei = DeviceUtils.getIMEI(manager);
		// A null or empty IMEI leaves parameter.imei at its default rather than sending an empty
		// string.
		if(StrUtils.notEmpty(imei))
			parameter.imei = imei;
		parameter.simCardList = DeviceUtils.getSimCardList(manager);
		parameter.serialNumber = StatePreferenceUtils.getSerialNumber();
		int[] wh = DeviceUtils.getScreenSize(windowManager);
		// When getScreenSize returns null, width and height keep their defaults; otherwise index 0
		// is the width and index 1 the height.
		if(wh != null)
		{
			parameter.screenWidth = wh[0];
			parameter.screenHeight = wh[1];
		}
		parameter.model = DeviceUtils.getDeviceModel();
		// 1 = Android
		parameter.osType = 1;
		parameter.osVersion = DeviceUtils.getOSVersion();
		parameter.densityDpi = DeviceUtils.getDensityDpi(windowManager);
		parameter.channel = SharedApplication.getDoyouChannel();
		parameter.versionCode = SharedApplication.getDoyouVersionCode();
		// The URL joins the device route and the method name through getServiceURL, and sendPost
		// hands back the ResultEx instead of using a callback.
		String url = getServiceURL(getDeviceRouter(), REGISTER_DEVICE);
		return sendPost(context, url, parameter);
	}

	/**
	 * Starts a session on the server if the application already holds a session token, sending
	 * that token and the app version code; otherwise it registers the device. Either way the
	 * caller gets the ResultEx of whichever post ran, so it receives either a start reply or a
	 * registration reply.
	 */
	public static ResultEx startDevice(Context context, WindowManager windowManager)
	{
		ResultEx resultEx = null;
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if(sessionToken != null)
		{
			StartDeviceParameter parameter = new StartDeviceParameter();
			parameter.sessionToken = sessionToken;
			parameter.versionCode = SharedApplication.getDoyouVersionCode();
			String url = getServiceURL(getDeviceRouter(), START_DEVICE);
			resultEx = sendPost(context, url, parameter);
		}
		else
			resultEx = registerDevice(context, windowManager);
		return resultEx;
	}

	/**
	 * Sends the stop request only when a session token exists. Unlike every other asynchronous
	 * method here, a missing token does nothing: sessionError is not called and the requester is
	 * not touched.
	 */
	public static void stopDevice(Context context, ServiceRequester requester)
	{
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if(sessionToken != null)
		{
			StopDeviceParameter parameter = new StopDeviceParameter();
			parameter.sessionToken = sessionToken;
			String url = getServiceURL(getDeviceRouter(), STOP_DEVICE);
			sendAsyncPost(context, url, parameter, requester);
		}
	}

	/**
	 * Reads the token from SharedApplication rather than from a parameter and copies the list into
	 * the array field the parameter type holds. usingResourceList must be non-null, since toArray
	 * is called on it; an empty list posts an empty array.
	 */
	public static void uploadUsingResourceList(Context context, List<UserOwnedResourceSummary> usingResourceList, ServiceRequester requester)
	{
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if(sessionToken != null)
		{
			UploadUsingResourceListParameter parameter = new UploadUsingResourceListParameter();
			parameter.sessionToken = sessionToken;
			parameter.usingResourceList = usingResourceList.toArray(new UserOwnedResourceSummary[0]);
			String url = getServiceURL(getDeviceRouter(), UPLOAD_USING_RESOURCE_LIST);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	/**
	 * Same flow as uploadUsingResourceList for the changed resources; the list must be non-null,
	 * and an empty list sends an empty array.
	 */
	public static void uploadChangedUsingResourceList(Context context, List<ChangedUsingResource> changedUsingResourceList, ServiceRequester requester)
	{
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if(sessionToken != null)
		{
			UploadChangedUsingResourceListParameter parameter = new UploadChangedUsingResourceListParameter();
			parameter.sessionToken = sessionToken;
			parameter.changedUsingResourceList = changedUsingResourceList.toArray(new ChangedUsingResource[0]);
			String url = getServiceURL(getDeviceRouter(), UPLOAD_CHANGED_USING_RESOURCE_LIST);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	/**
	 * This and each following method share one pattern: the caller builds the parameter, including
	 * sessionToken, and a null token routes the requester to sessionError with no request sent.
	 */
	public static void getDeviceFavoriteFolderList(Context context, GetDeviceFavoriteFolderListParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), GET_DEVICE_FAVORITE_FOLDER_LIST);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void createDeviceFavoriteFolder(Context context, CreateDeviceFavoriteFolderParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), CREATE_DEVICE_FAVORITE_FOLDER);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void removeDeviceFavoriteFolder(Context context, RemoveDeviceFavoriteFolderParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), REMOVE_DEVICE_FAVORITE_FOLDER);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void modifyDeviceFavoriteFolder(Context context, ModifyDeviceFavoriteFolderParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), MODIFY_DEVICE_FAVORITE_FOLDER);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void getIspServiceConfig(Context contex, GetIspServiceConfigParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), GET_ISP_SERVICE_CONFIG);
			sendAsyncPost(contex, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void checkFlowmeter(Context context, CheckFlowmeterParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), CHECK_FLOWMETER);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	/**
	 * Passes the View to the sendAsyncPost overload that accepts one, along with the usual URL,
	 * parameter and requester.
	 */
	public static void addDeviceFavoriteResource(Context context, View view, AddDeviceFavoriteResourceParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), ADD_DEVICE_FAVORITE_RESOURCE);
			sendAsyncPost(context, view, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	/**
	 * Mirrors addDeviceFavoriteResource, forwarding the View the same way.
	 */
	public static void removeDeviceFavoriteResource(Context context, View view, RemoveDeviceFavoriteResourceParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), REMOVE_DEVICE_FAVORITE_RESOURCE);
			sendAsyncPost(context, view, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void uploadProgramControlledBusiness(Context context, UploadProgramControlledBusinessParameter parameter, ServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getDeviceRouter(), UPLOAD_PROGRAM_CONTROLLED_BUSINESS);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
}
