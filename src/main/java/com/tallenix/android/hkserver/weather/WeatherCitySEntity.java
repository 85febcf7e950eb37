package com.tallenix.android.hkserver.weather;

/**
 * A second-level city of the weather server: its id, its name and the id of its first-level city.
 */
public class WeatherCitySEntity {
	private String id_city_father;
	private String id_city;
	private String city_name;

	public String getId_city_father() {
		return id_city_father;
	}

	public void setId_city_father(String id_city_father) {
		this.id_city_father = id_city_father;
	}

	public String getId_city() {
		return id_city;
	}

	public void setId_city(String id_city) {
		this.id_city = id_city;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
