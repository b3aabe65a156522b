/*
 * Sends configuration requests (version check, loading images, ads, scenes) to the server as
 * asynchronous POSTs. Each request method checks the caller-supplied session token. It then builds
 * its URL from the config route plus a fixed method name through getServiceURL and posts the
 * parameter with the given requester. Without a token, it hands the requester to sessionError
 * instead.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;

import net.valdelio.doyou.android.data.auto.CheckVersionParameter;
import net.valdelio.doyou.android.data.auto.GetAdListParameter;
import net.valdelio.doyou.android.data.auto.GetLoadingImageListParameter;
import net.valdelio.doyou.android.data.auto.GetSceneListParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.SharedApplication;

public class ConfigService extends ServiceBase {
	private static final String CHECK_VERSION = "checkVersion";
	private static final String GET_LOADING_IMAGE_LIST = "getLoadingImageList";
	private static final String GET_AD_LIST = "getAdList";
	private static final String GET_SCENE_LIST = "getSceneList";

	/**
	 * Picks the base route for config calls: configRouter if set, else defaultRouter, or null
	 * while the application has no ServiceRouter.
	 */
	public static String getConfigRouter()
	{
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if(router != null)
		{
			if(router.configRouter != null)
				return router.configRouter;
			else
				return router.defaultRouter;
		}
		return null;
	}

	public static void checkVersion(Context context, CheckVersionParameter parameter, AsyncServiceRequester requester)
	{
		// The token is read from the parameter, not from SharedApplication, so callers must fill
		// parameter.sessionToken first; a null token means nothing is posted.
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getConfigRouter(), CHECK_VERSION);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void getLoadingImageList(Context context, GetLoadingImageListParameter parameter, AsyncServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getConfigRouter(), GET_LOADING_IMAGE_LIST);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void getAdList(Context context, GetAdListParameter parameter, AsyncServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getConfigRouter(), GET_AD_LIST);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}

	public static void getSceneList(Context context, GetSceneListParameter parameter, AsyncServiceRequester requester)
	{
		if(parameter.sessionToken != null)
		{
			String url = getServiceURL(getConfigRouter(), GET_SCENE_LIST);
			sendAsyncPost(context, url, parameter, requester);
		}
		else
			sessionError(requester);
	}
}
