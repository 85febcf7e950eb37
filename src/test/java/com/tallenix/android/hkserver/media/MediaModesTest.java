package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tallenix.android.hkserver.host.HkHost;
import com.zenrira.fileserve.FileServerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaModesTest {

	@After
	public void tearDown() throws Exception {
		MediaRun.stop();
	}

	/**
	 * At start the players take up what the last run left: the saved repeat and shuffle modes,
	 * and the list of USB1, which the file server had scanned. A client's switch changes the
	 * modes (repeat 1 -> 2 turns shuffle off), saves them and shows them on the MCU.
	 */
	@Test
	public void modesAndScannedListsAreTakenUpAtStart() throws Exception {
		SharedPreferences saved = HkHost.app().getSharedPreferences("haoke.media.AUDIO", Context.MODE_PRIVATE);
		saved.edit().putInt("repeat_mode", 1).putInt("shuffle_mode", 1).commit();
		MediaRun.songs("Alpha", "Bravo");
		Robolectric.setupContentProvider(FileServerProvider.class, FileServerProvider.AUTHORITY);
		MediaRun.usb.plugIn();
		shadowOf(Looper.getMainLooper()).idle(); // the file server scans it

		IMedia audio = MediaRun.boot();
		assertTrue(HkHost.waitFor(() -> MediaRun.titles(audio.getDeviceFileUtils(3)).equals(List.of("Alpha", "Bravo")), 5000));
		assertEquals(1, audio.getRepeatMode());
		assertEquals(1, audio.getRandomMode());

		audio.switchRepeatMode();
		assertTrue(MediaRun.await("11,7,0"));
		assertTrue(HkHost.waitFor(() -> MediaRun.mcu().playState == (1 | 1 << 4), 5000)); // stopped, repeat 2, no shuffle
		audio.switchRandomMode();
		assertTrue(HkHost.waitFor(() -> MediaRun.mcu().playState == (1 | 1 << 3 | 1 << 4), 5000));
		assertEquals(2, saved.getInt("repeat_mode", 0));
		assertEquals(1, saved.getInt("shuffle_mode", 0));
	}
}
