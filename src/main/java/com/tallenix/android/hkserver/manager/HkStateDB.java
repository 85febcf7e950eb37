/*
 * SQLite helper for the single hk_state table, where each row pairs a status name with an integer
 * value. statusArray maps the index constants to the names stored in the status column;
 * HkStateProvider uses it to turn a numeric index into a row filter.
 */
package com.tallenix.android.hkserver.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HkStateDB extends SQLiteOpenHelper {

	private static final String TAG = "HkStateDB";

	private static final String DATABASE_NAME = "hkserver_state";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME_STATE = "hk_state";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_VALUE = "value";

	/**
	 * Positions must match the index constants. For example, CALL_STATUS 1 selects "call_status",
	 * and valid indexes run from 0 to 10.
	 */
	public static String[] statusArray = { "vehicle_status", "call_status", "day_night_status", "bt_conn_status",
			"media_status", "sr_status", "tbox_status", "ecall_status", "device1_status", "device2_status",
			"power_status" };

	public static final int VEHICLE_STATUS = 0;
	public static final int CALL_STATUS = 1;
	public static final int DAY_NIGHT_STATUS = 2;
	public static final int BT_CONN_STATUS = 3;
	public static final int MEDIA_STATUS = 4;
	public static final int SR_STATUS = 5;
	public static final int TBOX_STATUS = 6;
	public static final int ECALL_STATUS = 7;
	
	public static final int DEVICE1_STATUS = 8;
	public static final int DEVICE2_STATUS = 9;
	
	public static final int POWER_STATUS = 10;
	

	public HkStateDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.v(TAG, "HkStateDB, context: " + context);
	}

	@Override
	synchronized public void onCreate(SQLiteDatabase db) {
		Log.v(TAG, "onCreate");
		// The status column is not unique, so inserting the same name twice adds a second row, and
		// updates by name change every matching row.
		String sql = "create table " + TABLE_NAME_STATE + " (" + FIELD_ID
				+ " integer primary key autoincrement, " + FIELD_STATUS
				+ " nvarchar(" + 50 + "), " + FIELD_VALUE + " integer)";
		db.execSQL(sql);
	}

	@Override
	synchronized public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops the table, so all stored state is lost and then recreated
		// empty.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_STATE;
		db.execSQL(sql);
		onCreate(db);
	}
}
