package com.tallenix.android.hkserver.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.weather.WeatherServer;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {
	private final WeatherServer server = new WeatherServer();

	@After
	public void tearDown() {
		server.stop();
		HkHost.removeCustomXml();
	}

	/**
	 * createWeatherUtil starts the weather part against the server named by weather_url: the first
	 * city's forecast reaches the client as (1, 6, 0) and answers 1501..1507; each explain read moves
	 * to the next city. Built again with the server gone, the weather part answers from its cache.
	 */
	@Test
	public void forecastReachesTheClientAndTheCacheAnswersWithoutTheServer() throws Exception {
		server.start();
		HkHost.writeCustomXml("<weather_url value=\"" + server.baseUrl() + "\"/>");
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));

		assertTrue(manager.createWeatherUtil(HkHost.app(), WeatherServer.TODAY));
		String[] shenzhen = server.forecast("101280601");
		assertTrue(HkHost.waitFor(() -> shenzhen[0].equals(manager.getString(1501, 0)), 5000));
		assertTrue(HkHost.waitFor(() -> ui.contains("1,6,0"), 5000)); // told after the forecast is kept
		for (int id : new int[] {1502, 1505, 1506, 1507, 1503}) {
			assertEquals(shenzhen[id - 1501], manager.getString(id, 0));
		}
		String[] beijing = server.forecast("101010100");
		assertTrue(HkHost.waitFor(() -> beijing[0].equals(manager.getString(1501, 0)), 5000));
		assertEquals(beijing[3], manager.getString(1504, 0));
		String[] guangzhou = server.forecast("101280101");
		assertTrue(HkHost.waitFor(() -> guangzhou[0].equals(manager.getString(1501, 0)), 5000));
		// after the fourth city the rotation starts again at the first
		String[] shanghai = server.forecast("101020100");
		for (String[] city : List.of(shanghai, shenzhen, beijing, guangzhou)) {
			manager.getString(1504, 0);
			assertTrue(HkHost.waitFor(() -> city[0].equals(manager.getString(1501, 0)), 5000));
		}
		// the query thread hands the forecast on before it stores it
		WeatherInfoDB db = new WeatherInfoDB(HkHost.app());
		assertTrue(HkHost.waitFor(() -> {
			WeatherInfoEntity stored = db.queryWeatherInfoFromDB();
			return stored != null && guangzhou[0].equals(stored.getDayTemperature());
		}, 5000));

		server.stop();
		manager.createWeatherUtil(HkHost.app(), WeatherServer.TODAY);
		assertTrue(HkHost.waitFor(() -> guangzhou[0].equals(manager.getString(1501, 0)), 5000));
		assertEquals(guangzhou[1], manager.getString(1502, 0));
	}
}
