/*
 * Drives the player's list through the artist, album and track levels via IpodRig, whose select
 * waits past the player's 500 ms drop window before each tap.
 */
package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IpodBrowseTest {

	/** Artists, then an artist's albums, then an album's tracks; a track plays, and back returns to the albums. */
	@Test
	public void browsingACategoryDownToATrackPlaysItAndBackGoesUp() {
		IpodRig rig = new IpodRig().playing();

		rig.ipod.setDBType(UsbIpodPlayer.DB_TYPE_ARTIST);
		assertTrue(HkHost.waitFor(() -> rig.list().equals(Arrays.asList("Aster Lane", "Mira Tan")), 5000));
		// Row 0 is Aster Lane, whose albums replace the artist list.
		rig.select(0);
		assertTrue(HkHost.waitFor(() -> rig.list().equals(Arrays.asList("First Light", "City Hours")), 5000));
		// Row 1, City Hours, holds the single track Night Drive.
		rig.select(1);
		assertTrue(HkHost.waitFor(() -> rig.list().equals(Arrays.asList("Night Drive")), 5000));
		rig.select(0);
		assertTrue(HkHost.waitFor(() -> "Night Drive".equals(rig.ipod.getCurTrackTitle()), 5000));

		// listBack reports success and goes up one level, to the albums.
		assertTrue(rig.ipod.listBack());
		assertTrue(HkHost.waitFor(() -> rig.list().equals(Arrays.asList("First Light", "City Hours")), 5000));
	}
}
