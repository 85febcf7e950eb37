/*
 * Puts an SD card into its configured slot and checks what the service makes of it: the scan state
 * and picture list for device 1, the client events, bit 0 of the MCU's storage byte and an
 * announcement to other apps. Pulling the card then reverses each of these. The card and
 * custom.xml are removed in the finally block even when an assertion fails.
 */
package com.tallenix.android.hkserver.mediaplayer;

import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.events;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.mcu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;
import com.tallenix.android.hkserver.manager.HkServerBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaMountTest {

	/**
	 * An SD card put in its slot is reported mounted (1 and 6, MCU 06/0051 bit 0), scanned into its
	 * lists (the service's device scan state and picture list) and announced to other apps; taken
	 * out, it is reported gone and its lists are dropped.
	 */
	@Test
	public void sdCardIsScannedAndDroppedOnRemoval() throws Exception {
		// The card mixes a song, a video, a photo in a subfolder and a non-media text file, so the
		// picture count shows which files are taken as pictures.
		MediaStorage sd = new MediaStorage("/mnt/sdtest").cardDetect(72)
				.track("song.mp3", 200000, "Song", null, null)
				.video("film.mkv", 600000)
				.file("DCIM/photo.jpg", "photo")
				.file("readme.txt", "not media");
		List<String> announced = new CopyOnWriteArrayList<String>();
		try {
			LocalMediaRun.start("<sd1_path value=\"/mnt/sdtest\"/>");
			// The receiver is registered after start and before plugIn, so the scan's announcement
			// of the card's path is caught.
			HkHost.app().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					announced.add(intent.getStringExtra("path"));
				}
			}, new IntentFilter("com.tallenix.MediaScanner"));
			HkServerBinder service = HkHost.binder();

			sd.plugIn();
			// The scan state is awaited first because the picture count and path below are read
			// only after it.
			assertTrue(HkHost.waitFor(() -> service.getDevScanStatus(1) == 3, 5000));
			assertTrue(HkHost.waitFor(() -> events.contains("1,1") && events.contains("6,1"), 5000));
			assertTrue(HkHost.waitFor(() -> (mcu().storage & 0x01) != 0, 5000));
			// Only DCIM/photo.jpg counts: it is found in a subfolder, and readme.txt is not taken
			// as a picture.
			assertEquals(1, service.getDevImageCnt(1));
			assertEquals(sd.pathOf("DCIM/photo.jpg"), service.getDevImagePath(1, 0));
			// The announcement gets a longer wait than the other checks.
			assertTrue(HkHost.waitFor(() -> announced.contains(sd.path()), 8000));

			sd.pullOut();
			assertTrue(LocalMediaRun.saw("1,0", 5000));
			assertTrue(HkHost.waitFor(() -> (mcu().storage & 0x01) == 0, 5000));
			// After removal both the scan state and the picture count drop to 0.
			assertEquals(0, service.getDevScanStatus(1));
			assertEquals(0, service.getDevImageCnt(1));
		} finally {
			sd.remove();
			HkHost.removeCustomXml();
		}
	}
}
