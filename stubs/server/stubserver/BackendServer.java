// Stand-in for the app's backend server, which can't be had. It answers, in memory, on
// 127.0.0.1 port 10600 (the port the app's router URLs fix), the router path
// /route/service/getServiceRouter and every service name the app's *Service classes post to,
// with the JSON keys of the app's data/auto classes. Operator content (data plans, ISP service
// configs, loading images, ads, scene greetings, system messages, the latest version and its
// package) comes from stubs/data.json, or the file named by -Dstubserver.data.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

	public static final int PORT = 10600;

	private static final String SERVICE = "/service/";
	private static final String ROUTE = "/route/service/";

	private static HttpServer server;
	private static Services services;

	private BackendServer() {
	}

	/** Starts the server in this process, once; its threads are daemons. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		final Exception[] failure = new Exception[1];
		// threads inherit daemon status, so the server's dispatcher is started from a daemon thread
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					Services sv = new Services(Store.load(new File(System.getProperty("stubserver.data", "stubs/data.json"))));
					HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
					s.createContext("/", exchange -> handle(sv, exchange));
					s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "backend-stand-in");
							t.setDaemon(true);
							return t;
						}
					}));
					s.start();
					services = sv;
					server = s;
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] instanceof BindException) {
			// another copy (e.g. one loaded by another class loader) already serves the port
			System.out.println("[backend stand-in] port " + PORT + " in use, leaving it to the server there");
		} else if (failure[0] != null) {
			throw new IllegalStateException("backend stand-in failed to start", failure[0]);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[backend stand-in] listening on 127.0.0.1:" + PORT + " with "
				+ (services == null ? 0 : services.names().size()) + " services");
		Thread.currentThread().join();
	}

	/** The router URL for the host the app used, so that it keeps using the names the hosts file maps. */
	private static String base(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null || !host.matches("router-[abc]\\.example(:\\d+)?")) {
			host = "router-a.example:" + PORT;
		} else if (!host.contains(":")) {
			host = host + ":" + PORT;
		}
		return "http://" + host + SERVICE;
	}

	private static void handle(Services sv, HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String name = path.startsWith(ROUTE) ? path.substring(ROUTE.length())
					: path.startsWith(SERVICE) ? path.substring(SERVICE.length()) : "";
			if ("GET".equals(exchange.getRequestMethod())) {
				get(sv, exchange, name, query);
				return;
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
			String answer = sv.call(name, Store.parse(body.isEmpty() ? "{}" : body), base(exchange));
			if (answer == null) {
				send(exchange, 404, "text/plain", ("no service " + name).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** getStorage?id= (the app's "dy:" files), doyou_<id> (social download links) and invite?u= pages. */
	private static void get(Services sv, HttpExchange exchange, String name, String query) throws IOException {
		String id = param(query, name.equals("invite") ? "u" : "id");
		if (name.startsWith("doyou_")) {
			id = name.substring("doyou_".length());
		}
		if (id != null && id.matches("\\d+")) {
			if (name.equals("invite")) {
				send(exchange, 200, "text/html; charset=UTF-8",
						sv.invitePage(Long.parseLong(id), base(exchange)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] bytes = name.equals("getStorage") || name.startsWith("doyou_") ? sv.file(Long.parseLong(id)) : null;
			if (bytes != null) {
				String file = sv.fileName(Long.parseLong(id));
				String type = file.endsWith(".png") ? "image/png" : file.endsWith(".jpg") ? "image/jpeg"
						: file.endsWith(".gif") ? "image/gif" : file.endsWith(".apk")
								? "application/vnd.android.package-archive" : "application/octet-stream";
				send(exchange, 200, type, bytes);
				return;
			}
		}
		send(exchange, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
	}

	private static String param(String query, String key) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(key + "=")) {
					return pair.substring(key.length() + 1);
				}
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
