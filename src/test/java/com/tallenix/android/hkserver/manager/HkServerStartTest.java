/*
 * Starts the service, binds a client through HkManager, and registers both a UiDataListener and a
 * Handler-backed HKDataChangeCallback. It then has the MCU send ACC off and checks that each
 * receiver records mode 1, func 2, value 2. Both receivers write their triple as a string into
 * thread-safe lists that the test polls.
 */
package com.tallenix.android.hkserver.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HkServerStartTest {

	/**
	 * The service starts, a client binds through HkManager, and the MCU's ACC-off frame reaches both
	 * the client's UiDataListener and an ICallback (mask: system) as mode 1, func 2, value 2.
	 */
	@Test
	public void clientsHearTheMcuAccFrame() {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		List<String> callback = new CopyOnWriteArrayList<>();
		HkManager manager = HkHost.client(null);
		// HkHost.client hands back the same HkManager singleton that getInstance returns.
		assertSame(manager, HkManager.getInstance());
		assertEquals(1, manager.registerListener((mode, func, value) -> ui.add(mode + "," + func + "," + value)));
		// The handler gets the mode in what, the func in arg1 and the value in arg2, and runs on
		// the main looper.
		manager.registerCallback(7, new HKDataChangeCallback(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				callback.add(msg.what + "," + msg.arg1 + "," + msg.arg2);
			}
		}), 1);
		// Waiting for the app's 06/0026 frame makes sure start-up has reached the MCU before ACC
		// off is injected.
		assertTrue(HkHost.waitFor(() -> HkHost.mcu().lastReceived(6, 0x26) != null, 5000));

		HkHost.mcu().acc(false);

		assertTrue(HkHost.waitFor(() -> ui.contains("1,2,2") && callback.contains("1,2,2"), 5000));
	}
}
