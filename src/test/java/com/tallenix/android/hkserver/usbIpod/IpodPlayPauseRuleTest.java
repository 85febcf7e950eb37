/*
 * Checks that the player sends the iPod's single play/pause toggle only when the asked state
 * differs from the current one, so repeats and pause while stopped change nothing.
 */
package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autochips.ipod.IPodSDK.PLAY_ST_EX_E;
import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpodPlayPauseRuleTest {

	/**
	 * The iPod has one play/pause toggle: PLAY while playing and PAUSE while paused or stopped
	 * leave it as it is.
	 */
	@Test
	public void playAndPauseToggleOnlyWhenNeeded() {
		IpodRig rig = new IpodRig().playing();

		// If PLAY were toggled regardless, this would pause a playing iPod.
		rig.control(UsbIpodPlayer.PLAY_CTRL_PLAY);
		HkHost.run(1000);
		assertEquals(PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01, rig.status());

		rig.control(UsbIpodPlayer.PLAY_CTRL_PAUSE);
		assertTrue(HkHost.waitFor(() -> rig.status() == PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02, 5000));
		// A second pause must not toggle it back to playing.
		rig.control(UsbIpodPlayer.PLAY_CTRL_PAUSE);
		HkHost.run(1000);
		assertEquals(PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02, rig.status());

		rig.control(UsbIpodPlayer.PLAY_CTRL_STOP);
		assertTrue(HkHost.waitFor(() -> rig.status() == PLAY_ST_EX_E.PB_ST_EX_STOP_0X00, 5000));
		// Pause while stopped must not toggle it into playing either.
		rig.control(UsbIpodPlayer.PLAY_CTRL_PAUSE);
		HkHost.run(1000);
		assertEquals(PLAY_ST_EX_E.PB_ST_EX_STOP_0X00, rig.status());
	}
}
