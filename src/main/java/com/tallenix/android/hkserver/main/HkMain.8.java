package com.tallenix.android.hkserver.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import com.tallenix.android.hkserver.aidl.ICallback;
import com.tallenix.android.hkserver.avin.atc.AtcAuxMode;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.IBluetooth;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.manager.UiDataListener;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.media.IMedia;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HkMain {
	private String TAG = "haoke.HkMain.yyp";
	private Context mContext = null;

	private UiDataListener mUiDataListener = null;
	private ArrayList<CallbackEntity> mCallbackList = null;

	private HkAudioFocus mHkAudioFocus = null;

	private Custom mCustom = null;

	private BtIF mBtIF = null;
	private IBluetooth mBluetooth = null;
	private IMedia mAudio = null;
	private IMedia mVideo = null;
	private McuMode mMcuMode = null;
	private AtcAuxMode mAtcAuxMode = null;
	private AtcBackCar mAtcBackMode = null;  
	private HKMPSystem mHKMPSystem = null;
	private UsbIpodPlayer mUsbIpodPlayer = null;
	private EqIF mEqIF = null;

	private int mOpenRadioOnNaviMode = 1;

	private int mCurSource = 254;
	private int mBgSource = 254;

	private boolean mIsNaviFront = false;

	private boolean mPassivePause = false;
	private HkStatus mHkStatus = null;

	private int mHfpAudioSts = -1;

	private int mMediaPlayType = 0;

	// play: 0 = play, 1 = pause, 2 = stop
	protected void handleMediaPlay(int play) {
		int curMediaSrc = getCurMediaSource();
		Debug.d(TAG, "handleMediaPlay, play: " + play
				+ ", curMediaSrc: " + curMediaSrc);
		
		switch(curMediaSrc) {
			case 1:
				if (play == 0) {
					btMusicPlay(1500);

				} else {
					if (btIsPlaying()) {
						btMusicPause();
					}
				} 
				break;

			case 0:
			case 22:
				if (play == 0) {
					// The state check keeps playRadio from being sent when the radio is already in
					// the requested state; aux below follows the same rule.
					if (!mAtcAuxMode.isRadioPlay()) {
						mAtcAuxMode.playRadio(play == 0);
					}
				} else {
					if (mAtcAuxMode.isRadioPlay()) {
						mAtcAuxMode.playRadio(play == 0);
					}
				}
				break;

			case 2:
			case 3:
			case 18:
			case 20:
			case 24:
				if (play == 0) {
					// Play is not started while an image is being shown.
					if ((!mHKMPSystem.isImagePlay())
							&& (!mHKMPSystem.AVIsPlaying())) {
						mHKMPSystem.AVPlayStart();
					}
				} else if (play == 1) {
					if (mHKMPSystem.AVIsPlaying()) {
						mHKMPSystem.AVPlayPause();
					}
				} else if (play == 2) {
					mHKMPSystem.releasePlayer();
				}
				break;

			case 4:
				if (play == 0) {
					if (!mAtcAuxMode.isAuxPlay()) {
						mAtcAuxMode.playAux(play == 0);
					}
				} else {
					if (mAtcAuxMode.isAuxPlay()) {
						mAtcAuxMode.playAux(play == 0);
					}
				}
				break;

			case 9:
				if (play == 0) {
					mUsbIpodPlayer.playControl(10);
				} else if (play == 1) {
					mUsbIpodPlayer.playControl(11);
				} else if (play == 2) {
					// Stop sends the same iPod command as pause.
					mUsbIpodPlayer.playControl(11);
				}
				break;

			case 21:
			{
				IMedia media = null;
				// Source 21 picks the player by mMediaPlayType: 1 is audio, 2 is video; any other
				// value does nothing.
				if (mMediaPlayType == 1) {
					media = mAudio;
				} else if (mMediaPlayType == 2) {
					media = mVideo;
				}

				if (media != null) {
					if (play == 0) {
						if (!media.isPlaying()) {
							media.play();
						}
					} else if (play == 1) {
						if (media.isPlaying()) {
							media.pause();
						}
					} else if (play == 2) {
						media.stop();
					} 
				}
				break;
			}
			
			default:
				break;
		}
	}

	protected void audioFocusPlay(int play) {
		Log.d(TAG, "audioFocusPlay, play: " + play + ", mPassivePause: "
				+ mPassivePause);
		
		// mPassivePause is set only when something was actually playing, so a later resume
		// restarts only what this pause stopped. Resume also waits for isCanPlayMedia().
		if (play != 0) {
			if (isMediaPlaying()) {
				mPassivePause = true;
				handleMediaPlay(play);
			}
		} else {
			if (mPassivePause) {
				if (isCanPlayMedia()) {
					mPassivePause = false;
					handleMediaPlay(play);
				}
			}
		}
	}

	public void getTime() {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		TimeZone PSTTime = TimeZone.getTimeZone("Etc/GMT+0");
		Date currentTime = new Date();
		dateFormatter.setTimeZone(PSTTime);
		String pstTime = dateFormatter.format(currentTime);
		Debug.e(TAG,"time: " + pstTime);

		int mYear;
		int mMonth;
		int mDay;
		int mHour;
		int mMinute;
		int mSecond;
		int mType;

		// Calendar.getInstance uses the device time zone; the locale only sets calendar rules.
		// Subtracting zone and DST offsets turns local time into UTC, e.g. at UTC+8 the zone
		// offset is 28,800,000 ms, so 20:00 local becomes 12:00.
		final Calendar c = Calendar.getInstance(Locale.CHINA);

		long now = System.currentTimeMillis();
		int zoneOffset = c.get(Calendar.ZONE_OFFSET); // 获取当前时区偏移
		int dstOffset = c.get(Calendar.DST_OFFSET); // 获取夏令时偏移
		c.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset)); // 减去时区和夏令时偏移

		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH);// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		mHour = c.get(Calendar.HOUR);// 获取当前的小时(12小时制)
		mMinute = c.get(Calendar.MINUTE);// 获取当前的分钟
		mSecond = c.get(Calendar.SECOND);// 获取当前的SECOND
		mType = c.get(Calendar.AM_PM);//0:AM
		// HOUR is 0-11; adding 12 for PM gives a 0-23 hour. MONTH is 0-based, hence the +1 in the
		// log.
		if(mType==1){
			mHour = mHour+12;
		}  
		Debug.e(TAG, "SYSTEM_TIME_CHANGED, year: "+mYear+", month: "+(mMonth+1)+", day: "+mDay+", hour: "+mHour+", minute: "+mMinute+", am: "+mType);

	}

	/**
	 * While the current source is 10, the background source is reported instead, so media control
	 * acts on what plays underneath. Both start at 254, which matches no case in handleMediaPlay.
	 */
	public int getCurMediaSource() {
		int ret = 254;

		if (mCurSource == 10) {
			ret = mBgSource;
		} else {
			ret = mCurSource;
		}

		return ret;
	}

	public int getMediaPlayType() {
		int ret = 0;

		// Only source 3 is resolved through the background source; 2, 18, 20 and 24 match only
		// while they are the foreground source. The same test is repeated in the title, album,
		// artist, position, duration and artwork getters.
		if (getCurMediaSource() == 3
				|| mCurSource == 2
				|| mCurSource == 18
				|| mCurSource == 20
				|| mCurSource == 24) {
			ret = mHKMPSystem.getCurPlayType();
		}  

		return ret;
	}

	public String getMediaTitle() {
		String ret = "";

		if (getCurMediaSource() == 0
				|| getCurMediaSource() == 22) {
			// radio has no title
		} else if (getCurMediaSource() == 3
				|| mCurSource == 2
				|| mCurSource == 18
				|| mCurSource == 20
				|| mCurSource == 24) {
			ret = mHKMPSystem.getMediaTile();  
		} else if (getCurMediaSource() == 1) {
			ret = btGetMediaTitle();
		} else if (getCurMediaSource() == 9) {
			if (mUsbIpodPlayer != null) {
				ret = mUsbIpodPlayer.getCurTrackTitle();
			}
		}

		return ret;
	}

	public String getMediaAlbum() {
		String ret = "";

		if (getCurMediaSource() == 3
				|| mCurSource == 2
				|| mCurSource == 18
				|| mCurSource == 20
				|| mCurSource == 24) {
			ret = mHKMPSystem.getMediaAlbum();
		} else if (getCurMediaSource() == 1) {
			ret = btGetMediaAlbum();
		} else if (getCurMediaSource() == 9) {
			if (mUsbIpodPlayer != null) {
				ret = mUsbIpodPlayer.getCurTrackAlbum();
			}
		}

		return ret;
	}

	public String getMediaArtist() {
		String ret = "";

		if (getCurMediaSource() == 3
				|| mCurSource == 2
				|| mCurSource == 18
				|| mCurSource == 20
				|| mCurSource == 24) {
			ret = mHKMPSystem.getMediaArtist();
		} else if (getCurMediaSource() == 1) {
			ret = btGetMediaArtist();
		} else if (getCurMediaSource() == 9) {
			if (mUsbIpodPlayer != null) {
				ret = mUsbIpodPlayer.getCurTrackArtist();
			}
		}

		return ret;
	}

	public long getMediaPos() {
		long ret = 0;

		if (getCurMediaSource() == 3
				|| mCurSource == 2
				|| mCurSource == 18
				|| mCurSource == 20
				|| mCurSource == 24) {

			ret = mHKMPSystem.getMediaPos();
		}

		return ret;
	}

	public long getMediaDuration() {
		long ret = 0;

		if (getCurMediaSource() == 3
				|| mCurSource == 2
				|| mCurSource == 18
				|| mCurSource == 20
				|| mCurSource == 24) {

			ret = mHKMPSystem.getMediaDuration();
		}
		return ret;
	}

	public byte[] getMediaArtwork() {
		byte[] ret = null;

		if (getCurMediaSource() == 3
				|| mCurSource == 2
				|| mCurSource == 18
				|| mCurSource == 20
				|| mCurSource == 24) {

			ret = mHKMPSystem.getMediaArtwork();
		} 

		return ret;
	}

	private boolean isMediaPlaying() {
		boolean isPlaying = false;
		int curMediaSrc = getCurMediaSource();

		switch (curMediaSrc) {
			case 4:
				isPlaying = mAtcAuxMode.isAuxPlay();
				break;

			case 0:
			case 22:
				isPlaying = mAtcAuxMode.isRadioPlay();
				break;

			case 1:
			case 19:
				if (btIsPlaying()) {
					isPlaying = true;
				}
				break;

			case 2:
			case 3:
			case 18:
			case 20:
			case 24:
				if (mHKMPSystem.AVIsPlaying()) {
					isPlaying = true;
				}
				break;

			case 9:
				if (mUsbIpodPlayer != null) {
					if (mUsbIpodPlayer.isPlaying()) {
						isPlaying = true;
					}
				}
				break;

			case 21:
				// A play type other than 1 (audio) or 2 (video) reports not playing.
				if (mMediaPlayType == 1) {
					isPlaying = mAudio.isPlaying();
				} else if (mMediaPlayType == 2) {
					isPlaying = mVideo.isPlaying();
				} else {
					isPlaying = false;
				}
				break;

			// Unknown sources count as playing, so callers pause them and set mPassivePause.
			default:
				isPlaying = true;
				break;
		}
		Log.d(TAG, "isMediaPlaying, curMediaSrc: " + curMediaSrc
				+ ", isPlaying: " + isPlaying);
		return isPlaying;
	}

	public void setOpenRadioOnNaviMode(int enable) {
		Debug.v(TAG, "setOpenRadioOnNavi, enable:" + enable);
		mOpenRadioOnNaviMode = enable;

		// Turning the mode off while source 10 is in front with radio (0) behind disables that
		// background radio at once rather than waiting for the next switch.
		if ((mOpenRadioOnNaviMode == 0) && (mBgSource == 0) 
				&& (mCurSource == 10)) {
				setSourceEnable(mBgSource, false);
		}

		// The new value is stored after the in-memory update.
		Configs.setOpenRadioOnNaviMode(enable);
	}

	public int getOpenRadioOnNaviMode() {
		Debug.v(TAG, "getOpenRadioOnNaviMode, mOpenRadioOnNaviMode:" + mOpenRadioOnNaviMode);
		return mOpenRadioOnNaviMode;
	}

	/**
	 * flag is a bitmask matched against the mode id in setUiListener.
	 */
	class CallbackEntity {
		int index;
		ICallback callback;
		int flag;

		CallbackEntity(int idx, ICallback cb, int flg) {
			index = idx;
			callback = cb;
			flag = flg;
		}
	}

	// polls once a second and pauses or resumes media depending on mute, navi, call and reverse state
	private void createCheckMuteThread() {
		new Thread(new Runnable() {
			public void run() {
				while(!Thread.interrupted()) {
					// Any one of these EQ or status flags pauses playing media for every project,
					// ahead of all other checks.
					if (mEqIF.getBoolean(303)
						|| (mHkStatus.getStatus(5) != 0)
						|| (mHkStatus.getStatus(6) != 2)
						|| (mHkStatus.getStatus(7) != 0)) {
						if (isMediaPlaying()) {
							Debug.v(TAG, "createCheckMuteThread, pause 111");

							mPassivePause = true;
							handleMediaPlay(1);
						}

					} else {
						if (mEqIF.getGpsMix() == 0 && mIsNaviFront) {
							if (isMediaPlaying()) {
								Debug.d(TAG, "createCheckMuteThread, gps mix close and navi is front, pause");
								mPassivePause = true;
								handleMediaPlay(1);
							}

						} else if (btIsCalling()) {
							if (mCustom.getProjectID().equals("BD6037") && isMediaPlaying()) {
								Debug.v(TAG, "createCheckMuteThread, BD6037 bt is calling, pause media");
								mPassivePause = true;
								handleMediaPlay(1);
							}

						} else if (isReverseGear()) {
							if (mCustom.getProjectID().equals("BD6037") && isMediaPlaying()) {
								Debug.v(TAG, "createCheckMuteThread, BD6037 is reverse, pause media");
								mPassivePause = true;
								handleMediaPlay(1);
							}

						} else {

							// Resume only media this class paused itself (mPassivePause), never
							// media the user paused. Video stays paused while needNotifyArm2() is
							// true.
							if (mPassivePause && !isHalfMode() && !btIsCalling()
										&& mHkAudioFocus.hasAudioFocusGain() && !isWarnMode()
										&& (!mAtcBackMode.needNotifyArm2() 
										|| !mHKMPSystem.isVideoPlay())) {

								Debug.v(TAG, "createCheckMuteThread, play");
								mPassivePause = false;
								handleMediaPlay(0);
							}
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

	public void onBackKey() {
		Debug.v(TAG, "onBackKey");
		Intent intent = new Intent();
		intent.setAction("com.haokeygroup.android.action.MCU_KEY");
		intent.putExtra("mcu_key", 2);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Both sources are released before the MCU and Bluetooth are told to sleep.
	 */
	private void enterSleep() {
		Debug.d(TAG, "enterSleep");
		releaseSource(mCurSource);
		releaseSource(mBgSource);
		mMcuMode.setSleepState(true);
		if (mBluetooth != null) {
			mBluetooth.setSleepState(true);
		}
	}

	private void wakeUpSleep() {
		// Wake-up and the sleep key only apply to BD6031, BD6021 and BD6036; other projects return
		// without any action.
		if (!mCustom.getProjectID().equals("BD6031")
			&& !mCustom.getProjectID().equals("BD6021")
			&& !mCustom.getProjectID().equals("BD6036")) {
			return;
		}

		Debug.d(TAG, "wakeUpSleep");
		mAtcBackMode.wakeUp();
		if (mBluetooth != null) {
			mBluetooth.setSleepState(false);
		}

		if (mEqIF != null) {
			mEqIF.setAudHWVolMax(getCurMediaSource());
			mEqIF.sendCmd(329, 0);
		}
		mMcuMode.initFinish();
		mMcuMode.openBackLight(true, true);
	}

	private void onSleepKey() {
		if (!mCustom.getProjectID().equals("BD6031")
			&& !mCustom.getProjectID().equals("BD6021")
			&& !mCustom.getProjectID().equals("BD6036")) {
			return;
		}

		Debug.d(TAG, "onSleepKey");
		enterSleep();
		Intent intent = new Intent();
		intent.setAction("com.haokeygroup.android.action.MCU_KEY");
		intent.putExtra("mcu_key", 4);
		mContext.sendBroadcast(intent);
	}

	private void setUiListener(int iMode, int iFunc, int iData) {
		Debug.v("setUiListener", "setUiListener modeId:" + iMode + " funcId:"
				+ iFunc + " data:" + iData);

		// Remote callbacks are notified only when the main listener is set.
		if (mUiDataListener != null) {
			int modeId = iMode;
			int funcId = iFunc;
			int data = iData;
			mUiDataListener.onUiDataChanged(modeId, funcId, data);
			if (mCallbackList != null) {
				for (CallbackEntity entity : mCallbackList) {
					// A callback gets the event when its flag shares a bit with the mode id, e.g.
					// flag 0x3 receives modes 1 and 2. The unbraced if covers the whole try.
					if ((entity.flag & iMode) != 0)
					try {
						entity.callback.onUiDataChanged(modeId, funcId, data);
					} catch(Exception e) {
						Debug.d(TAG, "onUiDataChanged e : "+e);
						e.printStackTrace();
					}
				}
			}
		} else {
			Debug.e(TAG, "error, mUiDataListener is null!!!!!!?");
		}
	}

	protected void setPassivePause(boolean passivePause) {
		Debug.d(TAG, "setPassivePause, passivePause: " + passivePause);
		mPassivePause = passivePause;
	}

	protected boolean btIsBtEnable() {
		boolean ret = false;

		if (Custom.getInstance().getBtModule().equals("INTERNAL")) {
			ret = mBtIF.isBtEnable();
		} else if (Custom.getInstance().getBtModule().equals("IVT_I480E")) {
			ret = mBluetooth.isBtEnable();
		}

		return ret;
	}

	// bt method
	protected boolean btIsCalling() {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			return mBtIF.isBtCalling();

		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			return mBluetooth.isBtCalling();
		}

		return false;
	}

	protected boolean btIsTalking() {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			return mBtIF.isBtTalking();

		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			return mBluetooth.isBtTalking();
		}

		return false;
	}

	public boolean btIsConnected() {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			return mBtIF.isBtConnected();

		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			return mBluetooth.isConnected();
		}

		return false;
	}

	protected boolean btIsPlaying() {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			return mBtIF.isMediaPlaying();

		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			return mBluetooth.isMediaPlaying();
		}

		return false;
	}

	protected void btSetCurSource(boolean enable, boolean play) {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.setCurSource(enable);
			// The internal module takes only an enable flag, so enabling without play needs an
			// explicit pause.
			if (enable == true && play == false) {
				mBtIF.musicPause();
			}

		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			mBluetooth.setCurSource(enable, play);
		}

	}

	protected void btMusicPlay(int delayMS) {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.musicPlay(delayMS);
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			// The IVT path ignores delayMS, always uses 700, and only sends play when the play
			// state is not 1.
			if (mBluetooth.getPlayState() != 1) {
				mBluetooth.avrcpPlay(700);
			}
		}
	}

	protected void btMusicPause() {
	    if (mCustom.getBtModule().equals("INTERNAL")) {
    		mBtIF.musicPause();
	    } else if (mCustom.getBtModule().equals("IVT_I480E")) {
    		if (mBluetooth.getPlayState() == 1) {
				mBluetooth.avrcpPause();
			}
	    }
	}

	protected void btSendCmd(int cmd, int param) {
	    if (mCustom.getBtModule().equals("INTERNAL")) {
		mBtIF.sendCmd(cmd, param);

	    } else if (mCustom.getBtModule().equals("IVT_I480E")) {
		mBluetooth.sendCmd(cmd, param);
	    }
	}

	protected void btSetAccState(int accState) {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.setAccState(accState);	
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			mBluetooth.setAccState(accState);
		}
	}

	protected void btSetPowerState(int powerState) {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.setPowerState(powerState);
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			mBluetooth.setPowerState(powerState);
		}
	}

	protected int btGetHfpAudioSts() {
		int audioSts = 0;

		if (mCustom.getBtModule().equals("INTERNAL")) {
			audioSts = mBtIF.getHFPAudioState();					
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			audioSts = mBluetooth.getHFPAudioState();					
		}	
		
		return audioSts;
	}

	protected void btSwitchHfpAudio(int hfpAudioSts) {
		Log.d(TAG, "btSwitchHfpAudio, hfpAudioSts: " + hfpAudioSts
				+ ", mHfpAudioSts: " + mHfpAudioSts);
				
		// The argument is only recorded; the internal module toggles whichever audio device is
		// current, and IVT switches without a target.
		mHfpAudioSts = hfpAudioSts;
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.switchAudio(!mBtIF.getCurrentAudioDevice());
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			mBluetooth.switchHFPAudio();
		}
	}

	protected void btHandleEnable(boolean enable) {
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.handleBtEnable(enable);
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			mBluetooth.handleBtEnable(enable);
		}
	}
	
	protected Handler btGetHandler() {
		Handler handler = null;
		
		if (mCustom.getBtModule().equals("INTERNAL")) {
			handler = mBtIF.getHandler();
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			handler = mBluetooth.getHandler();
		}
		
		return handler;
	}

	protected int btGetBattery() {
		int battery = 0;
		
		if (mCustom.getBtModule().equals("INTERNAL")) {
			battery = mBtIF.getInt(618, 0);
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			battery = mBluetooth.getBattery();
		}
		
		return battery;
	}

	public int btGetSearchState() {
		int searchState = 0;
		
		if (mCustom.getBtModule().equals("INTERNAL")) {
			searchState = mBtIF.getSearchDeviceState();
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			searchState = mBluetooth.getSearchState();
		}

		return searchState;
	}

}
