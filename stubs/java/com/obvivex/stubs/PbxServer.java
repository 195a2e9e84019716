// Stand-in for the PBX server that the app talks to: the JSON methods of ClassicPBX (session, login, extensions,
// caller list), GET /menu, and POST /sync for the engine stand-in (handed on to SyncStore). It works from a JSON
// data file (pbx-data.json on the test class path) and runs in-process on 127.0.0.1.
package com.obvivex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class PbxServer {
	private final JSONObject data;
	private final SyncStore syncStore;
	/** sid -> salt, and sid -> user id once the session is authenticated. */
	private final Map<String, String> salts = new HashMap<>();
	private final Map<String, String> sessionUsers = new HashMap<>();
	private HttpServer http;

	/** A server on the sample data shipped in pbx-data.json. */
	public PbxServer() throws IOException, JSONException {
		this(sampleData());
	}

	public PbxServer(JSONObject data) throws JSONException {
		this.data = data;
		this.syncStore = new SyncStore(data.getJSONObject("sync"));
	}

	public static JSONObject sampleData() throws IOException, JSONException {
		try (InputStream in = PbxServer.class.getClassLoader().getResourceAsStream("pbx-data.json")) {
			return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
	}

	/** Starts on the given port of 127.0.0.1 (0 for a free one) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/json", exchange -> answer(exchange, json(exchange)));
		http.createContext("/sync", exchange -> answer(exchange, sync(exchange)));
		http.createContext("/menu", exchange -> answer(exchange, new JSONObject()));
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The server's sync data, for changing it as another client would. */
	public SyncStore syncStore() {
		return syncStore;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject fault(String message) {
		try {
			return new JSONObject().put("fault", new JSONObject().put("code", 1).put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject result(JSONObject result) throws JSONException {
		return new JSONObject().put("result", result);
	}

	private JSONObject userBy(String key, String value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private synchronized JSONObject json(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String method = (query == null) ? "" : query.replaceFirst("^method=", "");
		try {
			JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			if (method.equals("tksuite_create_session")) {
				String sid = UUID.randomUUID().toString();
				String salt = UUID.randomUUID().toString().substring(0, 8);
				salts.put(sid, salt);
				return result(new JSONObject().put("sid", sid).put("salt", salt));
			}
			JSONObject auth = request.optJSONObject("auth");
			String sid = (auth == null) ? "" : auth.optString("sid");
			if (method.equals("tksuite_authenticate_session")) {
				JSONObject user = userBy("login", auth.optString("user"));
				String salt = salts.get(sid);
				if (user == null || salt == null
						|| !md5(user.getString("password") + salt).equalsIgnoreCase(auth.optString("pwd"))) {
					return fault("authentication failed");
				}
				sessionUsers.put(sid, user.getString("id"));
				return result(new JSONObject());
			}
			String userId = sessionUsers.get(sid);
			if (userId == null) {
				return fault("session not authenticated");
			}
			JSONObject user = userBy("id", userId);
			if (method.equals("pbx_get_extensions")) {
				return result(new JSONObject().put("extensions", user.getJSONArray("extensions")));
			}
			if (method.equals("contact_get_callerlist")) {
				return result(callerList(user, request));
			}
			return fault("unknown method " + method);
		} catch (JSONException e) {
			return fault("unreadable request");
		}
	}

	/**
	 * The calls of the requested extensions that belong to the user, newest first, at most
	 * "limit", with the PBX contacts that they name when "resolve_contact" is set.
	 */
	private JSONObject callerList(JSONObject user, JSONObject request) throws JSONException {
		Set<String> wanted = new HashSet<>();
		JSONArray requested = request.getJSONArray("extensions");
		JSONArray own = user.getJSONArray("extensions");
		for (int i = 0; i < requested.length(); i++) {
			for (int j = 0; j < own.length(); j++) {
				if (own.getJSONObject(j).getInt("number") == requested.getInt(i)) {
					wanted.add(Integer.toString(requested.getInt(i)));
				}
			}
		}
		List<JSONObject> entries = new ArrayList<>();
		JSONArray calls = data.getJSONArray("calls");
		for (int i = 0; i < calls.length(); i++) {
			JSONObject call = calls.getJSONObject(i);
			if (wanted.contains(call.getString("extn"))) {
				JSONObject entry = new JSONObject(call.toString());
				entry.remove("day");
				entry.remove("at");
				entry.put("time", LocalDate.now().minusDays(call.getInt("day")) + "T" + call.getString("at"));
				entries.add(entry);
			}
		}
		entries.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		JSONArray callerList = new JSONArray();
		Set<String> contactIds = new HashSet<>();
		for (JSONObject entry : entries.subList(0, Math.min(entries.size(), request.getInt("limit")))) {
			callerList.put(entry);
			if (entry.has("contact_id")) {
				contactIds.add(entry.getString("contact_id"));
			}
		}
		JSONArray contacts = new JSONArray();
		JSONArray all = data.getJSONArray("contacts");
		for (int i = 0; request.optBoolean("resolve_contact") && i < all.length(); i++) {
			if (contactIds.contains(all.getJSONObject(i).getString("id"))) {
				contacts.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("callerlist", callerList).put("contacts", contacts);
	}

	/** Checks login and password of the engine's message, then lets the sync store answer it. */
	private JSONObject sync(HttpExchange exchange) throws IOException {
		try {
			JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			JSONObject user;
			synchronized (this) {
				user = userBy("login", request.optString("login"));
			}
			if (user == null || !user.getString("password").equals(request.optString("password"))) {
				return fault("authentication failed");
			}
			return syncStore.handle(request, user.getString("id"));
		} catch (JSONException e) {
			return fault("unreadable request");
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
