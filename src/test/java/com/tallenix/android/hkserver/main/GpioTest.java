package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.tallenix.android.hkserver.aidl.IHKService;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ShadowHkOSLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpioTest {

	/**
	 * A client drives a GPIO port through the service (InitPort, SetPortDirect, setOutputPortValue)
	 * and reads an input the board sets, then sets and reads the mic mode; the OS library answers.
	 */
	@Test
	public void clientDrivesAndReadsPorts() throws RemoteException {
		IHKService service = IHKService.Stub.asInterface(HkHost.start());
		assertTrue(service.InitPort(40) >= 0);
		assertEquals(0, service.SetPortDirect(40, 1));
		assertEquals(0, service.setOutputPortValue(40, 0));
		assertEquals(0, ShadowHkOSLib.portLevel(40));

		ShadowHkOSLib.setInput(72, 0);
		assertEquals(0, service.getInputPortValue(72));

		assertEquals(1, service.setXfMicMode(2));
		assertEquals(2, service.getXfMicMode());
	}
}
