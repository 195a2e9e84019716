/*
 * Runs the calendar side of the account sync. onPerformSync checks the stored credentials, builds
 * a PlatformSync over a folder unit and an event unit, and starts it. PlatformSync then calls back
 * add, remove and replace with ids, and these only queue events into the three collections.
 * processRemoteUpdates later writes the queued deletions, updates and additions to the Android
 * calendar through EventManager and confirms each one back to PlatformSync. The collections, the
 * loaded account, the repository and the PlatformSync are instance state set in onPerformSync, so
 * the callbacks depend on it having run first.
 */
package com.obvivex.tksuite.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.obvivex.tksuite.TKSuiteApplication;
import com.obvivex.tksuite.TkSuiteAccountManager;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.EventSyncUnit;
import com.obvivex.tksuitesync.sync.Host;
import com.obvivex.tksuitesync.sync.PlatformSync;
import com.obvivex.tksuitesync.sync.PlatformSyncListener;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface;
import com.obvivex.tksuitesync.sync.SyncManager;
import com.obvivex.tksuitesync.sync.SyncUnit;
import com.obvivex.tksuitesync.sync.entities.Event;
import com.obvivex.tksuitesync.sync.entities.EventManager;
import com.obvivex.tksuitesync.sync.entities.EventRepository;
import com.obvivex.tksuitesync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarSyncAdapter extends AbstractThreadedSyncAdapter implements PlatformSyncListener {

    private final Context mContext;
    private final AccountManager mAccountManager;

    /**
     * Android account of the current sync, kept so processRemoteUpdates can pass its name to
     * EventManager.
     */
    private Account account;
    /**
     * Loaded in onPerformSync only after verification succeeds; add, replace and alarm creation
     * read it.
     */
    private AbstractTkSuiteAccount tkAccount;

    private EventRepository repository;
    private EventSyncUnit syncUnit;
    private PlatformSync sync;

    public CalendarSyncAdapter(Context context, boolean autoInitialize) {

        super(context, autoInitialize);
        mContext = context;

        mAccountManager = AccountManager.get(context);

    }

    /**
     * Pending changes from the PlatformSync callbacks, emptied at the end of processRemoteUpdates;
     * the two maps let a repeated key overwrite its entry, while the deletion list keeps repeats.
     */
    private HashMap<String, Event> addedEvents = new HashMap<>();
    private HashMap<String, Event> updatedEvents = new HashMap<>();
    private List<String> deletedEvents = new ArrayList<>();

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {

        Logger.log("Calendar sync started");

        this.account = account;

        // Host and port come from the account's user data; a missing or non-numeric port makes
        // Integer.parseInt throw before any verification.
        Host host = new Host(mAccountManager.getUserData(account, "host"),
                Integer.parseInt(mAccountManager.getUserData(account, "port")));
        String username = mAccountManager.getUserData(account, "user");
        String password = mAccountManager.getPassword(account);
        String accountID = mAccountManager.getUserData(account, "id");

        // The cast expects the adapter's context to be the TKSuiteApplication, which supplies both
        // the account manager and the sync manager.
        TKSuiteApplication app = (TKSuiteApplication) getContext();
        TkSuiteAccountManager tkSuiteAccountManager = app.getTkSuiteAccountManager();
        SyncManager syncManager = app.getSyncManager();

        if (tkSuiteAccountManager.verifyAccount(accountID, username, password, host)) {

            tkAccount = tkSuiteAccountManager.loadAccount(accountID);

            Logger.log("Loaded TK Account for calendar sync");

            List<SyncUnit> syncUnits = new ArrayList<>();

            // Folders run in the same PlatformSync as events, with the folder adapter as the
            // listener for folder callbacks.
            FolderSyncAdapter folderSyncAdapter = new FolderSyncAdapter(mContext, account, tkAccount);
            syncUnits.add(folderSyncAdapter.getSyncUnit());

            repository = new EventRepository();
            syncUnit = new EventSyncUnit(repository, this);
            syncUnits.add(syncUnit);

            sync = new PlatformSync(tkAccount, syncUnits);
            // The folder adapter can only get the sync after PlatformSync is built from its unit;
            // until this call its sync field is null.
            folderSyncAdapter.setPlatformSync(sync);

            Logger.log("Starting calendar platform sync");
            sync.sync(syncResult, syncManager);

        }
        else {
            Logger.log("Authentication for calendar sync failed");
            // Counting an auth exception reports the failed login to the sync framework instead of
            // a plain success.
            syncResult.stats.numAuthExceptions++;
        }

        Logger.log("Calendar sync done");

    }

    @Override
    public void add(String tkSuiteID) {

        Event event = repository.load(tkAccount, tkSuiteID);

        Logger.log("Retrieved event for addition to Android: " + event.summary() + " - " + event.id());

        // Events TK Suite reports as deleted are dropped here, so nothing is queued for them.
        if (!event.isDeleted()) {

            Logger.log("Event is not deleted, adding to the addition list");

            addedEvents.put(event.id(), event);

        }

    }

    @Override
    public void remove(String platformID) {

        Logger.log("Adding event to deletion list, id:" + platformID);

        deletedEvents.add(platformID);

    }

    @Override
    public void replace(String platformID) {

        // PlatformSync maps the Android id back to the TK Suite id before the event is loaded.
        String tkSuiteID = sync.getTKSuiteIdForId(syncUnit.objectClass(), platformID);
        Event event = repository.load(tkAccount, tkSuiteID);

        Logger.log("Retrieved event for replacement on Android: " + event.summary() + " - " + event.id());

        if (!event.isDeleted()) {

            // The Android row is looked up by _SYNC_ID equal to the TK Suite event id; a match
            // queues an update keyed by the platform id, no match queues an addition keyed by the
            // event id.
            Cursor cursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    null, CalendarContract.Events._SYNC_ID + "=?", new String[]{event.id()}, null);

            if (cursor.getCount() > 0) {

                Logger.log("Event is not deleted, adding to the replacement list");

                updatedEvents.put(platformID, event);

            } else {

                Logger.log("Event is deleted, adding to the deletion list");

                addedEvents.put(event.id(), event);

            }

            cursor.close();

        }
        else {

            // An event deleted on TK Suite is queued for removal by its platform id, the same kind
            // of id remove queues.
            deletedEvents.add(platformID);

        }

    }

    @Override
    public void processLocalChanges(AbstractTkSuiteAccount account) {

        // Calendar changes made on the device are not sent to TK Suite; only remote updates are
        // applied.
        Logger.log("Processing local changes for events, nothing to see here...");

    }

    @Override
    public void processRemoteUpdates() {

        PlatformSyncNotificationInterface syncNotification =
                ((TKSuiteApplication) getContext()).getSyncManager().getSyncNotification();

        Logger.log("Starting to delete events on android");
        // Deletions run before updates and additions; each confirmRemove passes the object class
        // "event" and the platform id.
        EventManager.deleteEvents(syncNotification, mContext, account.name, deletedEvents);
        Logger.log("Finished deleting events on android");

        for (String id : deletedEvents) {

            Logger.log("Confirming removal of event, id: " + id);
            sync.confirmRemove("event", id);

        }

        Logger.log("Starting to update events on android");
        EventManager.updateEvents(syncNotification, mContext, account.name, updatedEvents);
        Logger.log("Finished updating events on android");

        for (Map.Entry<String, Event> event : updatedEvents.entrySet()) {

            Logger.log("Confirming replace of event, id: " + event.getKey());
            // confirmReplace takes no arguments, so it is simply called once per updated entry.
            sync.confirmReplace();

        }

        Logger.log("Starting to add alarms for updated events on android");
        EventManager.addAlarms(syncNotification, mContext, account.name, tkAccount, updatedEvents);
        Logger.log("Finished to add alarms for updated events on android");

        Logger.log("Starting to add events on android");
        // This local map shadows the field: it holds what EventManager.addEvents returns, and its
        // keys go to confirmAdd as the second argument next to each event.
        HashMap<String, Event> addedEvents = EventManager.addEvents(syncNotification, mContext, account.name, this.addedEvents);
        Logger.log("Finished to add events on android");

        EventManager.clearCache();

        Logger.log("Starting to add alarms for added events on android");
        // Alarms come from the returned map, not the queued one, so only events that addEvents
        // returned get alarms.
        EventManager.addAlarms(syncNotification, mContext, account.name, tkAccount, addedEvents);
        Logger.log("Finished to add alarms for added events on android");

        for (Map.Entry<String, Event> event : addedEvents.entrySet()) {

            Logger.log("Confirming addition of event: " + event.getValue().summary() + " - " + event.getValue().id());
            sync.confirmAdd(event.getValue(), event.getKey());

        }

        // The adapter instance keeps these collections between syncs, so clearing them stops the
        // next run from repeating this one's work; this.addedEvents names the field, not the local
        // map.
        deletedEvents.clear();
        updatedEvents.clear();
        this.addedEvents.clear();

        Logger.log("Done processing remote updates for calender");

    }

}
