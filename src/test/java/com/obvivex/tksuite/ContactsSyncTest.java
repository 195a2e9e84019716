/*
 * Runs the two-way contacts sync through ContactsSyncService, as the system would start it,
 * between the phone's contacts store and the SyncStore of a PbxServer. Each test starts a new
 * server and a new account, calls sync() one or more times, and changes either side in between:
 * the server through serverEdit or store calls, the phone through the ContentResolver without the
 * sync adapter flag, as the contacts app does. The results are read back as pipe-joined column
 * strings by rows, data and assertComm, or as whole-table snapshots, and on the server side as
 * JSON by server and typeAndKind. rawId and insertContact use the current account field, so a test
 * that switches accounts changes which raw contacts these helpers see.
 */
package com.obvivex.tksuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.stubs.ContactsProvider;
import com.obvivex.stubs.PbxServer;
import com.obvivex.stubs.ShadowTKSuiteJNI;
import com.obvivex.stubs.SyncStore;
import com.obvivex.stubs.SystemSync;
import com.obvivex.tksuite.syncadapter.ContactsSyncService;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.entities.Contact;
import com.obvivex.tksuitesync.sync.entities.ContactRepository;

import de.briveno.tksuite.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The contacts sync both ways, started through the sync service as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
	/**
	 * Data row mimetypes built on the common item prefix, for example PHONE is
	 * vnd.android.cursor.item/phone_v2.
	 */
	private static final String MIME = "vnd.android.cursor.item/", NAME = MIME + "name", PHONE = MIME + "phone_v2",
			EMAIL = MIME + "email_v2", WEB = MIME + "website", NOTE = MIME + "note", ORG = MIME + "organization";
	private final TKSuiteApplication app = (TKSuiteApplication) RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private PbxServer server;
	private SyncStore store;
	/**
	 * This is the account that sync(), rawId and insertContact use; one test swaps it to a second
	 * account and back.
	 */
	private Account account;
	private int port;

	@Before
	public void setUp() throws Exception {
		server = new PbxServer();
		port = server.start(0);
		store = server.syncStore();
		TestSupport.installStores();
		// A new random id for each test, with the account pointed at this test's server port.
		account = TestSupport.addAccount("anna", "geheim", port, UUID.randomUUID().toString());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstSyncBringsTheServersContactsIntoThePhone() throws Exception {
		assertFalse(sync().hasError());
		// There are three raw contacts, and each belongs to the synced account.
		assertEquals(Collections.nCopies(3, account.name + "|" + account.type), rows("raw_contacts", null, "account_name", "account_type"));
		for (String id : new String[] {"c-1001", "c-1002", "c-1003"})
			rawId(id); // one raw contact each, with the engine id as sourceid
		long max = rawId("c-1001");
		// given, family, prefix (title), middle name
		assertEquals("Max|Mustermann|Dr.|Peter", data(max, NAME, "data2", "data3", "data4", "data5"));
		assertEquals("Kennt die Zugangsdaten zum Server.", data(max, NOTE, "data1"));
		// The birthday keeps its date text, and type 3 is the Event birthday type.
		assertEquals("1980-05-17|3", data(max, MIME + "contact_event", "data1", "data2"));
		// type home, street, city, region, zip, country
		assertEquals("1|Lindenstr. 12|Berlin|Berlin|10969|Deutschland",
				data(max, MIME + "postal-address_v2", "data2", "data4", "data7", "data8", "data9", "data10"));
		// Expected values are value|type|label; type 1 is home for both phone and e-mail, and the
		// label is null.
		assertComm("m-1001-1", PHONE, "+49 30 1234567|1|null");
		assertComm("m-1001-2", EMAIL, "max.mustermann@example.org|1|null");
		assertEquals("Muster GmbH|Vertrieb", data(rawId("c-1002"), ORG, "data1", "data4"));
		// Phone type 3 is work, e-mail type 2 is work, and website type 5 is work.
		assertComm("m-1002-1", PHONE, "+49 89 7654321-12|3|null");
		assertComm("m-1002-2", EMAIL, "erika.musterfrau@muster.example|2|null");
		assertComm("m-1002-3", WEB, "https://www.muster.example|5|null");
		assertComm("m-1003-1", PHONE, "01715550123|2|null");
	}

	@Test
	public void serverEditUpdatesTheSameRawContactAndServerDeleteRemovesIt() throws Exception {
		sync();
		long max = rawId("c-1001"), jonas = rawId("c-1003");
		serverEdit("c-1001", "lastName", "Meier");
		store.delete("contacts", "c-1003");
		sync();
		// A server edit updates the existing row in place: the raw contact keeps its _id.
		assertEquals(max, rawId("c-1001"));
		assertEquals("Meier", data(max, NAME, "data3"));
		assertEquals(2, rows("raw_contacts", null).size());
		// A server delete removes the raw contact and all of its data rows.
		assertEquals(0, rows("data", "raw_contact_id=" + jonas).size());
	}

	@Test
	public void phoneAddEditAndDeleteReachTheServer() throws Exception {
		sync();
		long lena = insertContact("Lena", "Neumann");
		// Mobile (data2 2) reaches the server as type 1 and kind 0.
		insert("data", "raw_contact_id", lena, "mimetype", PHONE, "data1", "030 5556667", "data2", 2);
		// The contacts app files a new contact in a group: no communication for the server.
		long group = insert("data", "raw_contact_id", lena, "mimetype", MIME + "group_membership", "data1", 6);
		setPhone("m-1002-1", "+49 89 1111");
		long jonas = rawId("c-1003");
		// This delete has no sync adapter flag, as in the contacts app; the sync must send it and
		// then clear the row.
		resolver.delete(uri("raw_contacts"), "_id=" + jonas, null);
		sync();

		JSONObject added = server((String) rows("raw_contacts", "_id=" + lena, "sourceid").get(0));
		assertEquals("Lena Neumann", added.getString("firstName") + " " + added.getString("lastName"));
		assertEquals("1|0", typeAndKind(added, "030 5556667"));
		assertEquals(1, added.getJSONArray("communications").length());
		// The group row was never given a server communication id.
		assertEquals("[null]", rows("data", "_id=" + group, "data_sync1").toString());
		// The edited work phone is sent as type 0 and kind 1.
		assertEquals("0|1", typeAndKind(server("c-1002"), "+49 89 1111"));
		assertNull(server("c-1003"));
		assertEquals(0, rows("raw_contacts", "_id=" + jonas).size() + rows("data", "raw_contact_id=" + jonas).size());
	}

	@Test
	public void unchangedSyncAndWrongPasswordChangeNothing() throws Exception {
		sync();
		String before = snapshot(null);
		sync();
		// A sync with no changes leaves every row and _id as it was.
		assertEquals(before, snapshot(null));

		serverEdit("c-1001", "lastName", "Meier");
		AccountManager.get(app).setPassword(account, "falsch");
		// A wrong password counts one auth exception, and the pending server edit is not written
		// to the phone.
		assertEquals(1, sync().stats.numAuthExceptions);
		assertEquals(before, snapshot(null));
	}

	@Test
	public void progressNotificationEndsWithFinishedText() throws Exception {
		sync();
		// The sync progress uses notification id 0 on the "sync" channel, and the last text it
		// shows is the finished text.
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("sync", shown.getChannelId());
		assertEquals("Abgleich beendet", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void callListNamesTheCallerFromASyncedContact() throws Exception {
		TestSupport.grant(Manifest.permission.READ_CONTACTS);
		sync();
		// The activity is built after the sync, so its first load can already find the synced
		// contact.
		ListView list = Robolectric.buildActivity(TKSuiteActivity.class).setup().get().findViewById(android.R.id.list);
		// callerOf only sees rows that have been laid out, so the test waits until the row with
		// this number is shown.
		assertTrue(TestSupport.waitUntil(() -> callerOf(list, "01715550123") != null));
		assertEquals("Jonas Beispiel", callerOf(list, "01715550123"));
	}

	@Test
	public void communicationTypesAndKindsBothWays() throws Exception {
		// server "type kind" -> Android type (data2) and label (data3); the last one is a web site
		String[][] toPhone = { {"1 1", "17|null"}, {"4 0", "5|null"}, {"4 1", "4|null"}, {"5 0", "0|INFO/P"},
				{"5 1", "0|INFO/B"}, {"6 0", "0|VOIP/P"}, {"6 1", "0|VOIP/B"}, {"3 0", "4|null"} };
		JSONArray list = new JSONArray();
		for (int i = 0; i < toPhone.length; i++)
			list.put(new JSONObject("{id:k" + i + ", number:'1" + i + "', type:" + toPhone[i][0].replace(" ", ", kind:") + "}"));
		store.put("contacts", new JSONObject().put("id", "c-2001").put("firstName", "Typ").put("communications", list));
		sync();
		for (int i = 0; i < toPhone.length; i++)
			assertComm("k" + i, i == 7 ? WEB : PHONE, "1" + i + "|" + toPhone[i][1]);

		// Android type (work mobile, fax home, custom, home) or label -> server type|kind
		long ida = insertContact("Ida", "Typ");
		// Each entry is number, data2, data3 and the expected server type|kind; a null label is
		// left out by insert.
		String[][] phones = { {"21", "17", null, "1|1"}, {"22", "5", null, "4|0"}, {"23", "0", "VOIP/B", "6|1"},
				{"24", "0", "INFO/P", "5|0"}, {"25", "1", null, "0|0"} };
		for (String[] p : phones)
			insert("data", "raw_contact_id", ida, "mimetype", PHONE, "data1", p[0], "data2", p[1], "data3", p[2]);
		insert("data", "raw_contact_id", ida, "mimetype", EMAIL, "data1", "ida@example.org", "data2", 3);
		sync();
		JSONObject sent = server((String) rows("raw_contacts", "_id=" + ida, "sourceid").get(0));
		for (String[] p : phones)
			assertEquals(p[0], p[3], typeAndKind(sent, p[0]));
		// E-mail type 3 is sent as type 2 and kind 1.
		assertEquals("2|1", typeAndKind(sent, "ida@example.org"));
	}

	/** Only contacts edited on the phone are sent, and only once, so the server's own edits are kept. */
	@Test
	public void onlyDirtyContactsAreSentAndOnlyOnce() throws Exception {
		sync();
		setPhone("m-1001-1", "+49 30 999");
		serverEdit("c-1002", "company", "Neu GmbH");
		sync();
		// Only c-1001 was changed on the phone, so only it is sent, and the server's own edit of
		// c-1002 is kept and written to the phone.
		assertEquals("0|0", typeAndKind(server("c-1001"), "+49 30 999"));
		assertEquals("Neu GmbH", server("c-1002").getString("company"));
		assertEquals("Neu GmbH", data(rawId("c-1002"), ORG, "data1"));

		serverEdit("c-1001", "lastName", "Meier");
		serverEdit("c-1002", "company", "Alt GmbH");
		// Neither contact is dirty any more, so both server edits win and no raw contact is left
		// marked dirty.
		sync();
		assertEquals("Meier", server("c-1001").getString("lastName"));
		assertEquals("Alt GmbH", server("c-1002").getString("company"));
		assertEquals("Meier", data(rawId("c-1001"), NAME, "data3"));
		assertEquals(0, rows("raw_contacts", "dirty=1").size());
	}

	/** With two accounts on the server, a server edit synced for one goes to that account's raw contact. */
	@Test
	public void serverEditReachesTheSyncedAccountsRawContactOnly() throws Exception {
		sync();
		Account anna = account;
		// rawId and sync now use the second account, which gets its own raw contacts for the same
		// server ids.
		account = TestSupport.addAccount("ben", "lager", port, UUID.randomUUID().toString());
		sync();
		serverEdit("c-1001", "lastName", "Meier");
		sync();
		long bens = rawId("c-1001");
		account = anna;
		// The first account keeps the old name because only the second account was synced after
		// the edit.
		assertEquals("Mustermann|Meier", data(rawId("c-1001"), NAME, "data3") + "|" + data(bens, NAME, "data3"));
	}

	/** Anchors and mapping outlive the app: after a restart only the server's new change comes back. */
	@Test
	public void syncAfterAppRestartHandsBackNothingAlreadyOnThePhone() throws Exception {
		sync();
		String max = snapshot(rawId("c-1001")), erika = snapshot(rawId("c-1002"));
		serverEdit("c-1003", "note", "Neu");
		// The native state and the application object are reset as a new app start would be, so
		// the anchors and id mapping must come from persistent storage.
		ShadowTKSuiteJNI.reset();
		app.onCreate();
		sync();
		// The unchanged contacts match their snapshots, _ids included, so nothing already on the
		// phone was written again.
		assertEquals(max, snapshot(rawId("c-1001")));
		assertEquals(erika, snapshot(rawId("c-1002")));
		assertEquals("Neu", data(rawId("c-1003"), NOTE, "data1"));
	}

	/** A contact's lookup of a communication or address id that it doesn't hold finds nothing. */
	@Test
	public void lookingUpAnIdTheContactDoesNotHoldFindsNothing() throws Exception {
		sync();
		// The sync engine's account is looked up by the "id" user data of the Android account.
		AbstractTkSuiteAccount engine = app.getTkSuiteAccountManager().loadAccount(AccountManager.get(app).getUserData(account, "id"));
		Contact max = new ContactRepository().load(engine, "c-1001");
		assertEquals("m-1001-2", max.getCommunicationForId("m-1001-2").id());
		assertNull(max.getCommunicationForId("m-9999"));
		assertNull(max.getAddressForId("a-9999"));
	}

	/** The phone's contacts store, refusing the next batch while refuse is set. */
	public static class RefusingStore extends ContactsProvider {
		/**
		 * One-shot switch: it is cleared before the throw, so only the next batch is refused and
		 * the batch after it goes through.
		 */
		static volatile boolean refuse;

		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			if (refuse) {
				refuse = false;
				throw new OperationApplicationException("refused");
			}
			return super.applyBatch(operations);
		}
	}

	/** A batch that the phone's store refuses leaves the server's changes for the next sync, and the sync's traffic ends. */
	@Test
	public void aRefusedBatchIsSyncedAgainNextTime() throws Exception {
		TestSupport.Tasks tasks = new TestSupport.Tasks();
		// Background requests run on tasks, so the test can wait until the refused sync's traffic
		// is done.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		try {
			// Registers the refusing store under the contacts authority for this test.
			Robolectric.setupContentProvider(RefusingStore.class, ContactsContract.AUTHORITY);
			RefusingStore.refuse = true;
			sync();
			// The refused batch leaves the phone empty; the second sync must bring all three
			// contacts, so no anchor moved past them.
			assertEquals(0, rows("raw_contacts", null).size());
			assertTrue("the background requests end with the sync", TestSupport.waitUntil(tasks::done));
			sync();
			assertEquals(3, rows("raw_contacts", null).size());
		} finally {
			tasks.worker.shutdownNow();
		}
	}

	private SyncResult sync() throws Exception {
		return SystemSync.run(ContactsSyncService.class, account, ContactsContract.AUTHORITY);
	}

	private static Uri uri(String table) {
		return Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, table);
	}

	/** Rows of the phone's contacts store: all columns, or the given ones joined with "|". */
	private List<Object> rows(String table, String where, String... columns) {
		List<Object> out = new ArrayList<>();
		try (Cursor c = resolver.query(uri(table), null, where, null, "_id")) {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
				out.add(columns.length == 0 ? row : get(row, columns));
			}
		}
		return out;
	}

	private static String get(ContentValues row, String... columns) {
		StringBuilder out = new StringBuilder();
		for (String column : columns)
			out.append(out.length() == 0 ? "" : "|").append(row.getAsString(column));
		return out.toString();
	}

	/** All rows of the raw contact (of all for null), with their _id. */
	private String snapshot(Long rawId) {
		// With null the snapshot covers the whole raw_contacts and data tables, so any added,
		// removed or renumbered row changes it.
		return rows("raw_contacts", rawId == null ? null : "_id=" + rawId) + "\n"
				+ rows("data", rawId == null ? null : "raw_contact_id=" + rawId);
	}

	/** The _id of the account's one raw contact with that sourceid. */
	private long rawId(String sourceId) {
		// The filter on the current account name keeps another account's raw contact with the same
		// sourceid from matching.
		List<Object> found = rows("raw_contacts", "sourceid='" + sourceId + "' AND account_name='" + account.name + "'", "_id");
		assertEquals("raw contacts for " + sourceId, 1, found.size());
		return Long.parseLong((String) found.get(0));
	}

	/** The given columns of the raw contact's one data row of that type. */
	private String data(long rawId, String mimeType, String... columns) {
		// Fails unless exactly one row of this mimetype exists, so a doubled name or note row is
		// caught.
		List<Object> found = rows("data", "raw_contact_id=" + rawId + " AND mimetype='" + mimeType + "'", columns);
		assertEquals(mimeType + " rows of " + rawId, 1, found.size());
		return (String) found.get(0);
	}

	/** The one data row with the server's communication id in sync1: value|type|label. */
	private void assertComm(String id, String mimeType, String expected) {
		// The expected text is a one-element list, for example "[…phone_v2|01715550123|2|null]",
		// so a missing or second row with the id fails too.
		assertEquals("[" + mimeType + "|" + expected + "]",
				rows("data", "data_sync1='" + id + "'", "mimetype", "data1", "data2", "data3").toString());
	}

	/** Inserts as the contacts app does, without caller_is_syncadapter. */
	private long insert(String table, Object... keyValues) {
		ContentValues values = new ContentValues();
		// A null value is skipped and leaves the column unset; every other value is stored as
		// text.
		for (int i = 0; i < keyValues.length; i += 2)
			if (keyValues[i + 1] != null)
				values.put((String) keyValues[i], keyValues[i + 1].toString());
		// The new row's _id is the last path segment of the returned URI.
		return Long.parseLong(resolver.insert(uri(table), values).getLastPathSegment());
	}

	private long insertContact(String given, String family) {
		// The raw contact is filed under the current account; without the sync adapter flag it is
		// there for the next sync to send.
		long raw = insert("raw_contacts", "account_name", account.name, "account_type", account.type);
		insert("data", "raw_contact_id", raw, "mimetype", NAME, "data2", given, "data3", family);
		return raw;
	}

	private void setPhone(String syncId, String number) {
		ContentValues values = new ContentValues();
		values.put("data1", number);
		// Exactly one data row must carry this server communication id, or the assert fails.
		assertEquals(1, resolver.update(uri("data"), values, "data_sync1='" + syncId + "'", null));
	}

	private JSONObject server(String id) {
		// Returns null for an id the store no longer holds, as after a delete.
		return store.get("contacts", id);
	}

	/** Changes a contact on the server as another client would. */
	private void serverEdit(String id, String key, String value) throws Exception {
		// The fetched JSON is changed and put back as a whole contact.
		store.put("contacts", server(id).put(key, value));
	}

	/** "type|kind" of the server contact's communication with that number. */
	private static String typeAndKind(JSONObject contact, String number) throws Exception {
		JSONArray list = contact.getJSONArray("communications");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("number").equals(number))
				return list.getJSONObject(i).getInt("type") + "|" + list.getJSONObject(i).getInt("kind");
		// "none" marks that no communication has this number, so a missing one shows in the assert
		// message.
		return "none";
	}

	private static String callerOf(ListView list, String number) {
		// Only the list's attached children are searched, and not every adapter position.
		for (int i = 0; i < list.getChildCount(); i++)
			if (number.equals(((TextView) list.getChildAt(i).findViewById(R.id.number)).getText().toString()))
				return ((TextView) list.getChildAt(i).findViewById(R.id.caller)).getText().toString();
		return null;
	}
}
