/*
 * Checks that an iPod plugged in without authenticating is reported present, then dropped only
 * after a bounded wait.
 */
package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpodAuthTimeoutTest {

	/** An iPod that stays in authentication is dropped 20 s after it connected: 22 with 1, MCU and broadcast absent. */
	@Test
	public void anIpodThatNeverAuthenticatesIsDroppedAfter20Seconds() {
		IpodRig rig = new IpodRig();

		rig.sdk.plugIn(false);
		assertTrue(HkHost.waitFor(() -> rig.events.contains("19,0") && IpodRig.mcuIpod() == 1, 5000));
		// Cleared so the 0 awaited below can only come from the drop.
		rig.broadcasts.clear();

		// No 22,1 within 17 s shows the drop is not early; the following 8 s bound its latest
		// time.
		assertFalse(HkHost.waitFor(() -> rig.events.contains("22,1"), 17000));
		assertTrue(HkHost.waitFor(() -> rig.events.contains("22,1") && IpodRig.mcuIpod() == 0
				&& rig.broadcasts.contains(0), 8000));
		assertFalse(rig.ipod.isDeviceConnect());
	}
}
