// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.PbSyncManager): the phonebook download manager; keeps per folder the remote device and the record limit, the sync state, and the records downloaded per device and folder.
package com.autochips.bluetooth.PbSyncManager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBSyncManager {
	private static final int SYNC_IDLE = 0;
	private static final int SYNC_DOWNLOADING = 1;

	private static PBSyncManager sInstance = null;

	private int mSyncState = SYNC_IDLE;
	/** The folder being downloaded while mSyncState is SYNC_DOWNLOADING. */
	private int mSyncPath = -1;
	private final Map<Integer, BluetoothDevice> mRemoteDevice = new HashMap<Integer, BluetoothDevice>();
	private final Map<Integer, Integer> mMaxCnt = new HashMap<Integer, Integer>();
	/** Downloaded records by device address and folder ("address/path"). */
	private final Map<String, List<PBRecord>> mRecords = new HashMap<String, List<PBRecord>>();

	private PBSyncManager() {
	}

	public static synchronized PBSyncManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PBSyncManager();
		}
		return sInstance;
	}

	/** The downloaded records go with the manager: the next getInstance starts empty. */
	public void close() {
		synchronized (PBSyncManager.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private static String key(String address, int path) {
		return address + "/" + path;
	}

	/** 0 while idle, 1 while a download runs. */
	public synchronized int GetSyncState() {
		return mSyncState;
	}

	public synchronized void SetDownloadMaxCnt(int path, int maxCnt) {
		mMaxCnt.put(path, maxCnt);
	}

	public synchronized void SetRemoteDevice(BluetoothDevice device, int path) {
		mRemoteDevice.put(path, device);
	}

	/**
	 * Starts downloading the folder from the device set for it: its earlier records are dropped
	 * and the new ones arrive from the phone. Refused while another download runs or when no
	 * device was set. (The meaning of the flag is not known from the callers; it is not used.)
	 */
	public synchronized boolean StartDownload(int path, boolean flag) {
		BluetoothDevice device = mRemoteDevice.get(path);
		if (mSyncState != SYNC_IDLE || device == null) {
			return false;
		}
		mRecords.put(key(device.getAddress(), path), new ArrayList<PBRecord>());
		mSyncState = SYNC_DOWNLOADING;
		mSyncPath = path;
		return true;
	}

	public synchronized boolean StopDownload(int path) {
		if (mSyncState != SYNC_DOWNLOADING || mSyncPath != path) {
			return false;
		}
		mSyncState = SYNC_IDLE;
		mSyncPath = -1;
		return true;
	}

	public synchronized int GetRecCnt(String address, int path) {
		List<PBRecord> records = mRecords.get(key(address, path));
		return records == null ? 0 : records.size();
	}

	/** Appends the records start..end-1 of the folder's device to out; returns how many. */
	public synchronized int GetRecord(int path, int start, int end, List<PBRecord> out) {
		BluetoothDevice device = mRemoteDevice.get(path);
		if (device == null || out == null) {
			return 0;
		}
		List<PBRecord> records = mRecords.get(key(device.getAddress(), path));
		if (records == null) {
			return 0;
		}
		int from = Math.max(0, start);
		int to = Math.min(end, records.size());
		for (int i = from; i < to; i++) {
			out.add(records.get(i));
		}
		return Math.max(0, to - from);
	}
}
