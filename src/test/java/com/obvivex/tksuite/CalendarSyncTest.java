/*
 * Robolectric tests run the calendar sync the way the system starts it, through
 * CalendarSyncService via SystemSync. They run against a PbxServer stub whose SyncStore the tests
 * edit as another client would. Each test starts with a fresh server, the installed content
 * stores, one account with user id u1, and the default time zone set to Europe/Berlin. Results are
 * read from the Calendars, Events and Reminders tables keyed by _sync_id, so server ids can be
 * compared directly with phone rows.
 */
package com.obvivex.tksuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.obvivex.stubs.PbxServer;
import com.obvivex.stubs.SyncStore;
import com.obvivex.stubs.SystemSync;
import com.obvivex.tksuite.syncadapter.CalendarSyncService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The calendar sync, server to phone, started as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
	private static final String ZONE = "Europe/Berlin";
	private TimeZone defaultZone;
	private PbxServer server;
	private Account account;

	@Before
	public void setUp() throws Exception {
		defaultZone = TimeZone.getDefault();
		// The sync and millis() must agree on the zone. The machine's own default is saved and
		// then restored in tearDown.
		TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
		server = new PbxServer();
		int port = server.start(0);
		TestSupport.installStores();
		account = TestSupport.addAccount("anna", "geheim", port, "u1");
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(defaultZone);
	}

	@Test
	public void firstSyncMakesACalendarOfEachReadableEventFolder() throws Exception {
		sync();
		Map<String, ContentValues> calendars = rows(Calendars.CONTENT_URI, null);
		// u1's private and reminder folders, the shared "everybody" folder and "projekte" each
		// become a calendar whose _sync_id is the folder id.
		assertKeys(calendars, "u1_private", "everybody", "u1_reminder", "projekte");
		assertCalendar(calendars.get("u1_private"), "Privat", "#157F00");
		assertCalendar(calendars.get("everybody"), "Alle", "#004072");
		assertCalendar(calendars.get("u1_reminder"), "Erinnerungen", "#E1C404");
		assertCalendar(calendars.get("projekte"), "Projekte", "#157F00");
		assertEquals(account.name, calendars.get("projekte").getAsString(Calendars.ACCOUNT_NAME));
	}

	/** Special names override the server's colour, other folders keep theirs; orphaned and write-only folders stay off. */
	@Test
	public void folderRulesOnFirstAndLaterSyncs() throws Exception {
		// The expected results show each rule. "everybody" loses the server's name and colour to
		// "Alle" and #004072. "team", with right 1 for u1, gets a calendar. "orphaned_7" gets none
		// although u1 holds right 3, and "eingang", with only right 2, gets none.
		store().put("folders", folder("everybody", "@everybody", "#123456", "{u1:3}"));
		store().put("folders", folder("team", "Team", "#AA3300", "{u1:1}"));
		store().put("folders", folder("orphaned_7", "Alt", "", "{u1:3}"));
		store().put("folders", folder("eingang", "Eingang", "", "{u1:2}"));
		sync();
		Map<String, ContentValues> calendars = rows(Calendars.CONTENT_URI, null);
		assertKeys(calendars, "u1_private", "everybody", "u1_reminder", "projekte", "team");
		assertCalendar(calendars.get("everybody"), "Alle", "#004072");
		assertCalendar(calendars.get("team"), "Team", "#AA3300");

		// A renamed folder keeps its calendar; one whose read right is withdrawn loses it.
		String teamId = id(calendars, "team");
		store().put("folders", folder("team", "Team Nord", "#0000FF", "{u1:1}"));
		// "projekte" now grants a right only to u2, so u1's calendar for it must go.
		store().put("folders", folder("projekte", "Projekte", "", "{u2:1}"));
		sync();
		calendars = rows(Calendars.CONTENT_URI, null);
		assertFalse(calendars.containsKey("projekte"));
		// The same _id shows that the row was updated in place, not deleted and inserted again.
		assertEquals(teamId, id(calendars, "team"));
		assertCalendar(calendars.get("team"), "Team Nord", "#0000FF");
	}

	@Test
	public void eventsLandInTheirFolderCalendar() throws Exception {
		sync();
		Map<String, ContentValues> calendars = rows(Calendars.CONTENT_URI, null), events = rows(Events.CONTENT_URI, null);
		// These six events come from the stub's own store, before any test edits it.
		assertKeys(events, "e-2001", "e-2002", "e-2003", "e-2004", "e-2005", "e-2006");
		ContentValues jourFixe = events.get("e-2001");
		assertEquals(id(calendars, "u1_private"), jourFixe.getAsString(Events.CALENDAR_ID));
		assertEquals("Jour fixe", jourFixe.getAsString(Events.TITLE));
		assertEquals("Wochenplanung", jourFixe.getAsString(Events.DESCRIPTION));
		// Start and end are Berlin local times turned into epoch millis. EVENT_TIMEZONE names that
		// zone.
		assertEquals(millis("2026-03-02T09:00:00"), (long) jourFixe.getAsLong(Events.DTSTART));
		assertEquals(millis("2026-03-02T09:30:00"), (long) jourFixe.getAsLong(Events.DTEND));
		assertEquals(ZONE, jourFixe.getAsString(Events.EVENT_TIMEZONE));
		assertEquals("FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=1", rrule(events, "e-2001"));
		assertEquals("FREQ=DAILY;COUNT=5;INTERVAL=1", rrule(events, "e-2002"));
		assertEquals(id(calendars, "projekte"), events.get("e-2003").getAsString(Events.CALENDAR_ID));
		// UNTIL is written as local time with no trailing Z.
		assertEquals("FREQ=MONTHLY;UNTIL=20270630T000000;INTERVAL=1", rrule(events, "e-2003"));
		assertNull(rrule(events, "e-2004"));
	}

	@Test
	public void recurrenceRules() throws Exception {
		// The event arguments are rule, count, until, dayMask, interval and alarms. Traced against
		// the results: rule 2 with count 0 and dayMask 65 gives WEEKLY;COUNT=1;BYDAY=MO,SU. Count
		// 9 gives COUNT=10, count -1 gives no COUNT, and dayMask 127 gives all seven days.
		store().put("events", event("r-1", 2, 0, "", 65, 2, "[]"));
		// The seconds in until survive: "2026-12-31T23:59:30" becomes UNTIL=20261231T235930.
		store().put("events", event("r-2", 2, -1, "2026-12-31T23:59:30", 127, 1, "[]"));
		store().put("events", event("r-3", 4, 9, "2030-01-01T00:00:00", 0, 3, "[]"));
		store().put("events", event("r-4", 1, -1, "", 0, 1, "[]"));
		// Rule 5, like rule 0 further down, leaves RRULE null.
		store().put("events", event("r-5", 5, 3, "", 0, 1, "[]"));
		sync();
		Map<String, ContentValues> events = rows(Events.CONTENT_URI, null);
		assertEquals("FREQ=WEEKLY;COUNT=1;BYDAY=MO,SU;INTERVAL=2", rrule(events, "r-1"));
		assertEquals("FREQ=WEEKLY;UNTIL=20261231T235930;BYDAY=MO,TU,WE,TH,FR,SA,SU;INTERVAL=1",
				rrule(events, "r-2"));
		assertEquals("FREQ=YEARLY;COUNT=10;INTERVAL=3", rrule(events, "r-3"));
		assertEquals("FREQ=DAILY;INTERVAL=1", rrule(events, "r-4"));
		assertNull(rrule(events, "r-5"));
	}

	@Test
	public void alarmsBecomeRemindersOfTheUserOrNobody() throws Exception {
		// Five alarms give three reminders, as trigger seconds turned into whole minutes: -90
		// gives 1, -7200 gives 120 and 0 gives 0. The alarm for user u2 and the one with start 0
		// give none, while an empty userId is kept.
		store().put("events", event("a-1", 0, -1, "", 0, 1, "[{id:'x1', start:1, trigger:-90, userId:'u1'},"
				+ "{id:'x2', start:1, trigger:-3600, userId:'u2'}, {id:'x3', start:0, trigger:-600, userId:''},"
				+ "{id:'x4', start:1, trigger:-7200, userId:''}, {id:'x5', start:1, trigger:0, userId:'u1'}]"));
		sync();
		assertEquals(Arrays.asList("15"), reminderMinutes("e-2004"));
		assertEquals(Arrays.asList(), reminderMinutes("e-2005"));
		assertEquals(Arrays.asList("10"), reminderMinutes("e-2006"));
		assertEquals(Arrays.asList("1", "120", "0"), reminderMinutes("a-1"));
		// Every reminder, including those of the seeded events, must use the alert method.
		for (ContentValues reminder : rows(Reminders.CONTENT_URI, null).values())
			assertEquals(Reminders.METHOD_ALERT, (int) reminder.getAsInteger(Reminders.METHOD));
	}

	@Test
	public void serverChangesReachThePhone() throws Exception {
		sync();
		// The phone ids are taken before the changes. They show that e-2004 is updated in place
		// and let the test find e-2006's reminders after that event is deleted.
		String zahnarzt = id(rows(Events.CONTENT_URI, null), "e-2004"), rechnungen = id(rows(Events.CONTENT_URI, null), "e-2006");
		JSONObject changed = store().get("events", "e-2004");
		changed.put("summary", "Zahnarzt Kontrolle").put("start", "2026-03-05T14:00:00").put("end", "2026-03-05T15:00:00");
		changed.put("alarms", json("{a:[{id:'al-1', start:1, trigger:-1800, userId:'u1'}]}").getJSONArray("a"));
		store().put("events", changed);
		// Setting rule to 0 ends the recurrence, so the second sync must clear RRULE.
		store().put("events", store().get("events", "e-2001").put("rule", 0));
		store().delete("events", "e-2006");
		// Deleting the folder on the server must remove its calendar on the phone.
		store().delete("folders", "projekte");
		sync();
		Map<String, ContentValues> events = rows(Events.CONTENT_URI, null);
		assertEquals(zahnarzt, id(events, "e-2004"));
		assertEquals("Zahnarzt Kontrolle", events.get("e-2004").getAsString(Events.TITLE));
		assertEquals(millis("2026-03-05T14:00:00"), (long) events.get("e-2004").getAsLong(Events.DTSTART));
		assertEquals(Arrays.asList("30"), reminderMinutes("e-2004"));
		assertNull("no longer recurring", rrule(events, "e-2001"));
		assertFalse(events.containsKey("e-2006"));
		assertTrue(rows(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?", rechnungen).isEmpty());
		assertFalse(rows(Calendars.CONTENT_URI, null).containsKey("projekte"));
	}

	@Test
	public void secondSyncWithoutChangesChangesNothing() throws Exception {
		sync();
		// The snapshot includes every column of all three tables, so any rewrite of a row would
		// change it.
		String before = snapshot();
		SyncResult result = sync();
		assertFalse(result.hasError());
		assertEquals(before, snapshot());
	}

	@Test
	public void wrongPasswordSyncsNothing() throws Exception {
		// The stored password no longer matches the server, so the sync should count one auth
		// exception and write no calendar at all.
		AccountManager.get(RuntimeEnvironment.getApplication()).setPassword(account, "falsch");
		SyncResult result = sync();
		assertEquals(1, result.stats.numAuthExceptions);
		assertTrue(rows(Calendars.CONTENT_URI, null).isEmpty());
	}

	private SyncResult sync() throws Exception {
		// Runs one sync of the account's calendar authority through CalendarSyncService and
		// returns its SyncResult.
		return SystemSync.run(CalendarSyncService.class, account, CalendarContract.AUTHORITY);
	}

	/** The server's data, to change as another client would. */
	private SyncStore store() {
		return server.syncStore();
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	private static JSONObject folder(String id, String name, String color, String rights) throws Exception {
		// JSONObject accepts the single quotes and unquoted keys used here. rights is pasted in
		// raw, for example "{u1:1}".
		return json("{id:'" + id + "', name:'" + name + "', color:'" + color + "', objectClass:'event', rights:" + rights + "}");
	}

	/** A one-hour event in the private folder. */
	private static JSONObject event(String id, int rule, int count, String until, int dayMask, int interval, String alarms)
			throws Exception {
		// Every such event lasts one hour, from 10:00 to 11:00 local time, in u1_private.
		return json("{id:'" + id + "', folderId:'u1_private', start:'2026-05-04T10:00:00', end:'2026-05-04T11:00:00', rule:"
				+ rule + ", count:" + count + ", until:'" + until + "', interval:" + interval + ", dayMask:" + dayMask
				+ ", alarms:" + alarms + "}");
	}

	private static long millis(String localTime) {
		// For example, 09:00 Berlin time in winter gives the epoch millis of 08:00 UTC.
		return LocalDateTime.parse(localTime).atZone(ZoneId.of(ZONE)).toInstant().toEpochMilli();
	}

	private static void assertKeys(Map<String, ContentValues> rows, String... keys) {
		assertEquals(new HashSet<>(Arrays.asList(keys)), rows.keySet());
	}

	private static void assertCalendar(ContentValues calendar, String name, String color) {
		assertEquals(name, calendar.getAsString(Calendars.CALENDAR_DISPLAY_NAME));
		// Color.parseColor yields a signed ARGB int, which is compared as the decimal string the
		// provider stores.
		assertEquals(Integer.toString(Color.parseColor(color)), calendar.getAsString(Calendars.CALENDAR_COLOR));
	}

	/** The minutes of the reminders of the phone event made from server event {@code id}, in insertion order. */
	private static List<String> reminderMinutes(String id) {
		List<String> minutes = new ArrayList<>();
		// Reminders are matched by the phone _id of the event found from its server id. They are
		// keyed by _id, so their order follows insertion.
		for (ContentValues reminder : rows(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?", id(rows(Events.CONTENT_URI, null), id)).values())
			minutes.add(reminder.getAsString(Reminders.MINUTES));
		return minutes;
	}

	private static String rrule(Map<String, ContentValues> events, String syncId) {
		return events.get(syncId).getAsString(Events.RRULE);
	}

	/** The phone's _id of the row with that _sync_id. */
	private static String id(Map<String, ContentValues> rows, String syncId) {
		return rows.get(syncId).getAsString("_id");
	}

	/** The rows of a table keyed by _sync_id (by _id for reminders). */
	private static Map<String, ContentValues> rows(Uri uri, String selection, String... args) {
		Map<String, ContentValues> rows = new LinkedHashMap<>();
		// Ordering by _id keeps rows in insertion order in the LinkedHashMap.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, "_id")) {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
				// If two rows shared a _sync_id, the later one would replace the earlier in the
				// map.
				String key = row.containsKey("_sync_id") ? row.getAsString("_sync_id") : row.getAsString("_id");
				rows.put(key, row);
			}
		}
		return rows;
	}

	private static String snapshot() {
		return rows(Calendars.CONTENT_URI, null) + "\n" + rows(Events.CONTENT_URI, null) + "\n" + rows(Reminders.CONTENT_URI, null);
	}
}
