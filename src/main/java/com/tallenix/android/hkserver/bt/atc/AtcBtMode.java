package com.tallenix.android.hkserver.bt.atc;

import android.app.ActivityManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.PbSyncManager.PBSyncManager;
import com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtPlayerManage;
import com.autochips.bluetooth.hf.BluetoothHfAdapter;
import com.autochips.settings.AtcSettings;
import com.cfyushi.pinyin.MyPinyinHelper;
import com.tallenix.android.hkserver.bt.BtCallLog;
import com.tallenix.android.hkserver.bt.BtContacts;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.Record;
import com.tallenix.android.hkserver.custom.Custom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtcBtMode implements BtIF {
	private String TAG = "example.bt.AtcBtMode.dev";
	
	private String mMediaTitle = "";
	private String mMediaArtist 	= "";
	private String mMediaAlbum = "";
	
	private static final String ACTION_REV_BLUESTATE_CHANGED = 
			"android.bluetooth.adapter.action.STATE_CHANGED";
	private static final String ACTION_REV_SEARCH_START	  = 
			"android.bluetooth.adapter.action.DISCOVERY_STARTED";
	private static final String ACTION_REV_SEARCH_FIN	  = 
			"android.bluetooth.adapter.action.DISCOVERY_FINISHED";
	private static final String ACTION_REV_SEARCH_DEV	  = 
			"android.bluetooth.device.action.FOUND";
	private static final String ACTION_REV_SEARCH_DEV_NAMECHANGE	   = 
			"android.bluetooth.device.action.NAME_CHANGED";
	private static final String ACTION_REV_SEARCH_DISAPPEARED	   = 
			"android.bluetooth.device.action.DISAPPEARED";
	private static final String ACTION_REV_PAIRING_REQ  = 
			"android.bluetooth.device.action.PAIRING_REQUEST";
	private static final String ACTION_REV_SERVICE_CREATE   = 
			"com.autochips.bluetooth.BluetoothHfService.action.SRVICE_CREATED";
	private static final String ACTION_REV_CALLSETUP_CHANGE   = 
			"com.autochips.bluetooth.hf.BluetoothHfAtHandler.action.CALLSETUP_STATE_CHANGED";
	private static final String ACTION_REV_CALLSTATE_CHANGE2 = 
            "com.autochips.bluetooth.hf.BluetoothHfUtility.action.callStateChange";            
	private static final String ACTION_REV_CALLNUMBER_CHANGE  = 
			"com.autochips.bluetooth.hf.BluetoothHfAtHandler.action.PHONE_NUMBER_CHANGED";
	private static final String ACTION_REV_PROFILE_UPDATE   = "android.bluetooth.profilemanager.action.PROFILE_CHANGED";
	private static final String ACTION_REV_PROFILE_DISABLE   = "android.bluetooth.profilemanager.action.DISABLE_PROFILES";
	private static final String ACTION_REV_PB_DOWNLOAD_FINISH = 
			"com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_finish";
    private static final String ACTION_REV_PB_DOWNLOAD_ONESTEP = 
    		"com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_onestep";
    private static final String ACTION_REV_PB_DOWNLOAD_POSITION = 
    		"com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.startdownload_position";
    private static final String ACTION_REV_PB_DOWNLOAD_STOP = 
    		"com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_stop";
    private static final String ACTION_REV_PB_STARTDOWNLOAD_POSITION = 
    		"com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.startdownload_position";
	private static final String ACTION_REV_SCO_STATE_CHANGED   = 
			"com.autochips.bluetooth.BluetoothHfService.action.SCO_STATE_CHANGED";
	private static final String ACTION_REV_BOND_STATE_CHANGED = "android.bluetooth.device.action.BOND_STATE_CHANGED";	
	private static final String ACTION_REV_SCAN_MODE_CHANGED = "android.bluetooth.adapter.action.SCAN_MODE_CHANGED";
	private static final String ACTION_INDICATORCONTROL_CHANGED   = 
						"com.autochips.bluetooth.hf.BluetoothHfAtHandler.action.INDICATORCONTROL_CHANGED";
	private static final String ACTION_REV_PLAYBACK_DATA_UPDATE = "com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.action.ACTION_PLAYBACK_DATA_UPDATE";

	private static final String HF_SERVICE_CLASS = 
				"com.autochips.bluetooth.hf.BluetoothHfService";
	private static final String PBAPCLIENT_SERVICE_CLASS = 
				"com.autochips.bluetooth.pbapclient.BluetoothPbapClientService";
	private static final String A2DPSINK_SERVICE_CLASS = 
				"com.autochips.bluetooth.a2dpsink.BluetoothA2dpSinkService";
	private static final String AVRCPCT_SERVICE_CLASS = 
				"com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtService";
	private static final String DUNDT_SERVICE_CLASS = 
				"com.autochips.bluetooth.dundt.BluetoothDunDtService";
	private static final String PBSYNC_SERVICE_CLASS = 
				"com.autochips.bluetooth.PbSyncManager.PBSyncManagerService";
	private static final String SMSSYNC_SERVICE_CLASS = 
				"com.autochips.bluetooth.dundt.SmsSyncManagerService";	
	private static final String HF_QUERYPHONEINDICATOR = 
				"com.autochips.bluetooth. hf.BluetoothHfAtHandler";				
	private static final String DEFAULT_PIN = "0000";
	
	private Context mContext;
	
	private LocalBluetoothManager mLocalBluetoothManager = null; 
	
	private BluetoothHfAdapter mBluetoothHfAdapter = null;
	private static PBSyncManager mPBSyncService =null;
	private BluetoothDevice mbConnectDeBluetoothDevice=null;
	
	// MAC address of the connected hands-free device
	public static String mHfConnectedDeviceAddr = ""; 
	
	/**
	 * The literal string "null", not a Java null, marks that no address has been saved. initBtData
	 * compares against this literal.
	 */
	public static String msLastConnectAddr = "null";
	
	private BluetoothA2dp mA2dp = null; 

	private boolean mbBTonoff = false;
	
	private boolean mBtEnable = false;
	
	private String DEVICE_NAME = "name";
	private String DEVICE_ADDRESS = "address";
	
	private List<BluetoothDevice> searchDeviceList = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
	private ArrayList<HashMap<String, String>> mPairedDeviceList = new ArrayList<HashMap<String, String>>();
	private byte mbSearchDeviceTotal;
	private byte mbBondState;
	List<Record> mlPContacts = new ArrayList<Record>();
	List<Record> mlPBrecord = new ArrayList<Record>();
	List<Record> mlMissCallRecord = new ArrayList<Record>();
	List<Record> mlAcceptCallRecord = new ArrayList<Record>();
	List<Record> mlDialCallRecord = new ArrayList<Record>();
	List<Record> mlAllCallRecord = new ArrayList<Record>();
	private byte mbSearchState = 3;
	private byte mbAtcServiceStartState = 0;
	//pincode
	private String msPin = DEFAULT_PIN;
	public String unknow = "unknow";
	private byte mbBluetoothState = 1;
	private byte mbLastBluetoothState = 1;
	
	private String msCallNumber = "unknow";
	private String msCallName = "unknow";
	private String msLastDialNumber = "unknow";
	
	private byte mbCallState = 0;
	
	// call recording state
	private boolean mbRecordState = false;
	
	private byte mbMusicState = 0;
	private byte mbLastMusicState = 0;
	private long mTalkingStartTime = 0;
	//add talking time 
	private long mTalkIngTime = 0;
	
	private int mDownloadPath = 0;
	// number of downloaded phonebook entries
	private int mDownloadedNum = 0;
	private byte mbPBSyncState = 3;
	private boolean mIsDownFinish = false;
	private static final int MSG_PB_UPDATE = 1;
	private static final int MSG_PB_FINISH = 2;
	private static final int MSG_POWERON_READDB = 3;
	private static final int MSG_AUTOCONNECT = 4;
	private static final int MSG_STARTSEARCHPHONEBOOK = 5;
	private static final int MSG_A2DP_SINK= 6;
	private static final int CONNECT_PARIDIVICE= 7;
	private static final int CONNECT_CH = 8;
	private static final int INDICATORCONTROL_CHANGED= 9;
    public static final int MSG_VOICE_CMD= 10;
    public static final int MSG_DELETE_ALL_PAIRED_DEVICE = 11;
    public static final int MSG_CALL_STATE = 12;
    public static final int MSG_CREATE_CONNECT_THREAD = 13;
    
    public static final int MSG_DISCONNECT_DEVICE = 14;
	public static final int MSG_PLAY_MUSIC = 15;
	public static final int MSG_CONN_STATE = 16;
	
	public static final int MSG_DELETE_PB = 17;
	public static final int MSG_START_SEARCH = 18;
	public static final int MSG_SAVE_PB = 19;
	public static final int MSG_SEARCH_PB = 20;
	public static final int MSG_SEARCH_PB_EX = 21;
	public static final int MSG_SEARCH_PB_BY_NUM = 22;
	
	/**
	 * The default is UTF-8. The constructor replaces it with UNICODE only for project ID "BD6035".
	 */
	private static String CODEC = "UTF-8";// "UNICODE"

	private int mSearch_state = 0;
	private int mSignal = -1;
	private int mBattchg = -1;
	private int mService = -1;
	private int mRoam = -1;
	private int msSignal = -1;
	private int msBattchg = -1;
	private int msService = -1;
	private int msRoam = -1;
	
	private boolean acc_off = false;
	private BluetoothDevice deviceToConnect;
	private static boolean mbAutoConnect = true;

	private boolean mAccFirstPower = false;
	private boolean mFirstBdPowerOn = true;
	
	BtDBHelper dbHelper = null;
	
	public static BluetoothAvrcpCtPlayerManage mAvrcpCtPlayerManage = null;
	
	private boolean DEBUG = true;

	private boolean mbIsCurrentAudioOutputFromAG = true;
	
	private boolean mbScanMode = true;
	
	private boolean search_stop_music  = false;
	
	public static BtDataListener IBtDataListener = null;
	
	private static boolean mbServiceIsStarted = false;

	private static String BT_SHAREFILE = "bt_sharefile";
	private static String BT_LASTCONNECT_ADDR = "bt_lastconnect";
	private static String BT_PINCODE = "bt_pincode";
	private static String BT_AUTODELETE_BOOK = "bt_autodeletebook";
	private static String BT_LASTDIAL_NUMBER = "bt_lastdial_number";
	
	private int mnBondState = 0;
	
	private boolean mbMicMuteState = false;
	
	private AudioManager mAudioManager = null;
	
	private boolean mAutoDeleteBtBookOnoff = true;

	private String mSearchWord = "";

	String mBtAddr;

	BluetoothDevice mbondedDevice;

	public AtcBtMode(Context context, BtDataListener BtDataListener) {
		mContext = context;
		// This field is static, so the most recently constructed instance sets the listener for
		// all of them. setBtEnable and handleBtEnable dereference it without a null check.
		IBtDataListener = BtDataListener;
		/* is BD6035? */
		if(Custom.getInstance().getProjectID().equals("BD6035")){
			// CODEC is static, so this switch affects every instance, not only this one.
			CODEC = "UNICODE";
		}
	}


	/**
	 * Registers the Bluetooth receiver, gets the ATC adapters and starts the services.
	 */
	public byte init() {
		MyPinyinHelper.setPinyinType(1);
		// The second call wins, so pinyin type 0 is the one in effect after init.
		MyPinyinHelper.setPinyinType(0);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REV_BLUESTATE_CHANGED);
		intentFilter.addAction(ACTION_REV_SEARCH_START);
		intentFilter.addAction(ACTION_REV_SEARCH_FIN);
		intentFilter.addAction(ACTION_REV_SEARCH_DEV);
		intentFilter.addAction(ACTION_REV_SEARCH_DEV_NAMECHANGE);
		intentFilter.addAction(ACTION_REV_SEARCH_DISAPPEARED);
		intentFilter.addAction(ACTION_REV_PAIRING_REQ);
		intentFilter.addAction(ACTION_REV_SERVICE_CREATE);
		intentFilter.addAction(ACTION_REV_CALLSTATE_CHANGE2);		
		intentFilter.addAction(ACTION_REV_CALLNUMBER_CHANGE);
		
		// profile manager events
		intentFilter.addAction(ACTION_REV_PROFILE_UPDATE);
		intentFilter.addAction(ACTION_REV_PROFILE_DISABLE);
		
		intentFilter.addAction(ACTION_REV_PB_DOWNLOAD_FINISH);
		intentFilter.addAction(ACTION_REV_PB_DOWNLOAD_ONESTEP);
		intentFilter.addAction(ACTION_REV_PB_DOWNLOAD_STOP);
		intentFilter.addAction(ACTION_REV_PB_STARTDOWNLOAD_POSITION);
		intentFilter.addAction(ACTION_REV_PB_DOWNLOAD_POSITION);		
		intentFilter.addAction(ACTION_REV_PLAYBACK_DATA_UPDATE);
		intentFilter.addAction(ACTION_REV_SCO_STATE_CHANGED);
		intentFilter.addAction(ACTION_REV_BOND_STATE_CHANGED);
		intentFilter.addAction(ACTION_REV_SCAN_MODE_CHANGED);
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction(ACTION_INDICATORCONTROL_CHANGED);
		intentFilter.addAction("com.autochips.bluetooth.BtDialPadActivity.action.BLUETOOTH_HF_CONNECT_FINISH");
		intentFilter.addAction("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.action.ACTION_MEDIA_DATA_UPDATE");

		mContext.registerReceiver(mBluetoothReceiver, intentFilter);		
		try{
			// Blocks the calling thread for 300 ms between registering the receiver and fetching
			// the manager and adapters. If the sleep is interrupted, it only logs and init carries
			// on.
			Thread.sleep(300);
		}catch(Exception e){
			if (DEBUG) Log.e(TAG, "AtcBtMode sleep ERROR");
		}
		
		mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		mBluetoothHfAdapter = BluetoothHfAdapter.getInstance(mContext);
		mPBSyncService = PBSyncManager.getInstance(mContext);
		
		BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA!=null && btA.isEnabled() ) {

			// initBtMode below calls startAllService again when the manager reports STATE_ON, so
			// the services can be started twice during one init.
			startAllService(mContext);

		}
		openBluetooth();
		setScanMode(true);
		
		dbHelper = new BtDBHelper(mContext);
		
		Log.d(TAG, "get bt device name" + getBluetoothName());
		
		initBtMode(true);

		// The connect thread is requested 3000 ms later on the handler. init returns before that
		// and always returns 0.
		mHandler.sendEmptyMessageDelayed(MSG_CREATE_CONNECT_THREAD, 3000);
		
		return 0;
	}
	
	

	/*for btui*/
	public boolean isBtEnable() {
		Log.v(TAG, "isBtEnable:" +mBtEnable);

		return mBtEnable;
	}

	public void setBtEnable(boolean isEnable) {
		Log.v(TAG, "setBtEnable:" +isEnable);
		byte[] data = new byte[1];
		// 1 requests power on and 0 requests power off. The state only changes when handleBtEnable
		// is called back.
		data[0] = (byte) (isEnable ? 0x01:0x0);
		// power on/off command
		IBtDataListener.sendData(628, data);
	}
	
	public void handleBtEnable(boolean isEnable) {
		Log.v(TAG, "handleBtEnable:" +isEnable);
		
		// This is recorded before open or close runs, so isBtEnable reports the requested state
		// even if that call fails.
		mBtEnable = isEnable;
		
		if (isEnable) {
			openAtcBluetooth();
		} else {
			closeATCBluetooth();
		}
		// power state: 1 = on, 2 = off
		IBtDataListener.onBtDataListener(18, isEnable?1:2);
		
		// connect status
		IBtDataListener.onBtDataListener(5, mbBluetoothState);

	}

	/*for btui end*/	

	

	/**
	 * Enables Bluetooth and reconnects the last device if it is not connected.
	 */
	public void openAtcBluetooth() {
		Log.v(TAG, "openAtcBluetooth");
		
		mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		if (mLocalBluetoothManager != null) {
			mLocalBluetoothManager.setBluetoothEnabled(true);
	    	// Puts the adapter in connectable and discoverable mode.
	    	mLocalBluetoothManager.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);	
		}
		
		/*
		 connect last device
		 */
		if (mbConnectDeBluetoothDevice != null && !isBtConnected()) {
			autoConnect(mbConnectDeBluetoothDevice);
			mNeedCheckConnect = true;
		}
	}
	
	private void closeATCBluetooth() {
		Log.v(TAG, "closeATCBluetooth");
		
		stopSearchDevice();
		disConnBt();
		
		mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		if (mLocalBluetoothManager != null) {
			mLocalBluetoothManager.setBluetoothEnabled(true);
	    	// SCAN_MODE_NONE makes the adapter neither discoverable nor connectable.
	    	mLocalBluetoothManager.setScanMode(BluetoothAdapter.SCAN_MODE_NONE);	
		}
				
	}

	/**
	 * Disconnects the connected hands-free device.
	 */
	private void disConnBt() {
		// Returns early when no hands-free address is stored. In that case mNeedCheckConnect is
		// left unchanged.
		if (mHfConnectedDeviceAddr==""||mHfConnectedDeviceAddr==null) return;
		Log.d(TAG, "disConnBt start");
		if (mHfConnectedDeviceAddr != null) {
			BluetoothDevice device = LocalBluetoothManager.getInstance(mContext).getBluetoothAdapter().getRemoteDevice(mHfConnectedDeviceAddr);
			if (device != null) {
				CachedBluetoothDevice cachedDevice = CachedBluetoothDevice.getCachedDevice(mContext, device);
				cachedDevice.disconnect();
			}
		}
		
		// This is cleared even when no device was resolved for the stored address.
		mNeedCheckConnect = false;
		Log.d(TAG, "disConnBt done ");
	}

	/**
	 * return true if Bluetooth is enabled but the hands-free adapter is missing.
	 */
	private boolean checkIfAbnormal() {
		// mLocalBluetoothManager must be non-null here, because this call dereferences it without
		// going through getLocalBluetoothManager.
		if (mLocalBluetoothManager.getBluetoothAdapter().isEnabled()&&(mBluetoothHfAdapter == null)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the adapters again after an abnormal condition.
	 */
	private void resetAdapter() {
		mBluetoothHfAdapter = BluetoothHfAdapter.getInstance(mContext);
		mPBSyncService = PBSyncManager.getInstance(mContext);
	}
	
	/**
	 * Fetches the singleton lazily, so callers get the cached instance once one exists.
	 */
	private LocalBluetoothManager getLocalBluetoothManager() {
		if (null == mLocalBluetoothManager) {
			mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		}
		return mLocalBluetoothManager;
	}
	
	private BluetoothHfAdapter getBluetoothHfAdapter() {
		if (null == mBluetoothHfAdapter) {
			mBluetoothHfAdapter = BluetoothHfAdapter.getInstance(mContext);
		}
		return mBluetoothHfAdapter;
	}


	/**
	 * Checks bonded devices, reads the last connected address and auto connects that device.
	 */
	private void initBtData() {
		Log.v(TAG, "initBtData");
		getPairedDevice();
		// The database read is only queued here. It runs later on the handler, after the
		// preference reads and the auto-connect below have started.
		mHandler.sendEmptyMessage(MSG_POWERON_READDB);
		
		SharedPreferences sharedata = mContext.getSharedPreferences(BT_SHAREFILE, 0);
		// A missing key falls back to the "null" sentinel, and auto-connect is skipped in that
		// case.
		msLastConnectAddr = sharedata.getString(BT_LASTCONNECT_ADDR,"null");
		// Auto delete of the phonebook defaults to on when nothing is stored.
		mAutoDeleteBtBookOnoff = sharedata.getBoolean(BT_AUTODELETE_BOOK,true);
		if (!msLastConnectAddr.equals("null")) {
			// getRemoteDevice rejects a malformed address with IllegalArgumentException, so the
			// stored string must be a valid MAC address.
			mbConnectDeBluetoothDevice = mLocalBluetoothManager.getBluetoothAdapter().getRemoteDevice(msLastConnectAddr);
			mNeedCheckConnect = true;
			autoConnect(mbConnectDeBluetoothDevice);
			
			Log.d(TAG,"initBtData last connect addr "
					+ mbConnectDeBluetoothDevice.getAddress() + ","
					+ mbConnectDeBluetoothDevice.getName());
		}
	}
	
	/*
	 * check if service had been started.
	 */
	private boolean isHkServerRuning(String sServiceName) {
		boolean bIsRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList  
		= activityManager.getRunningServices(100);
		// An empty service list means nothing is running.
		if (serviceList.size()<=0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Only an exact, fully qualified class name counts as a match.
			if (serviceList.get(i).service.getClassName().equals(sServiceName) == true) {
				bIsRunning = true;
				break;
			}
		}
		return bIsRunning;
	}
	
	public void setCurSource(boolean bflag)
	{
		Log.d(TAG, "setCurSource-dev:" + bflag);

		// The source flag is updated first, before the mic, music and notifications are adjusted.
		m_bIsBTState = bflag;
		if (bflag == false) {
			// MIC unmute
			Log.d(TAG, "current Source isn't BT, unMute Mic =============== ");
			// The mic is always unmuted when leaving the Bluetooth source, and the cached mute
			// state is reset to match.
			AtcSettings.Audio.SetMicMute(false);
			mbMicMuteState = false;
			
			mHandler.removeMessages(MSG_PLAY_MUSIC);
			musicPause();
			// The pending delayed play is removed before pausing. Otherwise a queued
			// MSG_PLAY_MUSIC could restart playback after the source has left Bluetooth.
			notifyRevoke();
		} else {
			regResume(true);
			notifyResume();
			// Removing before sending keeps at most one pending play request. Repeated calls
			// restart the 1500 ms wait instead of stacking plays.
			mHandler.removeMessages(MSG_PLAY_MUSIC);
			mHandler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC, 1500);
		}
	}
	
	private boolean m_bIsBTState = false;
	
	private long mCallStsTick = 0;

	public byte initBtMode(boolean bin) {
		// This only acts when the adapter reports STATE_ON. It always returns 0, whether or not
		// the services started.
		if(getLocalBluetoothManager() != null && getLocalBluetoothManager().getBluetoothState() == BluetoothAdapter.STATE_ON)
		{
			mbBTonoff = true;
			Log.d(TAG, "initbtmode done");
			
			try{
				startAllService(mContext);
			}catch(ActivityNotFoundException e){
				
			}
		}

		return 0;
	}

	private boolean mNeedCheckConnect = false;

	private ArrayList<Integer> mNumSearch = new ArrayList<Integer>();
	private int mLastPBIndex = 0;

	private ArrayList<BtContacts> mContactsList = new ArrayList<BtContacts>();
	
	private ArrayList<BtContacts> mPBSearchList = new ArrayList<BtContacts>();
	
	private ArrayList<String> mSearchNumberList = new ArrayList<String>();
	
	private ArrayList<BtCallLog> mCallLogList = new ArrayList<BtCallLog>();
	
	private ArrayList<BtCallLog> mIncomingCallLogs = new ArrayList<BtCallLog>();
    private ArrayList<BtCallLog> mOutgoingCallLogs = new ArrayList<BtCallLog>();
    private ArrayList<BtCallLog> mMissedCallLogs = new ArrayList<BtCallLog>();
    
    
    /*
     * the Profile interface
     */
	public class profileListener implements BluetoothProfile.ServiceListener {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
		 	Log.i(TAG, "a2dp         onServiceConnected()");
			// This listener is only valid for the A2DP profile. The profile argument is not
			// checked, so a proxy of any other type fails this cast.
			mA2dp = (BluetoothA2dp) proxy;
		}

		public void onServiceDisconnected(int profile) {
			Log.i(TAG, "onServiceDisconnected()");
		}
	}

	private void BT_adjustPinCode() {
		SharedPreferences sharedata = mContext.getSharedPreferences(BT_SHAREFILE, 0);
		// As with the last address, the literal "null" marks that no PIN is stored, and the
		// default "0000" is used in its place.
		String tmpPin = sharedata.getString(BT_PINCODE,"null");
		if (tmpPin.equals("null")) {
			msPin = DEFAULT_PIN;
		}else {
			msPin = tmpPin;
		}
		if (DEBUG) Log.d(TAG,  "tmpPin PinCode:" + tmpPin + ", msPin:" + msPin);
	}

	
}
