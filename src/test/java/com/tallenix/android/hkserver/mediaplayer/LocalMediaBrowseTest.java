/*
 * Builds a stick with a music folder, a pictures folder and a top-level track, starts the local
 * media player on it, then browses folders and views pictures while checking client events, the
 * player's state and the title on the MCU. The stick and custom.xml are removed in the finally
 * block even when an assertion fails.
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
import com.tallenix.android.hkserver.mediaplayer.MPModeData.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaBrowseTest {

	/**
	 * The client browses the stick's folders (15 on entering one), opens a picture there (18 with
	 * its index; the track pauses and the MCU shows the file name) and steps to the next picture of
	 * the folder, then goes back up.
	 */
	@Test
	public void browseFoldersAndViewPictures() throws Exception {
		// At the root, two folders and top.mp3 make the count of 3 checked below, with pics at
		// index 1.
		MediaStorage usb = new MediaStorage("/mnt/usbtest")
				.track("music/a.mp3", 300000, "A", null, null)
				.file("pics/p1.jpg", "picture one")
				.file("pics/p2.png", "picture two")
				.track("top.mp3", 300000, "Top", null, null);
		try {
			LocalMediaRun.startOnUsb("<usb1_path value=\"/mnt/usbtest\"/>", usb);
			// Playback is awaited first so that AVIsPlaying turning false later is caused by
			// opening the picture.
			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying(), 10000));

			assertEquals(3, media().folderGetCount());
			FileDataBean pics = media().folderGetByIndex(1);
			assertEquals(FileType.FOLDER, pics.getFileType());
			// Entering pics sends 15,0, and the browse path and count switch to that folder's two
			// pictures.
			media().folderSelectIndex(1);
			assertTrue(LocalMediaRun.saw("15,0", 5000));
			assertEquals(usb.pathOf("pics"), media().folderGetBrowsePath());
			assertEquals(2, media().folderGetCount());

			media().folderSelectIndex(0);
			// Opening index 0 sends 18 with that index, pauses the track and shows p1.jpg on the
			// MCU.
			assertTrue(LocalMediaRun.saw("18,0", 5000));
			assertFalse(media().AVIsPlaying());
			assertEquals("p1.jpg", media().imageGetPlayFile().getName());
			assertTrue(HkHost.waitFor(() -> "p1.jpg".equals(mcu().title), 5000));

			media().setImageBrowseState(true);
			media().imagePlayNext(0);
			// The step sends 18 with the next picture's index, 1.
			assertTrue(LocalMediaRun.saw("18,1", 5000));
			assertEquals("p2.png", media().imageGetPlayFile().getName());

			assertEquals(1, media().folderBack());
			// Returning to the root sends a second 15,0, so the count of that event reaches 2.
			assertTrue(HkHost.waitFor(() -> count("15,0") == 2, 5000));
			assertEquals(usb.path(), media().folderGetBrowsePath());
		} finally {
			usb.remove();
			HkHost.removeCustomXml();
		}
	}
}
