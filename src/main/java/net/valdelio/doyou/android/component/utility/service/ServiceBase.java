/*
 * Provides the shared request plumbing for the service classes: building URLs from a router and an
 * operation name, serialising parameter objects to JSON, and posting them synchronously or
 * asynchronously. AsyncServiceRequester callers use a static AsyncHttpClient, while
 * ServiceRequester callers go through post, which picks NetworkUtils' async or blocking send. The
 * overloads that take a view disable it for the life of the request and re-enable it from any of
 * the three callbacks. A missing router or token is reported through a callback or as a ResultEx
 * with error 2, not thrown.
 */
package net.valdelio.doyou.android.component.utility.service;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;

import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ServiceRouter;
import net.valdelio.doyou.android.data.base.DataObjectBase;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

import org.apache.http.HttpEntity;

public class ServiceBase {
	
	/**
	 * Shared by every caller; the static block sets a 60 000 ms timeout once, when the class
	 * loads.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	
	static {
		client.setTimeout(60 * 1000);
	}
	
	/**
	 * Any serialisation or client error is caught, reported through onFailure with the URL, and
	 * then passed to SystemUtil.handleException.
	 */
	protected static <T extends DataObjectBase> void sendAsyncPost(
			Context context, String url, T param, AsyncServiceRequester requester) {
		try {
			HttpEntity entity = NetworkUtils.getStringEntity(param.toJsonString());
			client.post(context, url, entity, "application/json", requester);
		} catch (Exception e) {
			requester.onFailure(e, "post request failed " + url);
			SystemUtil.handleException(e);
		}
	}
	
	/**
	 * Both callback variants ignore a null requester; this one calls onErrorUnsafe directly, while
	 * the ServiceRequester one goes through the guarded onError.
	 */
	protected static void sessionError(AsyncServiceRequester requester) {
		if (requester != null)
			requester.onErrorUnsafe("session token not found");
	}
	
	protected static void sessionError(ServiceRequester requester) {
		if (requester != null)
			requester.onError("session token not found");
	}
	
	/**
	 * Synchronous form of the session error, returned as a value with the same error code 2 that
	 * userNotFoundError and sendPost use.
	 */
	protected static ResultEx sessionError() {
		ResultEx result = new ResultEx();
		result.error = 2;
		result.message = "session token not found";
		return result;
	}
	
	protected static ResultEx userNotFoundError() {
		ResultEx result = new ResultEx();
		result.error = 2;
		result.message = "user not logged error";
		return result;
	}
	
	protected static String getDefaultRouter() {
		String result = null;
		ServiceRouter router = SharedApplication.getInstance().getServiceRouter();
		if (router != null) {
			result = router.defaultRouter;
		}
		return result;
	}
	
	/**
	 * Joins router and service with exactly one slash: "base" and "checkMessages" give
	 * "base/checkMessages", and "base/" gives the same; a null or blank router such as "  " yields
	 * null.
	 */
	protected static String getServiceURL(String router, String service) {
		String result = null;
		if (router != null && router.trim().length() != 0) {
			StringBuilder sb = new StringBuilder(router);
			if (!router.endsWith("/")) {
				sb.append("/");
			}
			sb.append(service);
			result = sb.toString();
		}
		return result;
	}
	
	protected static <T extends DataObjectBase> void 
			sendAsyncPost(Context context, String url, T param, ServiceRequester requester) {
		post(context, url, param, requester, true);
	}

