/*
 * Runs the central coordinator of the head-unit service. The constructor starts one handler
 * thread, then builds the MCU link and the EQ, settings, radio, aux, back-car, Bluetooth, canbus,
 * DVR and media-player modules, and registers broadcast receivers. Module callbacks and MCU frames
 * become Messages: the what field names the module, and arg1/arg2 carry the function and data.
 * HkMainHandler passes each one to the matching handle...Data method on that single thread. Source
 * switching runs through handleSystemData, handleSourceState, handleBgSource and setSourceEnable.
 * These share mCurSource, mPerSource, mBgSource, mBackUpSource and mPassivePause with the
 * receivers, the public methods and several polling threads. getInstance returns null until
 * initHkMain has finished, and UI events are dropped until registerListener installs a listener.
 */
package com.tallenix.android.hkserver.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import com.tallenix.android.hkoslib.hkOSLib;
import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.aidl.ICallback;
import com.tallenix.android.hkserver.avin.AuxDataListener;
import com.tallenix.android.hkserver.avin.atc.AtcAux2Mode;
import com.tallenix.android.hkserver.avin.atc.AtcAuxMode;
import com.tallenix.android.hkserver.avin.atc.AtcDtvMode;
import com.tallenix.android.hkserver.backcar.BackCarDataListener;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtFactory;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.IBluetooth;
import com.tallenix.android.hkserver.bt.IvtBtMode;
import com.tallenix.android.hkserver.bt.IvtUpdate;
import com.tallenix.android.hkserver.bt.atc.AtcBtMode;
import com.tallenix.android.hkserver.canbus.BdCanbus;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.dvr.Dvr;
import com.tallenix.android.hkserver.eq.EqBDXTMode;
import com.tallenix.android.hkserver.eq.EqDataListener;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.manager.HkTools;
import com.tallenix.android.hkserver.manager.ModelListener;
import com.tallenix.android.hkserver.manager.UiDataListener;
import com.tallenix.android.hkserver.mcu.MainMcuListener;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.media.IMedia;
import com.tallenix.android.hkserver.media.MediaFactory;
import com.tallenix.android.hkserver.media.OnMediaListener;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.navi.MxNavi;
import com.tallenix.android.hkserver.radio.RadioDataListener;
import com.tallenix.android.hkserver.radio.RadioMode;
import com.tallenix.android.hkserver.setting.Setting;
import com.tallenix.android.hkserver.setting.SettingDataListener;
import com.tallenix.android.hkserver.setting.SettingIF;
import com.tallenix.android.hkserver.tbox.ITBox;
import com.tallenix.android.hkserver.tbox.TBoxFactory;
import com.tallenix.android.hkserver.uartcom.UartCom;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;
import com.tallenix.android.hkserver.weather.WeatherMain;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Glue between the MCU, media players, Bluetooth, canbus and settings: it routes voice commands,
 * tracks SD/USB/iPod presence for the MCU, and broadcasts source and status to other apps.
 *
 * Coordinates source switching, Bluetooth call state, audio focus and status broadcasts across the
 * modules it holds. Every source field starts at 254 and is reset to it, and the code treats 254
 * as no source.
 *
 * Routes callbacks from the MCU, settings, Bluetooth and navigation onto one handler thread as
 * messages keyed by what/arg1/arg2.
 */
public class HkMain {
	
	private String TAG = "haoke.HkMain.yyp";
	/**
	 * Usual
	 */
	private Context mContext = null;

	/**
	 * Static handle returned by getInstance. It is assigned as the last real step of initHkMain,
	 * so callers see null while construction runs or when the constructor got a null context.
	 * isCbmReady and setCbmReady lock on this object.
	 */
	private static HkMain mHkMain = null;

	/**
	 * Single primary UI receiver. While this is null, setUiListener forwards nothing, not even to
	 * the entries in mCallbackList, and handleSourceState falls back to the SOURCE_CHANGED
	 * broadcast.
	 */
	private UiDataListener mUiDataListener = null;
	/* gyroscope */
	private GyroscopeListener mGyroscopeListener = null;
	/**
	 * Extra remote receivers of UI events. The list is created on the first registerCallback,
	 * which keeps at most one entry per index; setUiListener filters the entries by their flag
	 * bitmask.
	 */
	private ArrayList<CallbackEntity> mCallbackList = null;

	/* navi */
	private MxNavi mMxNavi = null;

	/**
	 * Shared focus helper. setSourceEnable, requestAudioFocus, handleBtData and the status
	 * listener ask it for focus on behalf of getCurMediaSource(), which is the background source
	 * while navigation is in front.
	 */
	private HkAudioFocus mHkAudioFocus = null;
	/* project config */
	private Custom mCustom = null;
	/* handler */
	private HkMainHandler mHkMainHandler = null;
	private HandlerThread mHandlerThread = null;
	/**
	 * Every bt* helper below chooses between mBtIF and mBluetooth by Custom.getBtModule().
	 * "INTERNAL" uses mBtIF and "IVT_I480E" uses mBluetooth; for any other module string those
	 * helpers do nothing or return false, 0, an empty string or null.
	 */
	private BtIF mBtIF = null;
	private IBluetooth mBluetooth = null;
	/**
	 * Listener handed to mBtIF. It posts to the handler only when the configured module is
	 * "INTERNAL".
	 */
	private DoBtInterface mDoBtInterface = null;
	// 音频数据管理器
	private IMedia mAudio = null;
	// 视频数据管理器
	private IMedia mVideo = null;
	/**
	 * Obtained from TBoxFactory during init. It is used without a null check when status 6 or 7
	 * changes and in setCurSrcPageState.
	 */
	private ITBox mTbox = null;
	/* mcu mode */
	private McuMode mMcuMode = null;
	/**
	 * Receives MCU callbacks once initMcuMode registers it. HKMPSystem's requestSource also calls
	 * it directly to replay a source that is already current.
	 */
	private DoMainMcuIF mDoMainMcuIF = null;

	private DoRadioListener mRadioListener = null;
	/**
	 * Radio module. handleRadioData and setRadioAudHWVolMax read its item 17, and
	 * sendSourceStateBroadcast reads items 1 and 17 to build the frequency text.
	 */
	private RadioMode mRadioMode = null;

	private Dvr mDvr = null;

	/**
	 * Aux module, which also carries radio audio: setSourceEnable, releaseSource and
	 * handleMediaPlay switch sources 0 and 22 through its setRadioAudio and playRadio.
	 */
	private AtcAuxMode mAtcAuxMode = null;
	private AtcAux2Mode mAtcAux2Mode = null;
	private AtcDtvMode mAtcDtvMode = null;
	/**
	 * One listener serves all three aux-type modules, so their events reach handleAuxData under
	 * the same message code 512 and cannot be told apart by sender.
	 */
	private DoAuxListener mDoAuxListener = null;

	/**
	 * Back-car module. initBackCar registers its listener on a separate thread, and the module's
	 * own initBackCar runs only after boot completes, from initBackCarEx.
	 */
	private AtcBackCar mAtcBackMode = null;
	private DoBackCarListener mDoBackCarListener = null;

	/* MediaPlayer system */
	private HKMPSystem mHKMPSystem = null;
	/**
	 * USB player for source 9. Its onChange events arrive on the handler as code 8192.
	 */
	private UsbIpodPlayer mUsbIpodPlayer = null;
	/**
	 * Mount flags for SD1, USB1, USB2 and USB3. The media broadcast receiver, checkSdUsdState and
	 * checkScanSdUsb write them, and isSourceEnable reads them for sources 2, 3, 18 and 20.
	 */
	private boolean mSd1IsMounded = false;
	private boolean mSd2IsMounded = false;
	private boolean mUsbIsMounded = false;
	private boolean mUsb2IsMounded = false;
	private boolean mUsb3IsMounded = false;
	/**
	 * Set by checkUsbIpodState. The start-up polling thread stops early once it turns true.
	 */
	private boolean mUsbIpodConnected = false;
	/**
	 * Taken from bit 0x10 of the second byte in MCU frame 6/34. analysisFromMcu posts an aux
	 * message only when the bit changes.
	 */
	private boolean mAux1Connected = false;
	private HkMainIF mHkMainIF = null;

	/**
	 * Holds canbus values. setCanbusData stores MCU frames in it, and other paths read items such
	 * as 1611 (the camera state in the logs) and 1613 (speed).
	 */
	private BdCanbus mBdCanbus = null;

	private EqIF mEqIF = null;
	private DoEqDataListener mDoEqDataListener = null;

	private SettingIF mSettingIF = null;
	private SettingDataListener mSettingListener = null;
	
	/**
	 * Last ACC value reported to handleSystemData case 2, or -10 until the MCU reports one. The
	 * backlight timer reads it so that it does not turn the light on during reversing while the
	 * value is 2.
	 */
	private byte mAccState = -10;
	// 上一次ACC状态
	private byte mLastAccState = -10;
	// power状态
	private byte mPowerState = -1;
	// 导航打开时是否打开后台源
	private int mOpenRadioOnNaviMode = 1;

	/* status */
	/**
	 * The source fields start at 254, and registerListener resets them to it.
	 * Starts at 254, the value for which sendSourceStateBroadcast sends nothing.
	 */
	// 当前的音频源
	private int mCurSource = 254;
	// 前一个音频源
	private int mPerSource = 254;
	// 倒车结束后需要恢复的源
	private int mBackUpSource = 254;
	// 后台的源
	private int mBgSource = 254;
	
	// 是否正在倒车
	private boolean mIsBacking = false;
	/**
	 * Set to 1 while car signal bit 1 reports reversing, or, before any signal, when the arm2 side
	 * reports it. handleCarSignal updates it; isReverse, isReverseGear and the camera frame read
	 * it.
	 */
	private int mIsReverse = 0;
	/**
	 * Gear bit 4 from the car signal. It starts at -1, so the first report always counts as a
	 * change and reaches the EQ.
	 */
	private int mReverseGear = -1;
	// 蓝牙电话状态
	private int mBtCallState = 0;
	// 车灯状态
	private int mLightState = -1;
	/**
	 * True while source 10 is in front. handleSourceState sets and clears it and mirrors it into
	 * the EQ and HKMPSystem.
	 */
	private boolean mIsNaviFront = false;
	// 静音状态
	private boolean mIsMute = false;
	/**
	 * Last POWER_KEY state. A release (false) is what makes the receiver turn the backlight on.
	 */
	private boolean mPowerKey = false;
	/**
	 * Set on BD6031, BD6021 and BD6036 when the MCU reports off (frame 13/26 with 0), and cleared
	 * at power state 5. While it is set, a QB power-on broadcast puts the unit back to sleep
	 * instead of waking it.
	 */
	private boolean mNeedSleep = false;
	private int mLightSateBeforCall = 1;
	
	/**
	 * Set when play is withheld or forbidden. Cleared by the voice commands that
	 * handleMediaVoiceAction lists per source.
	 */
	// 系统(主要是蓝牙)需要暂停当前媒体，恢复播放时判断变量
	private boolean mPassivePause = false;
	
	// 是否在源界面
	private boolean mIsSourcePage = false;
	
	// 状态管理器
	private HkStatus mHkStatus = null;
	
	/* time */
	private boolean mSetTimeSuccess = false;
	private boolean mSetDateSuccess = false;
	
	/**
	 * The receiver in registerHomeKeyBroadcast matches the two response actions with identical
	 * string literals, so changing a value here does not change what it listens for.
	 */
	private static final String BROADCAST_TIME_CHANGE = "com.tallenix.time.STATE_CHANGE";
	private static final String BROADCAST_DATE_CHANGE = "com.tallenix.date.STATE_CHANGE";
	private static final String BROADCAST_DATE_FINISH = "com.tallenix.date.STATE_RESPONCE";
	private static final String BROADCAST_TIME_FINISH = "com.tallenix.time.STATE_RESPONCE";
	
	private static final String SYSTEM_DATE_CHANGED = "android.intent.action.DATE_CHANGED";
	private static final String SYSTEM_TIME_CHANGED = "android.intent.action.TIME_SET";
	private static final String SYSTEM_TIMEZONE_CHANGED ="android.intent.action.TIMEZONE_CHANGED";
	
	private int mMcuYear = 0;
	private int mMcuMonth = 0;
	private int mMcuDay = 0;
	private int mMcuHour = 0;
	private int mMcuMinute = 0;
	private int mMcuSecond = 0;
	
	private Calendar mCalendar = null;
	
	/**
	 * Makes the re-enable in setWarnModeState run only on the first exit from warn mode.
	 * handleSystemData clears it when ACC goes from 0 to 2, which arms it again.
	 */
	private boolean mNoWarnMode = false;
	/**
	 * Package last reported in front by the activity-state broadcast. checkElinkMode reads it two
	 * seconds after the e-link start broadcast.
	 */
	private String mFgPkgName = "";
	
	/**
	 * Target HFP audio state of the last btSwitchHfpAudio call, or -1 when none is pending.
	 * handleBtData case 7 clears it when the module reports that state and toggles again
	 * otherwise.
	 */
	private int mHfpAudioSts = -1;
	/**
	 * Guards initBackCarEx, so AppReady starts the boot-wait thread only once.
	 */
	private boolean isInited = false;
	/**
	 * Written by setCbmReady once the back-car module has finished its initBackCar.
	 */
	private boolean isInitEnd = false;
	
	/**
	 * PLAY can be used before its declaration because it is a static final compile-time constant.
	 */
	// 当前可播放类型 1: 音频 2: 视频
	private int mMediaPlayType = PLAY;
	/**
	 * Commands accepted by handleMediaPlay and audioFocusPlay. mMediaPlayType starts at PLAY, i.e.
	 * 0, which matches neither 1 (audio) nor 2 (video), so source 21 has no player until
	 * setMediaPlayType runs.
	 */
	protected static final int PLAY = 0;
	protected static final int PAUSE = 1;
	protected static final int STOP = 2;

	/**
	 * Reacts to HkStatus changes. Index 5 pauses media and zeroes the navigation volume while
	 * non-zero, and may resume a passive pause when it returns to 0. Index 6 is active at any
	 * value other than 2, and index 7 at any value other than 0. Either one then moves a call's
	 * audio to the phone, starts TBox speaking when TBox is enabled, and raises canbus UI item
	 * 1617 or 1616.
	 */
	private HkStatus.HkStatusListener mHkStatusListener = new HkStatus.HkStatusListener() {
		@Override
		public void onStatusChanged(int index, int value) {
			Debug.i(TAG, "onStatusChanged, index: " + index + ", value: " + value
					+ ", mPassivePause: " + mPassivePause);
			switch (index) {
			// Index 0 is the reversing flag written by initStatus and handleBackCarData. Only
			// project BD6037 resumes playback here when reversing ends.
			case 0:
				if (mCustom.getProjectID().equals("BD6037") && value == 0 && mPassivePause) {
					mPassivePause = false;
					handleMediaPlay(PLAY);
				}
				break;
			case 5:
				if (value != 0) {
					// Pauses only when not already muted (EQ item 303) and something plays.
					// mPassivePause records that this pause was forced, so the resume branch below
					// may undo it.
					if (mEqIF != null && !mEqIF.getBoolean(303) && isMediaPlaying()) {
						mPassivePause = true;
						handleMediaPlay(PAUSE);
					}
					mEqIF.setNaviVolume(0);
					// Restores the media level to the stored volume item 304 after the navigation
					// level has been zeroed.
					mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
				} else {
					// Restores the EQ's navi-front flag. The resume test below also depends on
					// mIsNaviFront: playback resumes only when GPS mixing is on or navigation is
					// not in front.
					mEqIF.setNaviFront(mIsNaviFront);
					// resume media paused by navigation once navigation audio has ended
					if (mEqIF != null && !mEqIF.getBoolean(303)
							&& !btIsCalling()
							&& (mEqIF.getGpsMix() != 0 || !mIsNaviFront)
							&& mPassivePause) {
						mPassivePause = false;
						handleMediaPlay(PLAY);
					}
				}
				break;
			case 6:
				if (value != 2) {
					// An HFP audio state of 1 is switched with btSwitchHfpAudio(0), the direction
					// the call handler labels switching to the phone, so the call does not share
					// the car audio.
					if (btIsCalling() && btGetHfpAudioSts() == 1) {
						btSwitchHfpAudio(0);
					}
					if (mCustom.isTBoxEnable()) {
						// Only marks the pause. The mute-check thread pauses playing media while
						// status 6 is not 2, and resumes it once it is 2 again.
						if (isMediaPlaying()) {
							mPassivePause = true;
						}
						mTbox.startSpeaking();
					}
					setUiListener(4096, 1617, 1);
				} else {
					if (mCustom.isTBoxEnable()) {
						// When the status returns to 2, audio focus is requested again for the
						// current media source.
						mTbox.stopSpeaking();
						mHkAudioFocus.requestAudioFocus(getCurMediaSource());
					}
					setUiListener(4096, 1617, 0);
				}
				break;
			case 7:
				// Same handling as index 6, but index 7 is idle at 0 and its UI item is 1616.
				if (value != 0) {
					if (btIsCalling() && btGetHfpAudioSts() == 1) {
						btSwitchHfpAudio(0);
					}
					if (mCustom.isTBoxEnable()) {
						if (isMediaPlaying()) {
							mPassivePause = true;
						}
						mTbox.startSpeaking();
					}
					setUiListener(4096, 1616, 1);
				} else {
					if (mCustom.isTBoxEnable()) {
						mTbox.stopSpeaking();
						mHkAudioFocus.requestAudioFocus(getCurMediaSource());
					}
					setUiListener(4096, 1616, 0);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The handler thread starts before init, so module callbacks fired during initHkMain already
	 * have a handler to post to. With a null context nothing is built and getInstance keeps
	 * returning null.
	 */
	public HkMain(Context context) {
		Debug.i(TAG, "new HkMain");

		if (context != null) {
			mContext = context;
			handlerThreadHkMain();
			init();
		}
		else {
			Debug.e(TAG, "error new HkMain" + " context == null");
		}
	}

	private void init() {
		initHkMain();
	}

	/**
	 * Returns null until a constructor call has completed initHkMain.
	 */
	public static HkMain getInstance() {
		return mHkMain;
	}
	
	/**
	 * Seconds counted by the backlight timer thread. Any path that writes 0 here postpones the
	 * automatic backlight-off.
	 */
	private int mTimerCount = 0;
    /**
     * Time of the last key sent by sendKeyToMcu, used for its 300 ms debounce.
     */
    private long mKeyTick = 0;
    /**
     * True until the source page is first entered or canSetSource clears it. While it is true,
     * canSetSource refuses source enables on most projects.
     */
    private boolean mFirstRev = true;
    private boolean mSyncPowerOff = false;
    /**
     * Lets setCurSrcPageState start its readiness wait thread at most once.
     */
    private boolean mCheckCbmState = true;
    /**
     * Set by setHalfModeState. A true value blocks playback in every gate that calls isHalfMode.
     */
    private boolean mHalfModeShow = false;
    /**
     * Set by setWarnModeState. While it is true, setSourceEnable skips its soft mute and the
     * playback gates hold media back.
     */
    private boolean mWarnMode = false;
    
	private void handlerThreadHkMain() {
		mHkMainHandler = new HkMainHandler(this);
	}

	/**
	 * Registers the back-car listener on a short-lived thread, using the module constructed just
	 * before. Its events then arrive as message code 128.
	 */
	private void initBackCar() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Debug.v(TAG, "initBackCar");
				mDoBackCarListener = new DoBackCarListener();				
				mAtcBackMode.regBackCarListener(mDoBackCarListener);
			}
		});
		thread.start();		
	}
	
