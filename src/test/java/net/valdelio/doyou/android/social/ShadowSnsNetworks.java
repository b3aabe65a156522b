/*
 * Shadows ClientManager so that the app's HTTP client is one shared wrapper around a real client
 * built by the unshadowed createHttpClient. The wrapper passes requests for other hosts to that
 * real client. Requests for the three social network domains are turned into one text line, added
 * to requests, and answered by the network function. The test thread resets requests and network
 * and reads the lines, while the app's worker threads run the requests and add the lines.
 */
package net.valdelio.doyou.android.social;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.valdelio.doyou.android.utility.ClientManager;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The social networks' web APIs can't be reached here. The app's HTTP clients hand requests for
 * their hosts to the test, which answers as the network would (null: 404), and records them
 * ("GET url" or "POST url body"); every other request (the app's own server) goes out as usual.
 */
@Implements(ClientManager.class)
public class ShadowSnsNetworks {

	/**
	 * Copy-on-write, so the test thread can read and iterate this list while app threads append to
	 * it.
	 */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * Volatile, so a function the test sets is seen by the threads that run requests; the default
	 * answers every intercepted request with a 404.
	 */
	public static volatile Function<String, String> network = r -> null;

	private static CloseableHttpClient client;

	@Implementation
	public static synchronized HttpClient getHttpClient(Context context) {
		// The wrapper is static and kept across tests; synchronized keeps two threads from each
		// building one.
		if (client == null) {
			// Goes through the reflector's direct call because createHttpClient is itself shadowed
			// to come back here, which would recurse.
			client = new Networks(reflector(Real.class).createHttpClient(context));
		}
		return client;
	}

	@Implementation
	public static HttpClient createHttpClient(Context context) {
		// Both ClientManager entry points return the same wrapper, so requests are recorded
		// whichever one the app uses.
		return getHttpClient(context);
	}

	@ForType(ClientManager.class)
	interface Real {
		@Static
		@Direct
		HttpClient createHttpClient(Context context);
	}

	private static class Networks extends CloseableHttpClient {

		private final HttpClient real;

		Networks(HttpClient real) {
			this.real = real;
		}

		@Override
		protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
				throws IOException {
			String host = target.getHostName();
			// Suffix match: "graph.qq.com" and "open.t.qq.com" both end in "qq.com" and are
			// intercepted; any other host goes to the real client.
			if (!host.endsWith("weibo.com") && !host.endsWith("qq.com") && !host.endsWith("renren.com")) {
				return (CloseableHttpResponse) real.execute(target, request, context);
			}
			String line = request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri();
			if (request instanceof HttpEntityEnclosingRequest) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				((HttpEntityEnclosingRequest) request).getEntity().writeTo(body);
				line += " " + body.toString("UTF-8");
			}
			requests.add(line);
			String body = network.apply(line);
			// A null answer becomes a 404 with an empty body; any string becomes a 200 with that
			// string as its UTF-8 body.
			Reply reply = new Reply(body == null ? 404 : 200);
			reply.setEntity(new StringEntity(body == null ? "" : body, "UTF-8"));
			return reply;
		}

		/**
		 * Does nothing, so the shared wrapper stays usable for later requests and tests.
		 */
		@Override
		public void close() {
		}

		@Override
		@Deprecated
		public HttpParams getParams() {
			return real.getParams();
		}

		@Override
		@Deprecated
		public ClientConnectionManager getConnectionManager() {
			return real.getConnectionManager();
		}
	}

	private static class Reply extends BasicHttpResponse implements CloseableHttpResponse {

		Reply(int status) {
			super(HttpVersion.HTTP_1_1, status, status == 200 ? "OK" : "Not Found");
		}

		@Override
		public void close() {
		}
	}
}
