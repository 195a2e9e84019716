/*
 * Moves contacts between the Android contacts provider and TK Suite contact objects for one
 * account of this app's account type. On the way out, addContacts, updateContacts and
 * deleteContacts queue provider operations in a BatchOperation, post a progress notification per
 * contact, and flush the batch whenever it holds 50 or more operations and once more at the end.
 * On the way in, getChangedContacts and getDeletedContacts read raw contacts flagged dirty and
 * resolve them to TK Suite contacts, writing new ids back into SOURCE_ID and SYNC1 so later passes
 * can match the rows. cleanDirtyContacts resets the dirty flag on every dirty row of the account,
 * so both reads must come before it or they find nothing.
 */
package com.obvivex.tksuitesync.sync.entities;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.BatchOperation;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface.SyncObjectClass;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface.SyncOperation;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface.SyncPhase;
import com.obvivex.tksuitesync.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for managing contacts sync related operations
 */
public class ContactManager {
    /**
     * Add operations for the provided list of contacts into the Android database (in batch put mode)
     *
     * @param ctx         ctx
     * @param accountName accountName
     * @param contacts    contacts
     * @return the added contacts, keyed by raw contact id
     */
    public static synchronized HashMap<String, Contact> addContacts(PlatformSyncNotificationInterface platformSyncNotificationInterface, Context ctx, String accountName, HashMap<String, Contact> contacts) {
        ContentResolver resolver = ctx.getContentResolver();
        // The batch is bound to the contacts provider authority, so every operation queued here
        // goes to that provider when execute runs.
        BatchOperation batchOperation = new BatchOperation(ctx, resolver, ContactsContract.AUTHORITY);
        // Results are merged across flushes, because each execute only yields the results of the
        // operations it applied.
        HashMap<String, Contact> addedContacts = new HashMap<String, Contact>();
        int countOfOperations = 0;
        for (Contact contact : contacts.values()) {
            // The counter is 1-based, so the notification reports progress as 1 of N up to N of N,
            // where N is contacts.size().
            ++countOfOperations;
            Logger.log("Adding contact to Android database via batch operation: " + contact.firstName() + contact.lastName() + " - " + contact.id());
            addContact(ctx, accountName, contact, batchOperation);
            platformSyncNotificationInterface.postNotification(SyncPhase.PushAndroidChanges, SyncOperation.Add, SyncObjectClass.Contact, contacts.size(), countOfOperations);
            // The size check runs only after a whole contact has been queued, and one contact may
            // queue several operations, so a flush can hold more than 50; with 48 queued and a
            // contact adding 6, it flushes at 54.
            if (batchOperation.size() >= 50) {
                addedContacts.putAll(getContactsFromResults(batchOperation.execute(), resolver, contacts));
                Logger.log("apply batch");
            }
        }

        // The final flush applies whatever remains below the threshold; getContactsFromResults
        // turns a null result array into an empty map.
        addedContacts.putAll(getContactsFromResults(batchOperation.execute(), resolver, contacts));
        Logger.log("apply batch");

        // Contacts whose inserted raw contact row could not be read back, or lacked an id, are
        // absent from this map.
        return addedContacts;
    }

    /**
     * Follows the same batching and progress scheme as addContacts but returns nothing. Each
     * contact's old data rows are deleted at once through the resolver inside updateContact,
     * outside the batch, while the new rows are only queued, so the deletion takes effect before
     * the matching inserts are applied.
     */
    public static synchronized void updateContacts(PlatformSyncNotificationInterface platformSyncNotificationInterface, Context ctx, String accountName, HashMap<String, Contact> contacts) {
        ContentResolver resolver = ctx.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(ctx, resolver, ContactsContract.AUTHORITY);
        int countOfOperations = 0;

        for (Contact contact : contacts.values()) {
            ++countOfOperations;
            Logger.log("Updating contact to Android database via batch operation: " + contact.firstName() + contact.lastName() + " - " + contact.id());
            // A contact with no raw contact for its id in this account is added instead, so this
            // loop can also create raw contacts.
            updateContact(ctx, resolver, accountName, contact, batchOperation);
            platformSyncNotificationInterface.postNotification(SyncPhase.PushAndroidChanges, SyncOperation.Update, SyncObjectClass.Contact, contacts.size(), countOfOperations);
            if (batchOperation.size() >= 50) {
                batchOperation.execute();
                Logger.log("apply batch");
            }
        }

        batchOperation.execute();
        Logger.log("apply batch");
    }

