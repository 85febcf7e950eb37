// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth): a remote device as the local stack knows it; keeps which profiles are connected, and answers pairing requests by bonding the device with the local adapter.
package com.autochips.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CachedBluetoothDevice {
	/** Bluetooth PINs are 1 to 16 bytes. */
	private static final int PIN_MAX_LENGTH = 16;
	/** Bluetooth passkeys are six decimal digits. */
	private static final int PASSKEY_MAX = 999999;

	private static final Map<String, CachedBluetoothDevice> sCache = new HashMap<String, CachedBluetoothDevice>();

	private final Context mContext;
	private final BluetoothDevice mDevice;
	private final Set<LocalBluetoothProfileManager.BTProfile> mConnected =
			EnumSet.noneOf(LocalBluetoothProfileManager.BTProfile.class);

	private CachedBluetoothDevice(Context context, BluetoothDevice device) {
		mContext = context;
		mDevice = device;
	}

	/** One cached device per address; null for a null device. */
	public static CachedBluetoothDevice getCachedDevice(Context context, BluetoothDevice device) {
		if (device == null) {
			return null;
		}
		synchronized (sCache) {
			CachedBluetoothDevice cached = sCache.get(device.getAddress());
			if (cached == null) {
				cached = new CachedBluetoothDevice(context, device);
				sCache.put(device.getAddress(), cached);
			}
			return cached;
		}
	}

	/** Unbonds the device and drops its connections; false when it was not bonded. */
	public static boolean removeBond(BluetoothDevice device) {
		if (device == null) {
			return false;
		}
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		boolean removed = adapter != null && adapter.dropBond(device);
		disconnect(device);
		return removed;
	}

	/** The PIN as UTF-8 bytes, or null when it is missing or not 1 to 16 bytes long. */
	public static byte[] convertPinToBytes(String pin) {
		if (pin == null) {
			return null;
		}
		byte[] bytes = pin.getBytes(StandardCharsets.UTF_8);
		if (bytes.length == 0 || bytes.length > PIN_MAX_LENGTH) {
			return null;
		}
		return bytes;
	}

	/** Answers a passkey pairing request: a passkey of up to six digits bonds the device. */
	public static boolean setPasskey(BluetoothDevice device, int passkey) {
		if (passkey < 0 || passkey > PASSKEY_MAX) {
			return false;
		}
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		return device != null && adapter != null && adapter.addBond(device);
	}

	/** Answers an out-of-band pairing request: the device is bonded. */
	public static boolean setRemoteOutOfBandData(BluetoothDevice device) {
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		return device != null && adapter != null && adapter.addBond(device);
	}

	private static CachedBluetoothDevice cachedOrNull(BluetoothDevice device) {
		synchronized (sCache) {
			return sCache.get(device.getAddress());
		}
	}

	static void disconnect(BluetoothDevice device) {
		CachedBluetoothDevice cached = cachedOrNull(device);
		if (cached != null) {
			cached.disconnect();
		}
	}

	static void disconnectAll() {
		CachedBluetoothDevice[] all;
		synchronized (sCache) {
			all = sCache.values().toArray(new CachedBluetoothDevice[0]);
		}
		for (CachedBluetoothDevice cached : all) {
			cached.disconnect();
		}
	}

	/** Profiles connect only to a device bonded with the adapter while it is on. */
	public boolean isSupportConnectedProfile() {
		return LocalBluetoothManager.getInstance(mContext).getBluetoothAdapter().isBonded(mDevice);
	}

	public synchronized boolean connect(LocalBluetoothProfileManager.BTProfile profile) {
		if (profile == null || !isSupportConnectedProfile()) {
			return false;
		}
		mConnected.add(profile);
		return true;
	}

	public synchronized void disconnect() {
		mConnected.clear();
	}
}
