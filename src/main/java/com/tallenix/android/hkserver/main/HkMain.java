package com.tallenix.android.hkserver.main;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.aidl.ICallback;
import com.tallenix.android.hkserver.avin.AuxDataListener;
import com.tallenix.android.hkserver.avin.atc.AtcAuxMode;
import com.tallenix.android.hkserver.backcar.BackCarDataListener;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtFactory;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.IBluetooth;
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
import java.util.ArrayList;
import java.util.Calendar;

public class HkMain {
	
	private String TAG = "haoke.HkMain.yyp";
	private Context mContext = null;

	private static HkMain mHkMain = null;

	private UiDataListener mUiDataListener = null;
	private GyroscopeListener mGyroscopeListener = null;
	private ArrayList<CallbackEntity> mCallbackList = null;

	private MxNavi mMxNavi = null;

	private HkAudioFocus mHkAudioFocus = null;
	private Custom mCustom = null;
	private HkMainHandler mHkMainHandler = null;
	private HandlerThread mHandlerThread = null;
	private BtIF mBtIF = null;
	private IBluetooth mBluetooth = null;
	private DoBtInterface mDoBtInterface = null;
	private IMedia mAudio = null;
	private IMedia mVideo = null;
	private ITBox mTbox = null;
	private McuMode mMcuMode = null;
	private DoMainMcuIF mDoMainMcuIF = null;

	private DoRadioListener mRadioListener = null;
	private RadioMode mRadioMode = null;

	private Dvr mDvr = null;

	private AtcAuxMode mAtcAuxMode = null;
	private DoAuxListener mDoAuxListener = null;

	private AtcBackCar mAtcBackMode = null;
	private DoBackCarListener mDoBackCarListener = null;

	private HKMPSystem mHKMPSystem = null;
	private UsbIpodPlayer mUsbIpodPlayer = null;
	private boolean mSd1IsMounded = false;
	private boolean mSd2IsMounded = false;
	private boolean mUsbIsMounded = false;
	private boolean mUsb2IsMounded = false;
	private boolean mUsb3IsMounded = false;
	private boolean mUsbIpodConnected = false;
	private boolean mAux1Connected = false;
	private HkMainIF mHkMainIF = null;

	private BdCanbus mBdCanbus = null;

	private EqIF mEqIF = null;
	private DoEqDataListener mDoEqDataListener = null;

	private SettingIF mSettingIF = null;
	private SettingDataListener mSettingListener = null;
	
	private byte mAccState = -10;
	private byte mLastAccState = -10;
	private byte mPowerState = -1;
	private int mOpenRadioOnNaviMode = 1;

	private int mCurSource = 254;
	private int mPerSource = 254;
	private int mBackUpSource = 254;
	private int mBgSource = 254;
	
	private boolean mIsBacking = false;
	private int mIsReverse = 0;
	private int mReverseGear = -1;
	private int mBtCallState = 0;
	private int mLightState = -1;
	private boolean mIsNaviFront = false;
	private boolean mIsMute = false;
	private boolean mPowerKey = false;
	private boolean mNeedSleep = false;
	private int mLightSateBeforCall = 1;
	
	private boolean mPassivePause = false;
	
	private boolean mIsSourcePage = false;
	
	private HkStatus mHkStatus = null;
	
	private boolean mSetTimeSuccess = false;
	private boolean mSetDateSuccess = false;
	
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
	
	private boolean mNoWarnMode = false;
	private String mFgPkgName = "";
	
	private int mHfpAudioSts = -1;
	private boolean isInited = false;
	private boolean isInitEnd = false;
	
	/**
	 * PLAY can be used before its declaration because it is a static final compile-time constant.
	 */
	private int mMediaPlayType = PLAY;
	protected static final int PLAY = 0;
	protected static final int PAUSE = 1;
	protected static final int STOP = 2;

