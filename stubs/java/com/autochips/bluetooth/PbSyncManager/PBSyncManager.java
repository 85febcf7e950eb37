// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.PbSyncManager): the phonebook download manager; keeps per folder the remote device and the record limit, the sync state, and the records downloaded per device and folder; downloads a bonded phone's contacts and sends the download broadcasts the platform sends.
package com.autochips.bluetooth.PbSyncManager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.RemotePhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBSyncManager {
	private static final int SYNC_IDLE = 0;
	private static final int SYNC_DOWNLOADING = 1;

	private static final String ACTION_PREFIX = "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.";
	private static final String EXTRA_PREFIX = "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.extra.";
	private static final String ACTION_START_POSITION = ACTION_PREFIX + "startdownload_position";
	private static final String ACTION_ONESTEP = ACTION_PREFIX + "download_onestep";
	private static final String ACTION_FINISH = ACTION_PREFIX + "download_finish";
	private static final String ACTION_STOP = ACTION_PREFIX + "download_stop";
	private static final String EXTRA_FOLDER = EXTRA_PREFIX + "pbsync_folder";
	private static final String EXTRA_ONESTEP_COUNT = EXTRA_PREFIX + "pbsync_onestep_count";
	private static final String EXTRA_START_POSITION = EXTRA_PREFIX + "pbsync_start_position";

	private static PBSyncManager sInstance = null;

	private final Context mContext;
	private int mSyncState = SYNC_IDLE;
	/** The folder being downloaded while mSyncState is SYNC_DOWNLOADING. */
	private int mSyncPath = -1;
	private final Map<Integer, BluetoothDevice> mRemoteDevice = new HashMap<Integer, BluetoothDevice>();
	private final Map<Integer, Integer> mMaxCnt = new HashMap<Integer, Integer>();
	/** Downloaded records by device address and folder ("address/path"). */
	private final Map<String, List<PBRecord>> mRecords = new HashMap<String, List<PBRecord>>();

	private PBSyncManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PBSyncManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PBSyncManager(context);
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

	private void send(String action, int path, String extra, int value) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_FOLDER, path);
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		mContext.sendBroadcast(intent);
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
	 * Downloads the contacts of the phone set for the folder, up to the folder's record limit;
	 * its earlier records are dropped. The phone must be within reach and bonded. Reports the
	 * start position, one step with all records, and the finish. Refused while another download
	 * runs. (The meaning of the flag is not known from the callers; it is not used.)
	 */
	public boolean StartDownload(int path, boolean flag) {
		List<PBRecord> records = new ArrayList<PBRecord>();
		synchronized (this) {
			BluetoothDevice device = mRemoteDevice.get(path);
			if (mSyncState != SYNC_IDLE || device == null) {
				return false;
			}
			RemotePhone phone = RemotePhone.inReach(device.getAddress());
			if (phone == null || !LocalBluetoothManager.getInstance(mContext).getBluetoothAdapter()
					.getBondedDevices().contains(device)) {
				return false;
			}
			Integer max = mMaxCnt.get(path);
			for (String[] contact : phone.getContacts()) {
				if (max != null && records.size() >= max) {
					break;
				}
				records.add(new PBRecord(contact[0], contact[1]));
			}
			mRecords.put(key(device.getAddress(), path), records);
			mSyncState = SYNC_DOWNLOADING;
			mSyncPath = path;
		}
		send(ACTION_START_POSITION, path, EXTRA_START_POSITION, 0);
		send(ACTION_ONESTEP, path, EXTRA_ONESTEP_COUNT, records.size());
		synchronized (this) {
			mSyncState = SYNC_IDLE;
			mSyncPath = -1;
		}
		send(ACTION_FINISH, path, null, 0);
		return true;
	}

	/** Stops the folder's download while it runs, and reports it. */
	public boolean StopDownload(int path) {
		synchronized (this) {
			if (mSyncState != SYNC_DOWNLOADING || mSyncPath != path) {
				return false;
			}
			mSyncState = SYNC_IDLE;
			mSyncPath = -1;
		}
		send(ACTION_STOP, path, null, 0);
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
