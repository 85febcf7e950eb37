/*
 * Plays one media type (audio, video and so on) from several storage sources: flash, two SD slots,
 * two USB slots, an all-devices list and, for audio only, a collection list. Each source has its
 * own FileUtils list. Public control calls post messages to a per-type HandlerThread, where
 * handleMsg drives the MultiPlayer. Player and FileUtils callbacks feed back into the same queue
 * or the listener, so player state changes happen on one thread. mCurMediaUtils and mCurDeviceType
 * pick the active list, and device, repeat and shuffle settings persist in SharedPreferences keyed
 * by the tag. A polling thread and track-change hooks push play state, time, index and
 * title/artist/album bytes to the MCU, and mount, unmount and scan events reload, clear or switch
 * lists.
 */
package com.tallenix.android.hkserver.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.manager.HkTools;
import com.zenrira.file.provider.MediaFileBean;
import com.zenrira.file.provider.ProviderCommon;
import com.zenrira.file.provider.ProviderHelp;

/**
 * Acts at once as the IMedia front end, the FileUtils callback that receives play requests for
 * chosen entries, and the MultiPlayer callback that turns player events into queued messages.
 */
public class Media implements IMedia, FileUtils.Callback, MultiPlayer.Callback, MediaDef {
	/**
	 * Gets the file type appended in init, so each instance logs under its own tag and also gets
	 * its own preference file and handler thread name.
	 */
	private String TAG = "haoke.media.";
	/**
	 * Message codes for MediaHandler; handleMsg switches on these, and sendEmptyMsg keeps at most
	 * one pending message per code.
	 */
	protected static final int MSG_PLAY = 100;
	protected static final int MSG_PAUSE = 101;
	protected static final int MSG_STOP = 102;
	protected static final int MSG_PLAY_NEXT = 103;
	protected static final int MSG_PLAY_PREV = 104;
	protected static final int MSG_SEEK = 105;
	protected static final int MSG_TIME = 106;
	protected static final int MSG_ERROR = 107;
	protected static final int MSG_EXCEPTION = 108;
	protected static final int MSG_SCAN = 109;
	protected static final int MSG_PREPARE = 110;
	protected static final int MSG_PLAY_PAUSE = 111;
	protected static final int MSG_PLAY_DEFAULT = 112;
	protected static final int MSG_SET_DEVICE_TYPE = 113;
	protected static final int MSG_COMPLETION = 114;
	protected static final int MSG_SELECT_LIST_INDEX = 115;
	/**
	 * Public, unlike the others, so code that gets the handler from getHandler can post it; arg1
	 * carries the voice command number and obj its text.
	 */
	public static final int MEDIA_MSG_VOICE_CMD = 116;
	protected static final int MSG_FILE_NOT_FOUND = 117;
	
	private Context mContext = null;
	private OnMediaListener mListener = null;
	private MultiPlayer mPlayer = null;
	private FileType mFileType = FileType.AUDIO; //default is audio
	private FileUtils mFlashMediaUtils = null;
	private FileUtils mSD1MediaUtils = null;
	private FileUtils mSD2MediaUtils = null;
	private FileUtils mUsb1MediaUtils = null;
	private FileUtils mUsb2MediaUtils = null;
	private FileUtils mAllMediaUtils = null;
	private FileUtils mColMediaUtils = null;
	/**
	 * Active list chosen by setDeviceType or MSG_SET_DEVICE_TYPE; next, previous, completion,
	 * error, time and ID3 handling all act on it, and it stays null until a device type is set.
	 */
	private FileUtils mCurMediaUtils = null; //current index setting by change device source.
	private MediaHandler mHandler;
	private String mCurPlayPath = ""; //real path.
	/**
	 * -1 means no active device; it is set back to -1 when the active device is unmounted or found
	 * missing in getCurDeviceType.
	 */
	private int mCurDeviceType = -1; // 0NAND, 1:SD1, 2:SD2 ,3:USB1, 4:USB2
	private Custom mCustom = null;
	private int mRandomMode = 0;
	/**
	 * Used only when Custom.useOneRepeateMode() is true; switchRepeatMode cycles it through 1..4,
	 * and 3 is the default when nothing is stored.
	 */
	private int mRepeatMode = 3;
	/**
	 * Counts consecutive player errors or exceptions; handlePrepare and device removal reset it,
	 * and the sixth failure in a row stops auto-skipping.
	 */
	private int mErrorCnt = 0;
	/**
	 * Set by user play commands; isCanPlay reports it unless the Custom direct-play option forces
	 * true.
	 */
	private boolean mIsCanPlay = false;
	/**
	 * Direction of the last user or voice skip, reused by handleError and handleException so a
	 * failing track skips the same way.
	 */
	private int mNextDirection = 1; //next : 1, prev : 0
	private SharedPreferences mShared = null;
	
