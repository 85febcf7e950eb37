/*
 * Holds one day's weather as plain fields, each with a getter and a setter. No method checks,
 * converts or derives anything, so each value reads back exactly as the last setter stored it. The
 * day and night parts are kept as parallel fields: temperature, explain text, image URL and image.
 */
package com.tallenix.android.hkserver.weather;

import android.graphics.Bitmap;

/**
 * Weather of one day: the day and night parts as the weather server gives them.
 */
public class WeatherInfoEntity {
	/**
	 * Stays 0 until setId is called, as an int field defaults in Java; the string and Bitmap
	 * fields stay null likewise.
	 */
	private int id;
	private String day;
	private String date;
	private String night;
	private String dayTemperature;
	private String nightTemperature;
	private String dayExplain;
	private String nightExplain;
	/**
	 * Stored apart from dayBitmap, so setting a new URL leaves any bitmap already set in place,
	 * and the two can disagree until both are set.
	 */
	private String dayImageUrl;
	private String nightImageUrl;
	/**
	 * Keeps the reference handed to setDayBitmap as it is, without making a copy.
	 */
	private Bitmap dayBitmap;
	private Bitmap nightBitmap;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNight() {
		return night;
	}

	public void setNight(String night) {
		this.night = night;
	}

	public String getDayTemperature() {
		return dayTemperature;
	}

	public void setDayTemperature(String dayTemperature) {
		this.dayTemperature = dayTemperature;
	}

	public String getNightTemperature() {
		return nightTemperature;
	}

	public void setNightTemperature(String nightTemperature) {
		this.nightTemperature = nightTemperature;
	}

	public String getDayExplain() {
		return dayExplain;
	}

	public void setDayExplain(String dayExplain) {
		this.dayExplain = dayExplain;
	}

	public String getNightExplain() {
		return nightExplain;
	}

	public void setNightExplain(String nightExplain) {
		this.nightExplain = nightExplain;
	}

	public String getDayImageUrl() {
		return dayImageUrl;
	}

	public void setDayImageUrl(String dayImageUrl) {
		this.dayImageUrl = dayImageUrl;
	}

	public String getNightImageUrl() {
		return nightImageUrl;
	}

	public void setNightImageUrl(String nightImageUrl) {
		this.nightImageUrl = nightImageUrl;
	}

	public Bitmap getDayBitmap() {
		return dayBitmap;
	}

	public void setDayBitmap(Bitmap dayBitmap) {
		this.dayBitmap = dayBitmap;
	}

	public Bitmap getNightBitmap() {
		return nightBitmap;
	}

	public void setNightBitmap(Bitmap nightBitmap) {
		this.nightBitmap = nightBitmap;
	}
}
