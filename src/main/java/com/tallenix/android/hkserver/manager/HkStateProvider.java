/*
 * Content provider over HkStateDB. Of the registered URI paths, only word/status, which STATUS_URI
 * targets, is handled by query, insert and update. Query and update turn selectionArgs[0] into a
 * status-name filter through HkStateDB.statusArray and ignore the caller's selection string.
 * Insert and update send a change notification on the URI they were given.
 */
package com.tallenix.android.hkserver.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.util.Log;

public class HkStateProvider extends ContentProvider {

    public static final String TAG = "HkStateProvider.yyp";
    public final static Uri HK_STATUS_URI = Uri.parse("content://com.haoke.status.provider/word/words");
    public final static Uri STATUS_URI = Uri.parse("content://com.haoke.status.provider/word/status");
    private static final String AUTHORITY = "com.haoke.status.provider";

    private static final int WORDS = 1;
    private static final int status = 2;
    private static final int vehicle_status = 3;
    private static final int call_status = 4;
    private static final int day_night_status = 5;
    private static final int bt_conn_status = 6;
    private static final int media_status = 7;
    private static final int sr_status = 8;
    private static final int tbox_status = 9;
    private static final int ecall_status = 10;

    private static final int device1_status = 11;
    private static final int device2_status = 12;
    private static final int power_status = 13;

    /**
     * Every path listed below matches, but matches other than status fall to the default branch
     * and read or write nothing.
     */
    private static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private HkStateDB mDbHelper = null;

    static {
        mMatcher.addURI(AUTHORITY, "words", WORDS);
        mMatcher.addURI(AUTHORITY, "word/status", status);
        mMatcher.addURI(AUTHORITY, "word/vehicle", vehicle_status);
        mMatcher.addURI(AUTHORITY, "word/call", call_status);
        mMatcher.addURI(AUTHORITY, "word/dayOrNight", day_night_status);
        mMatcher.addURI(AUTHORITY, "word/btConn", bt_conn_status);
        mMatcher.addURI(AUTHORITY, "word/media", media_status);
        mMatcher.addURI(AUTHORITY, "word/sr", sr_status);
        mMatcher.addURI(AUTHORITY, "word/tbox", tbox_status);
        mMatcher.addURI(AUTHORITY, "word/ecall", ecall_status);

        mMatcher.addURI(AUTHORITY, "word/device1", device1_status);
        mMatcher.addURI(AUTHORITY, "word/device2", device2_status);
        mMatcher.addURI(AUTHORITY, "word/power", power_status);
    }

    @Override
    public boolean onCreate() {
        Log.v(TAG, "onCreate");
        // The helper opens the database lazily, so the table is created on the first get*Database
        // call.
        mDbHelper = new HkStateDB(getContext());
        return true;
    }

    /**
     * query uri
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String select = null;
        String[] whereArgs = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }

        // Projection, selection and sortOrder are ignored. Only selectionArgs decides which rows
        // are returned.
        switch (mMatcher.match(uri)) {
            case status:
                select = HkStateDB.FIELD_STATUS + "=?";
                if (selectionArgs != null) {
                    // selectionArgs[0] must parse as a base-10 integer from 0 to 10. Other text
                    // throws NumberFormatException, and an index outside that range throws
                    // ArrayIndexOutOfBoundsException. Example: {"1"} becomes whereArgs
                    // {"call_status"}.
                    int index = new Integer(selectionArgs[0]);
                    whereArgs = new String[]{String
                            .valueOf(HkStateDB.statusArray[index])};
                    return db.query(HkStateDB.TABLE_NAME_STATE, null, select,
                            whereArgs, null, null, null, null);
                } else {
                    // Null selectionArgs return every row in the table.
                    return db.query(HkStateDB.TABLE_NAME_STATE, null, null, null,
                            null, null, null, null);
                }

            default:
                break;
        }
        return null;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int ret = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        switch (mMatcher.match(uri)) {
            case status:
                // Values are inserted as given, so the caller supplies the status and value
                // columns. The returned row id is used only in the log.
                ret = (int) db.insert(HkStateDB.TABLE_NAME_STATE, null, values);
                break;

            default:
                break;
	    }
        // The notification is sent even when the URI did not match and nothing was written.
        getContext().getContentResolver().notifyChange(uri, null);
        Log.d(TAG, "insert, uri: " + uri + ", ret: " + ret);
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int ret = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Without selectionArgs, the method returns -1 before any change notification.
        if (db == null || selectionArgs == null) {
            return ret;
        }

        String select = null;
        String[] whereArgs = null;

        switch (mMatcher.match(uri)) {
            case status:
                select = HkStateDB.FIELD_STATUS + "=?";
                // update 读取写入可以改成 switch
                int index = new Integer(selectionArgs[0]);
                whereArgs = new String[]{String
                        .valueOf(HkStateDB.statusArray[index])};
                try {
                    // Returns the number of rows changed, which can be more than one for duplicate
                    // names. A disk I/O error is caught and leaves ret at -1; other exceptions
                    // propagate.
                    ret = db.update(HkStateDB.TABLE_NAME_STATE, values,
                            select, whereArgs);
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "update result: " + ret
                        + ", index: " + index);
                break;

            default:
                break;
        }

        // Sent for every call that gets past the first check, including calls with unmatched URIs.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;

    }

    private boolean isColumeExist(int index, ContentValues values) {
        boolean ret = false;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String select = HkStateDB.FIELD_STATUS + "=?";
        String[] whereArgs = new String[]{String
                .valueOf(HkStateDB.statusArray[index])};
        Cursor cursor = db.query(HkStateDB.TABLE_NAME_STATE, null, select,
                whereArgs, null, null, null, null);

        if (cursor != null && cursor.moveToNext()) {
            Log.v(TAG, "checkColumeIsExist, colume is exist");
            ret = true;
        } else {
            Log.d(TAG, "checkColumeIsExist, colume is not exist, insert");
            SQLiteDatabase dbWrite = mDbHelper.getWritableDatabase();
            if (values == null) {
                values = new ContentValues();
                values.put(HkStateDB.FIELD_ID, index);
                values.put(HkStateDB.FIELD_STATUS,
                        HkStateDB.statusArray[index]);
                values.put(HkStateDB.FIELD_VALUE, 0);
            }
            int result = (int) dbWrite.insert(HkStateDB.TABLE_NAME_STATE, null,
                    values);
            Log.d(TAG, "checkColumeIsExist, insert result: " + result);
        }
        return ret;
    }

}
