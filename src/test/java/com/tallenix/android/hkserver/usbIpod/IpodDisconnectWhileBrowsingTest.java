package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IpodDisconnectWhileBrowsingTest {

	/**
	 * Pulled out inside a playlist: the client hears 18 and the MCU absent, taps on the list do
	 * nothing; plugged in again while still the source, it plays and browsing starts at the top.
	 */
	@Test
	public void unpluggedWhileBrowsingThenPluggedInAgain() {
		IpodRig rig = new IpodRig().playing();
		List<String> roadTrip = Arrays.asList("Night Drive", "Harbour Lights", "Paper Boats");
		rig.select(1);
		assertTrue(HkHost.waitFor(() -> rig.list().equals(roadTrip), 5000));

		rig.sdk.plugOut();
		assertTrue(HkHost.waitFor(() -> rig.events.contains("18,0") && IpodRig.mcuIpod() == 0
				&& !rig.ipod.isPlaying(), 5000));
		int unplugged = rig.events.size();
		rig.select(2);
		HkHost.run(1000);
		assertEquals(roadTrip, rig.list());
		assertTrue(rig.events.subList(unplugged, rig.events.size()).stream().noneMatch(e -> e.startsWith("10,")));

		rig.sdk.plugIn(true);
		assertTrue(HkHost.waitFor(() -> rig.ipod.isPlaying() && IpodRig.mcuIpod() == 1
				&& rig.list().equals(Arrays.asList("Favourites", "Road Trip")), 5000));
	}
}
