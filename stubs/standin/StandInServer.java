// Stand-in for the outside servers the app talks to: the game's server (game.example), the Duoku
// account server (duokoo.baidu.com), the file server (files.example) and the Weibo API
// (api.weibo.com). One in-process HTTP server on a free loopback port; start() points Java's proxy
// settings at it, so each request arrives with its absolute URL and is routed by host and path.
// It does the real work on what it receives: accounts, tokens, sso, orders, files and statuses.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class StandInServer {
	private static StandInServer running;

	private final HttpServer server;
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Orders made for wap pay (orderId to amount; no payment is taken) and uploaded files by name. */
	public final Map<String, Integer> orders = new ConcurrentHashMap<>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Statuses posted to Weibo, as answered. */
	public final List<String> statuses = new CopyOnWriteArrayList<>();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in once and sends every http request of this JVM to it. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
		}
		return running;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> query = form(uri.getRawQuery());
			String path = uri.getPath();
			if ("duokoo.baidu.com".equals(host)) {
				account(ex, path, form(new String(body, StandardCharsets.UTF_8)));
			} else if ("game.example".equals(host)) {
				game(ex, path, query, body);
			} else if ("files.example".equals(host)) {
				file(ex, path, query, body);
			} else if ("api.weibo.com".equals(host) && path.equals("/2/statuses/upload_url_text.json")) {
				Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
				// Any non-empty access_token is accepted, while the real Weibo API rejects tokens
				// it did not issue.
				if (f.getOrDefault("access_token", "").isEmpty()) {
					send(ex, 400, "{\"error\":\"access_token missing\"}");
				} else {
					statuses.add(new JSONObject().put("id", ids.incrementAndGet()).put("text", f.get("status"))
							.put("original_pic", f.get("url")).toString());
					send(ex, 200, statuses.get(statuses.size() - 1));
				}
			} else {
				send(ex, 404, "");
			}
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e));
		}
	}

	private void account(HttpExchange ex, String path, Map<String, String> f) throws IOException {
		String name = f.get("user_name");
		if (path.equals("/openapi/client/register")) {
			if (name == null || accounts.putIfAbsent(name, f.getOrDefault("", "")) != null) {
				send(ex, 200, "{\"error_code\":\"106\"}");
			} else {
				send(ex, 200, "{\"access_token\":\"" + newToken() + "\"}");
			}
		} else if (path.equals("/openapi/client/login")) {
			String password = name == null ? null : accounts.get(name);
			if (password == null) {
				send(ex, 200, "{\"error_code\":\"13\"}");
			} else if (!password.equals(authcodeDecode(f.getOrDefault("", "")))) {
				send(ex, 200, "{\"error_code\":\"12\"}");
			} else {
				send(ex, 200, "{\"access_token\":\"" + newToken() + "\"}");
			}
		} else {
			send(ex, 404, "");
		}
	}

	private void game(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
		if (path.equals("/api/login/platform.do")) {
			send(ex, 200, tokens.contains(q.get("token")) ? "{\"sso\":\"sso" + ids.incrementAndGet() + "\"}" : "");
		} else if (path.equals("/portal.do")) {
			send(ex, 200, "<html><body>sso " + q.get("sso") + "</body></html>");
		} else if (path.equals("/api/pay/renrenclient.do")) {
			String orderId = "order" + ids.incrementAndGet();
			orders.put(orderId, Integer.parseInt(q.get("amount")));
			send(ex, 200, new JSONObject().put("orderId", orderId).put("amount", orders.get(orderId)).toString());
		} else if (!ex.getRequestMethod().equals("POST")) {
			send(ex, 200, new JSONObject(q).toString());
		} else {
			// any other request: what it carried, as a JSON object
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String text = new String(body, StandardCharsets.UTF_8);
			send(ex, 200, type.startsWith("application/x-www-form-urlencoded") ? new JSONObject(form(text)).toString()
					: new JSONObject().put("type", type).put("body", text).toString());
		}
	}

	private void file(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
		if (path.equals("/upload") && body.length > 0) {
			String name = q.get("app") + "-" + ids.incrementAndGet() + ".img";
			files.put(name, body);
			send(ex, 200, "{\"code\":0,\"url\":\"http://files.example/" + name + "\"}");
		} else if (files.containsKey(path.substring(1))) {
			byte[] data = files.get(path.substring(1));
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		} else {
			send(ex, 404, "");
		}
	}

	private String newToken() {
		String token = "token" + ids.incrementAndGet();
		tokens.add(token);
		return token;
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** Reverses the sign-in's password encoding (key ""): 4 key chars, then Base64 of the RC4 text. */
	public static String authcodeDecode(String text) {
		if (text.length() < 4) {
			return null;
		}
		String key = md5("");
		String keya = md5(key.substring(0, 16));
		String keyb = md5(key.substring(16));
		String keyc = text.substring(0, 4);
		String cryptkey = keya + md5(keya + keyc);
		byte[] data = Base64.getDecoder().decode(text.substring(4));
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, b = 0; i < 256; i++) {
			b = (b + box[i] + cryptkey.charAt(i % cryptkey.length())) % 256;
			int tmp = box[i];
			box[i] = box[b];
			box[b] = tmp;
		}
		StringBuilder plain = new StringBuilder();
		for (int a = 0, j = 0, i = 0; i < data.length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			plain.append((char) ((data[i] & 0xff) ^ box[(box[a] + box[j]) % 256]));
		}
		if (plain.length() < 16) {
			return null;
		}
		String password = plain.substring(16);
		return plain.substring(0, 16).equals(md5(password + keyb).substring(0, 16)) ? password : null;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
