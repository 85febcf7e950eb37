// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth): the local adapter that LocalBluetoothManager returns; keeps power state, name, scan mode, discovery and the bonded devices.
package com.autochips.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LocalBluetoothAdapter {
	private final Context mContext;
	private int mState = BluetoothAdapter.STATE_OFF;
	private int mScanMode = BluetoothAdapter.SCAN_MODE_NONE;
	private boolean mDiscovering = false;
	private String mName = Build.MODEL;
	/** Bonded devices by address, in bonding order. */
	private final Map<String, BluetoothDevice> mBonded = new LinkedHashMap<String, BluetoothDevice>();

	LocalBluetoothAdapter(Context context) {
		mContext = context;
	}

	synchronized int getState() {
		return mState;
	}

	/** Powering off ends discovery, drops every connection and leaves no scan mode. */
	void setEnabled(boolean enabled) {
		synchronized (this) {
			mState = enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
			if (enabled) {
				return;
			}
			mDiscovering = false;
			mScanMode = BluetoothAdapter.SCAN_MODE_NONE;
		}
		CachedBluetoothDevice.disconnectAll();
	}

	synchronized boolean setScanMode(int mode) {
		if (mState != BluetoothAdapter.STATE_ON) {
			return false;
		}
		if (mode != BluetoothAdapter.SCAN_MODE_NONE && mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE
				&& mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			return false;
		}
		mScanMode = mode;
		return true;
	}

	synchronized boolean isBonded(BluetoothDevice device) {
		return mState == BluetoothAdapter.STATE_ON && mBonded.containsKey(device.getAddress());
	}

	/** Completes a pairing that was answered; refused while the adapter is off. */
	synchronized boolean addBond(BluetoothDevice device) {
		if (mState != BluetoothAdapter.STATE_ON) {
			return false;
		}
		mBonded.put(device.getAddress(), device);
		return true;
	}

	synchronized boolean dropBond(BluetoothDevice device) {
		return mBonded.remove(device.getAddress()) != null;
	}

	public synchronized boolean isEnabled() {
		return mState == BluetoothAdapter.STATE_ON;
	}

	public synchronized boolean isDiscovering() {
		return mDiscovering;
	}

	public synchronized boolean startDiscovery() {
		if (mState != BluetoothAdapter.STATE_ON) {
			return false;
		}
		mDiscovering = true;
		return true;
	}

	public synchronized boolean cancelDiscovery() {
		if (mState != BluetoothAdapter.STATE_ON) {
			return false;
		}
		mDiscovering = false;
		return true;
	}

	/** Empty while the adapter is off, as the host adapter does. */
	public synchronized Set<BluetoothDevice> getBondedDevices() {
		if (mState != BluetoothAdapter.STATE_ON) {
			return new LinkedHashSet<BluetoothDevice>();
		}
		return new LinkedHashSet<BluetoothDevice>(mBonded.values());
	}

	/** The host builds the device object; a malformed address throws IllegalArgumentException. */
	public BluetoothDevice getRemoteDevice(String address) {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager.getAdapter().getRemoteDevice(address);
	}

	public synchronized String getName() {
		return mName;
	}

	public synchronized boolean setName(String name) {
		if (name == null) {
			return false;
		}
		mName = name;
		return true;
	}

	/** Removes every bond and drops the connections to those devices. */
	public void cleanBondedDevice() {
		Set<BluetoothDevice> devices;
		synchronized (this) {
			devices = new LinkedHashSet<BluetoothDevice>(mBonded.values());
			mBonded.clear();
		}
		for (BluetoothDevice device : devices) {
			CachedBluetoothDevice.disconnect(device);
		}
	}
}
