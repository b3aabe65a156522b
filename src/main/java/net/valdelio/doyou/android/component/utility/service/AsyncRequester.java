/*
 * Adapts the HTTP library's response handler into two subclass callbacks: onResult for non-empty
 * response text, and onError for failures, empty bodies or any exception thrown while dispatching.
 * Failures and caught exceptions are first passed to SystemUtil.handleException.
 */
package net.valdelio.doyou.android.component.utility.service;

import com.loopj.android.http.AsyncHttpResponseHandler;

import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class AsyncRequester extends AsyncHttpResponseHandler {
	public abstract void onError(String error);
	public abstract void onResult(String data);

	@Override
	public void onFailure(Throwable error, String content)
	{
		super.onFailure(error, content);
		try
		{
			SystemUtil.handleException(this, error);
			onError(content);
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
			onError("request exception : " + e.getMessage());
		}
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		try
		{
			// An empty or null body is reported as an error, so onResult only ever receives
			// non-empty text.
			if(StrUtils.notEmpty(content))
				onResult(content);
			else
				onError("result data is empty");
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
			onError("request exception : " + e.getMessage());
		}
	}
}
