package com.tallenix.android.hkserver.bt.atc;

import static org.junit.Assert.assertTrue;

import com.autochips.bluetooth.LocalBluetoothAdapter;
import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.RemotePhone;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.manager.HkManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For the AtcBt*Test classes (each with @Config(shadows = ShadowPlatformBluetoothDevice.class)): the
 * service with the platform's Bluetooth (bt_module INTERNAL), a client that records the Bluetooth
 * events (mode 8) as "func,value", and a phone connected to the car as a user does it.
 */
final class PlatformBt {
	static final List<String> EVENTS = new CopyOnWriteArrayList<>();

	private PlatformBt() {
	}

	/**
	 * The MCU's boot report of power on reaches the app before McuMode has its listener, so the MCU
	 * reports it once more: the app leaves BD power off (6), in which calls keep their audio on the
	 * phone, for BD power on (5).
	 */
	static HkManager start() throws Exception {
		HkHost.writeCustomXml("<bt_module value=\"INTERNAL\"/>");
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> {
			if (mode == 8) {
				EVENTS.add(func + "," + value);
			}
		});
		HkHost.mcu().power(true);
		assertTrue(HkHost.waitFor(() -> manager.getSystem().getPowerState() == 5, 5000));
		return manager;
	}

	static LocalBluetoothAdapter adapter() {
		return LocalBluetoothManager.getInstance(HkHost.app()).getBluetoothAdapter();
	}

	static boolean heard(String event) {
		return HkHost.waitFor(() -> EVENTS.contains(event), 5000);
	}

	/**
	 * Bluetooth on through the MCU, the phone within reach, searched, paired and connected, up to
	 * its music link (A2DP, reported as music paused), which follows the hands-free link.
	 */
	static void connect(HkManager.Bt bt, RemotePhone phone) throws Exception {
		HkHost.binder().setBtEnable(true);
		assertTrue(HkHost.waitFor(() -> bt.getBTonoff() && PlatformBt.enabled(), 5000));
		adapter().bringIntoReach(phone);
		bt.startSearchDevice();
		assertTrue(HkHost.waitFor(() -> phone.getName().equals(bt.getSearchDeviceName(0)), 5000));
		bt.pairSearchDevice(0);
		assertTrue(HkHost.waitFor(() -> bt.getConnectState() == 3, 5000));
		assertTrue(heard("6,0"));
	}

	static boolean enabled() {
		try {
			return HkHost.binder().getBtEnable() == 1;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
