/*
 * Builds an index of the media files on one storage source and chooses what to play from it, in
 * list order, shuffled or by folder. scanMediaFiles walks the directory tree through scanFiles
 * into a flat file list, with index lists for directory heads, audio, video and images, and
 * reports each scan state through PlayCallback. After a completed scan, MediaPreInfo.dataCheck
 * restores the saved play state only if the stored counts match the new scan. The select, next and
 * folder methods turn that state into a File plus list position and hand it to PlayCallback; most
 * of them save the new index only when the callback returns true. List edits and the device flag
 * are guarded by syncObj, and nearly every query or play method returns early unless the scan
 * state is COMPLETED.
 */
package com.tallenix.android.hkserver.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Each instance serves a single storage source; the mediaType byte sets the log tag suffix and the
 * name of the preferences file that holds its play state.
 */
public class MediaUtils{
    /**
     * Lock for the scan lists and the device flag; scan writers and the play methods synchronize
     * on it so a scan on another thread cannot change the lists in the middle of a lookup.
     */
    Object syncObj = new byte[0];
    private Context mContext;
    private String TAG = "example.media.MediaUtils.";
    private PlayCallback mPlayCallback;
    /**
     * The scan loops check this between steps and stop once it is no longer SCANNING, so setting
     * it elsewhere (mediaEject sets IDLE) cuts a running scan short.
     */
    private MPModeData.ScanState mScanState = MPModeData.ScanState.IDLE;
    private byte mMediaType = 0;
    /**
     * Written and read only under syncObj; scanMediaFiles reports IDLE instead of a result when
     * this is false at the end of a scan.
     */
    private boolean mIsDeviceExist = false;
    // 0 idle, 1 audio list, 2 video list, 3 image list, 4 folder
    private int mCurPlayType = 0;
    private String mDeviceUUID = "DEVID.NULL";
    /**
     * Reset at the start of each scan; if it is set during the walk, scanMediaFiles reports IDLE
     * instead of COMPLETED or SCAN_NO_MEDIA.
     */
    private boolean mScanError = false;
	private boolean bRecoverSameDevice = false;

    /**
     * Flat scan result: each scanned directory adds itself, then its non-hidden subdirectories,
     * then its media files, and its subdirectories' blocks follow. For /r holding dir A and b.mp3,
     * with A holding c.mp4: [0]=/r, [1]=/r/A, [2]=/r/b.mp3, [3]=/r/A, [4]=/r/A/c.mp4.
     */
    ArrayList<File> mMediaList;
    /**
     * Positions in mMediaList of each directory's block head; in the example above this is [0, 3].
     * A browse dir id is an index into this list, and a directory's entries sit between its head
     * and the next head.
     */
    ArrayList<Integer> mDirList;
    /**
     * This and the next two lists hold mMediaList positions in scan order, so an audio, video or
     * image play id is a position in its list, not in mMediaList; the example gives audio [2] and
     * video [4].
     */
    ArrayList<Integer> mAudioList;
    ArrayList<Integer> mVideoList;
    ArrayList<Integer> mImageList;

    /**
     * Each holds a shuffled permutation of play ids for one type; random mode pops from the end
     * and refills once the list is empty, so every id plays once per round.
     */
    ArrayList<Integer> mAudioShuffleList;
    ArrayList<Integer> mVideoShuffleList;
    ArrayList<Integer> mImageShuffleList;
	/**
	 * Extensions are matched in lower case against the text after the last dot of a file name.
	 */
	private static final String[] VIDEO_EXTENSIONS = {"mp4","3gp","3gpp","3g2","3gpp2","mpeg","mkv","rmvb","rm","mov","flv","f4v","avi","vob","ts",
		"asf","wmv","m4v","m2v","mpe","mpg","ogm","ram","divx","asx","wm"};
	private static final String[] AUDIO_EXTENSIONS = {"mp3","wma","ape","flac","ogg","m4r","wav","mp1","mp2","aac","ac3","amr","m4a","mid","midi","oga",
		"ra","mka","dts","aiff","m4a","mmf"};
	private static final String[] IMAGE_EXTENSIONS = {"png","jpg","bmp","jpeg","gif","ico","tag"};
	/**
	 * Set views of the extension arrays for constant-time lookup; the repeated audio entry
	 * collapses to a single set member.
	 */
	private static final HashSet<String> mHashVideo = new HashSet<String>(Arrays.asList(VIDEO_EXTENSIONS));
	private static final HashSet<String> mHashAudio = new HashSet<String>(Arrays.asList(AUDIO_EXTENSIONS));
	private static final HashSet<String> mHashImage = new HashSet<String>(Arrays.asList(IMAGE_EXTENSIONS));

    /**
     * Per-source play state (play states, indexes, modes, positions), kept in memory and mirrored
     * to SharedPreferences.
     */
    private MediaPreInfo mMediaPreInfo;
    /**
     * When false, imageNext ignores every request, so image stepping works only after
     * setImageBrowseState(true).
     */
    private boolean imageBrowseState = false;

    /**
     * mediaType picks the tag suffix and the preferences name "mediaPrefs" plus the type number;
     * the lists start empty and stay empty until scanMediaFiles fills them.
     */
    MediaUtils(Context context, byte mediaType){
        mContext = context;
        mMediaType= mediaType;

        // Values 1 to 6 give a readable suffix to the log tag; any other value adds only ".xyz".
        TAG += getMediaType(mediaType) + ".xyz";

        mMediaList = new ArrayList<File>();
        mDirList = new ArrayList<Integer>();
        mAudioList = new ArrayList<Integer>();
        mVideoList = new ArrayList<Integer>();
        mImageList = new ArrayList<Integer>();
        mAudioShuffleList = new ArrayList<Integer>();
        mVideoShuffleList = new ArrayList<Integer>();
        mImageShuffleList = new ArrayList<Integer>();

        // Must run after mContext is set, because the MediaPreInfo constructor opens its
        // preferences file through mContext.
        mMediaPreInfo = new MediaPreInfo("mediaPrefs"+mediaType);

        // For this project id the instance starts in audio list mode and then loads the saved play
        // states, which can switch the current play type to video or image.
        if(Custom.getInstance().getProjectID().equals("B11A_C")){
        	mCurPlayType = 1;
        	mMediaPreInfo.loadPlayState();
        }
    }

	public void setDeviceUUID(String id){
		mDeviceUUID =id;
	}

	public String getDeviceUUID(){
		Log.d(TAG, "getDeviceUUID, mDeviceUUID: " + mDeviceUUID);
		return mDeviceUUID;
	}

    /**
     * Only used to build the log tag; unknown values map to an empty label.
     */
    private String getMediaType(int mediaType){
    	if(mediaType == 1){
    		return "SD1";
    	}else if(mediaType == 2){
    		return "SD2";
    	}else if(mediaType == 3){
    		return "USB1";
    	}else if(mediaType == 4){
    		return "USB2";
    	}else if(mediaType == 5){
    		return "USB3";
    	}else if(mediaType == 6){
    		return "FLASH";
    	}else{
    		return "";
    	}
    }

    void setPlayCallback(PlayCallback callback){
        mPlayCallback = callback;
    }

	/**
	 * Writes every in-memory play field to the preferences file, so the saved state survives a
	 * restart even when no setter ran.
	 */
	public void savePlayInfo(){
		mMediaPreInfo.updateShared();
	}

    /**
     * Runs the whole scan on the caller's thread and reports the result through
     * onScanStateChanged; the final state is COMPLETED, SCAN_NO_MEDIA, NO_MEDIA_STORAGE or IDLE,
     * or the state another thread set during the walk.
     */
    void scanMediaFiles(String path){
        Log.d(TAG, "scanMediaFiles start, path: " + path + ", threadId: " + Thread.currentThread().getId());
        mScanError = false;
        // The state is set to SCANNING before the walk starts, because scanFiles stops as soon as
        // it sees any other value.
        mScanState = MPModeData.ScanState.SCANNING;
        if(null != mPlayCallback){
            mPlayCallback.onScanStateChanged(this, MPModeData.ScanState.SCANNING.ordinal());
        }
        // The old results are dropped before the new walk, since scanFiles only appends.
        clearList();
        scanFiles(path);

        // A different state here means the scan was cut short (for example by mediaEject), so the
        // result checks are skipped and that state is kept.
        if(mScanState == MPModeData.ScanState.SCANNING){
            File file = new File(path);
            // A readable root with no audio, video or image entries gives SCAN_NO_MEDIA; a missing
            // or unreadable root gives NO_MEDIA_STORAGE and drops any partial lists.
            if(file.exists() && file.canRead()){
                if(mAudioList.size() == 0 && mVideoList.size() == 0 && mImageList.size() == 0){
                    mScanState = MPModeData.ScanState.SCAN_NO_MEDIA;
                }else{
                    // The shuffle orders are rebuilt and dataCheck runs only now, because both
                    // depend on the final list sizes; dataCheck keeps or drops the saved state by
                    // comparing those sizes.
                    generateAudioShuffleList();
                    generateVideoShuffleList();
                    mMediaPreInfo.dataCheck();

                    mScanState = MPModeData.ScanState.COMPLETED;

                    Log.d(TAG, "scanMediaFiles, scan completed, threadId: " + Thread.currentThread().getId());
                }
            }else{
                Log.d(TAG, "scanMediaFiles, no media storage, threadId: " + Thread.currentThread().getId());
                mScanState = MPModeData.ScanState.NO_MEDIA_STORAGE;
                clearList();
            }
        }

        // A removed device or a scan error outranks every other result, so listeners see IDLE even
        // after a walk that finished.
        if(!isDeviceExist() || mScanError){
            mScanState = MPModeData.ScanState.IDLE;
        }

        // The state goes out as its enum ordinal, so listeners have to map the int back to the
        // same ScanState order.
        if(null != mPlayCallback){
            mPlayCallback.onScanStateChanged(this, mScanState.ordinal());
        }
        Log.d(TAG, "scanMediaFiles end, result state : " + mScanState + ", threadId: " + Thread.currentThread().getId());
    }