	private static final String DEVICE_TYPE = "device_type";
	private static final String REPEAT_MODE = "repeat_mode";
	private static final String SHUFFLE_MODE = "shuffle_mode";
	/**
	 * Static, so switching it to "UNICODE" in one constructor changes the encoding for ID3 bytes
	 * of every instance.
	 */
	private static String CODEC = "UTF-8";
	/**
	 * Builds the player and the per-device lists through init, and only then registers for device
	 * mount and scan events, so the callbacks always find the lists in place.
	 */
	protected Media(Context context, FileType fileType) {
		mContext = context;
		mFileType = fileType;
		mPlayer = new MultiPlayer(context, this);
		mCustom = Custom.getInstance();
		init();
		MediaDeviceManager.getInstance(context).regDeviceAction(mDeviceState);
		if(Custom.getInstance().getProjectID().equals("BD6035"))
			CODEC = "UNICODE";
	}
	protected void init() {
		// One FileUtils per source; the number passed to setDeviceType is the same code used by
		// getDeviceFileUtils, getDevTypeByFileUtils and the stored device type.
		mFlashMediaUtils = new FileUtils(mContext, mFileType, this);
		mSD1MediaUtils = new FileUtils(mContext, mFileType, this);
		mSD2MediaUtils = new FileUtils(mContext, mFileType, this);
		mUsb1MediaUtils = new FileUtils(mContext, mFileType, this);
		mUsb2MediaUtils = new FileUtils(mContext, mFileType, this);
		mAllMediaUtils = new FileUtils(mContext, mFileType, this);
		mFlashMediaUtils.setDeviceType(0);
		mSD1MediaUtils.setDeviceType(1);
		mSD2MediaUtils.setDeviceType(2);
		mUsb1MediaUtils.setDeviceType(3);
		mUsb2MediaUtils.setDeviceType(4);
		mAllMediaUtils.setDeviceType(10);
		
		// Only audio gets a collection list, so for other types mColMediaUtils stays null, and
		// device type 11 then gives a null list.
		if(mFileType == FileType.AUDIO) {
			mColMediaUtils = new FileUtils(mContext, mFileType, this);
			mColMediaUtils.setDeviceType(11);
		}
		// Loads the lists off the caller's thread: flash loads at once, and SD and USB sources
		// load only if checkScanState leaves them in state 3, the same state onScanState treats as
		// ready to load.
		new Thread(new Runnable() {
			public void run() {
				if(mFileType == FileType.AUDIO) {
					mColMediaUtils.loadColFileList("/mnt/sdcard/MediaCollect/Audio");
					// Collection changes from the provider reload the collection list for states 3
					// and 4 and are passed on to the listener as action 17 with the raw state.
					ProviderHelp.getInstance(mContext).setMediaOperationListener(new ProviderCommon.MediaOperationCallBack() {
						@Override
						public void mediaCollectState(MediaFileBean filePath, int isRec) {
							if(isRec == 2) {
									
							} else if(isRec == 3) {
								mColMediaUtils.loadColFileList("/mnt/sdcard/MediaCollect/Audio");
							} else if(isRec == 4) {
								mColMediaUtils.loadColFileList("/mnt/sdcard/MediaCollect/Audio");
							}
							onMediaListen(17, isRec);
						}
					});
				}
				mFlashMediaUtils.loadFileList(Custom.getInstance().getFlashPath());
				mSD1MediaUtils.checkScanState(Custom.getInstance().getSd1Path());
				if(mSD1MediaUtils.getMediaData().getScanState() == 3)
					mSD1MediaUtils.loadFileList(Custom.getInstance().getSd1Path());
				mSD2MediaUtils.checkScanState(Custom.getInstance().getSd2Path());
				if(mSD2MediaUtils.getMediaData().getScanState() == 3)
					mSD2MediaUtils.loadFileList(Custom.getInstance().getSd2Path());
				mUsb1MediaUtils.checkScanState(Custom.getInstance().getUsb1Path());
				if(mUsb1MediaUtils.getMediaData().getScanState() == 3)
					mUsb1MediaUtils.loadFileList(Custom.getInstance().getUsb1Path());
				mUsb2MediaUtils.checkScanState(Custom.getInstance().getUsb2Path());
				if(mUsb2MediaUtils.getMediaData().getScanState() == 3)
					mUsb2MediaUtils.loadFileList(Custom.getInstance().getUsb2Path());
			}
		}).start();
		
		
		// The tag must be complete before getSharedPreferences below, since it names the
		// preference file; audio and video therefore keep separate settings.
		TAG += mFileType.toString();
		// Every handleMsg case runs on this one looper thread, which serializes player access
		// between control calls and callbacks.
		HandlerThread ht = new HandlerThread("haoke.media.handlerThread." + mFileType.toString());
		ht.start();
		mHandler = new MediaHandler(ht.getLooper());
	
		mShared = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if(mShared != null) {
			// Uses -1 as the default, so setDeviceType is called only when a device type was
			// actually saved; it writes the same value back to the preferences.
			int deviceType = mShared.getInt(DEVICE_TYPE, mCurDeviceType);
			mRepeatMode = mShared.getInt(REPEAT_MODE, 3);
			mRandomMode = mShared.getInt(SHUFFLE_MODE, 0);
			if(deviceType != mCurDeviceType) {
				setDeviceType(deviceType);
			}
		}
		createSendId3Thread();
		Log.d(TAG, "init end");
	}
	
	/* ****************************************************************** */
	/* Handler about */
	protected void sendEmptyMsg(int msgType, long delay) {
		// Removing a pending message of the same code first means repeated calls collapse into
		// one; for example, three quick play() calls run MSG_PLAY once.
		removeMsg(msgType);
		mHandler.sendEmptyMessageDelayed(msgType, delay);
	}
	
	protected void sendMsg(Message msg, long delay) {
		removeMsg(msg.what);
		mHandler.sendMessageDelayed(msg, delay);
	}
	
