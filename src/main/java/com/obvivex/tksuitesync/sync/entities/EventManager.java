package com.obvivex.tksuitesync.sync.entities;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.BatchOperation;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface;
import com.obvivex.tksuitesync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as a static wrapper around the operations needed to manage calendar
 * events on the device
 *
 * Device calendar IDs are cached per folder ID.
 */
public class EventManager {

	// static attributes
	private static HashMap<String, String> calendarIdCache =
				new HashMap<String, String>();
	
	/**
	 * Add all the given events to the device in batches
	 * 
	 * @param context
	 *            the application context
	 * @param accountName
	 *            the device account to which the source account is linked
	 * @param events
	 *            the server-created events to be added to the device
	 * @return local Android event IDs and their corresponding server Event
	 *         objects
	 */
	public static synchronized HashMap<String, Event> addEvents(
									PlatformSyncNotificationInterface		notificationHandler,
									Context context, 
									String accountName,
									HashMap<String, Event> events) {
		
		// Define a new batch job
		ContentResolver resolver = context.getContentResolver();
		HashMap<String, Event> newEventMap = new HashMap<String, Event>();
		int i=0;
		
		// The batch is flushed whenever it reaches 50 operations. Each flush's results are mapped
		// right away, because only the returned results carry the URIs of the inserted rows.
		BatchOperation batchOp = new BatchOperation(context, resolver, 
				CalendarContract.AUTHORITY);

		// Loop through the events and create the builder objects
		for (Event e : events.values()) {
			Logger.log("Adding event: " + e.summary() + " - " + e.id());
			// Add the events to the batch job
			addEvent(context, accountName, e, batchOp);
			
			// post notification progress that an event has been added
			notificationHandler.postNotification(
						PlatformSyncNotificationInterface.SyncPhase.PushAndroidChanges, 
						PlatformSyncNotificationInterface.SyncOperation.Add, 
						PlatformSyncNotificationInterface.SyncObjectClass.Event, 
						events.size(), ++i);
			
			// This is checked after every event. An event without a device calendar adds nothing
			// to the batch but still counts toward progress.
			if (batchOp.size() >= 50) {
				newEventMap.putAll(getEventsFromResults(batchOp.execute(), resolver, events));

			}
		}
		
		// Execute all of the events that have been batched
		newEventMap.putAll(getEventsFromResults(batchOp.execute(), resolver, events));

		// Keys are device event IDs. Events skipped for lack of a calendar are absent.
		return newEventMap;
	}
	
	/**
	 * Add all of the alarms associated with each event to the device in
	 * batches
	 * 
	 * @param context
	 *            the application context
	 * @param accountName
	 *            the device account to which the source account is linked
	 * @param serverAccount
	 *            the server account object
	 * @param newEvents
	 *            the server-created events that may have alarms
	 */
	public static synchronized void addAlarms(
									PlatformSyncNotificationInterface		notificationHandler,
									Context 						context,
									String 							accountName,
									AbstractTkSuiteAccount 				serverAccount,
									HashMap<String, Event> 			newEvents) {
		int i=0;
		
		// Define a new batch job
		ContentResolver resolver = context.getContentResolver();
		BatchOperation batchOp = new BatchOperation(context, resolver, 
				CalendarContract.AUTHORITY);

		// Loop through the events that may have alarms
		for (Map.Entry<String, Event> e : newEvents.entrySet()) {
			// An alarm is copied only if it belongs to this account's user or to no user (empty
			// ID), and only if its minutes are set.
			Event event = e.getValue();

			// Loop through each alarm on the event
			for (int j = 0; j < event.numberOfAlarms(); j++) {

				// Check to see if the alarm belongs to the local user and if
				// the alarm field is not empty
				if ((event.getAlarm(j).userId()
						.equals(serverAccount.userId()) || event.getAlarm(j)
						.userId().equals(""))
						&& event.getAlarm(j).getMinutes() != null) {

					// Add the alarms to the batch job
					Logger.log("Adding new alarm: " + event.getAlarm(j).id());
					AlarmOperations.createNewAlarm(context, event.getAlarm(j),
							e.getKey(), accountName, batchOp);

				}

			}
			
			// post notification progress that an alarm has been added
			notificationHandler.postNotification(
					PlatformSyncNotificationInterface.SyncPhase.PushAndroidChanges, 
					PlatformSyncNotificationInterface.SyncOperation.Add, 
					PlatformSyncNotificationInterface.SyncObjectClass.Alarm, 
					newEvents.size(), ++i);

			// This is checked per event, not per alarm, so a flush can exceed 50 by one event's
			// alarms.
			if (batchOp.size() >= 50) {
				batchOp.execute();
			}
			
		}

		// Execute the remaining alarms
		batchOp.execute();
	}
	
