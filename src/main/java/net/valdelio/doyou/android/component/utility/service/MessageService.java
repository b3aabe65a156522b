/*
 * Sends the check-messages request as an asynchronous JSON POST to a URL built from the shared
 * service router. A parameter without a session token never reaches the network, and the requester
 * gets the session error instead.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;

import net.valdelio.doyou.android.data.auto.CheckMessagesParameter;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.global.SharedApplication;

public class MessageService extends ServiceBase {
	
	private static final String CHECK_MESSAGES = "checkMessages";
	
	/**
	 * Prefers the message router, falls back to the default router, and returns null while the
	 * application holds no router.
	 */
	public static String getMessageRouter() {
		String result = null;
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if (router != null) {
			result = router.messageRouter != null ?
				router.messageRouter : router.defaultRouter;
		}
		return result;
	}
	
	public static void checkMessages(Context context, CheckMessagesParameter param,
			ServiceRequester requester) {
		if (param.sessionToken != null) {
			String router = getMessageRouter();
			String url = getServiceURL(router, CHECK_MESSAGES);
			sendAsyncPost(context, url, param, requester);
		} else {
			sessionError(requester);
		}
	}
}
