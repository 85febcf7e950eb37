/*
 * Gives callers string weather values for one day label, backed by a QueryWeather that fetches in
 * the background. The constructor registers a callback that copies the newest record into
 * mArrayList under this object's lock, then starts the first query. getString reads the same list
 * under the same lock. Requests cycle through four fixed city ids using a static counter, and the
 * listener hears type 6 each time new data arrives. registerListener can only be called after
 * construction, so the first report may come before any listener is set.
 */
package com.tallenix.android.hkserver.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

/*
 * @brief Weather main class
 * 
 */
public class WeatherMain {
	private static String TAG = "yyp.hkserver.WeatherMain";
	private WeatherUtil mWeatherUtil = null;
	private QueryWeather mQueryWeather = null;
	private Context mContext = null;
	WeatherListener mListener= null;
	private Bitmap mainBitmap;
	private ArrayList<WeatherInfoEntity> mArrayList = new ArrayList<WeatherInfoEntity>();
	private ArrayList<WeatherCityFEntity> mCityArrayList = null;
	private ArrayList<WeatherCitySEntity> mCitySArrayList = null;
	/**
	 * Static, so the city rotation continues across instances.
	 */
	private static int mDest = 0;
	
	public interface WeatherListener {
		/*
		 * callback for weather info result
		 */
		public void onWeatherDataListener(int type, int data);
	}
	
	public WeatherMain(Context context, String day) {
		mContext = context;
		// init must run first so that the callback is set before the query thread starts.
		init(day);
		queryWeatherInfo();
	}
	
	private void init(String day) {
		mQueryWeather = new QueryWeather(mContext, day);
		// Runs on the query thread, not the caller's thread. Only the first element is copied; it is
		// null when the db read failed, and then nothing is kept.
		mQueryWeather.setCallback(new QueryWeather.WeatherInfoCallback() {
			@Override
			public void onWeatherInfo(ArrayList<WeatherInfoEntity> weatherEntities) {
				Log.d(TAG, "onWeatherInfo, size: " + weatherEntities.size());
				synchronized (WeatherMain.this) {
					mArrayList.clear();
					if (weatherEntities.get(0) != null)
						mArrayList.add(weatherEntities.get(0));// copy this one to mArrayList
				}
				if (mListener != null)
					mListener.onWeatherDataListener(6, 0);
			}
		});
		
	}

	public void registerListener(WeatherListener listener) {
		mListener = listener;
	}
	/*
	 * get weather data; reading the day or night explain also requests weather data again
	 */
	public synchronized String getString (int func, int param) {
		String ret = null;
		switch (func) {
		case 1501:
			if (mArrayList != null && mArrayList.size() > 0)
				ret = mArrayList.get(0).getDayTemperature();
			break;
		case 1502:
			if (mArrayList != null && mArrayList.size() > 0)
				ret = mArrayList.get(0).getNightTemperature();
			break;
		case 1503:
			if (mArrayList != null && mArrayList.size() > 0) {
				ret = mArrayList.get(0).getDayExplain();
				// Returns the current value and starts a refresh; the new value arrives later
				// through the callback.
				queryWeatherInfo();
			}
			break;
		case 1504:
			if (mArrayList != null && mArrayList.size() > 0) {
				ret = mArrayList.get(0).getNightExplain();
				queryWeatherInfo();
			}
			break;
		case 1505:
			if (mArrayList != null && mArrayList.size() > 0)
				ret = mArrayList.get(0).getDay();
			break;
		case 1506:
			if (mArrayList != null && mArrayList.size() > 0)
				ret = mArrayList.get(0).getNight();
			break;
		case 1507:
			if (mArrayList != null && mArrayList.size() > 0)
				ret = mArrayList.get(0).getDate();
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	/*
	 * request weather info for the city selected by mDest
	 */
	void queryWeatherInfo() {
		Log.d(TAG, "queryWeatherInfo, mDest: " + mDest);
		// mWeatherUtil is not assigned anywhere in this class, so the mQueryWeather branch does
		// the work.
		if (mWeatherUtil != null)  {
			if (mDest == 0)
				mWeatherUtil.qurreyWeatherInfo(new String("101280601"));
			else if (mDest == 1)
				mWeatherUtil.qurreyWeatherInfo(new String("101010100"));
			else if (mDest == 2)
				mWeatherUtil.qurreyWeatherInfo(new String("101280101"));
			else if (mDest == 3) {
				mWeatherUtil.qurreyWeatherInfo(new String("101020100"));
				mDest = -1;
			}
			mDest++;
		}
		else if (mQueryWeather != null) {
			// mDest values 0 to 3 each pick one city id, and the increment moves to the next; at 3
			// the value is set to -1, so the increment wraps it to 0.
			if (mDest == 0)
				mQueryWeather.queryWeatherInfo(new String("101280601"));
			else if (mDest == 1)
				mQueryWeather.queryWeatherInfo(new String("101010100"));
			else if (mDest == 2)
				mQueryWeather.queryWeatherInfo(new String("101280101"));
			else if (mDest == 3) {
				mQueryWeather.queryWeatherInfo(new String("101020100"));
				mDest = -1;
			}
			mDest++;
		}
	}
	
	void printWeatherInfo(ArrayList<WeatherInfoEntity> weatherEntities) {
		Log.d(TAG, "printWeatherInfo ");
		// Logs three fields of every entity in the given list.
		for (int i=0; i<weatherEntities.size(); i++) {
			Log.d(TAG, "WEATHER_DAY_TEMPERATURE: " + weatherEntities.get(i).getDayTemperature());
			Log.d(TAG, "WEATHER_DAY_EXPLAIN: " + weatherEntities.get(i).getDayExplain());
			Log.d(TAG, "WEATHER_DATE: " + weatherEntities.get(i).getDate());
		}
	}
}
