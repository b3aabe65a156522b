package net.valdelio.doyou.android.component.utility;

import android.content.Context;

import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetServiceRouterParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.SystemUtil;

import org.apache.http.HttpEntity;

/**
 * Asks the router services for the service router. Blocking: call it off the UI thread.
 */
public class RouterInitializer {
	private Context context;

	public RouterInitializer(Context context) {
		this.context = context;
	}

	/**
	 * Tries the router URLs in order and keeps the first router that names a default router. It
	 * is stored in SharedApplication before it is returned. Null when every URL failed.
	 */
	public ServiceRouter getServiceRouter() {
		GetServiceRouterParameter parameter = new GetServiceRouterParameter();
		parameter.versionCode = SharedApplication.getDoyouVersionCode();

		for (String url : SharedApplication.getRouterServiceUrls()) {
			try {
				HttpEntity entity = NetworkUtils.getStringEntity(parameter.toJsonString());
				ResultEx result = NetworkUtils.sendSyncPost(context, url, entity);
				if (result.isSuccess()) {
					ServiceRouter router = result.getResultObject(ServiceRouter.class);
					if (router != null && router.defaultRouter != null) {
						SharedApplication.getInstance().setServiceRouter(router);
						return router;
					}
				}
				L.w("get service router failed", url);
			} catch (Throwable e) {
				SystemUtil.handleException(e);
			}
		}

		return null;
	}
}
