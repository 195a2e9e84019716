package com.obvivex.tksuitesync.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.sync.BatchOperation;

import java.util.TimeZone;

/**
 * Builds calendar provider operations for one device event and appends them to a shared
 * BatchOperation. Nothing runs until that batch executes.
 */
public class EventOperations {

	private ContentProviderOperation.Builder mBuilder;
	private final ContentValues mValues = new ContentValues();
	private final BatchOperation mBatchOperation;
	private long androidEventId;
	private boolean mYield = true;
	
	/**
	 * Initializes a builder to create a new local Android event
	 * 
	 * @param context				Android application context
	 * @param e						event to be added to the Android device
	 * @param accountName			name of the device account
	 * @param androidCalendarId		ID of the target Calendar for the new event
	 * @param batch					batch operations object
	 * @return the created operations object
	 */
	public  static	EventOperations	createNewEvent(
			Context 		context, 
			Event 			e, 
			String 			accountName, 
			String 			androidCalendarId, 
			BatchOperation 	batch){

		return new EventOperations(context, e, accountName, androidCalendarId,
				batch);
	} 
	
	/**
	    * Initializes an operations object attached to a batch
	    * 
	    * @param context the Sync Adapter's context
	    * @param batch the batch this operation is attached to
	    */
	public EventOperations(Context context, BatchOperation batch) {
		mBatchOperation = batch;
	}
	
	/**
	    * Initializes an operations object for an existing local Android event
	    * 
	    * @param context the Sync Adapter's context
	    * @param androidEventId the androidEventId of the event
	    * @param batch the batch this operation is attached to
	    */
	public EventOperations(Context context, long androidEventId, BatchOperation batch) {

		this(context, batch);
		this.androidEventId =  androidEventId;
	}
	private void fillEventValues(Event e, String androidCalendarId) throws Event.ContentException {
	       
        // Start and end are epoch milliseconds. The time zone is the device default at sync time.
        mValues.put(Events.DTSTART, e.startDate().getTime());
        mValues.put(Events.DTEND, e.endDate().getTime());
        mValues.put(Events.DESCRIPTION, e.description());
        mValues.put(Events.TITLE, e.summary());
        mValues.put(Events.CALENDAR_ID, androidCalendarId);
        mValues.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // RRULE is set for recurring events and cleared for the others.
        if(e.isRecurring()) {
        	mValues.put(Events.RRULE, e.getAndroidRRule());
        } else {
        	mValues.putNull(Events.RRULE);
        }
	}
	/**
	 * Initializes a builder to insert a new local Android event
	 * 
	 * @param context
	 *            the Sync Adapter's context
	 * @param e
	 *            the server event object that will be added to the local
	 *            Android device
	 * @param accountName
	 *            the account name of the user
	 * @param androidCalendarId
	 *            the id of the device calendar to which this event will be
	 *            added
	 * @param batch
	 *            the batch this operation is attached to
	 */
	public EventOperations(Context context, Event e, String accountName, String androidCalendarId,
			BatchOperation batch) {
		this(context, batch);
		mValues.clear();
		// _SYNC_ID carries the server event ID. EventManager reads it back to map device IDs to
		// server events.
		mValues.put(Events._SYNC_ID, e.id());

		// On ContentException nothing is added to the batch, so the event is skipped without
		// notice.
		try {
	        fillEventValues(e, androidCalendarId);

	        mBuilder = newInsertCpo(Events.CONTENT_URI, true, accountName).withValues(mValues);
	        mBatchOperation.add(mBuilder.build());
		} catch(Event.ContentException ce) {
			// Not adding event
		}
	}
	/**
	 * Inserts go through the sync-adapter URI so the provider accepts _SYNC_ID and attributes the
	 * row to this account.
	 */
	static public  ContentProviderOperation.Builder	newInsertCpo(Uri uri, boolean yield, String accountName) {
		return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, accountName)).withYieldAllowed(yield);
	}
	public static EventOperations updateExistingEvent(Context context,
			long androidEventId, Event e, String androidCalendarId,
			BatchOperation batch, String accountName) {
		EventOperations op = new EventOperations(context, androidEventId,batch);
		op.addUpdateOp(e, androidCalendarId, accountName);
		return op;
	}
	public static EventOperations deleteExistingEvent(Context context,
			long androidEventId, BatchOperation batch, String accountName) {
		EventOperations op = new EventOperations(context, androidEventId,batch);
		op.addDeleteOp(accountName);
		return op;
	}
	   private void addUpdateOp(Event e, String androidCalendarId, String accountName) {
		   mValues.clear();
	        try {
	            fillEventValues(e, androidCalendarId);
	            // The row ID goes into the URI path, e.g. androidEventId 42 gives events/42.
	            Uri u = ContentUris.withAppendedId(Events.CONTENT_URI, androidEventId);
	            u = addCallerIsSyncAdapterParameter(u, accountName);
	        	mBuilder = newUpdateCpo(u, mYield).withValues(mValues);
	            mBatchOperation.add(mBuilder.build());	        	
	        } catch(Event.ContentException ce) {
		        // Not updating event
	        }
	        
	    }
		private void addDeleteOp(String accountName) {
	    	
	    	mBuilder = newDeleteCpo(addCallerIsSyncAdapterParameter(Events.CONTENT_URI, accountName), mYield);
	    	// The delete targets the row through an _ID selection on the base events URI rather
	    	// than an ID in the path.
	    	mBuilder.withSelection(Events._ID + "=?", new String[] {String.valueOf(androidEventId)});
	    	// This is cleared after the builder took the current value, so only later operations
	    	// from this object are built without yield.
	    	mYield = false;
	    	mBatchOperation.add(mBuilder.build());
	     }
		static public 	ContentProviderOperation.Builder			newUpdateCpo(Uri eventUri, boolean yield) {
			return ContentProviderOperation.newUpdate(eventUri).withYieldAllowed(yield);
		}
		static public 	ContentProviderOperation.Builder			newDeleteCpo(Uri uri, boolean yield) {
			return ContentProviderOperation.newDelete(uri).withYieldAllowed(yield);
		}
	    /**
	     * Add the name/value pairs to specify that this is a sync adapter
	     * operation to the Uri.
	     * 
	     * @param uri the uri to add the parameters to
	     * @param accountName the name of the device account
	     * @return the uri with the added parameters
	     */
	    private static Uri addCallerIsSyncAdapterParameter(Uri uri, String accountName) {
	        
	            	// CALLER_IS_SYNCADAPTER requires ACCOUNT_NAME and ACCOUNT_TYPE as well, so all
	            	// three are appended together.
	            	return uri.buildUpon()
	            	.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
	            	.appendQueryParameter(Events.ACCOUNT_NAME, accountName)
	            	.appendQueryParameter(Events.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE)
	            	.build();

	    }
}
