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
	 * a track's end the next one plays (repeat mode 3). The MCU's tag query (07/000A) is answered.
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
		assertTrue(HkHost.waitFor(() -> mcu.index == 2 && audio.isPlaying() && "Charlie".equals(mcu.title), 5000));

		MediaRun.binder.getHkMain().setMediaPlayType(1); // the media source (21) with the audio player
		MediaRun.binder.System_changeSource(21);
		assertTrue(HkHost.waitFor(() -> MediaRun.binder.getHkMain().getCurMediaSource() == 21, 5000));
		mcu.title = mcu.artist = mcu.album = null;
		HkHost.mcu().send(7, 0x0A); // the MCU asks for the tags
		assertTrue(HkHost.waitFor(() -> "Charlie".equals(mcu.title) && "Artist".equals(mcu.artist)
				&& "Album".equals(mcu.album), 5000));
	}
}
