/*
 * Serves the T_BINDER table as a content provider. Each call passes the URI through sUriMatcher,
 * which sorts it into the whole table or a single row, then builds the matching SQL on the shared
 * DBOpenHelper database. Any other URI gets an IllegalArgumentException. Every delete, insert and
 * update notifies observers of its URI, and query registers its cursor on the URI it was given.
 * mDBHelper is set in onCreate, which the framework calls before the other methods.
 */
package com.cymevex.app.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class BindProvider extends ContentProvider {

    /**
     * The process-wide helper from DBOpenHelper.getInstance; the other providers hold the same
     * one, so all tables share one database file.
     */
    private DBOpenHelper mDBHelper;

    /**
     * Replaced by delete and query on each call; nothing depends on its value between calls.
     */
    private SQLiteDatabase db;
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The "bind" path gives OBJECT and "bind/#" gives OBJECT_ID, where # matches only a
        // segment of digits; anything else gives NO_MATCH and falls into the default cases.
        sUriMatcher.addURI(BindColumns.AUTHORITY, "bind",
                BindProvider.OBJECT);
        sUriMatcher.addURI(BindColumns.AUTHORITY, "bind/#",
                BindProvider.OBJECT_ID);
    }

    private static HashMap<String, String> projectionMap;
    static {
        // Maps each exposed column to itself; with the map set, a null projection selects every
        // mapped column.
        projectionMap = new HashMap<String, String>();
        projectionMap.put(BindColumns.ID, BindColumns.ID);
        projectionMap.put(BindColumns.BINDER_NAME,
                BindColumns.BINDER_NAME);
        projectionMap.put(BindColumns.BINDER_PHONE,
                BindColumns.BINDER_PHONE);
        projectionMap.put(BindColumns.BINDER_ID,
                BindColumns.BINDER_ID);
        projectionMap.put(BindColumns.BIND_STATUS,
                BindColumns.BIND_STATUS);
        projectionMap.put(BindColumns.CREATE_TIME,
                BindColumns.CREATE_TIME);
        projectionMap.put(BindColumns.DEFAULT_BIND,
                BindColumns.DEFAULT_BIND);
    }

    private static final int OBJECT = 1;
    private static final int OBJECT_ID = 2;

    @Override
    public boolean onCreate() {
        mDBHelper = DBOpenHelper.getInstance(getContext());
        return false;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        db = mDBHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BindProvider.OBJECT:
                // A null or empty where deletes every row.
                count = db
                        .delete(BindColumns.TABLE_NAME, where, whereArgs);
                break;
            case BindProvider.OBJECT_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db
                        .delete(BindColumns.TABLE_NAME,
                                BindColumns.ID
                                        + "="
                                        + noteId
                                        + (!TextUtils.isEmpty(where) ? " AND (" + where
                                        + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Directory type for the table URI, item type for a row URI.
        String type = "";
        switch (sUriMatcher.match(uri)) {
            case BindProvider.OBJECT:
                type = BindColumns.CONTENT_TYPE;
                break;
            case BindProvider.OBJECT_ID:
                type = BindColumns.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI accepts inserts; a row URI throws.
        if (sUriMatcher.match(uri) != BindProvider.OBJECT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = mDBHelper.getWritableDatabase().insert(
                BindColumns.TABLE_NAME, null, values);
        // SQLite insert returns the new rowid, or -1 on failure such as a duplicate ID; the
        // returned URI is CONTENT_URI with that rowid appended, e.g. .../bind/5.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(BindColumns.CONTENT_URI,
                    rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(BindColumns.TABLE_NAME);
        switch (sUriMatcher.match(uri)) {
            case BindProvider.OBJECT:
                qb.setProjectionMap(projectionMap);

                break;
            case BindProvider.OBJECT_ID:
                qb.setProjectionMap(projectionMap);
                // The builder ANDs this fragment with the caller's selection, e.g. ID=7 AND
                // (selection).
                qb.appendWhere(BindColumns.ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }
        db = mDBHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Ties the cursor to the requested URI so a notifyChange on it, or on a URI below it,
        // marks the cursor's data as changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Uses a local handle rather than the db field.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case BindProvider.OBJECT:
                // A null selection updates every row of T_BINDER.
                count = db.update(BindColumns.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case BindProvider.OBJECT_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.update(
                        BindColumns.TABLE_NAME,
                        values,
                        BindColumns.ID
                                + "="
                                + noteId
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the URI passed in, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
