/*
 * Stand-in for the game's servers (the invite API, the payment server and the time check), one small
 * HTTP server on 127.0.0.1. It keeps its state in memory:
 *   POST Invite/create   user_key            -> a reward_key per user, the same one again on repeat
 *   POST Invite/input    user_key reward_key -> accepts another user's key once per user, counted for its owner
 *   POST Invite/status   user_key            -> that owner's reward_count
 *   POST Payment/prepare user_key item_id    -> a payload for that item
 *   POST Payment/deposit purchase_data       -> status_code 0 deposited, 1 already deposited, 3 unknown payload
 *   GET  payment/auth360?access_token=T&appkey=K -> the id of the user that the Qihoo stand-in (Matrix) issued
 *                                               token T to; no id for a token it doesn't know
 *   POST anything else                       -> 404
 *   GET  anything else                       -> 200 (every answer carries a Date header)
 * Start it and set the system property valdefen.server to url() to point the game at it.
 */
package jp.valdefen.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	public static final int REWARD_LIMIT = 10;
	private final HttpServer server;
	private final Map<String, String> rewardKeys = new HashMap<>();
	private final Map<String, String> keyOwners = new HashMap<>();
	private final Map<String, Integer> rewardCounts = new HashMap<>();
	private final Set<String> invited = new HashSet<>();
	private final Map<String, String> payloads = new HashMap<>();
	private final Set<String> deposited = new HashSet<>();

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		form.putAll(parseForm(String.valueOf(exchange.getRequestURI().getRawQuery())));
		String answer;
		try {
			JSONObject json = answer(exchange.getRequestMethod().equals("POST"), exchange.getRequestURI().getPath(), form);
			answer = json == null ? null : json.toString();
		}
		catch (JSONException e) {
			answer = "{\"status\":false}";
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(boolean post, String path, Map<String, String> form) throws JSONException {
		String user = form.getOrDefault("user_key", "");
		JSONObject json = new JSONObject().put("status", true);
		switch (path) {
		case "/Invite/create":
			if (!rewardKeys.containsKey(user)) {
				String key = UUID.randomUUID().toString().substring(0, 8);
				rewardKeys.put(user, key);
				keyOwners.put(key, user);
			}
			return json.put("reward_key", rewardKeys.get(user));
		case "/Invite/input":
			String owner = keyOwners.get(form.get("reward_key"));
			if (owner == null || owner.equals(user) || !invited.add(user)) {
				return json.put("status", false).put("message", "invalid or already used");
			}
			rewardCounts.merge(owner, 1, Integer::sum);
			return json;
		case "/Invite/status":
			return json.put("reward_limit", REWARD_LIMIT).put("reward_count", rewardCounts.getOrDefault(user, 0));
		case "/Payment/prepare":
			String payload = UUID.randomUUID().toString();
			payloads.put(payload, form.get("item_id"));
			return json.put("payload", payload);
		case "/Payment/deposit":
			JSONObject purchase = new JSONObject(form.getOrDefault("purchase_data", "{}"));
			String item = payloads.get(purchase.optString("developerPayload"));
			if (item == null || !item.equals(purchase.optString("productId"))) {
				return json.put("status_code", 3);
			}
			return json.put("status_code", deposited.add(purchase.optString("developerPayload")) ? 0 : 1);
		case "/payment/auth360":
			return json.put("id", Matrix.getUserId(form.get("access_token")));
		default:
			return post ? null : json;
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
				    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
