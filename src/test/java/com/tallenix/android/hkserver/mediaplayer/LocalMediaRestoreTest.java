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
public class LocalMediaRestoreTest {

	private static final String CUSTOM = "<usb1_path value=\"/mnt/usbtest\"/>";

	/**
	 * The unit was switched off on USB while the third track of the stick played at 1:30. At the
	 * next start the stick is scanned as the current source (MCU 07/0002) and that track resumes
	 * where it stopped.
	 */
	@Test
	public void lastPlayedTrackResumesAfterRestart() throws Exception {
		MediaStorage usb = new MediaStorage("/mnt/usbtest")
				.track("a.mp3", 300000, "First", null, null)
				.track("b.mp3", 300000, "Second", null, null)
				.track("c.mp3", 300000, "Third", null, null);
		try {
			HkHost.writeCustomXml(CUSTOM);
			usb.plugIn();
			// the previous run's media system left its state in the device's preferences
			MediaUtils previous = new MediaUtils(HkHost.app(), (byte) 3);
			previous.mediaMounted();
			previous.scanMediaFiles(usb.path());
			previous.getMediaPreInfo().setAudioPlayState(1);
			previous.getMediaPreInfo().setAudioListId(2);
			previous.updatePlayPosition(90000);
			HkHost.mcu().source = 3;

			LocalMediaRun.start(CUSTOM);

			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying() && mcu().index == 2
					&& "Third".equals(mcu().title), 15000));
			assertTrue(HkHost.waitFor(() -> media().AVPlayGetInfo().getCurPlayTime() >= 90000, 5000));
			assertEquals(1, mcu().scans);
			assertTrue(!mcu().scanning);
		} finally {
			usb.remove();
			HkHost.removeCustomXml();
		}
	}
}
