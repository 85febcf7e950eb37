/*
 * Walks one phone through the whole link life with the platform's Bluetooth: power on and connect
 * through PlatformBt, then music control with track text sent to the MCU. It ends with a
 * disconnect, forgetting the pairs, and power off. Progress is checked through the client's Bt
 * getters, the recorded events, the MCU frames, and the value BtPowerPart reports.
 */
package com.tallenix.android.hkserver.bt.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autochips.bluetooth.RemotePhone;
import com.autochips.bluetooth.ShadowPlatformBluetoothDevice;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.BtPowerPart;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformBluetoothDevice.class)
public class AtcBtLinkTest {
	@After
	public void tearDown() {
		HkHost.removeCustomXml();
	}

	/** The track text the app last sent the MCU (07/000A), kind 0 title, 1 artist, 2 album. */
	private static String shown(int kind) {
		// Scans every frame received so far and keeps the last 07/000A match of that kind, so a
		// later track overwrites an earlier one. Returns null if no match arrived; the text here
		// is UTF-8.
		String text = null;
		for (Mcu.Frame f : HkHost.mcu().received()) {
			if (f.is(7, 0x0A) && f.data.length > 0 && f.data[0] == kind) {
				text = new String(f.data, 1, f.data.length - 1, StandardCharsets.UTF_8);
			}
		}
		return text;
	}

	/** Power on through the MCU, search, pair and connect, music, disconnect, delete the pairs, power off. */
	@Test
	public void phoneIsFoundPairedConnectedPlayedAndForgotten() throws Exception {
		HkManager manager = PlatformBt.start();
		HkManager.Bt bt = manager.getBt();
		RemotePhone phone = new RemotePhone("00:11:22:33:44:55", "Mi 9")
				.addTrack("Song A", "Singer A", "Album A").addTrack("Song B", "Singer B", "Album B");

		PlatformBt.connect(bt, phone);
		// BtPowerPart reports 1 once Bluetooth is on, and 2 after it is switched off at the end.
		assertTrue(HkHost.waitFor(() -> HkHost.mcu().part(BtPowerPart.class).reported == 1, 5000));
		// Checked without waiting, because connect already waited for the later music link.
		assertTrue(PlatformBt.EVENTS.contains("2,2"));
		assertTrue(PlatformBt.heard("5,3"));
		assertEquals("Mi 9", bt.getPairedDeviceName(0));
		assertTrue(HkHost.waitFor(() -> HkHost.mcu().lastReceived(8, 0x11) != null, 5000));

		bt.musicPlay();
		assertTrue(PlatformBt.heard("6,1"));
		// After play, track 1's title and album reach the MCU. Forward then moves to track 2,
		// whose title is read from the client (624) and whose artist is read from the MCU's text.
		assertTrue(HkHost.waitFor(() -> "Song A".equals(shown(0)) && "Album A".equals(shown(2)), 5000));
		bt.musicForward();
		assertTrue(HkHost.waitFor(() -> "Song B".equals(manager.getString(624, 0))
				&& "Singer B".equals(shown(1)), 5000));
		bt.musicPause();
		assertTrue(HkHost.waitFor(() -> bt.getMusicState() == 0, 5000));

		bt.disconnectDevice();
		assertTrue(HkHost.waitFor(() -> bt.getConnectState() == 1, 5000));
		bt.deleteAllPairedDevice();
		// Both the app's paired list and the adapter's bonded set must become empty.
		assertTrue(HkHost.waitFor(() -> bt.getPairedDeviceTotal() == 0 && PlatformBt.adapter().getBondedDevices().isEmpty(), 5000));

		HkHost.binder().setBtEnable(false);
		assertTrue(HkHost.waitFor(() -> !PlatformBt.enabled()
				&& HkHost.mcu().part(BtPowerPart.class).reported == 2, 5000));
	}
}