	/**
	 * Unlike the other senders, this one does not drop pending messages of the same code, so scans
	 * and default-play requests can queue up.
	 */
	protected void sendMsg(int msgType, int arg1, int arg2, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgType;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	protected void removeMsg(int msgType) {
		if(mHandler.hasMessages(msgType)) {
			mHandler.removeMessages(msgType);
		}	
	}
	
	/* handle msg with child thread. */
	protected void handleMsg(Message msg) {
		switch(msg.what) {
		// If the player has nothing prepared, the request turns into MSG_PLAY_DEFAULT with arg1 0,
		// which asks the active list to play its default entry.
		case MSG_PLAY:
			Debug.v(TAG, "handleMsg, MSG_PLAY");
			if(mPlayer.isPreared()){
				mPlayer.start();
				// Starts the one-second MSG_TIME tick that reports position while playing.
				sendEmptyMsg(MSG_TIME, 1000);
				onMediaListen(1, 0);
			}else{
				playDeafult(false);
			}
			break;
		case MSG_PAUSE:
			Debug.v(TAG, "handleMsg, MSG_PAUSE");
			if(mPlayer.isPreared()){
				mPlayer.pause();
				onMediaListen(1, 1);
			}
			break;
		case MSG_STOP:
			Debug.v(TAG, "handleMsg, MSG_STOP");
			// After stop, reset and release, the player needs a new data source; isPreared is
			// expected to be false afterwards, so later play requests go through playDeafult.
			if(mPlayer.isPreared()){
				removeMsg(MSG_TIME);
				mPlayer.stop();
				onMediaListen(1, 3);
				mPlayer.reset();
				mPlayer.release();
			}
			break;
		case MSG_PLAY_NEXT:
			Debug.v(TAG, "handleMsg, MSG_PLAY_NEXT");
			// Skips when no device is active; MSG_PLAY_PREV below checks only the list.
			if(mCurMediaUtils == null || mCurDeviceType == -1) break;
			// In one-repeat mode the modes held here are passed to the list; otherwise each
			// FileUtils applies its own repeat and random setting.
			if(mCustom.useOneRepeateMode()) {
				mCurMediaUtils.next(1, true, mRepeatMode, mRandomMode);
			}else{
				mCurMediaUtils.next(1, true);
			}
			onMediaListen(1, 5);
			break;
		case MSG_PLAY_PREV:
			Debug.v(TAG, "handleMsg, MSG_PLAY_PREV");
			if(mCurMediaUtils == null) break;
			if(mCustom.useOneRepeateMode()) {
				mCurMediaUtils.next(0, true, mRepeatMode, mRandomMode);
			} else {
				mCurMediaUtils.next(0, true);
			}
			onMediaListen(1, 4);
			break;
		case MSG_SEEK:
			Debug.v(TAG, "handleMsg, MSG_SEEK");
			// The tick is halted during a seek and restarted by onSeekCompletion, so a stale
			// position is not reported meanwhile.
			removeMsg(MSG_TIME);
			mPlayer.seekTo(msg.getData().getInt("position"));
			onMediaListen(1, isPlaying()?0:3);
			break;
		case MSG_TIME:
			// Reschedules itself each second while the player is prepared, and stops once it is
			// not. Each tick stores the position in MediaData, so handlePrepare can later seek
			// back to it.
			if(mPlayer.isPreared() && mCurMediaUtils != null) {
				mCurMediaUtils.getMediaData().setPosition(mPlayer.position());
				onMediaListen(4, mCurMediaUtils.getMediaData().getPosition());
				sendEmptyMsg(MSG_TIME, 1000);
			}
			break;
		case MSG_ERROR:
			Debug.i(TAG, "MSG_ERROR");
			onMediaListen(9, 0);
			handleError();
			break;
		case MSG_EXCEPTION:
			Debug.i(TAG, "MSG_EXCEPTION");
			onMediaListen(10, 0);
			handleException();
			break;
		case MSG_PREPARE:
			handlePrepare();
			break;
		case MSG_PLAY_PAUSE:
			Debug.v(TAG, "handleMsg, MSG_PLAY_PAUSE");
			if(mPlayer.isPlaying()) {
				mPlayer.pause();
				removeMsg(MSG_TIME);
				onMediaListen(1, 1);
			} else {
				mPlayer.start();
				sendEmptyMsg(MSG_TIME, 1000);
				onMediaListen(1, 0);
			}
			break;
		case MSG_PLAY_DEFAULT:
			Debug.v(TAG, "handleMsg, MSG_PLAY_DEFAULT");
			// arg1 1 forces the active list to pick and play its default entry; with arg1 0 a
			// prepared player is only resumed if paused.
			boolean isNeedSet = msg.arg1 != 0;
			boolean isStartPlay = true;
			if(!isNeedSet && mPlayer.isPreared()) {
				isStartPlay = false;
				if(!mPlayer.isPlaying()) {
					mPlayer.start();
				}
			}
			if(isStartPlay && mCurMediaUtils != null){
				mCurMediaUtils.playDefault();
			}
			break;
		case MSG_SET_DEVICE_TYPE:
			Debug.v(TAG, "handleMsg, MSG_SET_DEVICE_TYPE");
			// Same mapping as setDeviceType, but done on the handler thread and followed by action
			// 15 so the listener learns of the switch. Unknown codes select flash while
			// mCurDeviceType keeps the given value.
			mCurDeviceType = msg.arg1;
			if (msg.arg1 == 0) {
				mCurMediaUtils = mFlashMediaUtils;
			} else if (msg.arg1 == 1) {
				mCurMediaUtils = mSD1MediaUtils;
			} else if (msg.arg1 == 2) {
				mCurMediaUtils = mSD2MediaUtils;
			} else if (msg.arg1 == 3) {
				mCurMediaUtils = mUsb1MediaUtils;
			} else if (msg.arg1 == 4) {
				mCurMediaUtils = mUsb2MediaUtils;
			} else if (msg.arg1 == 10) {
				mCurMediaUtils = mAllMediaUtils;
			} else if (msg.arg1 == 11) {
				mCurMediaUtils = mColMediaUtils;
			} else {
				mCurMediaUtils = mFlashMediaUtils;
			}
			onMediaListen(15, msg.arg1);
			mShared.edit().putInt(DEVICE_TYPE, mCurDeviceType).commit();
			break;
		case MSG_COMPLETION:
			handleCompletion();
			break;
		case MSG_SELECT_LIST_INDEX:
			if(mCurMediaUtils != null) {
				// Resets the stored position before choosing the entry, so the new entry starts
				// from the beginning and not from the old track's offset.
				mCurMediaUtils.getMediaData().setPosition(1);
				mCurMediaUtils.selectList(msg.arg1);
			}
			break;
		case MEDIA_MSG_VOICE_CMD:
			handleVoiceCmd(msg.arg1, (String)msg.obj);
			break;
		case MSG_FILE_NOT_FOUND:
			Debug.i(TAG, "MSG_FILE_NOT_FOUND");
			onMediaListen(18, 0);
			handleException();
			break;
		default :break;
		}
	}
	
	/**
	 * Gives the mount path for the physical sources 0 to 4; 10, 11 and unknown codes give "", so
	 * scanDevice then scans an empty path.
	 */
	protected String getDevicePath(int deviceType) {
		String path = "";
		if(deviceType == 0) {
			path = mCustom.getFlashPath();
		} else if(deviceType == 1) {
			path =mCustom.getSd1Path();
		} else if(deviceType == 2) {				
			path =mCustom.getSd2Path();
		} else if(deviceType == 3) {
			path =mCustom.getUsb1Path();
		} else if(deviceType == 4) {
			path =mCustom.getUsb2Path();
		}
		return path;
	}
	
	private String[] mCursorCols = new String[] {
			"_id", "artist", "album", "title", "_data", "mime_type",
			"album_id", "artist_id", "is_podcast", "bookmark"
	};
	
	/**
	 * Empty here; handlePrepare calls it right after each successful prepare.
	 */
	protected void getID3Info() {
	}
	
	/**
	 * Reads the embedded cover art and decodes it; if a full decode fails, it retries while
	 * skipping 1 to 29 leading bytes. For example, with offset 3 it decodes data.length - 3 bytes
	 * from index 3. Returns null when no offset works or the file has no picture.
	 */
	protected Bitmap parseAlbumThumbnail(String filePath) {
		Bitmap map = null;
		
		
		MediaMetadataRetriever rev = null;
		byte[] data = null;
		try {
			rev = new MediaMetadataRetriever();
			rev.setDataSource(filePath);
			data = rev.getEmbeddedPicture();
			if(data != null) {
				try {
					map = BitmapFactory.decodeByteArray(data, 0, data.length-0);
					if(map == null) {
						for(int alignByte = 1; alignByte < 30; alignByte++) {
							map = BitmapFactory.decodeByteArray(data, alignByte, data.length-alignByte);
							if(map != null) {
								break;
							}
						}
					}	
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rev.release();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return map;
	}
	
	/**
	 * Runs once the player reports prepared. It resets the error streak, seeks to the position
	 * kept in MediaData so a resumed track continues where it was, stores the duration, notifies
	 * the listener, then queues MSG_PLAY.
	 */
	protected void handlePrepare() {
		Debug.d(TAG, "handlePrepare");
		mErrorCnt = 0;
		getID3Info();
		if(mCurMediaUtils != null) {
			mPlayer.seekTo(mCurMediaUtils.getMediaData().getPosition());
			mCurMediaUtils.getMediaData().setDuration(mPlayer.duration());
		}
		onMediaListen(2, 0);
		onMediaListen(3, 0);
		onMediaListen(19, 0);
		sendEmptyMsg(MSG_PLAY, 0);
	}
	
	/**
	 * Auto-advance after a track ends passes false where user skips pass true, and it always moves
	 * forward.
	 */
	protected void handleCompletion() {
		if(mCurMediaUtils != null) {
			mNextDirection = 1;
			mCurMediaUtils.getMediaData().setPosition(1);
			if(mCustom.useOneRepeateMode()) {
				mCurMediaUtils.next(1, false, mRepeatMode, mRandomMode);
			} else {
				mCurMediaUtils.next(1, false);
			}
		}
	}
	
	/**
	 * Each failure resets the position and schedules a skip in mNextDirection after 3 s. When
	 * mErrorCnt goes 1..5 each time a skip is queued; on the sixth it goes back to 0, action 16 is
	 * sent and no skip follows.
	 */
	protected void handleError() {
		if(mCurMediaUtils != null) {
			mCurMediaUtils.getMediaData().setPosition(1);
			Debug.i(TAG, "handleError, mErrorCnt: " + mErrorCnt);
			if(++mErrorCnt > 5) {
				mErrorCnt = 0;
				onMediaListen(16, 0);
			}else {
				exeNext(mNextDirection, 3000);
			}
		}
	}
	
	/**
	 * Same retry logic as handleError, shared by MSG_EXCEPTION and MSG_FILE_NOT_FOUND.
	 */
	protected void handleException() {
		if(mCurMediaUtils != null) {
			mCurMediaUtils.getMediaData().setPosition(1);
			Debug.i(TAG, "handleError, mErrorCnt: " + mErrorCnt);
			if(++mErrorCnt > 5) {
				mErrorCnt = 0;
				onMediaListen(16, 0);
			}else {
				exeNext(mNextDirection, 3000);
			}
		}
	}
	
	/**
	 * Writes both modes under the same keys that init reads back at start.
	 */
	protected void commitRepeatShuffle() {
		mShared.edit().putInt(REPEAT_MODE, mRepeatMode).apply();
		mShared.edit().putInt(SHUFFLE_MODE, mRandomMode).commit();
	}
	
	/* ****************************************************************** */
	/* Callback interface about */
	protected void onMediaListen(int action, Object data) {
		if(mListener != null) {
			// Action 4 is the once-a-second position report, left out of the log to keep it
			// readable.
			if(action != 4) {
				Debug.v(TAG, "onMediaListen, type: " + action + ", data: " + data);
			}
			mListener.onMediaAction(action, data);
		}
	}
	
	/* ****************************************************************** */
	/* outer interface about */
	public void setSurfaceView(SurfaceView sView){
		mPlayer.setVideoView(sView);
	}
	
	public void registerListener(OnMediaListener listener) {
		mListener = listener;
	}
	
	/**
	 * Switches the active list straight away on the calling thread and does not notify the
	 * listener. An unknown code falls back to flash but is still stored as given; for example, 7
	 * gives the flash list with mCurDeviceType 7.
	 */
	public void setDeviceType(int deviceType) {
		Log.d(TAG, "setDeviceType, deviceType: " + deviceType);
		mCurDeviceType = deviceType;
		if (deviceType == 0) {
			mCurMediaUtils = mFlashMediaUtils;
		} else if (deviceType == 1) {
			mCurMediaUtils = mSD1MediaUtils;
		} else if (deviceType == 2) {
			mCurMediaUtils = mSD2MediaUtils;
		} else if (deviceType == 3) {
			mCurMediaUtils = mUsb1MediaUtils;
		} else if (deviceType == 4) {
			mCurMediaUtils = mUsb2MediaUtils;
		} else if (deviceType == 10) {
			mCurMediaUtils = mAllMediaUtils;
		} else if (deviceType == 11) {
			mCurMediaUtils = mColMediaUtils;
		} else {
			mCurMediaUtils = mFlashMediaUtils;
		}
		//commit current device to sharedPreference.
		mShared.edit().putInt(DEVICE_TYPE, mCurDeviceType).commit();
	}
	
	public void scanDevice(int deviceType) {
		scan(deviceType, getDevicePath(deviceType));
	}
	
	/**
	 * Posts MSG_SCAN with the device type in arg1 and the path in obj; handleMsg has no case for
	 * it, so it reaches the default branch.
	 */
	public void scan(int deviceType, String path) {
		sendMsg(MSG_SCAN, deviceType, 0, path);
	}
	
	/* ****************************************************************** */
	/* FileUtils Callback about */
	@Override
	public void onPlayListCompleted(FileUtils fileUtils) {
		// Only the active list's end stops the player; any list's end still sends action 6.
		if(fileUtils == mCurMediaUtils){
			if(mPlayer.isPreared()) {
				mPlayer.stop();
			}
			mPlayer.reset();
		}
		onMediaListen(6, 0);
	}

	@Override
	public void onPlayModeChanged(FileUtils fileUtils) {
		onMediaListen(7, 0);
		sendPlayState();
	}
	
	private int mCurIndex = -1;
	@Override
	public boolean onPlayAudio(FileUtils fileUtils, String filePath, int index) {
		Debug.i(TAG, "onPlayAudio, path: " + filePath + ", mCurPlayPath: " + mCurPlayPath + ", index: " + index);
		removeMsg(MSG_TIME);
		// mCurPlayPath is set only in the new-source branch, so it always holds the path last
		// given to setDataSource.
		if(filePath.equals(mCurPlayPath) && mPlayer.isPreared()) {
			mPlayer.seekTo(0);
			mPlayer.start();
			sendEmptyMsg(MSG_TIME, 1000);
			Debug.v(TAG, "onPlayAudio, start");
		} else {
			mCurPlayPath = filePath;
			Debug.v(TAG, "onPlayAudio, setDataSource");
			mPlayer.setDataSource(filePath);
		}
		mCurIndex = index;
		sendPlayIndex();
		sendID3Title();
		sendID3Artist();
		sendID3Album();
		return true;
	}

	@Override
	public boolean onPlayVideo(FileUtils fileUtils, String filePath, int index) {
		Debug.i(TAG, "onPlayVideo, path: " + filePath + ", mCurPlayPath: " + mCurPlayPath + ", index: " + index);
		removeMsg(MSG_TIME);
		if(filePath.equals(mCurPlayPath) && mPlayer.isPreared()) {
			mPlayer.seekTo(0);
			mPlayer.start();
			sendEmptyMsg(MSG_TIME, 1000);
			Debug.v(TAG, "onPlayVideo, start");
		} else {
			mCurPlayPath = filePath;
			Debug.v(TAG, "onPlayVideo, setDataSource");
			mPlayer.setDataSource(filePath);
		}
		mCurIndex = index;
		sendPlayIndex();
		sendID3Title();
		sendID3Artist();
		sendID3Album();
		return true;
	}

	@Override
	public boolean onPlayImage(FileUtils fileUtils, String filePath, int index) {
		Debug.i(TAG, "onPlayImage, path: " + filePath + ", mCurPlayPath: " + mCurPlayPath + ", index: " + index);
		mCurIndex = index;
		onMediaListen(2, index);
		return true;
	}
	
	@Override
	public void onDeleteFile(FileUtils fileUtils, int deleteIndex) {
		Debug.i(TAG, "onPlayImage, index: " + deleteIndex);
		// Reacts only when the deleted entry is the one playing in the active list: repeat mode 1
		// stops, any other mode moves on from the start of the next entry.
		if(fileUtils == mCurMediaUtils && fileUtils.getMediaData().getCurListIndex() == deleteIndex) {
			if(getRepeatMode() == 1) {
				stop();
			} else {
				fileUtils.getMediaData().setPosition(1);
				if(mCustom.useOneRepeateMode()) {
					fileUtils.next(1, false, mRepeatMode, mRandomMode);
				} else {
					fileUtils.next(1, false);
				}
				
			}
		}
		
		// Packs the device code into the high bits and the low 8 bits of the index; for example,
		// device 3 and index 5 give 0x305 (773), while index 261 would also give 5 in its low
		// byte.
		onMediaListen(21, (getDevTypeByFileUtils(fileUtils) << 8) | (deleteIndex & 0xFF));
	}

	@Override
	public void onDeleteAllFile(FileUtils fileUtils) {
		Debug.i(TAG, "onDeleteAllFile");
		if(fileUtils == mCurMediaUtils) {
			stop();
		}
		onMediaListen(22, getDevTypeByFileUtils(fileUtils));
	}
	
	@Override
	public void onLoadCompleted(FileUtils fileUtils) {
		Debug.i(TAG, "onLoadCompleted");
		onMediaListen(20, getDevTypeByFileUtils(fileUtils));
	}
	
	/* ****************************************************************** */
	/* audio control about */
	@Override
	public void playDeafult(boolean isNeedSetDevice) {
		// arg1 is 1 when the device must be set again; the last argument is only the unused obj
		// slot.
		sendMsg(MSG_PLAY_DEFAULT, isNeedSetDevice?1:0, 0, 0);
	}

	@Override
	public void playPause() {
		mIsCanPlay = true;
		sendEmptyMsg(MSG_PLAY_PAUSE, 0);
	}

	@Override
	public void play() {
		mIsCanPlay = true;
		sendEmptyMsg(MSG_PLAY, 0);
	}

	@Override
	public void pause() {
		sendEmptyMsg(MSG_PAUSE, 0);
		
	}

	@Override
	public void stop() {
		sendEmptyMsg(MSG_STOP, 0);
		
	}

	@Override
	public void playNext() {
		mIsCanPlay = true;
		mNextDirection = 1;
		exeNext(1, 0);
	}
	
	/**
	 * Clears any pending next and previous so only the newest direction runs, and resets the
	 * position so the next track starts at the beginning. User skips pass no delay, and error
	 * retries pass 3000 ms.
	 */
	protected void exeNext(int dir, long delay) {
		Log.d(TAG, "exeNext, direct: " + dir + ", delay: " + delay);
		if(mHandler != null) {
			if(mCurMediaUtils != null) {
				mCurMediaUtils.getMediaData().setPosition(1);
			}
			mHandler.removeMessages(MSG_PLAY_PREV);
			mHandler.removeMessages(MSG_PLAY_NEXT);
			if(dir == 1) {
				mHandler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, delay);
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_PLAY_PREV, delay);
			}
		}
	}

	@Override
	public void playPrevious() {
		mIsCanPlay = true;
		mNextDirection = 0;
		exeNext(0, 0);
	}

	@Override
	public void seek(int pos) {
		// The target position travels in the Bundle under "position", which MSG_SEEK reads;
		// sendMsg drops any seek still pending, so quick drags collapse to the last one.
		Message msg = Message.obtain();
		msg.what = MSG_SEEK;
		Bundle data = new Bundle();
		data.putInt("position", pos);
		msg.setData(data);
		sendMsg(msg, 0);
		
	}

	@Override
	public void switchRepeatMode() {
		Log.d(TAG, "switchRepeatMode");
		// In one-repeat mode it cycles 1→2→3→4→1, turns random off, notifies, pushes state to the
		// MCU and saves. A value outside 1..4 stays unchanged. Otherwise the active list cycles
		// its own mode.
		if(mCustom.useOneRepeateMode()) {
			mRandomMode = 0;
			switch(mRepeatMode) {
			case 1 :
				mRepeatMode = 2;
				break;
			case 2 :
				mRepeatMode = 3;
				break;
			case 3 :
				mRepeatMode = 4;
				break;
			case 4:
				mRepeatMode = 1;
				break;
			}
			onMediaListen(7, 0);
			sendPlayState();
			commitRepeatShuffle();
		} else if(mCurMediaUtils != null) {
			mCurMediaUtils.switchRepeatMode();
		}
	}

	@Override
	public void setRepeatMode(int repeat) {
		Log.d(TAG, "setRepeatMode, repeat: " + repeat);
		if(mCustom.useOneRepeateMode()) {
			// Choosing a repeat mode in one-repeat mode also turns random off, the same as
			// switchRepeatMode.
			mRandomMode = 0;
			mRepeatMode = repeat;
			onMediaListen(7, 0);
			sendPlayState();
			commitRepeatShuffle();
		} else if(mCurMediaUtils != null) {
			mCurMediaUtils.setRepeatMode(repeat);
		}
	}
	
	@Override
	public int getRepeatMode() {
		// Falls back to the field when there is no list to ask, including when mCurDeviceType is
		// -1.
		if(mCustom.useOneRepeateMode()) {
			return mRepeatMode;
		}
		if(getCurMediaData() == null) return mRepeatMode;
		return getCurMediaData().getRepeatMode();
	}
	
	@Override
	public void switchRandomMode() {
		Log.d(TAG, "switchRandomMode");
		if(mCustom.useOneRepeateMode()) {
			// Cycles 0→1→2→0; any other value stays as it is but is still sent and saved.
			switch (mRandomMode) {
			case 0:
				mRandomMode = 1;
				break;
			case 1:
				mRandomMode = 2;
				break;
			case 2:
				mRandomMode = 0;
				break;
			default:
				break;
			}
			onMediaListen(7, 0);
			sendPlayState();
			commitRepeatShuffle();
		} else if(mCurMediaUtils != null) {
			mCurMediaUtils.switchRandomMode();
		}
	}

	@Override
	public void setRandomMode(int random) {
		Log.d(TAG, "setRandomMode, random: " + random);
		if(mCustom.useOneRepeateMode()) {
			mRandomMode = random;
			onMediaListen(7, 0);
			sendPlayState();
			commitRepeatShuffle();
		} else if(mCurMediaUtils != null) {
			mCurMediaUtils.setRandomMode(random);
		}else {
			Log.w(TAG, "setRandomMode, random: " + random);
		}
	}

	@Override
	public int getRandomMode() {
		if(mCustom.useOneRepeateMode()) {
			return mRandomMode;
		}
		if(getCurMediaData() == null) return mRandomMode;
		return getCurMediaData().getRandom();
	}
	
	@Override
	public void selectListIndex(int index) {
		Debug.i(TAG, "selectListIndex index = " + index);
		mIsCanPlay = true;
		Message msg = Message.obtain();
		msg.what = MSG_SELECT_LIST_INDEX;
		msg.arg1 = index;
		sendMsg(msg, 0);
	}
	
	@Override
	public void selectFolderIndex(int index) {
	}

	@Override
	public void folderBack() {
	}

	@Override
	public boolean isPlaying() {
		// Guarding with isPreared means a released or reset player is always reported as not
		// playing.
		if(mPlayer.isPreared()) {
			return mPlayer.isPlaying();
		}
		return false;
	}
	
	@Override
	public int getCurDeviceType() {
		// Detects a device removed without an unmount event and clears the stored type, so the
		// next start does not restore a missing device.
		if(mCurDeviceType != -1 && !MediaDeviceManager.isDeviceExist(mCurDeviceType)) {
			mCurDeviceType = -1;
			mShared.edit().putInt(DEVICE_TYPE, mCurDeviceType).commit();
		}
		Debug.v(TAG, "getCurDeviceType, mCurDeviceType: " + mCurDeviceType);
		return mCurDeviceType;
	}
	
	@Override
	public boolean isDeviceExists(int deviceType) {
		return MediaDeviceManager.isDeviceExist(deviceType);
	}

	@Override
	public FileUtils getCurFileUtils() {
		return getDeviceFileUtils(mCurDeviceType);
	}
	
	@Override
	public FileUtils getDeviceFileUtils(int deviceType) {
		Debug.v(TAG, "getDeviceFileUtils, deviceType: " + deviceType);
		if(0 == deviceType) {
			return mFlashMediaUtils;
		} else if(1 == deviceType) {
			return mSD1MediaUtils;
		} else if(2 == deviceType) {
			return mSD2MediaUtils;
		} else if(3 == deviceType) {
			return mUsb1MediaUtils;
		} else if(4 == deviceType) {
			return mUsb2MediaUtils;
		} else if(10 == deviceType) {
			return mAllMediaUtils;
		} else if(11 == deviceType) {
			return mColMediaUtils;
		}
		return null;
	}

	@Override
	public MediaData getCurMediaData() {
		// Without an active list it falls back on the stored device type; for -1 or an unknown
		// code this gives null.
		if(mCurMediaUtils == null) {
			return getDeviceMediaData(mCurDeviceType);
		}
		return mCurMediaUtils.getMediaData();
	}
	
	@Override
	public MediaData getDeviceMediaData(int deviceType) {
		Debug.v(TAG, "getDeviceMediaData, deviceType: " + deviceType);
		if(0 == deviceType) {
			return mFlashMediaUtils.getMediaData();
		} else if(1 == deviceType) {
			return mSD1MediaUtils.getMediaData();
		} else if(2 == deviceType) {
			return mSD2MediaUtils.getMediaData();
		} else if(3 == deviceType) {
			return mUsb1MediaUtils.getMediaData();
		} else if(4 == deviceType) {
			return mUsb2MediaUtils.getMediaData();
		} else if(10 == deviceType) {
			return mAllMediaUtils.getMediaData();
		} else if(11 == deviceType){
			return mColMediaUtils.getMediaData();
		}
		return null;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void sendCmd(int cmd, int arg) {
		switch(cmd) {
		case 904:
			sendID3Title();
			sendID3Artist();
			sendID3Album();
			break;
		}
	}
	
	public boolean isCanPlay() {
		boolean ret = false;
		if(Custom.getInstance().isDirectPlay()) {
			ret = true;
		} else {
			ret = mIsCanPlay;
		}
		Log.d(TAG, "isCanPlay, ret: " + ret);
		return ret;
	}
	
	public void setCanPlay(boolean isCanPlay) {
		mIsCanPlay = isCanPlay;
	}

	/* ****************************************************************** */
	/* MultiPlayer callback about */
	@Override
	public void onPrepare() {
		// Player callbacks may come on another thread, so each one only queues a message and the
		// work runs in handleMsg.
		sendEmptyMsg(MSG_PREPARE, 0);
	}

	
	@Override
	public void onCompletion() {
		Debug.i(TAG, "onCompletion");
		// The tick is cancelled at once so no further position reports go out for the finished
		// track before MSG_COMPLETION runs.
		removeMsg(MSG_TIME);
		sendEmptyMsg(MSG_COMPLETION, 0);
	}
	
	@Override
	public void onSeekCompletion() {
		Debug.i(TAG, "onSeekCompletion");
		sendEmptyMsg(MSG_TIME, 1000);
	}
	
	@Override
	public void onError() {
		Debug.i(TAG, "onError");
		removeMsg(MSG_TIME);
		sendEmptyMsg(MSG_ERROR, 0);
	}

	@Override
	public void onIOException() {
		Debug.i(TAG, "onIOException");
		sendEmptyMsg(MSG_EXCEPTION, 0);
	}
	
	public void onFileNotFound() {
		Debug.i(TAG, "onFileNotFound");
		sendEmptyMsg(MSG_FILE_NOT_FOUND, 0);
	}
	
	@Override
	public void onSurfaceCreated() {
		Debug.i(TAG, "onSurfaceCreated");
	}
	
	@Override
	public void onSurfaceDestroyed() {
		Debug.i(TAG, "onSurfaceDestroyed");
	}
	
	/* ****************************************************************** */
	/* other about */
	private void handleVoiceCmd(int cmd, String txt) {
		boolean isSend = true;
		int success = 1;
		int describe = 0;
 		// Maps voice commands to queued actions or mode changes. The short delays let sendEmptyMsg
 		// collapse repeats. Each known command broadcasts success with its own reply code; unknown
 		// commands send nothing.
 		switch(cmd) {
 		case 40:
 			sendEmptyMsg(MSG_PAUSE, 100);
 			describe = 104;
 			break;
 		case 41:
 			sendEmptyMsg(MSG_PLAY, 100);
 			describe = 105;
 			break;
 		case 42:
 			// Sets the direction first, so a failure on the new track retries the skip the same
 			// way.
 			mNextDirection = 1;
 			sendEmptyMsg(MSG_PLAY_NEXT, 300);
 			describe = 106;
 			break;
 		case 43:
 			mNextDirection = 0;
 			sendEmptyMsg(MSG_PLAY_PREV, 300);
 			describe = 107;
 			break;
 		case 50:
			setRandomMode(1);
			describe = 108;
			break;
		case 51:
			setRepeatMode(2);
			describe = 109;
			break;
		case 52:
			setRepeatMode(3);
			describe = 110;
			break;
		case 53:
			setRepeatMode(1);
			describe = 111;
			break;
 		default:
 			success = 0;
 			isSend = false;
 			break;
 		}
 		if(isSend) {
 			sendResultBroadcast(success, describe);
 		}
 		Log.v(TAG, "handleVoiceCmd, cmd: " + cmd + ", success: " + success + ", describe: " + describe + ", isSend: " + isSend);
	}
	
	/**
	 * Sends the voice command outcome as a broadcast carrying a result code and a reply code.
	 */
	public void sendResultBroadcast(int success, int describe) {
		String MEDIA_RESULT_ACTION = "com.jsbdtek.result.action";
		Intent intent = new Intent(MEDIA_RESULT_ACTION);
		intent.putExtra("resultCode", success);
		intent.putExtra("resultDescribe", describe);
		mContext.sendBroadcast(intent);
	}
	
	
	
	/**
	 * Builds one status byte: bit 0 is 1 when not playing, bits 1-2 hold repeat (mode 1 gives 2,
	 * mode 3 gives 3, mode 4 gives 1, others 0), bit 3 is set for random mode 1, and bit 4 copies
	 * bit 0. For example, stopped with repeat 3 and random 1 gives 1|6|8|16 = 31.
	 */
	private void sendPlayState() {
		Log.v(TAG, "sendPlayState");
		//1. is play
		int isPlay = isPlaying() ? 0 : 1;
		//2. repeat
		int repeat = 0;
		if(mRepeatMode == 1) {
			repeat = 2;
		} else if(mRepeatMode == 3) {
			repeat = 3;
		} else if(mRepeatMode == 4) {
			repeat = 1;
		}
		repeat = repeat << 1;

		//3. shuffle
		int shuffle = (mRandomMode == 1? 1:0) << 3;
		
		int no = (isPlaying() ? 0 : 1) << 4; 
		
		byte[] array = new byte[1];
		array[0] = (byte) (isPlay | repeat | shuffle | no);
		sendDataToMcu(901, array);
	}
	
	/**
	 * Splits the stored millisecond position into hours, minutes and seconds; for example, 3725000
	 * ms is 3725 s, giving bytes 1, 2, 5.
	 */
	private void sendPlayTime() {
		long time = mCurMediaUtils.getMediaData().getPosition() / 1000;
		byte[] array = new byte[3];
		array[0] = (byte) (time / 3600);
		array[1] = (byte) (time / 60 % 60);
		array[2] = (byte) (time % 60);
		sendDataToMcu(902, array);
	}
	
	/**
	 * Scan state 1 becomes 8 in the status byte; any other state sends 0.
	 */
	private void sendDeviceState(int scanState) {
		byte[] array = new byte[1];
		array[0] = (byte) (scanState == 1 ? 8 : 0);
		sendDataToMcu(921, array);
	}
	
	private void sendPlayIndex() {
		Log.v(TAG, "sendPlayIndex");
		int index = mCurIndex;
		// Sends nothing unless mCurIndex falls inside the active list; the index goes out high
		// byte first, so 300 is sent as 0x01, 0x2C.
		if(index < 0 || index >= mCurMediaUtils.getMediaList().size()) return;
		byte[] array = new byte[2];
		array[0] = (byte) (index >> 8);
		array[1] = (byte)index;
		sendDataToMcu(903, array);
	}
	
	private static final int ID3_LENGTH = 60;
	private void sendID3Title() {
		int index = mCurIndex;
		// Encodes the title with CODEC and cuts it to at most ID3_LENGTH bytes; a null or empty
		// title still sends the encoding of "" so the MCU clears its old text.
		if(index < 0 || index >= mCurMediaUtils.getMediaList().size()) return;
		String title = mCurMediaUtils.getMediaList().get(index).getTitle();
		Log.d(TAG, "sendID3Title, title: " + title);
		byte[] sendBytes = null;
		if(title != null && !title.isEmpty()) {
			try {
				byte[] id3Byte = HkTools.getBytes(title, CODEC);
				if(id3Byte.length > ID3_LENGTH) {
					sendBytes = new byte[ID3_LENGTH];
					System.arraycopy(id3Byte, 0, sendBytes, 0, ID3_LENGTH);
				} else {
					sendBytes = new byte[id3Byte.length];
					System.arraycopy(id3Byte, 0, sendBytes, 0, id3Byte.length);
				}
				sendDataToMcu(904, sendBytes);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else {
			Log.w(TAG, "sendID3Title, title is null");
			sendBytes = HkTools.getBytes("", CODEC);
			sendDataToMcu(904, sendBytes);
		}
	}
	
	private void sendID3Artist() {
		int index = mCurIndex;
		// Same bounds check, encoding and 60-byte cut as sendID3Title, sent under command 905.
		if(index < 0 || index >= mCurMediaUtils.getMediaList().size()) return;
		String artist = mCurMediaUtils.getMediaList().get(index).getAritist();
		Log.d(TAG, "sendID3Artist, artist: " + artist);
		byte[] sendBytes = null;
		if(artist != null && !artist.isEmpty()) {
			try {
				byte[] id3Byte = HkTools.getBytes(artist, CODEC);
				if(id3Byte.length > ID3_LENGTH) {
					sendBytes = new byte[ID3_LENGTH];
					System.arraycopy(id3Byte, 0, sendBytes, 0, ID3_LENGTH);
				} else {
					sendBytes = new byte[id3Byte.length];
					System.arraycopy(id3Byte, 0, sendBytes, 0, id3Byte.length);
				}
				sendDataToMcu(905, sendBytes);
			}catch(Exception e) {
				e.printStackTrace();
			}
		} else{
			Log.w(TAG, "sendID3Artist, artist is null");
			sendBytes = HkTools.getBytes("", CODEC);
			sendDataToMcu(905, sendBytes);
		}
	}
	
	private void sendID3Album() {
		int index = mCurIndex;
		// Same bounds check, encoding and 60-byte cut as sendID3Title, sent under command 906.
		if(index < 0 || index >= mCurMediaUtils.getMediaList().size()) return;
		String album = mCurMediaUtils.getMediaList().get(index).getAlbum();
		Log.d(TAG, "sendID3Album, album: " + album);
		byte[] sendBytes = null;
		if(album != null && !album.isEmpty()) {
			try {	
				byte[] id3Byte = HkTools.getBytes(album, CODEC);
				if(id3Byte.length > ID3_LENGTH) {
					sendBytes = new byte[ID3_LENGTH];
					System.arraycopy(id3Byte, 0, sendBytes, 0, ID3_LENGTH);
				} else {
					sendBytes = new byte[id3Byte.length];
					System.arraycopy(id3Byte, 0, sendBytes, 0, id3Byte.length);
				}
				sendDataToMcu(906, sendBytes);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.w(TAG, "sendID3Album, album is null");
			sendBytes = HkTools.getBytes("", CODEC);
			sendDataToMcu(906, sendBytes);
		}
	}
	
	/**
	 * Last play state pushed by the polling thread; only the polling thread reads and writes it.
	 */
	boolean lastPlaySysOfSend = false;
	/**
	 * Polls once a second for the object's lifetime: the status byte goes to the MCU only when
	 * playing changes, and the time goes every second while playing. The loop ends only if the
	 * thread is interrupted.
	 */
	private void createSendId3Thread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(!Thread.interrupted()) {
					if(mCurMediaUtils != null) {
						if(isPlaying() != lastPlaySysOfSend) {
							lastPlaySysOfSend = isPlaying();
							sendPlayState();
						}
						if(isPlaying()) {
							sendPlayTime();
						}
					}
					try {
						Thread.sleep(1000);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	void sendDataToMcu(int cmd, byte[] data) {
		HkMain.getInstance().getMcuMode().sendDataToMcu(cmd, data);
	}
	
	/**
	 * Reverse of getDeviceFileUtils, matched by identity; used to tag listener events with a
	 * device code, and -1 means the list was not recognized.
	 */
	public int getDevTypeByFileUtils(FileUtils fileUtils) {
		if(mFlashMediaUtils == fileUtils) {
			return 0;
		} else if(mSD1MediaUtils == fileUtils) {
			return 1;
		} else if(mSD2MediaUtils == fileUtils) {
			return 2;
		} else if(mUsb1MediaUtils == fileUtils) {
			return 3;
		} else if(mUsb2MediaUtils == fileUtils) {
			return 4;
		} else if(mAllMediaUtils == fileUtils) {
			return 10;
		} else if(mColMediaUtils == fileUtils) {
			return 11;
		}
		return -1;
	}
	
	class MediaHandler extends Handler {
		MediaHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	}
	
	
	MediaDeviceManager.IDeviceState mDeviceState = new MediaDeviceManager.IDeviceState() {
		@Override
		public void onDeviceState(boolean isAdd, String devPath) {
			Debug.v(TAG, "onDeviceState, isMounted:" + isAdd + ", path: " + devPath + ", mCurDeviceType: " + mCurDeviceType);
			if(isAdd) {
				FileUtils fileUtils = null;
				// Flash mounts load and become current but send no mount action, unlike the SD and
				// USB paths.
				if(devPath.equals(mCustom.getFlashPath())) {
					fileUtils = mFlashMediaUtils;
				}else if(devPath.equals(mCustom.getSd1Path())) {
					onMediaListen(11, 0);
					fileUtils = mSD1MediaUtils;
				}else if(devPath.equals(mCustom.getSd2Path())) {
					onMediaListen(12, 0);
					fileUtils = mSD2MediaUtils;
				}else if(devPath.equals(mCustom.getUsb1Path())) {
					onMediaListen(13, 0);
					fileUtils = mUsb1MediaUtils;
				}else if(devPath.equals(mCustom.getUsb2Path())) {
					onMediaListen(14, 0);
					fileUtils = mUsb2MediaUtils;
				}
				if(fileUtils != null) {
					fileUtils.loadFileList(devPath);
					onMediaListen(0, (fileUtils.getMediaData().getDeviceType()<<8) | 3);
					mCurDeviceType = MediaDef.DeviceType.getDeviceType(devPath);
					setDeviceType(mCurDeviceType);
				}
			}else {
				mErrorCnt = 0;
				// The player is reset only when the removed device is the one playing; unmounting
				// any other device leaves playback running.
				if(mCurMediaUtils != null && mCurDeviceType == MediaDef.DeviceType.getDeviceType(devPath)) {
					mPlayer.reset();
					mCurDeviceType = -1;
					onMediaListen(15, mCurDeviceType);
					mShared.edit().putInt(DEVICE_TYPE, mCurDeviceType).commit();
				}
				if(devPath.equals(mCustom.getFlashPath())) {
					//nothing
				}else if(devPath.equals(mCustom.getSd1Path())) {
					mSD1MediaUtils.clear();
					onMediaListen(11, 1);
				}else if(devPath.equals(mCustom.getSd2Path())) {
					mSD2MediaUtils.clear();
					onMediaListen(12, 1);
				}else if(devPath.equals(mCustom.getUsb1Path())) {
					mUsb1MediaUtils.clear();
					onMediaListen(13, 1);
				}else if(devPath.equals(mCustom.getUsb2Path())) {
					mUsb2MediaUtils.clear();
					onMediaListen(14, 1);
				}
			}
		}
		
		// Stores the scan state on the matching list, and state 3 loads its files. The listener
		// gets the device code shifted left 8 bits ORed with the state; for example, device 1 in
		// state 3 gives 0x103. The MCU also gets the scan status byte.
		public void onScanState(int scanState, String devPath) {
			FileUtils fileUtils = null;
			if(devPath.equals(mCustom.getFlashPath())) {
				fileUtils = mFlashMediaUtils;
			}else if(devPath.equals(mCustom.getSd1Path())) {
				fileUtils = mSD1MediaUtils;
			}else if(devPath.equals(mCustom.getSd2Path())) {
				fileUtils = mSD2MediaUtils;
			}else if(devPath.equals(mCustom.getUsb1Path())) {
				fileUtils = mUsb1MediaUtils;
			}else if(devPath.equals(mCustom.getUsb2Path())) {
				fileUtils = mUsb2MediaUtils;
			}
			if(fileUtils != null) {
				fileUtils.setScanState(scanState);
				if(scanState == 3) {
					fileUtils.loadFileList(devPath);
				}
			}
			onMediaListen(0, (MediaDef.DeviceType.getDeviceType(devPath)<<8) | scanState);
			sendDeviceState(scanState);
		}
	};
}
