/*
 * Drives the Bluetooth link end to end through the service's binder: discovery, pairing, renaming,
 * disconnecting and a power cycle. Each step is checked against the client's event list, the
 * module's state and the frames the MCU received. The steps run in order on one connection, so
 * each stage starts from the state the previous one left.
 */
package com.tallenix.android.hkserver.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ivt.IvtModule;
import com.tallenix.android.hkserver.host.ivt.IvtPhonePart;
import com.tallenix.android.hkserver.host.mcu.BtPowerPart;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.aidl.IHKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IvtConnectJobTest {

	/**
	 * The client searches (INQU) and finds the phone in range, pairs it (PAIR) and the phone
	 * connects: connect state 3 reaches the client and the MCU (08/0002 [04], name 08/0011); the
	 * module takes a new name (SLDN); a disconnect drops every link; Bluetooth power goes off and on
	 * through the MCU (08/0027), and the module comes back with the paired phone.
	 */
	@Test
	public void searchPairConnectRenameDisconnectAndPowerCycle() throws Exception {
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		IHKService client = HkHost.binder();
		IBluetooth bt = HkHost.binder().getBluetooth();
		IvtModule module = HkHost.bt();
		IvtPhonePart phone = module.part(IvtPhonePart.class);
		Mcu mcu = HkHost.mcu();
		// Nothing is sent until the module has received GVER from the host.
		assertTrue(HkHost.waitFor(() -> module.commands().contains("GVER"), 5000));

		client.startDiscovery();
		assertTrue(HkHost.waitFor(() -> ui.contains("8,2,2") && bt.getDeviceList().size() == 1, 5000));
		assertEquals(phone.mac, bt.getDeviceList().get(0).getMac());
		assertEquals(phone.name, bt.getDeviceList().get(0).getName());
		client.cancelDiscovery();
		assertTrue(HkHost.waitFor(() -> ui.contains("8,2,3"), 5000));

		bt.paireDevice(0);
		// The 08/0002 frame is polled for the value 4, not just for being present.
		assertTrue(HkHost.waitFor(() -> ui.contains("8,5,3") && mcu.lastReceived(8, 0x11) != null
				&& mcu.lastReceived(8, 0x02) != null && mcu.lastReceived(8, 0x02).data[0] == 4, 5000));
		assertTrue(client.isBtConnected());
		assertEquals(4, bt.getDeviceList().get(0).getBondSts());
		assertArrayEquals(new byte[] {4}, mcu.lastReceived(8, 0x02).data);
		// The name frame carries the MAC and the name joined by a comma, in UTF-8.
		assertEquals(phone.mac + "," + phone.name, new String(mcu.lastReceived(8, 0x11).data, StandardCharsets.UTF_8));
		assertEquals(phone.mac, module.paired.get(0)[0]);

		client.setLocalBtName("Car Audio");
		// The rename completes later, so the local name is polled before the getters are checked
		// against it.
		assertTrue(HkHost.waitFor(() -> "Car Audio".equals(bt.getLocalDeviceName()), 5000));
		assertEquals("Car Audio", client.getLocalBtName());
		assertEquals("Car Audio", module.name);

		ui.clear();
		client.disconnectBtDevice();
		assertTrue(HkHost.waitFor(() -> ui.contains("8,5,1") && phone.hfp == 1 && phone.a2dp == 1
				&& mcu.lastReceived(8, 0x02).data[0] == 0, 5000));
		// After the disconnect the phone stays in the list, its bond state falling from 4 while
		// connected to 3.
		assertEquals(3, bt.getDeviceList().get(0).getBondSts());

		client.setBtEnable(false);
		assertTrue(HkHost.waitFor(() -> ui.contains("8,18,2") && mcu.part(BtPowerPart.class).reported == 2, 5000));
		assertEquals(0, client.getBtEnable());
		assertTrue(bt.getDeviceList().isEmpty());
		// Advances 3.1 s with Bluetooth off before turning it on again.
		HkHost.run(3100);
		client.setBtEnable(true);
		// The device list was empty while off, and must hold the paired phone again, with bond
		// state 3.
		assertTrue(HkHost.waitFor(() -> ui.contains("8,18,3") && bt.getDeviceList().size() == 1, 5000));
		assertEquals(1, client.getBtEnable());
		assertEquals(3, bt.getDeviceList().get(0).getBondSts());
	}
}
