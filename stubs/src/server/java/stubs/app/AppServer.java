/*
 * Replacement for the app server (Protocol.BASE_URL), in memory, on this machine. Users and
 * sign-in accounts come from appserver/seed.json on the class path.
 *   PUT  /api/User/{id}?avatar=avatar  form userID, headPic (Base64): stores that user's avatar,
 *        answers {"code":0,"rs":its URL}; GET on the same path serves it.
 *   POST /api/Lapp/upload_images  form pic (Base64): stores the picture, answers
 *        {"code":0,"data":its URL}; GET on that URL serves it.
 *   GET  /api/auth/check_openid, /api/auth/user_info, /api/auth/bind_openid (openID, accessToken,
 *        and phone for bind): a plain stand-in of the sign-in service, answering {"code","msg","data"}
 *        with code 0, 10002 (unknown open id), 10003 (wrong access token) or 10005 (the phone is
 *        not the account's, or no user's).
 */
package stubs.app;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.Http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
	private final Map<String, String> phones = new HashMap<>(); // user id -> phone
	private final Map<String, JsonObject> accounts = new HashMap<>(); // open id -> account
	private final Map<String, byte[]> files = new HashMap<>(); // path -> picture
	private int uploads;

	/**
	 * Starts a server on a free port of 127.0.0.1 and gives its "host:port".
	 */
	public static String start() {
		try {
			AppServer app = new AppServer();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", app::handle);
			server.start();
			return "127.0.0.1:" + server.getAddress().getPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private AppServer() throws IOException {
		try (InputStream in = AppServer.class.getResourceAsStream("/appserver/seed.json")) {
			JsonObject seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
			for (JsonElement u : seed.getAsJsonArray("users")) {
				phones.put(str(u, "userId"), str(u, "phone"));
			}
			for (JsonElement a : seed.getAsJsonArray("accounts")) {
				accounts.put(str(a, "openId"), a.getAsJsonObject());
			}
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = Http.form(ex.getRequestURI().getRawQuery());
			String method = ex.getRequestMethod();
			JsonObject res = null;
			if (method.equals("GET") && path.startsWith("/api/auth/")) {
				res = auth(path.substring("/api/auth/".length()), q);
			} else if (method.equals("PUT") && path.startsWith("/api/User/") && "avatar".equals(q.get("avatar"))) {
				res = avatar(ex, path.substring("/api/User/".length()), Http.form(Http.body(ex)));
			} else if (method.equals("POST") && path.equals("/api/Lapp/upload_images")) {
				res = store(ex, "/upload_images/" + (uploads + 1) + ".jpg", Http.form(Http.body(ex)).get("pic"), "data");
			} else if (method.equals("GET") && files.containsKey(key(ex))) {
				Http.send(ex, 200, "image/jpeg", files.get(key(ex)));
			} else {
				Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
			if (res != null) {
				Http.send(ex, 200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private JsonObject avatar(HttpExchange ex, String id, Map<String, String> f) {
		if (!phones.containsKey(id)) {
			return envelope(1, "no such user");
		}
		if (!id.equals(f.get("userID"))) {
			return envelope(1, "userID does not match");
		}
		return store(ex, "/api/User/" + id + "?avatar=avatar", f.get("headPic"), "rs");
	}

	// stores the picture under key; its URL goes in the reply under dataKey
	private JsonObject store(HttpExchange ex, String key, String base64, String dataKey) {
		byte[] data;
		try {
			data = base64 == null ? new byte[0] : Base64.getDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			return envelope(1, "no picture");
		}
		if (key.startsWith("/upload_images/")) {
			uploads++;
		}
		files.put(key, data);
		JsonObject res = envelope(0, "ok");
		res.addProperty(dataKey, "http://" + ex.getRequestHeaders().getFirst("Host") + key);
		return res;
	}

	private JsonObject auth(String call, Map<String, String> q) {
		JsonObject acc = accounts.get(q.get("openID"));
		if (acc == null) {
			return envelope(10002, "unknown open id");
		}
		if (!str(acc, "accessToken").equals(q.get("accessToken"))) {
			return envelope(10003, "wrong access token");
		}
		JsonObject res = envelope(0, "ok");
		if (call.equals("check_openid")) {
			res.add("data", acc.get("userId"));
		} else if (call.equals("user_info")) {
			JsonObject user = new JsonObject();
			user.addProperty("openId", str(acc, "openId"));
			user.addProperty("nickName", str(acc, "nickName"));
			user.addProperty("phone", str(acc, "phone"));
			user.add("userId", acc.get("userId"));
			res.add("data", user);
		} else if (call.equals("bind_openid")) {
			for (Map.Entry<String, String> u : phones.entrySet()) {
				if (u.getValue().equals(q.get("phone")) && u.getValue().equals(str(acc, "phone"))) {
					acc.addProperty("userId", u.getKey());
					res.addProperty("data", u.getKey());
					return res;
				}
			}
			return envelope(10005, "the phone is no user's");
		} else {
			return envelope(404, "no such call");
		}
		return res;
	}

	private static JsonObject envelope(int code, String msg) {
		JsonObject res = new JsonObject();
		res.addProperty("code", code);
		res.addProperty("msg", msg);
		return res;
	}

	private static String key(HttpExchange ex) {
		String q = ex.getRequestURI().getRawQuery();
		return ex.getRequestURI().getPath() + (q == null ? "" : "?" + q);
	}

	private static String str(JsonElement o, String name) {
		JsonElement e = o.getAsJsonObject().get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
