/*
 * Syncs contacts both ways between the device and TK Suite. onPerformSync verifies the stored
 * credentials and runs a PlatformSync with a single contact unit. The add, remove and replace
 * callbacks queue remote contacts into the three collections. processLocalChanges sends contacts
 * changed or deleted on the device to TK Suite and then removes the deleted ones from Android,
 * while processRemoteUpdates writes the queued remote changes to Android and confirms each one.
 * The collections, the loaded account, the repository and the PlatformSync are instance state set
 * in onPerformSync and shared by every callback.
 */
package com.obvivex.tksuite.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.obvivex.tksuite.TKSuiteApplication;
import com.obvivex.tksuite.TkSuiteAccountManager;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.ContactSyncUnit;
import com.obvivex.tksuitesync.sync.Host;
import com.obvivex.tksuitesync.sync.PlatformSync;
import com.obvivex.tksuitesync.sync.PlatformSyncListener;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface;
import com.obvivex.tksuitesync.sync.SyncManager;
import com.obvivex.tksuitesync.sync.SyncUnit;
import com.obvivex.tksuitesync.sync.entities.Contact;
import com.obvivex.tksuitesync.sync.entities.ContactManager;
import com.obvivex.tksuitesync.sync.entities.ContactRepository;
import com.obvivex.tksuitesync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter implements PlatformSyncListener {

    private final Context mContext;
    private final AccountManager mAccountManager;

    private Account account;
    private AbstractTkSuiteAccount tkAccount;

    private ContactRepository repository;
    private ContactSyncUnit syncUnit;
    private PlatformSync sync;

    public ContactsSyncAdapter(Context context, boolean autoInitialize) {

        super(context, autoInitialize);
        mContext = context;

        mAccountManager = AccountManager.get(context);

    }

    /**
     * Queued remote changes; added and updated contacts are keyed by TK Suite contact id so a
     * repeat overwrites, while deletions are platform ids in a list that keeps repeats.
     * processRemoteUpdates empties all three.
     */
    private HashMap<String, Contact> addedContacts = new HashMap<>();
    private HashMap<String, Contact> updatedContacts = new HashMap<>();
    private List<String> deletedContacts = new ArrayList<>();

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {

        Logger.log("Contacts sync started");

        this.account = account;

        // A missing or non-numeric "port" user-data value makes Integer.parseInt throw before the
        // account is checked.
        Host host = new Host(mAccountManager.getUserData(account, "host"),
                Integer.parseInt(mAccountManager.getUserData(account, "port")));
        String username = mAccountManager.getUserData(account, "user");
        String password = mAccountManager.getPassword(account);
        String accountID = mAccountManager.getUserData(account, "id");

        Logger.log("Syncing for Account ID: " + accountID);

        TKSuiteApplication app = (TKSuiteApplication) getContext();
        TkSuiteAccountManager tkSuiteAccountManager = app.getTkSuiteAccountManager();
        SyncManager syncManager = app.getSyncManager();

        // Only a verified account is loaded and synced; otherwise no unit runs and the failure is
        // counted as an auth exception.
        if (tkSuiteAccountManager.verifyAccount(accountID, username, password, host)) {

            tkAccount = tkSuiteAccountManager.loadAccount(accountID);

            Logger.log("Loaded TK Account for contacts sync");

            List<SyncUnit> syncUnits = new ArrayList<>();

            // Unlike the calendar sync, no folder unit is added; contacts sync as one unit.
            repository = new ContactRepository();
            syncUnit = new ContactSyncUnit(repository, this);
            syncUnits.add(syncUnit);

            sync = new PlatformSync(tkAccount, syncUnits);
            Logger.log("Starting contacts platform sync");
            sync.sync(syncResult, syncManager);

        }
        else {
            Logger.log("Authentication for contacts sync failed");
            syncResult.stats.numAuthExceptions++;
        }

        Logger.log("Contacts sync done");

    }

    @Override
    public void add(String tkSuiteID) {

        Contact contact = repository.load(tkAccount, tkSuiteID);

        Logger.log("Retrieved contact for addition to Android: " + contact.firstName() + contact.lastName() + " - " + contact.id());

        // Contacts TK Suite reports as deleted are not queued, so they never reach Android through
        // add.
        if (!contact.isDeleted()) {

            Logger.log("Contact is not deleted, adding to the addition list");

            addedContacts.put(contact.id(), contact);

        }

    }

    @Override
    public void remove(String platformID) {

        Logger.log("Adding contact to deletion list, id:" + platformID);

        deletedContacts.add(platformID);

    }

    @Override
    public void replace(String platformID) {

        // The platform id is turned back into the TK Suite id through PlatformSync before the
        // contact is loaded.
        String tkSuiteID = sync.getTKSuiteIdForId(syncUnit.objectClass(), platformID);

        Contact contact = repository.load(tkAccount, tkSuiteID);

        Logger.log("Retrieved contact for replacement on Android: " + contact.firstName() + contact.lastName() + " - " + contact.id());

        if (!contact.isDeleted()) {

            Logger.log("Contact is not deleted, adding to the replacement list");

            // Updates are keyed by the TK Suite contact id, so this map's keys are a different
            // kind of id from the platform ids queued for deletion.
            updatedContacts.put(contact.id(), contact);

        }
        else {

            Logger.log("Contact is deleted, adding to the deletion list");

            // The platform id, not the TK Suite id, is queued here, as remove does.
            deletedContacts.add(platformID);

        }

    }

    /**
     * The account parameter is the TK Suite account passed to ContactManager, while this.account
     * is the Android account whose name scopes the device queries.
     */
    @Override
    public void processLocalChanges(AbstractTkSuiteAccount account) {

        PlatformSyncNotificationInterface syncNotification =
                ((TKSuiteApplication) getContext()).getSyncManager().getSyncNotification();

        Logger.log("Starting to retrieve changed contacts on Android");

        // A contact flagged as new on Android is sent with sync.add together with its map key;
        // every other changed contact goes to sync.replace.
        Map<String, Contact> changedContacts = ContactManager.getChangedContacts(mContext, account, repository, this.account.name);

        Logger.log("Finished retrieving changed contacts on Android");

        for (Map.Entry<String, Contact> contact : changedContacts.entrySet()) {

           if (contact.getValue().isNewAndroidObject()) {

               Logger.log("Adding contact to TK Suite: " + contact.getValue().firstName() + contact.getValue().lastName() + " - " + contact.getValue().id());

               sync.add(contact.getValue(), contact.getKey());

           }
           else {

               Logger.log("Replacing contact on TK Suite: " + contact.getValue().firstName() + contact.getValue().lastName() + " - " + contact.getValue().id());

               sync.replace(contact.getValue());

           }

        }

        Logger.log("Starting to retrieve deleted contacts on Android");

        // This local map shadows the deletedContacts field; its values are sent to TK Suite with
        // sync.remove, and its keys are used afterwards to delete the rows on Android.
        HashMap<String, Contact> deletedContacts = ContactManager.getDeletedContacts(mContext, account, repository, this.account.name);

        Logger.log("Finished retrieving deleted contacts on Android");

        for (Contact contact : deletedContacts.values()) {

            Logger.log("Removing contact on TK Suite: " + contact.firstName() + contact.lastName() + " - " + contact.id());

            sync.remove(contact);

        }

        // Keys are copied into a list because ContactManager.deleteContacts takes a list of ids;
        // with no deletions the list stays empty.
        List<String> contactsToDelete = new ArrayList<>();

        for (String id : deletedContacts.keySet()) {

            contactsToDelete.add(id);

        }

        Logger.log("Finally deleting contacts from android after deletion has been submitted to TK Suite");

        // Android rows are removed only after every removal has been passed to PlatformSync.
        ContactManager.deleteContacts(syncNotification, mContext, this.account.name, contactsToDelete);

        Logger.log("Cleaning dirty contacts after local changes have been committed to TK Suite");

        // cleanDirtyContacts runs last, after additions, replacements and deletions have been
        // handed to TK Suite.
        ContactManager.cleanDirtyContacts(mContext, this.account.name);

    }

    @Override
    public void processRemoteUpdates() {

        PlatformSyncNotificationInterface syncNotification =
                ((TKSuiteApplication) getContext()).getSyncManager().getSyncNotification();

        Logger.log("Starting to delete contacts on android");
        // Remote deletions are applied first, then each is confirmed with the class "contact" and
        // its platform id.
        ContactManager.deleteContacts(syncNotification, mContext, account.name, deletedContacts);
        Logger.log("Finished deleting contacts on android");

        for (String id : deletedContacts) {

            Logger.log("Confirming removal of contact, id: " + id);
            sync.confirmRemove("contact", id);

        }

        Logger.log("Starting to update contacts on android");
        ContactManager.updateContacts(syncNotification, mContext, account.name, updatedContacts);
        Logger.log("Finished updating contacts on android");

        for (Map.Entry<String, Contact> contact : updatedContacts.entrySet()) {

            Logger.log("Confirming replace of contact, id: " + contact.getKey());
            // confirmReplace takes no arguments and is called once per updated contact.
            sync.confirmReplace();

        }

        Logger.log("Starting to add contacts on android");
        // As with events, the returned map shadows the field; its entries, not the queued ones,
        // are confirmed, with the key as confirmAdd's second argument.
        HashMap<String, Contact> addedContacts = ContactManager.addContacts(syncNotification, mContext, account.name, this.addedContacts);
        Logger.log("Finished adding contacts on android");

        for (Map.Entry<String, Contact> contact : addedContacts.entrySet()) {

            Logger.log("Confirming addition of contact: " + contact.getValue().firstName() + contact.getValue().lastName() + " - " + contact.getValue().id());
            sync.confirmAdd(contact.getValue(), contact.getKey());

        }

        // The queues outlive one sync on this instance, so they are emptied to keep the next run
        // from replaying them; cleanDirtyContacts then runs after all Android writes of this pass.
        deletedContacts.clear();
        this.addedContacts.clear();
        updatedContacts.clear();

        Logger.log("Cleaning dirty contacts after deletion, update and addition on android");
        ContactManager.cleanDirtyContacts(mContext, account.name);

    }

}
