/*
 * Stand-in for the app's own HTTP backend, which can't be had here. It serves the app's API
 * (api/APIConfig paths, all POST, urlencoded form bodies) on a loopback port from an in-memory
 * store, and answers in the app's envelope {resultCode, message, token, data}.
 */
package jobserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class JobServer {

	public static final int OK = 100;
	public static final int REFUSED = 101;
	public static final int BAD_TOKEN = 103;

	/** An endpoint: computes the data of a reply from the request and the store. */
	public interface Endpoint {
		JSONObject handle(Call call) throws Exception;
	}

	/** A refused request: its code, message and data (some pages read a reason) go into the envelope. */
	public static class Refusal extends Exception {
		final int code;
		final JSONObject data;

		public Refusal(int code, String message) {
			this(code, message, new JSONObject());
		}

		public Refusal(int code, String message, JSONObject data) {
			super(message);
			this.code = code;
			this.data = data;
		}
	}

	/** One request: its form fields, and the account its token names (null when none). */
	public static class Call {
		public final Map<String, String> form;
		public final Store.Account account;
		/** The account this call logged in, whose new token the reply carries. */
		Store.Account session;

		Call(Map<String, String> form, Store.Account account) {
			this.form = form;
			this.account = account;
		}

		public String get(String name) {
			return form.get(name);
		}

		public String need(String name) throws Refusal {
			String value = form.get(name);
			if (value == null || value.isEmpty()) {
				throw new Refusal(REFUSED, "missing " + name);
			}
			return value;
		}

		public int getInt(String name) throws Refusal {
			try {
				return Integer.parseInt(need(name));
			} catch (NumberFormatException e) {
				throw new Refusal(REFUSED, "bad " + name);
			}
		}

		/** The caller's account; a stale or unknown token is refused with 103, no token at all plainly. */
		public Store.Account user() throws Refusal {
			if (account == null) {
				String token = form.get("token");
				throw new Refusal(token == null || token.isEmpty() ? REFUSED : BAD_TOKEN, "token invalid");
			}
			return account;
		}

		/** Logs the account in: a new token replaces its old one, which then answers 103. */
		public void login(Store.Account a) {
			a.token = UUID.randomUUID().toString().replace("-", "");
			session = a;
		}
	}

	public final Store store = new Store();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** http://127.0.0.1:PORT once started: stored files are served under baseUrl + "/files/". */
	public String baseUrl;

	public JobServer() {
		Endpoints.register(this);
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:40123. */
	public String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.createContext("/upload", exchange -> UploadEndpoints.receive(this, exchange));
		server.createContext("/files/", exchange -> UploadEndpoints.serveFile(this, exchange));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
			if (endpoint == null) {
				send(exchange, 404, "{\"error\":\"not found\"}");
				return;
			}
			Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			JSONObject reply = new JSONObject();
			synchronized (store) {
				Call call = new Call(form, store.byToken(form.get("token")));
				try {
					reply.put("resultCode", OK).put("message", "ok").put("data", endpoint.handle(call));
				} catch (Refusal r) {
					reply.put("resultCode", r.code).put("message", r.getMessage()).put("data", r.data);
				}
				// The current token goes back on every reply; the app stores it each time.
				Store.Account now = call.session != null ? call.session : store.byToken(form.get("token"));
				String token = now != null ? now.token : "";
				reply.put("token", token);
			}
			send(exchange, 200, reply.toString());
		} catch (Exception e) {
			send(exchange, 500, "{\"error\":\"" + e + "\"}");
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
