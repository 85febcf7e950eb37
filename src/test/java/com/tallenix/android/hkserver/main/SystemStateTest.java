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
public class SystemStateTest {

	/**
	 * The MCU reports ACC off and on (06/0022) and power off and on (06/001A): the client hears
	 * each (system funcs 2 and 9); power off drops the source and power on brings back the one the
	 * MCU reports. The mute key asks the MCU to mute (0D/0012 [01]); its report (06/001A bit 5)
	 * goes out as MUTE_STATE.
	 */
	@Test
	public void mcuReportsAccPowerAndMute() {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		List<Boolean> mute = new CopyOnWriteArrayList<>();
		HkHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mute.add(intent.getBooleanExtra("MUTE_STATE", false));
			}
		}, new IntentFilter("com.tallenix.android.MUTE_STATE"));
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		assertTrue(HkHost.waitFor(() -> ui.contains("1,9,5") && ui.contains("1,0,0"), 5000));

		mcu.acc(false);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,2,2"), 5000));
		assertEquals(2, manager.getSystem().getAccState());
		mcu.acc(true);
		assertTrue(HkHost.waitFor(() -> ui.lastIndexOf("1,2,0") > ui.indexOf("1,2,2"), 5000));

		mcu.power(false);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,9,6") && manager.getSystem().getCurSource() == 254, 5000));
		mcu.power(true);
		assertTrue(HkHost.waitFor(() -> ui.lastIndexOf("1,9,5") > ui.indexOf("1,9,6")
				&& ui.lastIndexOf("1,0,0") > ui.indexOf("1,9,6"), 5000));

		HkHost.app().sendBroadcast(new Intent("com.tallenix.mute.DOWN_STATE_RECEIVED"));
		assertTrue(HkHost.waitFor(() -> mcu.mute && mute.size() > 0 && mute.get(mute.size() - 1), 5000));
		assertEquals(1, mcu.lastReceived(0x0D, 0x12).data[0]);
	}
}
