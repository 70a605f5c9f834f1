/*
 * Serves the T_USER table as a content provider over the shared DBOpenHelper database. sUriMatcher
 * sorts each URI into the whole table or one row keyed by _id; because _id is an INTEGER PRIMARY
 * KEY it is SQLite's rowid, so the URI insert returns addresses the row it created. Each write
 * notifies observers of its URI, and query registers the cursor on the requested URI. onCreate
 * fetches the helper before any other call.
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

/**
 * 用户提供者
 */

public class UserProvider extends ContentProvider {

    /**
     * Same singleton instance as the other providers hold.
     */
    private DBOpenHelper mDBHelper;
    /**
     * Overwritten by delete and query; update uses a local instead.
     */
    private SQLiteDatabase db;
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The "user" path gives OBJECT and "user/#" gives OBJECT_ID, with # matching only digits;
        // any other URI is NO_MATCH.
        sUriMatcher.addURI(UserColumns.AUTHORITY, "user",
                UserProvider.OBJECT);
        sUriMatcher.addURI(UserColumns.AUTHORITY, "user/#",
                UserProvider.OBJECT_ID);
    }

    private static HashMap<String, String> projectionMap;
    static {
        // Identity map including _id; a null projection selects all mapped columns, USER_PWD among
        // them.
        projectionMap = new HashMap<String, String>();
        projectionMap.put(UserColumns._ID, UserColumns._ID);
        projectionMap.put(UserColumns.USER_NAME,
                UserColumns.USER_NAME);
        projectionMap.put(UserColumns.USER_PWD,
                UserColumns.USER_PWD);
        projectionMap.put(UserColumns.USER_PHONE,
                UserColumns.USER_PHONE);
        projectionMap.put(UserColumns.HEAD_URL,
                UserColumns.HEAD_URL);
        projectionMap.put(UserColumns.USER_SEX,
                UserColumns.USER_SEX);
        projectionMap.put(UserColumns.USER_ID,
                UserColumns.USER_ID);
        projectionMap.put(UserColumns.USER_NUMBER,
                UserColumns.USER_NUMBER);
        projectionMap.put(UserColumns.USER_THIRDPARTY_NUMBER,
                UserColumns.USER_THIRDPARTY_NUMBER);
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
            case UserProvider.OBJECT:
                // A null or empty where deletes every user row.
                count = db
                        .delete(UserColumns.TABLE_NAME, where, whereArgs);
                break;
            case UserProvider.OBJECT_ID:
                // For .../user/3 with where USER_ID=? the clause becomes _id=3 AND (USER_ID=?),
                // and whereArgs fill only the caller's placeholder.
                String noteId = uri.getPathSegments().get(1);
                count = db
                        .delete(UserColumns.TABLE_NAME,
                                UserColumns._ID
                                        + "="
                                        + noteId
                                        + (!TextUtils.isEmpty(where) ? " AND (" + where
                                        + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the requested URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Directory type for the table URI, item type for a row URI; unmatched URIs throw.
        String type = "";
        switch (sUriMatcher.match(uri)) {
            case UserProvider.OBJECT:
                type = UserColumns.CONTENT_TYPE;
                break;
            case UserProvider.OBJECT_ID:
                type = UserColumns.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI accepts inserts.
        if (sUriMatcher.match(uri) != UserProvider.OBJECT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = mDBHelper.getWritableDatabase().insert(
                UserColumns.TABLE_NAME, null, values);
        // insert returns the new _id, or -1 on failure; with AUTOINCREMENT the first row gets 1,
        // giving .../user/1.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(UserColumns.CONTENT_URI,
                    rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        // Turns the -1 result into an exception instead of returning null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(UserColumns.TABLE_NAME);
        switch (sUriMatcher.match(uri)) {
            case UserProvider.OBJECT:
                qb.setProjectionMap(projectionMap);
                break;
            case UserProvider.OBJECT_ID:
                qb.setProjectionMap(projectionMap);
                // The builder ANDs this with the caller's selection; # guarantees the appended id
                // is digits.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }
        db = mDBHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                null);
        // The cursor watches the requested URI and URIs below it, so writes that notify .../user/N
        // reach a cursor on .../user.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Local handle; the db field is left as is.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case UserProvider.OBJECT:
                // A null selection updates every user row.
                count = db.update(UserColumns.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case UserProvider.OBJECT_ID:
                // Same _id clause as delete; e.g. .../user/3 gives _id=3.
                String noteId = uri.getPathSegments().get(1);
                count = db.update(
                        UserColumns.TABLE_NAME,
                        values,
                        UserColumns._ID
                                + "="
                                + noteId
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies the requested URI regardless of count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
