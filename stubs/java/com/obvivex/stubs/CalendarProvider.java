// Stand-in for the phone's calendar provider (authority com.android.calendar): the calendars, events
// and reminders tables the app writes and reads, on SQLite. Sync-adapter query parameters are ignored.
package com.obvivex.stubs;

/** Plain calendar store: content://com.android.calendar/{calendars,events,reminders}[/id]. */
public class CalendarProvider extends SqlProvider {
    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                        + " name TEXT, _sync_id TEXT, calendar_color INTEGER, calendar_displayName TEXT,"
                        + " ownerAccount TEXT, calendar_access_level INTEGER, visible INTEGER, sync_events INTEGER)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " eventTimezone TEXT, rrule TEXT)",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                        + " method INTEGER)"
        };
    }
}