	protected static <T extends DataObjectBase> void 
			sendAsyncPost(Context context, final View view, String url, 
			T param, final ServiceRequester requester) {
		if (view != null) {
			// The wrapper forwards each callback and then re-enables the view, so the view comes
			// back even when post fails early, e.g. an empty URL reported through
			// inner.onErrorUnsafe.
			ServiceRequester inner = new ServiceRequester() {
				
				@Override
				public void onResultUnsafe(ResultEx result) {
					if (requester != null) {
						requester.onResultUnsafe(result);
					}
					setViewEnabled(view, true);
				}

				@Override
				public void onTimeoutUnsafe() {
					if (requester != null) {
						requester.onTimeoutUnsafe();
					}
					setViewEnabled(view, true);
				}
				
				@Override
				public void onErrorUnsafe(String message) {
					if (requester != null) {
						requester.onErrorUnsafe(message);
					}
					setViewEnabled(view, true);
				}
			};
			// The disable is queued on the handler before posting, because post may call the
			// wrapper's error callback at once and its re-enable must be queued after this.
			setViewEnabled(view, false);
			post(context, url, param, inner, true);
		} else  {
			post(context, url, param, requester, true);
		}
	}
	
	/* Sets the view enabled or disabled through the application's handler.
	 * The post methods that take a view disable it before the request is 
	 * sent, so the user can't trigger another request while one is pending,
	 * and enable it again after the request has finished, failed or 
	 * timed out. */
	private static void setViewEnabled(final View view, final boolean enabled) {
		Handler handler = SharedApplication.getInstance().getHandler();
		if (handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					view.setEnabled(enabled);
				}
			});
		}
	}
	
	/**
	 * Blocking counterpart of sendAsyncPost: post sends through NetworkUtils.sendPost because
	 * async is false.
	 */
	protected static <T extends DataObjectBase> void 
			sendPost(Context context, String url, T param, ServiceRequester requester) {
		post(context, url, param, requester, false);
	}
	
	protected static <T extends DataObjectBase> void 
		sendPost(Context context, final View view, String url, T param, 
			final ServiceRequester requester) {
		if (view != null) {
			// Same wrapper as in the asynchronous view overload: it forwards each callback, then
			// re-enables the view.
			ServiceRequester inner = new ServiceRequester() {
				
				@Override
				public void onResultUnsafe(ResultEx result) {
					if (requester != null) {
						requester.onResultUnsafe(result);
					}
					setViewEnabled(view, true);
				}

				@Override
				public void onTimeoutUnsafe() {
					if (requester != null) {
						requester.onTimeoutUnsafe();
					}
					setViewEnabled(view, true);
				}
				
				@Override
				public void onErrorUnsafe(String message) {
					if (requester != null) {
						requester.onErrorUnsafe(message);
					}
					setViewEnabled(view, true);
				}
			};
			setViewEnabled(view, false);
			post(context, url, param, inner, false);
		} else  {
			post(context, url, param, requester, false);
		}
	}
	
	/**
	 * Returns the server's result as it is on success; otherwise it builds a ResultEx with error 2
	 * and either the exception message or "service router not initialized." when url is null.
	 */
	protected static <T extends DataObjectBase> ResultEx 
			sendPost(Context context, String url, T param) {
		ResultEx result = null;
		
		String errorMessage = null;
		
		if (url != null) {
			try {
				HttpEntity entity = NetworkUtils.getStringEntity(param.toJsonString());
				result = NetworkUtils.sendSyncPost(context, url, entity);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
		} else {
			errorMessage = "service router not initialized.";
		}
		
		result = new ResultEx();
		result.error = 2;
		result.message = errorMessage;
		
		return result;
	}
	
	/**
	 * Catches Throwable, so even an error while serialising becomes onErrorUnsafe with a generic
	 * message; an empty url skips sending and reports the router message instead.
	 */
	protected static <T extends DataObjectBase> void 
			post(Context context, String url, T param, 
			ServiceRequester requester, boolean async) {
		if (StrUtils.notEmpty(url)) {
			try {
				HttpEntity entity = NetworkUtils.getStringEntity(param.toJsonString());
				if (async) {
					NetworkUtils.sendAsyncPost(context, url, entity, requester);	
				} else {
					NetworkUtils.sendPost(context, url, entity, requester);
				}
			} catch (Throwable e) {
				SystemUtil.handleException(e);
				if (requester != null) {
					requester.onErrorUnsafe("error occured when send request");
				}
			}
		} else {
			if (requester != null) {
				requester.onErrorUnsafe("service router not initialized.");
			}
		}
	}
}
