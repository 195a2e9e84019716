// Stand-in for the PBX server's sync database behind POST /sync: keeps contacts, folders and events with a change
// counter and answers the engine stand-in's (ShadowTKSuiteJNI) JSON messages with the changes since its anchor.
package com.obvivex.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Server side of the sync. Each object carries seq, the counter value of its last change; deleted objects stay as
 * tombstones so that clients learn of the deletion. Classes are named as in the messages ("contacts"); "users" and
 * "groups" hold no objects.
 */
public class SyncStore {
	private static final List<String> CLASSES = Arrays.asList("contacts", "folders", "events");

	/** class -> id -> entry {"object", "seq", "deleted"} */
	private final Map<String, Map<String, JSONObject>> data = new LinkedHashMap<>();
	private int counter;

	/** @param initial {"contacts":[...], "folders":[...], "events":[...]}; the objects get seq 1..n in this order */
	public SyncStore(JSONObject initial) {
		for (String cls : CLASSES) {
			data.put(cls, new LinkedHashMap<>());
			JSONArray list = initial == null ? null : initial.optJSONArray(cls);
			for (int i = 0; list != null && i < list.length(); i++)
				put(cls, list.optJSONObject(i));
		}
	}

	/**
	 * Applies the device's changes and deletions of the request's class, then answers {"userId", "anchor", "objects",
	 * "deleted"} with what changed after the request's anchor, leaving out what this request sent.
	 */
	public synchronized JSONObject handle(JSONObject request, String userId) {
		String cls = request.optString("class", "");
		Map<String, JSONObject> objects = data.get(cls);
		Set<String> sent = new HashSet<>();
		JSONArray changes = request.optJSONArray("changes"), deleted = request.optJSONArray("deleted");
		for (int i = 0; objects != null && changes != null && i < changes.length(); i++) {
			JSONObject o = changes.optJSONObject(i);
			if (o != null && !o.optString("id", "").isEmpty()) {
				put(cls, o);
				sent.add(o.optString("id"));
			}
		}
		for (int i = 0; objects != null && deleted != null && i < deleted.length(); i++) {
			delete(cls, deleted.optString(i));
			sent.add(deleted.optString(i));
		}
		int anchor = request.optInt("anchor");
		JSONArray outObjects = new JSONArray(), outDeleted = new JSONArray();
		if (objects != null)
			for (Map.Entry<String, JSONObject> e : objects.entrySet()) {
				JSONObject entry = e.getValue();
				if (entry.optInt("seq") <= anchor || sent.contains(e.getKey()))
					continue;
				if (entry.optBoolean("deleted"))
					outDeleted.put(e.getKey());
				else
					outObjects.put(copy(entry.optJSONObject("object")));
			}
		return json("userId", userId, "anchor", counter, "objects", outObjects, "deleted", outDeleted);
	}

	/** The object of that class ("contacts" or "contact") and id, a copy; null when unknown or deleted. */
	public synchronized JSONObject get(String cls, String id) {
		Map<String, JSONObject> objects = data.get(plural(cls));
		JSONObject entry = objects == null ? null : objects.get(id);
		return entry == null || entry.optBoolean("deleted") ? null : copy(entry.optJSONObject("object"));
	}

	/** Stores (adds or replaces) an object under its "id" as a new change. */
	public synchronized void put(String cls, JSONObject obj) {
		Map<String, JSONObject> objects = data.get(plural(cls));
		if (objects == null || obj == null)
			throw new IllegalArgumentException("no such class or object: " + cls);
		String id = obj.optString("id", "");
		objects.remove(id); // a changed object moves to the end, the order of changes
		objects.put(id, json("object", copy(obj), "seq", ++counter, "deleted", false));
	}

	/** Marks the object deleted as a new change (also when unknown, so every client learns of it). */
	public synchronized void delete(String cls, String id) {
		Map<String, JSONObject> objects = data.get(plural(cls));
		if (objects == null || id == null || id.isEmpty())
			return;
		objects.remove(id);
		objects.put(id, json("object", JSONObject.NULL, "seq", ++counter, "deleted", true));
	}

	private static String plural(String cls) {
		return cls == null || cls.endsWith("s") ? cls : cls + "s";
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject json(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
