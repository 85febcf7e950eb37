/*
 * Keeps three lists of camera file names from /mnt/extsd/DCIM/Camera and steps through them for
 * playback. scanCameraMedia sorts names by suffix into track videos, SOS videos and jpg images,
 * then starts a FileObserver whose events add or remove names and notify HKMPSystem. Selection and
 * next/previous calls turn a list index into a full path and hand it to the CameraReplayCallback.
 * The bare name becomes the current item only when the callback accepts it. The lists, play names
 * and current type share the listSyncObj lock, because Android delivers observer events on a
 * separate thread.
 */
package com.tallenix.android.hkserver.mediaplayer;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class CameraMediaUtils {
	private static final String TAG = "gxb.media.CameraUtils";
	/**
	 * Lock object for the three lists, the play names and the current type; the observer thread
	 * and the callers both synchronize on it.
	 */
	byte[] listSyncObj = new byte[]{};
	
	/**
	 * Bare file names, with no directory, of the item each list last had accepted by the callback;
	 * null until something plays or after setIdleState. Positions are found again with indexOf, so
	 * they still hold after inserts and removals in the lists.
	 */
	String mTrackPlayName      = null;
	String mSOSPlayName        = null;
	String mImagePlayName      = null;
	ArrayList<String> mTrackList = new ArrayList<String>();
	ArrayList<String> mSOSList   = new ArrayList<String>();
	ArrayList<String> mImageList = new ArrayList<String>();
	/**
	 * Result of the last scan: IDLE before any scan, then SCANNING, COMPLETED, SCAN_NO_MEDIA or
	 * NO_MEDIA_STORAGE.
	 */
	MPModeData.ScanState mScanState = MPModeData.ScanState.IDLE;
	/**
	 * Active list: 1 track videos, 2 SOS videos, 3 images, 0 none.
	 */
	byte curCameraMediaType = 0;
	/**
	 * Direction of the last explicit cameraListNext call, reused by the no-argument overload.
	 */
	int curNextDirection = 0;
	CameraReplayCallback mCallback = null;
	MediaObServer mMediaObServer = null;
	
	CameraMediaUtils(CameraReplayCallback cb){
		mCallback = cb;
	}
	
	/**
	 * Implemented by the player side; the boolean results decide whether the offered file becomes
	 * the current play name.
	 */
	interface CameraReplayCallback {
		boolean onPlayVideo(CameraMediaUtils utils, String file_name);
		boolean onPlayImage(CameraMediaUtils utils, String file_name);
		void onPlayListCompleted(CameraMediaUtils utils);
	}
	
	void scanCameraMedia(){
		
		File cameraDir = new File("/mnt/extsd/DCIM/Camera");
		Log.d(TAG,cameraDir.getPath()+" , "+cameraDir.exists()+" , "+cameraDir.isDirectory()+" , "+ cameraDir.canRead());
		if ( cameraDir.exists() && cameraDir.isDirectory() && cameraDir.canRead() ){
			mScanState = MPModeData.ScanState.SCANNING;
			File[] fileArr = cameraDir.listFiles();
			// listFiles returns null on an I/O error; treating that as an empty directory leads to
			// SCAN_NO_MEDIA.
			if ( fileArr == null ) fileArr = new File[0];
			for ( File curFile : fileArr ){
				if ( ! curFile.exists() ) continue;
				String name = curFile.getName();
				// Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
				// whole name is used: "a.MP4" gives "MP4", "README" gives "README". Case is
				// ignored in the comparison, and any other suffix is skipped.
				String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
				if ( suffix.equalsIgnoreCase("jpg") ){
					mImageList.add(name);
				} else if ( suffix.equalsIgnoreCase("mp4") ){
					// Case-sensitive match anywhere in the name: "x_SOS.mp4" goes to the SOS list,
					// "x_sos.mp4" to the track list.
					if ( name.contains("SOS") ){
						mSOSList.add(name);
					} else {
						mTrackList.add(name);
					}
				}
			}
			Log.d(TAG,"scan result : " + mTrackList.size() + " , " + mSOSList.size() + " , " + mImageList.size());
			if ( mTrackList.size() ==0 && mSOSList.size() == 0 && mImageList.size() == 0  ){
				mScanState = MPModeData.ScanState.SCAN_NO_MEDIA;
			} else {
				mScanState = MPModeData.ScanState.COMPLETED;
			}
		} else {
			mScanState = MPModeData.ScanState.NO_MEDIA_STORAGE;
		}
		
		// Checks the directory again after listing; if it vanished or became unreadable during the
		// scan, the partial lists are dropped and the state falls back to NO_MEDIA_STORAGE.
		if ( mScanState != MPModeData.ScanState.NO_MEDIA_STORAGE 
				&& ( ! cameraDir.exists() || ! cameraDir.isDirectory() || ! cameraDir.canRead() )){
			mTrackList.clear();
			mSOSList.clear();
			mImageList.clear();
			mScanState = MPModeData.ScanState.NO_MEDIA_STORAGE;
		}
		// Watching also starts when the directory was readable but empty, so files added later
		// still reach the lists.
		if ( mScanState == MPModeData.ScanState.SCAN_NO_MEDIA || mScanState == MPModeData.ScanState.COMPLETED ){
			//start observer
	  		mMediaObServer = new MediaObServer("/mnt/extsd/DCIM/Camera");
	  		mMediaObServer.startWatching();     
		}
		
		Log.d(TAG,"mScanState = "+mScanState);
	}
	
	/**
	 * Keeps the lists in step with the directory. Android passes path relative to the watched
	 * directory, which matches the bare names the scan stored.
	 */
	class MediaObServer extends FileObserver {
        MediaObServer(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
        	// type carries the changed list (1, 2 or 3) to the notification; isChanged stays false
        	// when no list changed.
        	byte type = 0;
        	boolean isChanged = false;
            // The event value is matched as a whole, so an event with extra flag bits set falls
            // through every case and is ignored.
            switch (event) {
                case (FileObserver.ALL_EVENTS & 0x0FFF): 
                	Log.d(TAG,"path:" + path);
                	break;
                case FileObserver.DELETE:
                	case FileObserver.MOVED_FROM:{
                	Log.d(TAG,"move from path : "+path);
                	// Same suffix and SOS rules as the scan. A name is removed only if present, so
                	// deleting an untracked file sends no notification.
                	synchronized(listSyncObj){
                		String fileName = path;
    					String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    					if ( suffix.equalsIgnoreCase("jpg") ){
    						if( mImageList.contains(fileName) ){
    							mImageList.remove(fileName);
    							type = 3;
    							isChanged = true;
    						}
    					} else if ( suffix.equalsIgnoreCase("mp4") ){
    						if ( fileName.contains("SOS") ){
    							if ( mSOSList.contains(fileName) ) {
    								mSOSList.remove(fileName);
    								type = 2;
    								isChanged = true;
    							}
    						} else {
    							if ( mTrackList.contains(fileName) ) {
       							mTrackList.remove(fileName);
    							type = 1;
    							isChanged = true;
    							}
    						}
    					}
                	}
                	// The notification is sent after the lock is released, with code 30 and the
                	// list type passed straight to HKMPSystem.
                	if ( isChanged ){
                		Log.d(TAG,"del result : " + mTrackList.size() + " , " + mSOSList.size() + " , " + mImageList.size());
                		HKMPSystem.self.doListener(30,type);
                	}
                	break;
            		}
                case FileObserver.CREATE:
                	case FileObserver.MOVED_TO:{
                	Log.d(TAG,"move to path : "+path);
                	// Created names are added without a presence check; each matching file sends a
                	// notification carrying its list type.
                	synchronized(listSyncObj){
                		String fileName = path;
    					String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    					if ( suffix.equalsIgnoreCase("jpg") ){
    						{
    							mImageList.add(fileName);
    							type = 3;
    							isChanged = true;
    						}
    					} else if ( suffix.equalsIgnoreCase("mp4") ){
    						if ( fileName.contains("SOS") ){
    							{
    								mSOSList.add(fileName);
    								type = 2;
    								isChanged = true;
    							}
    						} else {
    							{
    							mTrackList.add(fileName);
    							type = 1;
    							isChanged = true;
    							}
    						}
    					}
                	}
                	if ( isChanged ){
                		Log.d(TAG,"add result : " + mTrackList.size() + " , " + mSOSList.size() + " , " + mImageList.size());
                		HKMPSystem.self.doListener(30,type);
                	}
                	break;
            		}
            }
        }
	}
	
	/**
	 * Stops the observer and empties all lists under the lock but keeps the play names;
	 * getCurPlayName then returns null because those names are no longer found.
	 */
	void mediaEject(){
		synchronized(listSyncObj){
			mMediaObServer.stopWatching();
			mTrackList.clear();
			mSOSList.clear();
			mImageList.clear();
			mScanState = MPModeData.ScanState.NO_MEDIA_STORAGE;
		}
	}

	/**
	 * Replays the remembered item of the current type by looking up its present index. If the name
	 * has left the list, indexOf gives -1 and cameraListSelect returns without playing. Type 0
	 * does nothing, and the nested lock is reentrant.
	 */
	void resumePlay(){
		Log.d(TAG,"resumePlay---");
		synchronized(listSyncObj){
			if ( curCameraMediaType == 1 ){
				cameraListSelect(curCameraMediaType, mTrackList.indexOf(mTrackPlayName));
			}
			else if ( curCameraMediaType == 2 ){
				cameraListSelect(curCameraMediaType, mSOSList.indexOf(mSOSPlayName));
			}
			else if ( curCameraMediaType == 3 ){
				cameraListSelect(curCameraMediaType, mImageList.indexOf(mImagePlayName));
			}
		}
	}
	
	/**
	 * True when no type is active or the active type has no recorded play name; a recorded name
	 * whose file was deleted still counts as not idle.
	 */
	boolean isIdleState(){
		synchronized(listSyncObj){
			if ( curCameraMediaType == 1 ){
				return (mTrackPlayName == null);
			} else if ( curCameraMediaType == 2 ){
				return (mSOSPlayName == null);
			} else if ( curCameraMediaType == 3 ){
				return (mImagePlayName == null);
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Forgets the active type and all three play names; the lists are kept.
	 */
	void setIdleState(){
		Log.d(TAG,"setIdleState---");
		synchronized(listSyncObj){
			curCameraMediaType = 0;
			mTrackPlayName = null;
			mSOSPlayName = null;
			mImagePlayName = null;
		}
	}
	
	/**
	 * Offers the file at select_idx of the chosen list to the callback as a full path under the
	 * camera directory. The type is recorded even if the index is too large or the callback
	 * refuses, but the play name changes only when the callback accepts.
	 */
	void cameraListSelect(byte camera_type,int select_idx){
		// A negative index, such as a failed indexOf from resumePlay, leaves every field
		// untouched, including the current type.
		if ( select_idx < 0 ) return;

		synchronized(listSyncObj){
			curCameraMediaType = camera_type;
			Log.d(TAG,"cameraListSelect , "+camera_type+" , "+select_idx);
			
			if ( curCameraMediaType == 1 ){
				if ( select_idx < mTrackList.size() )  {
					String file_name = "/mnt/extsd/DCIM/Camera/" +  mTrackList.get(select_idx);
					if ( mCallback != null && mCallback.onPlayVideo(this,file_name) ){
						mTrackPlayName = mTrackList.get(select_idx);
					}
				}
			} else if ( curCameraMediaType == 2 ){
				if ( select_idx < mSOSList.size() )  {
					String file_name = "/mnt/extsd/DCIM/Camera/" +  mSOSList.get(select_idx);
					if ( mCallback != null && mCallback.onPlayVideo(this,file_name) ){
						mSOSPlayName = mSOSList.get(select_idx);
					}
				}
			} else if ( curCameraMediaType == 3 ){
				if ( select_idx < mImageList.size() )  {
					String file_name = "/mnt/extsd/DCIM/Camera/" +  mImageList.get(select_idx);
					if ( mCallback != null && mCallback.onPlayImage(this,file_name) ){
						mImagePlayName = mImageList.get(select_idx);
					}
				}
			}
		}		
	}
	
	void cameraListNext(){
		cameraListNext(curCameraMediaType,curNextDirection);
	}
	
	/**
	 * Moves one step from the current play name in the chosen list, without wrapping; when no
	 * neighbour exists the callback gets onPlayListCompleted instead. Type and direction are
	 * stored first, so the no-argument overload repeats them.
	 */
	void cameraListNext(byte camera_type,int direction){
		//direction 0 = next, otherwise = pre
		synchronized(listSyncObj){
			curCameraMediaType = camera_type;
			curNextDirection = direction;
			
			if ( curCameraMediaType ==  1 ){
				int nextId = -1;
				int trackSize = mTrackList.size();
				int curPos = mTrackList.indexOf(mTrackPlayName);
				// curPos is -1 when nothing has played or the current file was removed, and that
				// also counts as the end of the list. Example: 3 tracks, current at index 2,
				// direction 0: 2 < 2 fails, nextId stays -1 and the list completes; direction 1
				// gives index 1.
				if ( curPos != -1 && trackSize > 0 ) {
					if ( direction == 0 ){
						if ( curPos < (trackSize - 1) ) {
							nextId = curPos + 1;
						}
					} else {
						if ( curPos > 0 ) {
							nextId = curPos - 1;
						}
					}
				}
				if ( nextId == -1 ){
					if ( mCallback != null ) {
							mCallback.onPlayListCompleted(CameraMediaUtils.this);
					}
				} else {
					String file_name = "/mnt/extsd/DCIM/Camera/" +  mTrackList.get(nextId);
					// A refused file leaves mTrackPlayName unchanged, so the next call steps from
					// the same position.
					if ( mCallback != null &&  mCallback.onPlayVideo(CameraMediaUtils.this,file_name) ){
						mTrackPlayName =  mTrackList.get(nextId);
					}
				}
				
			} else if ( curCameraMediaType ==  2 ){
				// Same stepping rules for the SOS list.
				int nextId = -1;
				int sosSize = mSOSList.size();
				int curPos = mSOSList.indexOf(mSOSPlayName);
				if ( curPos != -1 && sosSize > 0 ) {
					if ( direction == 0 ){
						if ( curPos < (sosSize - 1) ) {
							nextId = curPos + 1;
						}
					} else {
						if ( curPos > 0 ) {
							nextId = curPos - 1;
						}
					}
				}
				if ( nextId == -1 ){
					if ( mCallback != null ) {
						mCallback.onPlayListCompleted(CameraMediaUtils.this);
					}
				} else {
					String file_name = "/mnt/extsd/DCIM/Camera/" +  mSOSList.get(nextId);
					if (  mCallback != null && mCallback.onPlayVideo(CameraMediaUtils.this,file_name) ){
						mSOSPlayName =  mSOSList.get(nextId);
					}
				}
			} else if ( curCameraMediaType ==  3 ){
				// Same stepping rules for the image list, with files offered through onPlayImage.
				int nextId = -1;
				int imageSize = mImageList.size();
				int curPos = mImageList.indexOf(mImagePlayName);
				if ( curPos != -1 && imageSize > 0 ) {
					if ( direction == 0 ){
						if ( curPos < (imageSize - 1) ) {
							nextId = curPos + 1;
						}
					} else {
						if ( curPos > 0 ) {
							nextId = curPos - 1;
						}
					}
				}
				if ( nextId == -1 ){
					if ( mCallback != null ) {
							mCallback.onPlayListCompleted(CameraMediaUtils.this);
					}
				}
				else {
					String file_name = "/mnt/extsd/DCIM/Camera/" +  mImageList.get(nextId);
					if (  mCallback != null && mCallback.onPlayImage(CameraMediaUtils.this,file_name)) {
						mImagePlayName =  mImageList.get(nextId);
					}
				}
			}
		}
	}

	/**
	 * Size of the requested list; 0 for an unknown type.
	 */
	int getCount(byte camera_type){
		int ret = 0;
		synchronized(listSyncObj){
			if ( camera_type == 1 ) {
				ret = mTrackList.size();
			} else if ( camera_type == 2 ) {
				ret = mSOSList.size();
			} else if ( camera_type == 3 ){
				ret = mImageList.size();
			}
		}
		return ret;
	}
	
	byte getCurType(){
		synchronized(listSyncObj){
			return curCameraMediaType;
		}
	}
	
	/**
	 * Bare name at idx in the requested list, or null when idx is past the end or the type is
	 * unknown.
	 */
	String getNameByIndex(byte camera_type,int idx){
		synchronized(listSyncObj){
			if ( camera_type == 1 ) {
				if ( idx < mTrackList.size() ){
					return mTrackList.get(idx);
				} 
			} else if ( camera_type == 2 ) {
				if ( idx < mSOSList.size() ){
					return mSOSList.get(idx);
				}
				
			} else if ( camera_type == 3 ){
				if ( idx < mImageList.size() ){
					return mImageList.get(idx);
				}
			} 
			return null;
		}
	}
	
	/**
	 * Position of the recorded play name in the requested list, or -1 when nothing is recorded,
	 * the name is gone or the type is unknown.
	 */
	int getCurPlayIndex(byte camera_type){
		synchronized(listSyncObj){
			if ( camera_type == 1 ) {
				return mTrackList.indexOf(mTrackPlayName);
			} else if ( camera_type == 2 ) {
				return mSOSList.indexOf(mSOSPlayName);
			} else if ( camera_type == 3 ){
				return mImageList.indexOf(mImagePlayName);
			} else {
				return -1;
			}
		}
	}
	
	public String getCurPlayName(byte camera_type){
		synchronized(listSyncObj){
			// Type 0 stands for the current type. The play name is returned only while it is still
			// in its list, so a deleted or ejected file gives null.
			if ( camera_type == 0 ){
				camera_type = curCameraMediaType;
			}
			if ( camera_type == 1 ) {
				if ( mTrackList.indexOf(mTrackPlayName) != -1 ) {
					return mTrackPlayName;
				} 
			} else if ( camera_type == 2 ) {
				if ( mSOSList.indexOf(mSOSPlayName) != -1 ){
					return mSOSPlayName;
				}
				
			} else if ( camera_type == 3 ){
				if ( mImageList.indexOf(mImagePlayName) != -1 ){
					return mImagePlayName;
				}
			} 
			return null;
		}
	}
	
	/**
	 * Position of a bare name in the requested list; -1 when the name is absent or the type is
	 * unknown.
	 */
	int findIndexByName(byte camera_type,String name){
		synchronized(listSyncObj){
			if ( camera_type == 1 ) {
				return mTrackList.indexOf(name);
			} else if ( camera_type == 2 ) {
				return mSOSList.indexOf(name);
			} else if ( camera_type == 3 ){
				return mImageList.indexOf(name);
			} else {
				return -1;
			}
		}
		
	}
}
