/*
 * Holds the playback state of one file type on one device: the lists it plays from, the current
 * list and folder indexes, position, duration, repeat and random modes, and scan state. Most of
 * this is saved to a SharedPreferences file, which is opened by the first setDeviceType call, so
 * clear, the persisting setters, updateShared and checkShared all need that call first.
 * checkShared compares a saved fingerprint of device type and list sizes with the current lists
 * and restores the saved state only when they match.
 */
package com.tallenix.android.hkserver.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrira.file.provider.MediaFileBean;

import java.util.ArrayList;
import java.util.List;

public class MediaData {
	private String TAG = "haoke.MediaData.";
	
	private Context mContext = null;
	/**
	 * Guards only the node list edits in addToMediaList and removeFromMediaList; scan state and
	 * device type lock on the object itself instead.
	 */
	private Object syncObj = new Object();
	
	private ArrayList<FileNode> mMediaList = null;
	private ArrayList<FileNode> mFolderList = null;
	private List<MediaFileBean> mFileList = null;
	
	private int mCurListIndex = -1;
	private int mCurFolderIndex = -1;
	private int mPosition = 0;
	private int mDuration = 0;	
	/**
	 * Repeat codes run from 1 to 4, with 3 as the default; FileUtils.next treats 1 as repeat, 2 as
	 * stop at the ends, and 3 and 4 as loop.
	 */
	private int mRepeatMode = 3;
	/**
	 * FileUtils.next picks randomly only when this is 1.
	 */
	private int mRandomMode = 0;
	private int mScanState = 0;
	
	private int mDeviceType = -1;
	
	private SharedPreferences mShared = null;
	
	private static final String DEVICE_TYPE = "device_type";
	private static final String MEDIA_NUM = "media_num";
	private static final String ROOT_NUM = "root_num";
	private static final String LIST_INDEX = "list_index";
	private static final String FOLDER_INDEX = "folder_index";
	private static final String POSITION = "position";
	private static final String REPEATE_MODE = "repeate_mode";
	private static final String RANDOM_MODE = "random_mode";
	
	public MediaData(Context context, MediaDef.FileType fileType) {
		mContext = context;
		
		TAG += fileType.toString() + ".";
	}
	
	/**
	 * Drops the node lists, resets every value to its default and wipes the saved file, but keeps
	 * the file list given to setFileList.
	 */
	public void clear() {
		Log.d(TAG, "clear");
		if (mMediaList != null) {
			mMediaList.clear();
			mMediaList = null;
		}
		if (mFolderList != null) {
			mFolderList.clear();
			mFolderList = null;
		}
		
		mCurListIndex = -1;
		mCurFolderIndex = -1;
		mPosition = 0;
		mDuration = 0;
		mRepeatMode = 3;
		mRandomMode = 0;
		mScanState = 0;
		
		// Clear shared
		mShared.edit().clear().commit();
	}
	
	public void setCurListIndex(int index) {
		mCurListIndex = index;
		
		putInt(LIST_INDEX, mCurListIndex, true);
	}
	
	public int getCurListIndex() {
		return mCurListIndex;
	}
	
	public void setCurFolderIndex(int index) {
		mCurFolderIndex = index;
		
		putInt(FOLDER_INDEX, mCurFolderIndex, true);
	}
	
	public int getCurFolderIndex() {
		return mCurFolderIndex;
	}
	
	protected void setFileList(List<MediaFileBean> list) {
		this.mFileList = list;
	}
	
	public List<MediaFileBean> getFileList() {
		return mFileList;
	}
	
	protected void setMediaList(ArrayList<FileNode> list) {
		this.mMediaList = list;
	}
	
	public ArrayList<FileNode> getMediaList() {
		return mMediaList;
	}
	
	protected void setFolderList(ArrayList<FileNode> list) {
		this.mFolderList = list;
	}
	
