package com.tallenix.android.hkserver.mediaplayer;

import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.mcu;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaControlTest {

	/**
	 * The client pauses, plays, seeks and steps to the next and previous track; the play state
	 * (19, MCU 07/0001 bit 0), the time (MCU 07/0008) and the index (MCU 07/0009) follow, and the
	 * MCU's own query for the play state is answered.
	 */
	@Test
	public void pausePlaySeekNextPrevious() throws Exception {
		MediaStorage usb = new MediaStorage("/mnt/usbtest")
				.track("a.mp3", 300000, "First", null, null)
				.track("b.mp3", 300000, "Second", null, null)
				.track("c.mp3", 300000, "Third", null, null);
		try {
			LocalMediaRun.startOnUsb("<usb1_path value=\"/mnt/usbtest\"/>", usb);
			// the play state reaches the MCU from a once-a-second poll: pause once playback has run a
			// second (its play time, 07/0008, comes from that poll)
			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying() && mcu().playState == 0x06
					&& mcu().seconds >= 1, 10000));

			media().AVPlayPause();
			assertTrue(LocalMediaRun.saw("19,0", 5000));
			assertTrue(HkHost.waitFor(() -> (mcu().playState & 0x11) == 0x11, 5000));
			int answers = LocalMediaRun.frames(7, 1);
			HkHost.mcu().send(7, 1);
			assertTrue(HkHost.waitFor(() -> LocalMediaRun.frames(7, 1) > answers, 5000));

			media().AVPlayStart();
			media().AVPlaySeek(120000);
			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying() && mcu().seconds >= 120, 5000));

			media().setPlayNext();
			assertTrue(HkHost.waitFor(() -> mcu().index == 1 && "Second".equals(mcu().title), 5000));
			HkHost.run(600);
			media().setPlayPrev();
			assertTrue(HkHost.waitFor(() -> mcu().index == 0 && "First".equals(mcu().title), 5000));
			assertEquals("a.mp3", media().AVGetPlayFile().getName());
		} finally {
			usb.remove();
			HkHost.removeCustomXml();
		}
	}
}