    /**
     * The list holds raw contact ids as decimal strings, not TK Suite ids; deleteContact parses
     * each with Long.parseLong, so a non-numeric entry throws and ends the loop, leaving the
     * operations queued since the last flush unapplied.
     */
    public static synchronized void deleteContacts(PlatformSyncNotificationInterface platformSyncNotificationInterface, Context ctx, String accountName, List<String> contacts) {
        ContentResolver resolver = ctx.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(ctx, resolver, ContactsContract.AUTHORITY);

        int countOfOperations = 0;
        for (String rawContactId : contacts) {
            ++countOfOperations;
            Logger.log("Deleting contact from Android database via batch operation, id: " + rawContactId);
            deleteContact(ctx, resolver, accountName, rawContactId, batchOperation);
            // Progress uses the list size, so duplicate ids in the list are counted and queued
            // twice.
            platformSyncNotificationInterface.postNotification(SyncPhase.PushAndroidChanges, SyncOperation.Delete, SyncObjectClass.Contact, contacts.size(), countOfOperations);
            if (batchOperation.size() >= 50) {
                batchOperation.execute();
                Logger.log("apply batch");
            }
        }

        batchOperation.execute();
        Logger.log("apply batch");
    }

    // ** note the disconnect between raw contact Ids and content URI Ids
    private static HashMap<String, Contact> getContactsFromResults(ContentProviderResult[] results, ContentResolver cr, HashMap<String, Contact> contacts) {
        // Each inserted raw contact row is read back by its result URI to learn its raw _ID and
        // SOURCE_ID, which the batch results do not hold directly.
        HashMap<String, Contact> addedContacts = new HashMap<>();
        // A null result array gives an empty map rather than an exception.
        if (results != null) {
            for (ContentProviderResult result : results) {
                // Only raw contact inserts are read back; results for data row inserts are
                // skipped, so each new contact costs one query.
                if (result.uri.toString().contains("raw_contacts")) {
                    // Build a new map keyed by the raw contact id of each inserted row, found through its source id
                    Cursor c = cr.query(result.uri, null, null, null,
                            null);
                    try {
                        // An empty cursor, for example a row already gone, adds nothing for this
                        // result.
                        if (c.moveToFirst()) {
                            String rawId = c.getString(c.getColumnIndex(ContactsContract.RawContacts._ID));
                            String sourceId = c.getString(c.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
                            // The lookup uses the source id read back from the row, so the input
                            // map must be keyed by the same id the raw contact was created with.
                            // Otherwise a null contact is stored under the raw id.
                            // A row missing either id is left out of the result.
                            if (!TextUtils.isEmpty(rawId) && !TextUtils.isEmpty(sourceId)) {
                                addedContacts.put(rawId, contacts.get(sourceId));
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

        return addedContacts;
    }

    private static Communication processChangedCommunication(Contact contact, Cursor c, String syncId, String mimeType) {
        // The communication comes from CommunicationUtils.getCommunication, looked up by the SYNC1
        // value; its fields are then filled from the row according to the mime type. Any other
        // mime type returns it unfilled, though getChangedContacts only passes phone, email and
        // website rows.
        Communication communication = CommunicationUtils.getCommunication(contact, syncId);
        if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
            // phone number
            CommunicationUtils.fillInPhone(c, communication);
        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
            // email
            CommunicationUtils.fillInEmail(c, communication);
        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
            // web site
            CommunicationUtils.fillInWebSite(c, communication);
        }
        return communication;
    }

    private static Address processChangedAddresses(Contact contact, Cursor c, String syncId) {
        // A row flagged by capturedAddressBug yields null, and the caller then writes no SYNC1 id
        // for that row.
        if (AddressUtils.capturedAddressBug(c)) {
            return null;
        }
        // The address is looked up by its SYNC1 value; each fillIn call below copies one field
        // from the current data row onto it.
        Address address = AddressUtils.getAddress(contact, syncId);

        // City
        AddressUtils.fillInCity(c, address);

        // Country
        AddressUtils.fillInCountry(c, address);

        // Region
        AddressUtils.fillInProvince(c, address);

        // Street
        AddressUtils.fillInStreet(c, address);

        // Zip code
        AddressUtils.fillInZip(c, address);

        // Type
        AddressUtils.fillInType(c, address);

        return address;
    }

    private static void processChangedNames(Contact contact, Cursor c) {
        // Given name
        ContactUtils.fillInGivenName(c, contact);

        // Family name
        ContactUtils.fillInFamilyName(c, contact);

        // Middle name
        ContactUtils.fillInMiddleName(c, contact);

        // Title
        ContactUtils.fillInTitle(c, contact);
    }

    private static void processChangedNote(Contact contact, Cursor c) {
        // Note, company and birthday rows are each copied by a single ContactUtils call onto the
        // contact.
        ContactUtils.fillInNote(c, contact);
    }

    private static void processChangedCompany(Contact contact, Cursor c) {
        ContactUtils.fillInCompany(c, contact);
    }

    private static void processChangedBirthday(Contact contact, Cursor c) {
        // Every Event row goes through this call, not only the birthday kind; what is copied is
        // decided inside ContactUtils.
        ContactUtils.fillInBirthday(c, contact);
    }

    /**
     * Collects the dirty, not deleted raw contacts of the account from the Android database and fills the matching
     * TK Suite contacts from their data rows. A raw contact without source id gets the id of a newly created TK Suite
     * contact, and data rows without a sync1 value get the id of their newly created address or communication.
     *
     * @param ctx         ctx
     * @param account     account
     * @param accountName accountName
     * @return a hashmap where the raw contact id is the key
     */
    public static Map<String, Contact> getChangedContacts(Context ctx, AbstractTkSuiteAccount account, ContactRepository contactRepository, String accountName) {
        final ContentResolver cr = ctx.getContentResolver();
        HashMap<String, Contact> contacts = new HashMap<String, Contact>();

        Logger.log("Retrieving changed contacts from the Android database");

        // The selection args "1" and "0" select rows that are dirty and not deleted; dirty deleted
        // rows are handled by getDeletedContacts instead.
        Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                null,
                ContactsContract.RawContacts.ACCOUNT_TYPE + "=? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " + ContactsContract.RawContacts.DIRTY + "=? AND " + ContactsContract.RawContacts.DELETED + "=?",
                new String[]{Constants.ACCOUNT_TYPE, accountName, "1", "0"},
                null);
        while (c.moveToNext()) {
            String sourceContactId = c.getString(c.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
            String rawContactId = c.getString(c.getColumnIndex(ContactsContract.RawContacts._ID));
            Logger.log("Trying to load changed contact from TK Suite database, rawId/sourceId: " + rawContactId + "/" + sourceContactId);
            // The contact is fetched before the empty check, so for a raw contact never synced the
            // returned object is treated as new and its id becomes the SOURCE_ID.
            Contact contact = ContactUtils.getContact(contactRepository, account, sourceContactId);
            if (TextUtils.isEmpty(sourceContactId)) {
                Logger.log("sourceContactId was empty, creating new TK Suite contact");
                contact.setNewAndroidObject(true);
                // The SOURCE_ID is written at once, so later passes and lookupRawContact can find
                // this raw contact by the contact's id.
                updateSourceIdMapping(cr, rawContactId, contact.id());
            }
            // A raw contact without an _ID is left out of the result, and its data rows are never
            // read.
            if (!TextUtils.isEmpty(rawContactId)) {
                Logger.log("Retrieving changed communications for contact: " + contact.firstName() + contact.lastName() + " - " + contact.id());
                Cursor dataCursor = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{rawContactId}, null);
                while (dataCursor.moveToNext()) {
                    // SYNC1 holds the TK Suite id of the address or communication a data row
                    // belongs to; empty means the row has not been synced yet.
                    String syncId = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.SYNC1));
                    String mimeType = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                    Logger.log("Checking changed communication, SYNC_ID/mimeType: " + syncId + "/" + mimeType);
                    // Data rows without a mime type are skipped, as are mime types not listed
                    // below.
                    if (!TextUtils.isEmpty(mimeType)) {
                        if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                            Address address = null;
                            Logger.log("Processing changed address");
                            address = processChangedAddresses(contact, dataCursor, syncId);
                            // Both checks are needed: a row that already has a SYNC1 keeps it, and
                            // a null address from processChangedAddresses has no id to write.
                            if (TextUtils.isEmpty(syncId) && address != null) {
                                Logger.log("Changed address didn't have a SYNC_ID, adding the newly generated address SYNC_ID to Android database: " + address.id());
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.Data.SYNC1, address.id());
                                // The update matches the data row's own _ID from the current
                                // cursor position, so only this one row gets the new SYNC1.
                                cr.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + "=?", new String[]{dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data._ID))});
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                            Logger.log("Processing changed name");
                            processChangedNames(contact, dataCursor);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                            Logger.log("Processing changed note");
                            processChangedNote(contact, dataCursor);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            Logger.log("Processing changed company");
                            processChangedCompany(contact, dataCursor);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                            Logger.log("Processing changed birthday");
                            processChangedBirthday(contact, dataCursor);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                || mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                || mimeType.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                            Logger.log("Processing changed communication");
                            Communication communication = processChangedCommunication(contact, dataCursor, syncId, mimeType);
                            // Unlike the address branch there is no null check here, because
                            // processChangedCommunication returns the communication it obtained.
                            if (TextUtils.isEmpty(syncId)) {
                                Logger.log("Changed communication didn't have a SYNC_ID, adding the newly generated communication SYNC_ID to the Android database: " + communication.id());
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.Data.SYNC1, communication.id());
                                cr.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + "=?", new String[]{dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data._ID))});
                            }
                        }
                    }
                }
                // The contact is stored only after all its data rows are applied, keyed by the raw
                // contact id, not by the TK Suite id.
                contacts.put(rawContactId, contact);

                if (dataCursor != null) {
                    dataCursor.close();
                }
            }
        }
        c.close();

        return contacts;
    }

    /**
     * Writes the TK Suite contact id into SOURCE_ID of the one raw contact matched by its _ID;
     * this link is what lookupRawContact and getDeletedContacts later rely on.
     */
    private static void updateSourceIdMapping(ContentResolver cr, String rawId, String sourceContactId) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.SOURCE_ID, sourceContactId);
        Logger.log("Updating SYNC_ID for contact, rawId/SYNC_ID: " + rawId + "/" + sourceContactId);
        cr.update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts._ID + "=?", new String[]{rawId});
    }

    /**
     * Returns the account's raw contacts that are both dirty and deleted, keyed by raw contact id,
     * with each TK Suite contact loaded from the repository by its SOURCE_ID.
     */
    public static HashMap<String, Contact> getDeletedContacts(Context ctx, AbstractTkSuiteAccount account, ContactRepository contactRepository, String accountName) {
        final ContentResolver cr = ctx.getContentResolver();
        HashMap<String, Contact> contacts = new HashMap<String, Contact>();

        Logger.log("Retrieving deleted contacts from Android database");

        Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                null,
                ContactsContract.RawContacts.ACCOUNT_TYPE + "=? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " + ContactsContract.RawContacts.DIRTY + "=? AND " + ContactsContract.RawContacts.DELETED + "=?",
                new String[]{Constants.ACCOUNT_TYPE, accountName, "1", "1"},
                null);
        while (c.moveToNext()) {
            String sourceContactId = c.getString(c.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
            String rawContactId = c.getString(c.getColumnIndex(ContactsContract.RawContacts._ID));
            // A deleted row without SOURCE_ID was never linked to a TK Suite contact, so it is
            // skipped.
            if (!TextUtils.isEmpty(sourceContactId) && !TextUtils.isEmpty(rawContactId)) {
                Logger.log("Loading deleted contact from TK Suite database, sourceId/rawId: " + sourceContactId + "/" + rawContactId);
                Contact contact = contactRepository.load(account, sourceContactId);
                Logger.log("Adding deleted contact to list: " + contact.firstName() + contact.lastName() + " - " + contact.id());
                contacts.put(rawContactId, contact);
            }
        }
        c.close();

        return contacts;
    }

    /**
     * Resets DIRTY to 0 on every dirty raw contact of this account type and name, deleted or not;
     * rows of other accounts are untouched.
     */
    public static void cleanDirtyContacts(Context ctx, String accountName) {
        final ContentResolver cr = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DIRTY, "0");
        Logger.log("Cleaning dirty contacts in Android database");
        cr.update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts.ACCOUNT_TYPE + "=? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " + ContactsContract.RawContacts.DIRTY + "=?", new String[]{Constants.ACCOUNT_TYPE, accountName, "1"});
    }


    /**
     * Add operations for the provided contact into the android database into a specific account
     *
     * @param ctx         ctx
     * @param accountName accountName
     * @param contact     contact
     * @param batchOperation batch
     */
    private static void addContact(Context ctx, String accountName, Contact contact, BatchOperation batchOperation) {
        // Create our RawContact
        ContactOperations contactOperations = ContactOperations.createNewContact(ctx, contact.id(), accountName, batchOperation);
        // The data rows are queued through the ContactOperations object returned for the new raw
        // contact, after the raw contact operation itself.
        addContactData(ctx, accountName, contact, batchOperation, contactOperations);
    }

    /**
     * Shared by the add and update paths; it queues name, note, photo, each address, each
     * communication, company and birthday, in that order. A contact with no addresses or
     * communications skips those loops.
     */
    private static void addContactData(Context ctx, String accountName, Contact contact, BatchOperation batchOperation, ContactOperations contactOperations) {
        Logger.log("Adding contact name: " + contact.firstName() + contact.lastName() + " - " + contact.id());
        contactOperations.addName(contact.firstName(), contact.lastName(), contact.middleName(), contact.title());
        contactOperations.addNote(contact.note());
        contactOperations.addPhoto(contact.photo());

        // The counts are read once before each loop, and each item is fetched by its index.
        int addressCount = contact.numberOfAddresses();
        for (int i = 0; i < addressCount; i++) {
            Address address = contact.getAddress(i);
            Logger.log("Adding contact address: " + address.id());
            contactOperations.addAddress(address);
        }

        int communicationCount = contact.numberOfCommunications();
        for (int i = 0; i < communicationCount; i++) {
            // Communications reuse the address log text, so the log line alone does not tell the
            // two kinds apart.
            Logger.log("Adding contact address: " + contact.getCommunication(i).id());
            contactOperations.addCommunication(contact.getCommunication(i));
        }
        contactOperations.addCompany(contact.company(), contact.position());
        contactOperations.addBirthday(contact.birthday());
    }

    /**
     * Updates a contact in the Android address book: the data of the existing raw contact is deleted and written
     * again, or the contact is added if no raw contact exists for its source id
     *
     * @param ctx         ctx
     * @param resolver    resolver
     * @param accountName accountName
     * @param contact     contact
     * @param batchOperation batch
     */
    private static void updateContact(Context ctx, ContentResolver resolver, String accountName, Contact contact, BatchOperation batchOperation) {
        // lookupRawContact returns 0 when no raw contact carries this source id in the account,
        // and 0 is taken as not found.
        long rawContactId = lookupRawContact(resolver, accountName, contact.id());
        if (rawContactId == 0) {
            addContact(ctx, accountName, contact, batchOperation);
        } else {
            // The old data rows are deleted before the new ones are queued, so fields removed on
            // the TK Suite side do not survive on the device.
            clearContactData(resolver, rawContactId);

            // Re-create our RawContact
            ContactOperations contactOperations = ContactOperations.updateExistingContact(ctx, rawContactId, batchOperation);
            addContactData(ctx, accountName, contact, batchOperation, contactOperations);
        }
    }

    private static void deleteContact(Context ctx, ContentResolver resolver, String accountName, String uid, BatchOperation batchOperation) {
        // The uid is the raw contact id as a decimal string; a non-numeric value throws
        // NumberFormatException.
        ContactOperations.deleteExistingContact(ctx, Long.parseLong(uid), batchOperation);
    }

    private static void clearContactData(ContentResolver resolver, long id) {
        // Deletes every data row of the raw contact but keeps the raw contact row itself, so its
        // id and SOURCE_ID stay the same for the re-created data.
        resolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(id)});
    }

    private static long lookupRawContact(ContentResolver resolver, String accountName, String sourceId) {
        // Stays 0 when nothing matches, which updateContact reads as an instruction to add the
        // contact.
        long id = 0;
        // The match uses account type, source id and account name, since every account of the
        // type has its own copy of a contact. Only the first matching row is used.
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.ACCOUNT_TYPE + "='" + Constants.ACCOUNT_TYPE + "' AND " + ContactsContract.RawContacts.SOURCE_ID + "=?"
                        + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?",
                new String[]{sourceId, accountName},
                null);
        try {
            if (c.moveToFirst()) {
                // Column 0 is the raw contact _ID, since the projection asks for that column only.
                id = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }
}
