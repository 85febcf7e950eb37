package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {

	/**
	 * A panel key from the MCU (0C/0001 [state, code]) reaches the client as a short (system func
	 * 7) or long press (func 12); a virtual key broadcast goes to the MCU as 0C/0001 [03, code].
	 */
	@Test
	public void keysPassBothWays() {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		assertTrue(HkHost.waitFor(() -> ui.contains("1,9,5"), 5000));

		mcu.send(0x0C, 1, (byte) 3, (byte) 0x12);
		mcu.send(0x0C, 1, (byte) 2, (byte) 0x13);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,7,18") && ui.contains("1,12,19"), 5000));

		HkHost.app().sendBroadcast(new Intent("com.hk.mcu.action.systemkeycode")
				.putExtra("keycode", KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(HkHost.waitFor(() -> mcu.received().stream().anyMatch(f -> f.is(0x0C, 1)
				&& f.data[0] == 3 && f.data[1] == (byte) 0xA3), 5000));
	}
}
