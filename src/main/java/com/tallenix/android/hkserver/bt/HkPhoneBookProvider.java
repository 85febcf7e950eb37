/*
 * Exposes the phone-book and call-record tables of the SQLite database reached through BtDBHelper
 * as a query-only ContentProvider. onCreate builds the helper. query sends each incoming Uri
 * through a static UriMatcher to one fixed table query, and unmatched Uris get null. insert,
 * delete and update change nothing and return null or 0, and getType returns null.
 */
package com.tallenix.android.hkserver.bt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HkPhoneBookProvider extends ContentProvider {
	/**
	 * Public Uris for callers of query; each path matches one code registered in the static block,
	 * e.g. .../word/pb maps to phoneBook and so to pb_table sorted by initial.
	 */
	public final static Uri HK_PB_URI = Uri
			.parse("content://com.haoke.provider.pbprovider/word/pb");
	public final static Uri HK_CR_URI = Uri
			.parse("content://com.haoke.provider.pbprovider/word/cr");
	public final static Uri HK_PB_NAME_URI = Uri
			.parse("content://com.haoke.provider.pbprovider/word/name");
	public final static Uri HK_PB_NUMBER_URI = Uri
			.parse("content://com.haoke.provider.pbprovider/word/number");
	private final static String AUTHORITY = "com.haoke.provider.pbprovider";
	private final static int WORDS = 1;
	private final static int phoneBook = 2;
	private final static int callRecord = 3;
	private final static int filterName = 4;
	private final static int filterNumber = 5;

	/**
	 * Filled once by the static initializer below; a Uri that was not added there matches NO_MATCH
	 * and falls to the default branch, which returns null. "words" is registered as WORDS but
	 * query has no case for it, so it ends there too.
	 */
	private static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private BtDBHelper mDbHelper = null;
	static {
		mMatcher.addURI(AUTHORITY, "words", WORDS);
		mMatcher.addURI(AUTHORITY, "word/pb", phoneBook);
		mMatcher.addURI(AUTHORITY, "word/cr", callRecord);
		mMatcher.addURI(AUTHORITY, "word/name", filterName);
		mMatcher.addURI(AUTHORITY, "word/number", filterNumber);
	}
	public final static int FIELD_NAME = 1;
	public final static int FIELD_NUMBER = 2;
	public final static int FILED_CALL_TYPE = 5;
	public final static byte CALL_RECORD_MISS = 1;
	public final static byte CALL_RECORD_DIAL = 2;
	public final static byte CALL_RECORD_ACCEPT = 3; 
	@Override
	public boolean onCreate() {
		mDbHelper = new BtDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		if (null == db) {
			return null;
		}
		String where = "";
		switch (mMatcher.match(uri)) {
		case filterName:
			where="name" + "=?";
			return db.query("pb_table", null, where, selectionArgs, null, null,null, null);
		case filterNumber:
			where="number"+"=?";
			return db.query("pb_table", null, where, selectionArgs, null, null,null, null);
		case phoneBook:
			// Only this branch honours the caller's projection, selection and arguments; rows come
			// back ordered by the initial column through the orderBy slot of query.
			return db.query("pb_table", projection, selection,
					selectionArgs, null, null, "initial");
		case callRecord:
			// Call records are returned whole: projection, selection, arguments and sort order
			// from the caller are all ignored.
			return db.query("call_table", null, null,
					null, null, null, null);
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
