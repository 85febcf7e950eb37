// Stand-in for Android's own contacts and call log providers (the system's com.android.contacts and call_log), kept in memory.
package com.tallenix.android.hkserver.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * Raw contacts with their data rows (name, phone numbers), the contacts they make (display name,
 * whether they have a number), and the calls. Paths: raw_contacts, data, data/phones, contacts,
 * calls. Deleting a raw contact deletes its data rows.
 */
public final class SystemContactsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    /** Puts both providers on the resolver, as the system has them; call before HkHost.start(). */
    public static void register() {
        Robolectric.setupContentProvider(SystemContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SystemContactsProvider.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table raw_contacts(_id integer primary key autoincrement,"
                + " display_name text, has_phone_number integer default 0)");
        mDb.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer,"
                + " mimetype text, data1 text, data2 text)");
        mDb.execSQL("create table calls(_id integer primary key autoincrement, number text, name text,"
                + " type integer, date integer, duration integer default 0, new integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        if (path.equals("/data/phones")) {
            return mDb.query("data", projection, and("mimetype=?", selection), with(Phone.CONTENT_ITEM_TYPE, args),
                    null, null, sort);
        }
        return mDb.query(table(path), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri.getPath());
        long id = mDb.insert(table, "_id", values);
        if (table.equals("data")) {
            String[] raw = {values.getAsString(ContactsContract.Data.RAW_CONTACT_ID)};
            ContentValues contact = new ContentValues();
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                String display = values.getAsString(StructuredName.DISPLAY_NAME);
                contact.put("display_name", display != null ? display : values.getAsString(StructuredName.GIVEN_NAME));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                contact.put("has_phone_number", 1);
            }
            if (contact.size() > 0) {
                mDb.update("raw_contacts", contact, "_id=?", raw);
            }
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri.getPath());
        if (table.equals("raw_contacts")) {
            mDb.delete("data", "raw_contact_id in (select _id from raw_contacts"
                    + (selection == null ? "" : " where " + selection) + ")", args);
        }
        return mDb.delete(table, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(table(uri.getPath()), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(String path) {
        switch (path) {
            case "/raw_contacts":
            case "/contacts":
                return "raw_contacts";
            case "/data":
                return "data";
            case "/calls":
                return "calls";
            default:
                throw new IllegalArgumentException("no such table: " + path);
        }
    }

    private static String and(String a, String b) {
        return b == null ? a : a + " and (" + b + ")";
    }

    private static String[] with(String first, String[] rest) {
        int n = rest == null ? 0 : rest.length;
        String[] all = new String[n + 1];
        all[0] = first;
        if (n > 0) {
            System.arraycopy(rest, 0, all, 1, n);
        }
        return all;
    }
}
