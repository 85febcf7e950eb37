package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertTrue;

import com.autochips.ipod.IPodSDK.PLAY_ST_EX_E;
import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpodCallTest {

	/** An incoming call on the Bluetooth module takes the audio focus and pauses the iPod; its end plays it again. */
	@Test
	public void aCallPausesTheIpodAndItsEndResumesIt() {
		IpodRig rig = new IpodRig().playing();

		HkHost.bt().send("HFSTAT 4");
		assertTrue(HkHost.waitFor(() -> rig.status() == PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02 && !rig.ipod.isPlaying(), 5000));

		HkHost.run(600);
		HkHost.bt().send("HFSTAT 3");
		assertTrue(HkHost.waitFor(() -> rig.status() == PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 && rig.ipod.isPlaying(), 5000));
	}
}
