package net.valdelio.doyou.android.utility;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the Apache HTTP clients of the app: one shared client for ordinary requests, and new ones
 * on request (multipart uploads). Every client can serve several threads at once.
 */
public class ClientManager {

	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	/**
	 * Same as the timeout of the asynchronous service client in ServiceBase.
	 */
	private static final int SOCKET_TIMEOUT = 60 * 1000;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;
	private static final int MAX_CONNECTIONS = 20;

	private static HttpClient httpClient;

	/**
	 * The shared client, made on first use.
	 */
	public static synchronized HttpClient getHttpClient(Context context) {
		if (httpClient == null) {
			httpClient = createHttpClient(context);
		}
		return httpClient;
	}

	/**
	 * A new client with its own connections.
	 */
	public static HttpClient createHttpClient(Context context) {
		// A pooled connection manager lets several threads use the client at once; the default
		// one holds a single connection. It registers the http and https schemes.
		PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
		connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
		connectionManager.setMaxTotal(MAX_CONNECTIONS);
		DefaultHttpClient client = new DefaultHttpClient(connectionManager);
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		return client;
	}
}