	/**
	 * Updates the given events on the device and recreates their alarms,
	 * in batches
	 * 
	 * @param context
	 *            the application context
	 * @param accountName
	 *            the device account to which the source account is linked
	 * @param eventsToUpdate
	 *            local Android event IDs and the events to be updated on the
	 *            device
	 */
	public static synchronized void updateEvents(
									PlatformSyncNotificationInterface		notificationHandler,
									Context context, 
									String accountName, 
									HashMap<String, Event> eventsToUpdate) {
		int i=0;
		
		// Define a new batch job
		ContentResolver resolver = context.getContentResolver();
		// deleteAlarms runs and executes this batch before any update is queued, so the old alarms
		// are committed first.
		BatchOperation batchOp = new BatchOperation(context, resolver,
				CalendarContract.AUTHORITY);

		// Delete all of the old alarms
		deleteAlarms(context, accountName, batchOp,
				new ArrayList<String>(eventsToUpdate.keySet()));

		// Loop through the events and update them in batches
		for (Map.Entry<String, Event> e : eventsToUpdate.entrySet()) {

			// Each event requires the Android device's calendar ID, get it
			// and add all of the updates to the batch
			String androidCalendarId = getAndroidCalendarId(
					context.getContentResolver(), accountName, e.getValue());
			Logger.log("Updating existing event: " + e.getValue().summary()
					+ " - " + e.getValue().id());
			// The map key is the device event ID and must parse as a long. A non-numeric key
			// throws NumberFormatException.
			EventOperations.updateExistingEvent(context, Long.parseLong(e
					.getKey()), e.getValue(), androidCalendarId, batchOp,
					accountName);

			// post notification progress that an event has been updated
			notificationHandler.postNotification(
					PlatformSyncNotificationInterface.SyncPhase.PushAndroidChanges, 
					PlatformSyncNotificationInterface.SyncOperation.Update, 
					PlatformSyncNotificationInterface.SyncObjectClass.Event, 
					eventsToUpdate.size(), ++i);
			
			if (batchOp.size() >= 50) {
				batchOp.execute();
			}
		}

		// Execute the updates
		batchOp.execute();
	}
	
	/**
	 * Deletes the given events and their alarms from the device in batches
	 * 
	 * @param context
	 *            the application context
	 * @param accountName
	 *            the device account to which the source account is linked
	 * @param localEventsToDelete
	 *            local Android IDs of events to be deleted from the device
	 */
	public static synchronized void deleteEvents(
									PlatformSyncNotificationInterface		notificationHandler,
									Context context,
									String accountName, 
									List<String> localEventsToDelete) {
		int i=0;
		// Define a new batch job
		ContentResolver resolver = context.getContentResolver();
		// Alarm deletions are committed through deleteAlarms before any event deletion is queued.
		BatchOperation batchOp = new BatchOperation(context, resolver,
				CalendarContract.AUTHORITY);

		// Delete all the alarms before deleting the events
		deleteAlarms(context, accountName, batchOp, localEventsToDelete);

		// Loop over the event objects and add each deletion to the batch job
		for (String id : localEventsToDelete) {
			Logger.log("Deleting event: " + id);
			EventOperations.deleteExistingEvent(context, Long.parseLong(id),
					batchOp, accountName);
			
			// post notification progress that an event has been deleted
			notificationHandler.postNotification(
					PlatformSyncNotificationInterface.SyncPhase.PushAndroidChanges, 
					PlatformSyncNotificationInterface.SyncOperation.Delete, 
							PlatformSyncNotificationInterface.SyncObjectClass.Event, 
							localEventsToDelete.size(), ++i);
			
			if (batchOp.size() >= 50) {
				batchOp.execute();
			}
		}

		// Execute the events batch
		batchOp.execute();
	}
	
	/**
	 * Deletes all alarms on the device that are associated with given events
	 * 
	 * @param context
	 *            the application context
	 * @param accountName
	 *            the device account to which the source account is linked
	 * @param batchOp
	 *            the batch operations object
	 * @param eventsWithAlarmsToDelete
	 *            the ids of the events that have alarms needing deletion
	 */
	private static void deleteAlarms(Context context, String accountName,
			BatchOperation batchOp, List<String> eventsWithAlarmsToDelete) {

		// Loop through the events that require alarm deletion
		for (String id : eventsWithAlarmsToDelete) {
			Logger.log("Deleting alarms for event: " + id);
			AlarmOperations.deleteAlarmsForEvent(context,
					Long.parseLong(id), batchOp, accountName);

			if (batchOp.size() >= 50) {
				batchOp.execute();
			}
		}
		// This always executes, even for an empty list, so the queued alarm deletions are
		// committed before the caller adds more operations.
		batchOp.execute();
	}
	
