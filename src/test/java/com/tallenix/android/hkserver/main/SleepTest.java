/*
 * Checks the sleep path on a unit whose project id is BD6031. Once the client has heard system
 * func 9 value 5, an MCU frame 0D/001A [00] must lead to an MCU_KEY broadcast with mcu_key 4 and a
 * closed MCU port. The custom config is removed after the test so it does not reach later tests.
 */
package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {

	@After
	public void removeConfig() {
		HkHost.removeCustomXml();
	}

	/**
	 * On a BD6031 the MCU going off (0D/001A [00]) puts the unit to sleep: the app closes the MCU
	 * port and tells the system with the MCU_KEY broadcast (mcu_key 4).
	 */
	@Test
	public void mcuOffPutsTheUnitToSleep() throws Exception {
		// Written before HkHost.start() so the started app runs with this project id.
		HkHost.writeCustomXml("<project_id value=\"BD6031\"/>");
		HkHost.start();
		List<Integer> keys = new CopyOnWriteArrayList<>();
		HkHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				keys.add(intent.getIntExtra("mcu_key", -1));
			}
		}, new IntentFilter("com.haokeygroup.android.action.MCU_KEY"));
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		// The off frame is sent only after this start-up report, so it cannot arrive before
		// start-up has finished.
		assertTrue(HkHost.waitFor(() -> ui.contains("1,9,5"), 5000));

		mcu.send(0x0D, 0x1A, (byte) 0);

		assertTrue(HkHost.waitFor(() -> keys.contains(4), 5000));
		// Read once rather than polled: the port must already be closed by the time the broadcast
		// has arrived.
		assertFalse(mcu.isOpen());
	}
}
