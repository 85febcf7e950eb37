/*
 * Models one storage volume as a database row and a derived UI-facing status code. Instances come
 * from one of three places: the live volume list (listAvaliableStorage and the path constructor),
 * a query Cursor, or explicit column values. getContentView turns an instance back into
 * ContentValues for writing. intentScanState is computed once by matchIntentScanState at the end
 * of every constructor from mountState, scanState and id3parseState.
 */
package com.zenrira.file.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库字段
 */
public class StorageBean {


	private int id;
	private String storagePath;
	private int	deviceType;
	private long storageSize;
	private int	mountState;
	private int	scanState;
	private int	id3parseState;
	/**
	 * 0 when the path was writable at construction, 1 otherwise; it also decides whether
	 * storageSize was measured.
	 */
	private int	onlyRead;
	/**
	 * Derived code, not a column: getContentView never writes it, and the Cursor constructor
	 * recomputes it instead of reading it.
	 */
	private int intentScanState; //判断扫描状态

	public static final int MOUNT_STATE_REMOVED = 0;
	public static final int MOUNT_STATE_MOUNTED = 1;


	public static final int SCAN_STATE_IDLE = 0;
	public static final int SCAN_STATE_SCANNING = 1;
	public static final int SCAN_STATE_SCAN_COMPLETED = 2;

	public static final int ID3_PARSE_IDLE = 0;
	public static final int ID3_PARSING = 1;
	public static final int ID3_PARSE_COMPLETED = 2;

	/**
	 * Builds a bean from a live path; deviceType, onlyRead and storageSize come from inspecting
	 * the path rather than from the caller.
	 */
	public StorageBean(String storagePath, int mountState, int scanState, int id3parseState) {
		super();
		this.storagePath = storagePath;
		deviceType = MediaDef.DeviceType.getDeviceType(storagePath);
		onlyRead = new File(storagePath).canWrite() ? 0 : 1;
		if(onlyRead == 0) {
			StatFs stat = new StatFs(storagePath);
			// The cast widens blockSize to long before multiplying, so large volumes do not
			// overflow int; for example, 4096 * 1,000,000 blocks gives 4,096,000,000.
			storageSize = (long) stat.getBlockSize() * stat.getBlockCount();
		} else {
			// Read-only paths are never passed to StatFs and report a size of zero.
			storageSize = 0;
		}
		this.mountState = mountState;
		this.scanState = scanState;
		this.id3parseState = id3parseState;
		this.intentScanState=matchIntentScanState();
	}

	public StorageBean(int id, String storagePath, int deviceType, long storageSize, int mountState, int scanState,
			int onlyRead, int id3parseState) {
		super();
		this.id = id;
		this.storagePath = storagePath;
		this.deviceType = deviceType;
		this.storageSize = storageSize;
		this.mountState = mountState;
		this.scanState = scanState;
		this.id3parseState = id3parseState;
		this.onlyRead = onlyRead;
		this.intentScanState=matchIntentScanState();
	}

	/**
	 * Mount state takes priority over the other states. For example, removed gives 4 whatever the
	 * scan says, and mounted while scanning gives 1. Mounted and scan complete gives 3, unless the
	 * ID3 state refines it. Mounted but idle stays 0.
	 */
	private int matchIntentScanState() {
		int state=0;
		if(this.mountState==MOUNT_STATE_REMOVED){
			//已弹出
			state=4;
		}else{
			//已加载
			if(this.scanState==SCAN_STATE_SCANNING){
				//扫描中
				state=1;
			}else if(this.scanState==SCAN_STATE_SCAN_COMPLETED){
				//扫描完成
				state=3;

				// ID3 progress is consulted only after a completed scan; an ID3 state reported
				// while scanning or idle is ignored.
				if(this.id3parseState==ID3_PARSING){
					//id3解析中
					state=6;
				}else if(this.id3parseState==ID3_PARSE_COMPLETED){
					state=7;
					//id3解析完成
				}
			}
		}

		return state;
	}


