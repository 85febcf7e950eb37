// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth): the local manager; owns the one local adapter, its power state and scan mode, and the A2DP-active flag.
package com.autochips.bluetooth;

import android.content.Context;

public class LocalBluetoothManager {
	private static LocalBluetoothManager sInstance = null;

	private final LocalBluetoothAdapter mAdapter;
	private boolean mA2dpActive = false;

	private LocalBluetoothManager(Context context) {
		mAdapter = new LocalBluetoothAdapter(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	public static synchronized LocalBluetoothManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocalBluetoothManager(context);
		}
		return sInstance;
	}

	/** The adapter of the manager created so far, or null when no manager exists yet. */
	static synchronized LocalBluetoothAdapter adapterOrNull() {
		return sInstance == null ? null : sInstance.mAdapter;
	}

	public LocalBluetoothAdapter getBluetoothAdapter() {
		return mAdapter;
	}

	/** BluetoothAdapter.STATE_ON or STATE_OFF. */
	public int getBluetoothState() {
		return mAdapter.getState();
	}

	public void setBluetoothEnabled(boolean enabled) {
		mAdapter.setEnabled(enabled);
	}

	/** Accepted only while the adapter is on and for one of the three scan modes. */
	public boolean setScanMode(int mode) {
		return mAdapter.setScanMode(mode);
	}

	public synchronized void setA2DPActive(boolean active) {
		mA2dpActive = active;
	}
}
