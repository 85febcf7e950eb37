/*
 * Plays a three-track stick on USB and checks, through the client's media system and the MCU's
 * display, what follows a finished track under each repeat mode and that random mode sets the
 * shuffle bit. The 2000 ms tracks end within the waits, so each mode's effect shows without
 * seeking.
 */
package com.tallenix.android.hkserver.mediaplayer;

import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.count;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.mcu;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;
import com.tallenix.android.hkserver.mediaplayer.MPModeData.RepeatMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaRepeatTest {

	/**
	 * The client switches the repeat mode (21, MCU 07/0001 bits 1-2): ONE plays the finished track
	 * again, ORDER stops after the last one (22); random sets the MCU's shuffle bit.
	 */
	@Test
	public void repeatModeDecidesWhatFollowsATrack() throws Exception {
		MediaStorage usb = new MediaStorage("/mnt/usbtest")
				.track("a.mp3", 2000, "A", null, null)
				.track("b.mp3", 2000, "B", null, null)
				.track("c.mp3", 2000, "C", null, null);
		try {
			LocalMediaRun.startOnUsb("<usb1_path value=\"/mnt/usbtest\"/>", usb);
			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying(), 10000));

			media().audioSwitchRepeatMode();
			media().audioSwitchRepeatMode();
			assertEquals(RepeatMode.ONE, media().audioGetRepeatMode());
			assertTrue(LocalMediaRun.saw("21,0", 5000));
			// Mask 0x06 keeps bits 1-2 of the MCU's play state, and 0x04 is the value these bits
			// hold once ONE is in effect.
			assertTrue(HkHost.waitFor(() -> (mcu().playState & 0x06) == 0x04, 5000));
			// The start events counted so far, so the wait below needs a fresh "16,0" from the
			// track starting again after it ends.
			int starts = count("16,0");
			assertTrue(HkHost.waitFor(() -> count("16,0") > starts && media().AVIsPlaying(), 8000));
			// Still index 0 after the restart shows ONE replayed the same track instead of
			// advancing.
			assertEquals(0, media().audioListGetCurPlayIndex());

			media().audioListSelectIndex(2);
			// the mode switch applies to what is playing, so wait for the last track to play
			assertTrue(HkHost.waitFor(() -> media().audioListGetCurPlayIndex() == 2 && media().AVIsPlaying(), 5000));
			// One switch from ONE gives ORDER, and it only applies once track 2 is playing, which
			// the wait above ensures.
			media().audioSwitchRepeatMode();
			assertEquals(RepeatMode.ORDER, media().audioGetRepeatMode());
			// With ORDER the last track ends in event 22 and nothing follows, so playback stays
			// stopped.
			assertTrue(LocalMediaRun.saw("22,0", 6000));
			assertFalse(media().AVIsPlaying());

			media().audioSetRandomMode(true);
			assertTrue(HkHost.waitFor(() -> (mcu().playState & 0x08) != 0, 5000));
		} finally {
			// Run in finally so the stick and the custom configuration are gone even when an
			// assertion fails.
			usb.remove();
			HkHost.removeCustomXml();
		}
	}
}
