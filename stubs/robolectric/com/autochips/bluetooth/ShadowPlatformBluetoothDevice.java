// Stand-in for the head unit's platform Bluetooth service behind android.bluetooth.BluetoothDevice: a Robolectric shadow that answers the name, bond state, bonding and pairing answers of the phones the platform stand-in (LocalBluetoothAdapter) has seen from that stand-in, and leaves other devices to Robolectric.
package com.autochips.bluetooth;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowPlatformBluetoothDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice mDevice;

	/** The platform adapter when it knows this device, else null. */
	private LocalBluetoothAdapter platform() {
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		return adapter != null && adapter.remoteName(mDevice.getAddress()) != null ? adapter : null;
	}

	@Implementation
	protected String getName() {
		LocalBluetoothAdapter adapter = platform();
		return adapter != null ? adapter.remoteName(mDevice.getAddress()) : super.getName();
	}

	@Implementation
	protected int getBondState() {
		LocalBluetoothAdapter adapter = platform();
		return adapter != null ? adapter.bondState(mDevice.getAddress()) : super.getBondState();
	}

	@Implementation
	protected boolean createBond() {
		LocalBluetoothAdapter adapter = platform();
		return adapter != null ? adapter.createBond(mDevice) : super.createBond();
	}

	@Implementation
	protected boolean setPin(byte[] pin) {
		LocalBluetoothAdapter adapter = platform();
		return adapter != null ? adapter.answerPin(mDevice, pin) : super.setPin(pin);
	}

	@Implementation
	public boolean setPairingConfirmation(boolean confirm) {
		LocalBluetoothAdapter adapter = platform();
		return adapter != null ? adapter.answerConfirmation(mDevice, confirm) : super.setPairingConfirmation(confirm);
	}
}
