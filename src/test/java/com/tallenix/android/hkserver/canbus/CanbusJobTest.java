/*
 * Feeds car values into the service through the MCU's CanPart and checks that each reaches a
 * client both as an event (4096, id, value) and through the typed getters. It then drives speed
 * and turn changes and the camera settings 1611 and 1612, and reads back the frames they send the
 * MCU. The client's events are collected in ui as "mode,func,value" strings.
 */
package com.tallenix.android.hkserver.canbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.CanPart;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CanbusJobTest {

	/**
	 * Widens each byte with its sign, so the byte 0xFF becomes -1; CanPart's byte fields are
	 * compared as ints this way.
	 */
	private static int[] ints(byte[] b) {
		int[] v = new int[b.length];
		for (int i = 0; i < b.length; i++) {
			v[i] = b[i];
		}
		return v;
	}

	/**
	 * The car's values that the MCU relays from the CAN bus reach the client through getIntArray,
	 * getString and getInt (1601-1622) with an event (4096, id, first byte) each; the client's 360°
	 * camera requests (1611, 1612) go to the MCU, and its answer is read back.
	 */
	@Test
	public void canValuesReachTheClientAndItsCameraRequestsTheMcu() {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		CanPart car = mcu.part(CanPart.class);
		// The relay starts only after the app has sent its 06/0026 frame.
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(6, 0x26) != null, 5000));

		car.relay();
		// Waits for two of the relayed events, then requires at least one event for each listed
		// id.
		assertTrue(HkHost.waitFor(() -> ui.contains("4096,1618,123") && ui.contains("4096,1611,0"), 5000));
		for (int id : new int[] {1601, 1602, 1603, 1604, 1605, 1606, 1607, 1610, 1613, 1615}) {
			assertTrue(id + " in " + ui, ui.stream().anyMatch(e -> e.startsWith("4096," + id + ",")));
		}
		assertArrayEquals(ints(car.tpms), manager.getIntArray(1601));
		assertArrayEquals(ints(car.hvac), manager.getIntArray(1602));
		assertArrayEquals(ints(car.faults), manager.getIntArray(1603));
		assertArrayEquals(ints(car.carInfo), manager.getIntArray(1604));
		assertArrayEquals(ints(car.pm25), manager.getIntArray(1610));
		assertArrayEquals(ints(car.hvac2), manager.getIntArray(1615));
		assertEquals("1.3", manager.getString(1605));
		assertEquals("300H 5M", manager.getString(1606));
		assertEquals("ABC-12-3456-78", manager.getString(1607));
		assertEquals("1.23", manager.getString(1619));
		assertEquals("2.01", manager.getString(1620));
		assertEquals(1, manager.getInt(1621));
		assertEquals(1, manager.getInt(1622));

		// A speed of 8000 reads back as 80 from 1613, and the turn value 2 arrives both as an
		// event and from 1614.
		car.speed(8000);
		car.turn(2);
		assertTrue(HkHost.waitFor(() -> ui.contains("4096,1614,2") && manager.getInt(1613) == 80, 5000));
		assertEquals(2, manager.getInt(1614));

		manager.setInt(1611, 2);
		assertTrue(HkHost.waitFor(() -> manager.getInt(1611) == 2, 5000));
		// Setting 1611 to 2 sends 0D/0033 with {2, 2}; setting 1612 to 0 sends {0, 0}.
		assertArrayEquals(new byte[] {2, 2}, mcu.lastReceived(0x0D, 0x33).data);
		manager.setInt(1612, 0);
		// Waits on data[0] because the older {2, 2} frame stays the last one received until the
		// new frame arrives.
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(0x0D, 0x33).data[0] == 0, 5000));
		assertArrayEquals(new byte[] {0, 0}, mcu.lastReceived(0x0D, 0x33).data);
	}
}
