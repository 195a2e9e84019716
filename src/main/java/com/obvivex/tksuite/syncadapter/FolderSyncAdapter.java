/*
 * Mirrors TK Suite folders as Android calendars for the calendar sync. The calendar adapter builds
 * it, puts its FolderSyncUnit into a PlatformSync and then hands it that sync through
 * setPlatformSync. PlatformSync calls add, remove and replace, and each call writes to the
 * Calendars table at once rather than queuing, so processLocalChanges and processRemoteUpdates are
 * empty. Only folders accepted by syncFolder become calendars, built from getFolderContentValues,
 * and confirmations to PlatformSync use the Android calendar _ID as the platform id.
 */
package com.obvivex.tksuite.syncadapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.FolderSyncUnit;
import com.obvivex.tksuitesync.sync.PlatformSync;
import com.obvivex.tksuitesync.sync.PlatformSyncListener;
import com.obvivex.tksuitesync.sync.SyncUnit;
import com.obvivex.tksuitesync.sync.entities.Folder;
import com.obvivex.tksuitesync.sync.entities.FolderRepository;
import com.obvivex.tksuitesync.util.Logger;

import de.briveno.tksuite.R;

public class FolderSyncAdapter implements PlatformSyncListener {

    private Context context;
    private Account account;
    private AbstractTkSuiteAccount tkAccount;

    /**
     * Repository and unit are created in the constructor, so getSyncUnit works before
     * setPlatformSync; sync stays null until then.
     */
    private FolderRepository repository;
    private PlatformSync sync;
    private FolderSyncUnit syncUnit;

    public FolderSyncAdapter(Context context, Account account, AbstractTkSuiteAccount tkAccount) {

        this.context = context;
        this.account = account;
        this.tkAccount = tkAccount;

        repository = new FolderRepository();
        syncUnit = new FolderSyncUnit(repository, this);

    }

    public SyncUnit getSyncUnit() {

        return syncUnit;

    }

    /**
     * Marking the call as coming from a sync adapter, with account name and type, lets the
     * Calendar provider accept the Calendars inserts and updates made through this URI.
     */
    private Uri getCalendarUri() {

        return CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE).build();

    }

    private ContentValues getFolderContentValues (Folder folder) {

        ContentValues values = new ContentValues();

        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);

        String displayName = folder.name();
        String color = folder.color();

        // The three reserved names get a localized title and a fixed color, replacing any color
        // the folder carries; other names keep their own title and color.
        if (displayName.equals("@private")) {

            displayName = context.getString(R.string.folder_private);
            // Colors are stored as the decimal string of the ARGB int from Color.parseColor; for
            // example "#FF0000" parses to 0xFFFF0000 and is stored as "-65536".
            color = Integer.toString(Color.parseColor(Folder.COLOR_PRIVATE));

        }
        else if (displayName.equals("@everybody")) {

            displayName = context.getString(R.string.folder_everybody);
            color = Integer.toString(Color.parseColor(Folder.COLOR_PUBLIC));

        }
        else if (displayName.equals("@reminder")) {

            displayName = context.getString(R.string.folder_reminder);
            color = Integer.toString(Color.parseColor(Folder.COLOR_REMINDER));

        }

        // A folder with no color of its own falls back to the private color.
        if (color == null) {

            color = Integer.toString(Color.parseColor(Folder.COLOR_PRIVATE));

        }

        values.put(CalendarContract.Calendars.NAME, displayName);
        // _SYNC_ID holds the TK Suite folder id, tying the calendar row to its folder.
        values.put(CalendarContract.Calendars._SYNC_ID, folder.id());
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);

        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        // The calendar is read-only to the user, visible, and set to sync its events.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        values.put(CalendarContract.Calendars.VISIBLE, true);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        return values;

    }

    private boolean syncFolder (Folder folder) {

        // Only event folders are synced, excluding ids ending "_trash" or starting "orphaned_",
        // and only when getRight(tkAccount, ACL_RIGHT_READ) returns exactly ACL_RIGHT_READ.
        return folder.containedObjectClass().equals("event") &&
                !folder.id().endsWith("_trash") &&
                !folder.id().startsWith("orphaned_") &&
                (folder.getRight(tkAccount, Folder.ACL_RIGHT_READ) == Folder.ACL_RIGHT_READ);

    }

    @Override
    public void add(String tkSuiteID) {

        Folder folder = repository.load(tkAccount, tkSuiteID);

        Logger.log("Adding folder: " + folder.name());

        // Folders that syncFolder rejects get no calendar and no confirmation.
        if (!syncFolder(folder)) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();

        Uri result = contentResolver.insert(getCalendarUri(), getFolderContentValues(folder));
        // insert returns the URI of the new row; reading that row gives the _ID used as the
        // platform id.
        Cursor cursor = contentResolver.query(result, null, null, null, null);
        cursor.moveToFirst();

        String platformId = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        cursor.close();

        // sync is null when add runs before setPlatformSync, and then the insert is left
        // unconfirmed.
        if (sync != null) {

            Logger.log("Confirming added folder: " + folder.name());
            sync.confirmAdd(folder, platformId);

        }

    }

    public void setPlatformSync(PlatformSync sync) {

        this.sync = sync;

    }

    @Override
    public void remove(String platformID) {

        Logger.log("Removing folder: " + platformID);

        ContentResolver contentResolver = context.getContentResolver();
        // The row is deleted by _ID through the plain Calendars URI, then confirmed with the class
        // "folder".
        contentResolver.delete(CalendarContract.Calendars.CONTENT_URI,
                CalendarContract.Calendars._ID + "=?",
                new String[]{String.valueOf(platformID)});

        sync.confirmRemove("folder", platformID);

    }

    @Override
    public void replace(String platformID) {

        String tkSuiteID = sync.getTKSuiteIdForId(syncUnit.objectClass(), platformID);
        Folder folder = repository.load(tkAccount, tkSuiteID);

        ContentResolver contentResolver = context.getContentResolver();

        Logger.log("Replacing folder: " + folder.name());

        // A folder that no longer passes syncFolder, for instance after its read right changes,
        // has its calendar row deleted without any confirmation.
        if (!syncFolder(folder)) {

            contentResolver.delete(CalendarContract.Calendars.CONTENT_URI,
                    CalendarContract.Calendars._ID + "=?",
                    new String[]{String.valueOf(platformID)});
            return;

        }

        // If the calendar row still exists it is rewritten in place; if it is gone, add inserts a
        // new one and confirms it under the new _ID.
        Cursor cursor = contentResolver.query(getCalendarUri(), null, CalendarContract.Calendars._ID + "=?", new String[]{String.valueOf(platformID)}, null);

        if (cursor.getCount() > 0) {

            contentResolver.update(getCalendarUri(), getFolderContentValues(folder), CalendarContract.Calendars._ID + "=?", new String[]{String.valueOf(platformID)});

        }
        else {

            add(folder.id());

        }

        cursor.close();

    }

    /**
     * Folder callbacks act immediately, so these two phases have nothing left to do.
     */
    @Override
    public void processLocalChanges(AbstractTkSuiteAccount account) {
    }

    @Override
    public void processRemoteUpdates() {

    }

}
