/*
 * Adapts RequestListener callbacks to overridable hooks, parsing the raw response into a ResultEx.
 * Any Throwable a subclass hook throws is caught and handed to SystemUtil.handleException, so it
 * never reaches the network code that invoked the listener.
 */
package net.valdelio.doyou.android.component.utility.service;

import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.service.RequestListener;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class ServiceRequester implements RequestListener {
	
	public void onErrorUnsafe(String message) {}
	
	public void onTimeoutUnsafe() {}
	
	public abstract void onResultUnsafe(ResultEx result);
	
	/**
	 * A null or empty response, or one whose parsing throws, still reaches onResultUnsafe with the
	 * ResultEx as it stands, so a result is delivered on every completion.
	 */
	public final void onCompleteUnsafe(String result) {
		ResultEx re = new ResultEx();
		if (StrUtils.notEmpty(result)) {
			try {
				re.parseJsonString(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		onResultUnsafe(re);
	}
	
	@Override
	public final void onError(String message) {
		try {
			onErrorUnsafe(message);
		} catch (Throwable e) {
			SystemUtil.handleException(this, e);
		}
	}
	
	@Override
	public final void onTimeout() {
		try {
			onTimeoutUnsafe();
		} catch (Throwable e) {
			SystemUtil.handleException(this, e);
		}
	}
	
	@Override
	public final void onComplete(String result) {
		try {
			onCompleteUnsafe(result);
		} catch (Throwable e) {
			SystemUtil.handleException(this, e);
		}
	}
}
