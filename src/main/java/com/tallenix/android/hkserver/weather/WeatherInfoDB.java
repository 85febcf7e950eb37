/*
 * Keeps the latest weather record in a SQLite database through Android's SQLiteOpenHelper, in one
 * table with an integer id and seven text columns. Each public method is synchronized on the
 * helper and opens and closes the database within the call. A refresh deletes every row and then
 * inserts one, and a read takes only the first row. As long as the table is kept to one row, a
 * read returns the record last written.
 */
package com.tallenix.android.hkserver.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WeatherInfoDB extends SQLiteOpenHelper {
	private static final String TAG = "yyp.WeatherInfoDB";
	private static final String KEY_ID = "id";
	private static final String KEY_DAY = "day";
	private static final String KEY_DATE = "date";
	private static final String KEY_NIGHT = "night";
	private static final String KEY_DAY_TEMPE = "dayTemperature";
	private static final String KEY_NIGHT_TEMPE = "nightTemperature";
	private static final String KEY_DAY_EXPLAIN = "dayExplain";
	private static final String KEY_NIGHT_EXPLAIN = "nightExplain";
	/**
	 * Same order as the columns in the create statement, which queryWeatherInfoFromDB relies on
	 * when it reads by position.
	 */
	private String[] DbColumns = { KEY_ID, KEY_DAY, KEY_DATE, KEY_NIGHT, 
			KEY_DAY_TEMPE, KEY_NIGHT_TEMPE, KEY_DAY_EXPLAIN, KEY_NIGHT_EXPLAIN };
	private static final String DB_NAME = "hk_server_weather.db";
	private static final String TABLE_WEATHER_INFO = "weatherInfoTable";
	private String TABLE_WEATHER_INFO_CREATE =
			"create table if not exists " + TABLE_WEATHER_INFO + "("
			+ KEY_ID + " INTEGER ,"
			+ KEY_DAY + " varchar(100),"
			+ KEY_DATE + " varchar(100)," 
			+ KEY_NIGHT +" varchar(100)," 
			+ KEY_DAY_TEMPE + " varchar(100)," 
			+ KEY_NIGHT_TEMPE + " varchar(100), "
			+ KEY_DAY_EXPLAIN + " varchar(100),"
			+ KEY_NIGHT_EXPLAIN + " varchar(100))";
	
	public WeatherInfoDB(Context context) {
		// Schema version 1; raising it makes onUpgrade drop the table, which discards the saved
		// record.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_WEATHER_INFO_CREATE);
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// The table is dropped and recreated instead of migrated, so any stored row is lost.
		String sql = "DROP TABLE IF EXISTS " + TABLE_WEATHER_INFO;
		db.execSQL(sql);
		onCreate(db);
	}

	/*
	 * @param[in] WeatherInfoEntity
	 */
	public synchronized int insertWeatherInfoToDB(WeatherInfoEntity weatherEntity) {
		Log.d(TAG, "insertWeatherInfoToDB");
		int ret = -1;
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_ID, weatherEntity.getId());
		contentValues.put(KEY_DAY, weatherEntity.getDay());
		contentValues.put(KEY_DATE, weatherEntity.getDate());
		contentValues.put(KEY_NIGHT, weatherEntity.getNight());
		contentValues.put(KEY_DAY_TEMPE, weatherEntity.getDayTemperature());
		contentValues.put(KEY_NIGHT_TEMPE, weatherEntity.getNightTemperature());
		contentValues.put(KEY_DAY_EXPLAIN, weatherEntity.getDayExplain());
		contentValues.put(KEY_NIGHT_EXPLAIN, weatherEntity.getNightExplain());
		SQLiteDatabase db = this.getWritableDatabase();
		// insert returns the new row id, or -1 on failure, and the long is narrowed to int.
		ret = (int) db.insert(TABLE_WEATHER_INFO, null,	contentValues);		
		db.close();
		return ret;
	}
	
	public synchronized int deleteWetherInfoFromDB() {
		int ret = -1;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// A null where clause deletes every row and returns how many were removed.
			ret = db.delete(TABLE_WEATHER_INFO, null, null);
			db.close();
		} catch (Exception e) {
			// On an error the method returns -1.
			e.printStackTrace();
		} 
		
		return ret;
	}
	
	/*
	 * @return WeatherInfoEntity
	 */
	public synchronized WeatherInfoEntity queryWeatherInfoFromDB() {
		WeatherInfoEntity entity = new WeatherInfoEntity();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// A null column list returns all columns in table order, so positions 0 to 7 match the
			// create statement.
			cursor = db.query(TABLE_WEATHER_INFO, null, null, null, null, null, null);
			// The break makes the loop run at most once, so only the first row is read; on an
			// empty table the entity keeps its default fields and is still returned.
			while (cursor.moveToFirst()) {
				entity.setId(cursor.getInt(0));
				entity.setDay(cursor.getString(1));
				entity.setDate(cursor.getString(2));
				entity.setNight(cursor.getString(3));
				entity.setDayTemperature(cursor.getString(4));
				entity.setNightTemperature(cursor.getString(5));
				entity.setDayExplain(cursor.getString(6));
				entity.setNightExplain(cursor.getString(7));
				break;
			}
		} catch (Exception e) {
			// On any error the caller gets null instead of a partly filled entity.
			entity = null;
			e.printStackTrace();
		} 
		
		// The closes come after the try, so they run on both the success and error paths.
		if(cursor != null)
			cursor.close();
		if (db != null)
			db.close();
		
		return entity;
	}
}