    /**
     * Starts a background thread that decodes every image in the list once, one after another, and
     * discards the bitmaps; the lists are read without holding syncObj.
     */
    private void testDecodeImage(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                Log.d(TAG, "testDecodeImage, run++");
                for(int i = 0; i < mImageList.size(); i ++){
                    Log.d(TAG, "testDecodeImage, running size: " + mImageList.size() + ", i: " + i);
                    BitmapFactory.decodeFile(mMediaList.get(mImageList.get(i)).getPath());
                }

                Log.d(TAG, "testDecodeImage, run--");
            }
        }
        ).start();
    }

    /**
     * Restarts playback from the saved MediaPreInfo state: play state 1 replays the saved list
     * index, state 2 replays the saved folder entry, and with nothing saved it plays the first
     * audio, else the first video, else the first image.
     */
    void playDefault(){
        Log.d(TAG, "playDefault was called........ : " + mMediaPreInfo.audioPlayState + " , " + mMediaPreInfo.videoPlayState + " , " + mMediaPreInfo.imagePlayState);
        // Needs a finished scan and a present device, because the saved indexes refer to the
        // current scan lists.
        if(mScanState != MPModeData.ScanState.COMPLETED || !isDeviceExist()){
            return;
        }

        // For this project the current play type decides which single type is active; an unset
        // index (-1) becomes 0 so the first file plays.
        if(Custom.getInstance().getProjectID().equals("B11A_C")){
           if(mCurPlayType == 1){
               mMediaPreInfo.audioPlayState = 1;
               mMediaPreInfo.videoPlayState = 0;
               mMediaPreInfo.imagePlayState = 0;
               if(mMediaPreInfo.curAudioListId == -1){
	               mMediaPreInfo.curAudioListId = 0;
               }
           }else if(mCurPlayType == 2){
               mMediaPreInfo.videoPlayState = 1;
               mMediaPreInfo.audioPlayState = 0;
               mMediaPreInfo.imagePlayState = 0;
	           if(mMediaPreInfo.curVideoListId == -1){
		           mMediaPreInfo.curVideoListId = 0;
	           }
           }else if(mCurPlayType == 3){
               mMediaPreInfo.imagePlayState = 1;
               mMediaPreInfo.audioPlayState = 0;
               mMediaPreInfo.videoPlayState = 0;
	           if(mMediaPreInfo.curImageListId == -1){
		           mMediaPreInfo.curImageListId = 0;
	           }
           }
        }

        boolean handled= false;

        // Set before any play call so the player can seek to the saved position; the select
        // methods clear it again when a different file is picked.
        mMediaPreInfo.needSeek = true;
        // The three checks below are not chained with else, but the play-state setters clear the
        // other types' states, so usually only one of them is nonzero.
        if(mMediaPreInfo.audioPlayState == 1){
            handled= true;
            
            if(mMediaPreInfo.curAudioListId == -1){
                mMediaPreInfo.curAudioListId = 0;
            }
            audioListSelectId(mMediaPreInfo.curAudioListId);
        }else if(mMediaPreInfo.audioPlayState == 2){
            handled= true;
            folderSelectId(mMediaPreInfo.browseDirSelectId);
        }

        if(mMediaPreInfo.videoPlayState == 1){
            handled= true;
            if(mMediaPreInfo.curVideoListId == -1){
                mMediaPreInfo.curVideoListId = 0;
            }
            videoListSelectId(mMediaPreInfo.curVideoListId);
        }else if(mMediaPreInfo.videoPlayState == 2){
            handled= true;
            folderSelectId(mMediaPreInfo.browseDirSelectId);
        }

        if(mMediaPreInfo.imagePlayState == 1){
            handled= true;
            if(mMediaPreInfo.curImageListId == -1){
                mMediaPreInfo.curImageListId = 0;
            }
            imageListSelectId(mMediaPreInfo.curImageListId);
        }else if(mMediaPreInfo.imagePlayState == 2){
            handled= true;
            folderSelectId(mMediaPreInfo.browseDirSelectId);
        }

        Log.d(TAG, "playDefault , the handled = " + handled + " , " + mAudioList.size() + " , " + mVideoList.size() + " , " + mImageList.size() + ", " + mMediaPreInfo.needSeek);
        // Reached when every play state is 0; list order gives audio priority over video and video
        // over image.
        if(!handled){
            if(mAudioList.size() > 0){
                audioListSelectId(0);
            }else if(mVideoList.size() > 0){
                videoListSelectId(0);
            }else if(mImageList.size() > 0){
                imageListSelectId(0);
            }
        }

        // In folder playback the browse directory and entry are worked out again from the file now
        // playing, so the folder view follows it.
        if(AVIsFolderPlayState()){
            updataBrowseDirIdAndSelectId();
        }
    }

	/**
	 * Same as playDefault but skips the call while a scan is running or has not completed.
	 */
	void resumePlay(){
		if(mScanState != MPModeData.ScanState.COMPLETED){
			return;
		}

		playDefault();
	}

	/**
	 * True only when audio, video and image play states are all 0.
	 */
	boolean isAVPlayIdleState(){
		return mMediaPreInfo.audioPlayState == 0 && mMediaPreInfo.videoPlayState == 0 && mMediaPreInfo.imagePlayState == 0 ;
	}

	byte getMyMediaType(){
		return mMediaType;
	}

	/**
	 * Rewinds the saved position and resets indexes for the type that is active; the audio branch
	 * points the audio index at entry 0 and writes idle states and index -1 for video, while the
	 * video branch does the same in reverse.
	 */
	void setAVPlayIdleState(){
		Log.d(TAG, "setAVPlayIdleState..........");
		if(mMediaPreInfo.audioPlayState != 0){
			mMediaPreInfo.mPlayPosition = 1;

			mMediaPreInfo.setAudioListId(0);
			mMediaPreInfo.setVideoPlayState(0);
			mMediaPreInfo.setImagePlayState(0);
			mMediaPreInfo.setVideoListId(-1);
		}else if(mMediaPreInfo.videoPlayState != 0){
			mMediaPreInfo.mVdPosition = 1;

			mMediaPreInfo.setVideoListId(0);
			mMediaPreInfo.setAudioPlayState(0);
			mMediaPreInfo.setImagePlayState(0);
			mMediaPreInfo.setAudioPlayDirId(-1);
			mMediaPreInfo.setAudioPlayDirSelectId(-1);
			mMediaPreInfo.setAudioListId(-1);
		}else if(mMediaPreInfo.imagePlayState != 0){
			mMediaPreInfo.setAudioPlayState(0);
			mMediaPreInfo.setVideoPlayState(0);
			mMediaPreInfo.setAudioPlayDirId(-1);
			mMediaPreInfo.setAudioPlayDirSelectId(-1);
			mMediaPreInfo.setAudioListId(-1);
			mMediaPreInfo.setVideoListId(-1);

		}
	}

	/**
	 * Compares the path exactly with the configured SD and USB roots; a trailing slash or a
	 * different spelling does not match.
	 */
	boolean isSdUsbRootPath(String path){
		boolean ret = false;
		if(path.equals(Custom.getInstance().getSd1Path()) 
		|| path.equals(Custom.getInstance().getSd2Path()) 
		|| path.equals(Custom.getInstance().getUsb1Path()) 
		|| path.equals(Custom.getInstance().getUsb2Path()) 
		|| path.equals(Custom.getInstance().getUsb3Path())){
			ret = true;
		}
		Log.i(TAG, "isSdUsbRootPath, path: " + path + ", ret: " + ret);
		return ret;
	}

    /**
     * Recursive walk of one directory: it appends the directory head, its subdirectories, then its
     * media files, then recurses into each subdirectory in sorted order, which yields the block
     * layout described at mMediaList.
     */
    void scanFiles(String dirPath){
    	Log.v(TAG, "scanFiles, dirPath: " + dirPath);
        File[] fileArray;
    	if(dirPath == null){
    		Log.w(TAG, "scanFiles, dirPath is null");
    		return;
    	}
        File dir = new File(dirPath);
        // A missing path or a plain file adds nothing, so a directory that vanishes during the
        // walk is skipped without a head entry.
        if ((!dir.exists()) || (!dir.isDirectory())){
            Log.w(TAG, "scanFiles, dir is not exist or is not directiory");
            dir = null;
            return;
        }

        // This camera directory and its whole subtree are skipped, so nothing below it is indexed.
        final String CAMERA_PATH = "/mnt/extsd/DCIM/Camera";
        if(CAMERA_PATH != null){
        	if(dirPath.equals(CAMERA_PATH)){
            	return;
            }
        }

            // Only an empty or null listing triggers the work below; a non-root empty directory
            // still gets a head entry with no children.
            fileArray = dir.listFiles();
            if(fileArray == null || fileArray.length == 0){
            	Log.w(TAG, "scanFiles, fileArray is null 111");
            	// A storage root that lists nothing is listed again, up to 10 counted tries with a
            	// 25 ms sleep before each, about 250 ms in total at most.
            	if(isSdUsbRootPath(dirPath)){
            		Log.w(TAG, "scanFiles, fileArray is null 222, isSdUsbRootPath, try again");

            		// the storage root may list nothing at first, so list it again a few times
            		final int TRY_COUNT = 10;
            		// The counter moves only on a null or empty listing; the loop ends early on a
            		// non-empty listing, a removed device, or a scan state change.
            		for(int i = 0; i < TRY_COUNT; )
            		{
            			try
            			{
            				final long WAIT_MS = 25;
            				Thread.sleep(WAIT_MS);
            			}
            			catch(Exception e)
            			{
            				Log.e(TAG, "scanFiles, sleep error!!!");
            				e.printStackTrace();
            			}
            			
            			// Checked after each sleep, so an eject or cancel stops the retries within
            			// one wait.
            			if(mScanState != MPModeData.ScanState.SCANNING || !isDeviceExist())
            			{
            				Log.w(TAG, "scanFiles, mScanState != ScanState.SCANNING, break");
            				break;
            			}
            			
            			dir = new File(dirPath);
		            	if((!dir.exists()) || (!dir.isDirectory())){
		            		Log.w(TAG, "scanFiles, dir is not exist or is not directiory 222");
		            		dir = null;
		            		return;
		            	}

		            	Log.w(TAG, "scanFiles, fileArray: " + fileArray);

		            	fileArray = dir.listFiles();
                		if(fileArray == null){
                			i ++;
                			continue;
                		}

                		// A removed device also ends the loop here, and the array as listed is
                		// used below.
                		if(!isDeviceExist() || fileArray.length != 0)
                		{
                			break;
                		}
                		else
                		{
                			Log.w(TAG, "scanFiles, fileArray.length == 0, ret again, tryCnt: " + i);
                			i ++;
                		}
            		}
            		
            	}

            	// Only a null listing stops here; an empty array goes on and records the directory
            	// with no children.
            	if(fileArray == null){
            		Log.w(TAG, "scanFiles, fileArray is null 333, return");
            		dir = null;
            		return;
            	}
            }

            // Sorting fixes the order of entries inside each block and the recursion order, so the
            // same tree always yields the same ids and saved indexes stay valid between scans.
            ArrayList<File> files = new ArrayList<File>();
            for(File file : fileArray){
                files.add(file);
            }
            Collections.sort(files);
            Log.d(TAG, "scanFiles, files.size: " + files.size());

            // Checked once more before the head is added, so a cancelled scan adds no new entries.
            if(mScanState != MPModeData.ScanState.SCANNING){
            	Log.w(TAG, "scanFiles, mScanState != ScanState.SCANNING 111");
            	dir = null;
            	fileArray = null;
            	files.clear();
            	files = null;
	            return;
	        }

            // The state is checked again inside the lock, so nothing is appended after another
            // thread has changed it.
            synchronized (syncObj){
                if(mScanState != MPModeData.ScanState.SCANNING){
                    return;
                }
                mMediaList.add(dir);
                // The head's position is its mMediaList size minus one right after the add; in the
                // example, /r/A becomes head 3.
                mDirList.add(mMediaList.size() - 1);
            }

	        // Pass one: non-hidden subdirectories are listed first, so a folder view shows folders
	        // before files.
	        for (File file : files){
	        	if(mScanState != MPModeData.ScanState.SCANNING){
		    		Log.w(TAG, "scanFiles, mScanState != ScanState.SCANNING 222");
		            break;
		        }

            	if(file.exists() && file.isDirectory() && !file.isHidden()){
		            synchronized (syncObj){
		                if(mScanState != MPModeData.ScanState.SCANNING){
		                    break;
		                }
		                mMediaList.add(file);
		            }
            	}
           }
           // Pass two: media files; a hidden directory also reaches getFileType here but is typed
           // FOLDER and is not added.
           for (File file : files){
        	    if(mScanState != MPModeData.ScanState.SCANNING){
	        		Log.w(TAG, "scanFiles, mScanState != ScanState.SCANNING 333");
		            break;
	            }

                if(file.exists()){
					// Hidden files are kept; only hidden directories are left out of the lists and
					// of the recursion.
					if(!file.isDirectory() || file.isHidden()){
		               synchronized (syncObj){
		               if(mScanState != MPModeData.ScanState.SCANNING){
		                   break;
		               }
		               MPModeData.FileType type;
		               type = getFileType(file);	
					if(type == MPModeData.FileType.AUDIO){
		                   // The position of the entry just added becomes the type list's value,
		                   // which keeps each type list in sorted scan order.
		                   if(mMediaList.add(file)){
		                       mAudioList.add(mMediaList.size() - 1);
						}
		               }else if(type == MPModeData.FileType.VIDEO){
			                   if(mMediaList.add(file)){
			                       mVideoList.add(mMediaList.size() - 1);
			                   }
		               }else if(type == MPModeData.FileType.IMAGE){
			                   if(mMediaList.add(file)){
			                       mImageList.add(mMediaList.size() - 1);
			                   }
		               }
		               }
		           }
                }
           }
           // Pass three recurses only after this directory's block is complete, so the child
           // blocks follow the parent block and the block-size arithmetic in folderGetCount holds.
           for (File file : files){
        	   	if(mScanState != MPModeData.ScanState.SCANNING){
	        		Log.w(TAG, "scanFiles, mScanState != ScanState.SCANNING 444");
		            break;
	           	}

	           	if(file.exists()){
		            	if(file.isDirectory() && !file.isHidden()){
						Log.v(TAG, "scanFiles, files.size: " + files.size() + ", scanFiles: " + file.getPath());
						scanFiles(file.getPath());
		            	}	
	           	}else{
            		// An entry that no longer exists but still reports being a directory marks the
            		// scan as failed.
            		if(file.isDirectory()){
            			mScanError = true;
            			Log.w(TAG, "scanFiles, scan error 222, file: " + file.getPath());
            		}
            	}
	        }

            dir = null;
            fileArray = null;

            files.clear();
            files = null;
	}


    /**
     * Empties every index list and the flat list under the lock, so no play method sees positions
     * from the old scan; the shuffle lists are left as they are.
     */
    void clearList(){
	  synchronized (syncObj){
		  Log.d(TAG, "MediaUtils::clearList()");

		  mAudioList.clear();
		  mDirList.clear();
		  mVideoList.clear();
		  mImageList.clear();

		  File file =null;
		  for(int i = 0; i < mMediaList.size(); i ++)
		  {
		  	file = mMediaList.get(i);
		  	file =null;
		  }
		  mMediaList.clear();
        }
    }

	/**
	 * Only sets the device flag; the caller must still run scanMediaFiles before playback works.
	 */
	void mediaMounted(){
    	setDeviceState(true);
    }

    /**
     * Marks the device gone and the scan IDLE, which also stops a scan running on another thread
     * at its next state check.
     */
    void mediaEject(){
	    Log.v(TAG, "mediaEject");
		setDeviceState(false);
		mScanState = MPModeData.ScanState.IDLE;

		// Saved positions go back to 1 so the next playback starts at the beginning.
		mMediaPreInfo.mPlayPosition = 1;
		mMediaPreInfo.mVdPosition = 1;

		// Unless the flag is set, in-memory play state is wiped and the wiped values are written
		// to the preferences file.
		if(!bRecoverSameDevice)
		{
			mMediaPreInfo.clear();
			mMediaPreInfo.updateShared();
		}
		clearList();

		// This project keeps audio as the default play type after an eject; other projects go back
		// to the idle type 0.
		if(Custom.getInstance().getProjectID().equals("B11A_C")){
			mMediaPreInfo.audioPlayState = 1;
			mCurPlayType = 1;
		}else{
			mCurPlayType = 0;
		}
    }

    /**
     * Guarded by syncObj so the scan thread and the play calls see a consistent value.
     */
    void setDeviceState(boolean isExist){
        synchronized (syncObj){
            mIsDeviceExist= isExist;
        }
    }

    boolean isDeviceExist(){
        synchronized (syncObj){
	            Log.v(TAG, "isDeviceExist: " + mIsDeviceExist);
            return mIsDeviceExist;
        }
    }

	public MPModeData.ScanState getScanState(){
		return mScanState;
	}

	/**
	 * A null file or a directory is FOLDER; otherwise the lower-cased text after the last dot
	 * picks AUDIO, VIDEO or IMAGE, and anything else is OTHER.
	 */
	static MPModeData.FileType getFileType(File file){
		MPModeData.FileType ret = MPModeData.FileType.OTHER;

	        if(file == null || file.isDirectory()){
	            ret = MPModeData.FileType.FOLDER;
	        }else{
	        	try
	        	{
			        String fileName = file.getName();
					
			        // For "Song.MP3" the last dot is at 4, so the postfix is "MP3", lower-cased to
			        // "mp3", which gives AUDIO; a name with no dot is compared whole, since
			        // lastIndexOf gives -1 and the start becomes 0.
			        String postfix = fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length());
			        if(mHashAudio.contains(postfix.toLowerCase())){
			            ret = MPModeData.FileType.AUDIO;
			        }else if(mHashVideo.contains(postfix.toLowerCase())){
			            ret = MPModeData.FileType.VIDEO;
			        }else if(mHashImage.contains(postfix.toLowerCase())){
			            ret = MPModeData.FileType.IMAGE;
			        }
			}
		    	catch (Exception e)
		       {
				e.printStackTrace();
			}
		}
	    
	    return ret;
	}

	/**
	 * Same extension rule as the File version, but with no directory check and no catch, so a null
	 * name throws.
	 */
	static MPModeData.FileType getFileType(String fileName) {
		MPModeData.FileType ret = MPModeData.FileType.OTHER;
			
			String postfix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			if(mHashAudio.contains(postfix.toLowerCase())){
				ret = MPModeData.FileType.AUDIO;
			}else if(mHashVideo.contains(postfix.toLowerCase())){
				ret = MPModeData.FileType.VIDEO;
			}else if(mHashImage.contains(postfix.toLowerCase())){
				ret = MPModeData.FileType.IMAGE;
			}
		return ret;
	}

    /**
     * Returns the path of the current browse directory's head, or null until the scan has
     * completed.
     */
    String folderGetBrowsePath(){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return null;
        }

            File f= mMediaList.get(mDirList.get(mMediaPreInfo.curBrowseDirId));
            return f.getPath();
    }

    /**
     * Moves the browse view to the parent directory. Returns 2 when the scan is not complete, 0
     * when already at the top block (browse id 0), and 1 otherwise, including when no parent head
     * is found.
     */
    int folderBack(){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return 2;
        }
        int ret= 0;
        Integer id;
        Integer id1;
        int tmpId;

            if(mMediaPreInfo.curBrowseDirId == 0){
            	Log.v(TAG, "is top, return");
                ret= 0;
            }else{
           		synchronized (syncObj){
	            id1 = mDirList.get(mMediaPreInfo.curBrowseDirId);
	            File curDir = mMediaList.get(id1);
	            // The parent is found by comparing paths with each directory head, since the flat
	            // list stores no parent links.
	            String parent= curDir.getParent();
	            tmpId= -1;
	            int size= mDirList.size();
	            for(int i= 0; i < size; i ++) {
	                id= mDirList.get(i);
	                File f= mMediaList.get(id);
	                if(f.getPath().equals(parent)){
	                    tmpId= i;
	                    break;
	                }
	            }

	            // The browse id changes and the listener hears of it only when a different head
	            // was found.
	            if(tmpId != -1 && tmpId != mMediaPreInfo.curBrowseDirId){
		        mMediaPreInfo.setBrowseDirId(tmpId);
	                if(null != mPlayCallback){
	                    mPlayCallback.onEnterDirectory(this, curDir.getParentFile());
	                }
	            }
	            }
				ret= 1;
            }
        return ret;
    }

    /**
     * Plays entry index of the audio play directory (curAudioPlayDirId, not the browse directory)
     * if that entry is an audio file directly in it.
     */
    void folderPlayAudio(int index){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return;
        }
    	Integer id1;
        Integer id2;

        Log.d(TAG, "folerPlayAudio : " +  index);
	synchronized (syncObj){
            id1= mDirList.get(mMediaPreInfo.curAudioPlayDirId);
            File curDir = mMediaList.get(id1);
            // Entry index of a directory is the position right after its head plus index; with
            // head 0 and index 1 this gives mMediaList[2].
            id2= id1 + index + 1;
            File selectFile = mMediaList.get(id2);
            if(curDir.getPath().equals(selectFile.getParent())){
                if (getFileType(selectFile) == MPModeData.FileType.AUDIO) {
                    Integer nextPlayId = findIdByValue(mAudioList, id2);
                    if(nextPlayId != -1){
                        if (mPlayCallback != null) {
                            mMediaPreInfo.setAudioPlayState(2);
                            if (mPlayCallback.onPlayAudio(this, selectFile, nextPlayId)) {
                                // On success the audio play directory is set to the browse
                                // directory, not to the directory used for the lookup above.
                                mMediaPreInfo.setAudioPlayDirId(mMediaPreInfo.curBrowseDirId);
                                mMediaPreInfo.setAudioPlayDirSelectId(index);
                                mMediaPreInfo.setAudioListId(nextPlayId);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Returns the current browse directory id, an index into mDirList.
	 */
	int folerGetCurPlayIndex(){
    	 return mMediaPreInfo.curBrowseDirId;

    }

    /**
     * Opens entry index of the current browse directory: a subdirectory becomes the new browse
     * directory, and an audio, video or image file starts folder playback (play state 2) through
     * the callback.
     */
    void folderSelectId(int index){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return;
        }
        synchronized (syncObj){
        Integer id1;
        Integer id2;

            id1= mDirList.get(mMediaPreInfo.curBrowseDirId);
            File curDir = mMediaList.get(id1);
            // With the example layout, browse id 0 (head 0) and index 1 select mMediaList[2] =
            // /r/b.mp3; index 0 selects the subdirectory entry /r/A.
            id2= id1 + index + 1;
            File selectFile = mMediaList.get(id2);
            Log.d(TAG, "folderSelectId : " + curDir+ " , " + selectFile);

            // Guards against an index past the end of this block landing in the next block, whose
            // entries have a different parent.
            if(curDir.getPath().equals(selectFile.getParent())){
                if(selectFile.isDirectory()){
                    int tmpId= -1;
                    int size= mDirList.size();
                    // The subdirectory entry inside the parent block is not its own head, so the
                    // matching head is looked up by path; for /r/A it is mDirList position 1 (head
                    // 3).
                    for(int i= 0; i < size; i ++) {
                        Integer id= mDirList.get(i);
                        File f= mMediaList.get(id);
                        if(f.getPath().equals(selectFile.getPath())){
                            tmpId= i;
                            break;
                        }
                    }

                    if(tmpId != -1 && tmpId != mMediaPreInfo.curBrowseDirId){
                        mMediaPreInfo.setBrowseDirId(tmpId);
                        if(null != mPlayCallback){
                            mPlayCallback.onEnterDirectory(this, selectFile);
                        }
                    }
                    Log.d(TAG, "folderSelectId, curBrowseDirId: " + mMediaPreInfo.curBrowseDirId);
                }else{
                    // findIdByValue turns the mMediaList position into the play id within that
                    // type's list; -1 means the entry is not in it and nothing plays.
                    MPModeData.FileType type= getFileType(selectFile);
                    if(type == MPModeData.FileType.AUDIO){
                        Integer nextPlayId = findIdByValue(mAudioList, id2);
                        if(nextPlayId != -1){
                            if(mPlayCallback != null){
                                mMediaPreInfo.setAudioPlayState(2);
        	            	// mCurPlayType is set after setAudioPlayState, which itself sets it to
        	            	// 1, so the folder type 4 is the value that stays.
        	            	mCurPlayType = 4;

                                if(mPlayCallback.onPlayAudio(this, selectFile, nextPlayId)){
                                    mMediaPreInfo.setAudioPlayDirId(mMediaPreInfo.curBrowseDirId);
                                    mMediaPreInfo.setAudioPlayDirSelectId(index);
                                    mMediaPreInfo.setBrowseDirSelectId(index);
                                    mMediaPreInfo.setAudioListId(nextPlayId);
	                                // Starting a file from a folder turns random off and switches
	                                // repeat to CIRCLE_FOLDER, so next and previous stay inside
	                                // this folder.
	                                mMediaPreInfo.audioRandomMode = false;
	                                mMediaPreInfo.setAudioRepeatMode(MPModeData.RepeatMode.CIRCLE_FOLDER);
                                }
                            }
                        }
                    }else if(type == MPModeData.FileType.VIDEO){
                        Integer nextPlayId = findIdByValue(mVideoList, id2);
                        if(nextPlayId != -1){
                            // A pending resume seek is dropped when a different video is chosen,
                            // so the new file is not seeked to the old position.
                            if(isNeedSeek()){
                                if(videoListGetCurPlayId() != nextPlayId){
                                	setNeedSeek(false);
                                }
                            }

                            if(mPlayCallback != null){
                                mMediaPreInfo.setVideoPlayState(2);
        	            		mCurPlayType = 4;

                                if(mPlayCallback.onPlayVideo(this, selectFile, nextPlayId)){
                                    mMediaPreInfo.setBrowseDirSelectId(index);
                                    mMediaPreInfo.setVideoListId(nextPlayId);
	                                mMediaPreInfo.videoRandomMode = false;
	                                mMediaPreInfo.setVideoRepeatMode(MPModeData.RepeatMode.CIRCLE_FOLDER);
                            	}
                            }
                        }
                    }else if(type == MPModeData.FileType.IMAGE){
                        Integer nextPlayId = findIdByValue(mImageList, id2);

                        if(nextPlayId != -1){
                            if(mPlayCallback != null){
                                // Unlike audio and video, the image index and folder state are
                                // saved before the callback, whatever it returns.
                                mMediaPreInfo.setImageListId(nextPlayId);
                                mMediaPreInfo.setImagePlayState(2);
                                mMediaPreInfo.setBrowseDirSelectId(index);
        	            		mCurPlayType = 4;

                                if(mPlayCallback.onPlayImage(this, selectFile, nextPlayId)){
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Number of entries in a directory's block: the gap to the next head, or to the end of
     * mMediaList for the last head. In the example, id 0 gives 3-0-1=2 and id 1 gives 5-3-1=1; an
     * unknown id or an unfinished scan gives 0.
     */
    int folderGetCount(int dirId){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return 0;
        }
        int ret= 0;
        Integer id1;
        Integer id2;
	    if(mDirList.size() != 0){
            if(dirId <= mDirList.size() - 1){
                id1 = mDirList.get(dirId);
                if(dirId + 1 == mDirList.size()){
                    ret = mMediaList.size() - id1 - 1;
                }else{
                    id2 = mDirList.get(dirId + 1);
                    ret= id2 - id1 - 1;
                }
            }
        }
        return ret;
    }

    int folderGetCurDirCnt(){
        return folderGetCount(mMediaPreInfo.curBrowseDirId);
    }

    /**
     * Returns entry index of the current browse directory with its type (FOLDER for
     * subdirectories), or null when the index is outside the block or the scan is not complete.
     */
    FileDataBean folderGetById(int index){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return null;
        }

        if(index > -1 && index < folderGetCount(mMediaPreInfo.curBrowseDirId)){
            Integer id1= mDirList.get(mMediaPreInfo.curBrowseDirId);
            File f= mMediaList.get(id1 + 1 + index);

            FileDataBean bean= new FileDataBean(getFileType(f), f);

            return bean;
        }else{
            return null;
        }
    }

    /**
     * Moves to the next (direction 0) or previous (any other value) audio or video file; folder
     * state is checked first, then video list, audio list and image list. manaul is passed on to
     * the list methods to tell a user step from an automatic one.
     */
    void AVNext(int direction, boolean manaul){
        if(mScanState != MPModeData.ScanState.COMPLETED || !isDeviceExist()){
            return;
        }
        Log.d(TAG, "AVNext : av state , " + mMediaPreInfo.videoPlayState + " , " + mMediaPreInfo.audioPlayState + ", manaul: " + manaul);
	    // Any step away from the current file cancels a pending resume seek.
	    setNeedSeek(false);

        if(mMediaPreInfo.videoPlayState == 2 || mMediaPreInfo.audioPlayState == 2){
            folderAVNext(direction, manaul);
        }else if(mMediaPreInfo.videoPlayState == 1){
            videoListNext(direction, manaul);
        }else if(mMediaPreInfo.audioPlayState == 1){
            audioListNext(direction, manaul);
        }else if(mMediaPreInfo.imagePlayState == 1){
            imageListNext(direction);
        }
    }

	/**
	 * Image stepping that is gated by imageBrowseState; folder state 2 steps inside the browse
	 * directory, any other state steps through the image list.
	 */
	void imageNext(int direction){
		Log.d(TAG, "imageNext : " + direction + ", imageBrowseState: " + imageBrowseState);
		if(mScanState != MPModeData.ScanState.COMPLETED)
		{
			Log.d(TAG, "imageNext ,mScanState: " + mScanState);
			return;
		}

		if(imageBrowseState)
		{
			if(mMediaPreInfo.imagePlayState == 2)
			{
				folderImageNext(direction);
			}
			else
			{
				imageListNext(direction);
			}
		}
	}

    /**
     * Finds the next or previous file of the playing type inside the current browse directory,
     * wrapping at the block ends and skipping subdirectories and other types. The browse directory
     * is first recomputed from the playing file, so the search starts in its folder.
     */
    void folderAVNext(int direction, boolean manaul){
        Integer id1;
        Integer id2;
        Integer id4;

        Integer beginId;
        int step;
        Integer testId;
        
        File file, file2, file3;
	synchronized (syncObj)
	{
        updataBrowseDirIdAndSelectId();

        if(mMediaPreInfo.audioPlayState == 2){
            id1 = mAudioList.get(mMediaPreInfo.curAudioListId);
            file = mMediaList.get(id1);

            id2 = mDirList.get(mMediaPreInfo.curBrowseDirId);
            file2 = mMediaList.get(id2);

            Log.d(TAG, "folderNext,audio : " + file + " , " + file2);
            // Nothing happens unless the playing file sits directly in the browse directory.
            if(file.getParent().equals(file2.getPath())){
                    beginId = id2 + 1;
                    int cnt = folderGetCount(mMediaPreInfo.curBrowseDirId);
                    step = 0;
                    id4 = -1;
                    testId= -1;
                    if(direction == 0){
                        // testId is an offset inside the block. Block head 0 with [1]=dir A,
                        // [2]=b.mp3, [3]=d.mp3 gives cnt 3; from b.mp3 (id1 2), forward gives
                        // (2-1+1)%3=2, i.e. d.mp3, while backward gives 0 (dir A), is skipped,
                        // then (0-1+3)%3=2, also d.mp3.
                        testId = (id1 - beginId + 1) % cnt;
                    }else{
                        testId = (id1 - beginId - 1 + cnt) % cnt;
                    }
                    // At most cnt+1 entries are tried, so a block with no file of this type ends
                    // with id4 still -1 and nothing plays.
                    while(step <= cnt){
                        file3 = mMediaList.get(beginId + testId);
                        if(getFileType(file3) == MPModeData.FileType.AUDIO){
                            id4 = beginId + testId;
                            break;
                        }
                        if(direction == 0){
                            testId = (testId + 1) % cnt;
                        }else{
                            testId = (testId - 1 + cnt) % cnt;
                        }
                        step ++;
                    }

                    // id4 is a mMediaList position; it is mapped back to a play id in the audio
                    // list for the callback.
                    Integer nextPlayId = findIdByValue(mAudioList, id4);
                    Log.d(TAG, "folderNext, curAudioListId: " + mMediaPreInfo.curAudioListId + " ,nextPlayId: " + nextPlayId);

                    if(nextPlayId != -1 && mPlayCallback != null){
                        mMediaPreInfo.setAudioPlayState(2);
       	        	mCurPlayType = 4;

                        if(mPlayCallback.onPlayAudio(this, mMediaList.get(mAudioList.get(nextPlayId)), nextPlayId)){
                            // The audio branch stores the offset as the audio play dir select id,
                            // while the video branch below stores it as the browse select id.
                            mMediaPreInfo.setAudioPlayDirSelectId(testId);
                            mMediaPreInfo.setAudioListId(nextPlayId);
                        }
                    }
            }
        }else if(mMediaPreInfo.videoPlayState == 2){
            id1 = mVideoList.get(mMediaPreInfo.curVideoListId);
            file = mMediaList.get(id1);

            id2 = mDirList.get(mMediaPreInfo.curBrowseDirId);
            file2 = mMediaList.get(id2);

            Log.d(TAG, "folderNext,video : " + file + " , " + file2);
            if(file.getParent().equals(file2.getPath())){
                    beginId = id2 + 1;
                    int cnt = folderGetCount(mMediaPreInfo.curBrowseDirId);
                    step = 0;
                    id4 = -1;
                    testId= -1;
                    if(direction == 0){
                        testId = (id1 - beginId + 1) % cnt;
                    }else{
                        testId = (id1 - beginId - 1 + cnt) % cnt;
                    }
                    while(step <= cnt){
                        file3 = mMediaList.get(beginId + testId);
                        if(getFileType(file3) == MPModeData.FileType.VIDEO){
                            id4 = beginId + testId;
                            break;
                        }
                        if(direction == 0){
                            testId = (testId + 1) % cnt;
                        }else{
                            testId = (testId - 1 + cnt) % cnt;
                        }
                        step ++;
                    }

                    Integer nextPlayId = findIdByValue(mVideoList, id4);
                    Log.d(TAG, "folderNext, curVideoListId: " + mMediaPreInfo.curVideoListId + " ,nextPlayId: " + nextPlayId);

                    if(nextPlayId != -1 && mPlayCallback != null){
                        mMediaPreInfo.setVideoPlayState(2);
       	        	mCurPlayType = 4;

                        if(mPlayCallback.onPlayVideo(this, mMediaList.get(mVideoList.get(nextPlayId)), nextPlayId)){
                            mMediaPreInfo.setBrowseDirSelectId(testId);
                            mMediaPreInfo.setVideoListId(nextPlayId);
                        }
                    }
            }
        }
    }
    }

    /**
     * Image counterpart of folderAVNext with the same wrapping offset search; as in
     * folderSelectId, the image index and folder state are saved before the callback runs.
     */
    void folderImageNext(int direction){
        Integer id1;
        Integer id2;
        Integer id4;

        Integer beginId;
        int step;
        Integer testId;
        File file, file2, file3;
	synchronized (syncObj){

            id1 = mImageList.get(mMediaPreInfo.curImageListId);
            file = mMediaList.get(id1);

            id2 = mDirList.get(mMediaPreInfo.curBrowseDirId);
            file2 = mMediaList.get(id2);

            if(file.getParent().equals(file2.getPath())){
                    beginId = id2 + 1;
                    int cnt = folderGetCount(mMediaPreInfo.curBrowseDirId);
                    step = 0;
                    id4 = -1;
                    testId= -1;
                    if(direction == 0){
                        testId = (id1 - beginId + 1) % cnt;
                    }else{
                        testId = (id1 - beginId - 1 + cnt) % cnt;
                    }
                    while(step <= cnt){
                        file3 = mMediaList.get(beginId + testId);
                        if(getFileType(file3) == MPModeData.FileType.IMAGE){
                            id4 = beginId + testId;
                            break;
                        }
                        if(direction == 0){
                            testId = (testId + 1) % cnt;
                        }else{
                            testId = (testId - 1 + cnt) % cnt;
                        }
                        step ++;
                    }

                    Integer nextPlayId = findIdByValue(mImageList, id4);
                    if(nextPlayId != -1 && mPlayCallback != null){
		       mMediaPreInfo.setImageListId(nextPlayId);
		       mMediaPreInfo.setImagePlayState(2);
		       mMediaPreInfo.setBrowseDirSelectId(testId);
                        mCurPlayType = 4;

                        if(mPlayCallback.onPlayImage(this, mMediaList.get(mImageList.get(nextPlayId)), nextPlayId)){
                        }
                    }
            }
        }
    }

    /**
     * The three count and get-by-id pairs below all answer 0 or null until a scan has completed.
     */
    int audioListCount(){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return 0;
        }
        return mAudioList.size();
    }

    FileDataBean audioListGetByid(int index){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return null;
        }
        if(index > -1 && index < mAudioList.size()){
            File f= mMediaList.get(mAudioList.get(index));
            return new FileDataBean(MPModeData.FileType.AUDIO, f);
        }else{
            return null;
        }
    }

    public int audioListGetCurPlayId(){
    	return mMediaPreInfo.curAudioListId;
    }

    /**
     * Plays position index of the audio list in list state 1; an index out of range calls
     * onIndexInvalid instead.
     */
    void audioListSelectId(int index){
        Log.d(TAG, "audioListSelectId, index:"+index);
	synchronized (syncObj){
            if(index < 0 || index >= mAudioList.size()){
               if(mPlayCallback != null){
                    mPlayCallback.onIndexInvalid(this);
                }
                return;
            }
            File f= mMediaList.get(mAudioList.get(index));

		// A resume seek meant for a video is dropped when audio is chosen while video is the saved
		// type.
		if(isNeedSeek()){
			if(mMediaPreInfo.videoPlayState !=0){
				setNeedSeek(false);
			}
		}

            if(mPlayCallback != null){
                mMediaPreInfo.setAudioPlayState(1);
	        mCurPlayType = 1;

                if(mPlayCallback.onPlayAudio(this, f, index)){
                    mMediaPreInfo.setAudioPlayDirId(mMediaPreInfo.curBrowseDirId);
                    // In CIRCLE_FOLDER mode, picking a different song leaves folder repeat for
                    // CIRCLE; picking the song already current keeps folder playback by going back
                    // to state 2.
                    if(mMediaPreInfo.audioRepeatMode == MPModeData.RepeatMode.CIRCLE_FOLDER){
                        if(index != mMediaPreInfo.curAudioListId){
	                        mMediaPreInfo.setAudioRepeatMode(MPModeData.RepeatMode.CIRCLE);
                        }else{
                            mMediaPreInfo.setAudioPlayState(2);
                        }
                    }
                    mMediaPreInfo.setAudioListId(index);
                }
            }
        }
    }

	/**
	 * Picks the next audio play id from random mode, repeat mode, direction and whether the step
	 * is manual, then plays it in list state. A step that runs off an end in ORDER mode reports
	 * onPlayListCompleted and plays nothing.
	 */
	void audioListNext(int direction, boolean manaul){
	synchronized (syncObj){
            if(mAudioList.size() <= 0){
                return;
            }
            int size = mAudioList.size();
            Log.d(TAG, "audioListNext , direction =  " + direction + " , random : " + mMediaPreInfo.audioRandomMode + " , repeat : " + mMediaPreInfo.audioRepeatMode
				+ ", size: " + size + ", imageBrowseState: " + imageBrowseState);

            int nextPlayId = -1;

        // Random mode ignores direction and repeat and takes the next id from the shuffle order.
        if(mMediaPreInfo.audioRandomMode){
            nextPlayId = getAudioShuffleID();
        }else if(manaul || mMediaPreInfo.audioRepeatMode != MPModeData.RepeatMode.ONE){
		  if(direction == 0){
                if(mMediaPreInfo.audioRepeatMode == MPModeData.RepeatMode.ORDER || (mMediaPreInfo.audioRepeatMode == MPModeData.RepeatMode.ONE && manaul)){
                    if(mMediaPreInfo.curAudioListId == (size - 1)){
                        if(null != mPlayCallback){
                        	mCurPlayType = 1;
                            mPlayCallback.onPlayListCompleted(this);
                        }
                    }else{
                        nextPlayId= mMediaPreInfo.curAudioListId + 1;
                    }
                }else if(mMediaPreInfo.audioRepeatMode == MPModeData.RepeatMode.CIRCLE){
                    // CIRCLE wraps at both ends: with size 5, forward from 4 gives (4+1)%5=0, and
                    // backward from 0 gives (0-1+5)%5=4.
                    nextPlayId = (mMediaPreInfo.curAudioListId + 1) % size;
		        }
		  }else{
                if(mMediaPreInfo.audioRepeatMode == MPModeData.RepeatMode.ORDER || (mMediaPreInfo.audioRepeatMode == MPModeData.RepeatMode.ONE && manaul)){
                    if(mMediaPreInfo.curAudioListId == 0){
                        if(null != mPlayCallback){
                        	mCurPlayType = 1;
                            mPlayCallback.onPlayListCompleted(this);
                        }
                    }else{
                        nextPlayId= mMediaPreInfo.curAudioListId - 1;
                    }
                }else if(mMediaPreInfo.audioRepeatMode == MPModeData.RepeatMode.CIRCLE){
                    nextPlayId=(mMediaPreInfo.curAudioListId - 1 + size) % size;
		        }
	  	  }
        }else{
            nextPlayId = mMediaPreInfo.curAudioListId;
        }
        Log.v(TAG, "audioListNext, mMediaPreInfo.curAudioListId: " + mMediaPreInfo.curAudioListId + ", nextPlayId: " + nextPlayId);
            // Any repeat mode not handled above leaves the id at -1, so nothing is played.
            if(nextPlayId >= 0){
                File f= mMediaList.get(mAudioList.get(nextPlayId));
                if(mPlayCallback != null){
                    mMediaPreInfo.setAudioPlayState(1);
	            mCurPlayType = 1;
                    if(mPlayCallback.onPlayAudio(this, f, nextPlayId)){
                        mMediaPreInfo.setAudioListId(nextPlayId);
                    }
                }
            }else{
			Log.d(TAG, "nextPlayId = " + nextPlayId);
		}
        }
    }

    int videoListCount(){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return 0;
        }
        return mVideoList.size();
    }

    FileDataBean videoListGetByid(int index){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return null;
        }
        if(index > -1 && index < mVideoList.size()){
            File f= mMediaList.get(mVideoList.get(index));
            return new FileDataBean(MPModeData.FileType.VIDEO, f);
        }else{
            return null;
        }
    }

    /**
     * Plays position index of the video list in list state 1; out-of-range indexes call
     * onIndexInvalid, and the CIRCLE_FOLDER rule is the same as in audioListSelectId.
     */
    void videoListSelectId(int index){
        Log.d(TAG, "videoListSelectId, index: " + index);
	synchronized (syncObj){
           if(index < 0 || index >= mVideoList.size()){
              if(null != mPlayCallback){
                     mPlayCallback.onIndexInvalid(this);
                }
                return;
            }
            File f= mMediaList.get(mVideoList.get(index));

           if(mPlayCallback != null){
                // The resume seek is kept only when the same video is chosen again, which is how
                // playDefault resumes a saved video at its position.
                if(isNeedSeek()){
                    if(videoListGetCurPlayId() != index){
                    	setNeedSeek(false);
                    }
                }

                mMediaPreInfo.setVideoPlayState(1);
				mCurPlayType = 2;

		   	if(mPlayCallback.onPlayVideo(this, f, index)){
		    		if(mMediaPreInfo.videoRepeatMode == MPModeData.RepeatMode.CIRCLE_FOLDER){
					if(index != mMediaPreInfo.curVideoListId){
						mMediaPreInfo.setVideoRepeatMode(MPModeData.RepeatMode.CIRCLE);
					}else{
						mMediaPreInfo.setVideoPlayState(2);
					}
					}
                    mMediaPreInfo.setVideoListId(index);
                }
            }
        }
    }

	public int videoListGetCurPlayId(){
		return mMediaPreInfo.curVideoListId;
	}

	/**
	 * Video counterpart of audioListNext with the same mode table: random uses the video shuffle
	 * order, ORDER stops at the ends with onPlayListCompleted, CIRCLE wraps, and an automatic step
	 * in ONE replays.
	 */
	void videoListNext(int direction, boolean manaul){
        Log.d(TAG, "videoListNext , direction =  " + direction + " , random : " + mMediaPreInfo.videoRandomMode + " , repeat : " + mMediaPreInfo.videoRepeatMode);
	synchronized (syncObj){
            if(mVideoList.size() <= 0){
                return;
            }

            int size= mVideoList.size();
            int nextPlayId = -1;

        if(mMediaPreInfo.videoRandomMode){
            nextPlayId = getVideoShuffleID();
        }else if(manaul || mMediaPreInfo.videoRepeatMode != MPModeData.RepeatMode.ONE){
		  if(direction == 0){
                if(mMediaPreInfo.videoRepeatMode == MPModeData.RepeatMode.ORDER || (mMediaPreInfo.videoRepeatMode == MPModeData.RepeatMode.ONE && manaul)){
                    if(mMediaPreInfo.curVideoListId == (size - 1)){
                        if(null != mPlayCallback){
	                    mCurPlayType = 2;
                            mPlayCallback.onPlayListCompleted(this);
                        }
                    }else{
                        nextPlayId= mMediaPreInfo.curVideoListId + 1;
                    }
                }else if(mMediaPreInfo.videoRepeatMode == MPModeData.RepeatMode.CIRCLE){
                    nextPlayId= (mMediaPreInfo.curVideoListId + 1) % size;
		        }
		  }else{
                if(mMediaPreInfo.videoRepeatMode == MPModeData.RepeatMode.ORDER || (mMediaPreInfo.videoRepeatMode == MPModeData.RepeatMode.ONE && manaul)){
                    if(mMediaPreInfo.curVideoListId == 0){
                        if(null != mPlayCallback){
	                	mCurPlayType = 2;
                            mPlayCallback.onPlayListCompleted(this);
                        }
                    }else{
                        nextPlayId= mMediaPreInfo.curVideoListId - 1;
                    }
                }else if(mMediaPreInfo.videoRepeatMode == MPModeData.RepeatMode.CIRCLE){
                    nextPlayId= (mMediaPreInfo.curVideoListId - 1 + size) % size;
		        }
	  	  }
	    }else{
		  nextPlayId = mMediaPreInfo.curVideoListId;
	    }

            // The ends of ORDER mode and modes not handled above leave -1, so nothing is played.
            if(nextPlayId != -1){
                File f= mMediaList.get(mVideoList.get(nextPlayId));
                if(mPlayCallback != null){
                    mMediaPreInfo.setVideoPlayState(1);
	            mCurPlayType = 2;
                    if(mPlayCallback.onPlayVideo(this, f, nextPlayId)){
                        mMediaPreInfo.setVideoListId(nextPlayId);
                    }
                }
            }
        }
    }

    int imageListCount(){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return 0;
        }
        return mImageList.size();
    }

    FileDataBean imageListGetByid(int index){
        if(mScanState != MPModeData.ScanState.COMPLETED){
            return null;
        }
        if(index > -1 && index < mImageList.size()){
            File f= mMediaList.get(mImageList.get(index));
            return new FileDataBean(MPModeData.FileType.IMAGE, f);
        }else{
            return null;
        }
    }

    /**
     * Plays position index of the image list; an out-of-range index returns without any callback.
     * The index and state 1 are saved before onPlayImage is called.
     */
    void imageListSelectId(int index){
        synchronized (syncObj){
            if(index < 0 || index >= mImageList.size()){
                return; 
            } 
            File f= mMediaList.get(mImageList.get(index));

            if(mPlayCallback != null){
                mMediaPreInfo.setImageListId(index);
		mCurPlayType = 3;
                mMediaPreInfo.setImagePlayState(1);
                if(mPlayCallback.onPlayImage(this, f, index)){
                }
            }
        }
    }

	public int imageListGetCurPlayId(){
    		return mMediaPreInfo.curImageListId;
    }

    /**
     * Steps through the image list; unlike audio and video there is no manual flag, so ONE mode
     * always repeats the current image.
     */
    void imageListNext(int direction){
	synchronized (syncObj)
	{
            if(mImageList.size() <= 0){
                return;
            }
            int size= mImageList.size();
            int nextPlayId = -1;

            if(mMediaPreInfo.imageRandomMode){
                long number = System.currentTimeMillis();
                // Random mode takes the current time in milliseconds modulo the list size, so it
                // may pick the same image twice in a row; with size 7 and time 100, it gives
                // 100%7=2.
                nextPlayId = (int) (number % size);
            }else if(mMediaPreInfo.imageRepeatMode == MPModeData.RepeatMode.ONE){
                nextPlayId = mMediaPreInfo.curImageListId;
            }else if(direction == 0){
                if(mMediaPreInfo.imageRepeatMode == MPModeData.RepeatMode.ORDER){
                    if(mMediaPreInfo.curImageListId == (size - 1)){
                        if(null != mPlayCallback){
                            mCurPlayType = 3;
                            mPlayCallback.onPlayListCompleted(this);
                        }
                    }else{
                        nextPlayId= mMediaPreInfo.curImageListId + 1;
                    }
                }else if(mMediaPreInfo.imageRepeatMode == MPModeData.RepeatMode.CIRCLE){
                    nextPlayId= (mMediaPreInfo.curImageListId + 1) % size;
	        	}
			}else{
                if(mMediaPreInfo.imageRepeatMode == MPModeData.RepeatMode.ORDER){
                    if(mMediaPreInfo.curImageListId == 0){
                        if(null != mPlayCallback){
                        	mCurPlayType = 3;
                            mPlayCallback.onPlayListCompleted(this);
                        }
                    }else{
                        nextPlayId= mMediaPreInfo.curImageListId - 1;
				}
			}else if(mMediaPreInfo.imageRepeatMode == MPModeData.RepeatMode.CIRCLE){
                    nextPlayId= (mMediaPreInfo.curImageListId - 1 + size) % size;
		        }
	  	}
            if(nextPlayId != -1){
                File f= mMediaList.get(mImageList.get(nextPlayId));
                if(mPlayCallback != null){
                    mMediaPreInfo.setImageListId(nextPlayId);
                    mMediaPreInfo.setImagePlayState(1);
        		mCurPlayType = 3;
                if(mPlayCallback.onPlayImage(this, f, nextPlayId)){
                    }
                }
            }
            Log.v(TAG, "imageListNext, size: " + size + ", nextPlayId: " + nextPlayId);
        }
    }


    /**
     * The current audio file when audio is active, else the current video file; null for images,
     * idle state, or an index outside its list.
     */
    File AVGetPlayFile(){
        synchronized (syncObj){
            if(mMediaPreInfo.audioPlayState != 0){
                if(mMediaPreInfo.curAudioListId > -1 && mMediaPreInfo.curAudioListId < mAudioList.size()){
                    return mMediaList.get(mAudioList.get(mMediaPreInfo.curAudioListId));
                }else{
                    return null;
                }
            }else if(mMediaPreInfo.videoPlayState != 0 ){
                if(mMediaPreInfo.curVideoListId > -1&& mMediaPreInfo.curVideoListId < mVideoList.size()){
                    return mMediaList.get(mVideoList.get(mMediaPreInfo.curVideoListId));
                } else{
                    return null;
                }
            }
                    
         return null;
      }
    }

    /**
     * The current image file whatever the play state; null when the image index is -1 or not a
     * valid position.
     */
    File imageGetPlayFile(){
        synchronized (syncObj){
            if(mMediaPreInfo.curImageListId < mImageList.size() && mMediaPreInfo.curImageListId > -1 && mMediaPreInfo.curImageListId < mImageList.size()){
                int index = mImageList.get(mMediaPreInfo.curImageListId);
                if(index > -1 && index < mMediaList.size()){
                    return mMediaList.get(index);
                }
            }
         return null;
      }
    }

    /**
     * Linear search that returns the first position in the list holding value, or -1; an input of
     * -1 returns -1 directly, so a failed block search passes through as "not found".
     */
    private Integer findIdByValue(ArrayList<Integer> list, Integer value){
        if(value != -1){
            int size= list.size();
            for(int i= 0; i < size; i ++) {
                Integer k= list.get(i);
                if(k.equals(value)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Priority is audio, then video, then image; OTHER means all three are idle.
     */
    MPModeData.FileType AVGetPlayType(){
        if(mMediaPreInfo.audioPlayState != 0){
            return MPModeData.FileType.AUDIO;
        }else if(mMediaPreInfo.videoPlayState != 0){
            return MPModeData.FileType.VIDEO;
        }else if(mMediaPreInfo.imagePlayState != 0){

            return MPModeData.FileType.IMAGE;
        }else{
            return MPModeData.FileType.OTHER;
        }
    }

	/**
	 * True while audio or video is in folder state 2; the image folder state is asked through
	 * imageIsFolderPlayState.
	 */
	boolean AVIsFolderPlayState(){
		Log.d(TAG, "AVIsFolderPlayState : " + mMediaPreInfo.audioPlayState + " , " + mMediaPreInfo.videoPlayState);
		return mMediaPreInfo.audioPlayState == 2 || mMediaPreInfo.videoPlayState == 2;
	}

	boolean imageIsFolderPlayState(){
		return mMediaPreInfo.imagePlayState == 2;
	}

	/**
	 * Turning browsing on also recomputes the browse directory from the playing file, so the
	 * folder view opens where the current file is.
	 */
	void setImageBrowseState(boolean browse)
	{
		Log.d(TAG, "setImageBrowseState, browse: " + browse);
		imageBrowseState = browse;
		if(imageBrowseState)
		{
			updataBrowseDirIdAndSelectId();
		}
	}

	boolean isImageBrowseState()
	{
		return imageBrowseState;
	}

    /**
     * The random flag is saved first; with CIRCLE_FOLDER repeat, random on moves to list state and
     * random off returns to folder state, so the folder search is not used while shuffling.
     */
    void audioSetRandomMode(boolean random){
        mMediaPreInfo.setAudioRandomMode(random);
        if(random){
            if(MPModeData.RepeatMode.CIRCLE_FOLDER == audioGetRepeatMode()){
                switchToListState();
            }
        }else{
            if(MPModeData.RepeatMode.CIRCLE_FOLDER == audioGetRepeatMode()){
                switchToFolderState();
            }
        }
        if(null != mPlayCallback){
            mPlayCallback.onNextModeChanged(this);
        }
    }

    void videoSetRandomMode(boolean random){
        mMediaPreInfo.setVideoRandomMode(random);
        if(random){
            if(MPModeData.RepeatMode.CIRCLE_FOLDER == videoGetRepeatMode()){
                switchToListState();
            }
        }else{
            if(MPModeData.RepeatMode.CIRCLE_FOLDER == videoGetRepeatMode()){
                switchToFolderState();
            }
        }
        if(null != mPlayCallback){
            mPlayCallback.onNextModeChanged(this);
        }
    }

    /**
     * Random on forces the image repeat mode to ORDER without saving it; random off advances the
     * image repeat mode one step through imageSwitchRepeatMode.
     */
    void imageSetRandomMode(boolean random){
        mMediaPreInfo.setImageRandomMode(random);
        if(random){
            mMediaPreInfo.setImageRepeatMode(MPModeData.RepeatMode.ORDER);
        }else{
            imageSwitchRepeatMode();
        }

        if(null != mPlayCallback){
            mPlayCallback.onNextModeChanged(this);
        }
    }

    boolean audioGetRandomMode(){
        return mMediaPreInfo.audioRandomMode;
    }

    boolean videoGetRandomMode(){
        return mMediaPreInfo.videoRandomMode;
    }

    boolean imageGetRandomMode(){
        return mMediaPreInfo.imageRandomMode;
    }

    /**
     * Cycles ONE, ORDER, CIRCLE, CIRCLE_FOLDER and back to ONE, starting from the audio mode;
     * setRepeatMode stores the new mode for the type whose play state is nonzero, checking image,
     * then video, then audio.
     */
    public void audioSwitchRepeatMode(){
        switch (mMediaPreInfo.audioRepeatMode){
            case ONE:
                setRepeatMode(MPModeData.RepeatMode.ORDER);
                break;
            case ORDER:
                setRepeatMode(MPModeData.RepeatMode.CIRCLE);
                break;
            case CIRCLE:
                setRepeatMode(MPModeData.RepeatMode.CIRCLE_FOLDER);
                break;
            case CIRCLE_FOLDER:
                setRepeatMode(MPModeData.RepeatMode.ONE);
                break;
            default:
                break;
        } 
        Log.d(TAG, "audioRepeatMode: " + mMediaPreInfo.audioRepeatMode);
    }

    /**
     * Same cycle as audioSwitchRepeatMode, starting from the video mode; setRepeatMode has already
     * called onNextModeChanged before the call below.
     */
    public void videoSwitchRepeatMode(){
        switch(mMediaPreInfo.videoRepeatMode){
            case ONE:
                setRepeatMode(MPModeData.RepeatMode.ORDER);
                break;
            case ORDER:
                setRepeatMode(MPModeData.RepeatMode.CIRCLE);
                break;
            case CIRCLE:
                setRepeatMode(MPModeData.RepeatMode.CIRCLE_FOLDER);
                break;
            case CIRCLE_FOLDER:
                setRepeatMode(MPModeData.RepeatMode.ONE);
                break;
            default:
                break;
        }
        Log.d(TAG, "videoRepeatMode: " + mMediaPreInfo.videoRepeatMode);
        if(null != mPlayCallback){
            mPlayCallback.onNextModeChanged(this);
        }
    }

    /**
     * Same cycle as the others, starting from the image mode; imageSetRandomMode also uses it to
     * leave random mode.
     */
    public void imageSwitchRepeatMode(){
        switch(mMediaPreInfo.imageRepeatMode){
            case ONE:
                setRepeatMode(MPModeData.RepeatMode.ORDER);
                break;
            case ORDER:
                setRepeatMode(MPModeData.RepeatMode.CIRCLE);
                break;
            case CIRCLE:
                setRepeatMode(MPModeData.RepeatMode.CIRCLE_FOLDER);
                break;
            case CIRCLE_FOLDER:
                setRepeatMode(MPModeData.RepeatMode.ONE);
                break;
            default:
                break;
        }

        if(null != mPlayCallback){
            mPlayCallback.onNextModeChanged(this);
        }
    }

    MPModeData.RepeatMode audioGetRepeatMode(){
        return mMediaPreInfo.audioRepeatMode;
    }

    MPModeData.RepeatMode videoGetRepeatMode(){
        return mMediaPreInfo.videoRepeatMode;
    }

    MPModeData.RepeatMode imageGetRepeatMode(){
        return mMediaPreInfo.imageRepeatMode;
    }

    /**
     * Applies mode to the active type, checking image first, then video, then audio, and turns
     * that type's random mode off; when all are idle no mode is stored.
     */
    void setRepeatMode(MPModeData.RepeatMode mode){
        if(imageGetPlayState() != 0){
            mMediaPreInfo.imageRepeatMode= mode;
            mMediaPreInfo.imageRandomMode = false;
            }else if(videoGetPlayState() != 0){
                mMediaPreInfo.videoRepeatMode= mode;
                mMediaPreInfo.videoRandomMode = false;
        }else if(audioGetPlayState() != 0){
                mMediaPreInfo.audioRepeatMode= mode;
                mMediaPreInfo.audioRandomMode = false;
        }
        // All six mode values are written to preferences at once, then CIRCLE_FOLDER moves the
        // active type to folder state and any other mode to list state.
        mMediaPreInfo.applyPlayMode();

        if(mode == MPModeData.RepeatMode.CIRCLE_FOLDER){
            switchToFolderState();
        }else{
            switchToListState();
        }

        if(null != mPlayCallback){
            mPlayCallback.onNextModeChanged(this);
        }
    }

    /**
     * Repeat mode of the active type, checking image, then video, then audio; IDLE when nothing is
     * playing.
     */
    MPModeData.RepeatMode getRepeatMode(){
        MPModeData.RepeatMode ret = MPModeData.RepeatMode.IDLE;

    	if(imageGetPlayState() != 0){
    		ret = mMediaPreInfo.imageRepeatMode;
        }else if(videoGetPlayState() != 0){

        		ret = mMediaPreInfo.videoRepeatMode;
        }else if(audioGetPlayState() != 0){

        		ret = mMediaPreInfo.audioRepeatMode;
        	}
	Log.v(TAG, "getRepeatMode, ret: " + ret);
    	return ret;
    }

    int audioGetPlayState(){
        return mMediaPreInfo.audioPlayState;
    }

    int videoGetPlayState(){
        return mMediaPreInfo.videoPlayState;
    }

    int imageGetPlayState(){
    	return mMediaPreInfo.imagePlayState;
    }

    void updatePlayPosition(long time){
        mMediaPreInfo.updatePlayPosition(time);
    }

    boolean isNeedSeek(){
        return mMediaPreInfo.needSeek;
    }

    void setNeedSeek(boolean needSeek){
        Log.d(TAG, "setNeedSeek, needSeek: " + needSeek);
        mMediaPreInfo.needSeek = needSeek;
    }

    /**
     * The saved audio position while audio is active, otherwise the saved video position; both are
     * 1 until a position is stored.
     */
    long getSeekPosition(){
        if(mMediaPreInfo.audioPlayState != 0){
            return mMediaPreInfo.mPlayPosition;
        }else{
        	return mMediaPreInfo.mVdPosition;
        }
    }

	void videoSetPlayState(int state){
		mMediaPreInfo.setVideoPlayState(state);
	}

    /**
     * Moves the active type to play state 2, then recomputes the browse directory and entry from
     * its current file.
     */
    void switchToFolderState(){
        if(mMediaPreInfo.audioPlayState != 0){
            mMediaPreInfo.setAudioPlayState(2);
        }else if(mMediaPreInfo.videoPlayState != 0){
            mMediaPreInfo.setVideoPlayState(2);
        }else if(mMediaPreInfo.imagePlayState != 0){
            mMediaPreInfo.setImagePlayState(2);
        }
        updataBrowseDirIdAndSelectId();
    }

    /**
     * Moves the active type to list play state 1; the browse directory is left unchanged.
     */
    void switchToListState(){
        if(mMediaPreInfo.audioPlayState != 0){
            mMediaPreInfo.setAudioPlayState(1);
        }else if(mMediaPreInfo.videoPlayState != 0){
            mMediaPreInfo.setVideoPlayState(1);
        }else if(mMediaPreInfo.imagePlayState != 0){
            mMediaPreInfo.setImagePlayState(1);
        }
    }

    /**
     * Finds the head of the directory that holds the current file and stores it as the browse
     * directory, with the file's offset in that block as the selected entry. Returns that mDirList
     * index, or -1 when there is no valid current file or no head matches.
     */
    int updataBrowseDirIdAndSelectId(){
        int curBrowseID = -1;
        int curIndex = -1;
        int dirID = 0;
        String parentDir = "";

        if(mMediaPreInfo.audioPlayState!= 0 && mAudioList != null && mAudioList.size() > 0){
             if(mMediaPreInfo.curAudioListId > -1 && mMediaPreInfo.curAudioListId < mAudioList.size()){
                curIndex = mAudioList.get(mMediaPreInfo.curAudioListId);
            }
        }else if(mMediaPreInfo.videoPlayState != 0 && mVideoList != null && mVideoList.size() > 0){
             if(mMediaPreInfo.curVideoListId > -1 && mMediaPreInfo.curVideoListId < mVideoList.size()){
           		curIndex = mVideoList.get(mMediaPreInfo.curVideoListId);
            }
        }else if(mMediaPreInfo.imagePlayState != 0 && mImageList != null && mImageList.size() > 0){
                if(mMediaPreInfo.curImageListId > -1 && mMediaPreInfo.curImageListId < mImageList.size()){
                    curIndex = mImageList.get(mMediaPreInfo.curImageListId);
                }
            }

            if(curIndex == -1){
            	return -1;
            }
            if(mMediaList != null && mMediaList.size()>0){
                parentDir = mMediaList.get(curIndex).getParent();
                // Every head is compared and the last match wins; since each directory is scanned
                // once, normally only one head matches.
                for(int i = 0; i < mDirList.size(); i ++){
                    dirID = mDirList.get(i);
                    if(parentDir.equals(mMediaList.get(dirID).getPath())){
                        curBrowseID = i;
                    }
                }
            }

            if(curBrowseID != -1){
                mMediaPreInfo.setBrowseDirId(curBrowseID);
                // For /r/A/c.mp4 at position 4 with head 3 (browse id 1), the select id is
                // 4-3-1=0.
                mMediaPreInfo.setBrowseDirSelectId(curIndex - mDirList.get(curBrowseID) - 1);
                Log.d(TAG, "updataBrowseIdAndSelectId, curBrowseID: " + curBrowseID + ", browseDirSelectId: " + mMediaPreInfo.browseDirSelectId);
            }else{
				Log.w(TAG, "updataBrowseDirIdAndSelectId warn!!! not find curBrowseID");
		}
		return curBrowseID;
	}

	/** The name up to its last dot, or the whole name when it has none. */
	static String baseName(String fileName){
		int dot = fileName.lastIndexOf(".");
		return dot != -1 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Returns the audio play id whose name without extension equals song, else the first one whose
	 * name contains song, else -1. With ["Blue Sky", "Sky"] and "Sky", position 0 is noted as a
	 * contains match but the exact match returns 1.
	 */
	int searchSong(String song){
		Log.v(TAG, "searchSong, song: " + song);
		int listIndex = -1;
		int contains = -1;
		for(int i = 0; i < mAudioList.size(); i ++)
		{
			File file = mMediaList.get(mAudioList.get(i));
			String temp = file.getName();
			temp = baseName(temp);
			Log.v(TAG, "searchSong, temp: " + temp);
			if(temp.equals(song))
			{
				listIndex = i;
				break;
			}
			if(contains == -1 && temp.contains(song))
			{
				contains = i;
			}
		}
		if(listIndex == -1)
		{
			listIndex = contains;
		}

		return listIndex;
	}

	/**
	 * Same exact-then-contains search over the video list.
	 */
	int searchVideo(String video){
		int listIndex = -1;
		int contains = -1;
		for(int i = 0; i < mVideoList.size(); i ++)
		{
			File file = mMediaList.get(mVideoList.get(i));
			String temp = file.getName();
			temp = baseName(temp);
			if(temp.equals(video))
			{
				listIndex = i;
				break;
			}
			if(contains == -1 && temp.contains(video))
			{
				contains = i;
			}
		}
		if(listIndex == -1)
		{
			listIndex = contains;
		}

		return listIndex;
	}

	/**
	 * Same exact-then-contains search over the image list.
	 */
	int searchImage(String image){
		int listIndex = -1;
		int contains = -1;
		for(int i = 0; i < mImageList.size(); i ++)
		{
			File file = mMediaList.get(mImageList.get(i));
			String temp = file.getName();
			temp = baseName(temp);
			if(temp.equals(image))
			{
				listIndex = i;
				break;
			}
			if(contains == -1 && temp.contains(image))
			{
				contains = i;
			}
		}
		if(listIndex == -1)
		{
			listIndex = contains;
		}

		return listIndex;
	}
	public boolean isAudioPlay(){
		return mMediaPreInfo.audioPlayState != 0;
	}

	public boolean isVideoPlay(){
		return mMediaPreInfo.videoPlayState != 0;
	}

	public boolean isImagePlay(){
		return mMediaPreInfo.imagePlayState != 0;
	}

	/**
	 * Current play id of the active type, checking video first, then audio, then image; 0 when all
	 * are idle, which cannot be told apart from the first entry.
	 */
	public int getCurPlayIndex(){
		if(mMediaPreInfo.videoPlayState != 0){
			return mMediaPreInfo.curVideoListId;
		}else if(mMediaPreInfo.audioPlayState != 0){
			return mMediaPreInfo.curAudioListId;
		}else if(mMediaPreInfo.imagePlayState != 0){
			return mMediaPreInfo.curImageListId;
		}

		return 0;
	}

	public int getCurPlayType(){
		return mCurPlayType;
	}

	protected void setCurPlayType(int type){
		mCurPlayType = type;
	}

	/**
	 * Turns random off and sets CIRCLE repeat for all three types in memory only, then moves the
	 * active type to list state, which does write the play states.
	 */
	public void reset(){
		Log.v(TAG, "reset");
		mMediaPreInfo.audioRandomMode = false;
		mMediaPreInfo.videoRandomMode = false;
		mMediaPreInfo.imageRandomMode = false;
		mMediaPreInfo.audioRepeatMode = MPModeData.RepeatMode.CIRCLE;
		mMediaPreInfo.videoRepeatMode = MPModeData.RepeatMode.CIRCLE;
		mMediaPreInfo.imageRepeatMode = MPModeData.RepeatMode.CIRCLE;
		switchToListState();
	}

    /**
     * Implemented by the player: the onPlay methods return true when playback started, and most
     * callers save the new index only then.
     */
    interface PlayCallback{
        boolean onPlayAudio(MediaUtils media, File file, int index);
        boolean onPlayVideo(MediaUtils media, File file, int index);
        boolean onPlayImage(MediaUtils media, File file, int index);
        void onEnterDirectory(MediaUtils media, File dir);
        void onPlayListCompleted(MediaUtils media);
        void onScanStateChanged(MediaUtils media, int state);
        void onNextModeChanged(MediaUtils media);
        void onIndexInvalid(MediaUtils media);
    }

		protected MediaPreInfo getMediaPreInfo(){
			return mMediaPreInfo;
		}

    /**
     * In-memory play state with setters that also write to the instance's SharedPreferences file;
     * every edit() starts a fresh editor, so each put is applied on its own.
     */
    class MediaPreInfo {
        /**
         * Play states use 0 for idle, 1 for list playback and 2 for folder playback.
         */
        int audioPlayState= 0;
        int videoPlayState= 0;
        int imagePlayState= 0;

        /**
         * curBrowseDirId indexes mDirList; browseDirSelectId is an entry offset within that
         * directory's block, -1 when none.
         */
        Integer curBrowseDirId= 0;
        int browseDirSelectId= -1;

        Integer curAudioPlayDirId= -1;
        int audioPlayDirSelectId= -1;       

        /**
         * Play ids within the audio, video and image lists; -1 means nothing is selected.
         */
        Integer curAudioListId= -1;
        Integer curVideoListId= -1;
        Integer curImageListId= -1;

        /**
         * Last reported playback positions for audio and video, saved by updatePlayPosition and
         * used by getSeekPosition.
         */
        long mPlayPosition= 1;
        long mVdPosition= 1;

        boolean audioRandomMode= false;
        boolean videoRandomMode= false;
        boolean imageRandomMode= false;
        MPModeData.RepeatMode audioRepeatMode = MPModeData.RepeatMode.CIRCLE;
        MPModeData.RepeatMode videoRepeatMode = MPModeData.RepeatMode.CIRCLE;
        MPModeData.RepeatMode imageRepeatMode = MPModeData.RepeatMode.CIRCLE;
        SharedPreferences mSharedPre;
        /**
         * True while playback should resume at the saved position; set by restores and
         * playDefault, cleared when another file is chosen.
         */
        boolean needSeek = false;

        /**
         * Runs from the outer constructor and needs mContext to be set already.
         */
        MediaPreInfo(String preName){
            mSharedPre= mContext.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }

        /**
         * Resets all in-memory fields to their defaults and zeroes the four stored counts, so the
         * next dataCheck cannot match and will drop the old saved state.
         */
        void clear(){
            Log.d(TAG, "MediaPreInfo::clear()");
            audioPlayState= 0;
            videoPlayState= 0;
            imagePlayState= 0;

            curAudioListId= -1;
            curVideoListId= -1;
            curImageListId= -1;

            mPlayPosition= 1;
            mVdPosition= 1;

            audioRandomMode= false;
            videoRandomMode= false;
            imageRandomMode= false;

            audioRepeatMode = MPModeData.RepeatMode.CIRCLE;
            videoRepeatMode = MPModeData.RepeatMode.CIRCLE;
            imageRepeatMode = MPModeData.RepeatMode.CIRCLE;

            curBrowseDirId= 0;
            curAudioPlayDirId= -1;
            browseDirSelectId= -1;
            audioPlayDirSelectId= -1;

            mSharedPre.edit().putInt("totalNum", 0).apply();
            mSharedPre.edit().putInt("audioNum", 0).apply();
            mSharedPre.edit().putInt("videoNum", 0).apply();
            mSharedPre.edit().putInt("imageNum", 0).apply();
            mSharedPre.edit().commit();
        }

        /**
         * The play id setters keep the field and the stored value together; the audio and video
         * ones apply and then commit an empty editor, while the image one commits directly.
         */
        void setAudioListId(Integer id){
            curAudioListId= id;
            mSharedPre.edit().putInt("audioListId", id).apply();
            mSharedPre.edit().commit();
        }

        void setVideoListId(Integer id){
            curVideoListId= id;
            mSharedPre.edit().putInt("videoListId", id).apply();
            mSharedPre.edit().commit();
        }

        void setImageListId(Integer id){
            curImageListId= id;
            mSharedPre.edit().putInt("imageListId", id).commit();
        }

        void setAudioPlayDirSelectId(int id){
            audioPlayDirSelectId= id;
        }

        void setAudioPlayDirId(Integer id){
            curAudioPlayDirId= id;
        }

        void setBrowseDirId(Integer id){
            curBrowseDirId= id;
            mSharedPre.edit().putInt("browseDirId", id).commit();
        }

        void setBrowseDirSelectId(int id){
            browseDirSelectId= id;
	        Log.d(TAG, "setBrowseDirSelectId, browseDirSelectId: " + browseDirSelectId);
            mSharedPre.edit().putInt("browseDirSelectId", id).commit();
        }

        /**
         * Setting any nonzero audio state clears video and image to 0, so only one type is active;
         * mCurPlayType is set to 1 even when state is 0.
         */
        void setAudioPlayState(int state){
	        Log.d(TAG, "setAudioPlayState, state: " + state);
			mCurPlayType  = 1;
            audioPlayState= state;
            if(audioPlayState != 0){
                videoPlayState= 0;
                            // For this project the other types keep their indexes, and -1 becomes
                            // 0 so switching back starts at the first file; other projects reset
                            // them to -1.
                            if(Custom.getInstance().getProjectID().equals("B11A_C")){
		                    	if(curVideoListId < 0){
		                    		setVideoListId(0);
		                    	}
                           }else{
                               setVideoListId(-1);
                           }
                imagePlayState= 0;
                            if(Custom.getInstance().getProjectID().equals("B11A_C")){
		                    	if(curImageListId < 0){
		                    		setImageListId(0);
                           }
                    }else{
                           setImageListId(-1);
                    }
                }
            // All three states are stored after the change, so a restart sees the same single
            // active type.
            mSharedPre.edit().putInt("audioPlayState", audioPlayState).apply();
            mSharedPre.edit().putInt("videoPlayState", videoPlayState).apply();
            mSharedPre.edit().putInt("imagePlayState", imagePlayState).apply();
            mSharedPre.edit().commit();
        }

        /**
         * Video version of setAudioPlayState: a nonzero state clears audio and image, and also
         * clears the audio play directory and its selected entry.
         */
        void setVideoPlayState(int state){
					mCurPlayType  = 2;
            videoPlayState= state;
            if(videoPlayState != 0){
                audioPlayState= 0;
                imagePlayState= 0;
                setAudioPlayDirId(-1);
                setAudioPlayDirSelectId(-1);
                if(Custom.getInstance().getProjectID().equals("B11A_C")){
                    if(curAudioListId < 0){
                    	setAudioListId(0);
                    }

                    if(curImageListId < 0){
                    	setImageListId(0);
                    }
                }else{
                    setAudioListId(-1);
                    setImageListId(-1);
                }
            }
            mSharedPre.edit().putInt("audioPlayState", audioPlayState).apply();
            mSharedPre.edit().putInt("videoPlayState", videoPlayState).apply();
            mSharedPre.edit().putInt("imagePlayState", imagePlayState).apply();
            mSharedPre.edit().commit();
        }

        /**
         * Image version: a nonzero state clears audio and video and handles their indexes per
         * project; only the video and image states are written to preferences here.
         */
        void setImagePlayState(int state){
					mCurPlayType  = 3;
            imagePlayState= state;
            if(imagePlayState != 0){
				audioPlayState= 0;
				if(Custom.getInstance().getProjectID().equals("B11A_C")){
					if(curAudioListId < 0){
						setAudioListId(0);
					}
				}else{
					setAudioListId(-1);
				}

                videoPlayState= 0;
								if(Custom.getInstance().getProjectID().equals("B11A_C")){
		                    	if(curVideoListId < 0){
		                    		setVideoListId(0);
				}
		}else{
		                    setVideoListId(-1);
		}
            }

            mSharedPre.edit().putInt("videoPlayState", videoPlayState).apply();
            mSharedPre.edit().putInt("imagePlayState", imagePlayState).apply();
            mSharedPre.edit().commit();
        }

        void setAudioRandomMode(boolean mode){
            audioRandomMode= mode;
            mSharedPre.edit().putBoolean("audioRandomMode", mode).commit();
        }

        void setVideoRandomMode(boolean mode){
            videoRandomMode= mode;
            mSharedPre.edit().putBoolean("videoRandomMode", mode).commit();
        }

        /**
         * The image random flag is held in memory only; applyPlayMode or updateShared writes it.
         */
        void setImageRandomMode(boolean mode){
            imageRandomMode= mode;
        }

        void setAudioRepeatMode(MPModeData.RepeatMode mode){
            audioRepeatMode = mode;
            mSharedPre.edit().putInt("audioRepeatMode", mode.ordinal()).commit();
        }

        void setVideoRepeatMode(MPModeData.RepeatMode mode){
            videoRepeatMode = mode;
            mSharedPre.edit().putInt("videoRepeatMode", mode.ordinal()).commit();
        }

        /**
         * The image repeat mode is held in memory only; applyPlayMode or updateShared writes it.
         */
        void setImageRepeatMode(MPModeData.RepeatMode mode){
            imageRepeatMode = mode;
        }

        /**
         * Stores the position as the audio position while audio is active, otherwise as the video
         * position, reading the state through the outer field.
         */
        void updatePlayPosition(long time){
            if(mMediaPreInfo.audioPlayState != 0){
                mPlayPosition= time;
                mSharedPre.edit().putLong("playPosition", time).apply();
            }else{
            	mVdPosition = time;
                mSharedPre.edit().putLong("VdPosition", time).apply();
            }
        }

        /**
         * Writes all three random flags and repeat modes, the repeat modes as enum ordinals.
         */
        void applyPlayMode(){
            mSharedPre.edit().putBoolean("audioRandomMode", audioRandomMode).apply();
            mSharedPre.edit().putBoolean("videoRandomMode", videoRandomMode).apply();
            mSharedPre.edit().putBoolean("imageRandomMode", imageRandomMode).apply();

            mSharedPre.edit().putInt("audioRepeatMode", audioRepeatMode.ordinal()).apply();
            mSharedPre.edit().putInt("videoRepeatMode", videoRepeatMode.ordinal()).apply();
            mSharedPre.edit().putInt("imageRepeatMode", imageRepeatMode.ordinal()).apply();
        }

        /**
         * Runs after each completed scan: the saved state is restored only when the stored total,
         * audio, video and image counts match the new lists and every restored index is in range;
         * otherwise memory and preferences are reset and the new counts stored.
         */
        public void dataCheck(){
            Log.d(TAG, "dataCheck++");
            boolean checkSuccess= false;

            int totalNum = mSharedPre.getInt("totalNum", 0);
            int audioNum = mSharedPre.getInt("audioNum", 0);
            int videoNum = mSharedPre.getInt("videoNum", 0);
            int imageNum = mSharedPre.getInt("imageNum", 0);

            // With 40 entries, 12 audio, 3 video and 5 images now, the stored counts must be
            // exactly 40, 12, 3 and 5 or the saved state is dropped.
            checkSuccess= totalNum == mMediaList.size() 
            && audioNum == mAudioList.size() 
            && videoNum == mVideoList.size() 
            && imageNum == mImageList.size();

            // saved state is restored only when the scanned content counts are unchanged
            if(checkSuccess)
            {
                Log.d(TAG, "scan list size = " + mMediaList.size() + " , " + mAudioList.size() + " , " + mVideoList.size() + " , " + mImageList.size());
                curAudioListId = mSharedPre.getInt("audioListId", -1);
                curVideoListId = mSharedPre.getInt("videoListId", -1);
                curImageListId = mSharedPre.getInt("imageListId", -1);

                curAudioPlayDirId = mSharedPre.getInt("audioPlayDirId", -1);
                audioPlayDirSelectId = mSharedPre.getInt("audioPlayDirSelectId", -1);

                curBrowseDirId = mSharedPre.getInt("browseDirId", 0);
                browseDirSelectId = mSharedPre.getInt("browseDirSelectId", -1);

				Log.d(TAG, "playIdx = " + curAudioListId + " , " + curVideoListId + " , " + curImageListId);
				Log.d(TAG, "read AudioPlayDirSelectId = " + audioPlayDirSelectId);

					audioPlayState = mSharedPre.getInt("audioPlayState", 0);
					videoPlayState = mSharedPre.getInt("videoPlayState", 0);
					imagePlayState = mSharedPre.getInt("imagePlayState", 0);

						Log.d(TAG, "media play state : " + audioPlayState + " , " + videoPlayState + " , " + imagePlayState);

                audioRandomMode = mSharedPre.getBoolean("audioRandomMode", false);
                videoRandomMode = mSharedPre.getBoolean("videoRandomMode", false);
                imageRandomMode = mSharedPre.getBoolean("imageRandomMode", false);

                // Repeat modes come back from stored ordinals through
                // MPModeData.RepeatMode.valueOf, with CIRCLE as the default.
                audioRepeatMode = MPModeData.RepeatMode.valueOf(mSharedPre.getInt("audioRepeatMode", MPModeData.RepeatMode.CIRCLE.ordinal()));
                videoRepeatMode = MPModeData.RepeatMode.valueOf(mSharedPre.getInt("videoRepeatMode", MPModeData.RepeatMode.CIRCLE.ordinal()));
                imageRepeatMode = MPModeData.RepeatMode.valueOf(mSharedPre.getInt("imageRepeatMode", MPModeData.RepeatMode.CIRCLE.ordinal()));

                mPlayPosition= mSharedPre.getLong("playPosition", 1);
                mVdPosition= mSharedPre.getLong("VdPosition", 1);

                // A restored state asks the player to resume at the saved position.
                needSeek = true;

                // When the stored audio repeat ordinal is at most 3, any restored folder state (2)
                // for audio or video is turned back into list state (1).
                int repeat = mSharedPre.getInt("audioRepeatMode", 0);
			Log.d(TAG, "repeat = " + repeat);
                if(repeat <= 3){
                    if(audioPlayState == 2){
                        setAudioPlayState(1);
				}
                    if(videoPlayState == 2){
                        setVideoPlayState(1);
                    }
                }

                // A browse directory or play id past the end of its new list rejects the whole
                // restore; a list state with no index is set back to idle.
                if(curBrowseDirId >= mDirList.size()
                        || curAudioListId >= mAudioList.size()
                        || curVideoListId >= mVideoList.size()
                        || curImageListId >= mImageList.size()){
                    checkSuccess= false;
                }else{
                    if(curAudioListId == -1 && audioPlayState == 1){
                        setAudioPlayState(0);
                    }
                    
                    if(curVideoListId == -1 && videoPlayState == 1){
                        setVideoPlayState(0);
                    }
                }
            }

            Log.d(TAG, "checkSuccess = " + checkSuccess);
            // On rejection the fields are reset, the whole preferences file is cleared, and only
            // the new counts are stored, so the next scan of the same content will match.
            if(!checkSuccess){
                MediaUtils.this.mMediaPreInfo.clear();
                mSharedPre.edit().clear().apply();

                mSharedPre.edit().putInt("totalNum", mMediaList.size()).apply();
                mSharedPre.edit().putInt("audioNum", mAudioList.size()).apply();
                mSharedPre.edit().putInt("videoNum", mVideoList.size()).apply();
                mSharedPre.edit().putInt("imageNum", mImageList.size()).apply();
                mSharedPre.edit().commit();
            }


            // For this project, when no play type is set yet, it is taken from the restored
            // states, with audio list mode as the default, which also sets audio to state 1.
            if(Custom.getInstance().getProjectID().equals("B11A_C")){
            	if(MediaUtils.this.mCurPlayType == 0){
                    if(videoPlayState != 0){
                        MediaUtils.this.mCurPlayType  = 2;
                    }else if(imagePlayState != 0){
                        MediaUtils.this.mCurPlayType  = 3;
                    }else{
                        audioPlayState = 1;
                        MediaUtils.this.mCurPlayType  = 1;
                    }
            	}
            }

            Log.d(TAG, "dataCheck--, mCurPlayType: " + MediaUtils.this.mCurPlayType);
        }

        /**
         * Reloads indexes, play states, random flags and positions from preferences without the
         * count check; repeat modes are not loaded, and the stored audio repeat value is read only
         * for the log.
         */
        public void loadShared(){
            Log.d(TAG, "loadShared++");
            curAudioListId = mSharedPre.getInt("audioListId", -1);
            curVideoListId = mSharedPre.getInt("videoListId", -1);
            curImageListId = mSharedPre.getInt("imageListId", -1);

            curAudioPlayDirId = mSharedPre.getInt("audioPlayDirId", -1);
            audioPlayDirSelectId = mSharedPre.getInt("audioPlayDirSelectId", -1);

            curBrowseDirId = mSharedPre.getInt("browseDirId", 0);
            browseDirSelectId = mSharedPre.getInt("browseDirSelectId", -1);

			Log.d(TAG, "loadShared playIdx = " + curAudioListId + " , " + curVideoListId + " , " + curImageListId);
			Log.d(TAG, "loadShared read AudioPlayDirSelectId = " + audioPlayDirSelectId);

				audioPlayState = mSharedPre.getInt("audioPlayState", 0);
				videoPlayState = mSharedPre.getInt("videoPlayState", 0);
				imagePlayState = mSharedPre.getInt("imagePlayState", 0);

				Log.d(TAG, "loadShared media play state : " + audioPlayState + " , " + videoPlayState + " , " + imagePlayState);

            audioRandomMode = mSharedPre.getBoolean("audioRandomMode", false);
            videoRandomMode = mSharedPre.getBoolean("videoRandomMode", false);
            imageRandomMode = mSharedPre.getBoolean("imageRandomMode", false);

            mPlayPosition= mSharedPre.getLong("playPosition", 1);
            mVdPosition= mSharedPre.getLong("VdPosition", 1);

            needSeek = true;

            int repeat = mSharedPre.getInt("audioRepeatMode", 0);
		Log.d(TAG, "loadShared--, repeat = " + repeat);
        }

            /**
             * Writes every field that dataCheck restores, so the next matching scan sees the
             * current state.
             */
            public void updateShared(){
            Log.d(TAG, "updateShared--------------------------");
            mSharedPre.edit().putInt("audioListId", curAudioListId).apply();
            mSharedPre.edit().putInt("videoListId", curVideoListId).apply();
            mSharedPre.edit().putInt("imageListId", curImageListId).apply();

            mSharedPre.edit().putInt("audioPlayDirSelectId", audioPlayDirSelectId).apply();
            mSharedPre.edit().putInt("audioPlayDirId", curAudioPlayDirId).apply();

            mSharedPre.edit().putInt("browseDirId", curBrowseDirId).apply();
            mSharedPre.edit().putInt("browseDirSelectId", browseDirSelectId).apply();

            mSharedPre.edit().putInt("audioPlayState", audioPlayState).apply();
            mSharedPre.edit().putInt("videoPlayState", videoPlayState).apply();
            mSharedPre.edit().putInt("imagePlayState", imagePlayState).apply();

            mSharedPre.edit().putBoolean("audioRandomMode", audioRandomMode).apply();
            mSharedPre.edit().putBoolean("videoRandomMode", videoRandomMode).apply();
            mSharedPre.edit().putBoolean("imageRandomMode", imageRandomMode).apply();

            mSharedPre.edit().putInt("audioRepeatMode", audioRepeatMode.ordinal()).apply();
            mSharedPre.edit().putInt("videoRepeatMode", videoRepeatMode.ordinal()).apply();
            mSharedPre.edit().putInt("imageRepeatMode", imageRepeatMode.ordinal()).apply();

            mSharedPre.edit().putLong("playPosition", mPlayPosition).apply();
            mSharedPre.edit().putLong("VdPosition", mVdPosition).apply();

            mSharedPre.edit().commit();

            Log.d(TAG, "updateShared playIdx = " + curAudioListId + " , " + curVideoListId + " , " + curImageListId);
            Log.d(TAG, "updateShared media play state : " + audioPlayState + " , " + videoPlayState + " , " + imagePlayState);
        }


		/**
		 * Reads only the three stored play states; video, then image, decides the play type,
		 * otherwise audio is forced to state 1 in memory and type 1 is used.
		 */
		private void loadPlayState(){
			audioPlayState = mSharedPre.getInt("audioPlayState", 0);
			videoPlayState = mSharedPre.getInt("videoPlayState", 0);
			imagePlayState = mSharedPre.getInt("imagePlayState", 0);

            if(videoPlayState != 0){
                MediaUtils.this.mCurPlayType  = 2;
            }else if(imagePlayState != 0){
                MediaUtils.this.mCurPlayType  = 3;
            }else{
                audioPlayState = 1;
                MediaUtils.this.mCurPlayType  = 1;
            }
            Log.d(TAG, "loadPlayState, mCurPlayType: " + MediaUtils.this.mCurPlayType);
		}

	}

	/**
	 * Pops the last id of the audio shuffle order and refills it when it is empty; -1 when there
	 * is no audio.
	 */
	private int getAudioShuffleID(){
		int ret = -1;

		if(mAudioList.size() > 0){
			if(mAudioShuffleList.size() <= 0){
				generateAudioShuffleList();
			}
			ret = mAudioShuffleList.get(mAudioShuffleList.size() - 1);
			mAudioShuffleList.remove(mAudioShuffleList.size() - 1);
		}
		return ret;
	}

	/**
	 * Fills the order with 0 to n-1 and shuffles it; an empty audio list leaves the old order
	 * untouched.
	 */
	private void generateAudioShuffleList(){
		if(mAudioList.size() == 0){
			return;
		}
		mAudioShuffleList.clear();
		for(int i = 0; i < mAudioList.size(); i ++){
			mAudioShuffleList.add(i);
		}
		Collections.shuffle(mAudioShuffleList);
	}

	/**
	 * Video counterpart of getAudioShuffleID; -1 when there is no video.
	 */
	private int getVideoShuffleID(){
		int ret = -1;

		if(mVideoList.size() > 0){
			if(mVideoShuffleList.size() <= 0){
				generateVideoShuffleList();
			}
			ret = mVideoShuffleList.get(mVideoShuffleList.size() - 1);
			mVideoShuffleList.remove(mVideoShuffleList.size() - 1);
		}
		return ret;
	}

	/**
	 * Fills the video order with 0 to n-1 and shuffles it; an empty video list leaves the old
	 * order untouched.
	 */
	private void generateVideoShuffleList(){
		if(mVideoList.size() == 0){
			return;
		}
		mVideoShuffleList.clear();
		for(int i = 0; i < mVideoList.size(); i ++){
			mVideoShuffleList.add(i);
		}
		Collections.shuffle(mVideoShuffleList);
	}

	private int getImageShuffleID(){
		int ret = -1;

		if(mImageList.size() > 0){
			if(mImageShuffleList.size() <= 0){
				generateAudioShuffleList();
			}
			ret = mImageShuffleList.get(mImageShuffleList.size() - 1);
			mImageShuffleList.remove(mImageShuffleList.size() - 1);
		}
		return ret;
	}

	/**
	 * Fills the image order with 0 to n-1 and shuffles it; with no images it leaves the order
	 * empty.
	 */
	private void generateImageShuffleList(){
		mImageShuffleList.clear();
		for(int i = 0; i < mImageList.size(); i ++){
			mImageShuffleList.add(i);
		}
		Collections.shuffle(mImageShuffleList);
	}
}
