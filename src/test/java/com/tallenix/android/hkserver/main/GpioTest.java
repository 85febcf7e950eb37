package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ShadowHkOSLib;
import com.tallenix.android.hkserver.manager.HkInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpioTest {

	@After
	public void removeConfig() {
		HkHost.removeCustomXml();
	}

	/**
	 * A client of haoke.service drives a GPIO port (InitPort, SetPortDirect, setOutputPortValue),
	 * reads an input the board sets, then sets and reads the mic mode; the OS library answers.
	 */
	@Test
	public void clientDrivesPortsAndMicMode() throws Exception {
		HkHost.writeCustomXml("<support_aidl value=\"1\"/>");
		HkHost.start();
		HkInterface client = HkInterface.getInstance(HkHost.app());
		assertTrue(client.InitPort(40) >= 0);
		assertEquals(0, client.SetPortDirect(40, 1));
		assertEquals(0, client.setOutputPortValue(40, 0));
		assertEquals(0, ShadowHkOSLib.portLevel(40));

		ShadowHkOSLib.setInput(72, 0);
		assertEquals(0, client.getInputPortValue(72));

		assertEquals(1, client.setXfMicMode(2));
		assertEquals(2, client.getXfMicMode());
	}
}
