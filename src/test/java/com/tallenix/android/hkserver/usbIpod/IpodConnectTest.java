/*
 * Checks that an authenticated plug-in and a later plug-out each reach the client events, the
 * MCU's iPod presence, the intent.jsbd.ipod broadcast and the binder.
 */
package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpodConnectTest {

	/** Plug-in and authentication, then plug-out, reach the client (19, 23, 18), the MCU and intent.jsbd.ipod. */
	@Test
	public void plugInAuthenticatesAndPlugOutReachClientMcuAndBroadcast() {
		IpodRig rig = new IpodRig();

		rig.sdk.plugIn(true);

		assertTrue(HkHost.waitFor(() -> rig.events.contains("23,0") && IpodRig.mcuIpod() == 1
				&& rig.broadcasts.contains(1), 5000));
		// Plug-in (19) must be reported before authentication (23).
		assertTrue(rig.events.indexOf("19,0") < rig.events.indexOf("23,0"));
		assertTrue(HkHost.binder().isIPodConnected());

		// Cleared so the 0 awaited after plug-out is not mistaken for an earlier broadcast.
		rig.broadcasts.clear();
		rig.sdk.plugOut();

		assertTrue(HkHost.waitFor(() -> rig.events.contains("18,0") && IpodRig.mcuIpod() == 0
				&& rig.broadcasts.contains(0), 5000));
		assertFalse(HkHost.binder().isIPodConnected());
	}
}
