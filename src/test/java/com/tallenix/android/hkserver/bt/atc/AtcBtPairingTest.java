package com.tallenix.android.hkserver.bt.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autochips.bluetooth.RemotePhone;
import com.autochips.bluetooth.ShadowPlatformBluetoothDevice;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformBluetoothDevice.class)
public class AtcBtPairingTest {
	@After
	public void tearDown() {
		HkHost.removeCustomXml();
	}

	/**
	 * Name and PIN: a phone that asks for the PIN pairs with the one set, when picked in the list
	 * that follows the paired phones with the searched ones; losing its link disconnects it; the
	 * reset restores name and PIN and forgets the pairs.
	 */
	@Test
	public void pinPhoneFromTheListPairsLosesItsLinkAndResetForgetsIt() throws Exception {
		HkManager.Bt bt = PlatformBt.start().getBt();
		PlatformBt.connect(bt, new RemotePhone("00:11:22:33:44:55", "Mi 9"));
		bt.setBluetoothName("My Car");
		bt.setBluetoothPin("1234");
		assertEquals("My Car", HkHost.binder().getLocalBtName());
		assertEquals("1234", HkHost.binder().getBtPinCode());

		RemotePhone nokia = new RemotePhone("66:77:88:99:AA:BB", "Nokia").setPin("1234");
		PlatformBt.adapter().bringIntoReach(nokia);
		bt.disconnectDevice();
		assertTrue(HkHost.waitFor(() -> bt.getConnectState() == 1, 5000));
		bt.startSearchDevice();
		assertTrue(HkHost.waitFor(() -> "Nokia".equals(bt.getSearchDeviceName(0)), 5000));
		assertEquals(1, bt.getPairedDeviceTotal());
		bt.connectPairedDevice(1);
		assertTrue(HkHost.waitFor(() -> bt.getConnectState() == 3
				&& nokia.getAddress().equals(bt.getConnectedDeviceAddress()), 8000));
		assertEquals(2, bt.getPairedDeviceTotal());

		PlatformBt.EVENTS.clear();
		PlatformBt.adapter().takeOutOfReach(nokia.getAddress());
		assertTrue(PlatformBt.heard("5,1"));
		assertEquals(1, bt.getConnectState());

		HkHost.binder().resetBt();
		assertTrue(PlatformBt.heard("25,0"));
		assertEquals(0, bt.getPairedDeviceTotal());
		assertTrue(PlatformBt.adapter().getBondedDevices().isEmpty());
		assertEquals("Android BT", bt.getBluetoothName());
		assertEquals("0000", bt.getBluetoothPin());
	}
}
