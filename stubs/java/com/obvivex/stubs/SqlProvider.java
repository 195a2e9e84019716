// Stand-in for the phone's system content providers (contacts, calendar): a generic ContentProvider
// on an in-memory SQLite database, which the concrete stand-ins extend with their tables.
package com.obvivex.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A ContentProvider over SQLite tables. Uris have the form content://authority/table[/id]: the first
 * path segment names the table, an optional numeric second segment adds "_id = id" to the selection.
 * Query parameters are ignored here; subclasses may read them in their write hooks.
 */
public abstract class SqlProvider extends ContentProvider {
    /** The newest store of each provider class; a new one closes the one before (a test's discarded store). */
    private static final Map<Class<?>, SQLiteOpenHelper> LATEST = new HashMap<>();

    private final Set<String> tables = new HashSet<>();
    private SQLiteOpenHelper helper;

    /** The CREATE TABLE statements of this provider's tables. */
    protected abstract String[] schema();

    @Override
    public boolean onCreate() {
        final String[] ddl = schema();
        for (String statement : ddl) {
            tables.add(statement.trim().split("[\\s(]+")[2]);
        }
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : ddl) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteOpenHelper previous;
        synchronized (LATEST) {
            previous = LATEST.put(getClass(), helper);
        }
        if (previous != null) {
            previous.close();
        }
        return true;
    }

    protected SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** The table the Uri names; IllegalArgumentException for an unknown one. */
    protected String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !tables.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    /** The selection, narrowed to the row id when the Uri carries one; "1" when there is none. */
    protected String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String byId = segments.size() > 1 ? "_id = " + Long.parseLong(segments.get(1)) : null;
        if (byId == null) {
            return TextUtils.isEmpty(selection) ? "1" : selection;
        }
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** Inserts the row and returns content://authority/table/id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db().insertOrThrow(table, "_id", values == null ? new ContentValues() : values);
        Uri base = new Uri.Builder().scheme("content").authority(uri.getAuthority()).appendPath(table).build();
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(table(uri), where(uri, selection), selectionArgs);
    }

    /** The base implementation (with back references), run in one transaction like the phone's providers. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
