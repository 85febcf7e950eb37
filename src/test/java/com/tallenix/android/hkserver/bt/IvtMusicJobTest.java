/*
 * Connects the module's phone, switches to the Bluetooth source and checks playback, track
 * metadata, next and previous, and a broadcast pause, at both the client and the MCU. album()
 * reads the MCU's received frames so that the test can wait on the album text.
 */
package com.tallenix.android.hkserver.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ivt.IvtPhonePart;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IvtMusicJobTest {

	/**
	 * Source Bluetooth (1) plays the phone's music (AVRCPPLAY): the play state reaches the client
	 * (8,6,1) and the MCU (08/0002 [0A]), the track's title, artist and album the client (8,12)
	 * and the MCU (07/000A [00|01|02 ...]); next and previous change the track; a voice command
	 * (com.jsbdtek.media.action, 40) pauses it.
	 */
	@Test
	public void bluetoothSourcePlaysNextPreviousAndVoicePause() {
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		IBluetooth bt = HkHost.binder().getBluetooth();
		IvtPhonePart phone = HkHost.bt().part(IvtPhonePart.class);
		Mcu mcu = HkHost.mcu();
		assertTrue(HkHost.waitFor(() -> HkHost.bt().commands().contains("GVER"), 5000));
		// The phone is connected only after the host has seen GVER, and the source change waits
		// for isConnected.
		phone.connect();
		assertTrue(HkHost.waitFor(() -> bt.isConnected(), 5000));

		manager.setCurSrcPageState(true);
		manager.getSystem().changeSource(1);
		// The wait also needs an album frame, so that the metadata checks below find the first
		// track's values.
		assertTrue(HkHost.waitFor(() -> ui.contains("8,6,1") && ui.contains("8,12,2") && phone.playing
				&& album(mcu) != null, 5000));
		assertTrue(bt.isMediaPlaying());
		assertEquals("Blue Moon", bt.getMediaTitle());
		assertEquals("Nat King Cole", bt.getMediaArtist());
		assertArrayEquals(new byte[] {10}, mcu.lastReceived(8, 0x02).data);
		assertEquals("Classics", album(mcu));

		bt.avrcpNext();
		// Each track change is detected through its album: Classics for the first track, 岛国之情歌 for
		// the next.
		assertTrue(HkHost.waitFor(() -> "岛国之情歌".equals(album(mcu)), 5000));
		assertEquals("月亮代表我的心", bt.getMediaTitle());
		bt.avrcpPrev();
		assertTrue(HkHost.waitFor(() -> "Classics".equals(album(mcu)), 5000));

		HkHost.app().sendBroadcast(new Intent("com.jsbdtek.media.action").putExtra("commandCode", 40));
		assertTrue(HkHost.waitFor(() -> ui.contains("8,6,0") && !phone.playing, 5000));
	}

	/** The album the MCU last got (07/000A [02 ...]), or null. */
	private static String album(Mcu mcu) {
		// Scans every received frame and keeps the last match, so the result is the newest album.
		// It returns null if no frame matches.
		String album = null;
		for (Mcu.Frame f : mcu.received()) {
			// A 07/000A frame whose first byte is 2 holds the album. The length check skips empty
			// frames before data[0] is read.
			if (f.is(7, 0x0A) && f.data.length > 0 && f.data[0] == 2) {
				album = new String(f.data, 1, f.data.length - 1, StandardCharsets.UTF_8);
			}
		}
		return album;
	}
}
