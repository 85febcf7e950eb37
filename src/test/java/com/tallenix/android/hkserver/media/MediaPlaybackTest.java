package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.MediaPart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {

	@After
	public void tearDown() throws Exception {
		MediaRun.stop();
	}

	/**
	 * A client plays, pauses, skips and seeks on USB1; the client hears the play state (1: 0 play,
	 * 1 pause, 5 next) and the MCU shows the track, its ID3 text, the time and the play state. At
	 * a track's end the next one plays (repeat mode 3).
	 */
	@Test
	public void clientPlaysPausesSkipsAndSeeks() throws Exception {
		IMedia audio = MediaRun.start("Alpha", "Bravo", "Charlie");
		MediaPart mcu = MediaRun.mcu();

		audio.selectListIndex(0);
		assertTrue(MediaRun.await("11,1,0") && MediaRun.awaitTitle("Alpha"));
		assertTrue(audio.isPlaying());
		assertTrue(HkHost.waitFor(() -> mcu.index == 0 && "Artist".equals(mcu.artist) && "Album".equals(mcu.album)
				&& mcu.seconds >= 1, 5000));

		audio.pause();
		assertTrue(MediaRun.await("11,1,1"));
		assertFalse(audio.isPlaying());
		assertTrue(HkHost.waitFor(() -> mcu.playState == (1 | 3 << 1 | 1 << 4), 5000)); // paused, repeat 3

		audio.playNext();
		assertTrue(MediaRun.await("11,1,5") && MediaRun.awaitTitle("Bravo"));
		assertEquals(1, audio.getCurMediaData().getCurListIndex());
		assertTrue(HkHost.waitFor(() -> mcu.playState == 3 << 1, 5000)); // playing

		audio.seek(2800);
		assertTrue(MediaRun.awaitTitle("Charlie"));
		assertTrue(HkHost.waitFor(() -> mcu.index == 2 && audio.isPlaying(), 5000));
	}
}
