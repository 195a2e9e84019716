/*
 * Checks the call list tab of TKSuiteActivity against a PbxServer that serves the JSON in data,
 * for an account whose port is the one the server returns. Every AsyncTask runs on the tasks
 * executor, so loaded() can wait until the list has finished loading before it reads the rows.
 * Rows are read by building each view through the adapter, and row, caller and icon turn that view
 * into strings or a resource id. Each test builds its own server and account, and tearDown stops
 * the worker and the server.
 */
package com.obvivex.tksuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivex.stubs.PbxServer;

import de.briveno.tksuite.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

/** The call list tab against the server stand-in: rows, reload, call back, caller names. */
@RunWith(RobolectricTestRunner.class)
public class CallListTest {
	/**
	 * Executor for every AsyncTask of the test, installed in setUp; its done check tells when the
	 * loading started by the last action has finished.
	 */
	private final TestSupport.Tasks tasks = new TestSupport.Tasks();
	/**
	 * The sample JSON the server was built on; the reload test appends a call to it and expects
	 * the next load to list that call.
	 */
	private JSONObject data;
	private PbxServer server;
	private int port;

	@Before
	public void setUp() throws Exception {
		// This must be set before the activity starts, or its first load would not run on tasks
		// and loaded() could not wait for it.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		data = PbxServer.sampleData();
		server = new PbxServer(data);
		port = server.start(0);
	}

	@After
	public void tearDown() {
		// Stops the worker so no background request outlives the test or reaches the stopped
		// server.
		tasks.worker.shutdownNow();
		server.stop();
	}

	private TKSuiteActivity startAsAnna() {
		TestSupport.addAccount("anna", "geheim", port, "u1");
		return Robolectric.setupActivity(TKSuiteActivity.class);
	}

	/** The call list once the loading started by the last action is finished. */
	private ListView loaded(Activity main) {
		// Fails the test, and reads no rows, if waitUntil reports false.
		assertTrue("call list loaded", TestSupport.waitUntil(tasks::done));
		return (ListView) main.findViewById(android.R.id.list);
	}

	private static View rowView(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so each call shows the row's
		// data as it is now, not a view kept from before.
		return list.getAdapter().getView(position, null, list);
	}