	/**
	 * Creates a map of Android-valid event IDs with the server event
	 * objects
	 * 
	 * @param results
	 *            the results of the batch operations
	 * @param resolver
	 *            the content resolver object
	 * @param events
	 *            the server's created events map
	 * @return map of local event IDs with their corresponding server Event
	 *         objects
	 */
	private static HashMap<String, Event> getEventsFromResults(ContentProviderResult[] results, 
								ContentResolver resolver,
					        	HashMap<String, Event> events) {
		
		// Loop through the event results to get their Android-valid IDs
		HashMap<String, Event> newEventMap = new HashMap<String, Event>();
		if (results != null) {
			for (ContentProviderResult result : results) {
				// Only results whose URI contains "events" are looked up.
				if (result.uri.toString().contains("events")) {
					// The result URI points to the new row. Reading it back gives the device _ID
					// and the _SYNC_ID written from the server event ID, which links the two.
					Cursor c = resolver
							.query(result.uri, null, null, null, null);
					try {
						if (c != null && c.moveToFirst()) {
							String androidEventId = c.getString(c
									.getColumnIndex(CalendarContract.Events._ID));
							String serverEventId = c.getString(c
									.getColumnIndex(CalendarContract.Events._SYNC_ID));
							// Rows missing either ID are left out of the map.
							if (!TextUtils.isEmpty(androidEventId)
									&& !TextUtils.isEmpty(serverEventId)) {

								// Add this event to the map
								newEventMap.put(androidEventId,
										events.get(serverEventId));
							}
						}
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}
			}
		}
		return newEventMap;
	}
	
	/**
	 * Create a new event on the device
	 * 
	 * @param context
	 *            the application context
	 * @param accountName
	 *            the device account to which the source account is linked
	 * @param e
	 *            the server-created event
	 * @param batchOp
	 *            the batch operation object
	 */
	private static void addEvent(Context context, String accountName, Event e,
			BatchOperation batchOp) {

		// Get the device's calendar ID to use with this event
		String androidCalendarId = getAndroidCalendarId(context
				.getContentResolver(), accountName, e);

		// Only add the event if a device calendar was found
		if (androidCalendarId != null) {
			EventOperations.createNewEvent(context, e, accountName,
					androidCalendarId, batchOp);
		}
	}


	/**
	 * Get the device calendar ID associated with the event's folder
	 * 
	 * @param resolver
	 *            the content resolver object
	 * @param accountName
	 *            the name of the device account
	 * @param e
	 *            the event that is used to find the device calendar ID
	 *            associated with that event's folder
	 * @return the androidCalendarId, the ID associated with the device calendar
	 */
	private static String getAndroidCalendarId(ContentResolver resolver,
			String accountName, Event e) {

		String androidCalendarId = null;
		Folder eventParentCalendar = e.getFolder();
		// A cache hit skips the provider query.
		if (calendarIdCache.containsKey(eventParentCalendar.id()) == true) {
			androidCalendarId = calendarIdCache.get(eventParentCalendar.id());
		}
		else {
			String[] projection = null;

			// Matches the calendar of this account and account type whose _SYNC_ID equals the
			// server folder ID.
			String selection = "(("
					+ CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
					+ CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND ("
					+ CalendarContract.Calendars._SYNC_ID + " = ?))";

			String[] selectionArgs = new String[] { accountName,
					Constants.ACCOUNT_TYPE, eventParentCalendar.id() };

			Cursor cursor = resolver.query(
					CalendarContract.Calendars.CONTENT_URI, projection, selection,
					selectionArgs, null);

			if (cursor != null) {
				cursor.moveToFirst();
				// With no match the ID stays null and nothing is cached, so the next event in this
				// folder queries again.
				if (cursor.getCount() > 0) {
					androidCalendarId = cursor.getString(cursor
							.getColumnIndex(CalendarContract.Calendars._ID));
					if (TextUtils.isEmpty(androidCalendarId) == false) {
						calendarIdCache.put(eventParentCalendar.id(), androidCalendarId);
					}
				}
				cursor.close();
			}
		}

		// This is null when no calendar matched, and addEvent then skips the event.
		return androidCalendarId;
	}
	
	public static void clearCache() {
		calendarIdCache.clear();
	}
}
