/*
 * Sends the register-user request as an asynchronous JSON POST to the register router. A parameter
 * whose session token is null gets the session error callback, and no request is made.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;

import net.valdelio.doyou.android.data.auto.RegisterUserParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.SharedApplication;

public class RegisterService extends ServiceBase {
	
	private static final String REGISTER_USER = "registerUser";
	
	
	/**
	 * Uses registerRouter when set, otherwise defaultRouter, and null when the shared application
	 * has no router loaded yet.
	 */
	public static String getRegisterRouter() {
		String result = null;
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if (router != null) {
			result = router.registerRouter != null ?
				router.registerRouter : router.defaultRouter;
		}
		return result;
	}

	public static void registerUser(Context context, RegisterUserParameter param,
			ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getRegisterRouter();
			String url = getServiceURL(router, REGISTER_USER);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}

}
