package com.tallenix.android.hkserver.mediaplayer;

import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.events;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.mcu;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;
import com.tallenix.android.hkserver.manager.HkInterface;
import com.tallenix.android.hkserver.manager.HkServerBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaPlayTest {

	/**
	 * A stick plugged in is scanned; with USB selected its first track plays, its tags reach the
	 * client and the MCU (07/000A), and a track with a .lrc file sends the line index (35) as it
	 * plays. A track without a picture gives no artwork; the client gets the cover of one with it.
	 * A video's name reaches the client and the MCU as its title.
	 */
	@Test
	public void stickPlaysWithTagsAndLyrics() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		MediaStorage usb = new MediaStorage("/mnt/usbtest")
				.track("01 intro.mp3", 240000, "Intro", "The Band", "First Album")
				.track("02 song.mp3", 200000, "Song", "The Band", "First Album")
				.cover("02 song.mp3", png.toByteArray())
				.file("02 song.lrc", "[00:00.50]first line\n[00:02.00]second line\n")
				.video("drive.mp4", 45000);
		try {
			LocalMediaRun.startOnUsb("<usb1_path value=\"/mnt/usbtest\"/>", usb);

			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying(), 10000));
			assertTrue(HkHost.waitFor(() -> events.containsAll(Arrays.asList("3,1", "16,0", "33,0", "19,1")), 5000));
			assertEquals(2, media().audioListGetCount());
			HkServerBinder service = HkHost.binder();
			assertEquals("Intro", service.getMediaTitle());
			assertEquals("The Band", service.getMediaArtist());
			assertEquals(240000, service.getMediaDuration());
			assertNull(service.getMediaArtwork());
			assertTrue(HkHost.waitFor(() -> "Intro".equals(mcu().title) && "First Album".equals(mcu().album), 5000));

			media().audioListSelectIndex(1);
			assertTrue(LocalMediaRun.saw("35,1", 5000));
			assertEquals("second line", media().getLrcString(1));
			assertTrue(HkHost.waitFor(() -> "Song".equals(mcu().title), 5000));
			assertTrue(HkHost.waitFor(() -> mcu().index == 1, 5000));
			Bitmap cover = HkInterface.getInstance(HkHost.app()).getMediaArtwork();
			assertNotNull(cover);
			assertEquals(4, cover.getWidth());

			media().videoListSelectIndex(0);
			assertTrue(HkHost.waitFor(() -> "drive.mp4".equals(mcu().title), 5000));
			assertEquals("drive.mp4", HkInterface.getInstance(HkHost.app()).getMediaTitle());
		} finally {
			usb.remove();
			HkHost.removeCustomXml();
		}
	}
}
