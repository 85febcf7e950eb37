package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpodModesTest {

	/** Repeat and shuffle switched from the client change on the iPod, which reports them back (13, 15). */
	@Test
	public void repeatAndShuffleSwitchOnTheIpod() throws Exception {
		IpodRig rig = new IpodRig().playing();

		// One switch moves repeat from 0 to 1, reported as event 13 with 1.
		rig.ipod.switchRepeateMode();
		assertTrue(HkHost.waitFor(() -> rig.ipod.getRepeateMode() == 1 && rig.events.contains("13,1"), 5000));
		rig.ipod.switchShuffleMode();
		assertTrue(HkHost.waitFor(() -> rig.ipod.getShuffleMode() == 1 && rig.events.contains("15,1"), 5000));
		// Reads the settings from the SDK itself as well as from the player.
		assertTrue(rig.sdk.getRepeatSetting().ordinal() == 1 && rig.sdk.getShuffleSetting().ordinal() == 1);
	}
}
