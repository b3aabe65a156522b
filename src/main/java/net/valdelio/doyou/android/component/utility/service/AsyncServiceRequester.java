/*
 * Turns the HTTP library's response callbacks into a ResultEx for subclasses. A successful body is
 * parsed from JSON and passed to onResultUnsafe. A failure goes to SystemUtil.handleException and
 * then to onErrorUnsafe. Exceptions thrown inside either path are reported to
 * SystemUtil.handleException and not passed on.
 */
package net.valdelio.doyou.android.component.utility.service;

import com.loopj.android.http.AsyncHttpResponseHandler;

import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class AsyncServiceRequester extends AsyncHttpResponseHandler {
	public abstract void onResultUnsafe(ResultEx resultEx);
	public abstract void onErrorUnsafe(String error);

	@Override
	public void onFailure(Throwable error, String content)
	{
		super.onFailure(error, content);
		try
		{
			SystemUtil.handleException(this, error);
			onErrorUnsafe(content);
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
		}
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		try
		{
			ResultEx resultEx = new ResultEx();
			// An empty body still reaches onResultUnsafe, as a ResultEx that was never parsed.
			if(StrUtils.notEmpty(content))
				resultEx.parseJsonString(content);
			onResultUnsafe(resultEx);
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
		}
	}
}
