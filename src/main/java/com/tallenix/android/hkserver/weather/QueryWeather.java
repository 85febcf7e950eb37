/*
 * Loads the last saved weather record from SQLite when built, then on each query fetches a
 * forecast page over HTTP on a new thread and parses one day's values from it. The page lines from
 * a span holding the day marker up to the closing table tag are joined, split on closing span
 * tags, and fixed pieces fill one WeatherInfoEntity. mWeatherInfoEntities holds exactly one
 * element, at index 0, and is handed to the callback twice: first with the cached record, then
 * with the parsed one, which also replaces the database row. setCallback must be called before
 * queryWeatherInfo, or the thread finds no callback.
 */
package com.tallenix.android.hkserver.weather;

import android.content.Context;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/*
 * @Description 
 * 
 *  query weather info from network
 */
public class QueryWeather {
	public interface WeatherInfoCallback {
		public void onWeatherInfo(ArrayList<WeatherInfoEntity> weatherEntities);
	}
	
	private static final String TAG = "yyp.QueryWeather";
	private WeatherInfoDB mInfoDB = null;
	private String startInfo1 = null;
	private static final String startInfo0 = "<span";
	private static final String startInfo2 = ">day<";
	private static final String spiltChar = "</span>";
	private String mWeatherURL  = null;
	private ArrayList<WeatherInfoEntity> mWeatherInfoEntities = new ArrayList<WeatherInfoEntity>();
	private WeatherInfoCallback mCallback = null;
	
	public QueryWeather(Context context, String day) {
		// For day "Mon" the marker is ">Mon<", which matches a span whose whole text is that day.
		startInfo1 = ">" + day + "<";
		mInfoDB = new WeatherInfoDB(context);
		// Index 0 is null when the database read failed, so whoever receives the list must check
		// it.
		WeatherInfoEntity weatherInfoEntity = mInfoDB.queryWeatherInfoFromDB(); // get weather info from db
		mWeatherInfoEntities.add(weatherInfoEntity);
	}
	
	/*
	 * param[in] String destID city id used in the weather page url
	 */
	public void queryWeatherInfo(String destID) {
		// For destID "123" the page is <base>/mweather15d/123.shtml; the thread reads this field
		// when it starts.
		mWeatherURL = Custom.getInstance().getWeatherUrl() + "/mweather15d/" + destID +".shtml";
		createQueryThread();
	}
	
	public void setCallback(WeatherInfoCallback callback) {
		mCallback = callback;
	}
	
	/*
	 * load and parse the weather page in a background thread, then store the result in db
	 */
	private void createQueryThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reports the cached record before any network work, so the receiver has data
					// even if the fetch fails.
					if (mCallback != null)
						mCallback.onWeatherInfo(mWeatherInfoEntities);
					
					URL url = new URL(mWeatherURL);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(5 * 1000); // 5s
					connection.connect();
					BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					try {
					StringBuilder sb = new StringBuilder();
					String line = null;
					boolean startGet = false;
					while((line = br.readLine()) != null) {
						// Collecting starts at a span line holding this day's marker or the
						// literal ">day<" marker, and it ends at the first line containing
						// "</table>".
						if (line.contains(startInfo0) && (line.contains(startInfo1) 
								|| line.contains(startInfo2))) {
							startGet = true;
						}
						
						if (startGet) {
							if (line.contains("</table>"))
								startGet = false;
							else if (!line.contains("</table>"))
								startGet = true;
							else
								startGet = false;
							
							// The closing line is still kept when it holds a span, so values on
							// that line are not lost.
							if((startGet || line.contains("</table>")) && line.contains(startInfo0))
								sb.append(line);
						}
					}

					// "<span>Mon</span><span>3</span>" splits into "<span>Mon" and "<span>3", and
					// splitString then keeps the text after the last '>' of each piece.
					String[] spilt = sb.toString().trim().split(spiltChar);
					int counts = spilt.length;
					String weatherInfo = null;
					String imgURL = null;
					WeatherInfoEntity weatherInfoEntity = new WeatherInfoEntity();
					// At least ten pieces are required because indexes up to 8 are read; pieces 4
					// and 7 are skipped.
					if (counts > 9) {
						weatherInfoEntity.setDay(splitString(spilt[0])); 
						weatherInfoEntity.setDate(splitString(spilt[1]));
						weatherInfoEntity.setNight(splitString(spilt[2]));
						weatherInfoEntity.setDayTemperature(splitString((spilt[3])));
						weatherInfoEntity.setDayExplain(splitString(spilt[5]));
						weatherInfoEntity.setNightTemperature(splitString((spilt[6])));
						weatherInfoEntity.setNightExplain(splitString(spilt[8]));
						mWeatherInfoEntities.set(0, weatherInfoEntity);
						
						if (mCallback != null)
							mCallback.onWeatherInfo(mWeatherInfoEntities);
						
						// storage weather info
						if (mInfoDB != null) {
							// Deleting before inserting keeps a single row, so the next
							// construction loads this record.
							mInfoDB.deleteWetherInfoFromDB();
							mInfoDB.insertWeatherInfoToDB(weatherInfoEntity);
						}
					}
					
					for(int i=0; i<9 && i<counts; i++) {
						if (spilt[i].length() < 1 || spilt[i].equals(""))
							continue;
						
						if (spilt[i].trim().contains("<img")) {
							// For <img src="a.png">, the start lies just after src=" and the end
							// drops the closing quote, which gives "a.png".
							imgURL = spilt[i].trim().substring(spilt[i].trim().lastIndexOf("src=") + 5, spilt[i].trim().lastIndexOf(">") -1).trim();
							weatherInfo = null;
						} else {
							weatherInfo = spilt[i].trim().substring(spilt[i].trim().lastIndexOf(">") + 1).trim();
							imgURL = null;
						}
						Log.d(TAG, "weatherInfo: " +weatherInfo);
					}
					
					} finally {
						br.close();
					}
					
				} catch (MalformedURLException e) {
					Log.e(TAG, "MalformedURLException, e: " + e);
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "IOException, e: " + e);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// spilt string by last ">"
	private String splitString(String spilt) {
		String ret = null;
		// With no '>' in the piece, lastIndexOf returns -1, so the whole trimmed piece is
		// returned.
		ret = spilt.trim().substring(spilt.trim().lastIndexOf(">") + 1).trim();
		return ret;
	}
}
