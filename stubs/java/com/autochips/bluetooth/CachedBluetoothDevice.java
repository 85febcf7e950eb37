// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth): a remote device as the local stack knows it; keeps which profiles are connected and whether its link was lost, connects and disconnects profiles with their PROFILE_CHANGED broadcasts, and answers pairing requests.
package com.autochips.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CachedBluetoothDevice {
	/** Bluetooth PINs are 1 to 16 bytes. */
	private static final int PIN_MAX_LENGTH = 16;
	/** Bluetooth passkeys are six decimal digits. */
	private static final int PASSKEY_MAX = 999999;
	/** Pairing variants of the host's pairing request: a passkey to enter, out-of-band data. */
	private static final int PAIRING_VARIANT_PASSKEY = 1;
	private static final int PAIRING_VARIANT_OOB_CONSENT = 6;

	private static final Map<String, CachedBluetoothDevice> sCache = new HashMap<String, CachedBluetoothDevice>();

	private final Context mContext;
	private final BluetoothDevice mDevice;
	private final Set<LocalBluetoothProfileManager.BTProfile> mConnected =
			EnumSet.noneOf(LocalBluetoothProfileManager.BTProfile.class);
	/** Set when the phone went out of reach while connected; cleared by the next hands-free connection. */
	private boolean mLinkLost = false;

	private CachedBluetoothDevice(Context context, BluetoothDevice device) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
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

	private static CachedBluetoothDevice cachedOrNull(String address) {
		synchronized (sCache) {
			return sCache.get(address);
		}
	}

	private static List<CachedBluetoothDevice> all() {
		synchronized (sCache) {
			return new ArrayList<CachedBluetoothDevice>(sCache.values());
		}
	}

	/** Drops the device's connections, then unbonds it; false when it was not bonded. */
	public static boolean removeBond(BluetoothDevice device) {
		if (device == null) {
			return false;
		}
		CachedBluetoothDevice cached = cachedOrNull(device.getAddress());
		if (cached != null) {
			cached.disconnect();
		}
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		return adapter != null && adapter.dropBond(device);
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

	/** Answers a pairing request for a passkey; a passkey of up to six digits is accepted. */
	public static boolean setPasskey(BluetoothDevice device, int passkey) {
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		return device != null && adapter != null
				&& adapter.finishPairing(device, PAIRING_VARIANT_PASSKEY, passkey >= 0 && passkey <= PASSKEY_MAX);
	}

	/** Answers a pairing request for out-of-band data. */
	public static boolean setRemoteOutOfBandData(BluetoothDevice device) {
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		return device != null && adapter != null
				&& adapter.finishPairing(device, PAIRING_VARIANT_OOB_CONSENT, true);
	}

	static void disconnectAll() {
		for (CachedBluetoothDevice cached : all()) {
			cached.disconnect();
		}
	}

	/** The phone went out of reach: if it had a profile connected, its link counts as lost. */
	static boolean markLinkLost(String address) {
		CachedBluetoothDevice cached = cachedOrNull(address);
		if (cached == null) {
			return false;
		}
		synchronized (cached) {
			if (!cached.mConnected.isEmpty()) {
				cached.mLinkLost = true;
				return true;
			}
			return false;
		}
	}

	/** The address of a device with the profile connected, or null. For the platform's other parts. */
	public static String connectedAddress(LocalBluetoothProfileManager.BTProfile profile) {
		for (CachedBluetoothDevice cached : all()) {
			synchronized (cached) {
				if (cached.mConnected.contains(profile)) {
					return cached.mDevice.getAddress();
				}
			}
		}
		return null;
	}

	/** True when a device's link was lost rather than closed. For the platform's other parts. */
	public static boolean anyLinkLost() {
		for (CachedBluetoothDevice cached : all()) {
			synchronized (cached) {
				if (cached.mLinkLost) {
					return true;
				}
			}
		}
		return false;
	}

	private LocalBluetoothAdapter adapter() {
		return LocalBluetoothManager.getInstance(mContext).getBluetoothAdapter();
	}

	/** A phone the adapter has seen offers the profiles the car connects (hands-free, music). */
	public boolean isSupportConnectedProfile() {
		return adapter().remoteName(mDevice.getAddress()) != null;
	}

	/**
	 * Connects a profile to a device bonded with the adapter while it is on. A phone within reach
	 * connects (hands-free reports connecting first); a phone out of reach fails, reported as
	 * disconnected.
	 */
	public boolean connect(LocalBluetoothProfileManager.BTProfile profile) {
		if (profile == null || !isSupportConnectedProfile() || !adapter().isBonded(mDevice)) {
			return false;
		}
		String address = mDevice.getAddress();
		boolean inReach = adapter().phoneInReach(address) != null;
		synchronized (this) {
			if (mConnected.contains(profile)) {
				return true;
			}
			if (inReach) {
				mConnected.add(profile);
				if (profile == LocalBluetoothProfileManager.BTProfile.Bluetooth_HF) {
					mLinkLost = false;
				}
			}
		}
		if (profile == LocalBluetoothProfileManager.BTProfile.Bluetooth_HF) {
			LocalBluetoothProfileManager.sendProfileChanged(mContext, profile,
					LocalBluetoothProfileManager.STATE_CONNECTING, address);
		}
		LocalBluetoothProfileManager.sendProfileChanged(mContext, profile, inReach
				? LocalBluetoothProfileManager.STATE_CONNECTED : LocalBluetoothProfileManager.STATE_DISCONNECTED, address);
		return true;
	}

	/** Drops every connected profile, reporting each as disconnected. */
	public void disconnect() {
		List<LocalBluetoothProfileManager.BTProfile> dropped;
		synchronized (this) {
			dropped = new ArrayList<LocalBluetoothProfileManager.BTProfile>(mConnected);
			mConnected.clear();
		}
		for (LocalBluetoothProfileManager.BTProfile profile : dropped) {
			LocalBluetoothProfileManager.sendProfileChanged(mContext, profile,
					LocalBluetoothProfileManager.STATE_DISCONNECTED, mDevice.getAddress());
		}
	}
}
