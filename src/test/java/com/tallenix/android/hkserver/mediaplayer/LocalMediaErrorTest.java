package com.tallenix.android.hkserver.mediaplayer;

import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.count;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.events;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.mcu;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaErrorTest {

	/**
	 * A track the player cannot open is reported (12) and the next one plays. On the flash, scanned
	 * when the client refreshes it (MCU 07/0002), nothing can be played: after five skips playback
	 * stops (22 with 1, then 32).
	 */
	@Test
	public void unplayableTracksAreSkippedThenPlaybackStops() throws Exception {
		MediaStorage usb = new MediaStorage("/mnt/usbtest")
				.file("a broken.mp3", "not audio")
				.track("b good.mp3", 300000, "Good", null, null);
		MediaStorage flash = new MediaStorage("/mnt/flashtest")
				.file("x.mp3", "noise")
				.file("y.wma", "more noise");
		try {
			LocalMediaRun.startOnUsb("<usb1_path value=\"/mnt/usbtest\"/>\n<flash_path value=\"/mnt/flashtest\"/>", usb);
			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying() && "Good".equals(mcu().title), 10000));
			assertTrue(events.contains("12,0"));
			assertEquals(1, media().audioListGetCurPlayIndex());

			int failed = count("12,0");
			flash.plugIn();
			assertTrue(LocalMediaRun.source(24));
			assertTrue(HkHost.waitFor(() -> media().getCurMediaType() == 6, 5000)); // the media system is on the flash
			assertTrue(media().flashUpdateData());
			assertTrue(LocalMediaRun.saw("32,0", 10000));
			assertTrue(events.contains("22,1"));
			assertEquals(6, count("12,0") - failed);
			assertFalse(media().AVIsPlaying());
			assertTrue(HkHost.waitFor(() -> mcu().scans == 1, 5000));
		} finally {
			usb.remove();
			flash.remove();
			HkHost.removeCustomXml();
		}
	}
}
