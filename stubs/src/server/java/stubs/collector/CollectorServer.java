/*
 * Replacement of the Bluetooth collector's web service: the one POST URL that the page hands to
 * android.openCollection(userId, host), here http://127.0.0.1:<port>/collector. It checks the
 * query's signature, then answers the body's action in the {"status","result"} envelope: the
 * account of an MPID and OpenID, the account's device list, and data uploads, which it stores and
 * answers with a receipt. Accounts, devices, the app id and its token come from collector/seed.json.
 * Run alone: java stubs.collector.CollectorServer [port]
 */
package stubs.collector;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.Http;

public class CollectorServer {

	public static final String PATH = "/collector";

	static class Seed {
		String appId, token;
		List<Account> accounts;
	}

	static class Account {
		String mpid, openId, account;
		List<Map<String, String>> devices;
	}

	private final Gson gson = new Gson();
	private final Seed seed;
	/** Uploaded data (base64) by device id, in arrival order. */
	private final Map<String, List<String>> uploads = new HashMap<String, List<String>>();
	private HttpServer http;

	public CollectorServer() {
		InputStream in = CollectorServer.class.getClassLoader().getResourceAsStream("collector/seed.json");
		seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PATH, this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = new CollectorServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
		System.out.println("collector at http://127.0.0.1:" + port + PATH);
	}

	public synchronized List<String> uploads(String deviceId) {
		List<String> list = uploads.get(deviceId);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> query = Http.form(ex.getRequestURI().getRawQuery());
			if (!"POST".equals(ex.getRequestMethod()) || !signed(query)) {
				Http.send(ex, 403, "application/json", "{\"status\":\"0\",\"result\":\"bad signature\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject body = JsonParser.parseString(Http.body(ex)).getAsJsonObject();
			Account account = null;
			for (Account a : seed.accounts) {
				if (a.mpid.equals(query.get("MPID")) && a.openId.equals(query.get("OpenID"))) {
					account = a;
				}
			}
			Object result = account == null ? null : action(account, body);
			Map<String, Object> envelope = new HashMap<String, Object>();
			envelope.put("status", result == null ? "0" : "1");
			envelope.put("result", result == null ? "" : result);
			Http.send(ex, 200, "application/json", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			Http.send(ex, 500, "application/json", ("{\"status\":\"0\",\"result\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The result of the body's action for the signed-in account; null for an unknown action. */
	private Object action(Account account, JsonObject body) {
		String action = body.get("action").getAsString();
		String service = body.has("serviceaction") ? body.get("serviceaction").getAsString() : "";
		JsonObject params = body.has("paramlist") ? body.getAsJsonObject("paramlist") : new JsonObject();
		Map<String, Object> result = new HashMap<String, Object>();
		if ("action_lapp_getaccount".equals(action)) {
			return account.account;
		}
		if (!params.has("account") || !account.account.equals(params.get("account").getAsString())) {
			result.put("resultcode", "001");
		} else if ("action_lapp_jsapi_bussiness".equals(action) && "action_devicelist".equals(service)) {
			result.put("resultcode", "000");
			result.put("devicelist", account.devices);
		} else if ("action_lapp_weixindatasync".equals(action) && "action_weixindatasync".equals(service)) {
			String deviceId = params.get("device_id").getAsString();
			byte[] data = Base64.getDecoder().decode(params.get("data").getAsString());
			synchronized (this) {
				List<String> list = uploads.get(deviceId);
				if (list == null) {
					uploads.put(deviceId, list = new ArrayList<String>());
				}
				list.add(Base64.getEncoder().encodeToString(data));
				// The receipt: how many records this device has stored, and how many bytes came.
				byte[] receipt = ByteBuffer.allocate(8).putInt(list.size()).putInt(data.length).array();
				result.put("resultcode", "000");
				result.put("resp", Base64.getEncoder().encodeToString(receipt));
			}
		} else {
			return null;
		}
		return result;
	}

	/** signature = lower hex SHA-1 of timestamp, nonce and token, sorted and joined; the app id must match. */
	private boolean signed(Map<String, String> query) {
		String timestamp = query.get("timestamp"), nonce = query.get("nonce"), signature = query.get("signature");
		if (timestamp == null || nonce == null || signature == null || !seed.appId.equals(query.get("appid"))) {
			return false;
		}
		String[] parts = { timestamp, nonce, seed.token };
		Arrays.sort(parts);
		return Http.sha1(String.join("", parts)).equals(signature);
	}
}
