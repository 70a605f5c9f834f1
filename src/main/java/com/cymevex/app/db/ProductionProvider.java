/*
 * Serves the T_PRO product table as a content provider, addressing single rows by SQLite's
 * implicit rowid rather than by the text ID column. sUriMatcher sorts each URI into the whole
 * table or one row; insert returns a URI carrying the new rowid, and query, update and delete on
 * that URI reach the same row. Each write notifies observers of its URI, and query registers its
 * cursor on the requested URI, so a registered cursor hears of later writes. The helper is set in
 * onCreate, which runs before the other methods.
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

public class ProductionProvider extends ContentProvider {

    /**
     * Shared DBOpenHelper singleton; T_PRO lives in the same database file as T_USER and T_BINDER.
     */
    private DBOpenHelper mDBHelper;
    /**
     * Reassigned by query and delete; update keeps its own local handle.
     */
    private SQLiteDatabase db;
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The "pro" path gives OBJECT and "pro/#" gives OBJECT_ID; # accepts digits only, so a
        // non-numeric id yields NO_MATCH and the default cases throw.
        sUriMatcher.addURI(ProductionColumns.AUTHORITY, "pro",
                ProductionProvider.OBJECT);
        sUriMatcher.addURI(ProductionColumns.AUTHORITY, "pro/#",
                ProductionProvider.OBJECT_ID);
    }

    private static HashMap<String, String> projectionMap;
    static {
        // Identity map of the exposed T_PRO columns; when the caller's projection is null the
        // builder selects all of them.
        projectionMap = new HashMap<String, String>();
        projectionMap.put(ProductionColumns.ID, ProductionColumns.ID);
        projectionMap.put(ProductionColumns.PRO_PROID,
                ProductionColumns.PRO_PROID);
        projectionMap.put(ProductionColumns.PRO_NAME,
                ProductionColumns.PRO_NAME);
        projectionMap.put(ProductionColumns.PRO_PRICE,
                ProductionColumns.PRO_PRICE);
        projectionMap.put(ProductionColumns.PRO_URL,
                ProductionColumns.PRO_URL);
        projectionMap.put(ProductionColumns.UER_ID,
                ProductionColumns.UER_ID);
        projectionMap.put(ProductionColumns.PRO_PROCOUNT,
                ProductionColumns.PRO_PROCOUNT);
        projectionMap.put(ProductionColumns.PRO_FAVORIT,
                ProductionColumns.PRO_FAVORIT);
        projectionMap.put(ProductionColumns.PRO_PROIMAGEURL,
                ProductionColumns.PRO_PROIMAGEURL);
    }

    private static final int OBJECT = 1;
    private static final int OBJECT_ID = 2;

    @Override
    public boolean onCreate() {
        mDBHelper = DBOpenHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ProductionColumns.TABLE_NAME);
        switch (sUriMatcher.match(uri)) {
            case ProductionProvider.OBJECT:
                qb.setProjectionMap(projectionMap);
                break;
            case ProductionProvider.OBJECT_ID:
                qb.setProjectionMap(projectionMap);
                // The "#" match guarantees the segment is digits. It is the rowid that insert
                // returns, ANDed with the caller's selection.
                qb.appendWhere("rowid=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }
        db = mDBHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // The cursor watches the requested URI and URIs below it, so a cursor on .../pro is also
        // told of changes notified on .../pro/5.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Only the two matched URIs have a type; others throw instead of returning null.
        String type;
        switch (sUriMatcher.match(uri)) {
            case ProductionProvider.OBJECT:
                type = ProductionColumns.CONTENT_TYPE;
                break;
            case ProductionProvider.OBJECT_ID:
                type = ProductionColumns.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row URI cannot be inserted into; only the table URI is accepted.
        if (sUriMatcher.match(uri) != ProductionProvider.OBJECT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        long rowId = mDBHelper.getWritableDatabase().insert(
                ProductionColumns.TABLE_NAME, null, values);
        // SQLite returns -1 on failure, including a duplicate ID primary key. The URI carries the
        // rowid, which the item URIs match.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(
                    ProductionColumns.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        // Reached when insert returned -1, so callers see an exception instead of a null URI.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        db = mDBHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case ProductionProvider.OBJECT:
                // A null or empty where removes every product row.
                count = db
                        .delete(ProductionColumns.TABLE_NAME, where, whereArgs);
                break;

            case ProductionProvider.OBJECT_ID:
                // Segment 1 is the digits after "pro/"; e.g. "12" gives rowid=12 AND (where) when
                // where is non-empty, or just rowid=12.
                String noteId = uri.getPathSegments().get(1);
                count = db
                        .delete(ProductionColumns.TABLE_NAME,
                                "rowid"
                                        + "="
                                        + noteId
                                        + (!TextUtils.isEmpty(where) ? " AND (" + where
                                        + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the URI given, whether or not any row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case ProductionProvider.OBJECT:
                // A null selection updates every row in T_PRO.
                count = db.update(ProductionColumns.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case ProductionProvider.OBJECT_ID:
                // Same rowid clause as delete; selectionArgs bind only the caller's ?
                // placeholders, since the id is written into the SQL.
                String noteId = uri.getPathSegments().get(1);
                count = db.update(
                        ProductionColumns.TABLE_NAME,
                        values,
                        "rowid"
                                + "="
                                + noteId
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }
        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
