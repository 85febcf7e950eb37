/*
 * Keeps one device's media list for one file type and drives playback through it. Lists come from
 * the content provider through ProviderHelp, and the same list object is handed to a MediaData, so
 * removals made here also show up in MediaData.getFileList. Playing is delegated to a Callback:
 * selectList asks it to play an entry and records the index only on success, and next picks the
 * following index from the repeat and random codes kept in MediaData. setDeviceType must run
 * before anything that persists through MediaData, since that call is where MediaData's
 * preferences get opened.
 */
package com.tallenix.android.hkserver.media;

import android.content.Context;
import android.util.Log;

import com.tallenix.android.hkserver.debug.Debug;
import com.zenrira.file.provider.MediaFileBean;
import com.zenrira.file.provider.ProviderHelp;
import com.zenrira.file.provider.StorageBean;

import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private static final String DEFAULT_TAG = "haoke.media.FileUtils.";
	private String TAG = DEFAULT_TAG;
	
	private Context mContext = null;
	
	private Callback mCallback = null;
	
	private MediaData mMediaData;
	
	private MediaDef.FileType mFileType;
	
	/**
	 * Index of the entry playing now, mirrored into MediaData by selectList. It starts at 0 here
	 * while MediaData starts at -1, so playDefault plays the first entry after construction or
	 * clear.
	 */
	private int mCurListIndex = 0;
	
	private int mDeviceType = -1;
	
	/**
	 * The loaders replace this reference with a new list instead of refilling it, so readers copy
	 * it into a local variable before checking bounds and reading.
	 */
	private volatile List<MediaFileBean> mMediaList = new ArrayList<MediaFileBean>();
	
	public FileUtils(Context context, MediaDef.FileType fileType, Callback callback) {
		mContext = context;
		mFileType = fileType;
		mCallback = callback;
		mMediaData = new MediaData(context, fileType);
	}
	
	/**
	 * The list cleared here is the same object MediaData holds as its file list, so both empty
	 * together.
	 */
	protected void clear() {
		Log.d(TAG, "clear");
		mCurListIndex = 0;
		mMediaData.clear();
		mMediaList.clear();
	}
	
	/**
	 * MediaData opens its preferences only on its first setDeviceType, so this must come before
	 * clear or any index or mode setter.
	 */
	protected void setDeviceType(int deviceType) {
		mMediaData.setDeviceType(deviceType);
		mDeviceType = deviceType;
		TAG += MediaDef.DeviceType.getDeviceTypeString(deviceType);
	}
	 
	public void checkScanState(String path) {
		// Only a stored state of 2 changes MediaData, which is set to 3. Any other state, or no
		// storage row for the path, leaves it untouched.
		StorageBean storage = ProviderHelp.getInstance(mContext).getStorageInfoFromDB(path);
		int scanState = storage == null ? 0 : storage.getScanState();
		if (scanState == 2)
			setScanState(3);
	}
	
	/**
	 * A null or empty path keeps the previous list. For file types other than AUDIO and VIDEO the
	 * old list is kept but still pushed to MediaData. A null provider result is replaced by an
	 * empty list.
	 */
	protected synchronized void loadFileList(String path) {
		if (path == null || path.isEmpty())
			return;
		
		if (mFileType == MediaDef.FileType.AUDIO)
			mMediaList = ProviderHelp.getInstance(mContext).getMediaListByType(path, 3);
		else if (mFileType == MediaDef.FileType.VIDEO)
			mMediaList = ProviderHelp.getInstance(mContext).getMediaListByType(path, 4);
		if (mMediaList == null)
			mMediaList = new ArrayList<MediaFileBean>();
		mMediaData.setFileList(mMediaList);
		mMediaData.setScanState(3);
		
		if (mMediaList != null)
			Log.d(TAG, "loadFileList, devicePath: " + path + ", mMediaList.size: " + mMediaList.size());
		else 
			Log.w(TAG, "loadFileList, mMediaList is null!!!");
	}
	
	/**
	 * Always loads provider type 3, the same code loadFileList uses for AUDIO, whatever the file
	 * type of this instance.
	 */
	public synchronized void loadColFileList(String path) {
		if (path == null || path.isEmpty())
			return;
		
		mMediaList = ProviderHelp.getInstance(mContext).getMediaListByType(path, 3);
		if (mMediaList == null)
			mMediaList = new ArrayList<MediaFileBean>();
		mMediaData.setFileList(mMediaList);
		mMediaData.setScanState(3);
		
		if (mMediaList != null)
			Log.d(TAG, "loadColFileList, path: " + path + ", mMediaList.size: " + mMediaList.size());
		else 
			Log.w(TAG, "loadColFileList, mMediaList is null!!!");
	}
	
	/**
	 * Loads the fixed collection folder on a new thread, and onLoadCompleted is then called on
	 * that thread, not on the caller's.
	 */
	public void reloadColFileList() {
		Log.w(TAG, "reloadColFileList");
		new Thread(new Runnable(){
			@Override
			public void run() {
				loadColFileList("/mnt/sdcard/MediaCollect/Audio");
				if (mCallback != null)
					mCallback.onLoadCompleted(FileUtils.this);
			}
		}).start();
	}
	
	public synchronized void deleteMediaFile(MediaFileBean fileBean) {
		Log.d(TAG, "deleteMediaFile, fileBean: " + fileBean);
		ProviderHelp.getInstance(mContext).deleteMediaFile(fileBean);
		mMediaList.remove(fileBean);
	}
	
	/**
	 * Deletes every listed entry in the provider first, then empties the local list that MediaData
	 * shares.
	 */
	public synchronized void deleteAllMediaFile() {
		Log.d(TAG, "deleteAllMediaFile");
		ProviderHelp.getInstance(mContext).deleteMediaFile(mMediaList);
		mMediaList.clear();
		if (mCallback != null)
			mCallback.onDeleteAllFile(this);
	}
	
	/**
	 * onDeleteAllFile is reported even when only part of the list was removed; entries not in the
	 * local list are ignored by removeAll.
	 */
	public synchronized void deleteMediaFile(List<MediaFileBean> mediaList) {
		Log.d(TAG, "deleteMediaFile, list: " + mediaList);
		ProviderHelp.getInstance(mContext).deleteMediaFile(mediaList);
		if (mediaList != null)
			mMediaList.removeAll(mediaList);
		if (mCallback != null)
			mCallback.onDeleteAllFile(this);
	}
	
	/**
	 * The callback runs before removal, so the index still names the entry being deleted. Example:
	 * with current 5, deleting 2 moves current to 4; deleting 5 itself leaves the index at 5,
	 * which then names the following entry.
	 */
	public synchronized void deleteMediaFile(int index) {
		Log.d(TAG, "deleteMediaFile, index: " + index + ", size: " + mMediaList.size());
		if (index < 0 || index >= mMediaList.size())
			return;
		if (mCallback != null)
			mCallback.onDeleteFile(this, index);
		ProviderHelp.getInstance(mContext).deleteMediaFile(mMediaList.get(index));
		mMediaList.remove(index);
		// The entries after the removed one move up, the current one with them.
		if (mCurListIndex > index)
			mMediaData.setCurListIndex(--mCurListIndex);
	}
	
	public synchronized void collectMediaFile(MediaFileBean fileBean) {
		Log.d(TAG, "collectMediaFile, fileBean: " + fileBean);
		ProviderHelp.getInstance(mContext).collectMediaFile(fileBean);
	}
	
	/**
	 * Only marks the entry in the provider; the local list and current index do not change.
	 */
	public synchronized void collectMediaFile(int index) {
		Log.d(TAG, "collectMediaFile, index: " + index + ", size: " + mMediaList.size());
		if (index < 0 || index >= mMediaList.size())
			return;
		ProviderHelp.getInstance(mContext).collectMediaFile(mMediaList.get(index));
	}
	
	public MediaData getMediaData() {
		return mMediaData;
	}
	
	public MediaFileBean getFileBean(int index) {
		List<MediaFileBean> mediaList = mMediaList;
		if (index < 0 || index >= mediaList.size())
			return null;
		else 
			return mediaList.get(index);
	}
	
	public List<MediaFileBean> getMediaList() {
		return mMediaList;
	}

	protected void playDefault() {
		Log.d(TAG, "playDefault");
		if (mCurListIndex < 0 || mCurListIndex >= mMediaList.size()) 
			return;
		selectList(mCurListIndex);
	}

	/**
	 * Works on a snapshot of the list, so a reload on another thread cannot swap it between the
	 * bounds check and get. An out-of-range index, a null callback or a file type other than the
	 * three below plays nothing and leaves the index unchanged.
	 */
	public void selectList(int index) {
		List<MediaFileBean> mediaList = mMediaList;
		Debug.i(TAG, "selectList index = " + index 
				+ " mMediaList.size() = " + mediaList.size() 
				+ " mCallback = " + mCallback
				+ " mFileType = " + mFileType);
		boolean playRet = false;
		if (index >= 0 && index < mediaList.size() && mCallback != null) {
			
			if (mFileType == MediaDef.FileType.AUDIO) {
				if (mCallback.onPlayAudio(this, mediaList.get(index).getFilepath(), index))
					playRet = true;
			} else if (mFileType == MediaDef.FileType.VIDEO) {
				if (mCallback.onPlayVideo(this, mediaList.get(index).getFilepath(), index))
					playRet = true;
			} else if (mFileType == MediaDef.FileType.IMAGE) {
				// Image display always counts as success; the callback's return value is not used.
				mCallback.onPlayImage(this, mediaList.get(index).getFilepath(), index);
				playRet = true;
			}
		}
		if (playRet) {
			mCurListIndex = index;
			mMediaData.setCurListIndex(index);
		}
	}
	
	/**
	 * Does nothing when the device is gone or the list is empty. Only randomMode 1 picks randomly,
	 * so 0 and 2 both fall through to the repeat rules. An unknown repeat mode, or a direction
	 * other than 0 or 1, leaves nextID at -1, and then nothing is selected.
	 */
	public void next(int direction, boolean isForce, int repeatMode, int randomMode) {
		if (!MediaDeviceManager.isDeviceExist(mDeviceType))
			return;
		
		Debug.i(TAG, "next direction = " + direction + ", isForce = " + isForce 
				+ ", repeatMode: " + repeatMode + ", randomMode: " + randomMode);
		int nextID = -1;
		
		int listSize = mMediaList.size();
		
		if (listSize <= 0)
			return;
		
		if (randomMode == 1) {
			// The clock serves as the random source: with 7 entries and a time of 100 ms the pick
			// is 100 % 7 = 2, and the current entry can be picked again.
			long number = System.currentTimeMillis();
			nextID = (int) (number % listSize);
		} else if (repeatMode == 1) { // Repeat
			// A forced step moves and wraps at both ends, for example forward from the last of 5
			// entries to 0; an unforced step replays the current entry.
			if (isForce) {
				if (direction == 1) {
					if ((nextID = mCurListIndex + 1) >= listSize) 
						nextID = 0;
				} else if (direction == 0) {
					if ((nextID = mCurListIndex - 1) < 0) 
						nextID = listSize - 1;
				}
			} else {
				nextID = mCurListIndex;
			}
		} else if (repeatMode == 2) { // Stop
			// Stops at either end: the callback is told the list is done and nextID stays -1, so
			// nothing plays.
			if (direction == 1) {
				if (mCurListIndex == listSize - 1) {
					if (mCallback != null)
						mCallback.onPlayListCompleted(this);
				} else {
					nextID = mCurListIndex + 1;
				}
			} else if (direction == 0) {
				if (mCurListIndex == 0) {
					if (mCallback != null)
						mCallback.onPlayListCompleted(this);
				} else {
					nextID = mCurListIndex - 1;
				}
			}
		} else if (repeatMode == 3 || repeatMode == 4) { // Loop; 4 loops the folder, and a provider list is one folder
			if (direction == 1) {
				nextID = (mCurListIndex + 1) % listSize;
			} else if (direction == 0) {
				// Adding listSize keeps the left operand non-negative: from 0 in a list of 5, (0 -
				// 1 + 5) % 5 = 4.
				nextID = (mCurListIndex - 1 + listSize) % listSize;
			}
		}
		Debug.i(TAG, "next nextID = " + nextID + ", isForce = " + isForce);
		if (nextID > -1) 
			selectList(nextID);
	}
	
	public void next(int direction, boolean isForce) {
		Debug.v(TAG, "next");
		// The modes are read from MediaData, so values restored by checkShared or set by the mode
		// setters apply here.
		next(direction, isForce, mMediaData.getRepeatMode(), mMediaData.getRandom());
	}
	
	/**
	 * Random is cleared first because next checks the random mode before the repeat mode, so while
	 * random is 1 a new repeat mode would have no effect.
	 */
	public void switchRepeatMode() {
		mMediaData.setRandom(0);
		mMediaData.switchRepeatMode();
		if (mCallback != null)
			mCallback.onPlayModeChanged(this);
	}
	
	public void setRepeatMode(int mode) {
		mMediaData.setRandom(0);
		mMediaData.setRepeatMode(mode);
		if (mCallback != null)
			mCallback.onPlayModeChanged(this);
	}
	
	/**
	 * Cycles random through 0, 1, 2 and back to 0 without touching the repeat mode.
	 */
	public void switchRandomMode() {
		mMediaData.switchRanDomMode();
		
		if (mCallback != null)
			mCallback.onPlayModeChanged(this);
	}
	
	public void setRandomMode(int random) {
		mMediaData.setRandom(random);
		
		if (mCallback != null)
			mCallback.onPlayModeChanged(this);
	}
	
	protected void setScanState(int scanState) {
		mMediaData.setScanState(scanState);
	}
	
	/**
	 * The play methods return whether playback started, and selectList uses that result for audio
	 * and video only.
	 */
	public interface Callback {
		public void onPlayListCompleted(FileUtils fileUtils);
		public void onPlayModeChanged(FileUtils fileUtils);
		
		public boolean onPlayAudio(FileUtils fileUtils, String path, int index);
		public boolean onPlayVideo(FileUtils fileUtils, String path, int index);
		public boolean onPlayImage(FileUtils fileUtils, String path, int index);
		
		public void onDeleteFile(FileUtils fileUtils, int index);
		public void onDeleteAllFile(FileUtils fileUtils);
		
		public void onLoadCompleted(FileUtils fileUtils);
	}

}
