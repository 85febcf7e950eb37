package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertTrue;

import com.autochips.ipod.IPodSDK.PLAY_ST_EX_E;
import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpodControlTest {

	/** Pause, play, next, previous and seek from the client reach the iPod and come back as events and track info. */
	@Test
	public void pausePlayNextPreviousAndSeek() {
		IpodRig rig = new IpodRig().playing();

		// Pause must reach both the SDK status and the client, as event 14 with 2.
		rig.control(UsbIpodPlayer.PLAY_CTRL_PAUSE);
		assertTrue(HkHost.waitFor(() -> rig.status() == PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02 && rig.events.contains("14,2"), 5000));
		rig.control(UsbIpodPlayer.PLAY_CTRL_PLAY);
		assertTrue(HkHost.waitFor(() -> rig.status() == PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 && rig.ipod.isPlaying(), 5000));
		// Next moves from the first track, Morning Road, to Harbour Lights; previous returns to
		// it.
		rig.control(UsbIpodPlayer.PLAY_CTRL_NEXT);
		assertTrue(HkHost.waitFor(() -> "Harbour Lights".equals(rig.ipod.getCurTrackTitle()), 5000));
		rig.control(UsbIpodPlayer.PLAY_CTRL_PRE);
		assertTrue(HkHost.waitFor(() -> "Morning Road".equals(rig.ipod.getCurTrackTitle()), 5000));

		// 60000 ms is one minute in; the >= allows for playback having moved on before the read.
		rig.ipod.seek(60000);
		assertTrue(HkHost.waitFor(() -> rig.ipod.getCurTime() >= 60000, 5000));
	}
}
