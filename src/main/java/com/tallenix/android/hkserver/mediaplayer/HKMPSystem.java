/*
 * Plays audio, video and images from removable storage, keeping one MediaUtils per device type (1,
 * 3, 4, 5, 6) plus a camera replay helper, with curMediaType naming the current source and one
 * MultiPlayer shared by all of them. Most public calls post messages to MediaHandler, which runs
 * on its own HandlerThread and handles playback, scanning, error retries and device checks one at
 * a time. The MediaUtils helpers call back through the PlayCallback methods to load their chosen
 * files into the player. Results go out through doListener to the ModelListener and as byte
 * packets through sendDataToMcu. Mount and eject events start ScanThreads and delayed removal
 * checks, and a second background thread reports play state and time to the MCU every second.
 */
package com.tallenix.android.hkserver.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScanner;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.autochips.media.AtcMediaPlayer;
import com.tallenix.android.hkoslib.hkOSLib;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.ModelListener;
import com.tallenix.android.hkserver.manager.MySurfaceView;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.mediaplayer.MPModeData.FileType;
import com.tallenix.android.hkserver.mediaplayer.MPModeData.MediaState;
import com.tallenix.android.hkserver.mediaplayer.MPModeData.RepeatMode;
import com.tallenix.android.hkserver.mediaplayer.MPModeData.ScanState;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Implements both callback interfaces so the device helpers and the camera helper hand their
 * chosen files back here to be played.
 */
public class HKMPSystem implements MediaUtils.PlayCallback, CameraMediaUtils.CameraReplayCallback {
    
	/**
	 * Set on the media thread once its looper is ready and null until then; onPlayVideo reaches
	 * setNeedResumeVideo through it.
	 */
	public static HKMPSystem self = null;
	
	final static String TAG = "haoke.media.HKMPSystem.abc";

	/**
	 * Player result codes; they arrive on the same MediaHandler as the MEDIA_MSG_ codes below, so
	 * every what value in this class must stay distinct.
	 */
	static final int PLAY_COMPLETION = 0;
	static final int PLAY_PREPARED = 1;
	static final int PLAY_ERROR = 2;
	static final int PLAY_EXCEPTION_IO = 3;
	static final int PLAY_EXCEPTION_ILLEGAL_ARGUE = 4;
	static final int PLAY_HANDLE_ERROR = 5;
	static final int PLAY_SEEK_COMPLETED = 6;
	static final int PLAY_VIDEO_STOPED = 7;

	public final boolean mStopVideo = true;
	public final boolean mStopMusicIfPlayImage = true;

	/**
	 * Tags, times and artwork of the current audio or video, reset on each source change and read
	 * by the getters and the MCU senders.
	 */
	AVDataBean mAVDataBean;
	ImageDataBean mImageDataBean;

	/**
	 * The one player shared by every device; switching source resets it rather than creating a new
	 * one.
	 */
	MultiPlayer mPlayer;

	CameraMediaUtils mCameraUtils;
	/**
	 * One helper per device type: 3, 4 and 5 for the USB paths, 1 for the SD1 path and 6 for the
	 * flash path, the same mapping getMediaUtils and getCurMediaUtils use.
	 */
	MediaUtils mUSBUtils;
	MediaUtils mUSB2Utils;
    MediaUtils mUSB3Utils;
	MediaUtils mSDUtils;
	MediaUtils mFlashUtils = null;

	Context mContext;
	AudioManager mAudioManager;

	/**
	 * Counts of errors and exceptions since the last prepared file; each allows five automatic
	 * skips before playback gives up, and handlePrepared clears both.
	 */
	int playExceptionCount = 0;
	int playErrorCount = 0;
	
	public boolean mResumeVideo = false;

	McuMode mMcuMode;
	ModelListener mDataListener;
	
	
	HKLyricsync mHKLyricsync;
	/**
	 * Last lyric line index reported through doListener; -1 makes the next audio time update
	 * report the line again.
	 */
	static int tempLrcIndex = -1;
	
	/**
	 * 0 plays forward and 1 backward; kept so that an error or completion retry moves in the
	 * direction last chosen.
	 */
	private int AVNextDirection = 0;


	/**
	 * 0 means no source, 1, 3, 4, 5 and 6 are device types, and 10 is camera replay; most methods
	 * find their MediaUtils from this value.
	 */
	private int curMediaType = 0;
	
	private Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * Path last handed to the player; empty means nothing is loaded, and onPlayAudio and
	 * onPlayVideo compare against it to restart a file without loading it again.
	 */
	private String mCurPlayPath = "";
	
	/**
	 * Call state; isBtCalling treats 4, 5 and 6 as a call in progress.
	 */
	private int mBtCallState = 0;
	
	private boolean mCbmForbidFlag = false;
	
	/**
	 * Pending voice order for playDefault: 11, 20 and 30 start the audio, image or video list,
	 * while 1, 2 and 3 select mOrderIndex in that list; playDefault clears the order after use.
	 */
	private int mSrOrder = 0;
	private int mOrderIndex = 0;
	
	private boolean mIsNaviFornt = false;
	private boolean mIsReverse = false;
	
	private boolean mNeedResumeVideo = true;
	
	/**
	 * Set when a list ends or retries run out; checkMediaState then also reports 22 when nothing
	 * is left to play.
	 */
	private boolean mIsListCompleted = false;
	
	/**
	 * Scan mode: while on, readPlayPosition moves to the next track after mScanTime seconds, so 10
	 * gives a threshold of 10000 ms.
	 */
	private boolean mIsScanning = false;
	private int mScanTime = 10;
	
	/**
	 * Set whenever a user action asks for playback and cleared on pause or source change;
	 * isCanPlay returns it unless direct play is configured.
	 */
	private boolean mIsCanPlay = false;
	
	public MediaHandler mMediaHandler;
	
	
	private static String CODEC = "UTF-8";
	
	private static final String UNKNOWN = "<unknown>";
	
