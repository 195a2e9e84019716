// Stand-in for the maker's native engine "tksuite-jni" (TKSuiteJNI): a per-account store of folders, contacts
// and events with their mapping to Android ids, change anchors, and a sync client speaking plain JSON with
// the server stand-in (SyncStore) instead of SyncML.
package com.obvivex.stubs;

import com.obvivex.tksuitesync.sync.PlatformSyncListener;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Shadow of {@link TKSuiteJNI}. Handles are ints kept in a static map. The store of an account id lives in
 * memory and in {@code <base>/engine-<accountId>.json}. A store is one JSON object:
 * {@code {"userId", "counter", "devices":{name:id}, "serverAnchors":{"contacts":n},
 * "anchors":{"1/contact":{local,remote}}, "map":{"1/contact":{guid:luid}},
 * "objects":{"contact":{id:{data, seq, server, deleted, pending}}}}}.
 * Every stored change gets seq = ++counter; "server" tells who made the last change, "pending" that it still
 * has to be uploaded.
 */
@Implements(TKSuiteJNI.class)
public class ShadowTKSuiteJNI {
	private static final int SYNC = 1, DONE = 10, ERROR = -1;

	private static String baseDir;
	private static final Map<String, JSONObject> stores = new HashMap<>();
	private static final Set<String> transactions = new HashSet<>();
	private static final Map<Integer, Object> handles = new HashMap<>();
	private static int nextHandle = 1, lastSession;

	private static final class Account {
		String login, password, key;
		File file;
	}

	/**
	 * An open copy of a stored object (cls = "contact", "event", "folder"), or an entry in one (cls = null:
	 * communication, address, alarm). Entry handles fetched from an open object are freed with it.
	 */
	private static final class Obj {
		String cls, id;
		JSONObject data;
		boolean deleted;
		List<Integer> entries = new ArrayList<>();
	}

	private static final class SyncSession {
		int account, index;
		String[] classes = new String[0];
		List<String> sent = new ArrayList<>();
	}

	/** Drops all in-memory stores, transactions, handles and sessions (the base directory is kept). */
	@Resetter
	public static synchronized void reset() {
		stores.clear();
		transactions.clear();
		handles.clear();
		lastSession = 0;
	}

	/**
	 * Robolectric runs this empty body in place of the static initializer of TKSuiteJNI, so none
	 * of that class's own static setup runs while the shadow is in use.
	 */
	@Implementation protected static void __staticInitializer__() { }

