/*
 * Keeps a cached copy of eleven integer statuses backed by rows of a content provider, and reports
 * changes to a listener. The constructor first reads each row, inserting a default row where none
 * exists, then registers an observer on the provider URI. Each observer callback re-queries every
 * row, compares it with the cache, and calls the listener only for indexes whose value differs.
 * Callers read the cache through getStatus and write through updateHkStatus, whose change then
 * returns through the observer.
 */
package com.tallenix.android.hkserver.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

public class HkStatus {

	public static final String TAG = "HkStatus.yyp";
	private Context mContext = null;
	private HkStatusListener mListener = null;
	/**
	 * Cache indexed by the status constants below; getStatus reads it without touching the
	 * provider.
	 */
	private int[] mStatus = new int[STATUS_COUNT];
	
	public static final int VEHICLE_STATUS 	= 0;
	public static final int CALL_STATUS 	= 1;
	public static final int DAY_NIGHT_STATUS= 2;
	public static final int BT_CONN_STATUS 	= 3;
	public static final int MEDIA_STATUS 	= 4;
	public static final int SR_STATUS 		= 5;
	public static final int TBOX_STATUS 	= 6;
	public static final int ECALL_STATUS 	= 7;
	public static final int DEVICE1_STATUS 	= 8;
	public static final int DEVICE2_STATUS 	= 9;
	public static final int POWER_STATUS 	= 10;
	public static final int STATUS_COUNT 	= 11;

	public HkStatus(Context context, HkStatusListener listener) {
		mContext = context;
		mListener = listener;
		// Seeding must run before the observer is registered, so the cache holds real values
		// before any onChange compares against it.
		checkDataIsExist();
		registerObserver();
	}


	private void checkDataIsExist() {
		int result = -1;
		// One ContentValues is reused for every insert; each insert overwrites the same three
		// keys, so nothing leaks from an earlier index.
		ContentValues value = new ContentValues();
		for (int index = 0; index < HkStateDB.statusArray.length; index++) {
			result = queryHkStatus(index);
			// -1 is the "no row" sentinel from queryHkStatus, so a stored value of -1 would also
			// be treated as missing and re-inserted.
			if (-1 != result) {
				mStatus[index] = result;
				Log.v(TAG, "333 HkStatus, the " + HkStateDB.statusArray[index] + " is exist");
			} else {
				Log.v(TAG, "444 HkStatus, the " + HkStateDB.statusArray[index] +" is not exist, insert");
				value.put("_id", Integer.valueOf(index));
				value.put("status", HkStateDB.statusArray[index]);
				// TBOX status defaults to 2, all others to 0
				if (TBOX_STATUS == index) {
					value.put("value", Integer.valueOf(2));
				} else {
					value.put("value", Integer.valueOf(0));
				}
				mContext.getContentResolver().insert(HkStateProvider.STATUS_URI, value);
				// Reads the value back from the ContentValues just inserted, so the cache matches
				// the default whether it was 2 or 0.
				mStatus[index] = value.getAsInteger("value");
			}
		}
	}


	/**
	 * Returns the value column of the row for index, or -1 when the cursor is null or has no row;
	 * the index goes in as the only selection argument with a null selection, leaving the row
	 * match to the provider.
	 */
	public int queryHkStatus(int index) {
		int ret = -1;
		String[] selectionArgs = { String.valueOf(index) };
		Cursor cursor = mContext.getContentResolver().query(
				HkStateProvider.STATUS_URI, null, null, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				// column 2 holds the status value
				ret = cursor.getInt(2);
			} else {
				Log.v(TAG, "move error");
			}
			cursor.close();
			cursor = null;
		} else {
			Log.v(TAG, "queryHkStatus, " + HkStateDB.statusArray[index] + " no data");
		}
		return ret;
	}


	public void updateHkStatus(int index, int value) {
		String[] selectionArgs = { String.valueOf(index) };
		ContentValues values = new ContentValues();
		values.put("value", Integer.valueOf(value));
		mContext.getContentResolver().update(HkStateProvider.STATUS_URI, values, null, selectionArgs);
	}

	
	/**
	 * Re-reads every row and notifies only on difference: with CALL_STATUS cached as 0 and the row
	 * now 1, the cache becomes 1 and the listener gets (1, 1). A failed query returns -1, which
	 * also counts as a change.
	 */
	public void queryAllStatus() {
		int result = -1;
		for (int index = 0; index < HkStateDB.statusArray.length; index++) {
			result = queryHkStatus(index);
			if (mStatus[index] != result) {
				Log.d(TAG, "queryAllStatus, " + HkStateDB.statusArray[index] + " has changed, result: " + result);
				mStatus[index] = result;
				onStatusChange(index, result);
			} else {
				Log.v(TAG, "queryAllStatus, " + HkStateDB.statusArray[index] + ", result: " + result);
			}
		}
	}


	private void registerObserver() {
		if (mContext != null) {
			// notifyForDescendants is false, so only changes reported on exactly this URI trigger
			// a refresh. new Handler() binds to the constructing thread's Looper, so onChange and
			// the listener run on that thread, which must have a Looper.
			mContext.getContentResolver().registerContentObserver(HkStateProvider.STATUS_URI, false, new HkStatusObserver(new Handler()));
		}
	}


	/**
	 * Cached value only; an index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public int getStatus(int index) {
		return mStatus[index];
	}


	private void onStatusChange(int index, int value) {
		if (mListener != null) {
			mListener.onStatusChanged(index, value);
		}
	}


	private class HkStatusObserver extends ContentObserver {

		public HkStatusObserver(Handler handler) {
			super(handler);
		}


		@Override
		public void onChange(boolean selfChange) {
			queryAllStatus();
		}
	}


	public interface HkStatusListener {
		void onStatusChanged(int index, int value);
	}
}
