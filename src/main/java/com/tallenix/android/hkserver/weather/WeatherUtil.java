/*
 * Downloads a 14-day forecast page, scrapes its span-tagged table cells into WeatherInfoEntity
 * objects, and keeps them and their icon images in a local SQLite database. It also serves a
 * two-level city list from the same database, fetching from the network when a table is empty.
 * Each public query starts a worker thread, and the worker reports through the registered
 * WeatherCallback on that thread. The constructor starts the first-level city load at once; if no
 * callback is set yet, the result waits in mPendingCityF until setWeatherCallback hands it over.
 * Database helpers lock on the interned literal SYN_NAME, which every instance shares, and
 * forecast threads of one instance queue on mWeatherLock.
 */
package com.tallenix.android.hkserver.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class WeatherUtil {
	/**
	 * Context used to create the database helper whenever mBase is found null.
	 */
	private Context mContext;

	/**
	 * Created in the constructor; the helpers below still recreate it if it is null.
	 */
	private WeatherDataBase mBase;

	private static boolean mIsQueryOver = true;

	/**
	 * Forecast list from the latest scrape. Each WeatherThread run recycles its bitmaps and clears
	 * it, and sets it to null when the fetch fails, so the next run allocates a fresh list.
	 */
	private ArrayList<WeatherInfoEntity> weatherArrayList;

	/**
	 * Swapped and read under the WeatherUtil.this lock in setWeatherCallback and
	 * WeatherCityFThread; the other paths read it directly and call it without a null check, so it
	 * should be set before those queries run.
	 */
	private WeatherCallback weatherCallback = null;

	// 当前网络连接的对象
	private String weatherURL = "";

	private WeatherCityID weatherCityID = null;
	
	/**
	 * String literals are interned, so every WeatherUtil instance locks on the same object here
	 * and their database calls run one at a time.
	 */
	private static final String SYN_NAME="WEATHER_SYN";

	/**
	 * Lets only one WeatherThread of this instance run its fetch-and-store pass at a time.
	 */
	private final Object mWeatherLock = new Object();

	/**
	 * First-level city list that loaded before any callback existed; setWeatherCallback delivers
	 * it once and then clears it.
	 */
	private ArrayList<WeatherCityFEntity> mPendingCityF = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param day
	 *            页面中标记每天天气开始的文字
	 */
	public WeatherUtil(Context context, String day) {
		mContext = context;
		// startInfo3 is matched as plain text inside each split piece to detect the start of a new
		// day.
		startInfo3=day;
		// Adding the angle brackets makes the line test match only an element whose whole text is
		// the day word; for example, day "Mon" gives ">Mon<".
		startInfo1 =">"+day+"<";
		if (mBase == null) {
			mBase = new WeatherDataBase(mContext);
		}
		if (weatherCityID == null) {
			weatherCityID = new WeatherCityID();
		}
		// 第一次查询第一层城市对象
		new WeatherCityFThread().start();
	}
	/**
	 * 查询第二层城市对象
	 * @param fatherCityId
	 */
	public void querryCityS(String fatherCityId){
		// The thread reads cityId when it runs, not when it is started, so a second call made
		// before the first thread runs changes the parent both threads query.
		cityId = fatherCityId;
		new WeatherCitySThread().start();
	}

	/**
	 * 查询天气函数,可以一次更新，更新的是14天的天气
	 * 
	 * @param prNumber
	 */
	public void qurreyWeatherInfo(String prNumber) {
		synchronized(SYN_NAME){
		// For prNumber "123" the URL is the configured base followed by "/mweather15d/123.shtml".
		weatherURL = Custom.getInstance().getWeatherUrl() + "/mweather15d/"+prNumber+".shtml";
		// WeatherThread copies weatherURL into mUrl when it is constructed, inside this lock, so
		// each thread keeps the URL of its own call even if another call follows at once.
		new WeatherThread().start();
		}
	}

	public void setWeatherCallback(WeatherCallback weatherCallback) {
		// The swap happens under the same lock that WeatherCityFThread uses, so a city list is
		// either stored as pending or sent to a callback, never lost between the two.
		ArrayList<WeatherCityFEntity> pending;
		synchronized (this) {
			this.weatherCallback = weatherCallback;
			pending = mPendingCityF;
			// Passing null leaves any pending list in place, so a later non-null callback still
			// receives it.
			if (weatherCallback != null) {
				mPendingCityF = null;
			}
		}
		// Delivery happens outside the lock, so the callback can call back into this object
		// without holding it.
		if (weatherCallback != null && pending != null) {
			weatherCallback.weatherCityFDataArrays(pending);
		}
	}
	/**
	 * 数据库添加对象
	 * @param contextSQL
	 * @param weatherEntity
	 * @return
	 * @throws IOException
	 */
	private boolean insertWeatherInfoData(Context contextSQL, WeatherInfoEntity weatherEntity) throws IOException {
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(contextSQL);
		}
		return mBase.insertWeatherInfoData(weatherEntity);
		}
	}
	/**
	 * 数据库添加对象
	 * @param contextSQL
	 * @param weatherFEntity
	 * @return
	 * @throws IOException
	 */
	private boolean insertWeatherCityFData(Context contextSQL, WeatherCityFEntity weatherFEntity) throws IOException {
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(contextSQL);
		}
		return mBase.insertWeatherCityFData(weatherFEntity);
		}
	}
	/**
	 * 数据库添加对象
	 * @param contextSQL
	 * @param weatherSEntity
	 * @return
	 * @throws IOException
	 */
	private boolean insertWeatherCitySData(Context contextSQL, WeatherCitySEntity weatherSEntity) throws IOException {
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(contextSQL);
		}
		return mBase.insertWeatherCitySData(weatherSEntity);
		}
	}

	/**
	 * 数据库删除
	 * @return
	 */
	private boolean deleteWeatherInfoTable() {
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(mContext);
		}
		// delete_weather_info returns the number of rows removed, or -1 only when it throws, so an
		// already empty table still counts as success.
		return mBase.delete_weather_info() == -1 ? false : true;
		}
	}
	
	/**
	 *返回查询指定天气小图标的bitmap对象
	 */
	public Bitmap querryBitmapRt(String url){
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(mContext);
		}
		// On a cache miss querryBitmap downloads the image, so this may do network I/O while
		// holding the shared SYN_NAME lock.
		return mBase.querryBitmap(url);
		}
	}
	/**
	 * 查询指定天气的对象
	 * @param   id 指定天气对象
	 */
	public void querryDataRt(int id){
		synchronized(SYN_NAME){
		// Runs on the caller's thread. The entity passed on is null only when the database read
		// throws; a missing row gives an entity whose fields are all unset.
		weatherCallback.returnSinglWeather(querryWeatherInfoData(id));
		}
	}

	/**
	 *查询天气对象
	 * @param id
	 * @return
	 */
	private WeatherInfoEntity querryWeatherInfoData(int id) {
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(mContext);
		}
		return mBase.querryWeatherInfoData(id);
		}
	}
	/**
	 *查询城市对象的第一城市列表
	 * @return
	 */
	private ArrayList<WeatherCityFEntity> querrySqlCityF() {
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(mContext);
		}
		return mBase.querryWeatherCityFData();
		}
	}
	/**
	 *查询城市对象的第二城市列表
	 * @param father_city_id 父类ID
	 * @return
	 */
	private ArrayList<WeatherCitySEntity> querrySqlCityS(String father_city_id) {
		synchronized(SYN_NAME){
		if (mBase == null) {
			mBase = new WeatherDataBase(mContext);
		}
		return mBase.querryWeatherCitySData(father_city_id);
		}
	}

	/**
	 * Parent city id handed from querryCityS to WeatherCitySThread.
	 */
	String cityId = "";
	/**
	 * 查询二级城市点观象的线程
	 *@hide
	 */
	class WeatherCitySThread extends Thread {
		@Override
		public void run() {
			super.run();
			ArrayList<WeatherCitySEntity> arrayListS = querrySqlCityS(cityId);
			// The list may be null when neither the table nor the network gives rows, and it is
			// passed on as null.
			weatherCallback.weatherCitySDataArrays(arrayListS);
		}
	}
	/**
	 * 查询一级城市点观象的线程
	 *@hide
	 */
	class WeatherCityFThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// querrySqlCityF falls back to the network and stores what it fetches, so the
				// first run on a new database does network I/O here.
				ArrayList<WeatherCityFEntity> arrayListF = querrySqlCityF();
				// A null or empty list is never delivered and never stored as pending.
				if (arrayListF != null && arrayListF.size() > 0) {
					WeatherCallback callback;
					synchronized (WeatherUtil.this) {
						callback = weatherCallback;
						if (callback == null) {
							mPendingCityF = arrayListF;
						}
					}
					if (callback != null) {
						callback.weatherCityFDataArrays(arrayListF);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Forecast rows read back from the database, delivered before the network result so the caller
	 * can show them first.
	 */
	private ArrayList<WeatherInfoEntity> weathersDB;

	/**
	 * 查询天气函数的线程
	 *@hide
	 */
	class WeatherThread extends Thread {
		private final String mUrl = weatherURL;

		@Override
		public void run() {
			super.run();
			// The whole pass, including both callback deliveries and the table rewrite, runs
			// inside this lock, so a second query waits until the first has stored its rows.
			synchronized (mWeatherLock) {
			BufferedReader br = null;
			try {
				if (weatherArrayList != null) {
					for (int i = 0; i < weatherArrayList.size(); i++) {
						// These bitmaps may still be held by a list given to the callback earlier;
						// after recycle those holders must not draw them.
						if (weatherArrayList.get(i).getDayBitmap() != null&& !weatherArrayList.get(i).getDayBitmap().isRecycled()) {
							weatherArrayList.get(i).getDayBitmap().recycle();
						}
						if (weatherArrayList.get(i).getNightBitmap() != null&& !weatherArrayList.get(i).getNightBitmap().isRecycled()) {
							weatherArrayList.get(i).getNightBitmap().recycle();
						}
					}
					weatherArrayList.clear();
				} else {
					weatherArrayList = new ArrayList<WeatherInfoEntity>();
				}
				
				if(weatherArrayList.size()<1){
					if (weathersDB == null) {
						weathersDB = new ArrayList<WeatherInfoEntity>();
					} else {
						for (int i = 0; i < weathersDB.size(); i++) {
							if (weathersDB.get(i).getDayBitmap() != null	&& !weathersDB.get(i).getDayBitmap().isRecycled()) {
								weathersDB.get(i).getDayBitmap().recycle();
							}
							if (weathersDB.get(i).getNightBitmap() != null	&& !weathersDB.get(i).getNightBitmap().isRecycled()) {
								weathersDB.get(i).getNightBitmap().recycle();
							}
						}
						weathersDB.clear();
					}

					// The cached forecast is sent through the callback before the network fetch,
					// so old data shows first. Rows 0 to 13 are read up to the first empty row; if
					// a lookup returns null, or the first row is empty, the list is delivered as null.
					for (int i = 0; i < 14; i++) {
						// Each lookup also loads both icons through querryBitmap, which can
						// download them on a miss, so this loop may reach the network before the
						// forecast fetch.
						WeatherInfoEntity weatherEntity = querryWeatherInfoData(i);
						if (weatherEntity == null || weatherEntity.getDay() == null) {
							if (weatherEntity == null || i == 0) {
								weathersDB = null;
							}
							weatherEntity=null;
							break;
						}
						weathersDB.add(weatherEntity);
					}
					weatherCallback.weatherArrayListEntity(weathersDB);
				}
				
				URL url = new URL(mUrl);
				URLConnection connection = url.openConnection();
				// The 5000 ms limit applies to connecting only.
				connection.setConnectTimeout(5000);
				connection.connect();

				br = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
				String line = null;
				StringBuilder sb = new StringBuilder();
				boolean startGet = false;
				while ((line = br.readLine()) != null) {
					// Capture starts at a span line that holds either the caller's day word or the
					// fixed ">day<" text, and lasts until a line containing "</table>", which is
					// kept only if it also holds a span.
					if (line.contains(startInfo0)&& (line.contains(startInfo1)||line.contains(startInfo2))) {
						startGet = true;
					}
					if (startGet) {
						if (line.contains("</table>")) {
							startGet = false;
						}
						if (startGet || line.contains("</table>")) {
							if (line.contains(startInfo0)) {
								// Lines without a span are dropped, and the kept lines are joined
								// with no separator.
								sb.append(line);
							}
						}
					}
				}
				
				// Splitting on the closing tag leaves one opening tag and its text per piece; for
				// example "<span>Mon</span><span>3rd</span>" gives "<span>Mon" and "<span>3rd",
				// and the text after the last ">" becomes "Mon" and "3rd".
				String[] spilt = sb.toString().trim().split(spiltChar);
				int index = 0;
				WeatherInfoEntity weatherEntity = null;
				for (int i = 0; i < spilt.length; i++) {
					if (spilt[i] != null&& spilt[i].contains(startInfo3)) {
						// A day that ended with 1 to 6 fields is taken as night-only: the values
						// that landed in the day temperature, image and description slots move to
						// the night slots. For example, index 6 means slots 3 to 5 were filled,
						// and they are shifted.
						if (index > 0 && index < 7) {
							weatherEntity.setNightTemperature(weatherEntity.getDayTemperature());
							weatherEntity.setNightImageUrl(weatherEntity.getDayImageUrl());
							// This night image is read through the image table.
							weatherEntity.setNightBitmap(querryBitmapRt(weatherEntity.getDayImageUrl()));
							weatherEntity.setNightExplain(weatherEntity.getDayExplain());
							weatherEntity.setDayTemperature(null);
							weatherEntity.setDayImageUrl(null);
							weatherEntity.setDayBitmap(null);
							weatherEntity.setDayExplain(null);
						}
						// index restarts for each day, so the next piece, which holds the day
						// word, fills slot 0.
						index = 0;
						if (weatherEntity != null) {
							weatherArrayList.add(weatherEntity);
						}
						weatherEntity = new WeatherInfoEntity();
						// The id is the count of days already added, giving 0, 1, 2 and so on, the
						// same ids the cache loop reads as rows 0 to 13.
						weatherEntity.setId(weatherArrayList.size());
						Log.i("dev.weather.usb","dev.weather.usb----weatherArrayList.size()=:" + weatherArrayList.size());
					}
					// Empty pieces do not advance index, so blank spans do not shift later fields.
					if (spilt[i].length() < 1 || spilt[i].equals("")) {
						continue;
					} else {
						String imgURL = null;
						String weatherInfo = null;
						if (spilt[i].trim().contains("<img")) {
							// The start skips the 5 characters of src=" and the end stops one
							// before the final ">" to drop the closing quote; "<span><img
							// src=\"a/b.png\">" yields "a/b.png".
							imgURL = spilt[i].trim()
									.substring(spilt[i].trim().lastIndexOf(
											"src=") + 5,
											spilt[i].trim().lastIndexOf(">") - 1)
									.trim();
						} else {
							// Text pieces keep what follows the last ">", so nested tags inside a
							// cell are dropped.
							weatherInfo = spilt[i].trim().substring(
									spilt[i].trim().lastIndexOf(">") + 1)
									.trim();
						}
						// Slots run day, date, night, day temperature, day icon, day text, night
						// temperature, night icon, night text; a tenth piece in one day wraps to
						// slot 0 and overwrites the day name.
						switch (index % 9) {
						case 0:
							weatherEntity.setDay(weatherInfo);
							break;
						case 1:
							weatherEntity.setDate(weatherInfo);
							break;
						case 2:
							weatherEntity.setNight(weatherInfo);
							break;
						case 3:
							weatherEntity.setDayTemperature(weatherInfo);
							break;
						case 4:
							weatherEntity.setDayImageUrl(imgURL);
							weatherEntity.setDayBitmap(querryBitmapRt(imgURL));
							break;
						case 5:
							weatherEntity.setDayExplain(weatherInfo);
							break;
						case 6:
							weatherEntity.setNightTemperature(weatherInfo);
							break;
						case 7:
							weatherEntity.setNightImageUrl(imgURL);
							weatherEntity.setNightBitmap(querryBitmapRt(imgURL));
							break;
						case 8:
							weatherEntity.setNightExplain(weatherInfo);
							break;
						default:
							break;
						}
						index++;
					}
				}
				// The last day has no following day marker to close it, so it is added here.
				if (weatherEntity != null) {
					weatherArrayList.add(weatherEntity);
				}
				br.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// On a failed fetch the list is nulled, so nothing is stored and the cached list
				// already delivered stays the only result.
				weatherArrayList = null;
			} catch (IOException e) {
				e.printStackTrace();
				weatherArrayList = null;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (weatherCallback != null && weatherArrayList != null && weatherArrayList.size() > 0) {
				try {
					// Old rows are wiped before the insert so each id appears once; when the
					// delete reports failure nothing is inserted, but the fresh list is still
					// delivered.
					if (deleteWeatherInfoTable()) {
						for (WeatherInfoEntity weatherEntity : weatherArrayList) {
							boolean tr = insertWeatherInfoData(mContext,weatherEntity);
							if(!tr){
								Log.i("dev.weather.insert.log","dev.weather.insert.log--------timeOut-insertData");
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("dev.weather.insert.log","dev.weather.insert.log--------insert---error=:");

				}
				// Second delivery of this pass, carrying the scraped data rather than the cached
				// rows.
				weatherCallback.weatherArrayListEntity(weatherArrayList);
			}
			}
		}
	}
	/**
	 * SQLiteOpenHelper over hkweather.db holding four tables: forecast rows, downloaded icon
	 * images, first-level cities and second-level cities. Each method opens the database, does one
	 * operation and closes it.
	 */
	class WeatherDataBase extends SQLiteOpenHelper {

		private String id = "id";
		private String day = "day";
		private String date = "date";
		private String night = "night";
		private String dayTemperature = "dayTemperature";
		private String nightTemperature = "nightTemperature";
		private String dayImageUrl = "dayImageUrl";
		private String dayBitmap = "dayBitmap";
		private String nightImageUrl = "nightImageUrl";
		private String nightBitmap = "nightBitmap";
		private String dayExplain = "dayExplain";
		private String nightExplain = "nightExplain";
		private String imageUrl = "imageUrl";
		private String id_v = "id_v";
		private String bitmap = "bitmap";

		private static final int DATABASE_VERSION = 1;
		private static final String DB_NAME = "hkweather.db";

		/**
		 * Despite its name, TABLE_IMAGE_DB names the forecast table; icon images are in
		 * TABLE_IMAGE_BITMAP_DB.
		 */
		private String TABLE_IMAGE_DB = "hkweather_tb";
		private String TABLE_IMAGE_BITMAP_DB = "hkweather_img_tb";

		/**
		 * id is a plain INTEGER column, not a key, so duplicate ids are possible; the delete
		 * before each rewrite is what keeps one row per id.
		 */
		private String TABLE_WEATHER_CREATE = "create table if not exists hkweather_tb(" + id + " INTEGER"
				+ " ," + day + " varchar(100)" + "," + date + " varchar(100)"
				+ "," + night + " varchar(100)" + "," + dayTemperature
				+ " varchar(100)" + "," + nightTemperature + " varchar(100)"
				+ "," + dayImageUrl + " varchar(100)" + "," + nightImageUrl
				+ " varchar(100)" + "," + dayExplain + " varchar(100)" + ","
				+ nightExplain + " varchar(100)" + "," + dayBitmap + " BLOB"
				+ "," + nightBitmap + " BLOB" + ")";
		/**
		 * Icons are looked up by id_v, the image file name without its extension; no unique
		 * constraint exists, so repeated downloads can add more rows for one name.
		 */
		private String TABLE_IMAGE_CREATE = "create table if not exists hkweather_img_tb("
				+ id_v + " varchar(100) " + "," + imageUrl + " varchar(100)"
				+ "," + bitmap + " BLOB" + ")";

		/**
		 * The order here fixes the cursor indexes 0 to 9 read in querryWeatherInfoData.
		 */
		private String[] col = { id, day, date, night, dayTemperature,
				nightTemperature, dayImageUrl, nightImageUrl, dayExplain,
				nightExplain, dayBitmap, nightBitmap };

		/**
		 * Index 2, the BLOB column, is what querryBitmap decodes.
		 */
		private String[] col_img = { id_v, imageUrl, bitmap };

		// 天气城市
		private static final String id_city = "id_city";
		private static final String id_city_father = "id_city_father";
		private static final String city_name = "city_name";
		private String[] col_city_father = { id_city, city_name };
		private String[] col_city_sub = { id_city_father, id_city, city_name };
		private static final String CITY_TABLE = "weather_city_table";
		private static final String SQL_CITY_TABLE = "create table if not exists weather_city_table ("
				+ id_city
				+ " varchar(100),"
				+ city_name
				+ " varchar(100)" + ")";
		private static final String CITY1_TABLE = "weather_city1_table";
		private static final String SQL_CITY1_TABLE = "create table if not exists weather_city1_table ("
				+ id_city_father
				+ " varchar(100),"
				+ id_city
				+ " varchar(100),"
				+ city_name + " varchar(100)" + ")";

		public WeatherDataBase(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		public WeatherDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// get something from web then insert data to my database
		public Bitmap insertImg(String id_v, String url) {
			Bitmap bmp = null;
			SQLiteDatabase db = null;
			ByteArrayOutputStream os = null;
			try {
				InputStream is = new URL(url).openStream();
				try {
					bmp = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				db = getDatabaseWrit();
				os = new ByteArrayOutputStream();
				if (bmp != null) {
					ContentValues initValues = new ContentValues();
					initValues.put(this.id_v, id_v);
					initValues.put(imageUrl, url);

					// PNG is lossless, so the quality value 100 has no effect on the stored bytes.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
					initValues.put(bitmap, os.toByteArray());

					long returnID = db.insert(TABLE_IMAGE_BITMAP_DB, null,
							initValues);
					if (returnID != -1) {
						Log.i("dev.weather.log","dev.weather.log--------------add bitmap asse");
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (os != null) {
					os.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The database is closed before returning, so callers get only the decoded Bitmap.
			return bmp;
		}

		private Bitmap querryBitmap(String url) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String id_v = "";
			try {
				db = getDatabaseRead();
				// The key is the file name without its extension, so "a/b/d01.gif" gives "d01"; a
				// URL without both "/" and "." is used whole.
				if (url.contains("/") && url.contains(".")) {
					id_v = url.substring(url.lastIndexOf("/") + 1,
							url.lastIndexOf("."));
				} else {
					// A null url throws inside this try, is caught below, and reaches insertImg,
					// where the URL constructor rejects null, so the result is null.
					id_v = url;
				}
				cursor = db.query(TABLE_IMAGE_BITMAP_DB, col_img, this.id_v
						+ "=?", new String[] { id_v }, null, null, this.id_v);

				byte[] in = null;
				cursor.moveToFirst();
				// When several rows share one key, the last row read supplies the image.
				while (!cursor.isAfterLast()) {
					in = cursor.getBlob(2);
					cursor.moveToNext();
				}
				if (in != null) {
					return BitmapFactory.decodeByteArray(in, 0, in.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			// Reached on a cache miss and after any exception, so a failed lookup turns into a
			// download attempt.
			return insertImg(id_v, url);
		}

		/**
		 * Only the text columns are written; icons are not stored here but reloaded through the
		 * image table by URL when the row is read.
		 */
		public boolean insertWeatherInfoData(WeatherInfoEntity weatherEntity) throws IOException {
			ContentValues initValues = new ContentValues();
			ByteArrayOutputStream d_os = new ByteArrayOutputStream();
			ByteArrayOutputStream n_os = new ByteArrayOutputStream();
			initValues.put(id, weatherEntity.getId());
			initValues.put(day, weatherEntity.getDay());
			initValues.put(date, weatherEntity.getDate());
			initValues.put(night, weatherEntity.getNight());
			initValues.put(dayTemperature, weatherEntity.getDayTemperature());
			initValues.put(nightTemperature, weatherEntity.getNightTemperature());
			initValues.put(nightImageUrl, weatherEntity.getNightImageUrl());
			initValues.put(dayImageUrl, weatherEntity.getDayImageUrl());
			initValues.put(dayExplain, weatherEntity.getDayExplain());
			initValues.put(nightExplain, weatherEntity.getNightExplain());

			SQLiteDatabase db = getDatabaseWrit();
			long returnID = db.insert(TABLE_IMAGE_DB, null, initValues);
			db.close();

			d_os.close();
			n_os.close();
			Log.i("Image ", "create done.");
			// db.insert returns -1 on failure, which becomes false here.
			return returnID == -1 ? false : true;
		}

		public WeatherInfoEntity querryWeatherInfoData(int id) {
			WeatherInfoEntity entity = new WeatherInfoEntity();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabaseRead();
				// Rows are ordered by date, and if several share the id, each later row overwrites
				// the fields of the entity.
				cursor = db.query(TABLE_IMAGE_DB, col, this.id + "=" + id,
						null, null, null, date);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					entity.setId(cursor.getInt(0));// id
					entity.setDay(cursor.getString(1));// day
					entity.setDate(cursor.getString(2));// date
					entity.setNight(cursor.getString(3));// night
					entity.setDayTemperature(cursor.getString(4));// d_tem
					entity.setNightTemperature(cursor.getString(5));// n_tem
					entity.setDayImageUrl(cursor.getString(6));// d_img
					entity.setNightImageUrl(cursor.getString(7));// n_img
					entity.setDayExplain(cursor.getString(8));// d_exp
					entity.setNightExplain(cursor.getString(9));// n_exp
					// Loading icons through querryBitmap means reading a cached row can still
					// trigger downloads.
					entity.setDayBitmap(querryBitmap(cursor.getString(6)));
					entity.setNightBitmap(querryBitmap(cursor.getString(7)));

					cursor.moveToNext();
				}
			} catch (Exception e) {
				// An exception gives null; an id with no row gives an empty entity instead.
				entity = null;
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

			Log.i("Image ", "get a Bitmap.");

			return entity;
		}

		// we used add city to table

		public boolean insertWeatherCityFData(WeatherCityFEntity weatherEntity) {
			long returnID = -1;
			SQLiteDatabase db = null;
			try {
				ContentValues initValues = new ContentValues();
				initValues.put(id_city, weatherEntity.getId_city());
				initValues.put(city_name, weatherEntity.getCity_name());
				db = getDatabaseWrit();
				returnID = db.insert(CITY_TABLE, null, initValues);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return returnID == -1 ? false : true;
		}

		public boolean insertWeatherCitySData(WeatherCitySEntity weatherEntity) {
			long returnID = -1;
			SQLiteDatabase db = null;
			try {
				ContentValues initValues = new ContentValues();
				initValues.put(id_city_father,weatherEntity.getId_city_father());
				initValues.put(id_city, weatherEntity.getId_city());
				initValues.put(city_name, weatherEntity.getCity_name());
				db = getDatabaseWrit();
				returnID = db.insert(CITY1_TABLE, null, initValues);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return returnID == -1 ? false : true;
		}

		public ArrayList<WeatherCityFEntity> querryWeatherCityFData() {
			ArrayList<WeatherCityFEntity> mArrayList = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabaseRead();
				// An empty table leaves mArrayList null, which triggers the network fetch below.
				cursor = db.query(CITY_TABLE, col_city_father, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (mArrayList == null) {
						mArrayList = new ArrayList<WeatherCityFEntity>();
					}
					WeatherCityFEntity entity = new WeatherCityFEntity();
					entity.setId_city(cursor.getString(0));
					entity.setCity_name(cursor.getString(1));
					mArrayList.add(entity);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				mArrayList = null;
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			try {
				if (mArrayList == null) {
					mArrayList = querryNetCityF();
					// If the fetch returns null, iterating it throws, and the catch turns that
					// into a null result; each fetched city is stored, so later calls read the
					// table.
					for (WeatherCityFEntity entityF : mArrayList) {
						insertWeatherCityFData(entityF);
					}
				}
			} catch (Exception e) {
				mArrayList = null;
				e.printStackTrace();
			}

			return mArrayList;
		}

		public ArrayList<WeatherCitySEntity> querryWeatherCitySData(String id_city_father) {
			ArrayList<WeatherCitySEntity> mArrayList = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabaseRead();

				cursor = db
						.query(CITY1_TABLE, col_city_sub,
								"id_city_father=?", new String[] { id_city_father }, null, null,
								null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (mArrayList == null) {
						mArrayList = new ArrayList<WeatherCitySEntity>();
					}
					WeatherCitySEntity entity = new WeatherCitySEntity();
					entity.setId_city_father(cursor.getString(0));
					entity.setId_city(cursor.getString(1));
					entity.setCity_name(cursor.getString(2));

					mArrayList.add(entity);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				mArrayList = null;
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			try {
				if (mArrayList == null) {
					// Same fallback as the first level, keyed by the parent id, so each parent's
					// children are fetched once and then stored.
					mArrayList = querryNetCityS(id_city_father);
					for (WeatherCitySEntity entity : mArrayList) {
						insertWeatherCitySData(entity);
					}
				}
			} catch (Exception e) {
				mArrayList = null;
				e.printStackTrace();
			}
			return mArrayList;
		}

		/**
		 * 从网络上查询第一层城市
		 * 
		 * @return
		 */
		public ArrayList<WeatherCityFEntity> querryNetCityF() {
			String ws_url = Custom.getInstance().getWeatherUrl() + "/data5/city.xml";
			URL url = null;
			BufferedReader br = null;
			ArrayList<WeatherCityFEntity> mArrayList = null;
			try {
				url = new URL(ws_url);
				br = new BufferedReader(new InputStreamReader(url.openStream(),"utf-8"));

				StringBuffer sb = new StringBuffer();
				String s = "";

				while ((s = br.readLine()) != null) {
					sb.append(s);
				}
				// The body is a comma-separated list of "id|name" items; "01|Alpha,02|Beta" gives
				// two entities. An item without "|" throws ArrayIndexOutOfBoundsException, which
				// is not caught here and reaches the caller's catch.
				String[] brs = sb.toString().split(",");
				for (String str : brs) {
					WeatherCityFEntity entity = new WeatherCityFEntity();
					entity.setId_city(str.split("\\|")[0]);
					entity.setCity_name(str.split("\\|")[1]);
					if (mArrayList == null) {
						mArrayList = new ArrayList<WeatherCityFEntity>();
					}
					mArrayList.add(entity);
				}

			} catch (MalformedURLException e) {
				mArrayList = null;
				e.printStackTrace();
			} catch (IOException e) {
				mArrayList = null;
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return mArrayList;
		}

		/**
		 * 从网络上查询第二层城市
		 * 
		 * @param city_father_id
		 *            父类城市ID
		 * @return 当前城市的子城市
		 */
		public ArrayList<WeatherCitySEntity> querryNetCityS(String city_father_id) {
			// For parent id "01" the file fetched is "/data5/city01.xml" under the configured
			// base.
			String ws_url = Custom.getInstance().getWeatherUrl() + "/data5/city" + city_father_id + ".xml";
			URL url = null;
			BufferedReader br = null;
			ArrayList<WeatherCitySEntity> mArrayList = null;
			try {
				url = new URL(ws_url);
				br = new BufferedReader(new InputStreamReader(url.openStream(),"utf-8"));

				StringBuffer sb = new StringBuffer();
				String s = "";

				while ((s = br.readLine()) != null) {
					sb.append(s);
				}
				String[] brs = sb.toString().split(",");
				for (String str : brs) {
					WeatherCitySEntity entity = new WeatherCitySEntity();
					entity.setId_city_father(city_father_id);
					// Items use the same "id|name" format as the first level; the parent id comes
					// from the argument, not from the data.
					entity.setId_city(str.split("\\|")[0]);
					entity.setCity_name(str.split("\\|")[1]);
					if (mArrayList == null) {
						mArrayList = new ArrayList<WeatherCitySEntity>();
					}
					mArrayList.add(entity);
				}
			} catch (MalformedURLException e) {
				mArrayList = null;
				e.printStackTrace();
			} catch (IOException e) {
				mArrayList = null;
				e.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return mArrayList;
		}

		/**
		 * 删除数据表中的信息
		 * 
		 * @hide
		 * @return
		 */
		public int delete_weather_info() {
			int reDB = -1;
			try {
				SQLiteDatabase db = getDatabaseWrit();
				// A null where clause removes every row, and the count removed is returned.
				reDB = db.delete(TABLE_IMAGE_DB, null, null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reDB;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement uses "if not exists", so running it again on an existing database
			// only adds missing tables.
			db.execSQL(TABLE_IMAGE_CREATE);
			db.execSQL(TABLE_WEATHER_CREATE);
			db.execSQL(SQL_CITY_TABLE);
			db.execSQL(SQL_CITY1_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the forecast table is dropped; onCreate then recreates it and leaves the city
			// and image tables with their data.
			String sql = " drop table " + TABLE_IMAGE_DB;
			db.execSQL(sql);
			onCreate(db);
		}

		private SQLiteDatabase getDatabaseRead() {
			// SQLiteOpenHelper returns one cached database object, so the close calls after each
			// operation close that shared object and the next call opens it again.
			return this.getReadableDatabase();
		}

		private SQLiteDatabase getDatabaseWrit() {
			return this.getWritableDatabase();
		}
	}
	
	/**
	 *回调接口
	 */
	public interface WeatherCallback{
		/**
		 * Called up to twice per forecast query on the worker thread: first with the cached rows,
		 * which may be null, then with freshly scraped data when the fetch succeeds.
		 */
		public void weatherArrayListEntity(ArrayList<WeatherInfoEntity> weatherArrayList);
		public void returnSinglWeather(WeatherInfoEntity weatherEntity);
		public void weatherCityFDataArrays(ArrayList<WeatherCityFEntity> cityFList);
		public void weatherCitySDataArrays(ArrayList<WeatherCitySEntity> citySList);
	}
	
	private String startInfo1;
	private String startInfo3 ;
	/**
	 * Fixed day marker accepted besides the caller's day word when deciding where capture starts.
	 */
	private static final String startInfo2 =">day<";
	/**
	 * Only lines containing this tag are scanned and captured.
	 */
	private static final String startInfo0 = "<span";
	
	
	/**
	 * Splitting the captured text on this closing tag leaves one cell per piece.
	 */
	private static final String spiltChar = "</span>";
}
