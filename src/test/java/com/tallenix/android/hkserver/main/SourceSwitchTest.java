package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SourceSwitchTest {

	/**
	 * On the source page, a client switches from radio to AUX (source 4): the app asks the MCU for
	 * work mode 5 (06/001F [85]), the MCU switches and reports it (06/0020), the app stops the radio
	 * and plays AUX (aux events 8 and 7), and the client and SystemUI hear source 4. When the MCU
	 * then puts navigation in front with AUX in the background, AUX stays the media source; once
	 * the client has left, the next source goes out as SOURCE_CHANGED.
	 */
	@Test
	public void clientSwitchesSourceThroughTheMcu() {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		List<Integer> systemUi = new CopyOnWriteArrayList<>();
		List<Integer> changed = new CopyOnWriteArrayList<>();
		HkHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("SOURCE_CHANGED")) {
					changed.add(intent.getIntExtra("SOURCE_CHANGED", -1));
				} else {
					systemUi.add(intent.getIntExtra("com.tallenix.android.Hkserver.source", -1));
				}
			}
		}, filter("com.tallenix.android.action.HkserverToSystemUI", "com.tallenix.android.action.SOURCE_CHANGED"));
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		assertTrue(HkHost.waitFor(() -> ui.contains("1,0,0"), 5000));
		manager.setCurSrcPageState(true);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,8,1"), 5000));

		assertEquals(1, manager.getSystem().changeSource(4));

		assertTrue(HkHost.waitFor(() -> ui.contains("1,0,4") && ui.contains("512,8,0")
				&& ui.contains("512,7,1") && systemUi.contains(4), 5000));
		assertEquals(5, mcu.source);
		assertTrue(mcu.received().stream().anyMatch(f -> f.is(6, 0x1F) && f.data[0] == (byte) 0x85));
		assertEquals(4, manager.getSystem().getCurSource());

		// navigation comes to the front with AUX behind it (06/0020 [0A 05 00])
		mcu.bgSource1 = 5;
		mcu.source(10);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,0,10") && manager.getSystem().getCurMediaSource() == 4, 5000));

		// with no listener left, a source change is broadcast instead
		manager.unregisterListener();
		mcu.bgSource1 = 0;
		mcu.source(1);
		assertTrue(HkHost.waitFor(() -> changed.contains(0), 5000));
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}
}
