/*
 * Declares static Java entry points into the tksuite-jni native library, which the static block
 * loads when the class is initialized. Records are passed as int values: create and fetch calls
 * return an int, and the later calls for that kind of record take it back, usually as the first
 * argument. Database-level calls take a separate database int. Save and delete calls take an extra
 * access int first. Apart from ints, the only data crossing the boundary are strings, string
 * arrays, byte arrays and the sync listener.
 */
package com.obvivex.tksuitesync.sync.jni;

import com.obvivex.tksuitesync.sync.PlatformSyncListener;

/**
 * Every member is static, so callers go through the class name and never need an instance.
 */
public class TKSuiteJNI {

    /* Global */
    public native static void setupBaseDirectory(String path);

    /* Database */
    public native static void databaseTransactionBegin(int databaseHandle);
    /**
     * Commit and rollback take the same kind of database int that transactionBegin receives, so a
     * transaction opened on one int is closed on that same int.
     */
    public native static void databaseTransactionCommit(int databaseHandle);
    public native static void databaseTransactionRollback(int databaseHandle);

    /* Mapping */
    public native static int     mappingPrepare(int databaseHandle, String accountId, String entityName);
    /**
     * Returns nothing, so any sync list it builds can reach Java only through callbacks on the
     * supplied PlatformSyncListener. The last local anchor is an int here, while
     * mappingSaveAnchors takes anchors as strings, so callers convert between the two forms.
     */
    public native static void    mappingBuildSyncList(int databaseHandle, String objectClass, String pkField, int lastLocalAnchor, int deviceId, PlatformSyncListener listener);
    /**
     * The two lookups mirror each other and take objectClass before deviceId, whereas mappingMap
     * and mappingUnmap take deviceId first.
     */
    public native static String  mappingLuidForGuid(int databaseHandle, String objectClass, int deviceId, String guid);
    public native static String  mappingGuidForLuid(int databaseHandle, String objectClass, int deviceId, String luid);
    public native static void    mappingAdjustSyncLastDeviceId(int databaseHandle, String objectClass, int deviceId, String pkField, String guid);
    /**
     * guid comes before luid and both are strings, so swapped arguments still compile.
     */
    public native static void    mappingMap(int databaseHandle, int deviceId, String objectClass, String guid, String luid);
    /**
     * Unmapping needs only the luid, while mapping needs both ids.
     */
    public native static void    mappingUnmap(int databaseHandle, int deviceId, String objectClass, String luid);
    /**
     * Anchors come back as a string array, but mappingSaveAnchors takes local and remote as two
     * separate strings.
     */
    public native static String[] mappingLoadAnchors(int databaseHandle, int deviceId, String objectClass);
    public native static void    mappingSaveAnchors(int databaseHandle, int deviceId, String objectClass, String local, String remote);

    /* Folder */
    public native static int    folderCreate(int databaseHandle, String folderId);
    /**
     * folderDestroy takes only the folder int, while folderDelete and folderSave also take a
     * database or access int and return an int the caller can check.
     */
    public native static void   folderDestroy(int folderHandle);
    public native static int    folderDelete(int databaseHandle, int folderHandle);
    /**
     * Works from a folder id string rather than a folder int, so rights can be checked without
     * creating a folder first.
     */
    public native static int    folderCheckRight(int databaseHandle, String folderId, int right);
    public native static String folderName(int folderHandle);
    public native static String folderColorString(int folderHandle);
    public native static String folderObjectClass(int folderHandle);
    public native static int    folderSave(int accessHandle, int folderHandle);

    /* Account */
    public native static int    accountCreate(String login, String password, String accountId, boolean withDatabases);
    /**
     * accountDestroy and accountUserId take the int that accountCreate returns.
     */
    public native static void   accountDestroy(int accountHandle);
    public native static String accountUserId(int accountHandle);

    /* Contact */
    public native static int    contactCreate(int databaseHandle, String contactId);
    /**
     * Returns a String, not the int that contactCreate returns, so its result cannot be passed
     * straight to the contact accessors.
     */
    public native static String contactCreateNew(int databaseHandle);
    public native static void   contactDestroy(int contactHandle);
    /**
     * The photo crosses the boundary as raw bytes in both directions, through contactPhoto and
     * contactSetPhoto.
     */
    public native static byte[] contactPhoto(int contactHandle);
    public native static String contactFirstName(int contactHandle);
    public native static String contactMiddleName(int contactHandle);
    public native static String contactLastName(int contactHandle);
    public native static String contactTitle(int contactHandle);
    public native static String contactCompany(int contactHandle);
    public native static String contactPosition(int contactHandle);
    public native static String contactBirthday(int contactHandle);
    public native static String contactNote(int contactHandle);
    public native static void   contactSetPhoto(int contactHandle, byte[] photo);
    public native static void   contactSetFirstName(int contactHandle, String name);
    public native static void   contactSetMiddleName(int contactHandle, String name);
    public native static void   contactSetLastName(int contactHandle, String name);
    public native static void   contactSetTitle(int contactHandle, String title);
    public native static void   contactSetCompany(int contactHandle, String company);
    public native static void   contactSetPosition(int contactHandle, String position);
    public native static void   contactSetBirthday(int contactHandle, String birthday);
    public native static void   contactSetNote(int contactHandle, String note);
    /**
     * contactSave and contactDelete take an access int before the contact int, while the accessors
     * take the contact int alone.
     */
    public native static void   contactSave(int accessHandle, int contactHandle);
    /**
     * Returns an int rather than a boolean, so callers compare it with a number.
     */
    public native static int    contactIsDeleted(int contactHandle);
    public native static void   contactDelete(int accessHandle, int contactHandle);
    /**
     * These counts pair with the index parameter of addressFetch and communicationFetch.
     */
    public native static int    contactNumberOfAddresses(int contactHandle);
    public native static int    contactNumberOfCommunications(int contactHandle);

