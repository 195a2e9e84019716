// Stand-in for the phone's contacts provider (authority com.android.contacts): raw_contacts, data and
// phone_lookup on SQLite, with the provider's dirty/deleted bookkeeping for writes not made by a sync adapter.
package com.obvivex.stubs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Contacts store with one contact per raw contact (a data row's contact_id is its raw_contact_id).
 * Writes whose Uri lacks caller_is_syncadapter=true mark the raw contacts they touch dirty, and a
 * raw contact delete then only flags the row deleted; with the mark, deletes remove the rows.
 */
public class ContactsProvider extends SqlProvider {
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String NAME = "vnd.android.cursor.item/name";

    @Override
    protected String[] schema() {
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        data.append(", data15 BLOB");
        for (int i = 1; i <= 4; i++) {
            data.append(", data_sync").append(i).append(" TEXT");
        }
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, sourceid TEXT, dirty INTEGER NOT NULL DEFAULT 0,"
                        + " deleted INTEGER NOT NULL DEFAULT 0)",
                data.append(")").toString()
        };
    }

    private static boolean bySyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter("caller_is_syncadapter", false);
    }

    private static boolean isRawContacts(String table) {
        return table.equals("raw_contacts");
    }

    /** Sets dirty on the raw contacts owning the data rows that match the selection. */
    private void markParentsDirty(String dataWhere, String[] args) {
        db().execSQL("UPDATE raw_contacts SET dirty = 1 WHERE _id IN (SELECT raw_contact_id FROM data WHERE "
                + dataWhere + ")", args == null ? new Object[0] : args);
    }

    /** Copies the values, adding dirty=1 to a raw contact write without the mark unless it sets dirty itself. */
    private static ContentValues withDirty(Uri uri, String table, ContentValues values) {
        ContentValues copy = values == null ? new ContentValues() : new ContentValues(values);
        if (isRawContacts(table) && !bySyncAdapter(uri) && !copy.containsKey("dirty")) {
            copy.put("dirty", 1);
        }
        if (!isRawContacts(table) && copy.containsKey("raw_contact_id")) {
            copy.put("contact_id", copy.getAsLong("raw_contact_id"));
        }
        return copy;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && segments.get(0).equals("phone_lookup")) {
            return phoneLookup(segments.get(1), projection);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** display_name and _id (contact id) of the not deleted contacts with a phone row equal to the number. */
    private Cursor phoneLookup(String number, String[] projection) {
        String matches = "SELECT r._id AS _id, NULLIF(TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')), '')"
                + " AS display_name FROM raw_contacts r JOIN data p ON p.raw_contact_id = r._id"
                + " LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "'"
                + " WHERE r.deleted = 0 AND p.mimetype = '" + PHONE + "' AND p.data1 = ? GROUP BY r._id";
        String columns = projection == null ? "display_name, _id" : String.join(", ", projection);
        return db().rawQuery("SELECT " + columns + " FROM (" + matches + ") ORDER BY _id", new String[]{number});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        Uri row = super.insert(uri, withDirty(uri, table, values));
        if (!isRawContacts(table) && !bySyncAdapter(uri)) {
            markParentsDirty("_id = ?", new String[]{row.getLastPathSegment()});
        }
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        ContentValues copy = withDirty(uri, table, values);
        boolean mark = !isRawContacts(table) && !bySyncAdapter(uri);
        if (mark) {
            markParentsDirty(where(uri, selection), selectionArgs);
        }
        int count = super.update(uri, copy, selection, selectionArgs);
        if (mark && copy.containsKey("raw_contact_id")) {
            markParentsDirty("raw_contact_id = ?", new String[]{copy.getAsString("raw_contact_id")});
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        if (isRawContacts(table)) {
            if (!bySyncAdapter(uri)) {
                ContentValues flags = new ContentValues();
                flags.put("deleted", 1);
                flags.put("dirty", 1);
                return db().update(table, flags, where, selectionArgs);
            }
            db().delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", selectionArgs);
        } else if (!bySyncAdapter(uri)) {
            markParentsDirty(where, selectionArgs);
        }
        return super.delete(uri, selection, selectionArgs);
    }
}