	// ---------------------------------------------------------------- helpers

	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject parse(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject child(JSONObject o, String key) {
		JSONObject c = o.optJSONObject(key);
		if (c == null)
			put(o, key, c = new JSONObject());
		return c;
	}

	private static String str(JSONObject o, String key) {
		Object v = o == null ? null : o.opt(key);
		return v == null || v == JSONObject.NULL ? "" : v.toString();
	}

	private static int newHandle(Object o) {
		while (nextHandle == 0 || handles.containsKey(nextHandle))
			nextHandle++;
		handles.put(nextHandle, o);
		return nextHandle++;
	}

	private static Obj obj(int h) {
		Object o = handles.get(h);
		return o instanceof Obj ? (Obj) o : null;
	}

	private static SyncSession session(int h) {
		Object o = handles.get(h);
		return o instanceof SyncSession ? (SyncSession) o : new SyncSession();
	}

	private static Account account(int h) {
		Object o = handles.get(h);
		if (!(o instanceof Account))
			throw new IllegalArgumentException("unknown account handle " + h);
		return (Account) o;
	}

	/** The store of the account behind handle h, read from its file when not cached. */
	private static JSONObject store(int h) {
		Account a = account(h);
		JSONObject st = stores.get(a.key);
		if (st == null) {
			try {
				st = a.file == null || !a.file.exists() ? new JSONObject()
						: parse(new String(Files.readAllBytes(a.file.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("unreadable engine store " + a.file, e);
			}
			stores.put(a.key, st);
		}
		return st;
	}

	/** Writes the store of account handle h, unless a transaction is open (commit writes it then). */
	private static void persist(int h) {
		Account a = account(h);
		if (a.file == null || transactions.contains(a.key))
			return;
		try {
			File tmp = new File(a.file.getPath() + ".tmp");
			a.file.getParentFile().mkdirs();
			Files.write(tmp.toPath(), store(h).toString().getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), a.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write engine store " + a.file, e);
		}
	}

	private static JSONObject records(JSONObject st, String cls) {
		return child(child(st, "objects"), cls);
	}

	private static JSONObject mapping(JSONObject st, int deviceId, String cls) {
		return child(child(st, "map"), deviceId + "/" + cls);
	}

	/** Stores a change of an object: new data (null keeps the old), deleted flag, made by the server or the device. */
	private static void change(JSONObject st, String cls, String id, JSONObject data, boolean deleted, boolean server) {
		JSONObject rec = child(records(st, cls), id);
		if (data != null || !rec.has("data"))
			put(rec, "data", put(data == null ? new JSONObject() : parse(data.toString()), "id", id));
		int seq = st.optInt("counter") + 1;
		put(st, "counter", seq);
		put(rec, "seq", seq, "server", server, "deleted", deleted, "pending", !server);
	}

	/** Opens a copy of a stored object; 0 when the id is unknown. */
	private static synchronized int open(int acc, String cls, String id) {
		JSONObject rec = id == null ? null : records(store(acc), cls).optJSONObject(id);
		if (rec == null)
			return 0;
		Obj o = new Obj();
		o.cls = cls;
		o.id = id;
		o.data = parse(rec.optJSONObject("data").toString());
		o.deleted = rec.optBoolean("deleted");
		return newHandle(o);
	}

	/** Stores an open copy as changed (or deleted) on the device: pending for upload. */
	private static synchronized void save(int acc, int h, boolean delete) {
		Obj o = obj(h);
		if (o == null || o.cls == null)
			return;
		change(store(acc), o.cls, o.id, delete ? null : o.data, delete, false);
		o.deleted = delete;
		persist(acc);
	}

	private static synchronized void destroy(int h) {
		Object o = handles.remove(h);
		if (o instanceof Obj)
			for (int e : ((Obj) o).entries)
				handles.remove(e);
	}

	/** Handle to entry {@code index} of the list {@code key} of an open object; 0 when out of range. */
	private static synchronized int fetch(int h, String key, int index) {
		Obj o = obj(h);
		JSONArray list = o == null ? null : o.data.optJSONArray(key);
		if (list == null || index < 0 || index >= list.length())
			return 0;
		Obj e = new Obj();
		e.data = list.optJSONObject(index);
		int eh = newHandle(e);
		o.entries.add(eh);
		return eh;
	}

	/** A new entry with a fresh unique id, not attached to an object yet. */
	private static synchronized int newEntry(Object... kv) {
		Obj e = new Obj();
		e.data = put(put(new JSONObject(), "id", UUID.randomUUID().toString()), kv);
		return newHandle(e);
	}

	/** Appends the entry's own JSON object to the list {@code key} of the open object, so later setters still reach it. */
	private static synchronized void attach(int entry, int h, String key) {
		Obj e = obj(entry), o = obj(h);
		if (e == null || o == null)
			return;
		JSONArray list = o.data.optJSONArray(key);
		if (list == null)
			put(o.data, key, list = new JSONArray());
		list.put(e.data);
		o.entries.add(entry);
	}

	private static synchronized int count(int h, String key) {
		JSONArray list = obj(h) == null ? null : obj(h).data.optJSONArray(key);
		return list == null ? 0 : list.length();
	}

	private static synchronized String getStr(int h, String key) {
		return obj(h) == null ? "" : str(obj(h).data, key);
	}

	private static synchronized int getInt(int h, String key, int def) {
		return obj(h) == null ? def : obj(h).data.optInt(key, def);
	}

	private static synchronized void set(int h, String key, Object value) {
		if (obj(h) != null)
			put(obj(h).data, key, value == null ? JSONObject.NULL : value);
	}

	private static void unmapLuid(JSONObject map, String luid) {
		for (Iterator<String> it = map.keys(); it.hasNext(); )
			if (str(map, it.next()).equals(luid))
				it.remove();
	}

	// ---------------------------------------------------------------- global, database, account

	@Implementation protected static synchronized void setupBaseDirectory(String path) { baseDir = path; }
	@Implementation protected static synchronized void databaseTransactionBegin(int acc) { transactions.add(account(acc).key); }

	@Implementation
	protected static synchronized void databaseTransactionCommit(int acc) {
		transactions.remove(account(acc).key);
		persist(acc);
	}

	/** Drops the cached store, so what was written before the transaction is read again. */
	@Implementation
	protected static synchronized void databaseTransactionRollback(int acc) {
		Account a = account(acc);
		if (transactions.remove(a.key) && a.file != null)
			stores.remove(a.key);
	}

	/** A handle on the store of {@code accountId} (shared by all handles of that id under the same base directory). */
	@Implementation
	protected static synchronized int accountCreate(String login, String password, String accountId, boolean withDatabases) {
		Account a = new Account();
		a.login = login;
		a.password = password;
		a.key = baseDir + "|" + accountId;
		a.file = baseDir == null ? null : new File(baseDir, "engine-" + accountId + ".json");
		return newHandle(a);
	}

	@Implementation protected static synchronized void accountDestroy(int acc) { handles.remove(acc); }
	@Implementation protected static synchronized String accountUserId(int acc) { return str(store(acc), "userId"); }

	// ---------------------------------------------------------------- mapping

	@Implementation
	protected static synchronized int mappingPrepare(int acc, String deviceName, String kind) {
		JSONObject devices = child(store(acc), "devices");
		if (!devices.has(deviceName)) {
			put(devices, deviceName, devices.length() + 1);
			persist(acc);
		}
		return devices.optInt(deviceName);
	}

	@Implementation
	protected static synchronized void mappingMap(int acc, int deviceId, String cls, String guid, String luid) {
		JSONObject map = mapping(store(acc), deviceId, cls);
		unmapLuid(map, luid);
		put(map, guid, luid);
		persist(acc);
	}

	@Implementation
	protected static synchronized void mappingUnmap(int acc, int deviceId, String cls, String luid) {
		unmapLuid(mapping(store(acc), deviceId, cls), luid);
		persist(acc);
	}

	@Implementation
	protected static synchronized String mappingLuidForGuid(int acc, String cls, int deviceId, String guid) {
		return guid == null ? null : mapping(store(acc), deviceId, cls).optString(guid, null);
	}

	@Implementation
	protected static synchronized String mappingGuidForLuid(int acc, String cls, int deviceId, String luid) {
		JSONObject map = mapping(store(acc), deviceId, cls);
		for (Iterator<String> it = map.keys(); it.hasNext(); ) {
			String guid = it.next();
			if (str(map, guid).equals(luid))
				return guid;
		}
		return null;
	}

	/** Marks the object's last change as made on the device, so it is not handed back to it. */
	@Implementation
	protected static synchronized void mappingAdjustSyncLastDeviceId(int acc, String cls, int deviceId, String pkField, String id) {
		JSONObject rec = id == null ? null : records(store(acc), cls).optJSONObject(id);
		if (rec != null) {
			put(rec, "server", false);
			persist(acc);
		}
	}

	/** [0] local anchor saved last time (null at first), [1] remote one saved, [2] the store's change counter now. */
	@Implementation
	protected static synchronized String[] mappingLoadAnchors(int acc, int deviceId, String cls) {
		JSONObject st = store(acc), a = child(child(st, "anchors"), deviceId + "/" + cls);
		return new String[] { a.has("local") ? str(a, "local") : null, a.has("remote") ? str(a, "remote") : null,
				Integer.toString(st.optInt("counter")) };
	}

	@Implementation
	protected static synchronized void mappingSaveAnchors(int acc, int deviceId, String cls, String local, String remote) {
		put(child(store(acc), "anchors"), deviceId + "/" + cls, put(new JSONObject(), "local", local, "remote", remote));
		persist(acc);
	}

	/**
	 * Hands the server's changes with seq > since to the listener: add(guid) for new objects, replace(luid) for
	 * mapped ones, remove(luid) for deleted mapped ones. The list is built first, the listener called without the lock.
	 */
	@Implementation
	protected static void mappingBuildSyncList(int acc, String cls, String pkField, int since, int deviceId,
			PlatformSyncListener listener) {
		List<Runnable> work = new ArrayList<>();
		synchronized (ShadowTKSuiteJNI.class) {
			JSONObject st = store(acc), recs = records(st, cls), map = mapping(st, deviceId, cls);
			for (Iterator<String> it = recs.keys(); it.hasNext(); ) {
				String id = it.next(), luid = map.optString(id, null);
				JSONObject rec = recs.optJSONObject(id);
				if (!rec.optBoolean("server") || rec.optInt("seq") <= since)
					continue;
				if (!rec.optBoolean("deleted"))
					work.add(luid == null ? () -> listener.add(id) : () -> listener.replace(luid));
				else if (luid != null)
					work.add(() -> listener.remove(luid));
			}
		}
		work.forEach(Runnable::run);
	}

	// ---------------------------------------------------------------- folders

	@Implementation protected static int folderCreate(int acc, String folderId) { return open(acc, "folder", folderId); }
	@Implementation protected static void folderDestroy(int h) { destroy(h); }
	@Implementation protected static int folderSave(int acc, int h) { save(acc, h, false); return 0; }
	@Implementation protected static int folderDelete(int acc, int h) { save(acc, h, true); return 0; }
	@Implementation protected static String folderName(int h) { return getStr(h, "name"); }
	@Implementation protected static String folderColorString(int h) { return getStr(h, "color"); }
	@Implementation protected static String folderObjectClass(int h) { return getStr(h, "objectClass"); }

	/** 1 when the account's user (accountUserId) holds all bits of {@code right} on the folder, else 0. */
	@Implementation
	protected static synchronized int folderCheckRight(int acc, String folderId, int right) {
		JSONObject st = store(acc), rec = folderId == null ? null : records(st, "folder").optJSONObject(folderId);
		JSONObject rights = rec == null ? null : rec.optJSONObject("data").optJSONObject("rights");
		String user = str(st, "userId");
		return rights != null && !user.isEmpty() && right != 0 && (rights.optInt(user) & right) == right ? 1 : 0;
	}

	// ---------------------------------------------------------------- contacts

	/** Creates a new empty contact record (not a change yet) and returns its id. */
	@Implementation
	protected static synchronized String contactCreateNew(int acc) {
		String id = UUID.randomUUID().toString();
		put(records(store(acc), "contact"), id, put(new JSONObject(), "data", put(new JSONObject(), "id", id), "seq", 0));
		persist(acc);
		return id;
	}

	@Implementation protected static int contactCreate(int acc, String id) { return open(acc, "contact", id); }
	@Implementation protected static void contactDestroy(int h) { destroy(h); }
	@Implementation protected static void contactSave(int acc, int h) { save(acc, h, false); }
	@Implementation protected static void contactDelete(int acc, int h) { save(acc, h, true); }
	@Implementation
	protected static synchronized int contactIsDeleted(int h) {
		return obj(h) != null && obj(h).deleted ? 1 : 0;
	}

	@Implementation protected static int contactNumberOfCommunications(int h) { return count(h, "communications"); }
	@Implementation protected static int contactNumberOfAddresses(int h) { return count(h, "addresses"); }

	@Implementation
	protected static byte[] contactPhoto(int h) {
		String p = getStr(h, "photo");
		return p.isEmpty() ? null : Base64.getDecoder().decode(p);
	}

	@Implementation
	protected static void contactSetPhoto(int h, byte[] photo) {
		set(h, "photo", photo == null ? "" : Base64.getEncoder().encodeToString(photo));
	}

	@Implementation protected static String contactFirstName(int h) { return getStr(h, "firstName"); }
	@Implementation protected static String contactMiddleName(int h) { return getStr(h, "middleName"); }
	@Implementation protected static String contactLastName(int h) { return getStr(h, "lastName"); }
	@Implementation protected static String contactTitle(int h) { return getStr(h, "title"); }
	@Implementation protected static String contactCompany(int h) { return getStr(h, "company"); }
	@Implementation protected static String contactPosition(int h) { return getStr(h, "position"); }
	@Implementation protected static String contactBirthday(int h) { return getStr(h, "birthday"); }
	@Implementation protected static String contactNote(int h) { return getStr(h, "note"); }
	@Implementation protected static void contactSetFirstName(int h, String v) { set(h, "firstName", v); }
	@Implementation protected static void contactSetMiddleName(int h, String v) { set(h, "middleName", v); }
	@Implementation protected static void contactSetLastName(int h, String v) { set(h, "lastName", v); }
	@Implementation protected static void contactSetTitle(int h, String v) { set(h, "title", v); }
	@Implementation protected static void contactSetCompany(int h, String v) { set(h, "company", v); }
	@Implementation protected static void contactSetPosition(int h, String v) { set(h, "position", v); }
	@Implementation protected static void contactSetBirthday(int h, String v) { set(h, "birthday", v); }
	@Implementation protected static void contactSetNote(int h, String v) { set(h, "note", v); }

	// ---------------------------------------------------------------- communications and addresses

	@Implementation
	protected static int communicationCreate() {
		return newEntry("type", 0, "kind", 0, "number", "", "realNumber", "");
	}


	@Implementation protected static int communicationFetch(int contact, int i) { return fetch(contact, "communications", i); }
	@Implementation protected static void communicationAddToContact(int h, int contact) { attach(h, contact, "communications"); }
	@Implementation protected static String communicationId(int h) { return getStr(h, "id"); }
	@Implementation protected static int communicationType(int h) { return getInt(h, "type", 0); }
	@Implementation protected static int communicationKind(int h) { return getInt(h, "kind", 0); }
	@Implementation protected static String communicationNumber(int h) { return getStr(h, "number"); }
	@Implementation protected static String communicationRealNumber(int h) { return getStr(h, "realNumber"); }
	@Implementation protected static void communicationSetNumber(int h, String v) { set(h, "number", v); }
	@Implementation protected static void communicationSetRealNumber(int h, String v) { set(h, "realNumber", v); }
	@Implementation protected static int communicationSetType(int h, int type) { set(h, "type", type); return 0; }
	@Implementation protected static int communicationSetKind(int h, int kind) { set(h, "kind", kind); return 0; }

	@Implementation
	protected static int addressCreate() {
		return newEntry("kind", 0, "description", "", "street", "", "city", "", "zip", "", "province", "", "country", "");
	}

	@Implementation protected static int addressFetch(int contact, int i) { return fetch(contact, "addresses", i); }
	@Implementation protected static void addressAddToContact(int h, int contact) { attach(h, contact, "addresses"); }
	@Implementation protected static String addressId(int h) { return getStr(h, "id"); }
	@Implementation protected static int addressKind(int h) { return getInt(h, "kind", 0); }
	@Implementation protected static String addressDescription(int h) { return getStr(h, "description"); }
	@Implementation protected static String addressStreet(int h) { return getStr(h, "street"); }
	@Implementation protected static String addressCity(int h) { return getStr(h, "city"); }
	@Implementation protected static String addressZip(int h) { return getStr(h, "zip"); }
	@Implementation protected static String addressProvince(int h) { return getStr(h, "province"); }
	@Implementation protected static String addressCountry(int h) { return getStr(h, "country"); }
	@Implementation protected static void addressSetKind(int h, int v) { set(h, "kind", v); }
	@Implementation protected static void addressSetDescription(int h, String v) { set(h, "description", v); }
	@Implementation protected static void addressSetStreet(int h, String v) { set(h, "street", v); }
	@Implementation protected static void addressSetCity(int h, String v) { set(h, "city", v); }
	@Implementation protected static void addressSetZip(int h, String v) { set(h, "zip", v); }
	@Implementation protected static void addressSetProvince(int h, String v) { set(h, "province", v); }
	@Implementation protected static void addressSetCountry(int h, String v) { set(h, "country", v); }

	// ---------------------------------------------------------------- events and alarms

	@Implementation protected static int eventCreate(int acc, String id) { return open(acc, "event", id); }
	@Implementation protected static void eventDestroy(int h) { destroy(h); }
	@Implementation protected static void eventSave(int acc, int h) { save(acc, h, false); }
	@Implementation protected static void eventDelete(int acc, int h) { save(acc, h, true); }
	@Implementation protected static int eventIsDeleted(int h) { return contactIsDeleted(h); }
	@Implementation protected static String eventFolderId(int h) { return getStr(h, "folderId"); }
	@Implementation protected static String eventStartDate(int h) { return getStr(h, "start"); }
	@Implementation protected static String eventEndDate(int h) { return getStr(h, "end"); }
	@Implementation protected static String eventSummary(int h) { return getStr(h, "summary"); }
	@Implementation protected static String eventDescription(int h) { return getStr(h, "description"); }
	@Implementation protected static String eventLocation(int h) { return getStr(h, "location"); }
	@Implementation protected static int eventRecurrenceRule(int h) { return getInt(h, "rule", 0); }
	@Implementation protected static int eventRecurrenceCount(int h) { return getInt(h, "count", -1); }
	@Implementation protected static String eventRecurrenceEndDate(int h) { return getStr(h, "until"); }
	@Implementation protected static int eventRecurrenceInterval(int h) { return getInt(h, "interval", 1); }
	@Implementation protected static int eventRecurrenceDayMask(int h) { return getInt(h, "dayMask", 0); }
	@Implementation protected static int eventNumberOfAlarms(int h) { return count(h, "alarms"); }
	@Implementation protected static int alarmFetch(int event, int i) { return fetch(event, "alarms", i); }
	@Implementation protected static int alarmStart(int h) { return getInt(h, "start", 0); }
	@Implementation protected static int alarmTrigger(int h) { return getInt(h, "trigger", 0); }
	@Implementation protected static String alarmId(int h) { return getStr(h, "id"); }
	@Implementation protected static String alarmUserId(int h) { return getStr(h, "userId"); }

	// ---------------------------------------------------------------- sync client

	@Implementation protected static String syncmanagerFormat() { return "xml"; }
	@Implementation protected static String syncmanagerGetSessionURI(int h) { return ""; }
	@Implementation protected static void syncmanagerDestroySession(int h) { destroy(h); }
	@Implementation protected static synchronized int syncmanagerGetSessionProgress(int h) { return session(h).index; }
	@Implementation protected static synchronized int syncmanagerGetSessionProgressMax(int h) { return session(h).classes.length; }

	@Implementation
	protected static synchronized String syncmanagerGetSessionTargetUri(int h) {
		SyncSession s = session(h);
		return s.index < s.classes.length ? s.classes[s.index] : "";
	}

	@Implementation
	protected static synchronized int syncmanagerCreateSession(int acc) {
		SyncSession s = new SyncSession();
		s.account = acc;
		return newHandle(s);
	}

	/** Starts the session on the given classes ("users", "groups", "contacts"...): one round trip each. */
	@Implementation
	protected static synchronized void syncmanagerStartSync(int h, int acc, String url, String[] classes) {
		SyncSession s = session(h);
		s.account = acc;
		s.classes = classes == null ? new String[0] : classes.clone();
		s.index = 0;
		lastSession = h;
	}

	/** The next message of the session started last: login, class, server anchor and pending changes, as JSON. */
	@Implementation
	protected static synchronized byte[] syncmanagerGetDataToSend() {
		SyncSession s = session(lastSession);
		if (s.index >= s.classes.length)
			return new byte[0];
		Account a = account(s.account);
		JSONObject st = store(s.account), recs = records(st, singular(s.classes[s.index]));
		JSONArray changes = new JSONArray(), deleted = new JSONArray();
		s.sent.clear();
		for (Iterator<String> it = recs.keys(); it.hasNext(); ) {
			String id = it.next();
			JSONObject rec = recs.optJSONObject(id);
			if (rec.optBoolean("pending")) {
				s.sent.add(id);
				if (rec.optBoolean("deleted"))
					deleted.put(id);
				else
					changes.put(rec.optJSONObject("data"));
			}
		}
		return put(new JSONObject(), "login", a.login, "password", a.password, "class", s.classes[s.index],
				"anchor", child(st, "serverAnchors").optInt(s.classes[s.index]), "changes", changes, "deleted", deleted)
				.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Applies the server's answer for the class in work; SYNC while classes remain, DONE after the last, ERROR on a fault. */
	@Implementation
	protected static synchronized int syncmanagerProcessResponseData(int acc, int h, byte[] body) {
		SyncSession s = session(h);
		JSONObject answer;
		JSONArray objects, deleted;
		try {
			answer = new JSONObject(new String(body, StandardCharsets.UTF_8));
			objects = answer.has("objects") ? answer.getJSONArray("objects") : new JSONArray();
			deleted = answer.has("deleted") ? answer.getJSONArray("deleted") : new JSONArray();
			for (int i = 0; i < objects.length(); i++)
				objects.getJSONObject(i).getString("id");
			for (int i = 0; i < deleted.length(); i++)
				deleted.getString(i);
		} catch (JSONException | RuntimeException e) {
			return ERROR;
		}
		if (answer.has("fault") || s.index >= s.classes.length)
			return ERROR;
		String cls = s.classes[s.index], objectClass = singular(cls);
		JSONObject st = store(acc), recs = records(st, objectClass);
		for (String id : s.sent)
			if (recs.has(id))
				put(recs.optJSONObject(id), "pending", false);
		if (!str(answer, "userId").isEmpty())
			put(st, "userId", str(answer, "userId"));
		for (int i = 0; i < objects.length(); i++)
			change(st, objectClass, str(objects.optJSONObject(i), "id"), objects.optJSONObject(i), false, true);
		for (int i = 0; i < deleted.length(); i++)
			if (recs.has(deleted.optString(i)))
				change(st, objectClass, deleted.optString(i), null, true, true);
		put(child(st, "serverAnchors"), cls, answer.optInt("anchor"));
		s.sent.clear();
		s.index++;
		persist(acc);
		return s.index < s.classes.length ? SYNC : DONE;
	}

	private static String singular(String cls) {
		return cls.endsWith("s") ? cls.substring(0, cls.length() - 1) : cls;
	}
}
