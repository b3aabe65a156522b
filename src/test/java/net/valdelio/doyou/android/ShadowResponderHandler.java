package net.valdelio.doyou.android;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The HTTP library's handler that brings an answer to the main thread holds its requester only
 * weakly. On a phone the main thread takes the answer at once; under Robolectric it waits until
 * the test runs the main looper, and a garbage collection in between drops the answer. Under the
 * tests the handler also holds its requester strongly.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {

	@RealObject
	private Object handler;
	private AsyncHttpResponseHandler requester;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler requester) {
		this.requester = requester;
		Shadow.invokeConstructor(handler.getClass(), handler, ClassParameter.from(AsyncHttpResponseHandler.class, requester));
	}
}
