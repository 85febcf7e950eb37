// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth): the local adapter that LocalBluetoothManager returns; keeps power state, name, scan mode, discovery, the phones within reach, the pairings under way and the bonded devices, and sends the adapter, discovery, pairing and bond broadcasts the platform sends.
package com.autochips.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalBluetoothAdapter {
	/** An inquiry ends by itself after this long unless it is cancelled. */
	private static final long INQUIRY_MS = 12000;
	private static final String ACTION_LINK_MODE_CHANGED = "android.bluetooth.adapter.action.LINK_MODE_CHANGED";
	private static final String EXTRA_LINK_MODE = "android.bluetooth.adapter.extra.LINK_MODE";
	/** The link mode reported when the link to a connected device is gone. */
	private static final int LINK_MODE_LOST = 0;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mState = BluetoothAdapter.STATE_OFF;
	private int mScanMode = BluetoothAdapter.SCAN_MODE_NONE;
	private boolean mDiscovering = false;
	private String mName = Build.MODEL;
	/** Bonded devices by address, in bonding order. */
	private final Map<String, BluetoothDevice> mBonded = new LinkedHashMap<String, BluetoothDevice>();
	/** Phones within reach by address. */
	private final Map<String, RemotePhone> mInReach = new LinkedHashMap<String, RemotePhone>();
	/** Every phone that came within reach, so that the adapter still knows the names of those gone. */
	private final Map<String, RemotePhone> mKnown = new HashMap<String, RemotePhone>();
	/** Pairings waiting for the local answer: address to pairing variant. */
	private final Map<String, Integer> mPairing = new HashMap<String, Integer>();

	private final Runnable mInquiryEnd = new Runnable() {
		public void run() {
			endDiscovery();
		}
	};

	LocalBluetoothAdapter(Context context) {
		mContext = context;
	}

	private void send(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	private void sendBondState(BluetoothDevice device, int state, int previous) {
		Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
		intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
		send(intent);
	}

	synchronized int getState() {
		return mState;
	}

	/**
	 * Powering on reports STATE_ON and leaves the adapter connectable; powering off ends
	 * discovery, drops every connection and reports STATE_OFF. A request for the state it has
	 * already changes nothing.
	 */
	void setEnabled(boolean enabled) {
		int target = enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
		synchronized (this) {
			if (mState == target) {
				return;
			}
			mState = target;
		}
		if (!enabled) {
			endDiscovery();
			CachedBluetoothDevice.disconnectAll();
			changeScanMode(BluetoothAdapter.SCAN_MODE_NONE);
		}
		Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.putExtra(BluetoothAdapter.EXTRA_STATE, target);
		intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,
				enabled ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON);
		send(intent);
		if (enabled) {
			changeScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		}
	}

	/** Accepted only while the adapter is on and for one of the three scan modes. */
	boolean setScanMode(int mode) {
		synchronized (this) {
			if (mState != BluetoothAdapter.STATE_ON) {
				return false;
			}
		}
		if (mode != BluetoothAdapter.SCAN_MODE_NONE && mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE
				&& mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			return false;
		}
		changeScanMode(mode);
		return true;
	}

	private void changeScanMode(int mode) {
		int previous;
		synchronized (this) {
			previous = mScanMode;
			if (previous == mode) {
				return;
			}
			mScanMode = mode;
		}
		Intent intent = new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, mode);
		intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, previous);
		send(intent);
	}

	/** A phone comes within reach: discovery finds it, and it can pair and connect. */
	public synchronized void bringIntoReach(RemotePhone phone) {
		mInReach.put(phone.getAddress(), phone);
		mKnown.put(phone.getAddress(), phone);
	}

	/**
	 * The phone goes out of reach. If it was connected, the hands-free link counts as lost and
	 * the adapter reports the lost link; its profiles stay connected until the host drops them.
	 */
	public void takeOutOfReach(String address) {
		synchronized (this) {
			if (mInReach.remove(address) == null) {
				return;
			}
		}
		if (CachedBluetoothDevice.markLinkLost(address)) {
			Intent intent = new Intent(ACTION_LINK_MODE_CHANGED);
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, getRemoteDevice(address));
			intent.putExtra(EXTRA_LINK_MODE, LINK_MODE_LOST);
			send(intent);
		}
	}

	synchronized RemotePhone phoneInReach(String address) {
		return mState == BluetoothAdapter.STATE_ON ? mInReach.get(address) : null;
	}

	/** The name of a phone that came within reach, else null. */
	synchronized String remoteName(String address) {
		RemotePhone phone = mKnown.get(address);
		return phone == null ? null : phone.getName();
	}

	synchronized int bondState(String address) {
		if (mPairing.containsKey(address)) {
			return BluetoothDevice.BOND_BONDING;
		}
		return isBonded(address) ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
	}

	synchronized boolean isBonded(BluetoothDevice device) {
		return isBonded(device.getAddress());
	}

	private boolean isBonded(String address) {
		return mState == BluetoothAdapter.STATE_ON && mBonded.containsKey(address);
	}

	/**
	 * BluetoothDevice.createBond: starts pairing with a phone within reach that is not bonded.
	 * The phone answers with a pairing request: a PIN when its user has one to type, else a
	 * passkey to confirm.
	 */
	boolean createBond(BluetoothDevice device) {
		String address = device.getAddress();
		RemotePhone phone;
		int variant;
		synchronized (this) {
			phone = phoneInReach(address);
			if (phone == null || mBonded.containsKey(address) || mPairing.containsKey(address)) {
				return false;
			}
			variant = phone.getPin() != null ? BluetoothDevice.PAIRING_VARIANT_PIN
					: BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION;
			mPairing.put(address, variant);
		}
		sendBondState(device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
		Intent intent = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		intent.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant);
		if (variant == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
			intent.putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Math.abs(address.hashCode()) % 1000000);
		}
		send(intent);
		return true;
	}

	/** BluetoothDevice.setPin: the pairing succeeds when the PIN is the one the phone's user typed. */
	boolean answerPin(BluetoothDevice device, byte[] pin) {
		RemotePhone phone = phoneInReach(device.getAddress());
		boolean match = phone != null && phone.getPin() != null && pin != null
				&& Arrays.equals(pin, phone.getPin().getBytes());
		return finishPairing(device, BluetoothDevice.PAIRING_VARIANT_PIN, match);
	}

	/** BluetoothDevice.setPairingConfirmation: the phone's user confirms the same passkey. */
	boolean answerConfirmation(BluetoothDevice device, boolean confirm) {
		return finishPairing(device, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION, confirm);
	}

	/**
	 * Ends a pairing under way: bonded when the answer fits the request and is accepted, else back
	 * to no bond. False when no such pairing is under way.
	 */
	boolean finishPairing(BluetoothDevice device, int variant, boolean accepted) {
		String address = device.getAddress();
		synchronized (this) {
			Integer asked = mPairing.get(address);
			if (asked == null) {
				return false;
			}
			mPairing.remove(address);
			accepted = accepted && asked == variant && mState == BluetoothAdapter.STATE_ON;
			if (accepted) {
				mBonded.put(address, device);
			}
		}
		sendBondState(device, accepted ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE,
				BluetoothDevice.BOND_BONDING);
		return accepted;
	}

	/** Removes the bond and reports it; false when the device was not bonded. */
	boolean dropBond(BluetoothDevice device) {
		synchronized (this) {
			if (mBonded.remove(device.getAddress()) == null) {
				return false;
			}
		}
		sendBondState(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
		return true;
	}

	public synchronized boolean isEnabled() {
		return mState == BluetoothAdapter.STATE_ON;
	}

	public synchronized boolean isDiscovering() {
		return mDiscovering;
	}

	/**
	 * Starts an inquiry: every phone within reach is found at once, and the inquiry ends by
	 * itself after INQUIRY_MS on the main looper, or when cancelled.
	 */
	public boolean startDiscovery() {
		List<RemotePhone> found;
		synchronized (this) {
			if (mState != BluetoothAdapter.STATE_ON) {
				return false;
			}
			if (mDiscovering) {
				return true;
			}
			mDiscovering = true;
			found = new ArrayList<RemotePhone>(mInReach.values());
		}
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		for (RemotePhone phone : found) {
			Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, getRemoteDevice(phone.getAddress()));
			intent.putExtra(BluetoothDevice.EXTRA_NAME, phone.getName());
			send(intent);
		}
		mHandler.postDelayed(mInquiryEnd, INQUIRY_MS);
		return true;
	}

	public boolean cancelDiscovery() {
		synchronized (this) {
			if (mState != BluetoothAdapter.STATE_ON) {
				return false;
			}
		}
		endDiscovery();
		return true;
	}

	private void endDiscovery() {
		mHandler.removeCallbacks(mInquiryEnd);
		synchronized (this) {
			if (!mDiscovering) {
				return;
			}
			mDiscovering = false;
		}
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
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

	/** Removes every bond, reporting each, and drops the connections to those devices. */
	public void cleanBondedDevice() {
		List<BluetoothDevice> devices;
		synchronized (this) {
			devices = new ArrayList<BluetoothDevice>(mBonded.values());
		}
		for (BluetoothDevice device : devices) {
			CachedBluetoothDevice.removeBond(device);
		}
	}
}
