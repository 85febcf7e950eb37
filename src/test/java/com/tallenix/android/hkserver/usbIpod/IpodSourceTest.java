package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.autochips.ipod.IPodSDK.PLAY_ST_EX_E;
import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpodSourceTest {

	/**
	 * Choosing source 9 plays the iPod's first track; its title, artist and album reach the client
	 * through the binder, its album cover through the player, and its position moves each second.
	 */
	@Test
	public void theIpodSourcePlaysWithTrackInfoArtworkAndTime() {
		IpodRig rig = new IpodRig().playing();

		assertEquals(PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01, rig.status());
		assertTrue(HkHost.waitFor(() -> rig.events.contains("17,0") && rig.events.contains("14,1"), 5000));
		assertEquals("Morning Road", HkHost.binder().getMediaTitle());
		assertEquals("Aster Lane", HkHost.binder().getMediaArtist());
		assertEquals("First Light", HkHost.binder().getMediaAlbum());
		int cover = rig.ipod.getArtworkBitmap().getPixel(32, 32);
		assertEquals(0xE0, Color.red(cover), 8);
		assertEquals(0xA0, Color.green(cover), 8);
		assertEquals(0x30, Color.blue(cover), 8);

		int time = rig.ipod.getCurTime();
		assertTrue(HkHost.waitFor(() -> rig.ipod.getCurTime() >= time + 2000, 5000));
	}
}