	public ArrayList<FileNode> getFolderList() {
		return mFolderList;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Position is saved with apply, which returns before the write reaches disk, while the index
	 * and mode setters use commit and wait for it; duration is never saved.
	 */
	public void setPosition(int pos) {
		this.mPosition = pos;
		
		putInt(POSITION, mPosition, false);
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	/**
	 * Cycles 1, 2, 3, 4 and back to 1; any other stored value stays as it is.
	 */
	public void switchRepeatMode() {
		switch (mRepeatMode) {
        case 1:
            setRepeatMode(2);
            break;
        case 2:
            setRepeatMode(3);
            break;
        case 3:
        	setRepeatMode(4);
            break;
        case 4:
            setRepeatMode(1);
            break;
        default:
            break;
    }
	}

	public int getRepeatMode() {
		return mRepeatMode;
	}

	public void setRepeatMode(int mode) {
		this.mRepeatMode = mode;
		
		putInt(REPEATE_MODE, mRepeatMode, true);
	}

	public int getRandom() {
		return mRandomMode;
	}

	public void setRandom(int random) {
		this.mRandomMode = random;
		
		putInt(RANDOM_MODE, mRandomMode, true);
	}

	public void switchRanDomMode() {
		switch (mRandomMode) {
        case 1:
        	setRandom(2);
            break;
        case 2:
            setRandom(0);
            break;
        case 0:
        	setRandom(1);
            break;
        default:
            break;
        }
	}
	
	public int getScanState() {
		synchronized(this) {
			return mScanState;
		}
	}
	
	protected void setScanState(int scanState) {
		synchronized(this) {
			mScanState = scanState;
		}
	}
	
	protected int getDeviceType() {
		return mDeviceType;
	}
	
	/**
	 * Only the first call names and opens the preferences file, from TAG plus the device name, so
	 * later calls change the type but keep writing to the first device's file.
	 */
	protected void setDeviceType(int deviceType) {
		synchronized(this) {
			mDeviceType = deviceType;
			
			if (mShared == null) {
				TAG += getTypeString(deviceType);
				mShared = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			}
		}
	}
	
	/**
	 * Codes 0 to 5 map to names; any other code gives an empty string, and then the preferences
	 * file name gets no device suffix.
	 */
	public String getTypeString(int deviceType) {
		if (deviceType == 0) 
			return "FLASH";
		else if (deviceType == 1)
			return "SD1";
		else if (deviceType == 2)
			return "SD2";
		else if (deviceType == 3)
			return "USB1";
		else if (deviceType == 4)
			return "USB2";
		else if (deviceType == 5)
			return "USB3";
		else
			return "";
	}
	
	/**
	 * Appends nodes in order and creates the list on first use; a null or empty argument changes
	 * nothing.
	 */
	protected void addToMediaList(ArrayList<FileNode> list) {
		synchronized(syncObj) {
			if (list == null || list.size() == 0)
				return;
			
			if (mMediaList == null) 
				mMediaList = new ArrayList<FileNode>();
			
			// Add to mMediaList
			for (FileNode tmp : list) 
				mMediaList.add(tmp);
			
		}
	}
	
	/**
	 * Removal goes through ArrayList.remove, which uses equals; FileNode does not override equals,
	 * so only the very same node objects are removed.
	 */
	protected void removeFromMediaList(ArrayList<FileNode> list) {
		synchronized (syncObj) {
			if (mMediaList == null || mMediaList.size() == 0 
					|| list == null || list.size() == 0)
				return;
			
			for (FileNode tmp : list) {
				if (isExistInMediaList(tmp))
					mMediaList.remove(tmp);
			}
		}
	}
	
	private boolean isExistInMediaList(FileNode node) {
		boolean exist = true;
		
		return exist;
	}
	
	@SuppressLint("NewApi")
	private void putInt(String key, int value, boolean sync) {
		SharedPreferences.Editor editor = mShared.edit();
		editor.putInt(key, value);
		if (sync)
			editor.commit();
		else 
			editor.apply();
	}
	
	/**
	 * Each value gets its own commit, so this makes five separate disk writes.
	 */
	protected void updateShared() {
		mShared.edit().putInt(LIST_INDEX, mCurListIndex).commit();
		mShared.edit().putInt(FOLDER_INDEX, mCurFolderIndex).commit();
		mShared.edit().putInt(POSITION, mPosition).commit();
		mShared.edit().putInt(REPEATE_MODE, mRepeatMode).commit();
		mShared.edit().putInt(RANDOM_MODE, mRandomMode).commit();
	}
	
	/**
	 * Both node lists must be non-null, because their sizes are read. Example: a saved type 3 with
	 * 120 media and 4 roots, checked against a current type-3 list of 118 media, fails; the file
	 * is wiped and 3, 118 and 4 are written as the new fingerprint, while the values in memory
	 * stay as they were.
	 */
	protected void checkShared() {
		int type = mShared.getInt(DEVICE_TYPE, -1);
		int mediaNum = mShared.getInt(MEDIA_NUM, -1);
		int rootNum = mShared.getInt(ROOT_NUM, -1);
		
		boolean checkSuccess = true;
		if (type != mDeviceType 
				|| mediaNum != mMediaList.size()
				|| rootNum != mFolderList.size())
		{
			checkSuccess = false;
		} else {
			mCurListIndex = mShared.getInt(LIST_INDEX, -1);
			mCurFolderIndex = mShared.getInt(FOLDER_INDEX, -1);
			mPosition = mShared.getInt(POSITION, 1);
			mRepeatMode = mShared.getInt(REPEATE_MODE, 3);
			mRandomMode = mShared.getInt(RANDOM_MODE, 0);
			
			// A saved list index past the end of the list discards the restored values and falls
			// back to the defaults.
			if (mCurListIndex >= mMediaList.size() || rootNum > mFolderList.size()) {
				checkSuccess = false;
				mCurListIndex = -1;
				mCurFolderIndex = -1;
				mPosition = 0;
				mDuration = 0;
				mRepeatMode = 3;
				mRandomMode = 0;
			}
		}
		
		Log.d(TAG, "checkShared, mDeviceType: " + mDeviceType 
				+ ", mMediaList.size(): " + mMediaList.size()
				+ ", mFolderList.size(): " + mFolderList.size());
		Log.d(TAG, "checkShared, type: " + type + ", mediaNum: " + mediaNum 
				+ ", rootNum: " + rootNum + ", checkSuccess: " + checkSuccess);
		// Only the fingerprint is rewritten here; the indexes and modes are saved later by their
		// setters or by updateShared.
		if (!checkSuccess) {
			mShared.edit().clear().commit();
			mShared.edit().putInt(DEVICE_TYPE, mDeviceType).commit();
			mShared.edit().putInt(MEDIA_NUM, mMediaList.size()).commit();
			mShared.edit().putInt(ROOT_NUM, mFolderList.size()).commit();
		}
	}
}