    /* Address */
    public native static int    addressCreate();
    /**
     * addressCreate receives no contact int, so the only call declared here that links a new
     * address to a contact is addressAddToContact. addressFetch instead reads an entry of an
     * existing contact by index.
     */
    public native static void   addressDestroy(int addressHandle);
    public native static int    addressFetch(int contactHandle, int index);
    public native static String addressId(int addressHandle);
    /**
     * Kind crosses as an int, matching addressSetKind.
     */
    public native static int    addressKind(int addressHandle);
    public native static String addressDescription(int addressHandle);
    public native static String addressStreet(int addressHandle);
    public native static String addressCity(int addressHandle);
    public native static String addressCountry(int addressHandle);
    public native static String addressProvince(int addressHandle);
    public native static String addressZip(int addressHandle);
    public native static void   addressSetKind(int addressHandle, int kind);
    public native static void   addressSetDescription(int addressHandle, String description);
    public native static void   addressSetStreet(int addressHandle, String street);
    public native static void   addressSetCountry(int addressHandle, String country);
    public native static void   addressSetProvince(int addressHandle, String province);
    public native static void   addressSetCity(int addressHandle, String city);
    public native static void   addressSetZip(int addressHandle, String zip);
    public native static void   addressAddToContact(int addressHandle, int contactHandle);

    /* Communication */
    public native static int    communicationCreate();
    /**
     * communicationCreate and communicationFetch follow the address pattern: one takes no
     * arguments, the other takes a contact int and an index.
     */
    public native static void   communicationDestroy(int communicationHandle);
    public native static int    communicationFetch(int contactHandle, int index);
    public native static String communicationId(int communicationHandle);
    public native static int    communicationKind(int communicationHandle);
    public native static String communicationNumber(int communicationHandle);
    public native static String communicationRealNumber(int communicationHandle);
    public native static int    communicationType(int communicationHandle);
    /**
     * Unlike the other setters, communicationSetKind and communicationSetType return an int.
     */
    public native static int    communicationSetKind(int communicationHandle, int kind);
    public native static void   communicationSetNumber(int communicationHandle, String number);
    public native static void   communicationSetRealNumber(int communicationHandle, String realNumber);
    public native static int    communicationSetType(int communicationHandle, int type);
    public native static void   communicationAddToContact(int communicationHandle, int contactHandle);

    /* Event */
    public native static int    eventCreate(int databaseHandle, String eventId);
    public native static void   eventDestroy(int eventHandle);
    public native static String eventFolderId(int eventHandle);
    /**
     * Like contactIsDeleted, this returns an int rather than a boolean.
     */
    public native static int    eventIsDeleted(int eventHandle);
    public native static String eventStartDate(int eventHandle);
    public native static String eventEndDate(int eventHandle);
    public native static String eventSummary(int eventHandle);
    public native static String eventDescription(int eventHandle);
    public native static String eventLocation(int eventHandle);
    /**
     * Pairs with alarmFetch, which takes the event int and an index.
     */
    public native static int    eventNumberOfAlarms(int eventHandle);
    /**
     * Recurrence comes back through separate calls: rule, count, interval and day mask as ints,
     * and the end date as a string.
     */
    public native static int    eventRecurrenceRule(int eventHandle);
    public native static int    eventRecurrenceCount(int eventHandle);
    public native static String eventRecurrenceEndDate(int eventHandle);
    public native static int    eventRecurrenceInterval(int eventHandle);
    public native static int    eventRecurrenceDayMask(int eventHandle);
    /**
     * eventSave and eventDelete take an access int first, as the contact and folder save calls do.
     */
    public native static void   eventSave(int accessHandle, int eventHandle);
    public native static void   eventDelete(int accessHandle, int eventHandle);

    /* Alarm */
    public native static int    alarmFetch(int eventHandle, int index);
    /**
     * alarmStart and alarmTrigger return ints, while alarmId and alarmUserId return strings.
     */
    public native static int    alarmStart(int alarmHandle);
    public native static int    alarmTrigger(int alarmHandle);
    public native static String alarmId(int alarmHandle);
    public native static String alarmUserId(int alarmHandle);

    /* Sync Manager */
    public native static void   syncmanagerStartSync(int syncSessionHandle, int syncmanagerHandle, String syncUrl, String[] folders);
    public native static int    syncmanagerProcessResponseData(int syncmanagerHandle, int syncSessionHandle, byte[] data);
    /**
     * Returns the session int that startSync, processResponseData, the progress and URI getters
     * and destroySession take.
     */
    public native static int    syncmanagerCreateSession(int syncmanagerHandle);
    public native static void   syncmanagerDestroySession(int syncSessionHandle);
    /**
     * Takes no session or manager argument.
     */
    public native static byte[] syncmanagerGetDataToSend();
    /**
     * Progress and its maximum are separate ints. A caller computing a fraction with integer
     * division gets an ArithmeticException if the maximum is zero.
     */
    public native static int    syncmanagerGetSessionProgress(int syncSessionHandle);
    public native static int    syncmanagerGetSessionProgressMax(int syncSessionHandle);
    public native static String syncmanagerGetSessionURI(int syncSessionHandle);
    public native static String syncmanagerGetSessionTargetUri(int syncSessionHandle);
    public native static String syncmanagerFormat();

    static {
        // Runs once, when the class is initialized. If the library cannot be loaded,
        // UnsatisfiedLinkError escapes here and the class stays unusable, so no native method can
        // run without the library.
        System.loadLibrary("tksuite-jni");
    }
}