	/** date|time|duration|caller|company|number|extension of a row. */
	private static String row(ListView list, int position) {
		View row = rowView(list, position);
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] { R.id.date, R.id.time, R.id.duration, R.id.caller, R.id.caller_company, R.id.number,
				R.id.extension }) {
			// The separator goes only between entries, and an empty text keeps its slot, so a row
			// with no caller and no company reads "…|01715550123|||#11".
			texts.append(texts.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	/** caller|company|number of a row. */
	private static String caller(ListView list, int position) {
		// The limit -1 keeps trailing empty strings, so the result always has seven entries; for
		// "…|0402223334||" the last entry is empty and indexes 3 to 5 still exist.
		String[] texts = row(list, position).split("\\|", -1);
		return texts[3] + "|" + texts[4] + "|" + texts[5];
	}

	private static int icon(ListView list, int position) {
		ImageView icon = (ImageView) rowView(list, position).findViewById(R.id.imgIcon);
		// This gives the drawable resource the row's icon was created from, so the test compares
		// resource ids and not pixels.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static String daysAgo(int days) {
		// Only rows older than yesterday show a full date in the default locale; the rows from day
		// 0 and day 1 show a word instead.
		return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.getDefault()));
	}

	private static void idle() {
		// Runs the work queued on the main looper, such as click handlers and dialog display,
		// before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callListTabShowsTheAccountsExternalCallsNewestFirstAndReloadsOnReselect() throws Exception {
		// Contacts and sync storage must be in place before the activity starts, because the
		// caller names come from the phone's contacts.
		TestSupport.installStores();
		TestSupport.grant(Manifest.permission.READ_CONTACTS);
		TKSuiteActivity main = startAsAnna();
		ListView list = loaded(main);

		// The call list is the tab that is selected right after start.
		assertEquals(main.getString(R.string.tabtitle_calllist), main.getActionBar().getSelectedTab().getText());
		// Call 4 is internal and call 7 belongs to extension 19 (right 2): neither is listed.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Heute|09:12|00:02:05|Clara Berg|Berg GmbH|030123456|Empfang", row(list, 0));
		assertEquals("Heute|08:05|-|01715550123|||#11", row(list, 1));
		assertEquals("Gestern|16:40|01:02:05|089555000|||Büro", row(list, 2));
		assertEquals(daysAgo(3) + "|14:30|-||||Büro", row(list, 3));
		assertEquals(daysAgo(4) + "|10:20|-|Hausverwaltung||0402223334|#11", row(list, 4));
		// Icons are given newest row first and match rows 0 to 4 above.
		assertEquals(Arrays.asList(R.drawable.call_1_incoming, R.drawable.call_0_incoming, R.drawable.call_1_outgoing,
				R.drawable.call_0_incoming, R.drawable.call_0_outgoing),
				Arrays.asList(icon(list, 0), icon(list, 1), icon(list, 2), icon(list, 3), icon(list, 4)));

		synchronized (server) {
			// The new call is from day 0 at 09:30, later than 09:12, so after the reload it must
			// be row 0.
			data.getJSONArray("calls").put(new JSONObject().put("entry_id", "9").put("extn", "12").put("day", 0)
					.put("at", "09:30:00").put("number", "040111222").put("state", 1).put("incoming", 0)
					.put("internal", 0).put("duration", 59).put("winner", 12).put("line", "2").put("name", "Büro"));
		}
		// Selecting the tab that is already selected starts a reload, which loaded() then waits
		// for.
		main.getActionBar().selectTab(main.getActionBar().getSelectedTab());
		list = loaded(main);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Heute|09:30|00:00:59|040111222|||Büro", row(list, 0));
	}

	@Test
	public void tappingARowWithANumberOffersToCallTheCaller() {
		TestSupport.installStores();
		TestSupport.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
		TKSuiteActivity main = startAsAnna();
		ListView list = loaded(main);

		// Row 3 has an empty number, so a tap shows no dialog and no toast.
		rowView(list, 3).performClick(); // the call without a number
		idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());

		rowView(list, 0).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title uses the caller name shown in the row, not the number.
		assertEquals("Clara Berg anrufen?", shadowOf(dialog).getTitle().toString());
		// Confirming starts an ACTION_CALL intent with a tel: URI built from the row's number.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:030123456", call.getDataString());

		// With CALL_PHONE revoked, a tap shows the denial toast, and assertSame proves that no new
		// dialog opened.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		rowView(list, 0).performClick();
		idle();
		assertEquals(main.getString(R.string.permission_call_phone_denied), ShadowToast.getTextOfLatestToast());
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void callerNameFromPhoneContactBeforePbxContactAndOnlyTheNumberWithoutReadContacts() {
		TestSupport.installStores();
		TestSupport.grant(Manifest.permission.READ_CONTACTS);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// An empty raw contact gets an id; the data rows below attach the number, name and company
		// to it.
		long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		insertData(resolver, raw, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "030123456");
		insertData(resolver, raw, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", "Dora", "data3", "Dorn");
		insertData(resolver, raw, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data1", "Dorn AG");
		TKSuiteActivity main = startAsAnna();
		ListView list = loaded(main);

		// Call 1 names PBX contact p1 (Clara Berg), but the phone's own contact for the number wins.
		assertEquals("Dora Dorn|Dorn AG|030123456", caller(list, 0));

		// No reload happens here; caller() rebuilds the row, so the permission is checked each
		// time a row is drawn, and even the PBX name of row 4 is dropped.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		assertEquals("030123456||", caller(list, 0));
		assertEquals("0402223334||", caller(list, 4));
	}

	/**
	 * Columns come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
	 * columns[i + 1].
	 */
	private static void insertData(ContentResolver resolver, long rawContact, String mimeType, String... columns) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContact);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		for (int i = 0; i < columns.length; i += 2) {
			values.put(columns[i], columns[i + 1]);
		}
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}
}
