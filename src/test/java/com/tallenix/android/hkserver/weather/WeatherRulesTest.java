package com.tallenix.android.hkserver.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.weather.WeatherServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forecast page's parse rules, and the weather part with neither a readable cache nor a server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
	private static final String SHENZHEN = "101280601";

	private WeatherServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = new WeatherServer().start();
		HkHost.writeCustomXml("<weather_url value=\"" + server.baseUrl() + "\"/>");
		Custom.getInstance().init();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		HkHost.removeCustomXml();
	}

	/** Queries one city with the given day label; returns the day temperatures the callback saw. */
	private List<String> query(String day, String city, int reports) throws Exception {
		final List<String> seen = new ArrayList<>();
		QueryWeather query = new QueryWeather(context, day);
		query.setCallback(entities -> {
			synchronized (seen) {
				seen.add(entities.get(0).getDayTemperature());
			}
		});
		query.queryWeatherInfo(city);
		for (int i = 0; i < 50 && !(city.equals(server.lastCity()) && seen.size() >= reports); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300); // a further report would come right after the page
		synchronized (seen) {
			return new ArrayList<>(seen);
		}
	}

	private String cachedDayTemperature() {
		return new WeatherInfoDB(context).queryWeatherInfoFromDB().getDayTemperature();
	}

	@Test
	public void pageWithFewerThanTenFieldsKeepsTheCache() throws Exception {
		String shenzhen = server.forecast(SHENZHEN)[0];
		assertEquals(2, query(WeatherServer.TODAY, SHENZHEN, 2).size());

		// Xiamen's page is an evening page: tonight's fields only.
		List<String> seen = query(WeatherServer.TODAY, "101230201", 1);

		assertEquals(List.of(shenzhen), seen);
		assertEquals(shenzhen, cachedDayTemperature());
	}

	@Test
	public void pageWithNoMatchingDayLabelKeepsTheCache() throws Exception {
		String shenzhen = server.forecast(SHENZHEN)[0];
		query(WeatherServer.TODAY, SHENZHEN, 2);

		List<String> seen = query("明天", "101010100", 1);

		assertEquals(List.of(shenzhen), seen);
		assertEquals(shenzhen, cachedDayTemperature());
	}

	@Test
	public void unreadableCacheAndNoServerAnswerNothing() throws Exception {
		SQLiteDatabase db = context.openOrCreateDatabase("hk_server_weather.db", 0, null);
		db.execSQL("create table weatherInfoTable(id INTEGER)");
		db.execSQL("insert into weatherInfoTable values(0)");
		db.setVersion(1);
		db.close();
		server.stop();

		WeatherMain weather = new WeatherMain(context, WeatherServer.TODAY);
		Thread.sleep(500); // the query thread hands over the cache first, then fails to connect

		assertNull(weather.getString(1501, 0));
	}
}
