/*
 * Downloads city lists from the weather server as comma-separated text and turns them into entity
 * lists. querryNetCityF reads <base>/data5/city.xml, whose entries are "id|name"; querryNetCityS
 * reads <base>/data5/city<id>.xml, whose entries are "fatherId|id|name". Both read the whole
 * response, split it on commas and then on '|', and return null when building the URL or reading
 * fails. Lists are built per call, and nothing is kept between calls.
 */
package com.tallenix.android.hkserver.weather;

import com.tallenix.android.hkserver.custom.Custom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WeatherCityID {

	
	private static final String city_name = "city_name";
	/**
	 * An instance array may name static constants declared further down, because those constants
	 * exist before any instance is created.
	 */
	private String[] col_city = { id_city, city_name };
	private static final String id_city_father = "id_city_father";
	private static final String id_city = "id_city";
	private String[] id_city_sub = { id_city_father, id_city, city_name };
	private static final String CITY_TABLE = "weather_city_table";
	/**
	 * The top-level table holds id and name; the three tables below put the parent city's id in
	 * front of those.
	 */
	private static final String SQL_CITY_TABLE = "create table if not exists "
			+ CITY_TABLE + " (" + id_city + " varchar(100),"
			+ city_name + " varchar(100))";
	private static final String CITY1_TABLE = "weather_city1_table";
	private static final String SQL_CITY1_TABLE = "create table if not exists "
			+ CITY1_TABLE + " (" + id_city_father + " varchar(100),"
			+ id_city + " varchar(100)," + city_name + " varchar(100))";
	private static final String CITY2_TABLE = "weather_city2_table";
	private static final String SQL_CITY2_TABLE = "create table if not exists "
			+ CITY2_TABLE + " (" + id_city_father + " varchar(100),"
			+ id_city + " varchar(100)," + city_name + " varchar(100))";
	private static final String CITY2_DATA_TABLE = "weather_city2_data_table";
	private static final String SQL_CITY2_DATA_TABLE = "create table if not exists "
			+ CITY2_DATA_TABLE + " (" + id_city_father + " varchar(100),"
			+ id_city + " varchar(100)," + city_name + " varchar(100))";

	public ArrayList<WeatherCityFEntity> querryNetCityF() {
		String ws_url = Custom.getInstance().getWeatherUrl() + "/data5/city.xml";
		URL url;
		BufferedReader br = null;
		ArrayList<WeatherCityFEntity> mArrayList = null;
		try {
			url = new URL(ws_url);
			br = new BufferedReader(new InputStreamReader(url.openStream(),
					"utf-8"));
			StringBuffer sb = new StringBuffer();
			String s = "";
			while ((s = br.readLine()) != null) {
				// Lines are joined without line breaks, so for "01|A,02|B" the last name is "B".
				sb.append(s);
			}
			// Entries are split on commas only, so a name containing a comma would become two
			// entries.
			String[] brs = sb.toString().split(",");
			WeatherCityFEntity entity;
			for (String str : brs) {
				entity = new WeatherCityFEntity();
				// entries are "id|name"
				entity.setId_city(str.split("\\|")[0]);
				entity.setCity_name(str.split("\\|")[1]);
				// The list is created with the first parsed entry, and the catch blocks reset it
				// to null, so the caller gets every entry of the response or null.
				if (mArrayList == null)
					mArrayList = new ArrayList<WeatherCityFEntity>();
				mArrayList.add(entity);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			mArrayList = null;
		} catch (IOException e) {
			e.printStackTrace();
			mArrayList = null;
		} finally {
			// Closing in finally releases the stream on both the success and error paths; a
			// failing close is only printed.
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

	public ArrayList<WeatherCitySEntity> querryNetCityS(String id) {
		// For id "01" the request goes to <base>/data5/city01.xml.
		String ws_url = Custom.getInstance().getWeatherUrl() + "/data5/city" + id + ".xml";
		URL url;
		BufferedReader br = null;
		ArrayList<WeatherCitySEntity> mArrayList = null;
		try {
			url = new URL(ws_url);
			br = new BufferedReader(new InputStreamReader(url.openStream(),
					"utf-8"));
			StringBuffer sb = new StringBuffer();
			String s = "";
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			String[] brs = sb.toString().split(",");
			WeatherCitySEntity entity;
			for (String str : brs) {
				entity = new WeatherCitySEntity();
				// entries are "fatherId|id|name"
				entity.setId_city_father(str.split("\\|")[0]);
				entity.setId_city(str.split("\\|")[1]);
				entity.setCity_name(str.split("\\|")[2]);
				if (mArrayList == null)
					mArrayList = new ArrayList<WeatherCitySEntity>();
				mArrayList.add(entity);
			}

		} catch (MalformedURLException e) {
			// Entries parsed before the failure are dropped along with the list.
			mArrayList = null;
			e.printStackTrace();
		} catch (IOException e) {
			mArrayList = null;
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mArrayList;
	}

}
