/*
 * Drives local media from outside the client with broadcasts: a file manager's open-file request,
 * then voice commands that each get a result broadcast. The test collects each result as
 * "resultCode,resultDescribe". The stick is plugged in and scanned while the radio (source 0)
 * stays current. Only the open-file broadcast makes the service switch to USB (3) and play the
 * named video. After that, the voice commands pick a song by name and pause it.
 */
package com.tallenix.android.hkserver.mediaplayer;

import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.mcu;
import static com.tallenix.android.hkserver.mediaplayer.LocalMediaRun.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;
import com.tallenix.android.hkserver.mediaplayer.MPModeData.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaVoiceTest {

	/**
	 * From the radio, the file manager's open-file broadcast for a video switches to the stick and
	 * plays that video; then the voice app plays a song by name and pauses it, each answered with a
	 * result broadcast.
	 */
	@Test
	public void openFileAndVoiceCommands() throws Exception {
		MediaStorage usb = new MediaStorage("/mnt/usbtest")
				.track("Alpha.mp3", 300000, "Alpha", null, null)
				.track("Beta.mp3", 300000, "Beta", null, null)
				.video("clips/Trip.mp4", 300000);
		// A copy-on-write list, because the receiver adds results on the broadcast thread while
		// waitFor reads them.
		List<String> results = new CopyOnWriteArrayList<String>();
		try {
			LocalMediaRun.start("<usb1_path value=\"/mnt/usbtest\"/>");
			// Registered before any command is sent, so no result broadcast can arrive unseen.
			HkHost.app().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// -1 stands for an extra the result broadcast lacks.
					results.add(intent.getIntExtra("resultCode", -1) + "," + intent.getIntExtra("resultDescribe", -1));
				}
			}, new IntentFilter("com.jsbdtek.result.action"));
			// Plugged in only after start, so the scan runs with the radio still current and
			// nothing plays yet.
			usb.plugIn();
			assertTrue(HkHost.waitFor(() -> HkHost.binder().getDevScanStatus(3) == 3, 5000));
			// The source is still 0 here, so the switch checked below comes from the broadcast
			// alone.
			assertTrue(HkHost.waitFor(() -> HkHost.binder().getCurMediaSource() == 0, 5000)); // the MCU's radio

			// The video lies in a subfolder, so the path from pathOf must be matched against the
			// scanned list including "clips/".
			HkHost.app().sendBroadcast(new Intent("com.jsbdfile.fileopen.action")
					.putExtra("filePath", usb.pathOf("clips/Trip.mp4")));
			assertTrue(HkHost.waitFor(() -> media().AVIsPlaying(), 10000));
			assertEquals(3, HkHost.binder().getCurMediaSource());
			assertEquals(FileType.VIDEO, media().AVGetCurPlayType());
			assertTrue(LocalMediaRun.saw("17,0", 5000));
			assertEquals("Trip.mp4", media().AVGetPlayFile().getName());

			// Command 10 with a song name picks the track titled "Beta". The wait needs result
			// "1,100", that title on the MCU, and playback.
			HkHost.app().sendBroadcast(new Intent("com.jsbdtek.media.action")
					.putExtra("commandCode", 10).putExtra("songName", "Beta"));
			assertTrue(HkHost.waitFor(() -> results.contains("1,100") && "Beta".equals(mcu().title)
					&& media().AVIsPlaying(), 5000));

			// Command 40 pauses, answered with "1,104"; the wait also needs playback to have
			// stopped.
			HkHost.app().sendBroadcast(new Intent("com.jsbdtek.media.action").putExtra("commandCode", 40));
			assertTrue(HkHost.waitFor(() -> results.contains("1,104") && !media().AVIsPlaying(), 5000));
		} finally {
			// Run in finally so the stick and configuration are removed even when an assertion
			// fails.
			usb.remove();
			HkHost.removeCustomXml();
		}
	}
}
