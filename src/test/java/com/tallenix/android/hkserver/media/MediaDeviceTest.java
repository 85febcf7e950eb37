package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaDeviceTest {

	@After
	public void tearDown() throws Exception {
		MediaRun.stop();
	}

	/**
	 * USB1 mounted: the client hears it (13, 0) and the file server's scan (0, USB1 << 8 | 1, then 3),
	 * the MCU the scan state (8, then 0, from each player); both players list its files and it becomes current.
	 * Ejected: the client hears it (13, 1), its list is cleared and no device is current.
	 */
	@Test
	public void usbIsDetectedScannedListedAndEjected() throws Exception {
		MediaRun.usb.file("clip.mp4", "");
		IMedia audio = MediaRun.start("Alpha", "Bravo");
		IMedia video = MediaRun.binder.getHkMain().getVideo();

		assertTrue(MediaRun.await("11,13,0") && MediaRun.await("12,13,0"));
		assertTrue(MediaRun.await("11,0," + (3 << 8 | 1)) && MediaRun.await("11,0," + (3 << 8 | 3)));
		assertTrue(HkHost.waitFor(() -> scanFrames().equals(List.of(8, 8, 0, 0)), 5000)); // both players report it
		assertEquals(3, audio.getCurDeviceType());
		assertEquals(List.of("Alpha", "Bravo"), MediaRun.titles(audio.getCurFileUtils()));
		assertEquals(List.of("clip.mp4"), MediaRun.titles(video.getDeviceFileUtils(3)));

		MediaRun.usb.pullOut();

		assertTrue(MediaRun.await("11,13,1"));
		assertEquals(-1, audio.getCurDeviceType());
		assertEquals(0, audio.getDeviceFileUtils(3).getMediaList().size());
	}

	private static List<Integer> scanFrames() {
		List<Integer> scan = new ArrayList<>();
		for (Mcu.Frame f : HkHost.mcu().received()) {
			if (f.is(7, 2)) {
				scan.add((int) f.data[0]);
			}
		}
		return scan;
	}
}
