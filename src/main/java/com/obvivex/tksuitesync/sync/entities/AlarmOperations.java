package com.obvivex.tksuitesync.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.sync.BatchOperation;

/**
 * Builds reminder insert and delete operations for CalendarContract.Reminders and appends them to
 * the shared BatchOperation. Nothing is applied to the provider here.
 */
public class AlarmOperations
{
	private final BatchOperation mBatchOperation;

	/**
	 * Content values used to prepare for batch operations
	 */
	private final ContentValues mValues = new ContentValues();

	/**
	 * Whether yielding is allowed for the next delete operation; cleared after the first deletion.
	 */
	private boolean mYield = true;

	/**
	 * Builder of the most recently prepared operation
	 */
	private ContentProviderOperation.Builder mBuilder;

	/**
	 * Event id used by the delete selection. It is set only by the (Context, long, BatchOperation)
	 * constructor and stays 0 otherwise.
	 */
	private long androidEventId;

	/**
	 * Creates complete Alarm start operations for the event with event-id androidEventId
	 *
	 * @param androidEventId android event id
	 * @param batchOperation batch operation
	 * @param accountName    account name
	 * @return operations allowing to add alarm
	 */
	public static AlarmOperations createNewAlarm(Context context, final Alarm alarm,
			final String androidEventId,
			final String accountName,
			final BatchOperation batchOperation)
	{
		return new AlarmOperations(context, alarm, androidEventId, accountName, batchOperation);
	}

	public AlarmOperations(Context context, final BatchOperation batchOperation)
	{
		mBatchOperation = batchOperation;
	}

	/**
	 * Prepares new or existing alarm operations
	 *
	 * @param androidEventId
	 * @param batchOperation
	 */
	public AlarmOperations(Context context, long androidEventId, final BatchOperation batchOperation)
	{
		this(context, batchOperation);
		this.androidEventId = androidEventId;
	}

	/**
	 * Queues one reminder insert during construction: the event id, minutes from
	 * alarm.getMinutes(), and METHOD_ALERT. mValues is cleared first because the same instance is
	 * reused.
	 */
	public AlarmOperations(Context context, final Alarm alarm, final String androidEventId,
			final String accountName,
			final BatchOperation batchOperation)
	{
		this(context, batchOperation);

		// Add alarm
		mValues.clear();
		mValues.put(CalendarContract.Reminders.EVENT_ID, androidEventId);
		mValues.put(CalendarContract.Reminders.MINUTES, alarm.getMinutes());
		mValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

		// Yield is allowed on the insert, so the batch may release its transaction at this
		// operation.
		mBuilder = newInsertCpo(CalendarContract.Reminders.CONTENT_URI, true, accountName)
				.withValues(mValues);

		batchOperation.add(mBuilder.build());
	}

	/**
	 * Creates a content provider operation for insertions, ensuring the entries are created as sync adapter.
	 *
	 * @param uri      uri
	 * @param yield    yield allowed
	 * @param acc_name account name
	 * @return builder
	 */
	public static ContentProviderOperation.Builder newInsertCpo(Uri uri, boolean yield, String acc_name)
	{
		// The insert uri carries the sync-adapter flag, account name and account type, so the
		// provider attributes the write to this account's sync adapter.
		return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, acc_name)).withYieldAllowed(yield);
	}

	/**
	 * Create delete operations to delete all alarms for the event withg androidEventId
	 *
	 * @param context        context
	 * @param androidEventId android event id
	 * @param batchOperation batch operation
	 * @param accountName    account name
	 * @return
	 */
	public static AlarmOperations deleteAlarmsForEvent(Context context, long androidEventId,
			final BatchOperation batchOperation,
			String accountName)
	{
		// Queues a single delete whose selection matches every reminder of the event, so all of
		// its alarms are removed by one operation.
		AlarmOperations alarmOperations = new AlarmOperations(context, androidEventId, batchOperation);
		alarmOperations.addDeleteOp(accountName);
		return alarmOperations;
	}

	/**
	 * Operations necessary for deletion
	 *
	 * @param acc_name account name
	 */
	private void addDeleteOp(String acc_name)
	{
		mBuilder = newDeleteCpo(addCallerIsSyncAdapterParameter(CalendarContract.Reminders.CONTENT_URI, acc_name), mYield)
				.withSelection(CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(androidEventId)});

		// Only the first delete from an instance may yield; any later delete from the same
		// instance is queued without yielding.
		mYield = false;

		mBatchOperation.add(mBuilder.build());
	}

	/**
	 * Creates a content provider operation for deletions, ensuring the entries are deleted as sync adapter,
	 *
	 * @param uri   uri
	 * @param yield yield allowed
	 * @return builder
	 */
	public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean yield)
	{
		// Unlike newInsertCpo, this does not add sync-adapter parameters. The caller must pass a
		// uri that already has them, as addDeleteOp does.
		return ContentProviderOperation.newDelete(uri).withYieldAllowed(yield);
	}

	/**
	 * Appends the caller-is-sync-adapter, account name and account type parameters to the uri
	 *
	 * @param uri      uri to append CALLER_IS_SYNCADAPTER param to
	 * @param acc_name account name
	 * @return appended uri
	 */
	private static Uri addCallerIsSyncAdapterParameter(Uri uri, String acc_name)
	{
		// ContactsContract.CALLER_IS_SYNCADAPTER has the same string value as
		// CalendarContract.CALLER_IS_SYNCADAPTER, so it works on this calendar uri.
		return uri.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, acc_name)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE)
				.build();
	}
}