	/**
	 * Column order matters: getAudioID3 reads the title at 3, the artist at 1 and the album at 2.
	 */
	private String[] mCursorCols = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.IS_PODCAST,
            MediaStore.Audio.Media.BOOKMARK    
            }; 
	
	/**
	 * Handler message codes; the public ones, MEDIA_MSG_VOICE_CMD and MEDIA_MSG_CBM_RESUME, can be
	 * posted by other classes through getMediaHandler.
	 */
	private static final int MEDIS_MSG_PLAY_FOLDER = 101;
	private static final int MEDIA_MSG_PLAY_AUDIOLIST = 105;
	private static final int MEDIA_MSG_PLAY_VIDEOLIST = 106;
	private static final int MEDIA_MSG_PLAY_IMAGELIST = 107;
	
	private static final int MEDIA_MSG_PLAY_START = 111;
	private static final int MEDIA_MSG_PLAY_PAUSE = 112;
	private static final int MEDIA_MSG_PLAY_SEEK = 113;
	private static final int MEDIA_MSG_READ_POSITION = 114;
	private static final int MEDIA_MSG_AVPLAY_NEXT = 115;
	private static final int MEDIA_MSG_IMAGE_NEXT = 116;
	
	private static final int MEDIA_MSG_MP_RELEASE = 121;
	
	private static final int MEDIA_MSG_START_SCAN = 151;
	
	private static final int MEDIA_MSG_PLAY_DEFAULT = 152;
	private static final int MEDIA_MSG_RESUME_PLAY = 153;
	
	private static final int MEDIA_MSG_CAMERA_MEDIA_INIT = 160;
	private static final int MEDIA_MSG_CAMERA_MEDIA_SELECT = 161;
	private static final int MEDIA_MSG_CAMERA_MEDIA_NEXT = 162;
	
	public static final int MEDIA_MSG_VOICE_CMD = 163;
	
	public static final int MEDIA_MSG_CBM_RESUME = 164;

	private static final int MEDIA_MSG_EXTRACT_ID3 = 165;
	private static final int MEDIA_MSG_SET_MEDIA_TYPE = 166;

	/**
	 * Delayed removal checks, one per device type that can be checked; getCheckMsgID maps device
	 * types to them.
	 */
	private static final int MEDIA_MSG_CHECK_SD1_EXITS = 167;
	private static final int MEDIA_MSG_CHECK_USB1_EXITS = 168;
	private static final int MEDIA_MSG_CHECK_USB2_EXITS = 169;
	private static final int MEDIA_MSG_CHECK_USB3_EXITS = 170;

	/**
	 * A removal check waits 1000 ms between tries and starts with a counter of 6, giving at most
	 * six runs before the eject.
	 */
	private static final int CHECK_DELAY_TIME = 1000;
	private static final int CHECK_DELAY_TIMES = 6;
	
	/**
	 * Builds every device helper and the player, but mMediaHandler only exists once
	 * onLooperPrepared runs on the new thread, so nothing may be posted before that;
	 * doListener(10, 0) reports that moment to the listener.
	 */
	public HKMPSystem(Context context, ModelListener listener, McuMode mcuMode) {

		mContext = context;
		mDataListener = listener;
		mMcuMode = mcuMode;
		
		ImageUtils.getInstance(context);
		
		mCameraUtils = new CameraMediaUtils(this);

		mUSBUtils = new MediaUtils(mContext, (byte) 3);
		mUSBUtils.setPlayCallback(this);

		mUSB2Utils = new MediaUtils(mContext, (byte) 4);
		mUSB2Utils.setPlayCallback(this);

		mUSB3Utils = new MediaUtils(mContext, (byte) 5);
		mUSB3Utils.setPlayCallback(this);

		mSDUtils = new MediaUtils(mContext, (byte) 1);
		mSDUtils.setPlayCallback(this);

		mFlashUtils = new MediaUtils(mContext, (byte) 6);
		mFlashUtils.setPlayCallback(this);
		
		// All MediaHandler work runs on this looper thread.
		MediaThread mt = new MediaThread("MediaHandleThread");
		mt.start();

		mAVDataBean = new AVDataBean(FileType.OTHER, null);
		mImageDataBean = new ImageDataBean(FileType.OTHER, null);

		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		
		mPlayer = new MultiPlayer(mContext, this);
		
		// Starts the once-a-second MCU reporter, which reads curMediaType and the player from its
		// own thread.
		createSendId3Thread();
		mHKLyricsync = new HKLyricsync();
	}
	
	/**
	 * Looper thread whose onLooperPrepared publishes mMediaHandler and self and then reports event
	 * 10.
	 */
	class MediaThread extends HandlerThread {
		
		public MediaThread(String name) {
			super(name);
		}
		
		@Override
		protected void onLooperPrepared() {
			mMediaHandler = new MediaHandler(getLooper());
			self = HKMPSystem.this;
			doListener(10, 0);
		}
	}
	
	/**
	 * Runs every posted request one at a time on the media thread, so changes to the player and to
	 * the per-device state happen in posting order.
	 */
	class MediaHandler extends Handler {

		public MediaHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Resolved per message from curMediaType when the message is handled, so a message
			// posted before a source change acts on the new source.
			MediaUtils obj = getCurMediaUtils();

			switch (msg.what) {

			case PLAY_COMPLETION:
				Log.i(TAG, "PLAY_COMPLETION");
				handleCompletion();
				break;
			case PLAY_PREPARED:
				Log.i(TAG, "PLAY_PREPARED");
				handlePrepared();
				break;
			case PLAY_ERROR:
				Log.i(TAG, "PLAY_ERROR");
				handleError();
				break;
			case PLAY_EXCEPTION_IO:
				Log.i(TAG, "PLAY_EXCEPTION_IO");
				handleException(0);
				break;
			case PLAY_EXCEPTION_ILLEGAL_ARGUE:
				Log.i(TAG, "PLAY_EXCEPTION_ILLEGAL_ARGUE");
				handleException(0);
				break;
			// A reported handle error is treated like a normal completion and moves on to the next
			// file.
			case PLAY_HANDLE_ERROR:
				Log.i(TAG, "********************PLAY_HANDLE_ERROR");
				handleCompletion();
				break;
			// Clearing the path makes the next play of the same file set the data source again;
			// with a source active, the saved position is kept so the file can resume there.
			case PLAY_VIDEO_STOPED:
				mCurPlayPath = "";
				if(curMediaType != 0)
					setNeedSeek(true);
				break;

			case MEDIS_MSG_PLAY_FOLDER:

				if (obj != null)
					obj.folderSelectId(msg.arg1);

				break;

			case MEDIA_MSG_PLAY_AUDIOLIST:

				if (obj != null) {
					
					// The saved position of the old file is replaced with 1 before a new list
					// entry is chosen; the same step comes before the other track changes in this
					// class.
					obj.updatePlayPosition(1);
					obj.audioListSelectId(msg.arg1);
				}

				break;

			case MEDIA_MSG_PLAY_VIDEOLIST:

				if (obj != null) {
					
					obj.updatePlayPosition(1);
					obj.videoListSelectId(msg.arg1);
				}
				break;
				
			case MEDIA_MSG_PLAY_IMAGELIST:
				
				if (obj != null) {
					obj.imageListSelectId(msg.arg1);
				}
				break;


			case MEDIA_MSG_AVPLAY_NEXT:
				Log.i(TAG, "MEDIA_MSG_AVPLAY_NEXT");
				// Skipped once the current device is no longer mounted, so a delayed next message
				// left over from an eject does nothing; arg2 == 1 becomes AVNext's second
				// argument, and handleCompletion sends 0 there after a clean finish.
				if (obj != null && isDeviceExists(curMediaType)) {
					
					obj.updatePlayPosition(1);
					obj.AVNext(msg.arg1, msg.arg2 == 1);
					
				}
				break;
				
			case MEDIA_MSG_IMAGE_NEXT:
				
				if (obj != null) {
					obj.imageNext(msg.arg1);
				}
				break;
			case MEDIA_MSG_PLAY_NEXT:
			case MEDIA_MSG_PLAY_PREV:
				// PLAY_NEXT maps to direction 0 and PLAY_PREV to 1.
				AVPlayNext(msg.what == MEDIA_MSG_PLAY_NEXT ? 0 : 1);
				break;
			case MEDIA_MSG_MP_RELEASE:
				mPlayer.release();
				break;

			case MEDIA_MSG_START_SCAN:
			{
				// The path travels in the Bundle because arg1 already carries the device type.
				int deviceType = msg.arg1;
				String path = msg.getData().getString("path");
				Log.i(TAG, "MEDIA_MSG_START_SCAN, path: " + path);
				scanMediaDevice(deviceType, path);
			}
				break;

			case MEDIA_MSG_READ_POSITION:

				readPlayPosition();
				break;

			case MEDIA_MSG_PLAY_START:
			{
				// While an image is showing, start requests are dropped.
				if (isImagePlay())
					return;

				Log.d(TAG, "MEDIA_MSG_PLAY_START");

				// Only a prepared player can start; otherwise playDefault has the current device
				// choose and load a file.
				if (mPlayer.isPreared()) {
					
					mPlayer.start();
					
					// Removes a pending poll so that readPlayPosition below restarts the
					// one-second cycle from now instead of a second cycle running next to it.
					mMediaHandler.removeMessages(MEDIA_MSG_READ_POSITION);

					
					readPlayPosition();
					
					doListener(19, mPlayer.isPlaying() ? 1 : 0);
					
				} else {

					playDefault();
				}
				break;
			}
			case MEDIA_MSG_PLAY_PAUSE:
			{
				// Pausing an unprepared player is skipped; the pause position is saved to both the
				// data bean and the device helper so a later resume can seek to it.
				if (!mPlayer.isPreared())
					break;
				mIsCanPlay = false;
					
				mPlayer.pause();

				int position = mPlayer.position();
				mAVDataBean.setCurPlayTime(position);
				
				MediaUtils obj1 = getCurMediaUtils();
				if (obj1 != null) {
					
					obj1.updatePlayPosition(position);
				}
					
				doListener(19, mPlayer.isPlaying() ? 1 : 0);
				
				break;
			}
				
			case MEDIA_MSG_PLAY_SEEK:
				// The position is a long, so it comes in the Bundle rather than in the int
				// arguments.
				long position = msg.getData().getLong("position");
				Log.d(TAG, "MEDIA_MSG_PLAY_SEEK, position: " + position);
				mPlayer.seekTo(position, true);
				break;
				
			// Resume goes through this class's playDefault, so a pending voice order runs;
			// MEDIA_MSG_PLAY_DEFAULT below skips the order and asks the device directly.
			case MEDIA_MSG_RESUME_PLAY:
			{
				Log.i(TAG, "MEDIA_MSG_RESUME_PLAY");
				playDefault();
				break;
			}

			case MEDIA_MSG_PLAY_DEFAULT:
			{
				Log.i(TAG, "MEDIA_MSG_PLAY_DEFAULT");
				if (obj != null) {
					
					obj.playDefault();
				}
				break;
			}
			case MEDIA_MSG_VOICE_CMD: {
				handleVoiceCmd(msg.arg1, (String)msg.obj);
				break;
			}

			case MEDIA_MSG_CBM_RESUME:{
				
				break;
			}
			// Delayed second read of the tags, posted by handlePrepared when album and artist both
			// came back unknown; skipped if the source is no longer playing audio.
			case MEDIA_MSG_EXTRACT_ID3:
				Log.d(TAG, "MEDIA_MSG_EXTRACT_ID3");

				if (isAudioPlay()) {

					extractMediaData();
					doListener(16, 0);
				}
				break;
				
			case MEDIA_MSG_SET_MEDIA_TYPE:
				Log.d(TAG, "MEDIA_MSG_SET_MEDIA_TYPE, curMediaType: " + curMediaType);
				
				// With no current type, the media source chosen in HkMain is mapped to a device
				// type (2 to 1, 3 to 3, 18 to 4, 20 to 5, 24 to 6); an unmounted device retries
				// every 500 ms until it mounts or setCurSource cancels the message.
				if (0 == curMediaType) {

					boolean retry = false;

					if (HkMain.getInstance().getCurMediaSource() == 2) {

						if (isDeviceExists(1))
							setCurMediaType(1);
						else
							retry = true;

					} else if (HkMain.getInstance().getCurMediaSource() == 3) {

						if (isDeviceExists(3))
							setCurMediaType(3);
						else
							retry = true;

					} else if (HkMain.getInstance().getCurMediaSource() == 18) {

						if (isDeviceExists(4))
							setCurMediaType(4);
						else
							retry = true;

					} else if (HkMain.getInstance().getCurMediaSource() == 20) {
						
						if (isDeviceExists(5))
							setCurMediaType(5);
						else
							retry = true;

					} else if (HkMain.getInstance().getCurMediaSource() == 24) {
						
						if (isDeviceExists(6))
							setCurMediaType(6);
						else
							retry = true;
					}
					// Removing before sending keeps at most one retry pending.
					if (retry) {

						mMediaHandler.removeMessages(MEDIA_MSG_SET_MEDIA_TYPE);
						mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_SET_MEDIA_TYPE, 500);
					}
					
				} else {

					// With a type already set and its scan idle, the scan starts once the device
					// is mounted, again polling every 500 ms.
					obj = getCurMediaUtils();
					
					if (obj != null && obj.getScanState() == ScanState.IDLE) {

						if (isDeviceExists(curMediaType))
							scanMedia(curMediaType, getDevicePath(curMediaType));
						else {
							mMediaHandler.removeMessages(MEDIA_MSG_SET_MEDIA_TYPE);
							mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_SET_MEDIA_TYPE, 500);
						}
					}
				}
				break;
				
			case MEDIA_MSG_CHECK_SD1_EXITS:
			case MEDIA_MSG_CHECK_USB1_EXITS:
			case MEDIA_MSG_CHECK_USB2_EXITS:
			// Delayed removal check posted by mediaEject when a device reports an eject but its
			// node still exists.
			case MEDIA_MSG_CHECK_USB3_EXITS: {
				int deviceType = msg.arg1;
				// While HkMain still has the device's source enabled, the check ends without
				// ejecting; types 4 and 5 are looked up as 254.
				if (HkMain.getInstance().isSourceEnable(getSourceByDeviceType(deviceType))) {
				    break;
				}
				
				// the device node is still present, check again later
				if (--msg.arg2 > 0 && isDeviceNodeExists(deviceType)) {

					Log.d(TAG, "MEDIA_MSG_CHECK_, check again, msg.arg2: " + msg.arg2);
					
					// Example: mediaEject posts arg2 = 6, and each run pre-decrements it, so runs
					// with 6, 5, 4, 3 and 2 re-post 5, 4, 3, 2 and 1 a second apart; the run that
					// gets 1 falls through to the eject, as does any run that finds the node gone.
					Message msg1 = mMediaHandler.obtainMessage();
					
					msg1.what = msg.what;
					msg1.arg1 = msg.arg1;
					msg1.arg2 = msg.arg2--;
					msg1.obj = msg.obj;
					
					mMediaHandler.sendMessageDelayed(msg1, CHECK_DELAY_TIME);
					
					break;
				}
				 
				// Reached when the count runs out or the node is gone: the MCU is told the device
				// is absent, its lists are dropped, and a current device sets curMediaType back to
				// 0.
				String devicePath = (String) msg.obj;
				
				Log.d(TAG, "MEDIA_MSG_CHECK_, dvType: " + deviceType + ", devicePath: " + devicePath);
				
				MediaUtils mediaUtil = getMediaUtils(deviceType);
				
				if (mediaUtil != null) {

					mMcuMode.setSdUsbState(deviceType, false, true);
					mediaUtil.mediaEject();
				}
				
				if (deviceType == curMediaType) {
				
					curMediaType = 0;
				}
				
				notifySdUsbState(false, deviceType, devicePath);
			}
				break;
				
			default:
				Log.i(TAG, "handleMessage no case:" + msg.what);

			}
		}
	}

	/**
	 * Maps a device type to the HkMain source code: 1 to 2, 3 to 3 and 6 to 24; every other type,
	 * 4 and 5 included, gives 254.
	 */
	private int getSourceByDeviceType(int deviceType) {

		int ret = 254;

		if (deviceType == 1) {
			ret = 2;
		} else if (deviceType == 3) {
			ret = 3;
		} else if (deviceType == 6) {
			ret = 24;
		}

		Log.d(TAG, "getSourceByDeviceType, deviceType: " + deviceType + ", ret: " + ret);

		return ret;
	}

	/**
	 * Scanning runs on a new ScanThread so the caller, often the media thread, is not blocked.
	 */
	private void scanMediaDevice(int deviceType, String path) {

		Log.d(TAG, "scanMediaDevice, deviceType: " + deviceType + ", path: " + path);

		new ScanThread(deviceType, path).start();
	}

	/**
	 * Scans one device and then starts playback if that device is still the current source.
	 */
	public class ScanThread extends Thread {

		int mMediaType = 0;
		String mPath = "";

		public ScanThread(int mediaType, String path) {
			mMediaType = mediaType;
			mPath = path;
		}

		@Override
		public void run() {

			MediaUtils obj = getMediaUtils(mMediaType);
			// Both the mount table and the helper's own device flag must report the device
			// present.
			if (obj != null && isDeviceExists(mMediaType) && obj.isDeviceExist()) {

				// Only an idle helper scans; one that is scanning or already done goes straight to
				// playDefault.
				if (obj.getScanState() == ScanState.IDLE) {

					obj.scanMediaFiles(mPath);

					try {
						Thread.sleep(500);
					} catch (Exception e) {
						Log.w(TAG, "threadSleep exception 111!!!");
						e.printStackTrace();
					}

					// Playback starts only if the source did not change during the scan and the
					// device is still mounted; playDefault and checkMediaState then run on this
					// scan thread, not the media thread.
					if (curMediaType == mMediaType && isDeviceExists(mMediaType)) {
						Log.w(TAG, "ScanThread playDefault 111");
						playDefault();
						checkMediaState();
					}

					try {
						// After five more seconds a device that is still mounted is announced by
						// broadcast, with its path as the extra.
						Thread.sleep(5000);
					} catch (Exception e) {
						Log.w(TAG, "threadSleep exception 222!!!");
						e.printStackTrace();
					}

					if (isMediaExists(mPath)) {
						sendHkMediaScannerBroadCast(mPath);
					}

				} else {

					Log.w(TAG, "ScanThread playDefault 222");
					playDefault();
					checkMediaState();
				}
			}
		}
	}

	/**
	 * Sends the scanned path as the path extra of the com.tallenix.MediaScanner broadcast for
	 * other components to pick up.
	 */
	private void sendHkMediaScannerBroadCast(String mPath) {

		Log.d(TAG, "XYZ sendHkMediaScannerBroadCast mPath = " + mPath);

		final String HK_MEDIA_SCANNER_ACTION = "com.tallenix.MediaScanner";

		Intent intent = new Intent(HK_MEDIA_SCANNER_ACTION);
		intent.putExtra("path", mPath);

		mContext.sendBroadcast(intent);
	}

	public Handler getMediaHandler() {
		return mMediaHandler;
	}

	/**
	 * Runs voice commands on the media thread. With no current source it can only open a file or
	 * switch to a device, and the result broadcast is left to playDefault after the source change.
	 * With a source active, commands act at once and the result code is broadcast at the end
	 * unless isSend was cleared.
	 */
	private void handleVoiceCmd(int cmd, String data) {

		boolean isSend = true;
		int success = 1;
		int describe = 0;
		MediaUtils obj = null;

		if (curMediaType == 0) {

			// open a file by its full path
			if (cmd == 0) {

				isSend = false;

				// Example: a path ending in /music/song.mp3 gives the file name song.mp3.
				String fileName = data.substring(data.lastIndexOf("/") + 1, data.length());
				Log.v(TAG, "SR_OPEN_FILE, filePath: " + data + ", fileName: " + fileName);

				FileType fileType = MediaUtils.getFileType(data);
				// The flash path is not in this list, so files on flash cannot be opened this way.
				String[] devicePath = new String[] {
						Custom.getInstance().getSd1Path(),
						Custom.getInstance().getUsb1Path(),
						Custom.getInstance().getUsb2Path(),
						Custom.getInstance().getUsb3Path() };

				// The loop does not stop at the first match, so when the path contains more than
				// one device path the last match sets the order and requests its source.
				for (int i = 0; i < devicePath.length; i++) {

					if (data.contains(devicePath[i]) &&
							getMediaUtils(devicePath[i]) != null) {

						int index = findMediaFileIndex(getMediaUtils(devicePath[i]), fileType, fileName);

						if (index != -1) {

							// The index waits in mOrderIndex and the list kind in mSrOrder until
							// the source switch reaches playDefault.
							mOrderIndex = index;
							if (fileType == FileType.AUDIO)
								mSrOrder = 1;

							else if (fileType == FileType.VIDEO)
								mSrOrder = 2;

							else if (fileType == FileType.IMAGE)
								mSrOrder = 3;

							mDataListener.requestSource(getSourceType(devicePath[i]));
						}
					}
				}

			} else if (cmd == 11 ||
					cmd == 20 ||
					cmd == 30) {

				// switch to the first mounted device, the order is executed in playDefault()
				if (isMediaExists(Custom.getInstance().getUsb1Path())) {

					// USB1 is tried first, then SD1, USB2, USB3 and flash; the requested source
					// codes match getSourceType.
					mDataListener.requestSource(3);
					isSend = false;
					mSrOrder = cmd;

				} else if (isMediaExists(Custom.getInstance().getSd1Path())) {

					mDataListener.requestSource(2);
					isSend = false;
					mSrOrder = cmd;

				} else if (isMediaExists(Custom.getInstance().getUsb2Path())) {

					mDataListener.requestSource(18);
					isSend = false;
					mSrOrder = cmd;

				} else if (isMediaExists(Custom.getInstance().getUsb3Path())) {

					mDataListener.requestSource(20);
					isSend = false;
					mSrOrder = cmd;

				} else if (isMediaExists(Custom.getInstance().getFlashPath())) {

					mDataListener.requestSource(24);
					isSend = false;
					mSrOrder = cmd;

				} else {
					// 114 is sent when none of the five paths is mounted, and 113 for any other
					// command that arrives without a source.
					success = 0;
					describe = 114;
				}
			} else {

				success = 0;
				describe = 113;
			}

		} else {

			switch (cmd) {

			// Opening a file while a source is active does nothing and sends no result.
			case 0:
				isSend = false;
				break;

			// play a song by name
			case 10: {
				// searchSong returns -1 when no title matches, which is reported as 112.
				int index = getCurMediaUtils().searchSong(data);
				if (index != -1) {
					audioListSelectIndex(index);
					describe = 100;
				} else {
					success = 0;
					describe = 112;
				}
				break;
			}

			// audio
			case 11:
				// Commands 11, 20 and 30 need a finished scan and return 119 otherwise; a list
				// that was already playing is resumed, else its first entry is chosen, or on
				// B11A_C the USB1 play type is switched instead.
				obj = getCurMediaUtils();
				if (obj.getScanState() == ScanState.COMPLETED) {

					if (obj.audioGetPlayState() != 0) {
						AVPlayStart();
						doListener(23, MediaState.WILLTO_PLAY_AUDIO.ordinal());
					} else {

						if (Custom.getInstance().getProjectID().equals("B11A_C")) {
							setUsb1CurPlayType(1);
						} else {
							audioListSelectIndex(0);
						}
					}
					describe = 101;
					showCurSource();
				} else {

					success = 0;
					describe = 119;
				}
				break;

			// image
			case 20:
				obj = getCurMediaUtils();
				if (obj.getScanState() == ScanState.COMPLETED) {

					if (obj.imageGetPlayState() != 0) {
						doListener(23, MediaState.WILLTO_PLAY_IMAGE.ordinal());
					} else {

						if (Custom.getInstance().getProjectID().equals("B11A_C")) {
							setUsb1CurPlayType(3);
						} else {
							imageListSelectIndex(0);
						}
					}
					describe = 102;
					showCurSource();
				} else {

					success = 0;
					describe = 119;
				}
				break;

			// video
			case 30:
				obj = getCurMediaUtils();
				if (obj.getScanState() == ScanState.COMPLETED) {

					if (obj.videoGetPlayState() != 0) {
						AVPlayStart();
						doListener(23, MediaState.WILLTO_PLAY_VIDEO.ordinal());
					} else {

						if (Custom.getInstance().getProjectID().equals("B11A_C")) {
							setUsb1CurPlayType(2);
						} else {
							videoListSelectIndex(0);
						}
					}
					describe = 103;
					showCurSource();
				} else {

					success = 0;
					describe = 119;
				}
				break;

			// pause
			case 40:
				if (isImagePlay()) {
					isSend = false;
					break;
				}

				// bNeedPlay is cleared and isNeedResumeVideo will return false from now on; the
				// pause is posted 100 ms later, and while an image shows no result is sent.
				bNeedPlay = false;
				setNeedResumeVideo(false);
				AVPlayPause(100);
				describe = 104;
				break;

			// play
			case 41:
				if (isImagePlay()) {
					isSend = false;
					break;
				}

				AVPlayStart();
				describe = 105;
				break;

			// next
			case 42:
				// Next and previous clear the pending seek and replace the saved position with 1,
				// so checkSeek does not seek in the new track, then post the move 300 ms later.
				setNeedSeek(false);
				obj = getCurMediaUtils();
				if (obj != null) {
					obj.updatePlayPosition(1);
				}
				AVPlayNext(0, 300);
				describe = 106;
				break;

			// previous
			case 43:
				setNeedSeek(false);
				obj = getCurMediaUtils();
				if (obj != null) {
					obj.updatePlayPosition(1);
				}
				AVPlayNext(1, 300);
				describe = 107;
				break;

			// Commands 50 to 54 set random or a repeat mode, which only takes effect after the
			// scan has completed; the result is reported as a success either way.
			case 50:
				setCurRandomMode(true);
				describe = 108;
				break;

			case 51:
				setCurRepeatMode(RepeatMode.ORDER);
				describe = 109;
				break;

			case 52:
				setCurRepeatMode(RepeatMode.CIRCLE);
				describe = 110;
				break;

			case 53:
				setCurRepeatMode(RepeatMode.ONE);
				describe = 111;
				break;

			case 54:
				setCurRepeatMode(RepeatMode.CIRCLE_FOLDER);
				describe = 112;
				break;

			// Unknown commands with a source active fail without a broadcast.
			default:
				success = 0;
				isSend = false;
				break;
			}
		}

		if (isSend) {
			sendResultBroadcast(success, describe);
		}

		Log.v(TAG, "handleVoiceCmd, cmd: " + cmd + ", success: " + success + ", describe: " + describe + ", isSend: " + isSend);
	}

	/**
	 * Reports a voice command's outcome as resultCode, 1 or 0, and the resultDescribe code on the
	 * result broadcast.
	 */
	public void sendResultBroadcast(int success, int describe) {
		
		final String MEDIA_RESULT_ACTION = "com.jsbdtek.result.action";
		
		Intent intent = new Intent(MEDIA_RESULT_ACTION);
		intent.putExtra("resultCode", success);
		intent.putExtra("resultDescribe", describe);
		
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Audio, video and images are searched by name with the extension removed. Returns -1 when
	 * nothing matches or no MediaUtils is given.
	 */
	private int findMediaFileIndex(MediaUtils mediaUtil, FileType fileType, String fileName) {

		int index = -1;

		if (mediaUtil != null) {
			
			if (fileType == FileType.AUDIO)
				index = mediaUtil.searchSong(MediaUtils.baseName(fileName));
			
			else if (fileType == FileType.VIDEO)
				index = mediaUtil.searchVideo(MediaUtils.baseName(fileName));
			
			else if (fileType == FileType.IMAGE)
				index = mediaUtil.searchImage(MediaUtils.baseName(fileName));
		}

		Log.v(TAG, "findMediaFileIndex, mediaUtil: " + mediaUtil + ", fileType: " + fileType + 
				", fileName: " + fileName + ", index: " + index);

		return index;
	}

	/**
	 * Maps a mount path to the source code requestSource expects: SD1 2, USB1 3, USB2 18, USB3 20,
	 * flash 24; null or unknown paths give -1.
	 */
	private int getSourceType(String path) {
		
		int ret = -1;

		if (path != null) {

			if (path.equals(Custom.getInstance().getSd1Path())) {

				ret = 2;

			} else if (path.equals(Custom.getInstance().getUsb1Path())) {

				ret = 3;

			} else if (path.equals(Custom.getInstance().getUsb2Path())) {

				ret = 18;

			} else if (path.equals(Custom.getInstance().getUsb3Path())) {

				ret = 20;

			} else if (path.equals(Custom.getInstance().getFlashPath())) {

				ret = 24;
			}
		}
		
		return ret;
	}
	
	/**
	 * Asks the listener to show the current device's source, with the same device-to-source codes
	 * as getSourceType; with no source or camera replay nothing is requested.
	 */
	private void showCurSource() {

		if (curMediaType == 1)
			mDataListener.requestSource(2);
		else if (curMediaType == 3)
			mDataListener.requestSource(3);
		else if (curMediaType == 4)
			mDataListener.requestSource(18);
		else if (curMediaType == 5)
			mDataListener.requestSource(20);
		else if (curMediaType == 6)
			mDataListener.requestSource(24);
	}
	
	/**
	 * Starts playback on the current device and runs any pending voice order. For 11, 20 and 30 it
	 * resumes the list if it was playing or selects its first entry, broadcasting 101 to 103, or
	 * 115 to 117 when the list is empty. For 1 to 3 it selects the stored index. The order is
	 * cleared only when a current device exists, so an order waits until a device is selected.
	 */
	private void playDefault() {

		Log.v(TAG, "playDefault, mSrOrder: " + mSrOrder);

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {

			int success = 1;
			int describe = 0;

			if (mSrOrder == 11) {

				if (obj.audioGetPlayState() == 0) {

					if (obj.audioListCount() > 0) {

						audioListSelectIndex(0);
						describe = 101;
					} else {
						success = 0;
						describe = 115;
					}

				} else {
					obj.playDefault();
					describe = 101;
				}

				sendResultBroadcast(success, describe);

			} else if (mSrOrder == 20) {

				if (obj.imageGetPlayState() == 0) {

					if (obj.imageListCount() > 0) {

						imageListSelectIndex(0);
						describe = 102;
					} else {
						success = 0;
						describe = 116;
					}

				} else {
					obj.playDefault();
					describe = 102;
				}

				sendResultBroadcast(success, describe);

			} else if (mSrOrder == 30) {

				if (obj.videoGetPlayState() == 0) {

					if (obj.videoListCount() > 0) {

						videoListSelectIndex(0);
						describe = 103;
					} else {
						success = 0;
						describe = 117;
					}

				} else {
					obj.playDefault();
					describe = 103;
				}

				sendResultBroadcast(success, describe);

			} else if (mSrOrder == 1) {
				
				audioListSelectIndex(mOrderIndex);
				mOrderIndex = 0;

			} else if (mSrOrder == 2) {

				videoListSelectIndex(mOrderIndex);
				mOrderIndex = 0;

			} else if (mSrOrder == 3) {

				imageListSelectIndex(mOrderIndex);
				mOrderIndex = 0;
				
			} else {

				obj.playDefault();
			}

			mSrOrder = 0;
		
		} else {

			Log.d(TAG, "playDefault, obj is null!!!");
		}
	}

	/**
	 * The handler check covers calls that arrive before the media thread is ready; checkMediaState
	 * then sends the current state to the UI.
	 */
	public void mediaUIStarted() {

		Log.d(TAG, "mediaUIStarted");

		if (mMediaHandler != null) {
			checkMediaState();
		}
	}

	/**
	 * With no current device, playback is reported idle.
	 */
	public boolean isAVPlayIdleState() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.isAVPlayIdleState();
		}
		return true;
	}

	public void resumePlay() {

		Log.v(TAG, "resumePlay");

		mMediaHandler.sendEmptyMessage(MEDIA_MSG_RESUME_PLAY);
	}

	public void setNaviIsFront(boolean isFront) {

		mIsNaviFornt = isFront;
	}

	/**
	 * Called when the system selects or leaves a media source. Any pending type retry is cancelled
	 * and scan mode is turned off. Leaving only matters for the current device: pending next
	 * messages are dropped and the voice order is cleared. The MCU then gets the full play state,
	 * or the fixed stopped packet when leaving.
	 */
	public void setCurSource(int deviceType, boolean isCurSource) {

		Log.v(TAG, "setCurSource, deviceType: " + deviceType + ",isCurSource:" + isCurSource);

		mMediaHandler.removeMessages(MEDIA_MSG_SET_MEDIA_TYPE);
		
		mIsScanning = false;
		
		if (isCurSource) {

			setCurMediaType(deviceType);

		} else {

			if (deviceType == curMediaType) {

				mMediaHandler.removeMessages(MEDIA_MSG_AVPLAY_NEXT);
				
				setCurMediaType(0);
				
				mSrOrder = 0;
			}
		}
		
		sendPlayState(isCurSource);
	}

	/**
	 * 0x11 is sendPlayState's layout with both paused bits set and no repeat or shuffle: 1 | 16.
	 */
	private void sendPlayState(boolean isCurSource) {
		
		if (isCurSource)
			sendPlayState();
		else {
			byte[] data = new byte[1];
			data[0] = 0x11;
			mMcuMode.sendDataToMcu(901, data);
		}
	}
	
	public void setAccState(byte accState) {
		
		Log.v(TAG, "setAccState, accState: " + accState);
		

	}
	
	public void setPowerState(int powerState) {
		
		Log.v(TAG, "setPowerState, powerState: " + powerState);
		
	}

	/**
	 * Dispatches storage broadcasts by action; paths that match none of the five configured mount
	 * points give -1 and are ignored.
	 */
	public void mediaAction(String action, String path) {

		int deviceType = getDeviceType(path);

		if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_REMOVED)) {

			Log.d(TAG, " ACTION_MEDIA_EJECT");
			if (deviceType != -1) {
				mediaEject(deviceType, path);
			}

		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

			Log.d(TAG, " ACTION_MEDIA_MOUNTED");
			if (deviceType != -1) {
				mediaMounted(deviceType, path);
			}
		}
	}
	
	/**
	 * Guards testUsbNode so that at most one polling thread is started.
	 */
	private boolean needCreateThread = true;
	/**
	 * Starts a thread that reads the USB state node every 100 ms for as long as the process lives;
	 * each read only logs its value.
	 */
	private void testUsbNode() {
	    if (!needCreateThread) {
	        return;
	    }
	    needCreateThread = false;

	    new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    checkUsbDeviceNode();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
	}

	/**
	 * Handles a mount: a pending removal check is cancelled so a quick eject and remount does not
	 * end in an eject, the MCU is told, and the device is scanned, or played if its helper already
	 * has results. The listener is told of the mount in every case.
	 */
	public void mediaMounted(int deviceType, String path) {

		Log.i(TAG, "mediaMounted deviceType:" + deviceType + " path:" + path);

		boolean needCheck = needCheckDeviceExist(deviceType);
		
		int msgID = getCheckMsgID(deviceType);
		if (needCheck && mMediaHandler != null) {
			if (mMediaHandler.hasMessages(msgID)) {
				mMediaHandler.removeMessages(msgID);
			}
		}
		

		MediaUtils obj = getMediaUtils(deviceType);
		if (obj != null) {

			obj.mediaMounted();

			boolean notifyMcu = false;
			// The MCU is notified only when a source is active or the ACC state is not -10, and
			// never for the flash device, type 6.
			if (HkMain.getInstance() != null) {
				notifyMcu = HkMain.getInstance().getCurSource() != 254
						|| HkMain.getInstance().getAccState() != -10;
			}

			if(deviceType == 6) {
				notifyMcu = false; 
			}
			mMcuMode.setSdUsbState(deviceType, true, notifyMcu);
			
			
			// The device id is stored only on an idle helper, just before its scan.
			String uuid = getDevID(path);
			if (obj.getScanState() == ScanState.IDLE) {

				obj.setDeviceUUID(uuid);

				Message msg = Message.obtain();
				msg.what = MEDIA_MSG_START_SCAN;
				msg.arg1 = deviceType;
				Bundle data = new Bundle();
				data.putString("path", path);
				msg.setData(data);

				// With setting 1231 at 0 every mounted device is scanned at once; otherwise only
				// the current source is, and setCurMediaType scans the others when they are
				// selected.
				if (HkManager.getInstance() != null &&
						HkManager.getInstance().getInt(1231) == 0) {

					scanMediaDevice(deviceType, path);

				} else {

					if (deviceType == curMediaType)
						scanMediaDevice(deviceType, path);
				}

			} else {

				// A helper that has scanned or is scanning is not scanned again; playDefault acts
				// on the current device, which may not be the one just mounted.
				playDefault();
				checkMediaState();
			}
		}
		notifySdUsbState(true, deviceType, path);

	}

	/**
	 * Sends the device's own event code, equal to its type for 1 to 6 and 6 for any other type,
	 * then the shared event 6, so the flash device sends 6 twice.
	 */
	private void notifySdUsbState(boolean mounted, int deviceType, String path) {

		Log.d(TAG, "notifySdUsbState, mounted: " + mounted + ", deviceType: " + deviceType + ", path: " + path);
		
		int func = 6;
		int state = (mounted ? 1 : 0);

		if (deviceType == 1) {

			func = 1;

		} else if (deviceType == 2) {

			func = 2;

		} else if (deviceType == 3) {

			func = 3;

		} else if (deviceType == 4) {

			func = 4;

		} else if (deviceType == 5) {

			func = 5;

		} else if (deviceType == 6) {

			func = 6;
		}

		doListener(func, state);
		doListener(6, state);
	}

	/**
	 * Marks the device present and scans only if the helper has not scanned yet; a scanning or
	 * finished helper is left alone.
	 */
	public void startScan(int deviceType, String path) {

		MediaUtils obj = getMediaUtils(deviceType);
		if (obj != null) {

			Log.i(TAG, "startScan, deviceType:" + deviceType + ", path: " + path + ", scanstate: " + obj.getScanState());

			obj.setDeviceState(true);
			if (obj.getScanState() == ScanState.IDLE) {

				scanMedia(deviceType, path);
			}
		}
	}

	private void scanMedia(int deviceType, String path) {

		scanMediaDevice(deviceType, path);
	}

	/**
	 * Play info is saved only for a mounted device whose scan completed; type 0 has no helper and
	 * is skipped.
	 */
	private void savePlayInfo(int mediaType) {

		Log.v(TAG, "savePlayInfo, mediaType: " + mediaType);
		
		MediaUtils obj = getMediaUtils(mediaType);
		if (obj != null && isDeviceExists(mediaType)
				&& obj.getScanState() == ScanState.COMPLETED) {
			obj.savePlayInfo();
		}
	}

	/**
	 * Switches the current device. The two flags are cleared even when the type stays the same. On
	 * a real change the old device's play info is saved before curMediaType moves, then the
	 * player, data bean and lyrics are reset. The new device then scans if idle, resumes if its
	 * scan completed, or only reports its state while scanning.
	 */
	private void setCurMediaType(int type) {

		Log.d(TAG, "setCurMediaType, type: " + type + ", curMediaType: " + curMediaType);

		mIsListCompleted = false;
		mIsCanPlay = false;

		if (curMediaType != type) {
			
			if (curMediaType != 0)
				mMediaHandler.removeMessages(MEDIA_MSG_AVPLAY_NEXT);
			
			savePlayInfo(curMediaType);

			curMediaType = type;
			mCurPlayPath = "";
			
			// A prepared player still holding the surface releases it before the reset.
			if (mPlayer.isPreared() && mPlayer.IsSurfaceValid()) {
				mPlayer.setSurfaceValid(false);
			}
			mPlayer.reset();
			mAVDataBean.reset();
			mHKLyricsync.release();
			
			MediaUtils obj = getCurMediaUtils();

			if (obj != null && isDeviceExists(curMediaType)) {
				if (obj.getScanState() == ScanState.IDLE) {

					scanMedia(curMediaType, getDevicePath(curMediaType));
					
				} else if (obj.getScanState() == ScanState.COMPLETED) {
					
					resumePlay();
					
				} else {

					checkMediaState();
				}
				
			} else {

				Log.d(TAG, "setCurMediaType, some error");
			}
		}
	}

	public int getCurMediaType() {

		Log.d(TAG, "getCurMediaType, curMediaType: " + curMediaType);
		return curMediaType;
	}

	/**
	 * True for types 1, 3, 4 and 5, which have a removal check message; every other type gives
	 * false.
	 */
	private boolean needCheckDeviceExist(int deviceType) {
		
		boolean ret = false;

		if (deviceType == 1) {
		    
			ret = true; 

		} else if (deviceType == 2) {
		    
			ret = false;

		} else if (deviceType == 3 || deviceType == 4 
				|| deviceType == 5) {

		    ret = true;
			
		} else if (deviceType == 6) {
		    
			ret = false;
		}
		
		Log.d(TAG, "needCheckDeviceExist, deviceType: " + deviceType + ", ret: " + ret);
		
		return ret;
	}

	/**
	 * Returns -1 for types without a check message; callers only use the id when
	 * needCheckDeviceExist is true, which covers exactly the four types mapped here.
	 */
	private int getCheckMsgID(int deviceType) {
		
		int ret = -1;
		
		if (deviceType == 1) {
			ret = MEDIA_MSG_CHECK_SD1_EXITS;
		} else if (deviceType == 3) {
			ret = MEDIA_MSG_CHECK_USB1_EXITS;
		} else if (deviceType == 4) {
			ret = MEDIA_MSG_CHECK_USB2_EXITS;
		} else if (deviceType == 5) {
			ret = MEDIA_MSG_CHECK_USB3_EXITS;
		}
		
		Log.d(TAG, "getCheckMsgID, deviceType: " + deviceType + ", ret: " + ret);
		
		return ret;
	}

	/**
	 * Handles an eject or removal. If the current device goes, the player is reset at once. When
	 * the device can be checked and its node is still present, only the helper's device flag is
	 * cleared and a delayed check decides later; otherwise the MCU is told, the helper drops its
	 * lists, and the listener hears of the removal at once. Only type 1 can report a present node,
	 * per isDeviceNodeExists.
	 */
	public void mediaEject(int deviceType, String path) {

		Log.d(TAG, "mediaEject, deviceType: " + deviceType + ", path: " + path);

		
		boolean needCheck = needCheckDeviceExist(deviceType);
		boolean nodeExist = isDeviceNodeExists(deviceType);

		int msgID = getCheckMsgID(deviceType);
		int delay = 3000;
		// SD1 waits 1000 ms before its first check, other devices 3000 ms.
		if (deviceType == 1) {
			delay = CHECK_DELAY_TIME;
		}

		// A repeated eject replaces the earlier check, so one countdown runs per device.
		if (needCheck && mMediaHandler != null) {
			if (mMediaHandler.hasMessages(msgID)) {
				mMediaHandler.removeMessages(msgID);
			}
		}
		if (curMediaType == deviceType) {

			mCurPlayPath = "";
			if (mPlayer.isPreared()) {

				if (mPlayer.IsSurfaceValid()) {
					mPlayer.setSurfaceValid(false);
				}
			}
			mPlayer.reset();
			mAVDataBean.reset();
		}

		MediaUtils obj = getMediaUtils(deviceType);
		if (obj != null) {
			
			if (needCheck && nodeExist) {

				obj.setDeviceState(false);
			} else {

				
				mMcuMode.setSdUsbState(deviceType, false, true);

				obj.mediaEject();
			}
			
		} else {

			// With no helper for this type, a prepared player is stopped and reset.
			mCurPlayPath = "";
			if (mPlayer.isPreared()) {

				if (mPlayer.IsSurfaceValid()) {
					mPlayer.setSurfaceValid(false);
				}

				mPlayer.stop();
				mPlayer.reset();
			}
		}

		
		// the node still exists, confirm the removal later
		if (needCheck && nodeExist) {

			if (mMediaHandler != null) {

				Message msg = mMediaHandler.obtainMessage();
				msg.what = msgID;
				msg.arg1 = deviceType;
				msg.arg2 = CHECK_DELAY_TIMES;
				msg.obj = path;
				mMediaHandler.sendMessageDelayed(msg, delay);
			}

		} else {
		    if (curMediaType == deviceType) {
                curMediaType = 0;
            }
		    notifySdUsbState(false, deviceType, path);
		}
	}

	/**
	 * Looks up the configured mount path for the type and asks the mount table; types 2, 10 and
	 * any unknown type return false.
	 */
	public boolean isDeviceExists(int deviceType) {
		
		String path = "";

		if (deviceType == 1) {

			path = Custom.getInstance().getSd1Path();
			
		} else if (deviceType == 3) {

			path = Custom.getInstance().getUsb1Path();

		} else if (deviceType == 4) {

			path = Custom.getInstance().getUsb2Path();

		} else if (deviceType == 5) {

			path = Custom.getInstance().getUsb3Path();

		} else if (deviceType == 6) {

			path = Custom.getInstance().getFlashPath();

		} else {
			return false;
		}
		
		return isMediaExists(path);
	}

	/**
	 * Only type 1 reads hardware, counting input port 72 at 0 as present; every other type returns
	 * false, so their ejects never wait for a check.
	 */
	public boolean isDeviceNodeExists(int deviceType) {

		boolean ret = false;
		int port = 0;

		if (deviceType == 1) {
			
			port = 72;
			Log.d(TAG, "isDeviceNodeExists, port: " + port + ", value: " + hkOSLib.GetInputPortValue(port));
			ret = (0 == hkOSLib.GetInputPortValue(port));
			
		} else if (deviceType == 2) {
			
			ret = false;

		} else if (deviceType == 3 || deviceType == 4
				|| deviceType == 5) {
			
			ret = false;
			
		}

		Log.d(TAG, "isDeviceNodeExists, deviceType: " + deviceType + ", ret: " + ret);
		
		return ret;
	}
	
	/**
	 * Reads the first line of the USB state file and returns true only when it is exactly 1; a
	 * missing file or a read error counts as 0.
	 */
	public static boolean checkUsbDeviceNode() {
	    String path = "/sys/udisk2detect/usb_state";
	    String prop = "0";
	    
	    BufferedReader br = null;
	    File file = new File(path);
	    if (file != null && file.exists()) {
	        try {
                br = new BufferedReader(new FileReader(path));
                if (br != null) {
                    prop = br.readLine();
                }
            } catch (IOException ex) {
                Log.e(TAG, "checkUsbDeviceNode, read file error");
                prop = "0";
                ex.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
	    }
        Log.d(TAG, "checkUsbDeviceNode, path: " + path  + ", prop: " + prop);
        return prop.equals("1");
	    
	}

	/**
	 * Any failure reading the mount table gives false; on the BD6037 project the flash path always
	 * counts as present.
	 */
	public boolean isMediaExists(String path) {

		boolean ret = false;

		try {
            ret = checkMounted(path);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
		if (Custom.getInstance().getProjectID().equals("BD6037")
				&& path.equals(Custom.getInstance().getFlashPath())) {

			ret = true;
		}

		Log.d(TAG, "isMediaExists, path: " + path + ", ret: " + ret);

		return ret;
	}

	public MediaPlayer getMediaPlayer() {
		return mPlayer.getMediaPlayer();
	}

	/**
	 * With no current device the scan state reads IDLE.
	 */
	public ScanState getScanState() {

		ScanState state = ScanState.IDLE;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			state = obj.getScanState();
		}
		Log.d(TAG, "getScanState, state: " + state);
		return state;
	}
	
	public ScanState getScanState(int mediaType) {
		
		ScanState state = ScanState.IDLE;
		
		MediaUtils obj = getMediaUtils(mediaType);
		if (obj != null) {
			state = obj.getScanState();
		}

		Log.d(TAG, "getScanState, state: " + state + ", mediaType: " + mediaType);
		
		return state;
	}

	/**
	 * The list getters that follow pass through to the current device's helper and fall back to 0,
	 * -1, null or false when no source is selected.
	 */
	public int folderGetCount() {

		int ret = 0;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {

			return obj.folderGetCurDirCnt();
		}

		return ret;
	}

	public FileDataBean folderGetByIndex(int index) {
		FileDataBean obj = null;
		if (getCurMediaUtils() != null) {
			obj = getCurMediaUtils().folderGetById(index);
		}
		return obj;
	}

	public int folderBack() {

		int ret = 0;
		if (getCurMediaUtils() != null) {
			ret = getCurMediaUtils().folderBack();
		}
		return ret;
	}

	public String folderGetBrowsePath() {

		if (getCurMediaUtils() != null) {
			return getCurMediaUtils().folderGetBrowsePath();
		}
		return null;
	}

	/**
	 * Selection from the UI: the flags are set on the caller's thread and the selection itself is
	 * left to the media thread.
	 */
	public void folderSelectIndex(int index) {
		Log.d(TAG, "folderSelectId : " + index);
		mIsCanPlay = true;
		mIsListCompleted = false;
		Message msg = Message.obtain();
		msg.what = MEDIS_MSG_PLAY_FOLDER;
		msg.arg1 = index;
		mMediaHandler.sendMessage(msg);
	}

	public int audioListGetCount() {

		int count = 0;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			count = obj.audioListCount();
		}
		Log.d(TAG, "audioListGetCount, count: " + count);
		return count;
	}

	public FileDataBean audioListGetByIndex(int index) {

		FileDataBean ret = null;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.audioListGetByid(index);
		}

		Log.d(TAG, "audioListGetByIndex : " + index + ", curMediaType: " + curMediaType + ", ret: " + ret);

		return ret;
	}

	/**
	 * Same pattern as folderSelectIndex; the handler also replaces the saved position with 1
	 * before selecting.
	 */
	public void audioListSelectIndex(int index) {
		Log.d(TAG, "audioListSelectId : " + index);
		mIsCanPlay = true;
		mIsListCompleted = false;
		Message msg = Message.obtain();
		msg.what = MEDIA_MSG_PLAY_AUDIOLIST;
		msg.arg1 = index;
		mMediaHandler.sendMessage(msg);
	}

	public int audioListGetCurPlayIndex() {

		int ret = -1;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.audioListGetCurPlayId();
		}

		Log.d(TAG, "audioListGetCurPlayIndex : " + ret);
		
		return ret;
	}

	public int videoListGetCount() {

		int count = 0;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			count = obj.videoListCount();
		}
		Log.d(TAG, "videoListGetCount, count: " + count);
		return count;
	}

	public FileDataBean videoListGetByIndex(int index) {

		Log.d(TAG, "videoListGetByIndex : " + index);
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.videoListGetByid(index);
		}
		return null;
	}

	public void videoListSelectIndex(int index) {
		mIsCanPlay = true;
		mIsListCompleted = false;
		Message msg = Message.obtain();
		msg.what = MEDIA_MSG_PLAY_VIDEOLIST;
		msg.arg1 = index;
		mMediaHandler.sendMessage(msg);
	}

	public int videoListGetCurPlayIndex() {

		int ret = -1;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.videoListGetCurPlayId();
		}
		Log.d(TAG, "videoListGetCurPlayIndex : " + ret);
		return ret;
	}
	
	public int imageListGetCount() {

		int count = 0;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			count = obj.imageListCount();
		}
		Log.d(TAG, "videoListGetCount, count: " + count);
		return count;
	}

	public FileDataBean imageListGetByIndex(int index) {

		Log.d(TAG, "imageListGetByIndex : " + index);
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.imageListGetByid(index);
		}
		return null;
	}

	/**
	 * Unlike the audio and video selectors, this also drops any pending next message so a queued
	 * track change does not replace the chosen image.
	 */
	public void imageListSelectIndex(int index) {
		Log.d(TAG, "imageListSelectId : " + index);
		mIsCanPlay = true;
		mIsListCompleted = false;
		mMediaHandler.removeMessages(MEDIA_MSG_AVPLAY_NEXT);
		Message msg = Message.obtain();
		msg.what = MEDIA_MSG_PLAY_IMAGELIST;
		msg.arg1 = index;
		mMediaHandler.sendMessage(msg);
	}
	
	/**
	 * Returns 0, not -1 like the other index getters, when there is no device.
	 */
	public int imageListGetCurPlayIndex() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.imageListGetCurPlayId();
		}
		return 0;
	}

	public int floderGetCurPlayIndex() {

		int ret = -1;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.folerGetCurPlayIndex();
		}
		
		Log.v(TAG, "floderGetCurPlayIndex, ret: " + ret);
		
		return ret;
	}

	public FileType AVGetCurPlayType() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.AVGetPlayType();
		}
		return FileType.OTHER;
	}

	public File AVGetPlayFile() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.AVGetPlayFile();
		}
		return null;
	}

	public File imageGetPlayFile() {
		
		File ret = null;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.imageGetPlayFile();
		}
		
		if (ret != null) {
			Log.v(TAG, "imageGetPlayFile, FileName: " + ret.getName());
		} else {
			Log.w(TAG, "imageGetPlayFile, ret is null!!!");
		}

		
		return ret;
	}
	
	
	/**
	 * Hands the display surface to the player; the reverse flag is only logged.
	 */
	public void setVideoView(MySurfaceView surfaceView) {

		Log.d(TAG, "setVideoView, mIsReverse: " + mIsReverse + ", surfaceView: " + surfaceView);

		
		mPlayer.setVideoView(surfaceView);
	}

	
	public AVDataBean AVPlayGetInfo() {

		return mAVDataBean;
	}

	/**
	 * Requests playback. On BD6037 the request is dropped while in reverse gear. Elsewhere a
	 * surface that exists while the player is not yet prepared delays the start by 500 ms; a
	 * pending start is removed first so repeated requests leave one start queued.
	 */
	public void AVPlayStart() {

		Log.v(TAG, "AVPlayStart");
		if (Custom.getInstance().getProjectID()
				.equals("BD6037")) {
			if(!HkMain.getInstance().isReverseGear()) {	
				mIsCanPlay = true;
				mMediaHandler.removeMessages(MEDIA_MSG_PLAY_START);
				mMediaHandler.sendEmptyMessage(MEDIA_MSG_PLAY_START);
			}
		} else {
			mIsCanPlay = true;
			mMediaHandler.removeMessages(MEDIA_MSG_PLAY_START);
			if(mPlayer.IsSurfaceValid() && !mPlayer.isPreared()) {
				mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_PLAY_START, 500);
			} else {
			    mMediaHandler.sendEmptyMessage(MEDIA_MSG_PLAY_START);
			}
		}
		
	}

	/**
	 * A pending start is removed before the pause is queued, so a start posted just before cannot
	 * undo it.
	 */
	public void AVPlayPause() {

		Log.v(TAG, "AVPlayPause");
		
		mMediaHandler.removeMessages(MEDIA_MSG_PLAY_START);
		mMediaHandler.sendEmptyMessage(MEDIA_MSG_PLAY_PAUSE);
	}

	public void AVPlayPause(long delayed) {

		Log.v(TAG, "AVPlayPause, delayed: " + delayed);
		
		mMediaHandler.removeMessages(MEDIA_MSG_PLAY_START);
		mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_PLAY_PAUSE, delayed);
	}
	

	public boolean AVIsFolderPlayState() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.AVIsFolderPlayState();
		}
		return false;
	}

	/**
	 * The position is a long, so it travels in a Bundle rather than in arg1.
	 */
	public void AVPlaySeek(long position) {
		
		Message msg = Message.obtain();
		msg.what = MEDIA_MSG_PLAY_SEEK;
		Bundle data = new Bundle();
		data.putLong("position", position);
		msg.setData(data);
		mMediaHandler.sendMessage(msg);
	}
	
	/**
	 * Wall-clock time of the last accepted next or previous request; set to 0 when the clock reads
	 * at or before it.
	 */
	private long mCmdTick = 0;

	/**
	 * Example: a call at 10000 ms is sent and stored, one at 10300 is dropped and one at 10600 is
	 * sent; a clock reading at or before the stored tick also sends and resets the tick to 0.
	 * Pending start and pause messages are dropped so they cannot arrive after the track change.
	 */
	public void AVPlayNext(int direction) {
		Log.d(TAG, "AVPlayNext, direction: " + direction);
		
		mIsCanPlay = true;

		long time = System.currentTimeMillis();
		// ignore repeated requests within 500 ms, unless the clock went back
		if (time - mCmdTick > 500) {

			mCmdTick = time;

			AVNextDirection = direction;
			Message msg = Message.obtain();
			msg.what = MEDIA_MSG_AVPLAY_NEXT;
			msg.arg1 = direction;
			msg.arg2 = 1;
			mMediaHandler.removeMessages(MEDIA_MSG_PLAY_START);
			mMediaHandler.removeMessages(MEDIA_MSG_PLAY_PAUSE);
			mMediaHandler.sendMessage(msg);

			
		} else if (time <= mCmdTick) {
			
			mCmdTick = 0;
			
			AVNextDirection = direction;
			Message msg = Message.obtain();
			msg.what = MEDIA_MSG_AVPLAY_NEXT;
			msg.arg1 = direction;
			msg.arg2 = 1;
			mMediaHandler.removeMessages(MEDIA_MSG_PLAY_START);
			mMediaHandler.removeMessages(MEDIA_MSG_PLAY_PAUSE);
			mMediaHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same debounce as AVPlayNext(int), posted after the delay; here only a clock strictly earlier
	 * than the tick passes the second test, and pending start or pause messages stay queued.
	 */
	public void AVPlayNext(int direction, long delayed) {
		Log.d(TAG, "AVPlayNext, direction: " + direction + ", delayed: " + delayed);
		
		mIsCanPlay = true;

		long time = System.currentTimeMillis();
		if (time - mCmdTick > 500) {

			mCmdTick = time;

			AVNextDirection = direction;
			Message msg = Message.obtain();
			msg.what = MEDIA_MSG_AVPLAY_NEXT;
			msg.arg1 = direction;
			msg.arg2 = 1;

			mMediaHandler.sendMessageDelayed(msg, delayed);
			
		} else if (time < mCmdTick) {
			
			mCmdTick = 0;
			
			AVNextDirection = direction;
			Message msg = Message.obtain();
			msg.what = MEDIA_MSG_AVPLAY_NEXT;
			msg.arg1 = direction;
			msg.arg2 = 1;
			mMediaHandler.sendMessageDelayed(msg, delayed);
		}
	}

	/**
	 * An unprepared player is reported as not playing without asking it.
	 */
	public boolean AVIsPlaying() {
		
		if(mPlayer.isPreared())
			return mPlayer.isPlaying();
		else {
			return false;
		}
	}

	public void imagePlayNext(int direction) {

		Log.d(TAG, "imagePlayNext : " + direction);

		Message msg = Message.obtain();
		msg.what = MEDIA_MSG_IMAGE_NEXT;
		msg.arg1 = direction;

		mMediaHandler.sendMessage(msg);
	}
	
	/**
	 * Handled in MediaHandler with the other codes; 117 and 118 fall between 116 and 121, so no
	 * codes collide.
	 */
	static final int MEDIA_MSG_PLAY_NEXT = 117;
	static final int MEDIA_MSG_PLAY_PREV = 118;
	
	public void setPlayNext() {
		mMediaHandler.sendEmptyMessage(MEDIA_MSG_PLAY_NEXT);
	}
	
	public void setPlayPrev() {
		mMediaHandler.sendEmptyMessage(MEDIA_MSG_PLAY_PREV);
	}
	
	public void setImageBrowseState(boolean browse) {
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.setImageBrowseState(browse);
		}
	}
	
	public boolean isImageBrowseState() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.isImageBrowseState();
		}
		return false;
	}

	/**
	 * Random and repeat calls act on the current device only and do nothing without one.
	 */
	public void audioSetRandomMode(boolean random) {
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.audioSetRandomMode(random);
		}
	}
	
	public void videoSetRandomMode(boolean random) {
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.videoSetRandomMode(random);
		}
	}
	
	public void imageSetRandomMode(boolean random) {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.imageSetRandomMode(random);
		}
	}
	
	public boolean audioGetRandomMode() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.audioGetRandomMode();
		}
		return false;
	}
	
	public boolean videoGetRandomMode() {
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.videoGetRandomMode();
		}
		return false;
	}
	
	public boolean imageGetRandomMode() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.imageGetRandomMode();
		}
		return false;
	}
	
	public void audioSwitchRepeatMode() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.audioSwitchRepeatMode();
		}
	}
	
	public void videoSwitchRepeatMode() {
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.videoSwitchRepeatMode();
		}
	}

	public void imageSwitchRepeatMode() {
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.imageSwitchRepeatMode();
		}
	}

	public RepeatMode audioGetRepeatMode() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.audioGetRepeatMode();
		}
		return RepeatMode.IDLE;
	}

	public RepeatMode videoGetRepeatMode() {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.videoGetRepeatMode();
		}
		return RepeatMode.IDLE;
	}
	
	public RepeatMode imageGetRepeatMode() {
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			return obj.imageGetRepeatMode();
		}
		return RepeatMode.IDLE;
	}

	
	/**
	 * Reads another device's image list by type without changing the current source.
	 */
	public int imageListGetCount(int mediaType) {

		MediaUtils obj = getMediaUtils(mediaType);
		if (obj != null) {
			return obj.imageListCount();
		}
		return 0;
	}

	public FileDataBean imageListGetByIndex(int mediaType, int index) {
		
		MediaUtils obj = getMediaUtils(mediaType);
		if (obj != null) {
			return obj.imageListGetByid(index);
		}
		return null;
	}

	
	/**
	 * Called by a device helper when it picks an audio file; a device that is not the current
	 * source is refused with false. A file that is already loaded and prepared restarts from 0
	 * with fresh tags and a new position poll; any other file is handed to the player with a
	 * lyrics search, and its tags follow in handlePrepared.
	 */
	public boolean onPlayAudio(MediaUtils mediaUtils, File file, int index) {

		Log.d(TAG, "onPlayAudio, file: " + file + ", mCurPlayPath: " + mCurPlayPath);
		if (mediaUtils.getMyMediaType() == curMediaType) {
			
			if (file.getPath().equals(mCurPlayPath) && mPlayer.isPreared()) {
				
				Log.d(TAG, "onPlayAudio : mPlayer is Preared, start");
				
				// reset clears the old tags before extractMediaData fills them in again from the
				// file.
				mAVDataBean.reset();
				
				extractMediaData();
				
				mPlayer.seekTo(0);
				mPlayer.start();
				
				doListener(16, 0);
				doListener(19, mPlayer.isPlaying() ? 1 : 0);
				
				mMediaHandler.removeMessages(MEDIA_MSG_READ_POSITION);
				// The first poll runs after 100 ms and then repeats every second from
				// readPlayPosition.
				mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_READ_POSITION, 100);
				
			} else {

				mAVDataBean.setCurPlayFile(file);
				mCurPlayPath = file.getPath();
				
				mAVDataBean.reset();
				mPlayer.setDataSource(file.getPath());
				
				// The lyrics search uses the new path; doListener later picks the line for each
				// play time from it.
				mHKLyricsync.serchLrcFile(mCurPlayPath);
				    
			}
			return true;
			
		} else {
			
			return false;
		}
	}

	/**
	 * Video counterpart of onPlayAudio; it also ends scan mode, marks the video for resume, and
	 * reads the video details instead of audio tags on a restart.
	 */
	public boolean onPlayVideo(MediaUtils mediaUtils, File file, int index) {

		Log.d(TAG, "onPlayVideo : " + file);

		mIsScanning = false;
		if (mediaUtils.getMyMediaType() == curMediaType) {
			
				
				self.setNeedResumeVideo(true);
				
				if (file.getPath().equals(mCurPlayPath) && mPlayer.isPreared()) {
				
					Log.d(TAG, "onPlayVideo : mPlayer is Preared, start");
				
					mAVDataBean.reset();
				
					getVideoID3();
				
					mPlayer.seekTo(0);
					mPlayer.start();
				
					doListener(17, 0);
					doListener(19, mPlayer.isPlaying() ? 1 : 0);
				
					mMediaHandler.removeMessages(MEDIA_MSG_READ_POSITION);
					mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_READ_POSITION, 100);
				
				} else {
				
					mAVDataBean.setCurPlayFile(file);
					mCurPlayPath = file.getPath();
					
					mAVDataBean.reset();
					mPlayer.setDataSource(file.getPath());
				}
			return true;
			
		} else {
			
			return false;
		}
	}

	/**
	 * Called when the helper shows an image: a playing audio or video is paused, or stopped on
	 * B11A_C, and the image name goes to the MCU as the title with empty artist and album.
	 */
	public boolean onPlayImage(MediaUtils mediaUtils, File file, int index) {

		Log.d(TAG, "onPlayImage, file: " + file.getName() + ", index: " + index);
		
		mIsScanning = false;
		
		if (mediaUtils.getMyMediaType() == curMediaType) {
		    
			if (mPlayer.isPreared() && mPlayer.isPlaying() ) {


					if(Custom.getInstance().getProjectID().equals("B11A_C")) {
						mPlayer.stop();
					} else {
						mPlayer.pause();
					}
			}
			
			mAVDataBean.reset();
			
			if(!Custom.getInstance().getProjectID().equals("B11A_C")) {
				mediaUtils.updatePlayPosition(1);
			}
			
			MediaUtils obj = getCurMediaUtils();
			// When the last reported state was nothing to play, the first image reports
			// WILLTO_PLAY_IMAGE once and the state goes back to IDLE; handlePrepared does the same
			// for audio and video.
			if (obj != null && obj.AVGetPlayType() == FileType.IMAGE 
					&& mLastMediaState == MediaState.WILLTO_PLAY_NOTHING) {
				mLastMediaState = MediaState.IDLE;
				
					doListener(23, MediaState.WILLTO_PLAY_IMAGE.ordinal());
			}

			doListener(18, index);

			String playFile = file.getPath();
			// Example: a path ending in /pics/a.jpg gives the title a.jpg.
			String name = playFile.substring(
					playFile.lastIndexOf("/") + 1, playFile.length());
			mAVDataBean.setID3Info(name, "", "");
			
			sendPlayIndex();
			sendID3Title();
			sendID3Artist();
			sendID3Album();
			
			return true;
			
		} else {
			
			return false;
		}
	}

	/**
	 * Entering a directory on the current device reports event 15.
	 */
	public void onEnterDirectory(MediaUtils mediaUtils, File dir) {
		
		if (mediaUtils.getMyMediaType() == curMediaType) {
			
			doListener(15, 0);
		}
	}

	/**
	 * Called when a helper's list runs out. For the current device outside scan mode it stops and
	 * resets the player, sets the helper idle, reads the tags of the last file again so the UI
	 * still shows them, and reports 22. In scan mode playback goes on instead: folder play moves
	 * to the next entry and list play to the first audio entry.
	 */
	public void onPlayListCompleted(MediaUtils mediaUtils) {

		Log.v(TAG, "onPlayListCompleted, curMediaType: " + curMediaType + ", mediaUtils.getMyMediaType(): " + mediaUtils.getMyMediaType());
		
		if (mediaUtils.getMyMediaType() == curMediaType && !mIsScanning) {

			mIsListCompleted = true;
			
			
			if (mPlayer.isPreared()) {
				
				if (mPlayer.IsSurfaceValid())
					mPlayer.setSurfaceValid(false);
				mPlayer.stop();
				mPlayer.reset();
			}

			MediaUtils obj = getCurMediaUtils();
			if (obj != null) {
				obj.setAVPlayIdleState();
			}
			
			if (
			        isAudioPlay() || isVideoPlay()) {
				
				mCurPlayPath = AVGetPlayFile().getPath();
				extractMediaData();

			}
			
			doListener(22, 0);
			
		} else if (mIsScanning && getCurMediaUtils() != null) {
			
			if (getCurMediaUtils().AVIsFolderPlayState()) {
				AVPlayNext(0);
				
			} else {
				audioListSelectIndex(0);
			}
		}
	}

	/**
	 * Scan progress of other devices is ignored; for the current one the MCU gets the scanning
	 * flag and the UI the new state.
	 */
	public void onScanStateChanged(MediaUtils mediaUtils, int state) {

		if (mediaUtils.getMyMediaType() == curMediaType) {

			sendDeviceState(state);
			checkMediaState();
		}

	}

	/**
	 * A mode change on the current device updates the UI with event 21 and sends the new repeat
	 * and shuffle bits to the MCU.
	 */
	public void onNextModeChanged(MediaUtils mediaUtils) {

		if (mediaUtils.getMyMediaType() == curMediaType) {

			doListener(21, 0);
			sendPlayState();
		}
	}
	
	/**
	 * Only B11A_C reacts to an invalid index, by resetting the data bean and the player.
	 */
	public void onIndexInvalid(MediaUtils mediaUtils) {

		if (mediaUtils.getMyMediaType() == curMediaType) {
			
			if(Custom.getInstance().getProjectID().equals("B11A_C")) {

			    mAVDataBean.reset();
			    mPlayer.reset();
			}
		}
	}

	/**
	 * Camera replay is type 10; a new path is loaded and the player's result returned, while the
	 * same path again only re-sends event 17 and returns false.
	 */
	@Override
	public boolean onPlayVideo(CameraMediaUtils self, String path) {

		if (10 == curMediaType) {

			if (!path.equals(mCurPlayPath)) {

				mCurPlayPath = path;

				mAVDataBean.reset();

				return mPlayer.setDataSource(path);

			} else {
				Log.d(TAG, "onPlayVideo : 000");
				doListener(17, 0);
				return false;
			}

		} else {

			return false;
		}
	}

	/**
	 * Camera images are reported as event 18 with index 0.
	 */
	@Override
	public boolean onPlayImage(CameraMediaUtils self, String path) {

		if (10 == curMediaType) {

			doListener(18, 0);
			return true;

		} else {

			return false;
		}
	}

	/**
	 * The end of camera replay sets the camera helper idle and reports 22.
	 */
	@Override
	public void onPlayListCompleted(CameraMediaUtils self) {
		if (10 == curMediaType) {

			mCameraUtils.setIdleState();

			doListener(22, 0);
		}
	}

	/**
	 * Position poll: while a prepared player plays audio or video, it stores the position, reports
	 * it as event 14, saves it to the helper unless the file has completed, and schedules itself
	 * again a second later. The chain ends by itself once the player is unprepared or an image
	 * shows.
	 */
	public void readPlayPosition() {

		if (mPlayer.isPreared() && !isImagePlay()) {

			int position = mPlayer.position();
			mAVDataBean.setCurPlayTime(position);

			doListener(14, position);

			// After a completion the helper keeps the 1 that handleCompletion stored instead of
			// the final position.
			if (!mIsCompletion) {

				MediaUtils obj = getCurMediaUtils();
				if (obj != null) {
					obj.updatePlayPosition(position);
				}
			}
			
			mMediaHandler.removeMessages(MEDIA_MSG_READ_POSITION);
			mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_READ_POSITION, 1000);
			
			// Example: with mScanTime at 10, the first poll at or past 10000 ms moves to the next
			// track.
			if (mIsScanning && position >= mScanTime * 1000) {
			    Log.d(TAG, "readPlayPosition, scan next track");
                AVPlayNext(0);
            }
		}
	}

	/**
	 * Passes every event to the ModelListener; for event 14 during audio it also looks up the
	 * lyric line for the current time and sends event 35 with the current line only when that
	 * index differs from tempLrcIndex.
	 */
	public void doListener(int iFunc, int iData) {
		// 14 is the play time update, which also refreshes the lyric line
		if (iFunc != 14) {
			Log.d(TAG, "doListener : " + iFunc + " , " + iData);
		} else {
			if(AVGetCurPlayType() == FileType.AUDIO) {
				if(tempLrcIndex != mHKLyricsync.selectIndex((int)mAVDataBean.getCurPlayTime())) {
					tempLrcIndex = mHKLyricsync.selectIndex((int)mAVDataBean.getCurPlayTime());
					mDataListener.onChange(35, getLrcCurOrCount(1));
				}
			} else {
				tempLrcIndex = -1;
			}
		}
		mDataListener.onChange(iFunc, iData);
	}
	
	public String getLrcString(int index) {
		return mHKLyricsync.getCurrentLrc(index);
	}
	
	public int getLrcCurOrCount(int type) {
		return mHKLyricsync.getLrcCurOrCount(type);
	}
	
	/**
	 * Set between a completion and the next prepared file.
	 */
	private boolean mIsCompletion = false;	
	/**
	 * Moves on after a file ends: the saved position becomes 1 and the path is cleared. With no
	 * errors since the last prepared file it goes forward with flag 0; after errors it keeps the
	 * last direction and passes 1. The next message waits 500 ms and replaces any pending one.
	 */
	private void handleCompletion() {

		mIsCompletion = true;
		

		setNeedSeek(false);
		

		mCurPlayPath = "";
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null && isDeviceExists(curMediaType)) {

			obj.updatePlayPosition(1);
		}

		Log.v(TAG, "handleCompletion, playErrorCount: " + playErrorCount + ", playExceptionCount: " + playExceptionCount);

		int manaul = 0;

		if (playErrorCount <= 0 && playExceptionCount <= 0) {

			manaul = 0;
			AVNextDirection = 0;
		} else {

			manaul = 1;
		}

		mMediaHandler.removeMessages(MEDIA_MSG_AVPLAY_NEXT);
		Message msg = Message.obtain();
        msg.what = MEDIA_MSG_AVPLAY_NEXT;
        msg.arg1 = AVNextDirection;
        msg.arg2 = manaul;
        mMediaHandler.sendMessageDelayed(msg, 500);

	}

	/**
	 * Called once the player knows the duration: a pending seek, or any file on B11A_C, jumps to
	 * the helper's saved position; otherwise the position poll starts at once.
	 */
	public void checkSeek() {
		
		Log.d(TAG, "checkSeek");

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			mAVDataBean.setDuration(mPlayer.duration());
			if (obj.isNeedSeek()
					|| Custom.getInstance().getProjectID()
							.equals("B11A_C")) {
				
				Log.d(TAG, "checkSeek, seek to");
				obj.setNeedSeek(false);
				mPlayer.seekTo(obj.getSeekPosition());

			} else {
				mMediaHandler.removeMessages(MEDIA_MSG_READ_POSITION);
				readPlayPosition();
			}
		}
		
	}

	/**
	 * Runs when the player has prepared a file: the error counters and the completion flag reset,
	 * pending next messages are dropped so a retry cannot skip the file that just loaded, tags are
	 * read by type, and the listener hears 16 for audio or 17 for video, then 33.
	 */
	private void handlePrepared() {

		Log.v(TAG, "handlePrepared");
		
	
		mIsCompletion = false;
	    
		playExceptionCount = 0;
		playErrorCount = 0;
		mMediaHandler.removeMessages(MEDIA_MSG_AVPLAY_NEXT);
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {

			if (obj.AVGetPlayType() == FileType.AUDIO) {
				extractMediaData();
				// retry the tag extraction later when nothing was found
	            if (mAVDataBean.getAlbum().equals(UNKNOWN)
	                    && mAVDataBean.getArtist().equals(UNKNOWN)) {
	                    mMediaHandler.removeMessages(MEDIA_MSG_EXTRACT_ID3);
	                    mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_EXTRACT_ID3, 1200);
                }
			} else if (obj.AVGetPlayType() == FileType.VIDEO) {
				getVideoID3();
			}

			if (obj.AVGetPlayType() == FileType.AUDIO) {
				
				
				if(mLastMediaState == MediaState.WILLTO_PLAY_NOTHING) {
					mLastMediaState = MediaState.IDLE;
					doListener(23, MediaState.WILLTO_PLAY_AUDIO.ordinal());
				}
				doListener(16, 0);
				
			} else if (obj.AVGetPlayType() == FileType.VIDEO) {
				mPlayer.resetDisplay();

				if(mLastMediaState == MediaState.WILLTO_PLAY_NOTHING) {
					mLastMediaState = MediaState.IDLE;
					doListener(23, MediaState.WILLTO_PLAY_VIDEO.ordinal());
				}
				doListener(17, 0);

			}
			
			doListener(33, 0);
			
		}
	}

	/**
	 * Clears the current file's times, reports 11 and skips in the last direction after 500 ms.
	 * Example: the post-increment lets counts 0 to 4 through, so five errors in a row each skip,
	 * and the sixth marks the list complete, sets the helper idle and reports 22 with 1, then 32.
	 */
	private void handleError() {

		Log.d(TAG, "handleError");

		mCurPlayPath = "";
		mAVDataBean.setDuration(0);
		mAVDataBean.setCurPlayTime(0);

		doListener(11, 0);

		if (playErrorCount++ < 5) {

			mMediaHandler.removeMessages(MEDIA_MSG_AVPLAY_NEXT);

			Message msg = Message.obtain();
			msg.what = MEDIA_MSG_AVPLAY_NEXT;
			msg.arg1 = AVNextDirection;
			msg.arg2 = 1;
			mMediaHandler.sendMessageDelayed(msg, 500);
		} else {
			mIsListCompleted = true;
			
            MediaUtils obj = getCurMediaUtils();
            if (obj != null) {
                obj.setAVPlayIdleState();
            }
			
			doListener(22, 1);
			doListener(32, 0);
		}
	}

	/**
	 * Mirror of handleError with its own counter and event 12, so errors and exceptions each get
	 * five skips.
	 */
	private void handleException(int exception) {
		Log.d(TAG, "handleException");

		mCurPlayPath = "";
		mAVDataBean.setDuration(0);
		mAVDataBean.setCurPlayTime(0);

		doListener(12, 0);


		if (playExceptionCount++ < 5) {

			mMediaHandler.removeMessages(MEDIA_MSG_AVPLAY_NEXT);

			Message msg = Message.obtain();
			msg.what = MEDIA_MSG_AVPLAY_NEXT;
			msg.arg1 = AVNextDirection;
			msg.arg2 = 1;
			mMediaHandler.sendMessageDelayed(msg, 500);

		} else {

			mIsListCompleted = true;
            MediaUtils obj = getCurMediaUtils();
            if (obj != null) {
                obj.setAVPlayIdleState();
            }
			
			doListener(22, 1);
			doListener(32, 0);
		}
	}

	/**
	 * Reads title, album, artist and embedded art from the current path. An empty title falls back
	 * to the file name and an empty album or artist to <unknown>, the value handlePrepared checks;
	 * any failure sets all three to <unknown> with no art. Index and tags are sent to the MCU
	 * afterwards in every case.
	 */
	private void extractMediaData() {

		Log.d(TAG, "extractMediaData, mCurPlayPath: " + mCurPlayPath);

		if (mCurPlayPath == null || mCurPlayPath.isEmpty()) {

			mAVDataBean.setID3Info("<unknown>", "<unknown>", "<unknown>");
			mAVDataBean.setAlbumBitmap(null);
			
		} else {

			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			String title = null;
			String album = null;
			String artist = null;
			byte[] artData = null;

			try {

				mmr.setDataSource(mCurPlayPath);

				title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				
				if (title == null || title.isEmpty())
					title = mCurPlayPath.substring(mCurPlayPath.lastIndexOf("/") + 1,
							mCurPlayPath.length());
				if (album == null || album.isEmpty())
					album = "<unknown>";
				if (artist == null || artist.isEmpty())
					artist = "<unknown>";

				mAVDataBean.setID3Info(title, artist, album);

				// Art is decoded from offset 0 only; parseAlbumThumbnail also tries later offsets.
				artData = mmr.getEmbeddedPicture();
				if (artData != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(artData, 0, artData.length);
					mAVDataBean.setAlbumBitmap(bitmap);
				}
				
				Log.d(TAG, "extractMediaData, title: " + title + ", album: " + album + ", artist: " + artist +
						", artData: " + artData);

			} catch (Exception e) {
				Log.w(TAG, "extractMediaData error");
				e.printStackTrace();
				mAVDataBean.setID3Info("<unknown>", "<unknown>", "<unknown>");
				mAVDataBean.setAlbumBitmap(null);
			} finally {
				try{
					// Release runs after success or failure so the retriever's native resources
					// are freed.
					mmr.release();
					mmr = null;
				} catch(Exception ex) {
					Log.e(TAG, "mmr.release exception!!!");
					ex.printStackTrace();
				}
			}
		}

		sendPlayIndex();
		sendID3Title();
		sendID3Artist();
		sendID3Album();
	}

	/**
	 * Scans the one file into the media store to get a content URI, then reads the row whose _data
	 * equals the path, taking title, artist and album by their places in mCursorCols; on failure
	 * the title becomes the file name with null artist and album.
	 */
	private void getAudioID3() {

		Log.i(TAG, " getAudioID3");
        
		try {
            MediaScanner mScanner = new MediaScanner(mContext, "internal");
            mUri = mScanner.scanSingleFile(mCurPlayPath, null);
            mScanner.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		Cursor c = null;
		try {
		    if (mUri == null) {
		        Log.w(TAG, "getAudioID3, mUri is null, mCurPlayPath: " + mCurPlayPath);
		    }

			c = mContext.getContentResolver().query(mUri, mCursorCols, "_data=?", new String[] { mCurPlayPath }, null);
			if (c != null) {

				if (c.moveToFirst()) {
				    
					mAVDataBean.setID3Info(c.getString(3), c.getString(1),
							c.getString(2));
	                mAVDataBean.setAlbumBitmap(parseAlbumThumbnail(mCurPlayPath));
				}
				
				c.close();
			}
		    
		} catch (Exception e) {

			Log.i(TAG, " getAudioID3 Exception:" + e);
			e.printStackTrace();
			
			if (mCurPlayPath != null) {
				
				String track = mCurPlayPath.substring(
						mCurPlayPath.lastIndexOf("/") + 1, mCurPlayPath.length());
				
				mAVDataBean.setID3Info(track, null, null);
				
			}
		}
		
		sendPlayIndex();
		sendID3Title();
		sendID3Artist();
		sendID3Album();
	}

	/**
	 * Returns the embedded picture as a bitmap, or null. Example: with art data of length L it
	 * tries offset 0, then 1 to 29, each time with length L minus the offset, and stops at the
	 * first offset that decodes.
	 */
	public Bitmap parseAlbumThumbnail(String filePath) {
		
		Bitmap bitmap = null;
		byte[] art = null;
		MediaMetadataRetriever retriever = null;

		try {
			
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			
			art = retriever.getEmbeddedPicture();
			if (art != null) {
				
				try {
					
					bitmap = BitmapFactory.decodeByteArray(art, 0, art.length - 0);
					// the picture may start after some leading bytes, try a few offsets
					if (bitmap == null) { 
						
						for (int n = 1; n < (2 * 15); n++) {
							
							bitmap = BitmapFactory.decodeByteArray(art, n, art.length - n);
							if (bitmap != null) {
								break;
							}
						}
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			try{
				retriever.release();
				retriever = null;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return bitmap;
	}

	/**
	 * Fills the video details: name, date, path and size from the media store row, resolution from
	 * the player, and codecs, bit rate, sample rate and frame rate from the player's media info
	 * when there is one. Any failure leaves just the file name; the MCU gets the results
	 * afterwards.
	 */
	private void getVideoID3() {

		Log.i(TAG, " getVideoID3");

        try {
            MediaScanner mScanner = new MediaScanner(mContext, "internal");
            mUri = mScanner.scanSingleFile(mCurPlayPath, null);
            mScanner.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getVideoID3 111, Exception: " + e);
        }
		
		String[] cursorCols = new String[] {
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION
		};

		Cursor cursor = null;
		try {
		    if (mUri == null) {
                Log.w(TAG, "getVideoID3, mUri is null, mCurPlayPath: " + mCurPlayPath);
            }
			// The stored play file is used only when the path is null; an empty path still goes to
			// the query.
			if (mCurPlayPath != null) {
				
				cursor = mContext.getContentResolver().query(mUri, cursorCols,
						MediaStore.Video.Media.DATA + " = ?", new String[] {mCurPlayPath}, null);
				
			} else if (mAVDataBean.getPlayFile() != null) {
				cursor = mContext.getContentResolver().query(mUri, cursorCols,
						MediaStore.Video.Media.DATA + " = ?", new String[] {mAVDataBean.getPlayFile().getPath()},
						null);
			}
			
			if (cursor != null) {

				if (cursor.moveToFirst()) {

					String strLastModify = cursor.getString(0);
					// DATE_MODIFIED is in seconds, so it is multiplied by 1000 for getModifyTime.
					long lastModi = Long.parseLong(strLastModify);
					String vdLastModify = getModifyTime(lastModi * 1000);

					String vdFullPath = cursor.getString(1);
					Long size = new Long(cursor.getString(2));
					Log.v(TAG, "mVdSize: " + size);
					String vdSize = "";
					// Each step divides by 1024 in whole numbers. Example: 3500000 bytes gives
					// 3417, then 3, shown as 3 M; 2500000000 bytes gives 2 after the third step,
					// shown as 2.0 G.
					if (size >= 1024) {
						size = size / 1024;

						if (size >= 1024) {
							size = size / 1024;

							if (size >= 1024) {
								size = size / 1024;
								float lSize = Math.round(size * 100) / 100f;
								vdSize = lSize + " G";
							} else {
								vdSize = size + " M";
							}

						} else {
							vdSize = size + " K";
						}

					} else {
						vdSize = size + " B";
					}		

					String vdName = cursor.getString(3);
					String vdResolution = getVideoWidth() + " x " + getVideoHeight();

					AtcMediaPlayer.MediaInfo info = mPlayer.getMediaInfo();

					if (info != null) {

						String vdEncodeForm = info.videoMimeType + ", " + info.audioMimeType;

						String vdBitrate = "";

						float bitRate = info.videoBitRate;
						// Example: 1500000 bps divided by 1024 is 1464.84375, rounded to two
						// places as 1464.84 Kbps; 1024 or less stays in bps.
						if (info.videoBitRate > 1024) {

							bitRate = bitRate / 1024;

							float rate = Math.round(bitRate * 100) / 100f;
							vdBitrate = rate + " Kbps";

						} else {

							vdBitrate = info.videoBitRate + " bps";
						}

						String vdAudSample = info.audioSampleRate + " Hz";

						// Rounded to two decimals, so 29.97 stays 29.97.
						float frameRate = Math.round(info.videoFrameRate * 100) / 100f;
						String vdFrameRate = frameRate + "";

						mAVDataBean.setVideoID3Info(vdName, vdLastModify, vdFullPath, 
								vdSize, vdEncodeForm, vdBitrate, vdAudSample, vdFrameRate,
								vdResolution);

					} else {
						
						mAVDataBean.setVideoID3Info(vdName, vdLastModify, vdFullPath, 
								vdSize, "", "", "", "", vdResolution);
					}

					cursor.close();
					cursor = null;
				}
			}
		} catch (Exception e) {

			Log.e(TAG, " getVideoID3 222, Exception:" + e + ", mCurPlayPath: " + mCurPlayPath);
			e.printStackTrace();

			if (mCurPlayPath != null) {

				String playFile = mCurPlayPath;
				String vdName = playFile.substring(
						playFile.lastIndexOf("/") + 1, playFile.length());

				mAVDataBean.setVideoID3Info(vdName, "", "", "", "", "", "", "", "");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		sendPlayIndex();
		sendID3Title();
		sendID3Artist();
		sendID3Album();
	}

	/**
	 * Last state sent with event 23; WILLTO_PLAY_NOTHING makes the next prepared or shown file
	 * send its own start state once.
	 */
	private MediaState mLastMediaState = MediaState.IDLE;
	/**
	 * Reports the current device's state as event 23; an idle helper sends nothing. With a
	 * completed scan the active list decides, image first, then video (also sending 17), then
	 * audio; with no active list nothing-to-play is sent, plus 22 after a finished list. Without a
	 * mounted current device, a type retry is queued in 500 ms once HkMain reports the CBM ready.
	 */
	private void checkMediaState() {

		MediaUtils obj = getCurMediaUtils();

		if (obj != null && isDeviceExists(curMediaType)) {

			Log.d(TAG, "checkMediaState, obj.getScanState(): " + obj.getScanState());

			if (obj.getScanState() != ScanState.IDLE) {

				if (obj.getScanState() == ScanState.NO_MEDIA_STORAGE) {

					mLastMediaState = MediaState.NO_MEDIA_STORAGE;
					doListener(23, MediaState.NO_MEDIA_STORAGE.ordinal());

				} else if (obj.getScanState() == ScanState.SCANNING) {

					mLastMediaState = MediaState.SCANNING;
					doListener(23, MediaState.SCANNING.ordinal());

				} else if (obj.getScanState() == ScanState.SCAN_NO_MEDIA) {

					mLastMediaState = MediaState.SCAN_NO_MEDIA;
					doListener(23, MediaState.SCAN_NO_MEDIA.ordinal());

				} else if (obj.getScanState() == ScanState.COMPLETED) {

					if (obj.imageGetPlayState() != 0) {

						mLastMediaState = MediaState.WILLTO_PLAY_IMAGE;
						doListener(23, MediaState.WILLTO_PLAY_IMAGE.ordinal());

					} else if (obj.videoGetPlayState() != 0) {

						mLastMediaState = MediaState.WILLTO_PLAY_VIDEO;
						doListener(23, MediaState.WILLTO_PLAY_VIDEO.ordinal());
						doListener(17, 0);

					} else if (obj.audioGetPlayState() != 0) {

						mLastMediaState = MediaState.WILLTO_PLAY_AUDIO;
						doListener(23, MediaState.WILLTO_PLAY_AUDIO.ordinal());

					} else {

						mLastMediaState = MediaState.WILLTO_PLAY_NOTHING;
						doListener(23, MediaState.WILLTO_PLAY_NOTHING.ordinal());
					
						if (mIsListCompleted) {
                            doListener(22, 0);
                        }
					}
				}
			}

		} else {

			Log.d(TAG, "checkMediaState, obj is null, HkMain.getInstance().isCbmReady(): "
					+ HkMain.getInstance().isCbmReady());
			mLastMediaState = MediaState.WILLTO_PLAY_NOTHING;
            if(HkMain.getInstance().isCbmReady() && mMediaHandler != null) {
            	mMediaHandler.removeMessages(MEDIA_MSG_SET_MEDIA_TYPE);
            	mMediaHandler.sendEmptyMessageDelayed(MEDIA_MSG_SET_MEDIA_TYPE, 500);
            }
		}
	}

	/**
	 * Cleared by the voice pause command.
	 */
	boolean bNeedPlay = false;
	/**
	 * Tag strings for the MCU are cut to this many bytes of UTF-8.
	 */
	private static final int ID3_LENGTH = 60;
	/**
	 * Answers MCU requests by code: 901 play state, 902 time, 903 index, 904 all three tags, 905
	 * artist, 906 album; other codes are ignored.
	 */
	public synchronized void sendCmd(int cmd, int param) {

		switch (cmd) {
		
			case 901:
				sendPlayState();
	
				break;
			case 902:
				sendPlayTime();
				break;
	
			case 903:
				sendPlayIndex();
				break;
	
			case 904:
	
				sendID3Title();
				sendID3Artist();
				sendID3Album();
				
				break;
				
			case 905:
				sendID3Artist();
				break;
				
			case 906:
				sendID3Album();
				break;
				
			default:
				break;
		}
	}

	/**
	 * Example: paused, repeat CIRCLE and random off give 1 | (3 << 1) | 0 | 16 = 23. Repeat ONE is
	 * 2, CIRCLE_FOLDER 1 and any other mode 0, and shuffle reads the audio random flag even during
	 * video.
	 */
	private void sendPlayState() {

		Log.v(TAG, "sendPlayState");

		int playState1 = AVIsPlaying() ? 0 : 1;
		int repeat = 0;

		if (getCurRepeatMode() == RepeatMode.ONE) {

			repeat = 2;

		} else if (getCurRepeatMode() == RepeatMode.CIRCLE) {

			repeat = 3;
			
		} else if (getCurRepeatMode() == RepeatMode.CIRCLE_FOLDER) {
			
			repeat = 1;
		}
		
		// bit 0: paused, bits 1-2: repeat, bit 3: shuffle, bit 4: paused
		repeat <<= 1;
		
		int shuffle = (audioGetRandomMode() ? 1 : 0) << 3;
		
		int playState2 = (AVIsPlaying() ? 0 : 1) << 4;

		byte[] data = new byte[1];
		data[0] = (byte) (playState1 | repeat | shuffle | playState2);

		mMcuMode.sendDataToMcu(901, data);
	}

	/**
	 * Example: 3725000 ms is 3725 s, sent as 1, 2 and 5 for hours, minutes and seconds; the hours
	 * are cast to a byte, so they wrap past 127.
	 */
	private void sendPlayTime() {

		long time = mAVDataBean.getCurPlayTime() / 1000;

		byte[] data = new byte[3];
		data[0] = (byte) (time / 3600);
		data[1] = (byte) ((time / 60) % 60);
		data[2] = (byte) (time % 60);

		mMcuMode.sendDataToMcu(902, data);
	}

	/**
	 * Only the scanning state sets the flag 0x08; every other state sends 0.
	 */
	private void sendDeviceState(int state) {

		byte[] data = new byte[1];
		data[0] = (byte) ((state == ScanState.SCANNING.ordinal()) ? 0x08
				: 0x00);

		mMcuMode.sendDataToMcu(921, data);
	}

	/**
	 * The index is sent big-endian in two bytes, so 300 goes out as 1 and 44.
	 */
	private void sendPlayIndex() {

		Log.v(TAG, "sendPlayIndex");

		byte[] data = new byte[2];
		data[0] = (byte) (getCurIndex() >> 8);
		data[1] = (byte) (getCurIndex());

		mMcuMode.sendDataToMcu(903, data);
	}

	/**
	 * Video sends the file name from the video details, other types the track title; an empty or
	 * missing title sends null data. Example: a 70-byte UTF-8 title sends its first 60 bytes.
	 */
	private void sendID3Title() {

		Log.v(TAG, "sendID3Title");
		
		if (mAVDataBean != null) {

			try {
				
				String title = "";
				
				if (isVideoPlay()) {

			    	title = mAVDataBean.getVdFileName();

			    } else {

			    	title = mAVDataBean.getTrack();
			    }
			    
			    if (title == null || title.isEmpty()) {
			    	
			    	mMcuMode.sendDataToMcu(904, null);

			    } else {


			    	Log.v(TAG, "sendID3Title: " + title);
			    	byte[] data = title.getBytes(CODEC);
				
			    	byte[] sendData = null;
			    	if (data.length > ID3_LENGTH) {

			    		sendData = new byte[ID3_LENGTH];
			    		System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);

			    	} else {

			    		sendData = new byte[data.length];
			    		System.arraycopy(data, 0, sendData, 0, data.length);
			    	}

			    	mMcuMode.sendDataToMcu(904, sendData);
				}

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Same length rule as the title: null data when empty, else at most 60 bytes of UTF-8.
	 */
	private void sendID3Artist() {

		Log.v(TAG, "sendID3Artist");
		
		if (mAVDataBean != null) {

			try {

				if (mAVDataBean.getArtist() == null
						|| mAVDataBean.getArtist().isEmpty()) {
					
					mMcuMode.sendDataToMcu(905, null);

				} else {

					Log.v(TAG, "sendID3Artist: " + mAVDataBean.getArtist());
					byte[] data = mAVDataBean.getArtist().getBytes(CODEC);

					byte[] sendData = null;
					if (data.length > ID3_LENGTH) {
						
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);

					} else {
						
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}

					mMcuMode.sendDataToMcu(905, sendData);
				}

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Same length rule as the title and artist, sent under 906.
	 */
	private void sendID3Album() {

		Log.v(TAG, "sendID3Album");

		if (mAVDataBean != null) {

			try {

				if (mAVDataBean.getAlbum() == null
						|| mAVDataBean.getAlbum().isEmpty()) {

					mMcuMode.sendDataToMcu(906, null);

				} else {

					Log.v(TAG, "sendID3Album: " + mAVDataBean.getAlbum());
					byte[] data = mAVDataBean.getAlbum().getBytes(CODEC);

					byte[] sendData = null;
					if (data.length > ID3_LENGTH) {
						
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);

					} else {
						
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}

					mMcuMode.sendDataToMcu(906, sendData);
				}

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Playing state last sent by the reporter thread, so the state is sent again only on a change.
	 */
	boolean lastPlaySysOfSend = false;
	/**
	 * Loops once per second until the thread is interrupted: with a source active it sends the
	 * play state whenever playing changes and the play time while playing.
	 */
	private void createSendId3Thread() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				while(!Thread.interrupted()) {
					if (curMediaType != 0) {
						if (AVIsPlaying() != lastPlaySysOfSend) {
							lastPlaySysOfSend = AVIsPlaying();
							sendPlayState();
						}
						if(AVIsPlaying()) {
							sendPlayTime();
						}
					}
					
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();
	}

	/**
	 * Formats epoch milliseconds in the default time zone as year:month:day, hour:minute:second
	 * without zero padding; the month gets 1 added because Calendar months start at 0.
	 */
	private String getModifyTime(long time) {

		String[] times = new String[6];
		String modifytime;

		Date data = new Date(time);
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

		calendar.setTime(data);

		times[0] = calendar.get(Calendar.YEAR) + ":";
		times[1] = calendar.get(Calendar.MONTH) + 1 + ":";
		times[2] = calendar.get(Calendar.DATE) + ", ";
		times[3] = calendar.get(Calendar.HOUR_OF_DAY) + ":";
		times[4] = calendar.get(Calendar.MINUTE) + ":";
		times[5] = calendar.get(Calendar.SECOND) + "";

		modifytime = times[0] + times[1] + times[2] + times[3] +times[4] + times[5];
		return modifytime;
	}

	private int getVideoWidth() {
		return mPlayer.getVideoWidth();
	}

	private int getVideoHeight() {
		return mPlayer.getVideoHeight();
	}

	private int getCurIndex() {

		int index = 0;

		MediaUtils obj = getCurMediaUtils();

		if (obj != null) {

			index = obj.getCurPlayIndex();
		}

		return index;
	}

	public String getString(int func, int param) {

		return null;
	}

	private void setNeedSeek(boolean needSeek) {

		Log.v(TAG, "setNeedSeek, needSeek: " + needSeek + ", curMediaType: " + curMediaType);
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			obj.setNeedSeek(needSeek);
		}
	}
	
	/**
	 * Stores the flag and reports it as event 34 with 1 or 0.
	 */
	public void setCbmForbidFlag(boolean state) {
		
		mCbmForbidFlag = state;
		doListener(34, (state ? 1 : 0));
	}
	
	/**
	 * Only stores a changed state; isBtCalling reads it.
	 */
	public void setBtCallState(int state) {

		if (mBtCallState == state) {

			return;

		} else {


			mBtCallState = state;


		}
	}
	
	/**
	 * Types 2, 10 and any unknown type give null.
	 */
	public MediaUtils getMediaUtils(int deviceType) {
		
		MediaUtils obj = null;
		
		if (deviceType == 1) {

			obj = mSDUtils;

		} else if (deviceType == 3) {

			obj = mUSBUtils;

		} else if (deviceType == 4) {
			
		    obj = mUSB2Utils;

		} else if (deviceType == 5) {
			
		    obj = mUSB3Utils;

		} else if (deviceType == 6) {
			
            obj = mFlashUtils;
        }
        
		return obj;
	}
	
	public MediaUtils getMediaUtils(String path) {
		
		MediaUtils obj = null;
		
		if (path != null) {
			
			if (path.equals(Custom.getInstance().getSd1Path())) {
				
				obj = mSDUtils;
				
			} else if (path.equals(Custom.getInstance().getUsb1Path())) {
				
				obj = mUSBUtils;

			} else if (path.equals(Custom.getInstance().getUsb2Path())) {

                obj = mUSB2Utils;

            } else if (path.equals(Custom.getInstance().getUsb3Path())) {

                obj = mUSB3Utils;

            } else if (path.equals(Custom.getInstance().getFlashPath())) {
                
                obj = mFlashUtils;
			}
		}
		
		return obj;
	}

	/**
	 * With no matching type, B11A_C still falls back to the USB1 helper, so on that project
	 * callers get a helper even when curMediaType is 0; elsewhere they get null.
	 */
	private MediaUtils getCurMediaUtils() {
		
		MediaUtils obj = null;

		if (curMediaType == 1) {

			obj = mSDUtils;

		} else if (curMediaType == 3) {

			obj = mUSBUtils;

		} else if (curMediaType == 4) {

		    obj = mUSB2Utils;

		} else if (curMediaType == 5) {

		    obj = mUSB3Utils;

		} else if (curMediaType == 6) {

		    obj = mFlashUtils;
		} else if (Custom.getInstance().getProjectID().equals("B11A_C")) {
			
				obj = mUSBUtils;
		}
		
		return obj;
	}

	/**
	 * Inverse of getDevicePath; null or unknown paths give -1.
	 */
	private int getDeviceType(String path) {
		
		int ret = -1;

		if (path != null) {

			if (path.equals(Custom.getInstance().getSd1Path())) {
				
				ret = 1;

			} else if (path.equals(Custom.getInstance().getUsb1Path())) {
				
				ret = 3;

			} else if (path.equals(Custom.getInstance().getUsb2Path())) {

                ret = 4;

            } else if (path.equals(Custom.getInstance().getUsb3Path())) {

                ret = 5;

            } else if (path.equals(Custom.getInstance().getFlashPath())) {
				
				ret = 6;
			}
		}
		
		return ret;
	}

	private String getDevicePath(int deviceType) {
		
		String path = null;

		if (deviceType == 1) {

			
			path = Custom.getInstance().getSd1Path();

		} else if (deviceType == 3) {

			
			path = Custom.getInstance().getUsb1Path();

		} else if (deviceType == 4) {

            path = Custom.getInstance().getUsb2Path();

        } else if (deviceType == 5) {

            path = Custom.getInstance().getUsb3Path();

        } else if (deviceType == 6) {

			path = Custom.getInstance().getFlashPath();
		}
		
		return path;
	}

	/**
	 * The repeat mode is read only after the scan completed; before that IDLE is returned.
	 */
	public RepeatMode getCurRepeatMode() {

		RepeatMode ret = RepeatMode.IDLE;
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null && obj.getScanState() == ScanState.COMPLETED) {

			ret = obj.getRepeatMode();
		}
		
		return ret;
	}

	public void setCurRepeatMode(RepeatMode mode) {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null && obj.getScanState() == ScanState.COMPLETED) {

			obj.setRepeatMode(mode);
		}
	}
	
	/**
	 * Applies to the list that is playing, checked audio first, then video, then image; a device
	 * that has not finished scanning or has no active list is left as it was.
	 */
	public void setCurRandomMode(boolean random) {

		MediaUtils obj = getCurMediaUtils();
		if (obj != null && obj.getScanState() == ScanState.COMPLETED) {

			if (obj.audioGetPlayState() != 0) {

				obj.audioSetRandomMode(random);

			} else if (obj.videoGetPlayState() != 0) {

				obj.videoSetRandomMode(random);

			} else if (obj.imageGetPlayState() != 0) {
				
				obj.imageSetRandomMode(random);
			}
		}
	}
	
	/**
	 * Turns random off for all three lists and sets repeat to CIRCLE on SD1 and the three USB
	 * helpers; the flash helper keeps its modes.
	 */
	public void resetRepeat() {

		if (mSDUtils != null) {

			mSDUtils.audioSetRandomMode(false);
			mSDUtils.videoSetRandomMode(false);
			mSDUtils.imageSetRandomMode(false);
			mSDUtils.setRepeatMode(RepeatMode.CIRCLE);
		}

		if (mUSBUtils != null) {

			mUSBUtils.audioSetRandomMode(false);
			mUSBUtils.videoSetRandomMode(false);
			mUSBUtils.imageSetRandomMode(false);
			mUSBUtils.setRepeatMode(RepeatMode.CIRCLE);
		}


		if (mUSB2Utils != null) {
			
			mUSB2Utils.audioSetRandomMode(false);
			mUSB2Utils.videoSetRandomMode(false);
			mUSB2Utils.imageSetRandomMode(false);

			mUSB2Utils.setRepeatMode(RepeatMode.CIRCLE);
		}

		if (mUSB3Utils != null) {

	        mUSB3Utils.audioSetRandomMode(false);
	        mUSB3Utils.videoSetRandomMode(false);
	        mUSB3Utils.imageSetRandomMode(false);

	        mUSB3Utils.setRepeatMode(RepeatMode.CIRCLE);
	    }
	}

	/**
	 * A null path or a missing player is ignored; otherwise the player plays the file on its own
	 * thread with the given stream and count.
	 */
	public void playMediaFile(String filePath, int stream, int cnt) {

		Log.v(TAG, "playMediaFile, filePath: " + filePath + ", mPlayer: " + mPlayer);
		if(filePath != null && mPlayer != null)
			mPlayer.createPlayThread(filePath, stream, cnt);
	}

	public boolean isSurfaceValid() {

		if (mPlayer != null) {

			return mPlayer.IsSurfaceValid();

		} else {

			return false;
		}
	}
	
	public boolean isAudioPlay() {

		boolean ret = false;

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.isAudioPlay();
		}
		
		return ret;
	}
	
	public boolean isVideoPlay() {
		
		boolean ret = false;

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.isVideoPlay();
		}
		
		return ret;
	}
	
	public boolean isImagePlay() {
		
		boolean ret = false;

		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			ret = obj.isImagePlay();
		}
		
		return ret;
	}
	
	public void setReverseStatus(boolean isReverse) {

		Log.d(TAG, "setReverseStatus, isReverse: " + isReverse);

	}
	
	public boolean isReverse() {

		Log.v(TAG, "isReverse, mIsReverse: " + mIsReverse);
		return mIsReverse;
	}
	
	public boolean isBtCalling() {
		
		boolean ret = false;
		
		if (mBtCallState == 4 || mBtCallState == 5 || mBtCallState == 6) {
			
			ret = true;
		}

		Log.v(TAG, "isBtCalling, ret: " + ret);

		return ret;
	}
	
	public void setNeedResumeVideo(boolean needResumeVideo) {

		Log.v(TAG, "setNeedResumeVideo, needResumeVideo: " + needResumeVideo);

		mNeedResumeVideo = needResumeVideo;
	}

	public boolean isNeedResumeVideo() {
		
		Log.v(TAG, "isNeedResumeVideo, mNeedResumeVideo: " + mNeedResumeVideo);

		return mNeedResumeVideo;
	}
	
	/**
	 * Resets every device helper, flash included, without touching the player or curMediaType.
	 */
	public void reset() {

		Log.v(TAG, "reset");
		
		mSDUtils.reset();
		mUSBUtils.reset();
		mUSB2Utils.reset();
		mUSB3Utils.reset();
        mFlashUtils.reset();

	}
	
	/**
	 * A prepared player is stopped first and the new play state reported; reset and release then
	 * run in every case.
	 */
	public void releasePlayer() {
		if (mPlayer.isPreared()) {

			if (mPlayer.IsSurfaceValid())
				mPlayer.setSurfaceValid(false);
			mPlayer.stop();

			doListener(19, mPlayer.isPlaying() ? 1 : 0);
		}
		mPlayer.reset();
		mPlayer.release();
	}
	
	/**
	 * Toggles scan mode, which readPlayPosition and onPlayListCompleted read; setCurSource,
	 * onPlayVideo and onPlayImage turn it off.
	 */
	public void switchScan() {

		Log.d(TAG, "switchScan, mIsScanning: " + mIsScanning);

		if (mIsScanning) {

			mIsScanning = false;

		} else {

			mIsScanning = true;

		}
	}
	
	public void setScanState(boolean scan) {

		Log.d(TAG, "setScanState, scan: " + scan);
		mIsScanning = scan;
	}
	
	public boolean isScanning() {
		
		return mIsScanning;
	}
	
	/**
	 * With direct play configured playback is always allowed; otherwise it depends on a user
	 * action since the last pause or source change.
	 */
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
	
	/**
	 * Returns 0 when no helper is found.
	 */
	public int getCurPlayType() {

		int ret = 0;
		
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {

			ret = obj.getCurPlayType();
		} else if (Custom.getInstance().getProjectID().equals("B11A_C")) {
		    
				ret = mUSBUtils.getCurPlayType();
		}

		Log.d(TAG, "getCurPlayType, ret: " + ret);
		
		return ret;
	}
	
	public int getUsb1CurPlayType() {

			return mUSBUtils.getCurPlayType();
			
	}
	
	/**
	 * Works on the USB1 helper whatever the current source is, and returns at once when the type
	 * is already set. A non-empty list is selected again at its current index; an empty list only
	 * records the type, and only while no source is active.
	 */
	public void setUsb1CurPlayType(int playType) {
		
		Log.d(TAG, "setUsb1CurPlayType, playType: " + playType + 
				", getUsb1CurPlayType:" + getUsb1CurPlayType());
		
		if (getUsb1CurPlayType() == playType) {
		    
			return;
		}
		
		MediaUtils obj = mUSBUtils;
		if (obj != null) {
			
			boolean handle = false;

			// 1: audio, 2: video, 3: image
			if (1 == playType) {
			    
				if (obj.audioListCount() > 0) {
				    
					handle = true;
					obj.audioListSelectId(obj.audioListGetCurPlayId());
				}
				
			} else if (2 == playType) {
			    
				if (obj.videoListCount() > 0) {
					
					handle = true;
					obj.videoListSelectId(obj.videoListGetCurPlayId());
				}
				
			} else if (3 == playType) {
			    
				if (obj.imageListCount() > 0) {
					
					handle = true;
					obj.imageListSelectId(obj.imageListGetCurPlayId());
				}
			}

			if (!handle && 0 != playType && curMediaType == 0) {
			    
				obj.setCurPlayType(playType);
			}
		}
	}
	
	/**
	 * Takes a frame at time 0 of the video at that index on the current device.
	 */
	public Bitmap getFrameAtTime(int index) {
		Bitmap ret = null;
		MediaUtils obj = getCurMediaUtils();
		String path = null;
		if (obj != null) {
			path = obj.videoListGetByid(index).getPlayFile().getPath();
		}
		if (obj != null && path != null && !path.isEmpty()) {
			ret = mPlayer.getFrameAtTime(path, 0);
		}

		Log.d(TAG, "getFrameAtTime, path: " + path + ", ret: " + ret);
		
		return ret;
	}
	
	/**
	 * Frame of the current video, taken at the saved seek position when a seek is pending and at 0
	 * otherwise.
	 */
	public Bitmap getFrameAtTime() {
		Bitmap ret = null;
		MediaUtils obj = getCurMediaUtils();
		String path = getCurVideoPath();
		if (obj != null && !path.isEmpty()) {

			int time = 0;
			if (obj.isNeedSeek()) {
				time = (int) obj.getSeekPosition();
			}

			ret = mPlayer.getFrameAtTime(path, time);
		}

		Log.d(TAG, "getFrameAtTime, path: " + path + ", ret: " + ret);
		
		return ret;
	}
	
	/**
	 * Returns an empty string, never null, when there is no device, entry or file, so callers can
	 * test isEmpty.
	 */
	private String getCurVideoPath() {

		String ret = "";
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {

			FileDataBean fdb = obj.videoListGetByid(obj.videoListGetCurPlayId());
			if (fdb != null) {

				File file = fdb.getPlayFile();
				if (file != null) {

					ret = file.getPath();
				}
			}
		}
		
		Log.d(TAG, "getCurVideoPath, ret: " + ret);
		
		return ret;
	}

	/**
	 * Picks the list by the helper's play type (1 audio, 2 video, 3 image, 4 folder) and returns
	 * the file name of its current entry, or an empty string.
	 */
	public String getCurPlayTrack() {

		String ret = "";
		FileDataBean fdb = null;
		MediaUtils obj = getCurMediaUtils();
		if (obj != null) {
			Log.d(TAG, "getCurPlayTrack,PlayType:"+obj.getCurPlayType());
			if (obj.getCurPlayType() == 1) {
				fdb = obj.audioListGetByid(obj.audioListGetCurPlayId());
			}else if(obj.getCurPlayType() == 2) {
				fdb = obj.videoListGetByid(obj.videoListGetCurPlayId());
			}else if(obj.getCurPlayType() == 3) {
				fdb = obj.imageListGetByid(obj.imageListGetCurPlayId());
			}else if(obj.getCurPlayType() == 4) {
				fdb = obj.folderGetById(obj.audioListGetCurPlayId());
			}
			if (fdb != null) {
				File file = fdb.getPlayFile();
				if (file != null) {
					ret = file.getName();
				}
			}
		}else {
			Log.d(TAG, "getCurPlayTrack,obj = null");
		}
		
		Log.d(TAG, "getCurPlayTrack, ret: " + ret);
		
		return ret;
	}

	/**
	 * Video reads the file name from the video details, other types the track title.
	 */
	public String getMediaTile(){
		if(getCurPlayType() == 2)
			return mAVDataBean.getVdFileName();
		else
			return mAVDataBean.getTrack();
	}
	
	public String getMediaAlbum(){
		return mAVDataBean.getAlbum();
	}
	
	public String getMediaArtist(){
		return mAVDataBean.getArtist();
	}
	
	public long getMediaPos(){
		return mAVDataBean.getCurPlayTime();
	}
	
	public long getMediaDuration(){
		return mAVDataBean.getDuration();
	}
	
	public byte[] getMediaArtwork(){

		byte[] ret = null;
		// A file without artwork (a video, untagged audio) has no album bitmap and gives null.
		if (mAVDataBean.getAlbumBitmap() == null)
			return ret;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// PNG ignores the quality value.
		mAVDataBean.getAlbumBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		ret = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Rebuilds the flash device's lists: the player is reset, the old lists dropped, the device
	 * marked present and scanned again. Returns false only when there is no flash helper.
	 */
	public boolean flashUpdateData() {  
		
	    Log.v(TAG, "flashUpdateData");
		
	    MediaUtils obj = getMediaUtils(6);
		if (obj != null) {
		    
		    mPlayer.reset();

			obj.mediaEject();
			obj.setDeviceState(true);

			scanMediaDevice(6, Custom.getInstance().getFlashPath());
			
			return true;
		}
		return false;
	}
	
	/**
	 * Returned when no device id can be read.
	 */
	public static final String DEVID_NULL = "DEVID.NULL";
	/**
	 * Reads the system property DEVID. followed by the mount path; an empty or single-space value
	 * gives DEVID_NULL, and any other value has each / replaced by _.
	 */
	public static String getDevID(String mountPath) {
		 if(mountPath == null) {
	       return DEVID_NULL;
		 } 
	    String id = getAndroidOSProperties("DEVID."+mountPath);
	    if (id != null && !"".equals(id) && !" ".equals(id)) {
	    	id = id.replaceAll("/", "_");	    	
	    } else {
	        id = DEVID_NULL;
	    } 
	    return id;
	}  
		  

	/**
	 * Calls SystemProperties.get through reflection; any failure gives DEVID_NULL.
	 */
	private static String getAndroidOSProperties(String key) { 
	    String value = null;
		            
		try {        
		    value = (String) invokeStaticMethod("android.os.SystemProperties",            
		                "get", new Object[]{key});         
		} catch (Exception e) {
		    value = DEVID_NULL;
		    e.printStackTrace();        
		}        
		return value;    
	} 

	/**
	 * Parameter types come from the arguments' runtime classes, so every argument must be non-null
	 * and the method must take exactly those types, here one String.
	 */
	private static Object invokeStaticMethod(String className, String methodName, Object[] args)         
		throws Exception {        
		Class ownerClass = Class.forName(className);        
		Class[] argsClass = new Class[args.length];         
		for (int i = 0, j = args.length; i < j; i++) {           
			argsClass[i] = args[i].getClass();        
		}         
		Method method = ownerClass.getMethod(methodName, argsClass);        
		return method.invoke(null, args);    
	} 


	/**
	 * Reads /proc/mounts line by line and returns true as soon as a line contains the path,
	 * compared without case; the reader is closed on every exit.
	 */
	private static boolean checkMounted(String path) throws IOException, InterruptedException{

		
		File file = new File("/proc/mounts");
		BufferedReader br = new BufferedReader(
								new InputStreamReader(
										new FileInputStream(file)));
		
		String str = null;
		StringTokenizer token = null;
		try {

		while((str = br.readLine()) != null){
			if(str.toLowerCase().contains(path.toLowerCase()))
				return true;
			token = new StringTokenizer(str);
			
			if(!(token.hasMoreTokens()))
				continue;
			str = token.nextToken();
			if(!(token.hasMoreTokens()))
				continue;
			
		}
		return false;
		} finally {
			br.close();
		}
   }
	
    /**
     * Logs file events on a path; the chain tests the mask bits in order from ACCESS (1) up to
     * MOVE_SELF (2048) and logs only the first one set, so an event with several bits logs once.
     */
    public class DeviceObserver extends FileObserver {

        public DeviceObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            Log.d(TAG, "onEvent, event: " + event + ", path: " + path);

             if (1 == (FileObserver.ACCESS & event)) {

                 Log.d(TAG, "onEvent, ACCESS");
                
             } else if (2 == (FileObserver.MODIFY & event)) {

                Log.d(TAG, "onEvent, MODIFY");
                
           } else if (4 == (FileObserver.ATTRIB & event)) {

                Log.d(TAG, "onEvent, ATTRIB");
                
            } else if (8 == (FileObserver.CLOSE_WRITE & event)) {

                Log.d(TAG, "onEvent, CLOSE_WRITE");

            } else if (16 == (FileObserver.CLOSE_NOWRITE & event)) {

                Log.d(TAG, "onEvent, CLOSE_NOWRITE");

            } else if (32 == (FileObserver.OPEN & event)) {

                Log.d(TAG, "onEvent, OPEN");
                
            } else if (64 == (FileObserver.MOVED_FROM & event)) {

                Log.d(TAG, "onEvent, MOVED_FROM");
                
            } else if (128 == (FileObserver.MOVED_TO & event)) {

                Log.d(TAG, "onEvent, MOVED_TO");
                
            } else if (256 == (FileObserver.CREATE & event)) {

                Log.d(TAG, "onEvent, CREATE");
                
            } else if (512 == (FileObserver.DELETE & event)) {

                Log.d(TAG, "onEvent, DELETE");
                
            } else if (1024 == (FileObserver.DELETE_SELF & event)) {

                Log.d(TAG, "onEvent, DELETE_SELF");
                
            } else if (2048 == (FileObserver.MOVE_SELF & event)) {

                Log.d(TAG, "onEvent, MOVE_SELF");
            }
        }
        
    }
}