	/**
	 * Called from AppReady. On its own thread it polls sys.boot_completed every 10 ms, then runs
	 * the module's initBackCar and marks it ready through setCbmReady.
	 */
	private void initBackCarEx() {
		if( isInited) 
			return;
		
		isInited = true;
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {
				Debug.i(TAG, "initBackCarEx++, mAtcBackMode: " + mAtcBackMode);
				// wait until the system has finished booting
				while(true){
					if(SystemProperties.getBoolean("sys.boot_completed", false)){
						break;
					}
					
					Debug.i(TAG, "initBackCarEx, system not boot completed");
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						Debug.i(TAG, "initBackCarEx, sleep error");
						e.printStackTrace();
					}
				}
				
				if(mAtcBackMode != null) {
					mAtcBackMode.initBackCar();
					setCbmReady(true);
				}
				Debug.i(TAG, "initBackCarEx--");
			}
		});
		thread.start();
	}
	
	/**
	 * Returns true every time the lock on mHkMain is obtained, and isInitEnd is not consulted, so
	 * every caller sees the module as ready.
	 */
	public boolean isCbmReady() {
		synchronized (mHkMain) {
			return true;
		}
	}
	private void setCbmReady(boolean isReady) {
		synchronized (mHkMain) {
			isInitEnd = isReady;
		}
	}
	
	/**
	 * Builds the modules in dependency order. Custom and Debug come first because nearly every
	 * branch reads the project ID or logs, and HkStatus comes before anything updates a status.
	 * Configs comes before McuMode, and McuMode before the EQ, settings, radio, canbus and DVR,
	 * which register with it or send through it. The static instance is published only near the
	 * end, after the polling threads and receivers have started.
	 */
	private void initHkMain() {
		Debug.i(TAG, "initHkMain start");
		mCustom = Custom.getInstance();
		Debug.i(TAG, "initHkMain 1");

		Debug.getInstance(mContext);
		Debug.i(TAG, "initHkMain 2");
		
		mAtcBackMode = new AtcBackCar();
		initBackCar();
		Debug.i(TAG, "initHkMain 3");
		
		// Created before initStatus and the status-driven paths, so its listener sees every later
		// update.
		mHkStatus = new HkStatus(mContext, mHkStatusListener);
		initGPIO();
		
		Debug.i(TAG, "initHkMain 4");

		new Configs(mContext);
		Configs.initConfigs();
		
		Debug.i(TAG, "initHkMain 5");
		
		// A test flag file turns on UART debugging. Below, the same flag also keeps the IVT
		// Bluetooth module from being started.
		if( HkTools.isTestFlagFileExists() ) {
			UartCom.setDebug(1);
		}

		// Created here, but registered with McuMode only in initMcuMode, after every module
		// exists.
		mDoMainMcuIF = new DoMainMcuIF();
		mMcuMode = McuMode.createInstance(mContext);
		mMcuMode.initMcuMode(true);
		Debug.i(TAG, "initHkMain 6");

		// Reports not-reversing at start-up only when the arm2 side is not reversing, which leaves
		// a reverse already in progress untouched.
		if(!mAtcBackMode.isArm2Reversing())
		{
			mMcuMode.sendReverseState(false);	
		}

		mTbox = TBoxFactory.getTBoxInstance(mContext);
		mDoEqDataListener = new DoEqDataListener();
		mEqIF = new EqBDXTMode(mContext, mDoEqDataListener);
		mEqIF.registerMcuMode(mMcuMode);

		// Player events go through the handler as code 8192, so handleIpodData runs on the handler
		// thread.
		mUsbIpodPlayer = UsbIpodPlayer.createInstance(mContext, new UsbIpodPlayer.IpodListener() { 
			public void onChange(int func, int data) {
				Message message = mHkMainHandler.getHandler().obtainMessage();
				message.what = 8192;
				message.arg1 = func;
				message.arg2 = data;
				mHkMainHandler.getHandler().sendMessage(message);
			} 
		});

		Debug.i(TAG, "initHkMain 7");

		// Player events arrive as code 16 for handleMediaData. The player's source requests are
		// handled directly in requestSource below.
		mHKMPSystem = new HKMPSystem(mContext,
				new ModelListener() {

			public void onChange(int iFunc, int iData) {
				Message message = mHkMainHandler.getHandler().obtainMessage();
				message.what = 16;
				message.arg1 = iFunc;
				message.arg2 = iData;
				mHkMainHandler.getHandler().sendMessage(message);
			}

			// A request for a different source goes to the MCU. A request for the source already
			// current is replayed as MCU function 0 with mCurSource; this goes through
			// handleSystemData to handleSourceState, which only re-notifies the UI because the
			// source does not change. The exception is source 1 without a connected phone, which
			// sends Bluetooth command 601 instead.
			@Override
			public void requestSource(int source) {
				if(source != mCurSource){
					mMcuMode.changeSource(source);
				}
				else{
					mDoMainMcuIF.onMainDataListener(0, mCurSource);
				}
			}

		}, mMcuMode);

		Debug.i(TAG, "initHkMain 8");
		
		mDoBtInterface = new DoBtInterface();
		// mBtIF is always constructed, even when another module is configured. Only its init and
		// the close call below depend on the module string.
		mBtIF = new AtcBtMode(mContext, mDoBtInterface);
		mBluetooth = BtFactory.createBtInstance(mContext);
		// An "IVT_I480E" module is started only when the test flag file is absent. Any other
		// module string starts neither module.
		if(mCustom.getBtModule().equals("INTERNAL")){
			mBtIF.init();
		}else if(mCustom.getBtModule().equals("IVT_I480E")
				&& !HkTools.isTestFlagFileExists()){
			mBluetooth.init();
			// IVT events use the same message code 8 as DoBtInterface, so both modules end up in
			// handleBtData.
			mBluetooth.registerBtListener(new BtDataListener() {

				@Override
				public void sendData(int func, byte[] data) {
					mMcuMode.sendDataToMcu(func, data);
				}

				@Override
				public void requestSource(int source) {
				}

				@Override
				public void onBtDataListener(int iFuncId, int iData) {
					Message msg = mHkMainHandler.getHandler().obtainMessage();
					msg.what = 8;
					msg.arg1 = iFuncId;
					msg.arg2 = iData;
					mHkMainHandler.getHandler().sendMessage(msg);
				}
			});
		}
		
		// For any module other than "INTERNAL", mBtIF's Bluetooth is closed right after creation.
		if(!mCustom.getBtModule().equals("INTERNAL")){
			 mBtIF.closeBluetooth();
		}
		
		Debug.i(TAG, "initHkMain 9");
		
		mSettingListener = new DoSettingDataListener();
		// Settings and radio register McuMode after their own initialisation, so their commands go
		// out through the same MCU link.
		mSettingIF = new Setting(mSettingListener);
		mSettingIF.initSetting();
		mSettingIF.registerMcuMode(mMcuMode);

		Debug.i(TAG, "initHkMain 10");

		mRadioListener = new DoRadioListener();
		mRadioMode = RadioMode.createInstance(mRadioListener);
		mRadioMode.registerMcuMode(mMcuMode);

		Debug.i(TAG, "initHkMain 11");

		mDoAuxListener = new DoAuxListener();
		mAtcAuxMode = new AtcAuxMode();
		mAtcAuxMode.regAuxListner(mDoAuxListener);
		mAtcAux2Mode = new AtcAux2Mode();
		mAtcAux2Mode.regAuxListner(mDoAuxListener);
		mAtcDtvMode = new AtcDtvMode();
		mAtcDtvMode.regAuxListner(mDoAuxListener);

		Debug.i(TAG, "initHkMain 12");
		
		// Canbus commands are forwarded straight to the MCU without passing through the handler.
		mBdCanbus = new BdCanbus(new BdCanbus.IBdCanbus(){
			@Override
			public void sendData(int func, byte[] data) {
				mMcuMode.sendDataToMcu(func, data);
			}			
		});
		
		Debug.i(TAG, "initHkMain 13");
		
		Debug.i(TAG, "initHkMain 14");

		// createInstance may yield null, so the DVR listener (code 5) is registered only when an
		// instance exists. getDvrInstance can then return null.
		mDvr = Dvr.createInstance();
		if (mDvr != null) {
			mDvr.regListner(mMcuMode, new Dvr.DvrListener() {
				@Override
				public void onDataChange(int func, int data) {
					Message message = mHkMainHandler.getHandler().obtainMessage();
					message.what = 5;
					message.arg1 = func;
					message.arg2 = data;
					mHkMainHandler.getHandler().sendMessage(message);
				}
			});
		}
		
		Debug.i(TAG, "initHkMain 15");

		Debug.i(TAG, "initHkMain 16");

		mHkAudioFocus = HkAudioFocus.getInstance(mContext);
		if (mHkAudioFocus != null) {
			mHkAudioFocus.setHkMain(this);
		}

		Debug.i(TAG, "initHkMain 17");

		// Registers the MCU listener and the sub-modules, then sends the start-up queries. It runs
		// only after every module it registers has been built.
		initMcuMode();

		Debug.i(TAG, "initHkMain 18");

		registerHomeKeyBroadcast();

		Debug.i(TAG, "initHkMain 19");

		registerVirtualKeyBroadcast();

		Debug.i(TAG, "initHkMain 20");

		inintHkMainIF();

		Debug.i(TAG, "initHkMain 21");

		// Starts the mute-check and backlight-timer loops. Each wakes once a second and reads
		// fields that the handler thread also writes.
		createCheckMuteThread();

		createBackLightTimerThread();
		Debug.i(TAG, "initHkMain 22");

		// BD6031, BD6035, BD6021 and BD6036 use the MediaFactory audio and video players, whose
		// events go through sendMsg as codes 11 and 12 with the data in obj. The other projects
		// track SD and USB through mount broadcasts instead, so mAudio and mVideo stay null there.
		if(mCustom.getProjectID().equals("BD6031")
				|| mCustom.getProjectID().equals("BD6035")
				|| mCustom.getProjectID().equals("BD6021")
				|| mCustom.getProjectID().equals("BD6036")){
			mAudio = MediaFactory.getAudioInstance(mContext);
			mAudio.registerListener(new OnMediaListener() {
				
				@Override
				public void onMediaAction(int type, Object data) {
					sendMsg(11, type, data);
				}
			});
			mVideo = MediaFactory.getVideoInstance(mContext);
			mVideo.registerListener(new OnMediaListener() {
				
				@Override
				public void onMediaAction(int type, Object data) {
					sendMsg(12, type, data);
				}
			});
		}else{
			// The initial state is recorded without pushing it to the MCU; the per-device calls
			// inside also pass false.
			checkSdUsdState(false);
			registerUsbSdBroadcast();
		}

		Debug.i(TAG, "initHkMain 23");

		createCheckUsbIpodThread();

		Debug.i(TAG, "initHkMain 24");
		
		initStatus();
		
		Debug.i(TAG, "initHkMain 25");

		// Published only now, so getInstance and the locks in isCbmReady and setCbmReady see null
		// before this point.
		mHkMain = this;
		// Replaces the default of 1 with the stored setting. handleBgSource consults it only on
		// BD6025.
		mOpenRadioOnNaviMode = Configs.getOpenRadioOnNaviMode();

		Debug.i(TAG, "initHkMain end");
		
		// The boot and first-boot properties are only logged.
		boolean isCompleted = SystemProperties.getBoolean("sys.boot_completed", false);
		Debug.i(TAG, "completed: " + isCompleted);
		int firstboot = SystemProperties.getInt("sys.hk.system.firstboot", -1); 
		Debug.i(TAG, "firstboot: " + firstboot);
	}

	/**
	 * Holds one registered callback with the index and flag it was registered with.
	 * flag is a bitmask matched against the mode id in setUiListener.
	 */
	class CallbackEntity {
		/**
		 * Key used by registerCallback and unregisterCallback to replace or remove the entry.
		 */
		int index;
		ICallback callback;
		/**
		 * Bitmask tested against the mode id in setUiListener. A callback gets an event when flag
		 * & mode is non-zero.
		 */
		int flag;

		CallbackEntity(int idx, ICallback cb, int flg) {
			index = idx;
			callback = cb;
			flag = flg;
		}
	}

	/**
	 * Routes EQ events to handleEqData as code 16384. sendData sends nothing to the MCU: func 304
	 * triggers the system UI broadcast and every other func is ignored.
	 */
	public class DoEqDataListener implements EqDataListener {
		@Override
		public void onEqDataListener(int iFunc, int iData) {
			Message message = mHkMainHandler.getHandler().obtainMessage();
			message.what = 16384;
			message.arg1 = iFunc;
			message.arg2 = iData;
			mHkMainHandler.getHandler().sendMessage(message);
		}

		@Override
		public void sendData(int func, byte[] data) {
			if (func == 304) {
				sendBroadcastToSystemUI();
			}
		}
	}

	/**
	 * Radio events reach handleRadioData as code 4.
	 */
	public class DoRadioListener implements RadioDataListener {
		@Override
		public void onRadioDataListener(int iFunc, int iData) {
			Message message = mHkMainHandler.getHandler().obtainMessage();
			message.what = 4;
			message.arg1 = iFunc;
			message.arg2 = iData;
			mHkMainHandler.getHandler().sendMessage(message);
		}
	}

	/**
	 * Back-car events reach handleBackCarData as code 128. handleCarSignal and the camera frame
	 * use the same code to start or end reversing.
	 */
	public class DoBackCarListener implements BackCarDataListener {
		@Override
		public void onBackCarDataListener(int iFunc, int iData) {
			Message message = mHkMainHandler.getHandler().obtainMessage();
			message.what = 128;
			message.arg1 = iFunc;
			message.arg2 = iData;
			mHkMainHandler.getHandler().sendMessage(message);
		}
	}

	/**
	 * Aux, aux2 and DTV events reach handleAuxData as code 512.
	 */
	public class DoAuxListener implements AuxDataListener {
		@Override
		public void onAuxDataListener(int iFunc, int iData) {
			Message message = mHkMainHandler.getHandler().obtainMessage();
			message.what = 512;
			message.arg1 = iFunc;
			message.arg2 = iData;
			mHkMainHandler.getHandler().sendMessage(message);
		}
	}

	/**
	 * Bluetooth bridge for mBtIF. Events go to handleBtData as code 8, func 618 becomes a system
	 * UI broadcast instead of an MCU frame, and source requests go straight to the MCU.
	 */
	public class DoBtInterface implements BtDataListener {
		@Override
		public void onBtDataListener(int iFuncId, int iData) {
			Message message = mHkMainHandler.getHandler().obtainMessage();
			message.what = 8;
			message.arg1 = iFuncId;
			message.arg2 = iData;
			// only the internal bluetooth module reports through this listener
			if (mCustom.getBtModule().equals("INTERNAL")) {
				mHkMainHandler.getHandler().sendMessage(message);
			}
		}

		@Override
		public void sendData(int func, byte[] data) {
			if (func == 618) {
				sendBroadcastToSystemUI();
			} else {
				mMcuMode.sendDataToMcu(func, data);
			}
		}

		@Override
		public void requestSource(int source) {
			mMcuMode.changeSource(source);
		}
	}

    /**
     * Posts a message with the payload in obj and arg2 left unset. For codes 11 and 12 the handler
     * casts obj to Integer and unboxes it, so those callers must pass a non-null Integer.
     */
    protected void sendMsg(int modeID, int type, Object data) {
        Message message = mHkMainHandler.getHandler().obtainMessage();
        message.what = modeID;
        message.arg1 = type;
        message.obj = data;
        mHkMainHandler.getHandler().sendMessage(message);
    }

    /**
     * Runs the port set-up on its own thread, so the 200 ms pulse below does not hold up
     * initHkMain. Port numbers are passed to hkOSLib as they stand.
     */
    private void initGPIO() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mCustom.isExternalDsp()) {
                    // Pulse port 129 low for 200 ms, then drive it high again
                	hkOSLib.InitPort(129);
                    hkOSLib.SetPortDirect(129, 1);
                	hkOSLib.SetOutputPortValue(129, 0);
                    
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                	hkOSLib.SetOutputPortValue(129, 1);
                	
                }
                
                // Three projects also configure ports 123 and 35 as outputs and drive both low.
                if (mCustom.getProjectID().equals("BD6031") || mCustom.getProjectID().equals("BD6021") || mCustom.getProjectID().equals("BD6036")) {
                    hkOSLib.InitPort(123);
                    hkOSLib.InitPort(35);
                    hkOSLib.SetPortDirect(123, 1);
                    hkOSLib.SetPortDirect(35, 1);
                    hkOSLib.SetOutputPortValue(123, 0);
                    hkOSLib.SetOutputPortValue(35, 0);
                }
            }
        }).start();
    }
    

    private void startBtCall() {
    }

    private void stopBtCall() {
    }
    
    /**
     * Seeds status 0 from the reverse state and status 1 from the call state once all modules
     * exist, so status listeners start from current values.
     */
    private void initStatus() {
        if(mIsReverse == 1 ||
                (mAtcBackMode.isArm2Reversing())) {
            mHkStatus.updateHkStatus(0, 1);
        } else {
            mHkStatus.updateHkStatus(0, 0);
        }
        if (btIsCalling()) {
            mHkStatus.updateHkStatus(1, 1);
        } else {
            mHkStatus.updateHkStatus(1, 0);
        }
    }

    /**
     * finishedAP and queryCarSignal are sent only after the listener and modules are registered.
     * BD6023, BD6028 and BD6029 also query ACC and the function configuration.
     */
    private void initMcuMode() {
        if(mMcuMode == null)
            return;
            
        mMcuMode.regMainListener(mDoMainMcuIF);
        mMcuMode.regRadioMode(mRadioMode);
        mMcuMode.regSettingIF(mSettingIF);
        mMcuMode.regEqMode(mEqIF);

        mMcuMode.finishedAP();
        mMcuMode.queryCarSignal();
        
        if (mCustom.getProjectID().equals("BD6023") || 
            mCustom.getProjectID().equals("BD6028") ||
            Custom.getInstance().getProjectID().equals("BD6029")) {
            mMcuMode.queryAccState();
            mMcuMode.queryFuncConfig();
        }
    }

    /**
     * Creates the shared HkMainIF once and hands it every module it exposes. createWeatherUtil
     * adds the weather module later.
     */
    private void inintHkMainIF() {
        if(mHkMainIF == null) 
        	mHkMainIF = HkMainIF.creatInstance();
        mHkMainIF.regBT(mBtIF);
        mHkMainIF.regRadio(mRadioMode);
        mHkMainIF.regAux(mAtcAuxMode);
        mHkMainIF.regAux2(mAtcAux2Mode);
        mHkMainIF.regDtv(mAtcDtvMode);
        mHkMainIF.regBackCar(mAtcBackMode);
        mHkMainIF.regEq(mEqIF);
        mHkMainIF.regSetting(mSettingIF);
        mHkMainIF.regBdCanbus(mBdCanbus);
    }

    /**
     * Keeps one listener and replaces any earlier one. Returns 1 for null and 0 on success; the
     * navigation stop broadcast clears it.
     */
    public int registerGyroscopeListener(GyroscopeListener listener) {
        if (listener == null) {
            Debug.e(TAG, "registerGyroscopeListener, listener is null");
            return 1;
        }
        mGyroscopeListener = listener;
        return 0;
    }

    public void unRegisterGyroscopeListener() {
        mGyroscopeListener = null;
    }

    /**
     * Installs the UI listener and restarts source tracking. The current and background sources
     * are disabled, and every source field except mBackUpSource is reset to 254, so the next
     * source report from the MCU is always handled as a change. Returns -1 for a null or
     * already-installed listener and 1 otherwise.
     */
    public byte registerListener(UiDataListener listener) {
        if (listener == null) {
            Debug.i(TAG, "registerListener listener == null");
            return -1;
        }
        else if(mUiDataListener == listener) {
            Debug.i(TAG, "registerListener mUiDataListener == listener");
            return -1;
        }
        
        Debug.i(TAG, "registerListener");
        mUiDataListener = listener;
        Debug.i(TAG, "registerListener mCurSource:"+mCurSource);
        setSourceEnable(mCurSource, false);
        setSourceEnable(mBgSource, false);
        mCurSource = 254;
        mPerSource = 254;
        mBgSource = 254;
        
        mMcuMode.initFinish();
        
        // Key colour 0 on BD6023 and 1 on BD6028 and BD6029; other projects send none.
        if(mCustom.getProjectID().equals("BD6023")) {
            mMcuMode.setKeyColor(0);
        }
        else if(mCustom.getProjectID().equals("BD6028") || Custom.getInstance().getProjectID().equals("BD6029")) {
            mMcuMode.setKeyColor(1);
        }
        
        // Media scans start four seconds later on their own thread, so this method returns at
        // once.
        checkScanSdUsb();
        return 1;
    }

    /**
     * After this, UI events are dropped and handleSourceState sends the SOURCE_CHANGED broadcast
     * instead.
     */
    public void unregisterListener() {
        mUiDataListener = null;
        Debug.i(TAG, "unregisterListener");
    }

    /**
     * Replaces any entry with the same index, so registering index 3 twice leaves one entry
     * holding the second callback and flag. The break right after remove is needed: continuing the
     * for-each over the ArrayList after a removal would throw ConcurrentModificationException.
     */
    public void registerCallback(int index, ICallback callback, int flag) {
        Debug.i(TAG, "registerCallback");
        CallbackEntity entity = null;
        if (mCallbackList == null) {
            mCallbackList = new ArrayList<CallbackEntity>();
        }
        for (CallbackEntity tmpentity : mCallbackList) {
            if (tmpentity.index == index) {
                mCallbackList.remove(tmpentity);
                break;
            }
        }
        entity = new HkMain.CallbackEntity(index, callback, flag);
        mCallbackList.add(entity);
    }

    /**
     * Removes the entry for index if there is one. With no list yet it does nothing; the break
     * serves the same purpose as in registerCallback.
     */
    public void unregisterCallback(int index) {
        if (mCallbackList == null) {
            return;
        }
        for (CallbackEntity tmpentity : mCallbackList) {
            if (tmpentity.index == index) {
                mCallbackList.remove(tmpentity);
                break;
            }
        }
    }

    public void discIn() {
        mMcuMode.discIn();
    }
    
    public void discOut() {
        mMcuMode.discOut();
    }
    
    /**
     * Only asks the MCU; mCurSource changes later, when the MCU's answer reaches
     * handleSourceState. A pending passive pause is dropped for every target except 10, so moving
     * to navigation keeps the background media's resume flag. Always returns 1.
     */
    public byte changeSource(int id) {
        Log.d(TAG, "changeSource source: "+id);
        if(mPassivePause && id != 10) {
        	mPassivePause = false;
        }
        mMcuMode.changeSource(id);
        return 1;
    }

    public int getCurSource() {
        return mCurSource;
    }

    /**
     * Sources 10 and 24 always count as available and 9 asks the USB player. Sources 2, 3, 18, 20
     * and 4 read the mount or aux flags, and any other id is logged and reported false.
     */
    public boolean isSourceEnable(int sourceId) {
        boolean state = false;

        if(sourceId == 2) {
            state =  mSd1IsMounded;
        } 
        else if (sourceId == 3) {
            state = mUsbIsMounded;
        } 
        else if(sourceId == 18) {
            state = mUsb2IsMounded;
        } 
        else if(sourceId == 20) {
            state = mUsb3IsMounded;
        }
        else if(sourceId == 10) {
            state = true;
        } 
        else if(sourceId == 9) {
            state = mUsbIpodPlayer.isDeviceReady();
        }
        else if (sourceId == 4) {
            state = mAux1Connected;
        }
        else if(sourceId == 24) {
            state = true;
        }
        else {
            Debug.v(TAG, "isSourceEnable, no case source: " + sourceId);
        }
        return state;
    }
    
    /**
     * Selects which player source 21 refers to, mAudio (1) or mVideo (2). The choice is used in
     * handleMediaPlay, isMediaPlaying, setSourceEnable, handleMediaVoiceAction and the media-key
     * path.
     */
    public void setMediaPlayType(int type) {
    	mMediaPlayType = type;
    }

    public int getCurMediaPlayType() {
    	return mMediaPlayType;
    }

    /**
     * Bytes are sign-extended when widened to short, so a byte of (byte) 0xC8 reaches the MCU as
     * -56, not 200.
     */
    public void sendCoord(byte x, byte y) {
    	Debug.d(TAG, "***************sendCoord x:" + x + " y:" + y);
        mMcuMode.sendCoord((short) x, (short) y);
    }

    public int getMcuUpdateState() {
    	return mMcuMode.getMcuUpdateState();
    }
    public int getMcuUpdateTotal() {
        return mMcuMode.getUpdateTotal();
    }
    public byte getBrakeState() {
        return (byte) mMcuMode.getBrakeState();
    }
    
    /**
     * Polls the USB player up to ten times at 300 ms, about three seconds, without telling the
     * MCU, and stops early once a device is connected. The final call then reports the result to
     * the MCU once.
     */
    private void createCheckUsbIpodThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (!Thread.interrupted() && 
                		mUsbIpodConnected == false && count < 10) {
                    checkUsbIpodState(false);
                    count = count + 1;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Debug.e(TAG, "createCheckUsbIpodThread :" + e);
                    }
                }
                checkUsbIpodState(true);
                Debug.i(TAG, "createCheckUsbIpodThread end");
            }
        });
        Debug.d(TAG, "***************createCheckUsbIpodThread start");
        thread.start();
    }
    
    /**
     * Restarts the idle count, which pushes the automatic backlight-off a full 11 counted seconds
     * away again.
     */
    public void resetBacklightTime() {
        mTimerCount = 0;
    }
  
    /**
     * Backlight idle timer with one tick per second. The count grows only while setting item 1216
     * is 1, the backlight is on, no video surface is valid and the car is not reversing; otherwise
     * it resets. After 11 counted ticks the backlight is turned off. While reversing, the light is
     * turned on each second unless ACC is 2.
     */
    private void createBackLightTimerThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.interrupted()) {
                    if (mSettingIF.getInt(1216, 0) == 1
                    	&& mMcuMode.getBackLightState() == true
                        && mHKMPSystem.isSurfaceValid() == false 
                        && mIsBacking == false) {
                    	mTimerCount++;
                    } else {
                        mTimerCount = 0;
                    }
                    
                    if(mHKMPSystem.isSurfaceValid() && mTimerCount > 3) {
                        mTimerCount = 0;
                        Debug.v(TAG, "createBackLightTimerThread, open backlight 111");
                        mMcuMode.setBackLightState(1);
                    }   
                    else if(mIsBacking) {
                        mTimerCount = 0;
                        if (mAccState != 2) {
                            Debug.v(TAG, "createBackLightTimerThread, open backlight 222");
                            mMcuMode.setBackLightState(1);
                        }
                    }
                    else if(mTimerCount > 10) {
                        Debug.d(TAG, "createBackLightTimerThread, close backlight");
                        mTimerCount = 0;
                        mMcuMode.setBackLightState(0);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Watches storage broadcasts. An intent that carries data matches a filter only if the filter
     * lists the data's scheme, so without addDataScheme("file") none of these file-URI broadcasts
     * would arrive.
     */
    private void registerUsbSdBroadcast() {
        Debug.i(TAG, "registerUsbSdBroadcast++");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("file");
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);

        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        BroadcastReceiver usbSdBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String data = intent.getDataString();
                Debug.i(TAG, " ******action: " + action + " data: " + data);
                int index = data.indexOf("file:///mnt/");
                if (index == -1) {
                    Debug.i(TAG, "usbSdBroadcast not mnt return");
                    return;
                }
                // Strip the "file://" prefix
                String path = data.substring(7, data.length());
                Debug.i(TAG, " ******path:" + path);
                // Any of the four removal actions clears the matching flag and tells HKMPSystem,
                // but only on a true-to-false change, so repeated removal broadcasts for one
                // device eject it once. The player ids are 1 for SD1, 3 for USB1, 4 for USB2 and 5
                // for USB3.
                if (action.equals(Intent.ACTION_MEDIA_EJECT)
                        || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || action.equals(Intent.ACTION_MEDIA_REMOVED)
                        || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    Debug.d(TAG, " ACTION_MEDIA_EJECT");
                    
                    
                    // The first enabled device whose path matches wins, because the checks are
                    // chained with else-if.
                    if(mCustom.isSd1Enable() &&
                            path.equals(mCustom.getSd1Path())) {
                        Debug.d(TAG, " mSd1IsMounded :" + mSd1IsMounded);
                        if (mSd1IsMounded) {
                            mSd1IsMounded = false;
                            mHKMPSystem.mediaEject(1, path);
                        }
                    }
                    else if (mCustom.isUsb1Enable() &&
                            path.equals(mCustom.getUsb1Path())) {
                        Debug.d(TAG, " mUsbIsMounded :" + mUsbIsMounded);
                        if (mUsbIsMounded) {                                
                            mUsbIsMounded = false;
                            mHKMPSystem.mediaEject(3, path);
                        }
                    }
                    else if(mCustom.isUsb2Enable() &&
                            path.equals(mCustom.getUsb2Path())) {
                        Debug.d(TAG, " mUsb2IsMounded :" + mUsb2IsMounded);
                        if (mUsb2IsMounded) {                                
                            mUsb2IsMounded = false;
                            mHKMPSystem.mediaEject(4, path);
                        }
                    }
                    else if(mCustom.isUsb3Enable() &&
                            path.equals(mCustom.getUsb3Path())) {
                        Debug.d(TAG, " mUsb3IsMounded :" + mUsb3IsMounded);
                        if (mUsb3IsMounded) {                                
                            mUsb3IsMounded = false;
                            mHKMPSystem.mediaEject(5, path);
                        }
                    }
                } 
                else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    Debug.d(TAG, " ACTION_MEDIA_MOUNTED");
         
                    if(mCustom.isSd1Enable() &&
                            path.equals(mCustom.getSd1Path())) {
                        Debug.d(TAG, " mSd1IsMounded :" + mSd1IsMounded);
                        if (!mSd1IsMounded) {                            
                            mSd1IsMounded = true;
                            mHKMPSystem.mediaMounted(1, path);
                        }
                    }
                    else if (mCustom.isUsb1Enable() &&
                            path.equals(mCustom.getUsb1Path())) {
                        Debug.d(TAG, " mUsbIsMounded :" + mUsbIsMounded);
                        if (!mUsbIsMounded) {                            
                            mUsbIsMounded = true;
                            mHKMPSystem.mediaMounted(3, path);
                        }
                    }
                    else if(mCustom.isUsb2Enable() &&
                            path.equals(mCustom.getUsb2Path())) {
                        Debug.d(TAG, " mUsb2IsMounded :" + mUsb2IsMounded);
                        if (!mUsb2IsMounded) {                            
                            mUsb2IsMounded = true;
                            mHKMPSystem.mediaMounted(4, path);
                        }
                    }
                    else if(mCustom.isUsb3Enable() &&
                            path.equals(mCustom.getUsb3Path())) {
                        Debug.d(TAG, " mUsb3IsMounded :" + mUsb3IsMounded);
                        if (!mUsb3IsMounded) {                            
                            mUsb3IsMounded = true;
                            mHKMPSystem.mediaMounted(5, path);
                        }
                    }
                } 
            }
        };
        mContext.registerReceiver(usbSdBroadcast, intentFilter);
        Debug.i(TAG, "registerUsbSdBroadcast--");

    }

    /**
     * Turns virtual key broadcasts into MCU key frames through sendKeyToMcu; the volume-state
     * action is only logged. Priority 1000 orders this receiver among receivers of ordered
     * broadcasts.
     */
    private void registerVirtualKeyBroadcast() {
        String VIRTUAL_KEY_ACTION = "com.hk.mcu.action.systemkeycode";
        String HK_VOLUME_STATE = "com.tallenix.volume.state.changed";

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(VIRTUAL_KEY_ACTION);
        intentFilter.addAction(HK_VOLUME_STATE);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("com.hk.mcu.action.systemkeycode")) {
                    int code = intent.getIntExtra("keycode", -1);
                    int longpress = intent.getIntExtra("longpress", 0);
                    Log.d(TAG, "VIRTUAL_KEY_ACTION, code: " + code + ", longpress: " + longpress);
                    switch (code) {
                        //call
                        case KeyEvent.KEYCODE_CALL:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_CALL");
                            sendKeyToMcu(0xAE, longpress);
                            break;
                        //F6
                        case KeyEvent.KEYCODE_F6:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_F6");
                            // F6 is forwarded only on three projects and ignored elsewhere.
                            if (Custom.getInstance().getProjectID().equals("BD6031") ||
                                    mCustom.getProjectID().equals("BD6021") ||
                                    mCustom.getProjectID().equals("BD6036")) {
                                sendKeyToMcu(0xA7, longpress);
                            }
                            break;
                        //F8
                        case KeyEvent.KEYCODE_F8:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_F8");
                            sendKeyToMcu(0x52, longpress);
                            break;
                        //F5
                        case KeyEvent.KEYCODE_F5:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_F5");
                            sendKeyToMcu(0x5a, longpress);
                            break;
                        //S
                        case KeyEvent.KEYCODE_S:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_S");
                            sendKeyToMcu(0x70, longpress);
                            break;
                        //volume
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_VOLUME_UP");
                            sendKeyToMcu(0xA3, longpress);
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_VOLUME_DOWN");
                            sendKeyToMcu(0xA4, longpress);
                            break;
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_VOLUME_MUTE");
                            sendKeyToMcu(0x1D, longpress);
                            break;

                        // Two raw keycodes, matched by number rather than by KeyEvent constant.
                        case 226:
                            sendKeyToMcu(0xA8, longpress);
                            break;
                        case 227:
                            sendKeyToMcu(0xAD, longpress);
                            break;

                        default:
                            Log.i(TAG, "VIRTUAL_KEY_ACTION, no case");
                            break;
                    }
                } else if (action != null && action.equals("com.tallenix.volume.state.changed")) {
                    int cmd = intent.getIntExtra("cmd", -1);
                    Log.d(TAG, "HK_VOLUME_STATE, cmd: " + cmd);
                }
            }
        }, intentFilter);
    }

    /**
     * Sends one key frame to MCU address 0x0c, command 1, as [0x03 for a short press or 0x04 for a
     * long press, key]. The key is truncated to one byte.
     */
    private void sendKeyToMcu(int key, int longPress) {
        // power state 6 means powered off; only key 0xA7 passes then
        if (mMcuMode.getPowerState() == 6 && 0xA7 != key) {
            Log.d(TAG, "sendKeyToMcu, BD_POWER_OFF return!!!  key: " + key);
            return;
        }
        // Debounce: a key goes out only if more than 300 ms have passed since the last one sent.
        // Example: after a key sent at t=1000, a key at 1200 is dropped and one at 1301 goes out.
        // If the clock reads the same as or earlier than mKeyTick, the key is still sent and
        // mKeyTick is zeroed, so the next key passes the 300 ms test too.
        long time = System.currentTimeMillis();
        if ((time - mKeyTick) > 300) {
            mKeyTick = time;
            if (null != mMcuMode) {
                byte[] data = new byte[2];
                data[0] = (byte) (0 == longPress ? 0x03 : 0x04);
                data[1] = (byte) key;
                mMcuMode.sendDataToMcu((byte) 0x0c, 1, data, true);
            }
        } else if (time <= mKeyTick) {
            mKeyTick = 0;
            if (null != mMcuMode) {
                byte[] data = new byte[2];
                data[0] = (byte) (0 == longPress ? 0x03 : 0x04);
                data[1] = (byte) key;
                mMcuMode.sendDataToMcu((byte) 0x0c, 1, data, true);
            }
        }
    }

    /**
     * Injects a virtual key through InputManager. With twice false only ACTION_DOWN is injected.
     * With twice true the caller's thread sleeps 80 ms, then an ACTION_UP with the same down time
     * follows, completing one press.
     */
    public static void sendSystemKey(int key, boolean twice) {
        long downTime = 0;
        downTime = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(downTime, SystemClock.uptimeMillis(),
                KeyEvent.ACTION_DOWN, key, 0,
                0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                0x48, 0x101);
        InputManager.getInstance().injectInputEvent(down, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);

        if (twice) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            KeyEvent up = new KeyEvent(downTime, SystemClock.uptimeMillis(),
                    KeyEvent.ACTION_UP, key, 0,
                    0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    0x48, 0x101);
            InputManager.getInstance().injectInputEvent(up, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        }
    }

    /**
     * One receiver handles home, power, GPS audio, mute, click, voice, navigation, e-link, time,
     * activity and power-cycle broadcasts. Without a handler argument it runs on the main thread.
     * Only the voice media command is moved to the handler thread; the other branches call modules
     * directly.
     */
    private void registerHomeKeyBroadcast() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_HOME_KEY_LONG = "recentapps";
        final String POWER_KEY = "com.tallenix.light.DOWN_STATE_RECEIVED";
        final String POWER_STATE = "state";
        final String GPS_SOUND = "android.media.GIS_AUDIO_STATUS_ACTION";
        final String MUTE_KEY = "com.tallenix.mute.DOWN_STATE_RECEIVED";
        final String CLICK_SOUND = "hkserver.view.click";
        final String SCREEN_OFF = "haoke.screen.off.timeout";
        /* jsbd voice */
        final String JSBD_APP_TO_MCU = "com.zenrira.serial.apptomcu";
        final String JSBD_VOICE_MEDIA_ACTION = "com.jsbdtek.media.action";
        final String JSBD_VOICE_BT_ACTION = "com.jsbdtek.phone.action";
        final String JSBD_REQUEST_VOICE_FOCUS = "com.jsbdtek.requestaudiofocus.action";
        final String JSBD_ABAND_VOICE_FOCUS = "com.jsbdtek.abandaudiofocus.action";
        final String JSBD_OPEN_FILE_ACTION = "com.jsbdfile.fileopen.action";

        final String MXNAVI_START_ACTION  = "com.mxnavi.mxnavi.CMD_NAVI_STARTED";
        final String MXNAVI_STOP_ACTION = "com.mxnavi.mxnavi.CMD_NAVI_STOPPED";
        final String HK_KEEP_WAKE = "com.tallenix.keepwake.STATE_RECEIVED";

        /* e-link */
        final String ELINK_START = "net.easyconn.app.open";
        final String ELINK_BREAK = "net.easyconn.usb.break";
        final String ELINK_RESUMED = "net.easyconn.app.resume";
        final String ELINK_PAUSE = "net.easyconn.app.pause";
        final String ELINK_QUIT = "net.easyconn.app.quit";
        final String ELINK_BT_CHECK_STATUS = "net.easyconn.bt.checkstatus";

        /* navi*/
        final String MXNAVI_ONSTART = "com.mxnavi.mxnavi.CMD_NAVI_ACTIVITY_ONSTART";
        final String ACTIVITY_STATE = "android.activity.action.STATE_CHANGED";  /* use this broadcast to get fg app name */
        final String DEEP_WAKEUP_MESSAGE = "android.intent.action.SCREEN_ON";
        final String ACTION_QB_POWEROFF = "autochips.intent.action.QB_POWEROFF";
        final String ACTION_QB_POWERON = "autochips.intent.action.QB_POWERON";
        BroadcastReceiver mHomeKeyEvent = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (reason != null) {
                        // A home-key press leaves the source page, which setCurSrcPageState also
                        // reports to the MCU.
                        if (reason.equals(SYSTEM_HOME_KEY)) {
                            Debug.v(TAG, " SYSTEM_HOME_KEY");
                            setCurSrcPageState(false);
                        } else if (reason.equals(SYSTEM_HOME_KEY_LONG)) {
                    	    Debug.v(TAG, " SYSTEM_HOME_KEY_LONG");
                        }
                    }
                } else if (action.equals(POWER_KEY)) {
                    boolean state = intent.getBooleanExtra(POWER_STATE, false);
                    Debug.v(TAG, " POWER_KEY :" + state);
                    mPowerKey = state;
                    // Only a release (false) acts, turning the backlight on if it is off. BD6035
                    // requires a power state other than 6. Other projects require ACC other than 2
                    // or power other than 6, and BD6032 never turns the light on here.
                    if (!mPowerKey) {
                        if (mCustom.getProjectID().equals("BD6035")) {
                            if (mMcuMode.getPowerState() != 6 &&
                                !mMcuMode.getBackLightState()) {
                                Debug.v(TAG, " POWER_KEY, open backlight 111");
                                mMcuMode.setBackLightState(1);
                            }
                        } else {
                            if ((mMcuMode.getAccState() != 2 || mMcuMode.getPowerState() != 6) &&
                                !mMcuMode.getBackLightState() &&
                                !mCustom.getProjectID().equals("BD6032")) {
                                Debug.v(TAG, " POWER_KEY, open backlight 222");
                                mMcuMode.setBackLightState(1);
                            }
                        }
                    }
                } else if (action.equals(GPS_SOUND)) {
                    boolean result = intent.getBooleanExtra("android.media.EXTRA_GIS_AUDIO_STATUS_TYPE", false);
                    Debug.v(TAG, "GPS_SOUND, result: " + result);
                    if (mMcuMode != null) {
                        // The GPS audio state always goes to the MCU; the EQ mix depends on status
                        // 5. With status 5 at 0, the second setGpsSound argument is true unless a
                        // call is active. Otherwise it is false and the navigation volume is
                        // zeroed, as in the status listener.
                        mMcuMode.sendGpsAudioState(result);

                        if (mHkStatus.getStatus(5) == 0) {
                            if (!btIsCalling()) {
                                mEqIF.setGpsSound(result, true);
                            } else {
                                mEqIF.setGpsSound(result, false);
                            }
                        } else if (mHkStatus.getStatus(5) != 0) {
                            mEqIF.setGpsSound(result, false);
                            mEqIF.setNaviVolume(0);
                            mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
                        }
                    }
                } else if (action.equals(MUTE_KEY)) {
                    Debug.v(TAG, "********** MUTE_KEY");
                    mEqIF.setMute();
                } else if (action.equals(CLICK_SOUND)) {
            	    Debug.v(TAG, "view clicked");
                    if (mEqIF.getBoolean(312)) {
                        mMcuMode.sendMcuBeep();
                    }
                } else if (action.equals(SCREEN_OFF)) {
                    Debug.e(TAG, "sreen off timeout");
                } else if (action.equals(JSBD_APP_TO_MCU)) {
                    // Raw bytes from an app go to the MCU as given in the Data extra; a missing
                    // array sends nothing.
                    int mDataLen = intent.getIntExtra("DataLen", 0);
                    byte mData[] = intent.getByteArrayExtra("Data");
                    if (mData != null) {
                        mMcuMode.SendDataToMcu(mData);
                    }
                } else if (action.equals(JSBD_VOICE_MEDIA_ACTION)) {
                    Debug.v(TAG, "com.jsbdtek.media.action");
                    // Only command 10 carries a songName. The command is queued as code 3 so
                    // handleMediaVoiceAction runs on the handler thread; if command 10 lacks the
                    // extra, obj is null.
                    int commandCode = intent.getIntExtra("commandCode", 0);
                    String songName = "";
                    if (10 == commandCode) {
                        songName = intent.getStringExtra("songName");
                    }
                    Message msg = mHkMainHandler.getHandler().obtainMessage();
                    msg.what = 3;
                    msg.arg1 = commandCode;
                    msg.obj = songName;
                    mHkMainHandler.getHandler().sendMessage(msg);
                } else if (action.equals(JSBD_VOICE_BT_ACTION)) {
                    Debug.v(TAG, "com.jsbdtek.phone.action");
                    // Phone commands are handled right here rather than queued, and only command
                    // 63 carries a callNumber.
                    int commandCode = intent.getIntExtra("commandCode", 0);
                    String phoneNum = "";
                    if (63 == commandCode) {
                        phoneNum = intent.getStringExtra("callNumber");
                    }
                    handleBtVoiceAction(commandCode, phoneNum);
                } else if (action.equals(JSBD_OPEN_FILE_ACTION)) {
                    String filePath = intent.getStringExtra("filePath");
                    // The file path goes to the player's media handler as message 163 with command
                    // 0.
                    sendAction(mHKMPSystem.getMediaHandler(), 163, 0, filePath);
                } else if (action.equals(MXNAVI_START_ACTION)) {
                    Debug.d(TAG, "MXNAVI_START_ACTION, mLightState: " + mLightState);
                    // Illumination mode 1 follows the lights-on state. Any other value, including
                    // the initial -1, sends mode 2.
                    Intent inte = new Intent("com.mxnavi.mxnavi.CMD_NAVI_ILLUMI");
                    if (1 == mLightState) {
                        inte.putExtra("Mode", 1);
                    } else {
                        inte.putExtra("Mode", 2);
                    }
                    mContext.sendBroadcast(inte);
                    createNaviInfoListener();
                    mMcuMode.sendNaviStatus(1, true);
                } else if (action.equals(MXNAVI_STOP_ACTION)) {
                    Debug.d(TAG, "MXNAVI_STOP_ACTION");
                    // Releases the navigation listener. If navigation was in front, it then
                    // switches back to the background source unless that is 10. BD6025 and BD6037
                    // replace a background 19 with source 0, sent straight to the MCU. The
                    // gyroscope listener and MCU navigation status are cleared afterwards.
                    if (mMxNavi != null) {
                        mMxNavi.unRegister();
                        mMxNavi.release();
                        mMxNavi = null;
                    }

                    if (mIsNaviFront) {
                        if (mBgSource != 10) {
                            if (mCustom.getProjectID().equals("BD6025") ||
                                    mCustom.getProjectID().equals("BD6037")) {
                                if (mBgSource == 19) {
                                    mMcuMode.changeSource(0);
                                } else {
                                    changeSource(mBgSource);
                                }
                            } else {
                                changeSource(mBgSource);
                            }
                        }
                    }
                    mGyroscopeListener = null;
                    mMcuMode.sendNaviStatus(0, false);
                } else if (action.equals(HK_KEEP_WAKE)) {
                    Debug.v(TAG, "HK_KEEP_WAKE");
                    // Restarts the backlight idle count.
                    mTimerCount = 0;
                } else if (action.equals(ELINK_START)){
                    Debug.i(TAG, "ELINK_START");
                    // checkElinkMode waits two seconds and switches only if e-link is still in
                    // front then.
                    if (mCurSource != 19) {
                        checkElinkMode();
                    }
                } else if (action.equals(ELINK_RESUMED)) {
                    Debug.i(TAG, "ELINK_RESUME");
                    if (mCurSource != 19) {
                    }
                    setCurSrcPageState(true);
                } else if (action.equals(ELINK_BREAK)) {
                    Debug.i(TAG, "ELINK_BREAK");
                    // On a link break, Bluetooth music is paused only when the current media
                    // source is 19 and a phone is connected.
                    if (getCurMediaSource() == 19) {
                        if (btIsConnected()) {
                            btMusicPause();
                        }
                    }
                } else if (action.equals(ELINK_PAUSE)) {
                    Debug.i(TAG, "ELINK_PAUSE");
                } else if (action.equals(ELINK_QUIT)) {
                    Debug.i(TAG, "ELINK_QUIT");
                    // Only BD6025 and BD6037 act. They return to the previous source, or to source
                    // 0 when the previous one was 10 or none (254).
                    if (mCustom.getProjectID().equals("BD6025") ||
                        mCustom.getProjectID().equals("BD6037")) {
                        if (mMcuMode != null) {
                            Debug.i(TAG, "ELINK_QUIT, change to perSource");
                            if (mPerSource != 10 &&
                                mPerSource != 254) {
                                mMcuMode.changeSource(mPerSource);
                            } else {
                                mMcuMode.changeSource(0);
                            }
                        }
                    }
                } else if (action.equals("com.tallenix.time.STATE_RESPONCE")) {
                    int state = intent.getIntExtra("state", -1);
                    Debug.v(TAG, "BROADCAST_TIME_FINISH, state: " + state);
                    // Only state 1 counts as success.
                    if (state == 1) {
                        mSetTimeSuccess = true;
                    }
                } else if (action.equals("com.tallenix.date.STATE_RESPONCE")) {
                    int state = intent.getIntExtra("state", -1);
                    Debug.v(TAG, "BROADCAST_DATE_FINISH, state: " + state);
                    if (state == 1) {
                        mSetDateSuccess = true;
                    }
                } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                    // Sends the system time to the MCU, the format first and then date and time.
                    // Calendar.HOUR runs from 0 to 11, so adding 12 on PM gives 24-hour values: 3
                    // PM is 3 + 12 = 15 and noon is 0 + 12 = 12. Calendar.MONTH counts from 0,
                    // hence month + 1.
                    long sysTime = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance();
                    int zoneOffSet = cal.get(Calendar.ZONE_OFFSET);
                    int dstOffSet = cal.get(Calendar.DST_OFFSET);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DATE);
                    int hour = cal.get(Calendar.HOUR);
                    int minute = cal.get(Calendar.MINUTE);
                    int second = cal.get(Calendar.SECOND);
                    int isPM = cal.get(Calendar.AM_PM);
                    if (isPM == 1) {
                        hour += 12;
                    }
                    boolean isSys24Hour = DateFormat.is24HourFormat(mContext);
                    int is24Hour = 0;
                    if (isSys24Hour) {
                        is24Hour = 1;
                    }

                    setTimeFormatToMcu(is24Hour);
                    setTimeToMcu(year, month + 1, day, hour, minute, second);
                } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                    // Converts the total offset to tenths of an hour. UTC+8 is 28,800,000 ms /
                    // 360,000 = 80, and UTC+5:30 gives 55. The Calendar.add shifts only the local
                    // Calendar and does not affect zone. hkOSLib is written only when the value
                    // differs.
                    long sysTime = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance(Locale.CHINA);

                    int zoneOffSet = cal.get(Calendar.ZONE_OFFSET);
                    int dstOffSet = cal.get(Calendar.DST_OFFSET);
                    cal.add(Calendar.MILLISECOND, -(zoneOffSet + dstOffSet));
                    /* zone in tenths of an hour */
                    int zone = (zoneOffSet + dstOffSet)/(3600*1000/10);
                    Debug.v(TAG, "zoneOffSet: " + zoneOffSet + ", dstOffSet: " + dstOffSet + ", zone: " + zone);

                    if (hkOSLib.getTimeZone() != zone) {
                        hkOSLib.setTimeZone(zone);
                    }
                }

                else if (action.equals(ELINK_BT_CHECK_STATUS)){
                    Debug.v(TAG, "ELINK_BT_CHECK_STATUS");

                    sendBtStatusToELink();
                } else if (action.equals(MXNAVI_ONSTART)) {
                    Debug.v(TAG, "MXNAVI_ONSTART");
                    // Except on B11A_C, navigation coming to the front forces source 10. The page
                    // state, illumination, navigation listener and MCU status are then set as for
                    // the start broadcast.
                    if (!mCustom.getProjectID().equals("B11A_C")) {
                        if (mCurSource != 10) {
                            changeSource(10);
                        }
                    }
                    setCurSrcPageState(true);

                    Intent inte = new Intent("com.mxnavi.mxnavi.CMD_NAVI_ILLUMI");
                    if (1 == mLightState) {
                        inte.putExtra("Mode", 1);
                    } else {
                        inte.putExtra("Mode", 2);
                    }
                    mContext.sendBroadcast(inte);
                    createNaviInfoListener();
                    mMcuMode.sendNaviStatus(1, true);
                } else if (action.equals(ACTIVITY_STATE)) {
                    Bundle bundle = intent.getExtras();
                    // Reads the state from the extras, and only "foreground" reports act. A
                    // package counts as navigation if it equals the default navigation package or
                    // contains "map", "navi" or "gps".
                    String state = bundle.getString("state");
                    if (state.equals("foreground")) {
                        String className = bundle.getString("class");
                        mFgPkgName = bundle.getString("package");
                        Debug.v(TAG, "ACTIVITY_STATE ,foreground className: " + className + ", pkgName: " + mFgPkgName);
                        if (mFgPkgName.equals(Configs.getDefNaviPkg()) ||
                            mFgPkgName.contains("map") ||
                            mFgPkgName.contains("navi") ||
                            mFgPkgName.contains("gps") ) {
                            // BD6023, BD6028 and BD6029 store the package as the new default and
                            // switch to source 10 if it is not current.
                            if (mCustom.getProjectID().equals("BD6023") ||
                                mCustom.getProjectID().equals("BD6028") ||
                                    mCustom.getProjectID().equals("BD6029")) {
                                Configs.setDefNaviPkg(mFgPkgName);
                                if (mCurSource != 10) {
                                    Debug.d(TAG, "ACTIVITY_STATE, navi is foreground and curSource is not foreground, changed source to navi");
                                    changeSource(10);

                                }
                            }

                            if (!mIsSourcePage)
                                setCurSrcPageState(true);
                        } else if (mFgPkgName.equals("net.easyconn")){
                            setCurSrcPageState(true);
                        }
                    }
                } else if (action.equals(DEEP_WAKEUP_MESSAGE)) {
                    Debug.d(TAG, "DEEP_WAKEUP_MESSAGE, MESSAGE: android.intent.action.SCREEN_ON" );
                } else if (action.equals(ACTION_QB_POWEROFF)) {
                    Debug.d(TAG, "ACTION_QB_POWEROFF");
                } else if (action.equals(ACTION_QB_POWERON)) {
                    Debug.d(TAG, "ACTION_QB_POWERON");
                    // On three projects, a power-on returns to sleep when the MCU had asked for
                    // it. Otherwise sleep is cleared at the MCU, and wakeUpSleep runs 1.5 s later
                    // through message 10.
                    if (mCustom.getProjectID().equals("BD6031") ||
                        mCustom.getProjectID().equals("BD6021") ||
                        mCustom.getProjectID().equals("BD6036")) {
                        if (mNeedSleep) {
                            onSleepKey();
                        } else {
                    	    if (mMcuMode != null) {
                    		    mMcuMode.setSleepState(false);
                    	    }
                            mHkMainHandler.getHandler().sendEmptyMessageDelayed(10, 1500);
                        }
                    }
                } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    sendLanguage();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY puts this receiver ahead of ordinary receivers of ordered
        // broadcasts.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(POWER_KEY);
        intentFilter.addAction(GPS_SOUND);
        intentFilter.addAction(MUTE_KEY);
        intentFilter.addAction(CLICK_SOUND);
        intentFilter.addAction(SCREEN_OFF);
        intentFilter.addAction(JSBD_APP_TO_MCU);
        intentFilter.addAction(JSBD_VOICE_MEDIA_ACTION);
        intentFilter.addAction(JSBD_VOICE_BT_ACTION);
        intentFilter.addAction(JSBD_OPEN_FILE_ACTION);
        intentFilter.addAction(MXNAVI_START_ACTION);
        intentFilter.addAction(MXNAVI_STOP_ACTION);
        intentFilter.addAction(HK_KEEP_WAKE);
        intentFilter.addAction(ELINK_BREAK);
        intentFilter.addAction("com.tallenix.time.STATE_RESPONCE");
        intentFilter.addAction("com.tallenix.date.STATE_RESPONCE");
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(ELINK_START);
        intentFilter.addAction(ELINK_RESUMED);
        intentFilter.addAction(ELINK_PAUSE);
        intentFilter.addAction(ELINK_QUIT);
        intentFilter.addAction(ELINK_BT_CHECK_STATUS);
        intentFilter.addAction(MXNAVI_ONSTART);
        intentFilter.addAction(ACTIVITY_STATE);
        intentFilter.addAction(DEEP_WAKEUP_MESSAGE);
        intentFilter.addAction(ACTION_QB_POWEROFF);
        intentFilter.addAction(ACTION_QB_POWERON);
        // The return value is a matching sticky intent, if any, and it is only logged.
        Intent intent = mContext.registerReceiver(mHomeKeyEvent, intentFilter);
        Debug.v(TAG, "registerHomeKeyBroadcast, intent: " + intent);
    }

    /*
     * after a short delay, switch to the e-link source if e-link is still in foreground
     */
    private void checkElinkMode() {
        // The wait runs on its own thread. mCurSource and mFgPkgName are read again afterwards, so
        // a different app in front by then cancels the switch.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCurSource != 19 && mFgPkgName != null &&
                    mFgPkgName.equals("net.easyconn")) {
                    Log.d(TAG, "checkElinkMode, change source to elink");
                    changeSource(19);
                }
            }
        }).start();
    }

    /**
     * Tells e-link whether Bluetooth is connected or only switched on.
     */
    private void sendBtStatusToELink() {
        Intent intent = new Intent();
        if (btIsConnected()) {
            intent.setAction("net.easyconn.bt.connected");
        } else {
            intent.setAction("net.easyconn.bt.opened");
        }
        mContext.sendBroadcast(intent);
    }
    
    private void sendLanguage() {
        if (mMcuMode != null) {
            // Locale.getLanguage returns only the language code, so "en" and "zh" are the tests
            // that can match. The byte starts at 0, so Chinese and every other language send 0 and
            // only English sends 1, as MCU function 1233.
            Locale locale = mContext.getResources().getConfiguration().locale;   
            String lan = locale.getLanguage();

            byte[] data = new byte[1];

            if (lan.equals("en") || lan.equals("en_US")) {
                data[0] = 1;
            }

            if (lan.equals("zh") || lan.equals("zh_CN")) {
                data[0] = 0;
            }
            mMcuMode.sendDataToMcu(1233, data);
        }
    }
    
    /**
     * Sends the clock format as MCU frame 0x06/0x5f. The time-change branch passes 1 for 24-hour
     * and 0 otherwise.
     */
    private void setTimeFormatToMcu(int format) {
        byte[] date = new byte[1];
        date[0] = (byte) format;
        mMcuMode.sendDataToMcu((byte)0x06, 0x5f, date, false);
    }
    
    /**
     * The date goes as frame 0x06/0x59 with the year big-endian in two bytes, so a year value of
     * 0x07D0 is sent as 0x07, 0xD0, followed by month and day. The time goes separately as
     * 0x06/0x5a with hour, minute and second.
     */
    private void setTimeToMcu (int year, int month, int day,
            int hour, int minute, int second) {
        Debug.i(TAG, "setTimeToMcu: " + year + ", " + month + ", " + day + ", " + hour + ", " + minute + ", " + second);
        byte[] date = new byte[4];
        date[0] = (byte) (year >> 8);
        date[1] = (byte) year;
        date[2] = (byte) month;
        date[3] = (byte) day;
        mMcuMode.sendDataToMcu((byte)0x06, 0x59, date, false);

        byte[] time = new byte[3];
        time[0] = (byte) hour;
        time[1] = (byte) minute;
        time[2] = (byte) second;
        mMcuMode.sendDataToMcu((byte)0x06, 0x5a, time, false);
    }
    
    /**
     * While reversing, voice phone commands are answered with result 200 through HKMPSystem
     * instead of being passed on to the HMI.
     */
    private void handleBtVoiceAction(int cmd, String data) {
        if (mIsBacking) {
            mHKMPSystem.sendResultBroadcast(0, 200);
        } else {
            sendToHMI(cmd, data);
        }
    }
    
    private void handleBackLight(int state) {
        Debug.v(TAG, "handleBackLight, state: " + state);
        mMcuMode.setBackLightState(state);
    }
    
    // Routes a voice media command to the handler of the current media source.
    private void handleMediaVoiceAction(int cmd, String data) {
        // Dispatches by the media source in use, which is the background source while navigation
        // is in front. For local storage (2, 3, 18, 20, 24), commands 40, 42 and 43 clear the
        // passive pause. Every command then goes to the player as message 163, except on BD6031,
        // BD6021, BD6035 and BD6036.
        int source = getCurMediaSource();
        Debug.d(TAG, "handleMediaVoiceAction, cmd: " + cmd + ", source: " + source);
        if (source == 3 || source == 2
                || source == 18 || source == 20
                || source == 24) {
            if (40 == cmd || 42 == cmd || 43 == cmd) {
                mPassivePause = false;
            } 
            
            if (!mCustom.getProjectID().equals("BD6031") && 
                    !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                    !mCustom.getProjectID().equals("BD6036")) {
                sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
            }
        } else if (source == 1) {
            // On Bluetooth (1) only command 40 clears the pause. Commands 20 and 30 go to the
            // local player, and all others go to the Bluetooth handler as message 10.
            if(40 == cmd) {
                mPassivePause = false; 
            }
            
            if (cmd != 20 && cmd != 30) {
                sendAction(btGetHandler(), 10, cmd, data);
            } else {
                if (!mCustom.getProjectID().equals("BD6031") && 
                        !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                        !mCustom.getProjectID().equals("BD6036")) {
                    sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                }
            }
        } else if (source == 9) {
            // Source 9 works the same way, but sends commands other than 20 and 30 to the USB
            // player's handler as message 103.
            if(40 == cmd) {
                 mPassivePause = false; 
            }
            
            if (cmd != 20 && cmd != 30) {
                sendAction(mUsbIpodPlayer.getHandler(), 103, cmd, data);
            } else {
                if (!mCustom.getProjectID().equals("BD6031") && 
                        !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                        !mCustom.getProjectID().equals("BD6036")) {
                    sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                }
            }
        } else if (source == 21) {
            // Source 21 is served only on the four listed projects, through the audio or video
            // handler chosen by mMediaPlayType, as message 116. With play type 0 nothing is sent.
            if (mCustom.getProjectID().equals("BD6031") || mCustom.getProjectID().equals("BD6021")
                    || mCustom.getProjectID().equals("BD6035") || mCustom.getProjectID().equals("BD6036")) {
                if (40 == cmd || 42 == cmd || 43 == cmd) {
                    mPassivePause = false;
                }
                if (mMediaPlayType == 1) {
                    sendAction(mAudio.getHandler(), 116, cmd, data);
                } else if (mMediaPlayType == 2) {
                    sendAction(mVideo.getHandler(), 116, cmd, data);
                }
            }
        } else {
            // For any other source, command 11 plays local media if an enabled storage holds some
            // (not on the four projects). Failing that, it plays Bluetooth music when a phone is
            // connected, or else reports result 113. Other commands except 20 and 30 also get
            // result 113.
            if (cmd == 11) {
                if ((mCustom.isSd1Enable() && mHKMPSystem.isMediaExists(mCustom.getSd1Path())) 
                        || (mCustom.isUsb1Enable() && mHKMPSystem.isMediaExists(mCustom.getUsb1Path()))
                        || (mCustom.isUsb2Enable() && mHKMPSystem.isMediaExists(mCustom.getUsb2Path()))
                        || (mCustom.isUsb3Enable() && mHKMPSystem.isMediaExists(mCustom.getUsb3Path()))
                        || (mCustom.isFlashEnable() && mHKMPSystem.isMediaExists(mCustom.getFlashPath()))) {
                    if (!mCustom.getProjectID().equals("BD6031") && 
                            !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                            !mCustom.getProjectID().equals("BD6036")) {
                        sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                    }
                } else {
                    // No local media: fall back to bluetooth music
                    if (btIsConnected()) {
                        sendAction(btGetHandler(), 10, cmd, data);
                    } else {
                        if (!mCustom.getProjectID().equals("BD6031") && 
                                !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                                !mCustom.getProjectID().equals("BD6036")) {
                        mHKMPSystem.sendResultBroadcast(0, 113);
                        }
                    }
                }
            } else if (cmd != 20 && cmd != 30) {
                mHKMPSystem.sendResultBroadcast(0, 113);
            } else {
                if (!mCustom.getProjectID().equals("BD6031") && 
                    !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                    !mCustom.getProjectID().equals("BD6036")) {
                    sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                }
            }
        }
    }
    
    /**
     * A null handler drops the action without notice, which happens when btGetHandler finds no
     * known module.
     */
    private void sendAction(Handler handler, int what, int cmd, String data) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = cmd;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Passes a phone command on as a broadcast; the number is attached only for command 63.
     */
    private void sendToHMI(int cmd, String data) {
        Intent intent = new Intent("com.jsbdtek.phone.action.hk");
        intent.putExtra("commandCode", cmd);
        if (cmd == 63) {
            intent.putExtra("callNumber", data);
        }
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Relays MCU bytes to apps together with their length.
     */
    private void sendToJsbdApp(byte[] data) {
        final String JSBD_MCU_TO_APP = "com.zenrira.serial.mcutoapp";
        int dataLen = data.length;
        Intent intent = new Intent(JSBD_MCU_TO_APP);
        intent.putExtra("DataLen", dataLen);
        intent.putExtra("Data", data);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Each call broadcasts the insert state, so the start-up thread can broadcast it up to eleven
     * times. When no device is connected, the player's authorisation status is checked.
     */
    private void checkUsbIpodState(boolean sendToMcu) {
        Debug.v(TAG, "checkUsbIpodState:" + sendToMcu + ", isDeviceConnect:" + mUsbIpodPlayer.isDeviceConnect());
        if (!Custom.getInstance().isIpodEnable()) {
            return;
        }
        if (mUsbIpodPlayer != null && mUsbIpodPlayer.isDeviceConnect()) {
            mUsbIpodConnected = true;
            mMcuMode.setUsbIpodState(true, sendToMcu);
            Debug.v(TAG, "notify systemui has ipod device");
            Intent intent = new Intent("intent.jsbd.ipod");
            intent.putExtra("ipod.insert.state", 1);
            mContext.sendBroadcast(intent);
        } else {
            mUsbIpodConnected = false;
            if (mUsbIpodPlayer != null) {
                mUsbIpodPlayer.CheckAuthStatus();
            }
            Debug.v(TAG, "notify systemui no ipod device");
            mMcuMode.setUsbIpodState(false, sendToMcu);
            Intent intent = new Intent("intent.jsbd.ipod");
            intent.putExtra("ipod.insert.state", 0);
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Checks each enabled device in the order USB1, USB2, USB3, SD1. Presence sets the flag and
     * tells McuMode only on a false-to-true change; absence always clears the flag and tells
     * McuMode again. Those calls pass false; with sendToMcu true, the whole device state is pushed
     * once at the end.
     */
    private void checkSdUsdState(boolean sendToMcu) {
        Log.d(TAG, "checkSdUsdState, sendToMcu: " + sendToMcu);
        if (mCustom.isUsb1Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getUsb1Path())) {
                Debug.i(TAG, "checkSdUsdState usb1 exist");
                if (!mUsbIsMounded) {
                    mUsbIsMounded = true;
                    mMcuMode.setSdUsbState(3, 
                            mUsbIsMounded, false);
                }
            } else {
                mUsbIsMounded = false;
                mMcuMode.setSdUsbState(3, 
                        mUsbIsMounded, false);
            }
        }

        if (mCustom.isUsb2Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getUsb2Path())) {
                Debug.i(TAG, "checkSdUsdState usb2 exist");
                if (!mUsb2IsMounded) {
                    mUsb2IsMounded = true;
                    mMcuMode.setSdUsbState(4, 
                            mUsb2IsMounded, false);
                }
            } else {
                mUsb2IsMounded = false;
                mMcuMode.setSdUsbState(4, 
                        mUsb2IsMounded, false);
            }
        }

        if (mCustom.isUsb3Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getUsb3Path())) {
                Debug.i(TAG, "checkSdUsdState usb3 exist");
                if (!mUsb3IsMounded) {
                    mUsb3IsMounded = true;
                    mMcuMode.setSdUsbState(5, 
                            mUsb3IsMounded, false);
                }
            } else {
                mUsb3IsMounded = false;
                mMcuMode.setSdUsbState(5, 
                        mUsb3IsMounded, false);
            }
        }
        
        if (mCustom.isSd1Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getSd1Path())) {
                Debug.i(TAG, "checkSdUsdState sd1 exist");
                if (!mSd1IsMounded) {
                    mSd1IsMounded = true;
                    mMcuMode.setSdUsbState(1, 
                            mSd1IsMounded, false);
                }
            } else { 
                mSd1IsMounded = false;
                mMcuMode.setSdUsbState(1, 
                        mSd1IsMounded, false);
            }
        }
        
        if (sendToMcu) {
            mMcuMode.sendDeviceStateToMcu();
        }
    }
    
    /**
     * Waits four seconds on its own thread, then starts a scan for each enabled device that holds
     * media and sets its flag without telling the MCU. BD6037 also scans the flash path as player
     * id 6 without checking it first.
     */
    private void checkScanSdUsb() {
        Log.d(TAG, "checkScanSdUsb");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "checkScanSdUsb, start scan");
                if (mCustom.isUsb1Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getUsb1Path())) {
                    mUsbIsMounded = true;
                    mHKMPSystem.startScan(3, mCustom.getUsb1Path());
                }
                
                if (mCustom.isUsb2Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getUsb2Path())) {
                    mUsb2IsMounded = true;
                    mHKMPSystem.startScan(4, mCustom.getUsb2Path());
                }
                
                if (mCustom.isUsb3Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getUsb3Path())) {
                    mUsb3IsMounded = true;
                    mHKMPSystem.startScan(5, mCustom.getUsb3Path());
                }
                
                if (mCustom.isSd1Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getSd1Path())) {
                    mSd1IsMounded = true;
                    mHKMPSystem.startScan(1, mCustom.getSd1Path());
                }
                
                if (mCustom.getProjectID().equals("BD6037")) {
                    mHKMPSystem.startScan(6, mCustom.getFlashPath());
                }
            }
        }).start();
    }
    
    /**
     * Only project B11A_C sends this. The track name depends on the media source: radio frequency
     * text, player track, Bluetooth title or USB-player title. Nothing is sent while the media
     * source is 254.
     */
    private void sendSourceStateBroadcast() {
        if (!mCustom.getProjectID().equals("B11A_C")) {
            return;
        }
        String trackName = "";
        if (getCurMediaSource() == 0 
                || getCurMediaSource() == 22) {
            int freq = mRadioMode.getInt(1, 0);
            int baud = mRadioMode.getInt(17, 0);
            // Radio item 17 values 1 to 3 print item 1 in hundredths as MHz, so 8750 becomes
            // "87.50MHz". Values 4 and 5 print it as is with "KHz", so 999 gives "999KHz". Other
            // values leave the name empty.
            if (baud >= 1 
                    && baud <= 3) {
                trackName = String.format(Locale.US, "%d.%02dMHz", freq/100, freq%100);
            } else if (baud == 4 
                    ||  baud == 5) {
                trackName = freq + "KHz";
            }
        } else if (getCurMediaSource() == 3 
                || mCurSource == 2 
                || getCurMediaSource() == 24) {
            trackName = mHKMPSystem.getCurPlayTrack();
        } else if (getCurMediaSource() == 1) {
            trackName = btGetMediaTitle();
        } else if (getCurMediaSource() == 9) {
            if (mUsbIpodPlayer != null) {
                trackName = mUsbIpodPlayer.getCurTrackTitle();
            }
        }
        
        Log.d(TAG, "sendSourceStateBroadcast, getCurMediaSource(): "
                + getCurMediaSource() + ", trackName: " + trackName);
        
        if (getCurMediaSource() != 254) {
            Intent intent = new Intent();
            intent.setAction("com.haoke.source.state");
            intent.putExtra("media_type", getCurMediaSource());
            intent.putExtra("track_name", trackName);
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Synchronized because it is reached from the handler thread as well as from several module
     * callbacks. The outdoor temperature is converted only when it is not 255 and unit setting
     * 1219 is 0. BD6023, BD6028 and BD6029 apply the Celsius-to-Fahrenheit formula, so 20 becomes
     * 68.0; other projects compute temp × 2 + 28, so 20 also becomes 68.
     */
    private synchronized void sendBroadcastToSystemUI() {
        int vol = mEqIF.getInt(304, 0);
        float temp = mBdCanbus.getOutdoorTemp();
        int TempUnit = mSettingIF.getInt(1219, 0);
        if (temp != 255 && temp != 255.0 && TempUnit == 0) {
            if (mCustom.getProjectID().equals("BD6023")
                    || mCustom.getProjectID().equals("BD6028")
                    || mCustom.getProjectID().equals("BD6029")) {
                temp = (float) (temp * 1.8 + 32);
            } else {
                temp = temp * 2 + 28;
            }
        }
        int power = btGetBattery();
        int signal = btGetSignal();
        int mute = mEqIF.getBoolean(303) ? 1 : 0;
        Intent intent = new Intent();
        intent.setAction("com.tallenix.android.action.HkserverToSystemUI");
        intent.putExtra("com.tallenix.android.Hkserver.source", mCurSource);
        intent.putExtra("com.tallenix.android.Hkserver.volume", vol);
        intent.putExtra("com.tallenix.android.Hkserver.outdoor.temperature", temp);
        intent.putExtra("com.tallenix.android.Hkserver.battery.power", power);
        intent.putExtra("com.tallenix.android.Hkserver.phone.signal", signal);
        intent.putExtra("com.tallenix.android.Hkserver.mute.state", mute);
        intent.putExtra("com.tallenix.android.Hkserver.outdoor.temperature.unit", TempUnit);
        mContext.sendBroadcast(intent);
        Debug.d(TAG, "sendBroadcastToSystemUI, source: " + mCurSource + ", vol: " + vol
                + ", temperature: " + temp + ", signal: " + signal + ", power: "
                + power + ", mute: " + mute + ", TempUnit: " + TempUnit);
    }
	
    /**
     * Each call builds and registers a new weather module, whose values reach the UI as mode 1.
     */
    public void createWeatherUtil(Context context, String day) {
        WeatherMain weatherMain = new WeatherMain(context, day);
        weatherMain.registerListener(new WeatherMain.WeatherListener() {
            @Override
            public void onWeatherDataListener(int type, int data) {
                setUiListener(1, type, data);
            }
        });
        mHkMainIF.regWeatherMain(weatherMain);
    }
	
    /**
     * Func 19 starts audio playback only when every gate holds: status 5 at 0, no call, no half or
     * warn mode, not muted, status 6 at 2 and status 7 at 0. Otherwise a playable track is marked
     * passively paused, for the mute thread to resume later. Func 1 with data 0 asks for focus.
     * Every event also goes to UI mode 11.
     */
    private void handleAudioData(int func, int data) {
        Log.d(TAG, "handleAudioData, func: " + func + ", data: " + data);
        if (func == 19) {
            if (mHkStatus.getStatus(5) == 0
                && !btIsCalling()
                && !isHalfMode()
                && !mEqIF.getBoolean(303)
                && !isWarnMode()
                && mHkStatus.getStatus(6) == 2
                && mHkStatus.getStatus(7) == 0) {                    
                if (mAudio.isCanPlay()) {
                    mAudio.play();
                }
                mEqIF.setInt(328, 0);
                mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
            } else {
                if (mAudio.isCanPlay()) {
                    mPassivePause = true;  
                }
            }
        } else if (func == 1) {
            if (data == 0) {
                requestAudioFocus();
            }
        }
        setUiListener(11, func, data);
    }
    
    /**
     * Same as handleAudioData, for the video player and UI mode 12.
     */
    private void handleVideoData(int func, int data) {
        Log.d(TAG, "handleVideoData, func: " + func + ", data: " + data);
        if (func == 19) {
            if (mHkStatus.getStatus(5) == 0
                && !btIsCalling()
                && !isHalfMode()
                && !mEqIF.getBoolean(303)
                && !isWarnMode()                    
                && mHkStatus.getStatus(6) == 2
                && mHkStatus.getStatus(7) == 0) {                    
                if (mVideo.isCanPlay()) {
                    mVideo.play();
                }
                mEqIF.setInt(328, 0);
                mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
            } else {
                if (mVideo.isCanPlay()) {
                    mPassivePause = true;  
                }
            }
        } else if (func == 1) {
            if (data == 0) {
                requestAudioFocus();
            }
        }
        setUiListener(12, func, data);
    }
    
    /**
     * DVR events go to the UI unchanged as mode 5.
     */
    private void handleDvrData(int func, int data) {
        setUiListener(5, func, data);
    }
    
    /**
     * Funcs 19, 18 and 22 with data 1 update the MCU's USB-player state, and func 23 records
     * presence without sending. Func 17 plays only while status 5 is 0 and no call is active, and
     * otherwise marks a passive pause; func 24 always marks one. Every event then goes to UI mode
     * 8192.
     */
    private void handleIpodData(int func, int data) {
        if (func == 19) {
            mMcuMode.setUsbIpodState(true, true);
        } else if (func == 18
                || (func == 22 && data == 1)) {
            mMcuMode.setUsbIpodState(false, true);
        } else if (func == 17) {
            if (mHkStatus.getStatus(5) == 0
                    && !btIsCalling()) {           
                mUsbIpodPlayer.playControl(10);
            } else {
                Debug.v(TAG, "handleIpodData, do not play ipod");
                mPassivePause = true;
            }                
        } else if (func == 23) {
            mMcuMode.setUsbIpodState(true, false);
        } else if (func == 24) {
            Debug.v(TAG, "handleIpodData, FUNC_CMB_FORBID");
            mPassivePause = true;
        } else if (func == 14) {
            if (data == 1) {
                if (getCurMediaSource() == 9) {
                    requestAudioFocus();
                }
            }
        } else if (func == 11) {
            sendSourceStateBroadcast();
        }
        setUiListener(8192, func, data);
    }
    
    private void handleSettingData(int iFunc, int iData) {
        // Func 1239 re-evaluates the brake flag: a speed at or above Configs.getForbidSpeed()
        // gives 1, so speed 20 with a limit of 15 gives 1. A change is stored and posted as system
        // func 3, which updates the UI in handleSystemData.
        if (1239 == iFunc) {
            int brakeState = 0;
            int speed = mBdCanbus.getInt(
                    1613);
            Debug.v(TAG, "handleSettingData, SETUP_FORBID_SPEED, speed: "
                    + speed + ", forbidSpeed: " + iData);
            if (speed >= Configs.getForbidSpeed()) {
                brakeState = 1;
            }
            if (brakeState != mMcuMode.getBrakeState()) {
                mMcuMode.setBrakeState(brakeState);
                Message message = mHkMainHandler.getHandler().obtainMessage();
                message.what = 1;
                message.arg1 = 3;
                message.arg2 = brakeState;
                mHkMainHandler.getHandler().sendMessage(message);
            }
        }
        setUiListener(2, iFunc, iData);
    }
    
    /**
     * EQ func 303, the mute flag, refreshes the system UI broadcast, and func 321 sends Bluetooth
     * command 602. The UI hears every event before the volume broadcast (funcs 304 and 319 to 323)
     * or the brightness and backlight broadcasts (func 0) go out.
     */
    private void handleEqData(int iFunc, int iData) {
        if (iFunc == 303) {
            sendBroadcastToSystemUI();
        } else if(iFunc == 321){
            btSendCmd(602, 0);
        }
        setUiListener(16384, iFunc, iData);
        if (304 == iFunc
                || 319 == iFunc
                || 320 == iFunc
                || 321 == iFunc
                || 322 == iFunc
                || 323 == iFunc) {
            sendVolumeBroadcast();
        } else if (iFunc == 0) {
            sendBrightStateBroadcast(iData);
            sendBackLightStateBroadcast();
        }
    }
    
    private void handleCanbusData(int iFunc, int iData) {
        setUiListener(4096, iFunc, iData);
    }
    
    private void handleNaviData(int iFunc, int iData) {
        setUiListener(256, iFunc, iData);
    }

    /**
     * 处理媒体相关功能
     */
    private void handleMediaData( int iFunc, int iData ) {
        // Funcs 16 to 18 only refresh the source-state broadcast, func 19 with data 1 asks for
        // focus, and func 34 marks a passive pause. Every func except 31 then reaches UI mode 16.
        switch ( iFunc ) {
            case 16:
            case 17:
            case 18:
                sendSourceStateBroadcast();
                break;
            case 19:
                if ( iData == 1 ) {
                    requestAudioFocus();
                }
                break;
            case 31:
                // Func 31 stores the value as EQ item 326, sends it to the MCU as frame 13/53 and
                // returns before the UI call.
                mEqIF.setInt( 326, iData );
                byte[] wuleedata = { (byte)iData };
                mMcuMode.sendDataToMcu( (byte)13, 53, wuleedata, true );
                return;
            // FUNC_MEDIA_PREPARE
            case 33:
                {
                    // Func 33 uses the same gate as handleAudioData plus one more: when arm2 must
                    // be notified, nothing starts while video is playing. A blocked but playable
                    // item is marked passively paused.
                    Debug.d( TAG, "FUNC_MEDIA_PREPARE, voice: " + mHkStatus.getStatus( 5 ) + ", callState: " + btIsCalling() +
                            ", mIsSourcePage: " + mIsSourcePage );
                    // 满足所有播放条件时开始播放，否则标记为被动暂停
                    if ( (mHkStatus.getStatus( 5 ) == 0) && !btIsCalling()
                            && !isHalfMode() && !mEqIF.getBoolean( 303 ) && !isWarnMode()
                            && (!mAtcBackMode.needNotifyArm2() || !mHKMPSystem.isVideoPlay())
                            && (mHkStatus.getStatus( 6 ) == 2) && (mHkStatus.getStatus( 7 ) == 0) ) {
                        if ( mHKMPSystem.isCanPlay() ) {
                            mHKMPSystem.AVPlayStart();
                        }
                        mEqIF.setInt( 328, 0 );
                        mEqIF.setMediaVolume( mEqIF.getInt( 304, 0 ) );
                    } else if ( mHKMPSystem.isCanPlay() ) {
                        Debug.d( TAG, "pause media" );
                        mPassivePause = true;
                    }
                    sendSourceStateBroadcast();
                }
                break;
            // FUNC_CBM_FORBID
            case 34:
                Debug.v( TAG, "FUNC_CBM_FORBID, need resume play" );
                mPassivePause = true;
                break;
            default:
                break;
        }
        setUiListener( 16, iFunc, iData );
    }

    /**
     * 处理倒车相关功能
     */
    private void handleBackCarData( int iFunc, int iData ) {
        // 倒车
        if ( iFunc == 0 ) {
            // 倒车开始
            if ( iData == 0 ) {
                // Reverse start (func 0, data 0). The player is told, and the EQ only when a
                // reverse signal or gear is also seen; status 0 is raised and the back-car module
                // started.
                mHKMPSystem.setReverseStatus( true );

                if ( isReverseGear() ) {
                    mEqIF.setReverseState( true );
                }

                setUiListener( 128, iFunc, iData );
                mHkStatus.updateHkStatus( 0, 1 );
                mIsBacking = true;
                Debug.i( TAG, "**handleBackCarData start  mBtCallState :" + mBtCallState );
                mAtcBackMode.start();
            }
            // 倒车结束
            else if ( iData == 1 ) {
                // Reverse end. The MCU gets finishedAP, the player and EQ leave reverse, light
                // state 3 is set and the module stops. A recorded backup source is restored unless
                // a call is active, and status 0 drops last.
                mMcuMode.finishedAP();

                // 通知mediasystem,解除倒车
                mHKMPSystem.setReverseStatus( false );

                mEqIF.setReverseState( false );
                mSettingIF.setLightState( (byte)3 );

                mIsBacking = false;

                mAtcBackMode.stop();

                mSettingIF.setBCSignal( false );

                setUiListener( 128, iFunc, iData );
                Debug.i( TAG, "**handleBackCarData end  mBtCallState :" + mBtCallState + ", mBackUpSource: " + mBackUpSource );
                // 判断前源是否还在后台记录，如果还在，需要切换回去
                // 当前如果在蓝牙电话中就不切换了
                if ( (mBackUpSource != 254) && !btIsCalling() ) {
                    handleSourceState( mBackUpSource, true );
                }
                mHkStatus.updateHkStatus( 0, 0 );
            }
        }
        else if ( iFunc == 1 ) {
            setUiListener( 128, iFunc, iData );
        }
        else if ( 2 == iFunc ) {
            // Func 2 is the back-car signal. Data 1 raises the BC signal only when arm2 is not
            // reversing, and reports reversing to the MCU; data 0 clears both. The UI is told in
            // either case.
            if ( iData == 1 ) {
                if ( !mAtcBackMode.isArm2Reversing() ) {
                    mSettingIF.setBCSignal( true );
                }
                mMcuMode.sendReverseState( true );
            }
            if ( iData == 0 ) {
                mSettingIF.setBCSignal( false );
                mMcuMode.sendReverseState( false );
            }
            setUiListener( 128, iFunc, iData );
        }
        else if ( 3 == iFunc ) {
            // Func 3 reports the opposite sense without a UI message: data 0 sends reversing and
            // data 1 sends not reversing.
            if ( 0 == iData ) {
                mMcuMode.sendReverseState( true );
            }
            else if ( 1 == iData ) {
                mMcuMode.sendReverseState( false );
            }
        }
        else {
            setUiListener( 128, iFunc, iData );
        }
    }

    /**
     * 处理系统相关功能
     */
    private void handleSystemData( int iFunc, int iData ) {
        // Func 0 is a source switch from the MCU. Bluetooth (1) without a connected phone sends
        // Bluetooth command 601 and stops, so mCurSource and the UI stay unchanged.
        switch ( iFunc ) {
            // 音频源切换
            case 0:
                // 未连接蓝牙
                if ( (iData == 1) && !btIsConnected() ) {
                    btSendCmd( 601, 0 );
                    break;
                }
                handleSourceState( iData, true );
                break;
            case 1:
                Debug.d( TAG, "handleSystemData  FUNC_MCUUPDATE_ACK:" + iData );
                if ( mUiDataListener != null ) {
                    setUiListener( 1, 1, iData );
                }
                break;
            // Accstate
            case 2:
                // The previous value is kept so the ACC 2 branch can tell a real transition from
                // 0. It is then set to -10, so a repeated 2 does not run the cleanup again.
                mLastAccState = mAccState;
                mAccState = (byte)iData;

                btSetAccState( mAccState );
                mHKMPSystem.setAccState( mAccState );
                mEqIF.setAccState( mAccState );

                // ACC value 1 disables the current source and clears current and previous, but
                // keeps the background source.
                if ( (byte)iData == 1 ) {
                    Debug.d( TAG, "handleSystemData  ACC_POWER_OFF" );
                    setSourceEnable( mCurSource, false );
                    mCurSource = 254;
                    mPerSource = 254;
                }
                else if ( (byte)iData == 0 ) {
                    Debug.d( TAG, "handleSystemData  ACC_ON" );
                    mSettingIF.setTouchMode( 1 );
                }
                else if ( (byte)iData == 2 ) {
                    Debug.d( TAG, "handleSystemData  ACC_OFF" );
                    if ( mLastAccState == 0 ) {
                        mLastAccState = -10;
                        //清除弹框相关消息
                        mTimerCount = 0;
                        mNoWarnMode = false;
                        // Cancels pending backlight messages (code 6), so none fires after ACC
                        // off.
                        mHkMainHandler.getHandler().removeMessages( 6 );

                        // For the internal module outside BD6032, the Bluetooth handler's message
                        // 14 is rescheduled 2.5 s ahead. Removing it first leaves at most one
                        // pending.
                        if ( !mCustom.getProjectID().equals( "BD6032" ) && mCustom.getBtModule().equals( "INTERNAL" ) ) {
                            if ( btGetHandler() != null ) {
                                btGetHandler().removeMessages( 14 );
                                btGetHandler().sendEmptyMessageDelayed( 14, 2500L );
                            }
                        }
                    }
                }
                else if ( (byte)iData == -1 ) {
                    Debug.d( TAG, "handleSystemData  ACC_POWER_FIRST" );
                }
                setUiListener( 1, 2, iData );
                break;
            case 11:
                Debug.d( TAG, "handleSystemData  FUNC_RESET_STATE:" + iData );

                if ( mUiDataListener != null ) {
                    setUiListener( 1, 11, iData );
                }
                break;
            case 3:
                if ( mUiDataListener != null ) {
                    Debug.v( TAG, "SystemModeData.FUNC_BRAKE_STATE, iData: " + iData );
                    // The brake state goes to three UI modes: media (16, func 13), aux (512, func
                    // 1) and system (1, func 3).
                    setUiListener( 16, 13, iData );
                    setUiListener( 512, 1, iData );
                    setUiListener( 1, 3, iData );
                }
                break;
            // 静音开关
            case 4:
                if ( iData == 0 ) {
                    mIsMute = false;
                }
                else if ( iData == 1 ) {
                    mIsMute = true;
                }
                break;
            case 7:
                mTimerCount = 0;
                setUiListener( 1, 7, iData );
                break;
            case 12:
                mTimerCount = 0;
                setUiListener( 1, 12, iData );
                break;
            // 后台源切换
            case 8:
                // 未连接蓝牙
                if ( (iData == 1) && !btIsConnected() ) {
                    btSendCmd( 601, 0 );
                    break;
                }
                handleBgSource( iData );
                break;
            // power状态
            case 9:
                // Power 5 restores a backup source and moves an active call to the car. Power 6
                // saves the configs, moves a call to the phone and clears the passive pause. It
                // also disables the current and background sources and resets all three source
                // fields to 254.
                mPowerState = (byte)iData;

                btSetPowerState( iData );
                mHKMPSystem.setPowerState( iData );
                mEqIF.setPowerState( iData );

                if ( iData == 5 ) {
                    Debug.d( TAG, "handleSystemData  BD_POWER_ON" );
                    mNeedSleep = false;

                    if ( mBackUpSource != 254 ) {
                        handleSourceState( mBackUpSource, true );
                    }

                    // An HFP audio state of 0 during a call is switched with btSwitchHfpAudio(1),
                    // the car side.
                    if ( btIsCalling() && btGetHfpAudioSts() == 0 ) {
                        Log.d( TAG, "BD_POWER_ON, switch to car " );
                        btSwitchHfpAudio( 1 );
                    }

                    setUiListener( 1, 9, iData );
                    mHkStatus.updateHkStatus( 10, 1 );
                }
                else if ( iData == 6 ) {
                    Debug.d( TAG, "handleSystemData  BD_POWER_OFF" );
                    setUiListener( 1, 9, iData );
                    mHkStatus.updateHkStatus( 10, 0 );

                    Configs.commit();

                    // 当前正在通话中，自动切换音频输出到手机
                    if ( btIsCalling() && btGetHfpAudioSts() == 1 ) {
                        Log.d( TAG, "BD_POWER_OFF, switch to phone " );
                        btSwitchHfpAudio( 0 );
                    }

                    mPassivePause = false;
                    setSourceEnable( mCurSource, false );
                    setSourceEnable( mBgSource, false );
                    mCurSource = 254;
                    mPerSource = 254;
                    mBgSource = 254;

                    if ( mCustom.getProjectID().equals( "BD6031" ) ) {

                    }
                    else if ( mCustom.getProjectID().equals( "BD6035" ) ) {

                    }
                    else if ( mCustom.getProjectID().equals( "BD6021" ) ) {

                    }
                    else if ( mCustom.getProjectID().equals( "BD6036" ) ) {

                    }
                }
                break;
            // 前后台源，高8位为前台源，低8位为后台源
            case 10: {
                // The foreground is the high byte and the background the low byte, so iData 0x0A03
                // gives foreground 10 and background 3. Except on BD6035, a Bluetooth foreground
                // without a phone stops here, and neither source is applied.
                Log.d( TAG, "FUNC_HANDLE_SOURCE, iData: " + iData );
                int fgSource = (iData >> 8) & 0xff;
                int bgSource = iData & 0xff;
                // 未连接蓝牙
                if ( !mCustom.getProjectID().equals( "BD6035" ) ) {
                    if ( (fgSource == 1) && !btIsConnected() ) {
                        btSendCmd( 601, 0 );
                        Log.d( TAG, "FUNC_HANDLE_SOURCE, bt is not connected, return!!!" );
                        break;
                    }
                }
                // The foreground is handled first, so handleBgSource sees the new mCurSource.
                handleSourceState( fgSource, true );
                handleBgSource( bgSource );
            }
            break;

            case 1212:
            case 1213:
                setUiListener( 1, iFunc, iData );
                break;

            // 处理车身信号
            case 1609:
                handleCarSignal( iData );
                break;

            default:
                break;
        }
    }

    /**
     * 处理车的信号
     */
    private void handleCarSignal( int data ) {
        // Example: data 0x93 sets bit 0 (lights), bit 1 (reverse), bit 4 (gear) and bit 7 (CAN
        // enable) with bit 3 clear. analysisFromMcu passes a signed byte, so this arrives as -109,
        // but the masks below still read the same bits.
        Debug.v( TAG, "handleCarSignal, data: " + data );

        // 车灯信号 bit 0
        int lightState = data & 0x01;
        // Lights are acted on only when bit 0 changes. Unless reversing, the setting light state
        // becomes 2 for on and 1 for off; the navigation illumination and backlight broadcasts are
        // always refreshed.
        if ( mLightState != lightState ) {
            mLightState = lightState;

            Intent lightIntent = new Intent( "com.mxnavi.mxnavi.CMD_NAVI_ILLUMI" );

            // 开灯
            if ( 1 == mLightState ) {
                if ( !mIsBacking ) {
                    mSettingIF.setLightState( (byte)2 );
                }

                lightIntent.putExtra( "Mode", 1 );
            }
            // 关灯
            else {
                if ( !mIsBacking ) {
                    mSettingIF.setLightState( (byte)1 );
                }
                lightIntent.putExtra( "Mode", 2 );
            }

            mContext.sendBroadcast( lightIntent );

            sendBackLightStateBroadcast();
        }

        // 倒车信号 bit 1
        int backcar = (data & 0x02) >> 1;

        boolean reverse = backcar == 1;

        // 未收到倒车信号时，取arm2的倒车状态
        if ( backcar == 0 && mIsReverse == 0 ) {
            // With no reverse bit and no reverse recorded, the arm2 state is adopted first. If
            // arm2 is reversing this sets 1, and the comparison below then treats the zero bit as
            // leaving reverse.
            mIsReverse = mAtcBackMode.isArm2Reversing() ? 1 : 0;
            Debug.v( TAG, "handleCarSignal, arm2 reverse state: " + mIsReverse );
        }

        // 倒车状态改变
        if ( backcar != mIsReverse ) {
            // A change posts reverse start or end as code 128. Leaving reverse posts the end only
            // when camera item 1611 is not 1. Otherwise the EQ leaves reverse and canbus item 1614
            // is reset to 0 through the handler.
            mIsReverse = backcar;

            int cameraSts = mBdCanbus.getInt( 1611 );
            Debug.v( TAG, "handleCarSignal, backcar: " + backcar + ", mIsBacking: " + mIsBacking + ", cameraSts: " + cameraSts );

            Message message = mHkMainHandler.getHandler().obtainMessage();
            message.what = 128;
            message.arg1 = 0;
            // 倒车
            if ( backcar == 1 ) {
                message.arg2 = 0;
                mHkMainHandler.getHandler().sendMessage( message );
            }
            // 挂出倒车档
            else {
                if ( mBdCanbus != null && mBdCanbus.getInt( 1611 ) != 1 ) {
                    message.arg2 = 1;
                    mHkMainHandler.getHandler().sendMessage( message );

                }
                else {
                    mEqIF.setReverseState( false );
                    Message msg = mHkMainHandler.getHandler().obtainMessage();
                    msg.what = 4096;
                    msg.arg1 = 1614;
                    msg.arg2 = 0;
                    mHkMainHandler.getHandler().sendMessage( msg );
                }
            }
        }

        // 刹车信号 bit 3
        if ( mCustom.getProjectID().equals( "BD6035" ) ) {
            // Only BD6035 takes the brake state from bit 3. A change is stored and posted as
            // system func 3.
            int stopState = (data & 0x08) >> 3;
            Debug.v( TAG, "handleCarSignal, mMcuMode.getBrakeState(): " + mMcuMode.getBrakeState() + ", stopState: " + stopState );
            if ( mMcuMode.getBrakeState() != stopState ) {
                mMcuMode.setBrakeState( stopState );
                Message message = mHkMainHandler.getHandler().obtainMessage();
                message.what = 1;
                message.arg1 = 3;
                message.arg2 = stopState;
                mHkMainHandler.getHandler().sendMessage( message );
            }
        }

        // 挡位 bit 4
        int reverseGear = (data & 0x10) >> 4;
        // The EQ reverse flag follows gear bit 4 on every change.
        if ( mReverseGear != reverseGear ) {
            mReverseGear = reverseGear;
            mEqIF.setReverseState( mReverseGear == 1 );
        }

        // CAN使能 bit 7
        int canEnable = (data & 0x80) >> 7;
        // The CAN-enable bit is stored and posted to the canbus UI on every signal, whether it
        // changed or not.
        if ( mBdCanbus != null ) {
            mBdCanbus.setInt( 1608, canEnable );
        }
        Message message = mHkMainHandler.getHandler().obtainMessage();
        message.what = 4096;
        message.arg1 = 1608;
        message.arg2 = canEnable;
        mHkMainHandler.getHandler().sendMessage( message );
    }

    /**
     * Frees the playback resources of one source before sleep: the player for storage sources and
     * radio audio for 0 and 22. Sources 1, 4 and 10 need nothing, and others are only logged.
     */
    private void releaseSource( int source ) {
        Debug.d( TAG, "releaseSource,  source:" + source );
        switch ( source ) {
            case 2:
            case 3:
            case 18:
            case 20:
            case 24:
                mHKMPSystem.releasePlayer();
                break;
            case 0:
            case 22:
                mAtcAuxMode.setRadioAudio( false );
                break;
            case 1:
            case 4:
            case 10:
                break;
            default:
                Debug.i( TAG, "setSourceEnable no case:" + source );
                break;
        }
    }

    private void setSourceEnable( int source, boolean enable ) {
        // Switches one source on or off. Enabling is refused outright, with no mute and no module
        // call, while canSetSource is false. Otherwise the hardware volume ceiling is set unless a
        // call is active, and focus is requested for getCurMediaSource(), which can differ from
        // source while navigation is in front.
        Debug.d( TAG, "setSourceEnable,  source:" + source + ", enable: " + enable );
        // true，置音量
        if ( enable ) {
            if ( !canSetSource() ) {
                Debug.w( TAG, "setSourceEnable,  UI not ready, can not set source" );

                return;
            }

            if ( !btIsCalling() ) {
                if ( ((source == 0) || (source == 22)) ) {
                    setRadioAudHWVolMax();
                }
                else if ( source != 10 ) {
                    mEqIF.setAudHWVolMax( source );
                }
            }

            // 通话中不申请焦点
            if ( !btIsCalling() && mHkAudioFocus != null ) {
                mHkAudioFocus.requestAudioFocus( getCurMediaSource() );
            }
        }
        else {
            // Disabling any source other than 10 resets EQ item 328.
            if ( source != 10 ) {
                mEqIF.setInt( 328, 0 );
            }
        }

        // Records whether this call muted, so the unmute at the end undoes only its own mute.
        boolean needUnMute = false;

        // 切换源期间软静音，避免杂音
        if ( source != 10 && mHkStatus.getStatus( 5 ) == 0 && !btIsCalling() ) {
            // The soft mute covers every source except 10 while status 5 is 0 and no call is
            // active. BD6028 and BD6029 skip it when radio source 22 is current or previous, and
            // it never happens in warn mode. The 100 ms sleep blocks the calling thread before the
            // switch.
            if ( ((mCustom.getProjectID().equals( "BD6028" ) || mCustom.getProjectID().equals( "BD6029" )) &&
                    (mCurSource == 22 || mPerSource == 22 )) ) {
                Log.d( TAG, "setSourceEnable, unneed mute" );
            }
            else {
                Log.d( TAG, "setSourceEnable, need mute" );
                if ( !mWarnMode ) {
                    needUnMute = true;
                    softMute( true );
                    try {
                        Thread.sleep( 100L );
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            Log.d( TAG, "setSourceEnable, nuneed mute, source: " + source + ", SR_STATUS: " + mHkStatus.getStatus( 5 ) + ", btIsCalling: " + btIsCalling() );
        }

        switch ( source ) {
            case 0:
                if ( enable ) {
                    // Radio audio opens only without a call and when it is not already playing;
                    // closing always goes through.
                    if ( !btIsCalling() && !mAtcAuxMode.isRadioPlay() ) {
                        mAtcAuxMode.setRadioAudio( enable );
                    }
                }
                else {
                    mAtcAuxMode.setRadioAudio( enable );
                }
                break;
            case 1:
                // Source 1 enables Bluetooth with play true, and source 19 below uses play false.
                btSetCurSource( enable, true );
                break;
            case 2:
                mHKMPSystem.setCurSource( 1, enable );
                break;
            case 3:
                mHKMPSystem.setCurSource( 3, enable );
                break;
            case 4:
                if ( enable ) {
                    // 通话中不打开
                    if ( !btIsCalling() ) {
                        mAtcAuxMode.setCurSource( enable );
                    }
                }
                else {
                    mAtcAuxMode.setCurSource( enable );
                }
                break;
            case 5:
                if ( enable ) {
                    if ( !btIsCalling() ) {
                        mAtcAux2Mode.setCurSource( enable );
                    }
                }
                else {
                    mAtcAux2Mode.setCurSource( enable );
                }
                break;
            case 9:
                mUsbIpodPlayer.setCurSource( enable );
                break;
            case 10:
                break;
            case 18:
                mHKMPSystem.setCurSource( 4, enable );
                break;
            case 19:
                btSetCurSource( enable, false );
                break;
            case 20:
                mHKMPSystem.setCurSource( 5, enable );
                break;
            case 21:
                // Source 21 is only ever closed here, and not on BD6031, BD6021 or BD6036. The
                // player chosen by mMediaPlayType is blocked from playing and then stopped.
                if ( !enable && !mCustom.getProjectID().equals( "BD6031" ) &&
                        !mCustom.getProjectID().equals( "BD6021" ) &&
                        !mCustom.getProjectID().equals( "BD6036" ) ) {
                    IMedia media = null;
                    if ( mMediaPlayType == 1 ) {
                        media = mAudio;
                    }
                    else if ( mMediaPlayType == 2 ) {
                        media = mVideo;
                    }

                    if ( media != null ) {
                        media.setCanPlay( false );
                        media.stop();
                    }
                }
                break;
            case 22:
                if ( enable ) {
                    if ( !btIsCalling() && !mAtcAuxMode.isRadioPlay() ) {
                        mAtcAuxMode.setRadioAudio( enable );
                    }
                }
                else {
                    mAtcAuxMode.setRadioAudio( enable );
                }
                break;
            case 24:
                mHKMPSystem.setCurSource( 6, enable );
                break;
            default:
                Debug.i( TAG, "setSourceEnable no case:" + source );
                break;
        }

        if ( needUnMute ) {
            softMute( false );
        }

    }

    private void handleBgSource( int source ) {
        // Applies a new background source behind navigation. Example with current 10, background
        // 254 and new source 3 on a project other than BD6025: there is nothing old to stop, 3 is
        // stored and, since the previous foreground is not 3, it is enabled; a call marks it
        // passively paused. When the foreground is not 10, the new value is dropped back to 254.
        Debug.d( TAG, "handleBgSource,  source:" + source + ", mBgSource:" + mBgSource );
        // 后台源改变
        if ( mBgSource != source ) {
            // A change restarts the backlight idle count. While navigation is in front, it also
            // closes the old background source and clears the passive pause.
            mTimerCount = 0;
            if ( mCurSource != mBgSource ) {
                if ( mBgSource != 254 ) {
                    mPassivePause = false;

                    if ( mCurSource == 10 ) {
                        setSourceEnable( mBgSource, false );
                    }
                }
            }
            else {
                Debug.d( TAG, "handleBgSource, mCurSource == mBgSource, background --> foregroud, do nothing" );
            }

            // 替换后台源
            mBgSource = source;

            // 后台源22按0处理
            if ( mBgSource == 22 ) {
                mBgSource = 0;
            }

            // 前景不是导航
            if ( mCurSource != 10 ) {
                mPassivePause = false;
                mBgSource = 254;

                Debug.d( TAG, "handleBgSource, the foregroud is not navi, do nothing" );
            }
            // 前景是导航
            else {
                // 当前有后台
                if ( mBgSource != 254 ) {
                    // Outside BD6025, a background source is enabled unless it equals the previous
                    // foreground, which handleSourceState leaves running when navigation comes to
                    // the front.
                    if ( !Custom.getInstance().getProjectID().equals( "BD6025" ) ) {
                        if ( (mPerSource != mBgSource) || (mCurSource != 10) ) {
                            if ( mCurSource == 10 ) {
                                setSourceEnable( mBgSource, true );
                                // 通话中暂停当前的后台媒体
                                if ( btIsCalling() ) {
                                    mPassivePause = true;
                                }
                            }
                        }
                    }
                    else {
                        Debug.d( TAG, "handleBgSource, mOpenRadioOnNaviMode:" + mOpenRadioOnNaviMode );
                        // BD6025 follows the same rule when mOpenRadioOnNaviMode is 1. With 0, a
                        // background radio (0) is closed and any other background source is
                        // enabled.
                        if ( mOpenRadioOnNaviMode == 1 ) {
                            if ( (mPerSource != mBgSource) || (mCurSource != 10) ) {
                                if ( mCurSource == 10 ) {
                                    setSourceEnable( mBgSource, true );
                                    // 通话中暂停当前的后台媒体
                                    if ( btIsCalling() ) {
                                        mPassivePause = true;
                                    }
                                }
                            }
                        }
                        else {
                            if ( (mBgSource == 0) && (mCurSource == 10) ) {
                                setSourceEnable( mBgSource, false );
                            }
                            else if ( (mCurSource == 0) && (mBgSource == 10) ) {
                                setSourceEnable( mCurSource, true );
                            }
                            else {
                                setSourceEnable( mBgSource, true );
                            }
                        }
                    }
                }
            }
        }

        // During a call, any media source other than local storage is marked passively paused.
        int src = getCurMediaSource();
        if ( btIsCalling() && src != 2 && src != 3 && src != 18 && src != 20 && src != 24 ) {
            mPassivePause = true;
        }

        sendSourceStateBroadcast();
    }

    private void handleSourceState(int source, boolean notifyUi) {
        // Switches the foreground source; with the same source, only the UI and status steps at
        // the end run. Entering 10 keeps the old source playing and marks navigation as in front.
        // Any other target closes the old source, except radio 22 going to 0, and closes the
        // background source unless it is the target, 254 or 10.
        Debug.d(TAG, "*************handleSourceState  source:" + source + ", mCurSource: " + mCurSource + ", mBgSource: " + mBgSource + ", notifyUi: " + notifyUi);
        // The IVT firmware update check runs on every call, before any source logic.
        if (mCustom.getBtModule().equals("IVT_I480E")) {
            IvtUpdate.getInstance(mContext).execDfu();
        }
        boolean mixPlay = false;
        mTimerCount = 0;
        if (mCurSource != source) {
            if (source == 10) {
                if (mFirstRev) {
                    mFirstRev = false;
                }
                mIsNaviFront = true;
                mEqIF.setNaviFront(true);
                mHKMPSystem.setNaviIsFront(true);
            } else {
                // When GPS mixing is off and media was passively paused, leaving navigation
                // resumes it below even if the player would not start on its own.
                if (mEqIF.getGpsMix() == 0 && mPassivePause) {
                    mixPlay = true;
                }
                mPassivePause = false;
                mIsNaviFront = false;
                mEqIF.setNaviFront(false);
                mHKMPSystem.setNaviIsFront(false);
                if (source == 0 && mCurSource == 22) {
                    Log.d(TAG, "mCurSource is hdradio, enter radio, do nothing 111");
                } else {
                    setSourceEnable(mCurSource, false);
                }
                if (source != mBgSource && mBgSource != 254
                    && mBgSource != 10) {
                    setSourceEnable(mBgSource, false);//停止后台播放
                }
            }
            if (mMxNavi != null && mMxNavi.isOK()) {
                mMcuMode.sendNaviStatus(1, mIsNaviFront);//是否前台导航
            } else {
                mMcuMode.sendNaviStatus(0, mIsNaviFront);//是否前台导航
            }
            // The previous and current fields are updated before the new source is enabled, so
            // setSourceEnable and getCurMediaSource already see the new foreground.
            mPerSource = mCurSource;
            mCurSource = source;
            // Leaving internal Bluetooth waits 350 ms. Leaving 19 for anything but navigation
            // pauses Bluetooth music and waits 200 ms. Both waits happen on the calling thread
            // before the new source opens.
            if (mCustom.getBtModule().equals("INTERNAL")) {
                if (mPerSource == 1) {
                    try {
                        Thread.sleep(350);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mCurSource != 10 && mPerSource == 19) {
                btMusicPause();
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A target that is already the background source is not enabled again, only resumed.
            // Storage sources resume when the player can play, source 21 asks the selected player,
            // and mixPlay forces the resume.
            if (mCurSource != mBgSource) {
                if (mCurSource == 0 && mPerSource == 22) {
                    Log.d(TAG, "mCurSource is hdradio, enter radio, do nothing 222");
                } else {
                    setSourceEnable(mCurSource, true);
                }
            } else {
                Debug.d(TAG, "handleSourceState, mCurSource == mBgSource, background --> foregroud, do nothing, mixPlay: " + mixPlay);
                boolean needPlay = true;
                if (mCurSource == 2 || mCurSource == 3
                    || mCurSource == 18 || mCurSource == 20
                    || mCurSource == 24) {
                    needPlay = mHKMPSystem.isCanPlay();
                } else if (mCurSource == 21 || mCurSource == 24) {
                    if (mMediaPlayType == 1) {
                        needPlay = mAudio.isCanPlay();
                    } else if (mMediaPlayType == 2) {
                        needPlay = mVideo.isCanPlay();
                    }
                }
                if (needPlay || mixPlay) {
                    handleMediaPlay(0);
                }
            }
        }
        // With notifyUi set, the backup source is cleared and the UI is told as mode 1 func 0;
        // when no UI listener exists, SOURCE_CHANGED is broadcast instead.
        if (notifyUi) {
            mBackUpSource = 254;
            if (mUiDataListener != null) {
                setUiListener(1, 0, mCurSource);
            } else {
                sendSourceBroadCast();
            }
            sendBroadcastToSystemUI();
        }
        updateModeStatus();
        sendSourceStateBroadcast();
    }

    /**
     * Publishes the current source as status 4. Sources 0 and 22 share value 1, and 3, 18 and 20
     * share value 3. Sources without a case, such as 5 or 21, report 0, like 254.
     */
    private void updateModeStatus() {
        int value = 0;
        switch (mCurSource) {
        case 0:
        case 22:
            value = 1;
            break;
        case 1:
            value = 11;
            break;
        case 2:
            value = 4;
            break;
        case 3:
        case 18:
        case 20:
            value = 3;
            break;
        case 4:
            value = 5;
            break;
        case 8:
            value = 2;
            break;
        case 9:
            value = 7;
            break;
        case 10:
            value = 10;
            break;
        case 19:
            value = 240;
            break;
        case 24:
            value = 12;
            break;
        case 254:
            value = 0;
            break;
        default:
            break;
        }
        mHkStatus.updateHkStatus(4, value);
    }

    private void sendSourceBroadCast() {
        Debug.d(TAG, "sendSourceBroadCast mCurSource:" + mCurSource);
        Intent intent = new Intent();
        intent.setAction("com.tallenix.android.action.SOURCE_CHANGED");
        intent.putExtra("SOURCE_CHANGED", mCurSource);
        mContext.sendBroadcast(intent);
    }

    /**
     * Func 9 marks a passive pause, and func 7 or 8 with data 1 requests focus. Every event
     * reaches UI mode 512.
     */
    private void handleAuxData(int iFunc, int iData) {
        Debug.v(TAG, "handleAuxData  iFunc:" + iFunc + " iData:" + iData);
        if (9 == iFunc) {
            mPassivePause = true;
        } else if (7 == iFunc || 8 == iFunc) {
            if (1 == iData) {
                mHkAudioFocus.requestAudioFocus(getCurMediaSource());
            }
        }
        setUiListener(512, iFunc, iData);
    }

    /**
     * Func 1 re-applies the radio volume ceiling and the source-state broadcast before the UI
     * hears it.
     */
    private void handleRadioData(int iFunc, int iData) {
        if (1 == iFunc) {
            setRadioAudHWVolMax();
            sendSourceStateBroadcast();
        }
        setUiListener(4, iFunc, iData);
    }

    /**
     * Radio item 17 at 3 or below sets ceiling 98, and above 3 sets 99. During a call nothing
     * changes, because the call path sets ceiling 1.
     */
    private void setRadioAudHWVolMax() {
        if (!btIsCalling()) {
            if (mRadioMode.getInt(17, 0) <= 3) {
                mEqIF.setAudHWVolMax(98);
            } else {
                mEqIF.setAudHWVolMax(99);
            }
        }
    }
    /**
     * Handles Bluetooth events. For call state (type 3), 0 ends a call: the ceiling and focus
     * return to the media source, and a backup source is restored unless reversing. Values 4, 5
     * and 6 mark a call: status 1 is raised, ceiling 1 is set and the backlight turned on. Call
     * audio moves to the phone when power is off or warn mode is on.
     */
    private void handleBtData(int type, int data) {
        Debug.v(TAG, "handleBtData type:" + type + " data:" + data);
        switch (type) {
        case 2:
        case 8:
        case 14:
        case 27:
            sendBtStateBroadcast();
            break;
        case 3:
            mEqIF.setBtCallState(data);
            mHKMPSystem.setBtCallState(data);
            if (mUsbIpodPlayer != null) {
                mUsbIpodPlayer.setBtCallState(data);
            }
            if (0 == data) {  //非通话状态
                stopBtCall();
                if (getCurMediaSource() != 0 && getCurMediaSource() != 22) {
                    mEqIF.setAudHWVolMax(getCurMediaSource());
                } else {
                    setRadioAudHWVolMax();
                }
                mHkStatus.updateHkStatus(1, 0);
                mHkAudioFocus.requestAudioFocus(getCurMediaSource());//通话结束，获取焦点
                if (mBackUpSource != 254 && !mIsBacking) {
                    handleSourceState(mBackUpSource, true);
                }
            } else if (4 == data || 5 == data || 6 == data) { //打电话
                // mBtCallState still holds the previous state here, because it is updated only
                // after this branch.
                if ((4 == data || 5 == data) && mBtCallState != data) {
                    startBtCall();
                }
                mHkStatus.updateHkStatus(1, 1);
                mEqIF.setAudHWVolMax(1);
                if (mMcuMode.getPowerState() != 6 && !mMcuMode.getBackLightState()) {
                    Debug.v(TAG, "handleBtData, open backlight");
                    mMcuMode.setBackLightState(1);
                }
                if ((mMcuMode.getPowerState() == 6 || isWarnMode())
                    && btGetHfpAudioSts() == 1) {
                    btSwitchHfpAudio(0);//通话切到手机
                }
            }
            mBtCallState = data;
            sendBtStateBroadcast();
            break;
        // Type 5 copies the connection into status 3 and informs e-link and the state listeners.
        case 5:
            if (btIsConnected()) {
                mHkStatus.updateHkStatus(3, 1);
            } else {
                mHkStatus.updateHkStatus(3, 0);
            }
            sendBtStatusToELink();
            sendBtStateBroadcast();
            break;
        case 6:
            if (data == 1 && getCurMediaSource() == 1) {
                requestAudioFocus();
            }
            break;
        case 7:
            Log.d(TAG, "HFP_AUDIO_STATE, mHfpAudioSts: " + mHfpAudioSts + ", data: " + data);
            // Confirms a pending switch from btSwitchHfpAudio. Example: after btSwitchHfpAudio(0),
            // a report of 1 toggles the audio again, and a report of 0 clears the target to -1.
            if (mHfpAudioSts != -1) {
                if (mHfpAudioSts == data) {
                    mHfpAudioSts = -1;
                } else {
                    btSwitchHfpAudio(mHfpAudioSts);
                }
            }
            break;
        case 10:
            sendBroadcastToSystemUI();
            break;
        case 12:
            sendSourceStateBroadcast();
            break;
        case 18:
            // Type 18 forwards the Bluetooth power value to the MCU as one byte.
            mMcuMode.operateBtPower((byte)data);
            sendBroadcastToSystemUI();
            sendBtStateBroadcast();
            break;
        case 26:
            sendBtNewMapBroadcast();
            break;
        default:
            break;
        }
        // While an ecall or TBox call is active (status 7 not 0, or status 6 not 2), Bluetooth
        // call states other than 0 are hidden from the UI and the call's audio is moved to the
        // phone.
        if (3 == type && data != 0
            && (mHkStatus.getStatus(7) != 0 || mHkStatus.getStatus(6) != 2)) {
            Debug.v(TAG, "ecall or tbox is calling, bt call status do not notify ui");
            if (btGetHfpAudioSts() == 1) {
                btSwitchHfpAudio(0);//通话切到手机，不干扰ecall, tbox
            }
        } else {
            setUiListener(8, type, data);
        }
    }

    private void sendBtStateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.haoke.bt.state");
        intent.putExtra("enable_state", btIsBtEnable() == true ? 1 : 0);
        intent.putExtra("search_state", btGetSearchState());
        intent.putExtra("bond_state", btGetBondState());
        intent.putExtra("conn_state", btGetConnState());
        intent.putExtra("call_state", btGetCallState());
        intent.putExtra("talk_time", btGetTalkTime());
        intent.putExtra("version", btGetVersion());
        mContext.sendBroadcast(intent);
    }

    private void sendBtNewMapBroadcast() {
        Debug.d(TAG, "sendBtNewMapBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.haoke.bt.new.map");
        mContext.sendBroadcast(intent);
    }

    /**
     * Clamps the level to 1..8, so 0 becomes 1 and 12 becomes 8.
     */
    private void sendBrightStateBroadcast(int level) {
        Debug.d(TAG, "sendBrightStateBroadcast, level: " + level);
        if (level <= 1) {
            level = 1;
        }
        if (level >= 8) {
            level = 8;
        }
        Intent intent = new Intent();
        intent.setAction("com.tallenix.light.level");
        intent.putExtra("state", level);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends the light state together with setting item 1209 as the backlight level.
     */
    private void sendBackLightStateBroadcast() {
        Debug.d(TAG, "sendBackLightStateBroadcast, mLightState: " + mLightState + ", level: " + mSettingIF.getInt(1209, 0));
        Intent intent = new Intent();
        intent.setAction("com.haoke.backlight.state");
        intent.putExtra("light_state", mLightState);
        intent.putExtra("backlight_level", mSettingIF.getInt(1209, 0));
        mContext.sendBroadcast(intent);
    }

    /**
     * Reports the six EQ volume items in one broadcast.
     */
    private void sendVolumeBroadcast() {
        Debug.d(TAG, "sendVolumeBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.haoke.volume.state");
        intent.putExtra("vol_media", mEqIF.getInt(304, 0));
        intent.putExtra("vol_bt", mEqIF.getInt(321, 0));
        intent.putExtra("vol_navi", mEqIF.getInt(322, 0));
        intent.putExtra("vol_auto", mEqIF.getInt(320, 0));
        intent.putExtra("vol_start", mEqIF.getInt(319, 0));
        intent.putExtra("vol_aux", mEqIF.getInt(323, 0));
        mContext.sendBroadcast(intent);
    }

    public HKMPSystem getHKMPSystem() {
        return mHKMPSystem;
    }

    public UsbIpodPlayer getUsbIpodInstance() {
        return mUsbIpodPlayer;
    }

    /**
     * Synchronized, so a start broadcast and an on-start broadcast arriving together create only
     * one navigation listener.
     */
    public void createNaviInfoListener() {
        synchronized (this) {
            if (mMxNavi == null) {
                Debug.d(TAG, "createNaviInfoListener");
                mMxNavi = new MxNavi(mContext, new NaviInfoListener());
            }
        }
    }

    public Bitmap getNaviBitmap() {
        if (mMxNavi != null) {
            return mMxNavi.getNaviBitmap();
        }
        return null;
    }

    //can set source
    public boolean canSetSource() {
        // BD6028 and BD6029 always allow it. On other projects, when there is no navigation
        // (current not 10 and no background) or on the four listed projects, it is allowed only
        // after mFirstRev is cleared. With navigation involved, it is allowed and mFirstRev
        // cleared. Example: at start-up with current 3 and no background on another project,
        // enabling 3 is refused until the source page is first entered.
        if (mCustom.getProjectID().equals("BD6028") || mCustom.getProjectID().equals("BD6029")) {
            Log.d(TAG, "canSetSource, 6028 return true");
            if (isCbmReady()) {
                mFirstRev = false;
            }
            return true;
        } else {
            if ((mCurSource != 10 && mBgSource == 254)
                || mCustom.getProjectID().equals("BD6031") || mCustom.getProjectID().equals("BD6035")
                || mCustom.getProjectID().equals("BD6021") || mCustom.getProjectID().equals("BD6036")) {
                return !mFirstRev;
            } else {
                Log.d(TAG, "canSetSource, front is navi, return true");
                if (isCbmReady()) {
                    mFirstRev = false;
                }
                return true;
            }
        }
    }

    /**
     * When muted, resends the stored volume; when not muted and the volume is 0, sets the volume
     * to 15.
     */
    public void checkMuteState() {
        if (mEqIF != null) {
            if (mEqIF.getBoolean(303)) {
                mEqIF.sendCmd(304, mEqIF.getInt(304, 0));
            } else {
                if (mEqIF.getInt(304, 0) == 0) {
                    mEqIF.sendCmd(304, 15);
                }
            }
        }
    }

    public void softMute(boolean mute) {
        Debug.d(TAG, "softMute, mute: " + mute);
        if (mEqIF != null) {
            mEqIF.softMute(mute);
        }
    }

    public void atcMute(boolean mute) {
        Debug.d(TAG, "atcMute, mute: " + mute);
        if (mEqIF != null) {
            mEqIF.atcMute(mute);
        }
    }

    /**
     * Same gate as handleAudioData: voice status, a call, half or warn mode, mute, or an active
     * TBox or ecall status each block playback.
     */
    public boolean isCanPlayMedia() {
        boolean ret = true;
        if (mHkStatus.getStatus(5) != 0 || btIsCalling()
            || isHalfMode() || mEqIF.getBoolean(303) || isWarnMode()
            || mHkStatus.getStatus(6) != 2
            || mHkStatus.getStatus(7) != 0) {
            ret = false;
        }
        return ret;
    }

    /**
     * Records whether a source page is in front and tells the MCU, plus the navigation status when
     * navigation is in front. The first true value clears mFirstRev and, unless half or warn mode
     * is on, enables the current media source on a new thread, so setSourceEnable's sleep does not
     * block the caller.
     */
    public void setCurSrcPageState(boolean state) {
        Debug.d(TAG, "setCurSrcPageState, state: " + state);
        mIsSourcePage = state;
        mMcuMode.sendCurSrcPageSts(state);
        if (mIsNaviFront) {
            mMcuMode.sendNaviStatus(1, state);
        }
        if (state) {
            if (mFirstRev) {
                mFirstRev = false;
                if (isCbmReady()) {
                    Debug.i(TAG, "setCurSrcPageState, first enter source page 111, mHalfModeShow: " + mHalfModeShow);
                    if (!isHalfMode() && !isWarnMode()) {
                        new Thread(new Runnable() {
                            public void run() {
                                setSourceEnable(getCurMediaSource(), true);
                            }
                        }).start();
                    }
                } else {
                    // The wait thread is started at most once and checks readiness every 500 ms.
                    if (mCheckCbmState) {
                        mCheckCbmState = false;
                        // wait until cbm is ready, then enable the current media source
                        new Thread(new Runnable() {
                            public void run() {
                                while (true) {
                                    if (isCbmReady()) {
                                        Debug.i(TAG, "setCurSrcPageState, first enter source page 222");
                                        setSourceEnable(getCurMediaSource(), true);
                                        if (btIsCalling() && mCustom.getBtModule().equals("IVT_I480E")) {
                                            btGetHandler().sendEmptyMessage(23);
                                        }
                                        break;
                                    }
                                    Debug.i(TAG, "setCurSrcPageState, check cbmReady");
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                }
                sendSourceStateBroadcast();
            }
            // Focus is requested on every true value unless a Bluetooth or TBox call is active or
            // navigation is in front.
            if (!btIsCalling() && mHkAudioFocus != null && !mTbox.isTboxCalling() && !mIsNaviFront) {
                requestAudioFocus();
            }
        }
    }

    public synchronized void setHalfModeState(boolean show) {
        Log.i(TAG, "setHalfModeState, show: " + show);
        mHalfModeShow = show;
    }
    public synchronized boolean isHalfMode() {
        Log.i(TAG, "isHalfMode, mHalfModeShow: " + mHalfModeShow);
        return mHalfModeShow;
    }

    //warn mode
    public synchronized void setWarnModeState(boolean warn) {
        // The MCU gets 0 on entering and 1 on leaving warn mode. The first exit moves an active
        // call's audio to the car and enables the current media source; mNoWarnMode stops later
        // exits from repeating this until ACC off resets it.
        Log.i(TAG, "setWarnModeState, warn: " + warn);
        mWarnMode = warn;
        mMcuMode.enterWarnState(warn ? 0 : 1);
        if (!warn && !mNoWarnMode) {
            mNoWarnMode = true;
            if (btIsCalling() && btGetHfpAudioSts() == 0) {
                btSwitchHfpAudio(1);
            }
            setSourceEnable(getCurMediaSource(), true);
        }
    }
    public synchronized boolean isWarnMode() {
        Log.i(TAG, "isWarnMode, isWarnMode: " + mWarnMode);
        return mWarnMode;
    }

    public void sendDataToMcu(byte adr, int cmd, byte[] data) {
        mMcuMode.sendDataToMcu(adr, cmd, data, true);
    }

    public void enterVoiceSetup(boolean enter) {
        Debug.v(TAG, "enterVoiceSetup");
        mMcuMode.enterVoiceSetup(enter);
        mEqIF.setInt(327, enter ? 1 : 0);
    }

    public Dvr getDvrInstance() {
        return mDvr;
    }

    /**
     * The cast throws ClassCastException when BtFactory returned another IBluetooth type.
     */
    public IvtBtMode getIvtBtMode() {
        return (IvtBtMode)mBluetooth;
    }
    public IBluetooth getBluetooth() {
        return mBluetooth;
    }
    public IvtUpdate getIvtUpdate() {
        return IvtUpdate.getInstance(mContext);
    }
    public BtIF getAtcBtIF() {
        return mBtIF;
    }
    public SettingIF getSettingIF() {
        return mSettingIF;
    }
    public EqIF getEqIF() {
        return mEqIF;
    }
    public IMedia getAudio() {
        return mAudio;
    }
    public IMedia getVideo() {
        return mVideo;
    }
    public AtcBackCar getAtcBackCar() {
        return mAtcBackMode;
    }
    public AtcAuxMode getAtcAux() {
        return mAtcAuxMode;
    }
    //get all status
    public HkStatus getHkStatus() {
        return mHkStatus;
    }
    public McuMode getMcuMode() {
        return mMcuMode;
    }
    //get tbox instance
    public ITBox getTBox() {
        return mTbox;
    }
    private void reBoot() {
        PowerManager pm = (PowerManager)mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        pm.reboot(null);
    }
    //mcu
    public void notifyMcuReboot() {
        Log.d(TAG, "notifyMcuReboot");
        mMcuMode.reboot();
    }
    /**
     * Returns -10 when no McuMode exists, the same value mAccState starts with.
     */
    public int getAccState() {
        int ret = -10;
        if (mMcuMode != null) {
            ret = mMcuMode.getAccState();
        }
        return ret;
    }
    public int getPowerState() {
        int ret = -1;
        if (mMcuMode != null) {
            ret = mMcuMode.getPowerState();
        }
        return ret;
    }
    public boolean isReverse() {
        return mIsReverse == 1;
    }
    /**
     * True when either the reverse signal or the reverse gear bit is set.
     */
    public boolean isReverseGear() {
        return mIsReverse == 1 || mReverseGear == 1;
    }
    public int getReverseGearState() {
        Debug.v(TAG, "getReverseGear, mReverseGear: " + mReverseGear);
        return mReverseGear;
    }
    /**
     * Starts the deferred back-car initialisation once, and always answers true.
     */
    public boolean AppReady() {
        Debug.v(TAG, "AppReady");
        initBackCarEx();
        return true;
    }

    /**
     * Focus is requested only while status 5 is 0, status 6 is 2 and status 7 is 0.
     */
    public void requestAudioFocus() {
        if (mHkStatus.getStatus(5) == 0 && mHkStatus.getStatus(6) == 2 && mHkStatus.getStatus(7) == 0) {
            Log.d(TAG, "requestAudioFocus");
            mHkAudioFocus.requestAudioFocus(getCurMediaSource());
        } else {
            Log.d(TAG, "requestAudioFocus, not allow request");
        }
    }

	// play: 0 = play, 1 = pause, 2 = stop
	protected void handleMediaPlay(int play) {
		// Acts on the media source in use, which is the background source while navigation is in
		// front. Sources without a case, such as 10 or 254, are ignored. Bluetooth play is delayed
		// 1500 ms, and Bluetooth is paused only while it plays.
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
				// Radio and aux are switched only when their state differs from the request, so
				// pause and stop both close them.
				if (play == 0) {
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
				// Storage playback starts only when neither an image nor AV is playing; stop
				// releases the player.
				if (play == 0) {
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
					// The USB player gets 10 to play, and 11 for both pause and stop.
					mUsbIpodPlayer.playControl(10);
				} else if (play == 1) {
					mUsbIpodPlayer.playControl(11);
				} else if (play == 2) {
					mUsbIpodPlayer.playControl(11);
				}
				break;

			case 21:
			{
				IMedia media = null;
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

	/**
	 * Focus callback. A loss (non-zero) pauses only media that is playing and marks the pause as
	 * passive. A gain (0) resumes only a passive pause, and only when isCanPlayMedia allows it.
	 */
	protected void audioFocusPlay(int play) {
		Log.d(TAG, "audioFocusPlay, play: " + play + ", mPassivePause: "
				+ mPassivePause);
		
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
		// Only logs. It formats the current time in Etc/GMT+0, then logs the Calendar fields after
		// subtracting the zone and DST offsets, which are also UTC values. Nothing is returned or
		// stored.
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
		if(mType==1){
			mHour = mHour+12;
		}  
		Debug.e(TAG, "SYSTEM_TIME_CHANGED, year: "+mYear+", month: "+(mMonth+1)+", day: "+mDay+", hour: "+mHour+", minute: "+mMinute+", am: "+mType);

	}

	public int getCurMediaSource() {
		int ret = 254;

		// While navigation (10) is in front, the background source is the media source, or 254
		// when there is none.
		if (mCurSource == 10) {
			ret = mBgSource;
		} else {
			ret = mCurSource;
		}

		return ret;
	}

	public int getMediaPlayType() {
		int ret = 0;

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

		// Radio has no title. Storage, Bluetooth and USB-player titles come from their modules,
		// and other sources give an empty string.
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
		// Sources without a case, such as 5, 10 or 254, count as playing.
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
				if (mMediaPlayType == 1) {
					isPlaying = mAudio.isPlaying();
				} else if (mMediaPlayType == 2) {
					isPlaying = mVideo.isPlaying();
				} else {
					isPlaying = false;
				}
				break;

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
		// Turning the setting off while radio 0 plays behind navigation closes the radio at once;
		// the value is also stored in Configs.
		mOpenRadioOnNaviMode = enable;

		if ((mOpenRadioOnNaviMode == 0) && (mBgSource == 0) 
				&& (mCurSource == 10)) {
				setSourceEnable(mBgSource, false);
		}

		Configs.setOpenRadioOnNaviMode(enable);
	}

	public int getOpenRadioOnNaviMode() {
		Debug.v(TAG, "getOpenRadioOnNaviMode, mOpenRadioOnNaviMode:" + mOpenRadioOnNaviMode);
		return mOpenRadioOnNaviMode;
	}

	// polls once a second and pauses or resumes media depending on mute, navi, call and reverse state
	private void createCheckMuteThread() {
		// Checks in order. Mute, or any active status 5, 6 or 7, pauses; so does GPS mixing off
		// with navigation in front. Calls and reverse pause only on BD6037. Otherwise a passive
		// pause resumes when half and warn mode are off, no call is active, focus is held, and no
		// video plays if arm2 must be notified.
		new Thread(new Runnable() {
			public void run() {
				while(!Thread.interrupted()) {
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
		// Broadcasts mcu_key 2 on the MCU_KEY action.
		Intent intent = new Intent();
		intent.setAction("com.haokeygroup.android.action.MCU_KEY");
		intent.putExtra("mcu_key", 2);
		mContext.sendBroadcast(intent);
	}

	private void enterSleep() {
		// Releases the current and background players, then puts the MCU and Bluetooth to sleep.
		// The source fields are kept.
		Debug.d(TAG, "enterSleep");
		releaseSource(mCurSource);
		releaseSource(mBgSource);
		mMcuMode.setSleepState(true);
		if (mBluetooth != null) {
			mBluetooth.setSleepState(true);
		}
	}

	private void wakeUpSleep() {
		// Only BD6031, BD6021 and BD6036 wake up here. The wake-up restores the back car,
		// Bluetooth, the volume ceiling, EQ command 329, MCU init and the backlight.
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
		// Same three projects: enters sleep and broadcasts mcu_key 4.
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
		// Sends each event to the primary listener, then to each callback whose flag shares a bit
		// with the mode. A flag of 0x110 (16 | 256) receives media and navigation events but not
		// mode 1. Callbacks are skipped when there is no primary listener, and an exception from
		// one callback is logged without stopping the others.
		Debug.v("setUiListener", "setUiListener modeId:" + iMode + " funcId:"
				+ iFunc + " data:" + iData);

		if (mUiDataListener != null) {
			int modeId = iMode;
			int funcId = iFunc;
			int data = iData;
			mUiDataListener.onUiDataChanged(modeId, funcId, data);
			if (mCallbackList != null) {
				for (CallbackEntity entity : mCallbackList) {
					// The if statement governs the whole try statement that follows.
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
		// Lets other classes set the passive-pause flag that the mute thread resumes from.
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
		// Like every bt helper, it picks the module by string; an unknown module gives false.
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
		// The internal module has no play flag, so enabling with play false pauses its music right
		// after selecting it, as source 19 requires.
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.setCurSource(enable);
			if (enable == true && play == false) {
				mBtIF.musicPause();
			}

		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
			mBluetooth.setCurSource(enable, play);
		}

	}

	protected void btMusicPlay(int delayMS) {
		// The internal module gets the delay. The IVT module ignores it, uses 700, and plays only
		// when its play state is not 1.
		if (mCustom.getBtModule().equals("INTERNAL")) {
			mBtIF.musicPlay(delayMS);
		} else if (mCustom.getBtModule().equals("IVT_I480E")) {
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
		// Records the wanted state first, then toggles the audio path rather than setting it. The
		// internal module switches to the opposite of its current device, and the IVT module flips
		// its HFP audio.
		Log.d(TAG, "btSwitchHfpAudio, hfpAudioSts: " + hfpAudioSts
				+ ", mHfpAudioSts: " + mHfpAudioSts);
				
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
    


    protected int btGetBondState() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getBondState();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getBondState();
        }
    	return 0;
    }
    
    protected int btGetConnState() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getConnectState();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getConnectState();
        }
    	return 0;
    }
    
    protected int btGetCallState() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getCallState();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getCallState();
        }
    	return 0;
    }

    protected int btGetTalkTime() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return (int)mBtIF.getTalkingTime();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getTalkingTime();
        }
    	return 0;
    }

    protected int btGetSignal() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getInt(619, 0);
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getSignal();
        }
    	return 0;
    }

    protected void btCallNumber(String number) {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	mBtIF.dialNumber(number);
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	mBluetooth.dial(number);
        }
    }

    protected String btGetMediaTitle() {
    	// Title, album and artist come only from the internal module; with the IVT module they are
    	// empty.
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getString(624, 0);
        }
        return ret;
    }

    protected String btGetMediaAlbum() {
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getString(626, 0);
        }
        return ret;
    }

    protected String btGetMediaArtist() {
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getString(625, 0);
        }
        return ret;
    }

    public String btGetPinCode() {
    	// PIN access exists only for the internal module.
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getBluetoothPin();
        }
        return ret;
    }

    public void btSetPinCode(String code) {
        if(mCustom.getBtModule().equals("INTERNAL")) {
            mBtIF.setBluetoothPin(code);
        }
    }

    protected void btOperateCall(int action) {
    	// Action 2 answers the call, while 3 and every other value hang up.
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	if ( 2 == action ) {
    	    	mBtIF.acceptCall();
    	    } else if ( 3 == action ) {
    	    	mBtIF.handupCall();
    	    } else {
    	    	mBtIF.handupCall();
    	    }
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	if ( 2 == action ) {
        		mBluetooth.answer();
    	    } else if ( 3 == action ) {
    	    	mBluetooth.hangUp();
    	    } else {
    	    	mBluetooth.hangUp();
    	    }
        }
    }

    protected void btOperateAudioState(int state) {
    	// Switches only when the reported HFP state differs from the requested 0 or 1, so the
    	// toggle lands on the requested state.
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	if ( 0 == state ) {
        	    if ( mBtIF.getHFPAudioState() != 0 ) {
        	    	boolean tmp = mBtIF.getCurrentAudioDevice();
        	    	mBtIF.switchAudio(!tmp);
        	    }
        	} else if ( 1 == state ) {
        	    if ( mBtIF.getHFPAudioState() != 1 ) {
        	    	boolean tmp = mBtIF.getCurrentAudioDevice();
        	    	mBtIF.switchAudio(!tmp);
        	    }
        	}
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	if ( 0 == state ) {
        		if ( mBluetooth.getHFPAudioState() != 0 ) {
	            	mBluetooth.switchHFPAudio();
	            }
        	} else if ( 1 == state ) {
        		if ( mBluetooth.getHFPAudioState() != 1 ) {
	            	mBluetooth.switchHFPAudio();
	            }
        	}
        }
    }

    protected void btHandleMicState(int state) {
    	// Only the IVT module acts: its mute is toggled when the mic state equals the requested
    	// value.
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	if ( 0 == state ) {
        		if ( mBluetooth.getMicState() == 0x00 ) {
        			mBluetooth.switchMute();
	            }
        	} else if ( 1 == state ) {
        		if ( mBluetooth.getMicState() == 0x01 ) {
        			mBluetooth.switchMute();
	            }
        	}
        }
    }

    protected void requestCallLogInfo(int way, int offSet, int requestTotal) {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	mBluetooth.requestCallLogInfo(way, offSet, requestTotal);
        }
    }

    public String btGetVersion() {
    	// The internal module reports a fixed version string.
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
    		ret = "6622";
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	ret = mBluetooth.getBtVersion();
        }
        Debug.i(TAG, "btGetVersion, ret: "+ret);
        return ret;
    }

    public void btReset() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
    		mBtIF.reset();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	mBluetooth.reset();
        }
    }

    // Test loop that keeps posting back-car messages until interrupted or muted
    private void testReverse() {
        // Test driver. When EQ volume item 304 exceeds 20, it alternates reverse start and end
        // every volume × 55 ms, so volume 30 gives 1650 ms. Otherwise it only ends a reverse in
        // progress. The interval never drops below 500 ms.
        new Thread(new Runnable() {
            public void run() {
                while (!Thread.interrupted() && !mIsMute) {
                    long sleepTime = 500;
                    Message message = mHkMainHandler.getHandler().obtainMessage();
                    message.what = 128;
                    message.arg1 = 0;
                    if ( mEqIF.getInt(304, 0) > 20 ) {
                        if ( mIsBacking ) {
                            message.arg2 = 1;
                        } else {
                            message.arg2 = 0;
                        }
                        mHkMainHandler.getHandler().sendMessage(message);
                        sleepTime = mEqIF.getInt(304, 0) * 55;
                    } else {
                        if ( mIsBacking ) {
                            message.arg2 = 1;
                            mHkMainHandler.getHandler().sendMessage(message);
                        }
                    }
                    
                    if ( sleepTime < 500 ) {
                        sleepTime = 500;
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    
    private void enterReverse() {
        // Posts a reverse start five seconds later.
        Message message = mHkMainHandler.getHandler().obtainMessage();
        message.what = 128;
        message.arg1 = 0;
        message.arg2 = 0;
        mHkMainHandler.getHandler().sendMessageDelayed(message, 5000);
    }

	/**
	 * Entry point for MCU traffic. Plain function/data pairs are queued as code 1, gyroscope data
	 * goes straight to the registered listener, and raw frames are relayed to apps.
	 * analysisFromMcu decodes typed frames into settings, canbus, Bluetooth, media and DVR
	 * actions.
	 */
	public class DoMainMcuIF implements MainMcuListener {
		@Override
		public void onMainDataListener(int iFunc, int iData) {
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 1 ; // system data
			msg.arg1 = iFunc ;
			msg.arg2 = iData ;
			mHkMainHandler.getHandler().sendMessage(msg);
		}
		
		/**
		 * Runs on the caller's thread without queuing. A RemoteException from the listener is
		 * logged.
		 */
		@Override
		public void onReceiveGyroscope(byte[] data) {
			if (mGyroscopeListener != null) {
				try {
					mGyroscopeListener.onReceive(data);
				} catch (RemoteException e) {
					Debug.e(TAG, "onReceiveGyroscope, RemoteException, e: " + e);
					e.printStackTrace();
				}
			}
		}

		/**
		 * On BD6023, BD6028 and BD6029, the bytes are also forwarded to arm2 when the back-car
		 * module says it must be notified.
		 */
		@Override
		public void onReceiveToJsbdApp(byte[] data) {
			sendToJsbdApp(data);
			// send data to arm2
			if ((mCustom.getProjectID().equals("BD6023") || mCustom.getProjectID().equals("BD6028") || mCustom.getProjectID().equals("BD6029"))
					&& mAtcBackMode != null && mAtcBackMode.needNotifyArm2()) {
				Log.i(TAG, "send mcu data to arm2");
				mAtcBackMode.sendMcuData(data);
			}
		}

		/**
		 * Type 6 frames update statuses, settings and canbus items. Type 7 frames are media keys
		 * and type 8 Bluetooth. Type 13 carries canbus, navigation-status, speed, unit and power
		 * data, and type 17 carries DVR data.
		 */
		@Override
		public void analysisFromMcu(int iCmdType, int iCmdMsg, byte[] data) {
			switch (iCmdType) {
				case 6 : {
					Message msg;
					switch (iCmdMsg) {
					case 34: {
						// Both bytes become statuses 8 and 9. Bit 0x10 of the second byte is aux
						// presence, so 0x12 means connected. An aux message is posted only on a
						// change.
						mHkStatus.updateHkStatus(8, (data[0]&0xff));
						mHkStatus.updateHkStatus(9, (data[1]&0xff));
						boolean aux_connected = (((data[1] & 0x10) > 0));
						if (aux_connected != mAux1Connected) {
							mAux1Connected = aux_connected;
							msg = mHkMainHandler.getHandler().obtainMessage();
							msg.what = 512 ; // aux data
							msg.arg1 = 6 ;
							msg.arg2 = mAux1Connected ? 1 : 0 ;
							mHkMainHandler.getHandler().sendMessage(msg) ;
						}
					}
					break;
					case 47:
						// These frames, like several below, are stored as canbus items through
						// setCanbusData, which also posts the first byte to the canbus UI.
						setCanbusData(1606, data);
						break;
					case 48:
						setCanbusData(1607, data);
						break;
					case 50: {
						Debug.v(TAG, "McuData.RET_SETUP_CARSIGNAL");
						Message message = mHkMainHandler.getHandler().obtainMessage();
						message.what = 1;
						message.arg1 = 1609;
						// data[0] is a signed byte, so a car signal with bit 7 set arrives
						// negative. handleCarSignal masks the bits and still reads them correctly.
						message.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(message);
					}
					break;
					case 53: //0x35
						Debug.d(TAG, "McuData.CMD_SETUP_BRIGHTAUTOMODE: " + data[0]);
						// Stored unsigned, unlike setting 1215 below, which keeps the signed byte.
						mSettingIF.setInt(1237, data[0] & 0xFF);
						break;
					case 55:
						Debug.d(TAG, "McuData.RET_SETUP_BACKLIGHT: " + data[0]);
						mSettingIF.setInt(1215, data[0]);
						break;
					case 63: {
						Message msg2 = mHkMainHandler.getHandler().obtainMessage();
						msg2.what = 2;
						msg2.arg1 = 1218;
						msg2.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(msg2);
					}
					break;
					case 73:
						setCanbusData(1618, data);
						break;
					case 75: {
						mSettingIF.setInt(1236, data[0]&0xFF);
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1236;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 76: {//0x4c
						mSettingIF.setInt(1229, data[0] & 0xFF);
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1229;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 77: {//0x4d
						mSettingIF.setInt(1232, data[0]&0xFF);
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1232;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 85:
						setCanbusData(1610, data);
						break;
					case 86:
						setCanbusData(1602, data);
						sendBroadcastToSystemUI();
						break;
					case 87: //0x57 acc state
						// The ACC state uses the last byte of the frame.
						mSettingIF.setInt(1235, data[data.length-1]&(0xFF));
						break;
					case 92: {
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1210;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 93: //0x5D
						Debug.d(TAG, "McuData.CMD_SETUP_LIGHTLINE: " + data[0]);
						mSettingIF.setInt(1234, data[0] & 0xFF);
						break;
					case 112:
						setCanbusData(1601, data);
						break;
					default:
						break;
					}
				}
				break;

				case 7: { // media keys
					int mediaCmd = -1;
					switch (iCmdMsg) {
						// Message ids 1, 8, 9 and 10 map to player commands 901 to 904.
						case 1:
							mediaCmd = 901;
							break;
						case 8:
							mediaCmd = 902;
							break;
						case 9:
							mediaCmd = 903;
							break;
						case 10:
							mediaCmd = 904;
							break;
						default:
							break;
					}
					// Media keys reach the player only for sources 2, 3, 18, 20 and 24, and on
					// source 21 the audio or video Media that plays (1 audio, 2 video). With
					// source 1 only command 904 goes to Bluetooth, and every other source drops
					// the key.
					if (getCurMediaSource() == 21) {
						if (mMediaPlayType == 1) {
							mAudio.sendCmd(mediaCmd, 0);
						} else if (mMediaPlayType == 2) {
							mVideo.sendCmd(mediaCmd, 0);
						}
						break;
					}
					if (getCurMediaSource() != 2 && getCurMediaSource() != 3
							&& getCurMediaSource() != 18 && getCurMediaSource() != 20
							&& getCurMediaSource() != 24) {
						if (getCurMediaSource() == 1 && mediaCmd == 904) {
							btSendCmd(mediaCmd, 0);
						}
						break;
					}
					mHKMPSystem.sendCmd(mediaCmd, 0);
				}
				break;

				case 8: { // BT
					int btCmd = -1;
					switch (iCmdMsg) {
						// Message ids map to Bluetooth commands. Call logs, dialing, call control,
						// audio path and mic go through helper methods and return without a
						// command.
						case 1:
							btCmd = 601;
							break;
						case 9:
							btCmd = 602;
							break;
						case 16:
							btCmd = 603;
							break;
						case 18:
							btCmd = 604;
							break;
						case 29: {
							Message message = mHkMainHandler.getHandler().obtainMessage();
							message.what = 8;
							message.arg1 = 605;
							message.arg2 = 1;
							mHkMainHandler.getHandler().sendMessage(message);
						}
						return;
						case 39://0x27
							btHandleEnable(1 == data[0]);
							break;
						case 80:
							btCmd = 618;
							break;
						case 81:
							btCmd = 619;
							break;
						case 83:
							btCmd = 636;
							break;
						case 84:
							btCmd = 634;
							break;
						case 85:
							btCmd = 635;
							break;
						case 86:
							btCmd = 633;
							break;
						case 89: //0x59
							// Call-log request: the way is in byte 0, the offset little-endian in
							// bytes 1 and 2, and the count in byte 3. Bytes 0x10, 0x02 give offset
							// 0x0210 = 528.
							requestCallLogInfo(data[0] & 0xFF, (data[2] & 0xFF) << 8 | data[1] & 0xFF, data[3] & 0xFF);
							return;
						case 90: //0x5A
							// The number is built from every byte after the first, using the
							// platform default charset.
							btCallNumber(new String(data, 1, data.length - 1));
							return;
						case 91: //0x5B
							btOperateCall(data[0] & 0xFF);
							return;
						case 92: //0x5C
							btOperateAudioState(data[0] & 0xFF);
							return;
						case 93: //0x5D
							btHandleMicState(data[0] & 0xFF);
							return;
						case 94:
							btCmd = 631;
							break;
						default:
							break;
					}
					btSendCmd(btCmd, 0);
				}
				break;

				case 13: {
					if (iCmdMsg == 48) {
						setCanbusData(1603, data);
					} else if (iCmdMsg == 49) {
						setCanbusData(1604, data);
					} else if (iCmdMsg == 5) {
						setCanbusData(1605, data);
					} else if (iCmdMsg == 7) {
						// Answers a navigation status query: with a ready navigation listener it
						// sends 1 with the front and page state, otherwise 0 and false.
						if (mMxNavi != null && mMxNavi.isOK()) {
							mMcuMode.sendNaviStatus(1, mIsNaviFront && mIsSourcePage);
						} else {
							mMcuMode.sendNaviStatus(0, false);
						}
					} else if (iCmdMsg == 51) {
						// Camera state 1 starts reverse. State 0 ends it only while no reverse
						// signal is present and reversing is in progress.
						Debug.d(TAG, "CMD_SETUP2_360_CAMERA, state: " + data[0]);
						setCanbusData(1611, data);
						Message message = mHkMainHandler.getHandler().obtainMessage();
						message.what = 128;
						message.arg1 = 0;
						if (data[0] == 1) {
							message.arg2 = 0;
							mHkMainHandler.getHandler().sendMessage(message);
						} else if (data[0] == 0 && mIsReverse == 0 && mIsBacking) {
							if (mIsReverse == 0 && mIsBacking) {
								message.arg2 = 1;
								mHkMainHandler.getHandler().sendMessage(message);
							}
						}
					} else if (iCmdMsg == 45) {
						// Speed frame: the speed is stored, compared with the forbid speed as in
						// handleSettingData, and also copied to EQ item 1613.
						setCanbusData(1613, data);
						int isForbidBrake = 0 ;
						int speed = mBdCanbus.getInt(1613) ;
						Debug.v(TAG, "McuData.RET_SETUP2_CARSPEED, speed: " + speed);
						if (speed >= Configs.getForbidSpeed()) {
							isForbidBrake = 1 ;
						}
						if (isForbidBrake != mMcuMode.getBrakeState()) {
							mMcuMode.setBrakeState(isForbidBrake);
							Message msg1 = mHkMainHandler.getHandler().obtainMessage();
							msg1.what = 1;
							msg1.arg1 = 3 ;
							msg1.arg2 = isForbidBrake ;
							mHkMainHandler.getHandler().sendMessage(msg1);
						}
						mEqIF.setInt(1613, speed);
					} else if (iCmdMsg == 46) {
						Debug.v(TAG, "McuData.RET_SETUP2_TURN_INFO, turn: " + data[0]);
						setCanbusData(1614, data);
					} else if (iCmdMsg == 43) {
						setCanbusData(1615, data);
					} else if (iCmdMsg == 52) {
						// The temperature unit is stored, posted as setting 1219 and pushed to the
						// system UI.
						mSettingIF.setTempUnit(data[0]);
						Message msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1219;
						msg.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(msg);
						sendBroadcastToSystemUI();
					} else if (iCmdMsg == 26 && mContext != null && (data[0] & 0xff) == 0) {
						Log.w(TAG, "CMD_SETUP2_MCUONOFF");
						if (mCustom.getBtModule().equals("IVT_I480E")) {
							mBluetooth.disConnectDevice(0);
						}
						if (mCustom.getProjectID().equals("BD6031") || mCustom.getProjectID().equals("BD6021")
								|| mCustom.getProjectID().equals("BD6036")) {
							mNeedSleep = true;
							onSleepKey();
						} else {
							Intent inten = new Intent("com.tallenix.acc.STATE_CHANGED");
							inten.putExtra("state", "noCharge");
							mContext.sendBroadcast(inten);
						}
					}
				}
				break;

				case 17: {
					// DVR data is posted as code 5, func 1651.
					if (iCmdMsg == 1) {
						Message message = mHkMainHandler.getHandler().obtainMessage();
						message.what = 5;
						message.arg1 = 1651;
						message.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(message);
					}
				}
				break;

				default:
					break;
			}
		}
		
		private void setYearMonthDay(int year, int month, int day) {
		}
		
		private void setTime(int hour, int minute, int second) {
		}
		
		private void setTimeFormat(int format) {
			Debug.v(TAG, "setTimeFormat, format: " + format);
		}

		/**
		 * Turn info 1614 is dropped when its first byte, compared as a signed byte, equals the
		 * stored item. Every other frame stores the whole array and posts the unsigned first byte
		 * to the canbus UI, so 0xFF arrives as 255.
		 */
		private void setCanbusData(int funcId, byte[] data) {
			// skip an unchanged turn signal
			if (funcId == 1614 && data[0] == mBdCanbus.getInt(1614)) {
				return ;
			}
			mBdCanbus.setIntArray(funcId, data);
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 4096;
			msg.arg1 = funcId;
			msg.arg2 = data[0]&0xff;
			mHkMainHandler.getHandler().sendMessage(msg);
		}

	}
	
	/**
	 * Settings events become code 2 messages. sendData sends each command to the MCU first, then
	 * resets locally. 1201 resets Bluetooth, settings item 1216, the player and the settings, then
	 * broadcasts a master clear. 1203 resets the player and 1204 resets Bluetooth.
	 */
	public class DoSettingDataListener implements SettingDataListener {
		@Override
		public void onSettingDataListener(int iFuncId, int iData) {
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 2;
			msg.arg1 = iFuncId;
			msg.arg2 = iData;
			mHkMainHandler.getHandler().sendMessage(msg);
		}

		@Override
		public void sendData(int cmd, byte[] data) {
			mMcuMode.sendDataToMcu(cmd, data);
			switch (cmd) {
				case 1201:
					btReset();
					mSettingIF.sendCmd(1216, 0);
					mHKMPSystem.reset();
					mSettingIF.reset();
					resetSystem();
					break;

				case 1203:
					mHKMPSystem.reset();
					break;
				case 1204:
					btReset();
					break;
				default:
					break;
			}
		}

		public void resetSystem() {
			Debug.v(TAG, "resetSystem");
			Intent intent = new Intent("android.intent.action.haoke.MASTER_CLEAR");
			mContext.sendBroadcast(intent);
		}
	}

	public class NaviInfoListener implements MxNavi.INaviListener {

		@Override
		public void onNaviInfoUpdate() {
			// Every navigation update becomes navigation func 1551 on the handler thread.
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 256;
			msg.arg1 = 1551;
			msg.arg2 = 0;
			mHkMainHandler.getHandler().sendMessage(msg);
		}

		@Override
		public void sendData(int iType, byte[] data) {
			// Navigation data goes to MCU address 20 as sub-commands 1, 2, 3 and 5. Road names go
			// as sub-command 4 with a leading 1 for the current road or 2 for the next, so a
			// 3-byte name becomes [1, b0, b1, b2].
			if (mMcuMode != null) {
				switch (iType) {
					case 1552 :
						mMcuMode.sendDataToMcu((byte) 20, 1, data, true);
						break;
					case 1553 :
						mMcuMode.sendDataToMcu((byte) 20, 2, data, true);
						break;
					case 1554 :
						mMcuMode.sendDataToMcu((byte) 20, 3, data, true);
						break;
					case 1555 :
						mMcuMode.sendDataToMcu((byte) 20, 5, data, true);
						break;
					case 1556 : { // current road name
						byte[] newData = new byte[data.length+1];
						newData[0] = 1;
						System.arraycopy(data, 0, newData, 1, data.length) ;
						mMcuMode.sendDataToMcu((byte) 20, 4, newData, true);
					}
					break;
					case 1557 : { // next road name
						byte[] newData = new byte[data.length+1];
						newData[0] = 2;
						System.arraycopy(data, 0, newData, 1, data.length) ;
						mMcuMode.sendDataToMcu((byte) 20, 4, newData, true);
					}
					break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Holds a HandlerThread named UiListener and a Handler on its looper, so every handle... call
	 * runs one at a time on that thread. The WeakReference keeps the looper from holding HkMain
	 * alive; once it is collected, messages are dropped.
	 */
	private static class HkMainHandler {
		private WeakReference<HkMain> reference;
		private HandlerThread mHandlerThread = null;
		private Handler mHandler = null;

		public HkMainHandler(HkMain doHandler) {
			reference = new WeakReference<HkMain>(doHandler);
			mHandlerThread = new HandlerThread("UiListener");
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					HkMain doHandler = reference.get();
					if (doHandler != null) {
						// Codes 11 and 12 unbox obj as Integer, code 7 sets the back-car signal
						// from arg1, and code 10 wakes the unit from sleep.
						switch (msg.what) {
							case 1:
								doHandler.handleSystemData(msg.arg1, msg.arg2);
								break;
							case 2:
								doHandler.handleSettingData(msg.arg1, msg.arg2);
								break;
							case 3:
								doHandler.handleMediaVoiceAction(msg.arg1, (String) msg.obj);
								break;
							case 4:
								doHandler.handleRadioData(msg.arg1, msg.arg2);
								break;
							case 5:
								doHandler.handleDvrData(msg.arg1, msg.arg2);
								break;
							case 6:
								doHandler.handleBackLight(msg.arg1);

								break;
							case 7: // back car signal
								if (msg.arg1 == 1) {
									doHandler.mSettingIF.setBCSignal(true);
								} else if (msg.arg1 == 0) {
									doHandler.mSettingIF.setBCSignal(false);
								}
								break;
							case 8:
								doHandler.handleBtData(msg.arg1, msg.arg2);
								break;
							case 10:
								doHandler.wakeUpSleep();
								break;

							case 11:
								doHandler.handleAudioData(msg.arg1, (Integer) msg.obj);
								break;
							case 12:
								doHandler.handleVideoData(msg.arg1, (Integer) msg.obj);
								break;
							case 16:
								doHandler.handleMediaData(msg.arg1, msg.arg2);
								break;
							case 128:
								doHandler.handleBackCarData(msg.arg1, msg.arg2);
								break;
							case 256:
								doHandler.handleNaviData(msg.arg1, msg.arg2);
								break;
							case 512:
								doHandler.handleAuxData(msg.arg1, msg.arg2);
								break;
							case 4096:
								doHandler.handleCanbusData(msg.arg1, msg.arg2);
								break;
							case 8192:
								doHandler.handleIpodData(msg.arg1,msg.arg2);
								break;
							case 16384:
								doHandler.handleEqData(msg.arg1,msg.arg2);
								break;
							default:
								Debug.i(doHandler.TAG," HkMainHandler handleMessage no case:"+msg.what);
								break;
						}
					}
				}
			};
		}

		public Handler getHandler() {
			return mHandler;
		}
	}
}