	/**
	 * Every column is read as a string and parsed, so a null or non-numeric value throws
	 * NumberFormatException from valueOf. The cursor must already be positioned on a row.
	 */
	public StorageBean(Cursor cursor) {
		super();
		this.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("id")));
		this.storagePath = cursor.getString(cursor.getColumnIndex("storage_path"));
		this.deviceType = Integer.valueOf(cursor.getString(cursor.getColumnIndex("device_type")));
		this.storageSize = Long.valueOf(cursor.getString(cursor.getColumnIndex("storage_size")));
		this.mountState = Integer.valueOf(cursor.getString(cursor.getColumnIndex("mount_state")));
		this.scanState = Integer.valueOf(cursor.getString(cursor.getColumnIndex("scan_state")));
		this.id3parseState = Integer.valueOf(cursor.getString(cursor.getColumnIndex("parse_id3_state")));
		this.onlyRead = Integer.valueOf(cursor.getString(cursor.getColumnIndex("only_read")));
		this.intentScanState=matchIntentScanState();
	}

	/**
	 * Writes every persisted column except id, so the row's id is never set or changed through
	 * these values.
	 */
	public ContentValues getContentView() {
		ContentValues cValue = new ContentValues();
		cValue.put("storage_path", storagePath);
		cValue.put("device_type", deviceType);
		cValue.put("storage_size", storageSize);
		cValue.put("mount_state", mountState);
		cValue.put("scan_state", scanState);
		cValue.put("parse_id3_state", id3parseState);
		cValue.put("only_read", onlyRead);
		return cValue;
	}

	@Override
	public String toString() {
		return "StorageBean [id=" + id + ", storagePath=" + storagePath + ", deviceType=" + deviceType
				+ ", storageSize=" + storageSize + ", mountState=" + mountState + ", scanState=" + scanState
				+ ", id3parseState=" + id3parseState + ", onlyRead=" + onlyRead + ", intentScanState=" + intentScanState +"]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public long getStorageSize() {
		return storageSize;
	}

	public void setStorageSize(long storageSize) {
		this.storageSize = storageSize;
	}

	public int getMountState() {
		return mountState;
	}

	/**
	 * Like the other state setters, this does not recompute intentScanState; only the constructors
	 * derive it.
	 */
	public void setMountState(int mountState) {
		this.mountState = mountState;
	}

	public int getScanState() {
		return scanState;
	}

	public void setScanState(int scanState) {
		this.scanState = scanState;
	}

	public int getId3parseState() {
		return id3parseState;
	}

	public void setId3parseState(int id3parseState) {
		this.id3parseState = id3parseState;
	}

	public int getOnlyRead() {
		return onlyRead;
	}

	public void setOnlyRead(int onlyRead) {
		this.onlyRead = onlyRead;
	}

	public int getIntentScanState() {
		return intentScanState;
	}

	public void setIntentScanState(int intentScanState) {
		this.intentScanState = intentScanState;
	}

	/**
	 * Lists every volume the StorageManager reports, each starting with scan and ID3 state idle.
	 */
	public static List<StorageBean> listAvaliableStorage(Context context){
		Method m;
		List<StorageBean> storageList = new ArrayList<StorageBean>();
		StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);  
		try {
			// getVolumeList / getVolumeState are hidden APIs, reached via reflection
			m = StorageManager.class.getMethod("getVolumeList");
			m.setAccessible(true);
			// Each returned element is handled through reflection as well, calling its getPath
			// method.
			Object[] storageVolumes = (Object[]) m.invoke(storageManager);
			for(int i = 0; i < storageVolumes.length; i++) {
				Object storageVolume = storageVolumes[i];
				m = storageVolume.getClass().getMethod("getPath");
				final String devPath = (String) m.invoke(storageVolume);
				m = StorageManager.class.getMethod("getVolumeState",String.class);  
				final String state = (String) m.invoke(storageManager,devPath);
				// Only an exact MEDIA_MOUNTED state counts as mounted; any other state string maps
				// to MOUNT_STATE_REMOVED.
				storageList.add(new StorageBean(devPath, Environment.MEDIA_MOUNTED.equals(state) ? MOUNT_STATE_MOUNTED : MOUNT_STATE_REMOVED, SCAN_STATE_IDLE, ID3_PARSE_IDLE));
			}
		} catch (Exception e) {
			// Any reflection or constructor failure ends the loop, and the volumes gathered so far
			// are returned, possibly none.
			e.printStackTrace();
		}
		return storageList;
	}

}