	/**
	 * mPassivePause is set only when this class pauses media for navigation or TBox speech, so a
	 * later resume restarts only playback it stopped itself, never playback the user paused.
	 */
	private HkStatus.HkStatusListener mHkStatusListener = new HkStatus.HkStatusListener() {
		@Override
		public void onStatusChanged(int index, int value) {
			Debug.i(TAG, "onStatusChanged, index: " + index + ", value: " + value
					+ ", mPassivePause: " + mPassivePause);
			switch (index) {
			// Only project BD6037 resumes media when this status returns to 0.
			case 0:
				if (mCustom.getProjectID().equals("BD6037") && value == 0 && mPassivePause) {
					mPassivePause = false;
					handleMediaPlay(PLAY);
				}
				break;
			case 5:
				// Navigation audio started: pause playing media unless setting 303 is on, mute the
				// navigation channel and restore media volume from setting 304, defaulting to 0.
				if (value != 0) {
					if (mEqIF != null && !mEqIF.getBoolean(303) && isMediaPlaying()) {
						mPassivePause = true;
						handleMediaPlay(PAUSE);
					}
					mEqIF.setNaviVolume(0);
					mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
				} else {
					// Navigation audio ended: media resumes only when setting 303 is off, no
					// Bluetooth call is active, and either GPS mixing is on or navigation is not
					// in front.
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
			// Cases 6 and 7 follow the same flow and differ only in the UI item they report, 1617
			// versus 1616.
			case 6:
				if (value != 2) {
					// Hands-free audio is switched to 0 while the other audio plays, but only
					// during a call whose HFP audio state is 1.
					if (btIsCalling() && btGetHfpAudioSts() == 1) {
						btSwitchHfpAudio(0);
					}
					if (mCustom.isTBoxEnable()) {
						if (isMediaPlaying()) {
							// Media is only marked as passively paused here; no pause is sent from
							// this handler.
							mPassivePause = true;
						}
						mTbox.startSpeaking();
					}
					setUiListener(4096, 1617, 1);
				} else {
					if (mCustom.isTBoxEnable()) {
						// When speech stops, audio focus is requested again for the current media
						// source.
						mTbox.stopSpeaking();
						mHkAudioFocus.requestAudioFocus(getCurMediaSource());
					}
					setUiListener(4096, 1617, 0);
				}
				break;
			case 7:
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

	public HkMain(Context context) {
		Debug.i(TAG, "new HkMain");

		// With a null context nothing is initialized and getInstance keeps returning null.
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
	 * Returns null until a constructor call with a non-null context has finished initHkMain,
	 * because the static instance is assigned as its last setup step.
	 */
	public static HkMain getInstance() {
		return mHkMain;
	}
	
	private int mTimerCount = 0;
    private long mKeyTick = 0;
    private boolean mFirstRev = true;
    private boolean mSyncPowerOff = false;
    private boolean mCheckCbmState = true;
    private boolean mHalfModeShow = false;
    private boolean mWarnMode = false;
    
	/**
	 * The handler must exist before init, because every listener registered there posts messages
	 * to it.
	 */
	private void handlerThreadHkMain() {
		mHkMainHandler = new HkMainHandler(this);
	}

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
	 * The isInited flag ensures only the first call starts the boot-wait thread.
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
				
				// Readiness is recorded only if the back-car module exists.
				if(mAtcBackMode != null) {
					mAtcBackMode.initBackCar();
					setCbmReady(true);
				}
				Debug.i(TAG, "initBackCarEx--");
			}
		});
		thread.start();
	}
	
	public boolean isCbmReady() {
		// mHkMain is only assigned at the end of initHkMain, so this must not run before that;
		// synchronizing on a null reference throws NullPointerException.
		synchronized (mHkMain) {
			return true;
		}
	}
	private void setCbmReady(boolean isReady) {
		synchronized (mHkMain) {
			isInitEnd = isReady;
		}
	}
	
	private void initHkMain() {
		Debug.i(TAG, "initHkMain start");
		mCustom = Custom.getInstance();
		Debug.i(TAG, "initHkMain 1");

		Debug.getInstance(mContext);
		Debug.i(TAG, "initHkMain 2");
		
		// Created before initBackCar so the registration thread already sees a non-null module.
		mAtcBackMode = new AtcBackCar();
		initBackCar();
		Debug.i(TAG, "initHkMain 3");
		
		mHkStatus = new HkStatus(mContext, mHkStatusListener);
		initGPIO();
		
		Debug.i(TAG, "initHkMain 4");

		new Configs(mContext);
		Configs.initConfigs();
		
		Debug.i(TAG, "initHkMain 5");
		
		// The same test flag file also stops IVT_I480E Bluetooth from initializing.
		if( HkTools.isTestFlagFileExists() ) {
			UartCom.setDebug(1);
		}

		mDoMainMcuIF = new DoMainMcuIF();
		mMcuMode = McuMode.createInstance(mContext);
		// The MCU mode must be initialized before the reverse state is sent and before other
		// modules register with it.
		mMcuMode.initMcuMode(true);
		Debug.i(TAG, "initHkMain 6");

		// A false reverse state is sent to the MCU only when ARM2 is not already reversing.
		if(!mAtcBackMode.isArm2Reversing())
		{
			mMcuMode.sendReverseState(false);	
		}

		mTbox = TBoxFactory.getTBoxInstance(mContext);
		mDoEqDataListener = new DoEqDataListener();
		mEqIF = new EqBDXTMode(mContext, mDoEqDataListener);
		mEqIF.registerMcuMode(mMcuMode);

		mUsbIpodPlayer = UsbIpodPlayer.createInstance(mContext, new UsbIpodPlayer.IpodListener() { 
			public void onChange(int func, int data) {
				// Each listener queues its events with its own message code (iPod 8192, media 16,
				// Bluetooth 8, DVR 5, radio 4, back car 128, aux 512, EQ 16384), with function and
				// data in arg1 and arg2.
				Message message = mHkMainHandler.getHandler().obtainMessage();
				message.what = 8192;
				message.arg1 = func;
				message.arg2 = data;
				mHkMainHandler.getHandler().sendMessage(message);
			} 
		});

		Debug.i(TAG, "initHkMain 7");

		mHKMPSystem = new HKMPSystem(mContext,
				new ModelListener() {

			public void onChange(int iFunc, int iData) {
				Message message = mHkMainHandler.getHandler().obtainMessage();
				message.what = 16;
				message.arg1 = iFunc;
				message.arg2 = iData;
				mHkMainHandler.getHandler().sendMessage(message);
			}

			@Override
			public void requestSource(int source) {
				// Requesting the source that is already current is not sent to the MCU; the
				// current source is reported again instead.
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
		mBtIF = new AtcBtMode(mContext, mDoBtInterface);
		mBluetooth = BtFactory.createBtInstance(mContext);
		// INTERNAL uses mBtIF; IVT_I480E uses mBluetooth, and only when the test flag file is
		// absent.
		if(mCustom.getBtModule().equals("INTERNAL")){
			mBtIF.init();
		}else if(mCustom.getBtModule().equals("IVT_I480E")
				&& !HkTools.isTestFlagFileExists()){
			mBluetooth.init();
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
					// Uses code 8, the same as DoBtInterface, so both Bluetooth paths reach the
					// same handler case.
					msg.what = 8;
					msg.arg1 = iFuncId;
					msg.arg2 = iData;
					mHkMainHandler.getHandler().sendMessage(msg);
				}
			});
		}
		
		// Every module other than INTERNAL closes the internal Bluetooth, including IVT_I480E when
		// its init was skipped for the test flag.
		if(!mCustom.getBtModule().equals("INTERNAL")){
			 mBtIF.closeBluetooth();
		}
		
		Debug.i(TAG, "initHkMain 9");
		
		mSettingListener = new DoSettingDataListener();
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

		Debug.i(TAG, "initHkMain 12");
		
		mBdCanbus = new BdCanbus(new BdCanbus.IBdCanbus(){
			@Override
			public void sendData(int func, byte[] data) {
				mMcuMode.sendDataToMcu(func, data);
			}			
		});
		
		Debug.i(TAG, "initHkMain 13");
		
		Debug.i(TAG, "initHkMain 14");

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

		initMcuMode();

		Debug.i(TAG, "initHkMain 18");

		registerHomeKeyBroadcast();

		Debug.i(TAG, "initHkMain 19");

		registerVirtualKeyBroadcast();

		Debug.i(TAG, "initHkMain 20");

		inintHkMainIF();

		Debug.i(TAG, "initHkMain 21");

		createCheckMuteThread();

		createBackLightTimerThread();
		Debug.i(TAG, "initHkMain 22");

		// These projects get media events from MediaFactory instances; all others track SD and USB
		// mounts through broadcasts.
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
			checkSdUsdState(false);
			registerUsbSdBroadcast();
		}

		Debug.i(TAG, "initHkMain 23");

		createCheckUsbIpodThread();

		Debug.i(TAG, "initHkMain 24");
		
		initStatus();
		
		Debug.i(TAG, "initHkMain 25");

		// Assigned only after every module and listener is set up, so callers of getInstance never
		// get a half-initialized object.
		mHkMain = this;
		mOpenRadioOnNaviMode = Configs.getOpenRadioOnNaviMode();

		Debug.i(TAG, "initHkMain end");
		
		// Both boot properties are only logged here.
		boolean isCompleted = SystemProperties.getBoolean("sys.boot_completed", false);
		Debug.i(TAG, "completed: " + isCompleted);
		int firstboot = SystemProperties.getInt("sys.hk.system.firstboot", -1); 
		Debug.i(TAG, "firstboot: " + firstboot);
	}

	/**
	 * Holds one registered callback with the index and flag it was registered with.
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
			// Only function 304 has an effect, a broadcast to SystemUI; the data array is ignored.
			if (func == 304) {
				sendBroadcastToSystemUI();
			}
		}
	}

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
			// Function 618 becomes a SystemUI broadcast; every other function is forwarded to the
			// MCU unchanged.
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
}
