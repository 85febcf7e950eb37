package com.tallenix.android.hkserver.bt.atc;

import android.app.ActivityManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.LocalBluetoothProfileManager;
import com.autochips.bluetooth.PbSyncManager.PBRecord;
import com.autochips.bluetooth.PbSyncManager.PBSyncManager;
import com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility;
import com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtPlayerManage;
import com.autochips.bluetooth.hf.BluetoothHfAdapter;
import com.autochips.settings.AtcSettings;
import com.cfyushi.pinyin.MyPinyinHelper;
import com.tallenix.android.hkserver.bt.BtCallLog;
import com.tallenix.android.hkserver.bt.BtContacts;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.HkPhoneBookProvider;
import com.tallenix.android.hkserver.bt.Record;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.manager.HkTools;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Implements BtIF over the autochips Bluetooth stack. The phonebook and call-log lists are
 * in-memory mirrors of the tables in dbHelper, and every delete updates both when dbHelper is set.
 *
 * Bluetooth backend over the com.autochips stack. Most requests arrive as integer function codes
 * through sendCmd, getInt, getString and setString.
 */
public class AtcBtMode implements BtIF {
	//for debug
	//为此类加标签,便于过滤
	private String TAG = "example.bt.AtcBtMode.dev";
	
	/**
	 * Filled from the AVRCP media-data broadcast and cleared to empty when the hands-free profile
	 * disconnects. The sendID3 methods send these fields truncated to 60 bytes, and getString
	 * codes 624 to 626 return them.
	 */
	private String mMediaTitle = "";
	private String mMediaArtist 	= "";
	private String mMediaAlbum = "";
	
	/**
	 * The ACTION_REV constants are only used to build the IntentFilter in init; onReceive matches
	 * the same text through the platform constants or repeated literals, so a changed value here
	 * has to be changed in both places.
	 */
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
    /**
     * Holds the same text as ACTION_REV_PB_DOWNLOAD_POSITION, so both filter entries deliver to
     * the one startdownload_position branch in onReceive.
     */
    private static final String ACTION_REV_PB_STARTDOWNLOAD_POSITION = 
    		"com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.startdownload_position";
	private static final String ACTION_REV_SCO_STATE_CHANGED   = 
			"com.autochips.bluetooth.BluetoothHfService.action.SCO_STATE_CHANGED";
	private static final String ACTION_REV_BOND_STATE_CHANGED = "android.bluetooth.device.action.BOND_STATE_CHANGED";	
	private static final String ACTION_REV_SCAN_MODE_CHANGED = "android.bluetooth.adapter.action.SCAN_MODE_CHANGED";
	private static final String ACTION_INDICATORCONTROL_CHANGED   = 
						"com.autochips.bluetooth.hf.BluetoothHfAtHandler.action.INDICATORCONTROL_CHANGED";
	private static final String ACTION_REV_PLAYBACK_DATA_UPDATE = "com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.action.ACTION_PLAYBACK_DATA_UPDATE";

	/**
	 * startAllService and stopAllService spell out these service class names as literals of their
	 * own, so a renamed service has to be changed there as well.
	 */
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
	/**
	 * PIN used by BT_adjustPinCode when no PIN has been stored yet, and written back by
	 * setAccState(-1) and reset.
	 */
	private static final String DEFAULT_PIN = "0000";
	
	/**
	 * Source for every broadcast, SharedPreferences access, content-provider call and system
	 * service lookup in this class.
	 */
	private Context mContext;
	
	/**
	 * Set to null when the adapter reports STATE_OFF, so code should reach it through
	 * getLocalBluetoothManager, which fetches it again.
	 */
	private LocalBluetoothManager mLocalBluetoothManager = null; 
	
	/**
	 * Set to null when the hands-free profile reports state 13; getBluetoothHfAdapter fetches it
	 * again before the call methods use the field.
	 */
	private BluetoothHfAdapter mBluetoothHfAdapter = null;
	/**
	 * Static, so it is shared by every instance. init sets it, PBAP profile state 11 fetches it
	 * again, and state 13 and destroy close it and set it to null.
	 */
	private static PBSyncManager mPBSyncService =null;
	/**
	 * Device used for reconnects, music commands and phonebook sync. It is loaded from the saved
	 * address, set again on hands-free connect, and cleared by disconnectDevice, by connectDevice
	 * before a new connect, and by the first-power ACC event.
	 */
	private BluetoothDevice mbConnectDeBluetoothDevice=null;
	
	// MAC address of the connected hands-free device
	public static String mHfConnectedDeviceAddr = ""; 
	
	/**
	 * The literal string "null", not a Java null, marks that no address has been saved. initBtData
	 * compares against this literal.
	 * The string "null", not a null reference, means no remembered device; it is also what gets
	 * persisted.
	 */
	public static String msLastConnectAddr = "null";
	
	/**
	 * Set only by profileListener when the profile proxy arrives.
	 */
	private BluetoothA2dp mA2dp = null; 

	/**
	 * True once the adapter reports STATE_ON, false after STATE_OFF; getBTonoff returns it.
	 */
	private boolean mbBTonoff = false;
	
	/**
	 * Records the last value given to handleBtEnable; setBtEnable only sends a request and leaves
	 * this field as it is.
	 */
	private boolean mBtEnable = false;
	
	/**
	 * Keys of the name and address maps held in mPairedDeviceList.
	 */
	private String DEVICE_NAME = "name";
	private String DEVICE_ADDRESS = "address";
	
	/**
	 * Holds only unbonded devices. It is cleared when discovery starts and on each search request,
	 * and a device is dropped from it once it becomes bonded.
	 */
	private List<BluetoothDevice> searchDeviceList = new ArrayList<BluetoothDevice>();
	/**
	 * pairedDeviceList holds device objects and mPairedDeviceList holds name/address maps for the
	 * same devices. deletePairedDevice removes the same index from both, and setConnectedTop moves
	 * the connected device to index 0 in each.
	 */
	private List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
	private ArrayList<HashMap<String, String>> mPairedDeviceList = new ArrayList<HashMap<String, String>>();
	/**
	 * Reset to zero when discovery starts.
	 */
	private byte mbSearchDeviceTotal;
	/**
	 * Set to 3 when the hands-free profile connects.
	 */
	private byte mbBondState;
	/**
	 * Snapshot of mlPBrecord taken by savepb, which createInsertContactsThread walks while writing
	 * system contacts.
	 */
	List<Record> mlPContacts = new ArrayList<Record>();
	/**
	 * Phonebook records indexed by position. They grow during a download through MSG_PB_UPDATE and
	 * are reloaded from table 1 at power-on and after a save. getPBName, getPBNumber and the
	 * search index lists all refer to these positions.
	 */
	List<Record> mlPBrecord = new ArrayList<Record>();
	/**
	 * Each new call record goes into its typed list and into mlAllCallRecord, and its id is the
	 * size of mlAllCallRecord at the time it is added.
	 */
	List<Record> mlMissCallRecord = new ArrayList<Record>();
	List<Record> mlAcceptCallRecord = new ArrayList<Record>();
	List<Record> mlDialCallRecord = new ArrayList<Record>();
	List<Record> mlAllCallRecord = new ArrayList<Record>();
	/**
	 * Set to 1 and then 2 when discovery starts, and to 3 when it finishes. The reconnect loop
	 * acts only at 3.
	 */
	private byte mbSearchState = 3;
	/**
	 * 1 after startAllService has launched the services, 0 after stopAllService.
	 */
	private byte mbAtcServiceStartState = 0;
	//pincode
	private String msPin = DEFAULT_PIN;
	/**
	 * Default result of getBluetoothName when no manager is available.
	 */
	public String unknow = "unknow";
	// 1: disconnect; 2: connecting; 3: connected
	private byte mbBluetoothState = 1;
	/**
	 * Snapshot of mbBluetoothState taken at ACC off. At ACC on a reconnect is started only when
	 * this snapshot was 2 or 3.
	 */
	private byte mbLastBluetoothState = 1;
	
	/**
	 * "unknow" marks that no value is set; getCallNumber and getCallName turn it into an empty
	 * string.
	 */
	private String msCallNumber = "unknow";
	private String msCallName = "unknow";
	/**
	 * Refreshed from preferences on each getLastDialNumber call.
	 */
	private String msLastDialNumber = "unknow";
	
	/**
	 * Set by the call-state broadcast to 0 for idle, 4 for outgoing, 5 for incoming and 6 for
	 * talking. The talk-timer thread runs while it stays at 6.
	 */
	private byte mbCallState = 0;
	
	// call recording state
	private boolean mbRecordState = false;
	
	/**
	 * 1 while playing and 0 otherwise. It is updated from A2DP profile states and AVRCP playback
	 * updates.
	 */
	private byte mbMusicState = 0;
	/**
	 * Set to 1 when music was playing at ACC off or at power-off.
	 */
	private byte mbLastMusicState = 0;
	/**
	 * Set when a call reaches the talking state; the elapsed time shown is counted separately by
	 * the talk thread.
	 */
	private long mTalkingStartTime = 0;
	//add talking time 
	private long mTalkIngTime = 0;
	
	/**
	 * Folder given to the phonebook service, set to 2 by startPBSync. Download broadcasts that
	 * carry a different folder are ignored.
	 */
	private int mDownloadPath = 0;
	// number of downloaded phonebook entries
	//电话本下载的数量
	private int mDownloadedNum = 0;
	/**
	 * 0 after a new phone wipes the data, 1 when a sync starts, 2 while records arrive, 3 when
	 * finished and 6 when stopped. It starts at 3, and searchPBList runs only at 3.
	 */
	private byte mbPBSyncState = 3;
	/**
	 * Set by the download-finish broadcast and cleared by savepb, so whichever comes first,
	 * MSG_SAVE_PB or the next MSG_PB_UPDATE, runs the single save.
	 */
	private boolean mIsDownFinish = false;
	/**
	 * Several senders and the handler use raw numbers for these codes: savepb sends 2, onestep
	 * sends 1, setSearchBookWord sends 5, setString sends 20 and searchPBList sends 21.
	 * Renumbering a constant means changing those literals as well.
	 */
	private static final int MSG_PB_UPDATE = 1;
	private static final int MSG_PB_FINISH = 2;
	private static final int MSG_POWERON_READDB = 3;
	private static final int MSG_AUTOCONNECT = 4;
	private static final int MSG_STARTSEARCHPHONEBOOK = 5;
	private static final int MSG_A2DP_SINK= 6;
	/**
	 * Message 7 is posted one second after bonding completes to connect deviceToConnect. Message 8
	 * is posted 35 seconds after bonding and reports bond state 2 unless a hands-free connect
	 * removes it first.
	 */
	private static final int CONNECT_PARIDIVICE= 7;
	private static final int CONNECT_CH = 8;
	private static final int INDICATORCONTROL_CHANGED= 9;
    /**
     * Codes from here on are public so outside code can post them through getHandler.
     * MSG_VOICE_CMD expects the key code in arg1 and a String in obj.
     */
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
	 * Static encoding used by HkTools.getBytes for caller names and ID3 text. The constructor
	 * switches it for one project ID, and because the field is static the change applies to every
	 * instance.
	 */
	private static String CODEC = "UTF-8";// "UNICODE"

	/**
	 * Set to 3 after a word search finishes. deletePBRecord then treats its index as a position in
	 * the database search results rather than in mlPBrecord.
	 */
	private int mSearch_state = 0;
	/**
	 * -1 means unknown. The indicator broadcast caps signal and battery at 5, and getInt codes 618
	 * and 619 return -1 while disconnected, whatever these hold.
	 */
	private int mSignal = -1;
	private int mBattchg = -1;
	private int mService = -1;
	private int mRoam = -1;
	private int msSignal = -1;
	private int msBattchg = -1;
	private int msService = -1;
	private int msRoam = -1;
	
	/**
	 * Set at ACC off. If the hands-free profile then connects while it is still true, the device
	 * is disconnected at once and the flag is cleared.
	 */
	private boolean acc_off = false;
	/**
	 * Device from the last bond-state broadcast; delayed message 7 connects to it.
	 */
	private BluetoothDevice deviceToConnect;
	private static boolean mbAutoConnect = true;

	/**
	 * Set by the first-power ACC event. While set, the adapter turning ON or openBluetooth finding
	 * it on deletes all bonded devices. Power-off (state 6) clears it.
	 */
	private boolean mAccFirstPower = false;
	/**
	 * Makes the first power-on event run initBtData; setPowerState clears it afterward.
	 */
	private boolean mFirstBdPowerOn = true;
	
	/**
	 * Null until init creates it. Every write checks for null, so receiver events that arrive
	 * before init reaches this point skip the database.
	 */
	BtDBHelper dbHelper = null;
	
	public static BluetoothAvrcpCtPlayerManage mAvrcpCtPlayerManage = null;
	
	private boolean DEBUG = true;

	/**
	 * True while SCO is down, meaning the audio stays on the phone; switchAudio and
	 * getHFPAudioState read it.
	 */
	private boolean mbIsCurrentAudioOutputFromAG = true;
	
	/**
	 * Holds the result of the last setScanMode request: false when the manager refused
	 * discoverable mode or mode none was asked for.
	 */
	private boolean mbScanMode = true;
	
	/**
	 * Set when a search is asked for while music plays. The music is paused first, and discovery
	 * starts from MSG_START_SEARCH after 500 ms, or earlier from the A2DP-connected or
	 * AVRCP-stopped branch. Whichever runs first clears the flag, so discovery starts once.
	 */
	private boolean search_stop_music  = false;
	
	/**
	 * Static and assigned by the constructor; every state report and byte frame in this class goes
	 * through it.
	 */
	public static BtDataListener IBtDataListener = null;
	
	private static boolean mbServiceIsStarted = false;

	/**
	 * Name of the preferences file and its keys. Addresses are stored as text, with the literal
	 * "null" meaning no device.
	 */
	private static String BT_SHAREFILE = "bt_sharefile";
	private static String BT_LASTCONNECT_ADDR = "bt_lastconnect";
	private static String BT_PINCODE = "bt_pincode";
	private static String BT_AUTODELETE_BOOK = "bt_autodeletebook";
	private static String BT_LASTDIAL_NUMBER = "bt_lastdial_number";
	
	/**
	 * 0 none, 1 bonding, 2 connect timed out, 3 bonded. connectDevice, autoConnect,
	 * pairSearchDevice and startSearchDevice return early while it is 1.
	 */
	private int mnBondState = 0;
	
	/**
	 * Updated by setBluetoothMicState and by call-end handling; setMicMute changes the hardware
	 * without touching it.
	 */
	private boolean mbMicMuteState = false;
	
	private AudioManager mAudioManager = null;
	
	/**
	 * Loaded by initBtData and persisted by setAutoDeleteBtBook.
	 */
	private boolean mAutoDeleteBtBookOnoff = true;

	/**
	 * Word read by MSG_STARTSEARCHPHONEBOOK; an empty word ends the search at once with state 3.
	 */
	private String mSearchWord = "";

	/**
	 * Address that MSG_A2DP_SINK uses one second after hands-free connects.
	 */
	String mBtAddr;

	/**
	 * Device from the BOND_BONDING broadcast; removeBond cancels the bond of this device.
	 */
	BluetoothDevice mbondedDevice;

	/**
	 * Only stores the context and listener. init must be called before any Bluetooth work, since
	 * adapters, receiver and dbHelper are all set up there.
	 */
	public AtcBtMode(Context context, BtDataListener BtDataListener) {
		mContext = context;
		IBtDataListener = BtDataListener;
		/* is BD6035? */
		if(Custom.getInstance().getProjectID().equals("BD6035")){
			CODEC = "UNICODE";
		}
	}


	/**
	 * Registers the Bluetooth receiver, gets the ATC adapters and starts the services.
	 */
	public byte init() {
		MyPinyinHelper.setPinyinType(1);
		MyPinyinHelper.setPinyinType(0);
		// Kept for audio queries; no call on it appears below.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		

		// Every action that onReceive handles must be listed here. A new branch without a matching
		// addAction never runs.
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
		intentFilter.addAction("android.bluetooth.adapter.action.LINK_MODE_CHANGED");

		// The receiver is live from here on, so events can arrive before dbHelper exists a few
		// lines below; those events update memory only.
		mContext.registerReceiver(mBluetoothReceiver, intentFilter);		
		try{
			// Blocks the calling thread for 300 ms before the adapter singletons are fetched.
			Thread.sleep(300);
		}catch(Exception e){
			if (DEBUG) Log.e(TAG, "AtcBtMode sleep ERROR");
		}
		
		mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		mBluetoothHfAdapter = BluetoothHfAdapter.getInstance(mContext);
		mPBSyncService = PBSyncManager.getInstance(mContext);
		
		// Services are started here only if the adapter is already on; otherwise the STATE_ON
		// branch of the receiver starts them later.
		BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA!=null && btA.isEnabled() ) {

			startAllService(mContext);

		}
		// Turns the adapter on when it is neither on nor turning on, then asks for discoverable
		// mode.
		openBluetooth();
		setScanMode(true);
		
		// Created after the services start; methods that read or write records skip the database
		// while this is still null.
		dbHelper = new BtDBHelper(mContext);
		
		Log.d(TAG, "get bt device name" + getBluetoothName());
		
		// Repeats the service start when the manager reports STATE_ON; startAllService returns
		// early if the A2DP sink service is already running.
		initBtMode(true);

		// The reconnect loop starts 3 seconds after init, so state from initBtData or the first
		// broadcasts is normally in place before its first check.
		mHandler.sendEmptyMessageDelayed(MSG_CREATE_CONNECT_THREAD, 3000);
		
		return 0;
	}
	
	

	/*for btui*/
	public boolean isBtEnable() {
		// Reports the last value passed to handleBtEnable.
		Log.v(TAG, "isBtEnable:" +mBtEnable);

		return mBtEnable;
	}

	/**
	 * Only sends request 628 with one byte, 1 for on and 0 for off. The answer is expected to come
	 * back through handleBtEnable, which changes state.
	 */
	public void setBtEnable(boolean isEnable) {
		Log.v(TAG, "setBtEnable:" +isEnable);
		byte[] data = new byte[1];
		data[0] = (byte) (isEnable ? 0x01:0x0);
		// power on/off command
		IBtDataListener.sendData(628, data);
	}
	
	/**
	 * Applies the power request, then reports listener code 18 (1 on, 2 off) and code 5 with the
	 * current connection state.
	 */
	public void handleBtEnable(boolean isEnable) {
		Log.v(TAG, "handleBtEnable:" +isEnable);
		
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
		// Fetches the manager again because STATE_OFF may have cleared it. Setting
		// mNeedCheckConnect keeps the 20-second loop retrying if this first reconnect fails.
		Log.v(TAG, "openAtcBluetooth");
		
		mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		if (mLocalBluetoothManager != null) {
			mLocalBluetoothManager.setBluetoothEnabled(true);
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
	
	/**
	 * Leaves the adapter enabled and only sets scan mode none, after stopping discovery and
	 * dropping the hands-free link.
	 */
	private void closeATCBluetooth() {
		Log.v(TAG, "closeATCBluetooth");
		
		stopSearchDevice();
		disConnBt();
		
		mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		if (mLocalBluetoothManager != null) {
			mLocalBluetoothManager.setBluetoothEnabled(true);
	    	mLocalBluetoothManager.setScanMode(BluetoothAdapter.SCAN_MODE_NONE);	
		}
				
	}

	/**
	 * Disconnects the connected hands-free device.
	 */
	private void disConnBt() {
		// Returns early when no hands-free address is set. Unlike disconnectDevice, this keeps
		// mbConnectDeBluetoothDevice, so openAtcBluetooth can later reconnect to the same phone.
		if (mHfConnectedDeviceAddr==""||mHfConnectedDeviceAddr==null) return;
		Log.d(TAG, "disConnBt start");
		if (mHfConnectedDeviceAddr != null) {
			BluetoothDevice device = LocalBluetoothManager.getInstance(mContext).getBluetoothAdapter().getRemoteDevice(mHfConnectedDeviceAddr);
			if (device != null) {
				CachedBluetoothDevice cachedDevice = CachedBluetoothDevice.getCachedDevice(mContext, device);
				cachedDevice.disconnect();
			}
		}
		
		mNeedCheckConnect = false;
		Log.d(TAG, "disConnBt done ");
	}

	/**
	 * return true if Bluetooth is enabled but the hands-free adapter is missing.
	 */
	private boolean checkIfAbnormal() {
		// True when the adapter is on but the hands-free adapter reference has been cleared, as
		// happens after profile state 13.
		if (mLocalBluetoothManager.getBluetoothAdapter().isEnabled()&&(mBluetoothHfAdapter == null)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the adapters again after an abnormal condition.
	 */
	private void resetAdapter() {
		// Refreshes the hands-free adapter and the phonebook service singletons.
		mBluetoothHfAdapter = BluetoothHfAdapter.getInstance(mContext);
		mPBSyncService = PBSyncManager.getInstance(mContext);
	}
	
	/**
	 * Lazy getter; STATE_OFF sets the field to null, and callers that then use
	 * mLocalBluetoothManager directly rely on this having refilled it.
	 */
	private LocalBluetoothManager getLocalBluetoothManager() {
		if (null == mLocalBluetoothManager) {
			mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
		}
		return mLocalBluetoothManager;
	}
	
	/**
	 * Lazy getter; the call methods test it for null and then use the field, which this call has
	 * just filled.
	 */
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
		// Runs once, from the first power-on. getPairedDevice reloads the bonded lists, and the
		// database read is queued to the handler.
		Log.v(TAG, "initBtData");
		getPairedDevice();
		mHandler.sendEmptyMessage(MSG_POWERON_READDB);
		
		SharedPreferences sharedata = mContext.getSharedPreferences(BT_SHAREFILE, 0);
		msLastConnectAddr = sharedata.getString(BT_LASTCONNECT_ADDR,"null");
		mAutoDeleteBtBookOnoff = sharedata.getBoolean(BT_AUTODELETE_BOOK,true);
		// The stored text "null" means no device. Otherwise the saved phone is looked up, the
		// reconnect loop is armed and a hands-free connect starts at once.
		if (!msLastConnectAddr.equals("null")) {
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
		// Scans up to 100 running services for an exact class-name match; false on an empty list.
		boolean bIsRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList  
		= activityManager.getRunningServices(100);
		if (serviceList.size()<=0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(sServiceName) == true) {
				bIsRunning = true;
				break;
			}
		}
		return bIsRunning;
	}
	
	/**
	 * When the BT source is switched away, the mic is unmuted, any pending play is cancelled, the
	 * player is paused and revoke is notified. When it becomes the source, resume is registered
	 * and play is posted 1.5 s later.
	 */
	public void setCurSource(boolean bflag)
	{
		Log.d(TAG, "setCurSource-dev:" + bflag);

		// Also read when a call ends, so music resumes 1.5 s after hang-up only while BT is the
		// current source.
		m_bIsBTState = bflag;
		if (bflag == false) {
			// MIC unmute
			Log.d(TAG, "current Source isn't BT, unMute Mic =============== ");
			AtcSettings.Audio.SetMicMute(false);
			mbMicMuteState = false;
			
			mHandler.removeMessages(MSG_PLAY_MUSIC);
			musicPause();
			notifyRevoke();
		} else {
			regResume(true);
			notifyResume();
			mHandler.removeMessages(MSG_PLAY_MUSIC);
			mHandler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC, 1500);
		}
	}
	
	/**
	 * Whether Bluetooth is the current audio source, as last set by setCurSource.
	 */
	private boolean m_bIsBTState = false;
	
	/**
	 * Time the incoming state arrived. The idle branch uses it to tell missed calls from state
	 * flicker: an incoming call at t=1000 ms that goes idle at t=1200 ms is 200 ms, which is not
	 * over 350, so nothing is saved, while idle at t=9000 ms saves a missed call.
	 */
	private long mCallStsTick = 0;

	/**
	 * The argument is ignored and 0 is returned. Services are started only when the adapter is
	 * already on, and a missing activity during the start is swallowed.
	 */
	public byte initBtMode(boolean bin) {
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

	/**
	 * Arms the reconnect loop. Remembered-device paths and distance disconnects set it; manual
	 * disconnects, searches, pairing and power-off clear it.
	 */
	private boolean mNeedCheckConnect = false;

	/**
	 * Interrupted by destroy; an interrupt during its sleep ends the loop.
	 */
	private Thread mAutoConnectThread = null;

	/**
	 * Positions in mlPBrecord that matched the last searchPB key. getString codes 616 and 617 read
	 * records through it, and deleteFromSearchList keeps it aligned after a removal.
	 */
	private ArrayList<Integer> mNumSearch = new ArrayList<Integer>();
	/**
	 * Last position that getIndexByChar found, returned again when a later letter has no match.
	 */
	private int mLastPBIndex = 0;

	/**************Contact*****************/
	private ArrayList<BtContacts> mContactsList = new ArrayList<BtContacts>();
	
	/**
	 * Result of the last getPBSearchList run; getPBSearchList() returns this same list.
	 */
	private ArrayList<BtContacts> mPBSearchList = new ArrayList<BtContacts>();
	
	/**
	 * Entries are "number,name" strings, at most 30 per search.
	 */
	private ArrayList<String> mSearchNumberList = new ArrayList<String>();
	
	/**************Call log*****************/
	private ArrayList<BtCallLog> mCallLogList = new ArrayList<BtCallLog>();
	
	/**
	 * These typed lists share BtCallLog objects with mCallLogList and keep the newest entry first,
	 * so removal uses object identity through remove(obj).
	 */
	private ArrayList<BtCallLog> mIncomingCallLogs = new ArrayList<BtCallLog>();
    private ArrayList<BtCallLog> mOutgoingCallLogs = new ArrayList<BtCallLog>();
    private ArrayList<BtCallLog> mMissedCallLogs = new ArrayList<BtCallLog>();
    
    
    /*
     * the Profile interface
     */
	public class profileListener implements BluetoothProfile.ServiceListener {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
		 	Log.i(TAG, "a2dp         onServiceConnected()");
			// The proxy is kept as an A2DP proxy whatever profile value is passed in.
			mA2dp = (BluetoothA2dp) proxy;
		}

		public void onServiceDisconnected(int profile) {
			Log.i(TAG, "onServiceDisconnected()");
		}
	}

	/**
	 * Reads the PIN from preferences on every call; a missing key or the stored text "null" falls
	 * back to 0000.
	 */
	private void BT_adjustPinCode() {
		SharedPreferences sharedata = mContext.getSharedPreferences(BT_SHAREFILE, 0);
		String tmpPin = sharedata.getString(BT_PINCODE,"null");
		if (tmpPin.equals("null")) {
			msPin = DEFAULT_PIN;
		}else {
			msPin = tmpPin;
		}
		if (DEBUG) Log.d(TAG,  "tmpPin PinCode:" + tmpPin + ", msPin:" + msPin);
	}

	

    /**
     * Set at ACC on. A hands-free disconnect that needs no reconnect then consumes the flag once
     * instead of disarming the loop, so the reconnect after ACC on is still tried.
     */
    private boolean mForceConnect = false;

    /**
     * Prevents a second talk-timer thread while one is counting; the thread clears it when the
     * call leaves state 6.
     */
    private boolean isTalkTimer = false;

    /**
     * Registered without a handler, so onReceive runs on the main thread, and each branch runs to
     * completion before the next broadcast.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Playback updates arrive often, so they are kept out of the debug log.
            if (DEBUG && !action.equals("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.action.ACTION_PLAYBACK_DATA_UPDATE")) {
                Log.d(TAG, "rev action:" + action);
            }
            // Null for adapter-level actions; only the device branches below use it.
            BluetoothDevice Device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                try {
                    // STATE_ON restores discoverable mode and starts the services, and on the
                    // first ACC power-up it also deletes every bond. STATE_OFF clears the manager
                    // reference so the getter fetches it again.
                    int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
                    Log.v(TAG, "ACTION_REV_BLUESTATE_CHANGED, btState: " + btState);
                    if (btState == BluetoothAdapter.STATE_ON) {
                        setScanMode(true);
                        mbBTonoff = true;
                        Log.v(TAG, "start atc service");
                        startAllService(mContext);

                        if (mAccFirstPower) {
                            deleteAllPairedDevice();
                        }
                    } else if (btState == BluetoothAdapter.STATE_OFF) {
                        mbBTonoff = false;
                        Log.v(TAG, "bluetooth is close");
                        mLocalBluetoothManager = null;
                        // The connection state is set to 1 here without a listener report; the
                        // next profile event or query sees the new value.
                        mbBluetoothState = 1;
                    }
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "ACTION_REV_BLUESTATE_CHANGED error");
                    e.printStackTrace();
                    return;
                }
            } else if (action.equals("android.bluetooth.profilemanager.action.DISABLE_PROFILES")) {
                // stop all profile services
                Log.d(TAG, "dev@20151125,ACTION_REV_PROFILE_DISABLE");
                // Stops every profile service started by startAllService.
                stopAllService(mContext);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                if (DEBUG) Log.d(TAG, "search start");
                // A new search starts with an empty result list. The bonded lists are reloaded if
                // either is empty, so bonded devices found during the search can be matched
                // against them.
                searchDeviceList.clear();
                if (pairedDeviceList.size() == 0 || mPairedDeviceList.size() == 0) {
                    getPairedDevice();
                }

                mbSearchDeviceTotal = 0;
                mbSearchState = 1;
                // Reports 1 and then 2 back to back, so the listener sees the start and the
                // running state.
                IBtDataListener.onBtDataListener(2, mbSearchState);

                mbSearchState = 2;
                IBtDataListener.onBtDataListener(2, mbSearchState);
                sendSearchstate();

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                if (DEBUG) Log.d(TAG, "search finish");
                // State 3 ends the search and lets the reconnect loop act again.
                mbSearchState = 3;
                IBtDataListener.onBtDataListener(2, mbSearchState);
                sendSearchstate();
            }
            /*
             * Found devices, include paired and unpaired.
             */
            else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                if (DEBUG) Log.d(TAG, "ACTION_REV_SEARCH_DEV, device name: " + Device.getName() + ", mbSearchState: " + mbSearchState);
                // 12 is the bonded value. An unbonded device is listed only if its name is known
                // and differs from its address; a device whose name equals its address is skipped.
                if (Device.getBondState() != 12) {
                    if (Device.getName() != null && Device.getAddress().equals(Device.getName()) == false) {
                        searchDeviceList.add(Device);
                        if (DEBUG) Log.d(TAG, "111 add-to-searchDeviceList  device name" + " " + Device.getName());
                    } else {
                        Log.e(TAG, "Device.getName() == (Device.getAddress(), not add");
                    }
                } else if (Device.getBondState() == 12) {
                    Log.v(TAG, "paired device name: " + Device.getName());

                    // A bonded device is added to each list only if its address is not there yet,
                    // so repeated reports do not create duplicates.
                    boolean exits = false;
                    for (int i = 0; i < pairedDeviceList.size(); i++) {
                        if (Device.getAddress().equals(
                                pairedDeviceList.get(i).getAddress())) {
                            exits = true;
                            break;
                        }
                    }
                    if (!exits) {
                        pairedDeviceList.add(Device);
                        Log.d(TAG, "222 add to pairedDeviceList,  device name "
                                + Device.getName());
                    }

                    if (Device.getAddress().equals(Device.getName()) == false) {
                        boolean isExist = false;
                        for (int i = 0; i < mPairedDeviceList.size(); i++) {
                            if (mPairedDeviceList.get(i).get(DEVICE_ADDRESS).equals(
                                    Device.getAddress())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(DEVICE_NAME, Device.getName());
                            map.put(DEVICE_ADDRESS, Device.getAddress());
                            mPairedDeviceList.add(map);
                        }
                    }
                    setConnectedTop();
                }
                // A report that arrives after the search has finished leaves the state at 3.
                if (mbSearchState != 3) {
                    if (DEBUG) Log.d(TAG, "search ing");
                    mbSearchState = 2;
                }
                IBtDataListener.onBtDataListener(2, mbSearchState);
                sendSearchstate();
            }
            /**
             * Get device name to update device list
             */
            else if (action.equals(BluetoothDevice.ACTION_NAME_CHANGED)) {
                int bondState = Device.getBondState();
                if (DEBUG) Log.d(TAG, "Device Name Changed ... device name " + Device.getName() + ", bondState: " + bondState);
                // Unbonded devices are appended on every name change. For bonded devices, the
                // stored object with the same address is replaced and the name in the map is
                // updated.
                if (bondState != 12) {
                    searchDeviceList.add(Device);
                    if (DEBUG) Log.d(TAG, "add-to-searchDeviceList");
                    mbSearchState = 2;
                    IBtDataListener.onBtDataListener(2, mbSearchState);
                    sendSearchstate();
                } else if (bondState == 12) {
                    for (int i = 0; i < pairedDeviceList.size(); i++) {
                        if (pairedDeviceList.get(i).getAddress().equals(Device.getAddress())
                                && Device.getName() != null && !Device.getName().isEmpty()) {
                            pairedDeviceList.remove(i);
                            pairedDeviceList.add(Device);
                            Log.d(TAG, "update to pairedDeviceList");
                            IBtDataListener.onBtDataListener(2, 2);
                            break;
                        }
                    }

                    for (int i = 0; i < mPairedDeviceList.size(); i++) {
                        if (mPairedDeviceList.get(i).get(DEVICE_ADDRESS).equals(
                                Device.getAddress())
                                && !Device.getAddress().equals(
                                        Device.getName())) {
                            mPairedDeviceList.get(i).put(DEVICE_NAME, Device.getName());
                            // Returns from onReceive once the map is updated, since no further
                            // report follows for a name change.
                            return;
                        }
                    }
                }
            } else if (action.equals("android.bluetooth.device.action.DISAPPEARED")) {
                if (DEBUG) Log.d(TAG, " ACTION_REV_SEARCH_DISAPPEARED ... ");
            } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {

                // The PAIRING_VARIANT extra decides the reply. 0 sends the stored PIN, 1 sends it
                // as a numeric passkey, 2 and 3 confirm without user input, 6 supplies out-of-band
                // data, and 4 and unknown values get no reply.
                int type = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT",
                        Integer.MIN_VALUE);
                Log.d(TAG, "Pairing req type " + Integer.toString(type));
                if (type == 0) {
                    BT_adjustPinCode();
                    Device.setPin(CachedBluetoothDevice.convertPinToBytes(msPin));
                } else if (type == 2) {
                    intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", Integer.MIN_VALUE);
                    Device.setPairingConfirmation(true);
                }
                else if (type == 3) {
                    Device.setPairingConfirmation(true);
                }
                else if (type == 1) {
                    BT_adjustPinCode();
                    CachedBluetoothDevice.setPasskey(Device,Integer.parseInt(msPin));
                }
                else if (type == 4) {
                    // nothing to do for this pairing variant
                }
                else if (type == 6) {
                        CachedBluetoothDevice.setRemoteOutOfBandData(Device);
                }
                else {
                    if (DEBUG) Log.e(TAG, "Incorrect pairing type received");
                }
            } else if (action.equals("com.autochips.bluetooth.BluetoothHfService.action.SRVICE_CREATED")) {
                // nothing to do when the HF service is created
            } else if (action.equals("com.autochips.bluetooth.hf.BluetoothHfUtility.action.callStateChange")) {
                // Maps the hands-free call state into mbCallState: 1 goes to 0, 2 to 5, 3 to 4 and
                // 4 to 6, as the log texts of each branch name them.
                int phoneCallState = intent.getIntExtra("com.autochips.bluetooth.hf.BluetoothHfUtility.extra.callState", 0);

                Log.d(TAG, "ACTION_REV_CALLSTATE_CHANGE2, phoneCallState " + phoneCallState);

                if (phoneCallState == 1) {

                    // Ending while still in state 5 means the call was never answered, so it is
                    // saved as missed unless the idle state came within 350 ms of the incoming
                    // one.
                    if (mbCallState == 5) {
                        mbCallState = 0;
                        if (System.currentTimeMillis() - mCallStsTick > 350) {//if user accept call, call state will change to incoming and then change to speaking.
                            if (dbHelper != null && msCallName.equals("unknow")) {
                                msCallName = dbHelper.getNameByNumFromDB(msCallNumber);
                            }
                            // The id is the current size of the combined list, so ids follow
                            // insertion order within this session.
                            int id = mlAllCallRecord.size();
                            String timeString = parseCallTime(System.currentTimeMillis());

                            Record recordTemp = new Record(id, msCallName, msCallNumber, null, timeString,
                                    (byte) 3, (byte) 4, null, null);
                            mlMissCallRecord.add(recordTemp);
                            mlAllCallRecord.add(recordTemp);
                            // Type 3 is the missed type of the system call log, while the internal
                            // record uses callType 4. Accepted calls map to 1 and 2, and dialed
                            // calls to 2 and 3, in the same way.
                            addCallLog(3, msCallNumber, msCallName);

                            if (dbHelper != null) {
                                dbHelper.addOneRecord(recordTemp);
                            }
                            addOneCallLog(id, msCallName, msCallNumber, timeString, 4);
                            Log.d(TAG, "save miss call record");
                        } else {
                            Log.d(TAG, "invalid call record");
                        }
                    }

                    // Every call end unmutes the mic, clears the number and name, cancels the
                    // pending delayed state report from the incoming branch, and sends a frame
                    // with the hung-up flag set.
                    AtcSettings.Audio.SetMicMute(false);
                    mbMicMuteState = false;
                    mbCallState = 0;
                    IBtDataListener.onBtDataListener(3, mbCallState);
                    msCallNumber = "unknow";
                    msCallName = "unknow";
                    if (DEBUG) Log.d(TAG, "CALL_STATE_INVALID === msCallNumber:" + msCallNumber);
                    mHandler.removeMessages(MSG_CALL_STATE);
                    sendCallState(true);
                    if(m_bIsBTState){
                        mHandler.removeMessages(MSG_PLAY_MUSIC);
                        mHandler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC, 1500L);
                    }

                } else if (phoneCallState == 3) {
                    // Clearing mbRecordState lets the number branch save exactly one dial record
                    // for this call.
                    mbRecordState = false;
                    mbCallState = 4;

                    // An active search or phonebook sync is stopped as soon as a call starts.
                    if (mbSearchState != 3) {
                        stopSearch();
                    }

                    if (mbPBSyncState == 1 || mbPBSyncState == 2) {
                        Log.i(TAG, "call state outgoing, stopPBSync");
                        stopPBSync();
                    }
                    mHandler.removeMessages(MSG_CALL_STATE);
                    mHandler.sendEmptyMessage(MSG_CALL_STATE);

                    IBtDataListener.onBtDataListener(3, mbCallState);
                    sendCallState(false);

                    // dialNumber stores the number before this state arrives, so it can be sent at
                    // once as a non-incoming number.
                    if (!msCallNumber.equals("unknow")) {
                        if (dbHelper != null) {
                            msCallName = dbHelper.getNameByNumFromDB(msCallNumber);
                        }
                        IBtDataListener.onBtDataListener(4, 0);
                        sendCallNumber(false, msCallNumber);
                    }
                } else if (phoneCallState == 2) {
                    // For incoming calls the state frame is delayed 500 ms. The number broadcast,
                    // which may arrive in between, has already filled the caller fields by then.
                    mCallStsTick = System.currentTimeMillis();
                    Log.d(TAG, "CALLSTATE_INCOMING=====mbCallState:" + mbCallState);
                    mbRecordState = false;
                    mbCallState = 5;

                    if (mbSearchState != 3) {
                        stopSearch();
                    }

                    if (mbPBSyncState == 1 || mbPBSyncState == 2) {
                        Log.i(TAG, "call state incoming, stopPBSync");
                        stopPBSync();
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_CALL_STATE, 500);

                    IBtDataListener.onBtDataListener(3, mbCallState);
                } else if (phoneCallState == 4) {

                    // An accepted call is saved only when the number is known and the previous
                    // state was 5, so an outgoing call that is answered does not become an
                    // accepted record.
                    if (!msCallNumber.equals("unknow")) {
                        mTalkingStartTime = System.currentTimeMillis();
                        if (DEBUG) Log.d(TAG, "CALLSTATE_SPEAKING=====mbCallState:" + mbCallState + ", mTalkingStartTime: " + mTalkingStartTime);
                        // save record
                        if (mbCallState == 5) {

                            int id = mlAllCallRecord.size();
                            String timeString = parseCallTime(System.currentTimeMillis());

                            Record recordTemp = new Record(id, msCallName, msCallNumber, null, timeString,
                                    (byte) 2, (byte) 2, null, null);
                            mlAcceptCallRecord.add(recordTemp);
                            mlAllCallRecord.add(recordTemp);
                            addCallLog(1, msCallNumber, msCallName);

                            if (dbHelper != null) {
                                dbHelper.addOneRecord(recordTemp);
                            }
                            addOneCallLog(id, msCallName, msCallNumber, timeString, 2);
                            Log.d(TAG, "ACTION_REV_CALLSTATE_CHANGE2: save accept call record");

                        }
                    } else {
                        if (DEBUG) Log.d(TAG, "CALLSTATE_SPEAKING === msCallNumber unknow");
                    }

                    mbCallState = 6;
                    IBtDataListener.onBtDataListener(3, mbCallState);
                    // The talk thread counts seconds from zero while the state stays 6;
                    // isTalkTimer stops a second thread from starting.
                    if (!isTalkTimer) {
                        createTalkThread();
                    }

                    mHandler.sendEmptyMessage(MSG_CALL_STATE);
                }
            }
            /*
             * receive connected phone number. update name and number.
             */
            else if (action.equals("com.autochips.bluetooth.hf.BluetoothHfAtHandler.action.PHONE_NUMBER_CHANGED")) {
                String remotePhoneNumber =
                        intent.getStringExtra("com.autochips.bluetooth.hf.BluetoothHfAtHandler.extra.EXTRA_NEW_PHONE_NUMBER");
                Log.v(TAG, "ACTION_REV_CALLNUMBER_CHANGE, remotePhoneNumber: " + remotePhoneNumber);
                if (remotePhoneNumber != null && !remotePhoneNumber.isEmpty()) {
                    Log.e(TAG, "call number callstate   "
                            + getBluetoothHfAdapter().Bluetooth_Hf_GetCallState()
                            + " callsetup " + getBluetoothHfAdapter().Bluetooth_Hf_GetCallsetupValue());

                    // A number while idle means a call was already running when the phone
                    // connected. The hands-free call state and call-setup pairs are mapped: (4,0)
                    // becomes talking, (2,1) incoming, and (3,3) or (3,2) outgoing.
                    if (mbCallState == 0) {
                        if (getBluetoothHfAdapter().Bluetooth_Hf_GetCallState() == 4
                                && getBluetoothHfAdapter().Bluetooth_Hf_GetCallsetupValue() == 0) {
                            mbCallState = 6;
                            mTalkingStartTime = System.currentTimeMillis();
                            mTalkIngTime = 0;
                            IBtDataListener.onBtDataListener(3,
                                    mbCallState);
                            Log.d(TAG, "talking when connect,  mTalkingStartTime: "
                                    + mTalkingStartTime);
                        } else if (getBluetoothHfAdapter().Bluetooth_Hf_GetCallState() == 2
                                && getBluetoothHfAdapter().Bluetooth_Hf_GetCallsetupValue() == 1) {
                            mbCallState = 5;
                            Log.d(TAG,
                                    "getBluetoothHfAdapter().Bluetooth_Hf_GetCallState() == 2");
                            IBtDataListener.onBtDataListener(3,
                                    mbCallState);

                        } else if (getBluetoothHfAdapter().Bluetooth_Hf_GetCallState() == 3
                                && getBluetoothHfAdapter().Bluetooth_Hf_GetCallsetupValue() == 3) {
                            mbCallState = 4;
                            IBtDataListener.onBtDataListener(3,
                                    mbCallState);
                        } else if (getBluetoothHfAdapter().Bluetooth_Hf_GetCallState() == 3
                                && getBluetoothHfAdapter().Bluetooth_Hf_GetCallsetupValue() == 2) {
                            mbCallState = 4;
                            IBtDataListener.onBtDataListener(3,
                                    mbCallState);
                        }
                        mHandler.sendEmptyMessage(MSG_CALL_STATE);
                    }

                    msCallNumber = remotePhoneNumber;
                    if (dbHelper != null) {
                        msCallName = dbHelper.getNameByNumFromDB(msCallNumber);
                    }

                    // Saves the dial record once per outgoing call; the outgoing and incoming
                    // branches reset mbRecordState.
                    if (mbCallState == 4 && mbRecordState == false) {
                        mbRecordState = true;
                        //save dial call record
                        Log.d(TAG, "save dial call record, name: " + msCallName);

                        int id = mlAllCallRecord.size();
                        String timeString = parseCallTime(System.currentTimeMillis());

                        Record recordTemp = new Record(id, msCallName, msCallNumber, null, timeString,
                                (byte) 4, (byte) 3, null, null);
                        mlDialCallRecord.add(recordTemp);
                        mlAllCallRecord.add(recordTemp);

                        addCallLog(2, msCallNumber, msCallName);

                        if (dbHelper != null) {
                            dbHelper.addOneRecord(recordTemp);
                        }
                        addOneCallLog(id, msCallName, msCallNumber, timeString, 3);
                    }
                    // Every non-empty number is persisted here, incoming ones included, and
                    // getLastDialNumber reads this value back.
                    SharedPreferences preferences = mContext
                            .getSharedPreferences(BT_SHAREFILE,
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(BT_LASTDIAL_NUMBER, msCallNumber);
                    editor.commit();

                    if (DEBUG) Log.d(TAG, "call number: " + msCallNumber + ", msCallName: " + msCallName);

                    IBtDataListener.onBtDataListener(4, 0);
                    // The frame is marked incoming only while the state is 5; sendCallInfo follows
                    // with the name and number lengths.
                    sendCallNumber(mbCallState == 5, msCallNumber);
                    sendCallInfo();
                } else {
                    Log.e(TAG, "call number is null!!!");
                }
            } else if (action.equals("com.autochips.bluetooth.BtDialPadActivity.action.BLUETOOTH_HF_CONNECT_FINISH")) {
                Log.e(TAG, "ACTION_BLUETOOTH_HF_CONNECT_FINISH");
            } else if (action.equals("android.bluetooth.profilemanager.action.PROFILE_CHANGED")) {
                LocalBluetoothProfileManager.BTProfile profile = (LocalBluetoothProfileManager.BTProfile) intent
                        .getSerializableExtra("android.bluetooth.profilemanager.extra.ATCPROFILE");
                int profilestate = -1;
                try {
                    // If the state extra is missing, the default 2 is used and treated as a
                    // disconnect.
                    profilestate = intent.getIntExtra("android.bluetooth.profilemanager.extra.EXTRA_NEW_STATE",
                            2);
                    Log.d(TAG, " profile name " + profile.toString() + " profilestate " + profilestate);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "ACTION_REV_PROFILE_UPDATE error");
                    e.printStackTrace();
                    return;
                }

                // Hands-free states: 1 connected, 2 disconnected, 3 connecting. 11 fetches the
                // adapters again and 13 closes the hands-free adapter.
                if (profile.equals(LocalBluetoothProfileManager.BTProfile.Bluetooth_HF)) {
                    Log.d(TAG, "profile hf  profilestate " + profilestate);
                    String addr = intent.getStringExtra("device_addr");

                    if (profilestate == 1) {
                        if (DEBUG) Log.i(TAG, "111 hf connected ");
                        mbBondState = 3;
                        mbBluetoothState = 3;

                        // A phone other than the remembered one wipes the phonebook and call data
                        // in memory, in database tables 1 to 5, in the system call log and in the
                        // last dialed number. The remembered address starts as "null", so the
                        // first connection after a reset wipes as well.
                        if (!msLastConnectAddr.equals(addr)) {
                            Log.v(TAG, "phone is change, clear record");
                            mbPBSyncState = 0;
                            mDownloadedNum = 0;
                            mlPBrecord.clear();
                            mlDialCallRecord.clear();
                            mlMissCallRecord.clear();
                            mlAcceptCallRecord.clear();
                            mlAllCallRecord.clear();

                            mPBSearchList.clear();
                            IBtDataListener.onBtDataListener(9, 3);
                            mSearchNumberList.clear();
                            IBtDataListener.onBtDataListener(20, 3);

                            mContactsList.clear();
                            mCallLogList.clear();

                            deleteAllAndCallLog();
                            if (dbHelper != null) {
                                dbHelper.deleteAllRecord((byte) 1);
                                dbHelper.deleteAllRecord((byte) 4);
                                dbHelper.deleteAllRecord((byte) 3);
                                dbHelper.deleteAllRecord((byte) 2);
                                dbHelper.deleteAllRecord((byte) 5);
                            }

                            IBtDataListener.onBtDataListener(1, 4);

                            SharedPreferences preferences =
                                    mContext.getSharedPreferences(BT_SHAREFILE,
                                            Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(BT_LASTDIAL_NUMBER, "unknow");
                            editor.commit();
                        }

                        // remember the address of the connected device
                        mHfConnectedDeviceAddr = addr;
                        // The remembered address is replaced and persisted below, so the next
                        // power-on reconnects to this phone and the new-phone wipe does not repeat
                        // for it.
                        msLastConnectAddr = addr;

                        mbConnectDeBluetoothDevice = getLocalBluetoothManager()
                                .getBluetoothAdapter().getRemoteDevice(mHfConnectedDeviceAddr);

                        SharedPreferences preferences = context.getSharedPreferences(
                                BT_SHAREFILE, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(BT_LASTCONNECT_ADDR, addr);
                        editor.commit();

                        // Empty lists are seeded with the connected device so the connected-name
                        // query has an entry at index 0.
                        if (pairedDeviceList.size() == 0) {
                            pairedDeviceList.add(mbConnectDeBluetoothDevice);
                        }
                        if (mPairedDeviceList.size() == 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(DEVICE_NAME, mbConnectDeBluetoothDevice.getName());
                            map.put(DEVICE_ADDRESS, mbConnectDeBluetoothDevice.getAddress());
                            mPairedDeviceList.add(map);
                        }

                        setConnectedTop();
                        if (mHandler.hasMessages(8)) {
                        }
                        // Connecting removes the 35-second bond timeout.
                        mHandler.removeMessages(8);
                        // ACC went off while the connect was in progress, so the new link is
                        // dropped at once.
                        if (acc_off == true) {
                            disconnectDevice();
                            acc_off = false;
                        }
                        if (mbConnectDeBluetoothDevice != null && DEBUG) {
                            Log.d(TAG, "device is connected, name " + mbConnectDeBluetoothDevice.getName());
                        }

                        IBtDataListener.onBtDataListener(5, mbBluetoothState);
                        sendDeviceName();
                        mBtAddr = addr;
                        // A2DP sink and AVRCP are connected one second after hands-free, using the
                        // address saved just above.
                        mHandler.sendEmptyMessageDelayed(MSG_A2DP_SINK, 1000);

                        IBtDataListener.onBtDataListener(10, 0);

                    } else if (profilestate == 2) {

                        // Only a drop from the connected state is judged. When the stack asks for
                        // a reconnect the loop stays armed; otherwise a pending ACC-on force flag
                        // is spent, or the loop is disarmed.
                        if(getBluetoothHfAdapter()!=null && mbBluetoothState == 3){
                            if(getBluetoothHfAdapter().Bluetooth_Hf_isReconnectNeeded()){
                                Log.v(TAG, "hf disconnect by distance, need auto connect");
                                mNeedCheckConnect = true;
                            }
                            else{
                                Log.v(TAG, "hf disconnect not by distance, do not need connect, mForceConnect: " + mForceConnect);
                                if(mForceConnect){
                                    mForceConnect = false;
                                }
                                else {
                                    mNeedCheckConnect = false;
                                }
                            }
                        }
                        mbBluetoothState = 1;
                        if (DEBUG) Log.i(TAG, "hf disconnected ");
                        IBtDataListener.onBtDataListener(5, mbBluetoothState);
                        // Indicators, caller fields and ID3 text are cleared so nothing from the
                        // last phone stays on screen.
                        resetSignalAndBattchg();

                        msCallNumber = "unknow";
                        msCallName = "unknow";

                        mMediaTitle = "";
                        mMediaArtist = "";
                        mMediaAlbum = "";

                    } else if (profilestate == 3) {
                        mbBluetoothState = 2;
                        if (DEBUG) Log.i(TAG, "hf connecting ");
                        IBtDataListener.onBtDataListener(5, mbBluetoothState);
                    } else if (profilestate == 11) {
                        mLocalBluetoothManager = LocalBluetoothManager
                                .getInstance(mContext);
                        mBluetoothHfAdapter = BluetoothHfAdapter
                                .getInstance(mContext);
                    } else if (profilestate == 13) {
                        if(getBluetoothHfAdapter() != null){
                            try {
                                mBluetoothHfAdapter.close();
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "mBluetoothHfAdapter.close error!!!");
                                e.printStackTrace();
                            } finally {
                                mBluetoothHfAdapter = null;
                            }
                        }
                    }
                    // Each hands-free event restarts a 300 ms timer. For example, state 3 followed
                    // by state 1 within 100 ms sends one connection frame with the final value 3.
                    mHandler.removeMessages(MSG_CONN_STATE);
                    mHandler.sendEmptyMessageDelayed(MSG_CONN_STATE, 300);
                } else if (profile.equals(LocalBluetoothProfileManager.BTProfile.Bluetooth_AVRCP_CT)) {
                    Log.d(TAG, "profile avrcp ct  profilestate:" + Integer.toString(profilestate));

                    // 11 only creates the AVRCP manager instance; 13 closes it only while the
                    // AVRCP service is running.
                    if (profilestate == 11) {
                        BluetoothAvrcpCtPlayerManage
                                .getInstance(mContext);
                        Log.d(TAG, "profile avrcp enable");
                    } else if (profilestate == 13) {
                        Log.d(TAG, "profile avrcp disable");

                        if (BluetoothAvrcpCtPlayerManage.
                                getInstance(mContext) != null) {
                            if (isHkServerRuning("com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtService")) {
                                try {
                                    BluetoothAvrcpCtPlayerManage
                                            .getInstance(mContext).close();
                                } catch (IllegalArgumentException e) {
                                    Log.e(TAG, "BluetoothAvrcpCtPlayerManage.close error!!!");
                                    e.printStackTrace();
                                }
                            }

                        }

                    } else if (profilestate == 1) {
                        Log.d(TAG, "profile avrcp connect");
                    }

                } else if (profile.equals(LocalBluetoothProfileManager.BTProfile.Bluetooth_PBAP_Client)) {
                    // 11 fetches the phonebook service again and 13 closes it. The finally block
                    // clears the reference even when close throws and the branch returns.
                    if (profilestate == 11) {
                        mPBSyncService = PBSyncManager.getInstance(mContext);
                    } else if (profilestate == 13) {
                        if(mPBSyncService != null){
                            try{
                                mPBSyncService.close();
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "mPBSyncService.close error!!!");
                                e.printStackTrace();
                                return;
                            } finally {
                                mPBSyncService = null;
                            }
                        }
                    }
                } else if (profile.equals(LocalBluetoothProfileManager.BTProfile.Bluetooth_A2DP_SINK)) {

                    Log.d(TAG, "profile a2dp profilestate:" + Integer.toString(profilestate));
                    // A2DP states: 1 connected, which also starts a search deferred for music; 15
                    // playing, which reports once and sends play frame 0x0a; 2 disconnected.
                    if(profilestate == 1){
                        Log.d(TAG, "profile a2dp is connected");
                        Log.d(TAG, "profile a2dp is pause1");
                        if (search_stop_music) {
                            search_stop_music = false;
                            if (DEBUG) Log.d(TAG, "startSearchDevice  ");
                            if (getLocalBluetoothManager() != null) {
                                mNeedCheckConnect = false;
                                searchDeviceList.clear();
                                mLocalBluetoothManager.getBluetoothAdapter().startDiscovery();
                                if (DEBUG) Log.d(TAG, "startSearchDevice done ");
                            }
                        }
                        mbMusicState = 0;
                        IBtDataListener.onBtDataListener(6, getMusicState());
                    }
                    else if (profilestate == 15){
                        Log.d(TAG, "profile a2dp is playing");
                        if(mbMusicState != 1){
                            mbMusicState = 1;
                            IBtDataListener.onBtDataListener(6, getMusicState());
                            sendPlayState((byte)0x0a);
                        }
                    }
                    else if(profilestate == 2){
                        Log.d(TAG, "profile a2dp is disconnected");
                        Log.d(TAG, "profile a2dp is pause0");
                        if(mbMusicState != 0){
                            mbMusicState = 0;
                            IBtDataListener.onBtDataListener(6, getMusicState());
                        }
                    }

                }
            }
            /*
             * link to the remote device dropped: disconnect it
             */
            else if (action.equals("android.bluetooth.adapter.action.LINK_MODE_CHANGED")) {
                int linkMode = intent
                        .getIntExtra("android.bluetooth.adapter.extra.LINK_MODE", 0);

                // Mode 0 while connected stops the phonebook sync and disconnects the remembered
                // device directly. mbConnectDeBluetoothDevice is kept, so the reconnect loop can
                // bring the phone back.
                if (linkMode == 0 && mbBluetoothState == 3 && mbConnectDeBluetoothDevice != null) {
                    if(mPBSyncService != null){
                        stopPBSync();
                    }
                    CachedBluetoothDevice cachedDevice =
                            CachedBluetoothDevice.getCachedDevice(mContext, mbConnectDeBluetoothDevice);
                    cachedDevice.disconnect();
                }

            } else if (action.equals("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.action.ACTION_PLAYBACK_DATA_UPDATE")) {
                byte play_status = intent
                        .getByteExtra("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.extra.PLAYBACK_STATUS", (byte) 0x00);
                // Playing byte 1 sets the music state; any other value stops it, and a stop after
                // playing also starts a search that was waiting for the music to pause.
                if (play_status == (byte) 0x01) {
                    Log.d("a2dp", "ACTION_REV_PLAYBACK_DATA_UPDATE, PLAYING");
                    mbMusicState = 1;
                    IBtDataListener.onBtDataListener(6, getMusicState());
                } else {
                    Log.d("a2dp", "ACTION_REV_PLAYBACK_DATA_UPDATE, STOPPED");
                    if(mbMusicState == 1){
                        mbMusicState = 0;
                        IBtDataListener.onBtDataListener(6, getMusicState());
                        if (search_stop_music) {
                            search_stop_music = false;
                            if (DEBUG) Log.d(TAG, "a2dp playing, stop search");
                            if (getLocalBluetoothManager() != null) {
                                mNeedCheckConnect = false;
                                searchDeviceList.clear();
                                mLocalBluetoothManager.getBluetoothAdapter().startDiscovery();
                                if (DEBUG) Log.d(TAG, "a2dp playing, stop search done ");
                            }
                        }
                    }

                }

            } else if (action.equals("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.action.ACTION_MEDIA_DATA_UPDATE")) {
                mMediaTitle = intent.getStringExtra("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.extra.MEDIA_TITLE");
                mMediaArtist = intent.getStringExtra("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.extra.MEDIA_ARTIST");
                mMediaAlbum = intent.getStringExtra("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.extra.MEIDA_ALBUM");
                Log.v(TAG, "ACTION_MEDIA_DATA_UPDATE, mMediaTitle: " + mMediaTitle + ", mMediaArtist: "
                        + mMediaArtist + ", mMediaAlbum: " + mMediaAlbum);

                // Listener code 12 announces new media data before the three ID3 frames are sent.
                IBtDataListener.onBtDataListener(12, 0);
                sendID3Title();
                sendID3Artist();
                sendID3Album();
            } else if (action.equals("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.startdownload_position")) {
                int iDownloadPath = intent.getIntExtra(
                        "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.extra.pbsync_folder",
                        8);
                // Events for another folder are ignored; an event without the extra defaults to 8
                // and is ignored too while the path is 2.
                if (iDownloadPath != mDownloadPath) {
                    return;
                }
                int downLoadNum = intent.getIntExtra("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.extra.pbsync_start_position", 0);
                Log.v(TAG, "ACTION_REV_PB_DOWNLOAD_POSITION, downLoadNum: " + downLoadNum);
            } else if (action.equals("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_finish")) {
                mIsDownFinish = true;
                // The save is delayed 1.5 s so a pending one-step update can fetch the last
                // records first. Either that update or MSG_SAVE_PB then saves once.
                mHandler.sendEmptyMessageDelayed(MSG_SAVE_PB, 1500);
            } else if (action.equals("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_onestep")) {
                int iDownloadPath = intent.getIntExtra(
                        "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.extra.pbsync_folder",
                        8);
                if (iDownloadPath != mDownloadPath) {
                    return;
                }
                int iOneStepCount = intent.getIntExtra(
                        "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.extra.pbsync_onestep_count", 0);
                Message msg = mHandler.obtainMessage();
                // What 1 is MSG_PB_UPDATE. The count is passed in arg1, but the handler asks the
                // service for the record count again.
                msg.what = 1;
                msg.arg1 = iOneStepCount;
                mHandler.sendMessage(msg);
            } else if (action.equals("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_stop")) {
                if (DEBUG) Log.d(TAG, "PB down is stop");
                // State 6 marks a stopped download; savepb still stores the records that arrived,
                // and MSG_PB_FINISH keeps the state at 6.
                mbPBSyncState = 6;
                IBtDataListener.onBtDataListener(1, mbPBSyncState);
                savepb();
            } else if (action.equals("com.autochips.bluetooth.BluetoothHfService.action.SCO_STATE_CHANGED")) {
                int ScoState = intent.getIntExtra(
                        "com.autochips.bluetooth.BluetoothHfService.extra.EXTRA_NEW_SCO_STATE", 0);
                // SCO down means the audio is on the phone, reported as 0; SCO up means it is in
                // the car, reported as 1.
                if (ScoState == 0) {
                    if (DEBUG) Log.i(TAG, "bt sco disconnect , Audio From Phone");
                    mbIsCurrentAudioOutputFromAG = true;

                    IBtDataListener.onBtDataListener(7, 0);
                } else {
                    if (DEBUG) Log.i(TAG, "bt sco connect , Audio From Car");
                    mbIsCurrentAudioOutputFromAG = false;
                    IBtDataListener.onBtDataListener(7, 1);
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                deviceToConnect = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                // A new bond adds the device to both bonded lists if it is missing and removes it
                // from the search results. If nothing is connected, a connect follows after 1 s,
                // and a timeout report after 35 s unless hands-free connects first.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    if (DEBUG) Log.d(TAG, "device is bonded, to connect this device");

                    if (pairedDeviceList.size() == 0 || mPairedDeviceList.size() == 0) {
                        getPairedDevice();
                    }
                    boolean exist = false;
                    for (int k = 0; k < pairedDeviceList.size(); k++) {
                        if (pairedDeviceList.get(k).getAddress().equals(Device.getAddress())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        pairedDeviceList.add(Device);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(DEVICE_NAME, Device.getName());
                        map.put(DEVICE_ADDRESS, Device.getAddress());
                        mPairedDeviceList.add(map);
                        Log.v(TAG, "add to mPairedDeviceList, name: " + Device.getName() + ", address: " + Device.getAddress());
                    }
                    for (int j = 0; j < searchDeviceList.size(); j++) {
                        if (searchDeviceList.get(j).getAddress().equals(Device.getAddress())) {
                            if (DEBUG)
                                Log.d(TAG, "<BOND_BONDED> remove searchDeviceList " + j + " addr:" + searchDeviceList.get(j).getAddress() + " name:" + searchDeviceList.get(j).getName());
                            searchDeviceList.remove(j);
                            break;
                        }
                    }
                    setConnectedTop();

                    mnBondState = 3;
                    IBtDataListener.onBtDataListener(8, mnBondState);

                    if (mbBluetoothState == 1) {
                        Log.d(TAG, "CONNECT_PARIDIVICE   1000, device name: " + deviceToConnect.getName());
                        if (mHandler.hasMessages(8)) {
                        }
                        mHandler.removeMessages(8);
                        mHandler.sendEmptyMessageDelayed(7, 1000);
                        mHandler.sendEmptyMessageDelayed(8, 35000);
                    }
                    sendBondState();
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    // A bond removal cancels any pending connect timeout.
                    if (DEBUG) Log.d(TAG, "device is remove bond");
                    mnBondState = 0;
                    IBtDataListener.onBtDataListener(8, mnBondState);
                    mHandler.removeMessages(8);

                } else if (bondState == BluetoothDevice.BOND_BONDING) {
                    // The bonding device is kept so removeBond can cancel the bond later.
                    mbondedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(TAG, "mbondedDevice ======= " + mbondedDevice.getName());
                    if (DEBUG) Log.d(TAG, "device is bondeding");
                    mnBondState = 1;
                    IBtDataListener.onBtDataListener(8, mnBondState);

                }
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.d(TAG, ".........boot completed");
            } else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
                Log.d(TAG, "ACTION_REV_SCAN_MODE_CHANGED... mode=" + mode);
                // Whenever the scan mode drops to connectable only, discoverable mode is requested
                // again.
                if (mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
                    Log.d(TAG, "ACTION_REV_SCAN_MODE_CHANGED scan mode is changed...mode is 21");
                    setScanMode(true);
                }
            } else if (action.equals("com.autochips.bluetooth.hf.BluetoothHfAtHandler.action.INDICATORCONTROL_CHANGED")) {
                mSignal = intent.getIntExtra("com.autochips.bluetooth.hf.BluetoothHfAtHandler.extra.EXTRA_NEW_SIGNAL", -1);
                mBattchg = intent.getIntExtra("com.autochips.bluetooth.hf.BluetoothHfAtHandler.extra.EXTRA_NEW_BATTCHG", -1);
                mService = intent.getIntExtra("com.autochips.bluetooth.hf.BluetoothHfAtHandler.extra.EXTRA_NEW_SERVICE", -1);
                mRoam = intent.getIntExtra("com.autochips.bluetooth.hf.BluetoothHfAtHandler.extra.EXTRA_NEW_ROAM", -1);
                Log.e(TAG, "mSignal =" + mSignal);
                Log.e(TAG, "mBattchg =" + mBattchg);
                // Signal and battery are capped at 5. A missing extra keeps -1.
                mSignal = (mSignal > 5 ? 5 : mSignal);
                mBattchg = (mBattchg > 5 ? 5 : mBattchg);

                IBtDataListener.onBtDataListener(10, 0);
            }
        }
    };

	/**
	 * Created when the object is built, so it runs on that thread's looper and handles one message
	 * at a time.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PLAY_MUSIC: // play music
					Log.d(TAG, "MSG_PLAY_MUSIC");
					musicPlay();
					break;
				case MSG_CALL_STATE: // incoming call
					sendCallState(false);
					break;
				case MSG_DISCONNECT_DEVICE: // disconnect device
					musicPause();
					disconnectDevice();
					break;
				case MSG_PB_UPDATE:
					// Ignored while disconnected; records are taken only from the connected
					// device.
					if (!isBtConnected()) {
						Log.w(TAG, "MSG_PB_UPDATE, bt is not connected");

					} else {
						// iRecnt is the number of records the service holds so far. The fetch
						// starts at mDownloadedNum, so each step appends only the new tail, and
						// mDownloadedNum then moves to iRecnt.
						int iRecnt = mPBSyncService.GetRecCnt(mbConnectDeBluetoothDevice.getAddress(), mDownloadPath);
						if (DEBUG)
							Log.d(TAG, "ing mDownloadedNum start, iRecnt: " + iRecnt);
						List<PBRecord> lRecord = new ArrayList<PBRecord>();
						mPBSyncService.GetRecord(mDownloadPath, mDownloadedNum, iRecnt, lRecord);
						// Stops once the list grows past iRecnt, which keeps a repeated step from
						// overfilling it.
						for (int i = 0; i < lRecord.size() && mlPBrecord.size() <= iRecnt; i++) {
							int id = mlPBrecord.size();
							String name = lRecord.get(i).getName();
							// Element 0 of the pinyin result is stored as initial, element 1 as
							// jianxie and element 2 as first; search and letter lookup read these
							// fields.
							String[] pyArray = MyPinyinHelper.getPinYin(name);
							String initial = pyArray[0];
							String jianxie = pyArray[1];
							String first = pyArray[2];
							Record recordTemp = new Record(id, name, lRecord.get(i).getNumber(), initial, null,
									(byte) 1, (byte) 0, jianxie,first);
							mlPBrecord.add(recordTemp);
						}
						mDownloadedNum = iRecnt;
						if (DEBUG)
							Log.d(TAG, "ing mDownloadedNum end, lRecord.size(): " + lRecord.size() + ", mDownloadedNum: " + mDownloadedNum
									+ ", mlPBrecord.size: " + mlPBrecord.size() + ", mIsDownFinish: " + mIsDownFinish);
						// While the finish flag is unset, the step reports progress state 2. If
						// the finish broadcast came first, this step runs the save.
						if (!mIsDownFinish) {
							mbPBSyncState = 2;
							IBtDataListener.onBtDataListener(1, mbPBSyncState);
						} else {
							mIsDownFinish = false;
							savepb();
						}
					}
					break;
					case MSG_PB_FINISH: // phone book download finished
						if (DEBUG)
							Log.d(TAG, "PB finish start " );

						// Rebuilds the merged contacts from table 1. For every project ID but one,
						// mlPBrecord is also reloaded so record ids match the database rows.
						readContacts();
						if (!Custom.getInstance().getProjectID().equals("BD6031")) {
						if(dbHelper!=null)
						{
							Cursor c = dbHelper.select((byte) 1);
							mlPBrecord.clear();
							while(c.moveToNext()) {
								int id = c.getInt(0);
								Record rd=new Record(id,c.getString(1),c.getString(2),c.getString(3),c.getString(4),
										(byte) 1 ,(byte) 0,c.getString(5),c.getString(6));
								mlPBrecord.add(rd);
							}
							c.close();
						}
						}
						if (DEBUG)Log.d(TAG, " PB finish end Total " + "mDownloadedNum: " + mDownloadedNum+", mbPBSyncState: " + mbPBSyncState);
						// A stopped download keeps state 6; otherwise state 3 marks the phonebook
						// as ready for search.
						if (mbPBSyncState != 6){
							mbPBSyncState = 3;
							IBtDataListener.onBtDataListener(1, mbPBSyncState);
						}
						break;
				case MSG_POWERON_READDB: // read the database at power on
						if (DEBUG)Log.d(TAG, "power on read database");
						// Loads contacts, call logs, the phonebook and call records from the
						// database in one pass; for one project ID the record lists are left as
						// they are.
						readContacts();
						readCallLog();
						if (!Custom.getInstance().getProjectID().equals("BD6031")) {
						mlPBrecord.clear();
						if(dbHelper!=null)
						{
							Cursor c = dbHelper.select((byte) 1);
							while(c.moveToNext()) {
								int id = c.getInt(0);
								Record rd=new Record(id,c.getString(1),c.getString(2),c.getString(3),c.getString(4),
										(byte) 1 ,(byte) 0,c.getString(5),c.getString(6));
								mlPBrecord.add(rd);
							}
							c.close();
						}
						if(dbHelper!=null)
						{
							Cursor c=null;
							c = dbHelper.select((byte) 5);
							while(c.moveToNext()) {
								int id = c.getInt(0);
								// Column 5 holds the callType, which decides the typed list: 4
								// missed, 3 dialed, 2 accepted.
								byte callType = (byte) c.getInt(5);
								Record rd=new Record(id,c.getString(1),c.getString(2),c.getString(3),c.getString(4),
										(byte) 5 ,callType,null,null);
								if (DEBUG)
									Log.d(TAG, "read all call database, callType: " + callType);
								mlAllCallRecord.add(rd);

								// 4: missed, 3: dialed, 2: accepted
								if (callType == 4) {
									mlMissCallRecord.add(rd);
								} else if (callType == 3) {
									mlDialCallRecord.add(rd);
								} else if (callType == 2) {
									mlAcceptCallRecord.add(rd);
								}
							}
							c.close();
						}
						}
						if (DEBUG)
							Log.d(TAG, "power on read database  done");
						break;
					case MSG_STARTSEARCHPHONEBOOK: // phone book search
						String key;
						// An empty word ends the search with state 3 at once. Otherwise code 9
						// goes out as 1 before the database search and as 3 after it.
						if (mSearchWord.length() == 0) {
							Log.d(TAG, "mSearchWord is null");
							mSearch_state = 3;
							IBtDataListener.onBtDataListener(9,mSearch_state);
							break;
						} else {
							if(dbHelper!=null) {
								IBtDataListener.onBtDataListener(9, 1);
								key = mSearchWord;
								Log.d(TAG, "serach word " + key);
								dbHelper.searchIdByjianxie(key);
								mSearch_state = 3;
								IBtDataListener.onBtDataListener(9,mSearch_state);
								Log.d(TAG, "searchbooktotal " + getSearchBookTotal());
								for (int i = 0; i < getSearchBookTotal(); i++)
									Log.d(TAG, "searchbook " + getSearchBookName(i));
							}
							break;
						}
				// Delayed connect for deviceToConnect, posted by the bonded branch.
				case 7: // delayed connect
					Log.d("jdoe","CONNECT_PARIDIVICE+++++");
					connectDevice(deviceToConnect);
					break;
				// Reached 35 s after bonding if hands-free never connected; bond state 2 is
				// reported.
				case 8: // connect timeout
					Log.d("jdoe", "CONNECT_PARIDIVICE^^^^^^^chaoshi");
					mnBondState = 2;
					IBtDataListener.onBtDataListener(8, mnBondState);
					break;
				case 9: // indicator control changed
					Log.d("jdoe","INDICATORCONTROL_CHANGED,5000");
					break;
				case MSG_VOICE_CMD: // voice command
					handleVoiceCmd(msg.arg1, (String)msg.obj);
					break;
				// The key has already been lowercased by searchPBList.
				case MSG_SEARCH_PB_EX: // phone book search list
					key = (String)msg.obj;
					getPBSearchList(key);
					break;
				case MSG_SEARCH_PB: // phone book search by key
					searchPB((String) msg.obj);
					break;
				case MSG_DELETE_ALL_PAIRED_DEVICE: // delete all paired devices
					// Index i steps back after each removal so the next device moves into the same
					// slot. The connected device is kept. Each pass sleeps 300 ms on the handler
					// thread, so three devices hold it for about 900 ms.
					if (pairedDeviceList != null && pairedDeviceList.size() > 0) {
						for (int i = 0; i < pairedDeviceList.size(); i++) {
							BluetoothDevice device = getPairedDevice(i);
							if (mbConnectDeBluetoothDevice == device && mbBluetoothState == 3) {
								Log.e(TAG, "deleteAllPairedDevice,  mbConnectDeBluetoothDevice == device, do not delete");
							} else {
								CachedBluetoothDevice.removeBond(device);
								pairedDeviceList.remove(i);
								for (int k = 0; k < mPairedDeviceList.size(); k++) {
									if (device.getAddress().equals(mPairedDeviceList.get(k).get(DEVICE_ADDRESS))) {
										mPairedDeviceList.remove(k);
										break;
									}
								}
								i--;
							}
							try {
								Thread.sleep(300);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						Log.e(TAG, "ERROR, deleteAllPairedDevice  pairedDeviceList is null");
					}
					break;
				case MSG_CREATE_CONNECT_THREAD: // start the auto connect thread
					createAutoConnectThread();
					break;
				case MSG_CONN_STATE: // send the connect state
					sendConState();
					break;
				case MSG_DELETE_PB: // delete all devices and contacts
						// Deleting every raw contact can take a while, so it runs on its own
						// thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								deleteAllAndContact();
							}
						}).start();
						break;
				case MSG_START_SEARCH: // search again after the music has been paused
						// The flag makes this start only one discovery even if the A2DP or AVRCP
						// branch already started one.
						if (search_stop_music) {
							search_stop_music = false;
							if (getLocalBluetoothManager() == null) {
								mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
								mBluetoothHfAdapter = BluetoothHfAdapter.getInstance(mContext);
							}
							if (getLocalBluetoothManager() != null) {
								mNeedCheckConnect = false;
								searchDeviceList.clear();
								mLocalBluetoothManager.getBluetoothAdapter().startDiscovery();
								if (DEBUG)
									Log.d(TAG, "startSearchDevice 222 ");
							}
						}
						break;
				case MSG_SAVE_PB: // check for a finished phone book download
					// Saves only if the finish flag is still set, that is, no one-step update has
					// saved since the finish.
					if (mIsDownFinish) {
						savepb();
					}
					break;
				case MSG_A2DP_SINK: // reconnect A2DP sink and AVRCP
					// Skipped if the hands-free link dropped during the one-second wait.
					if (mbBluetoothState == 3 ) {
						if (DEBUG) Log.d(TAG, " MSG_A2DP_SINK========");
						BluetoothDevice device = getLocalBluetoothManager().getBluetoothAdapter().getRemoteDevice(mBtAddr);
						CachedBluetoothDevice cachedDevice = CachedBluetoothDevice.getCachedDevice(mContext, device);
						Log.d(TAG, "Bluetooth_A2DP_SINK");
						cachedDevice.connect(LocalBluetoothProfileManager.BTProfile.Bluetooth_A2DP_SINK);
						Log.d(TAG, "Bluetooth_AVRCP_CT");
						cachedDevice.connect(LocalBluetoothProfileManager.BTProfile.Bluetooth_AVRCP_CT);
					}

					break;
				case MSG_SEARCH_PB_BY_NUM:
					break;
				default:
					Log.d(TAG, "mHandler NULL Message ===================  ");
					break;
			}
		}
	};

	private void savepb() {
		// Cleared first so later finish triggers do not start a second save for the same download.
		mIsDownFinish = false;

		Thread savepb = new Thread(new Runnable() {
			@Override
			public void run() {
				// Both lists are copies, so the thread works on the phonebook as it was when the
				// save started. Records are rebuilt with ids equal to their positions.
				List<Record> list = new ArrayList<Record>(mlPBrecord);
				mlPContacts = new ArrayList<Record>(mlPBrecord);
				createInsertContactsThread();
				
				List<Record> contactList = new ArrayList<Record>();
                for (int i = 0; i < list.size(); i++) {
                	int id = i;
                	String name = list.get(i).name;
					String[] pyArray = MyPinyinHelper.getPinYin(name);
					String initial = pyArray[0];
					String jianxie = pyArray[1];
					String first = pyArray[2];
                    Record recordTemp = new Record(id, name, list.get(i).number, initial, null, 
                    		(byte) 1 ,(byte) 0, jianxie,first);
                    contactList.add(recordTemp);
                }
                if (dbHelper != null) {
					dbHelper.addHkContact(contactList);
				}
                Message msg = mHandler.obtainMessage();
				// What 2 is MSG_PB_FINISH, which reloads the lists on the handler thread after the
				// database write.
				msg.what = 2;
				mHandler.sendMessage(msg);

				Log.d(TAG, "savepb.end thread: " + Thread.currentThread());
				notifyPbChange();
			}
		});
		savepb.start();
	}
	


	/**
	 * Unregisters the receiver, cancels a pending loop start, interrupts a running loop, stops the
	 * services and closes the phonebook service.
	 */
	public void destroy() {
		mContext.unregisterReceiver(mBluetoothReceiver);
		mHandler.removeMessages(MSG_CREATE_CONNECT_THREAD);
		if (mAutoConnectThread != null) {
			mAutoConnectThread.interrupt();
		}
		stopAllService(mContext);
		if (null != mPBSyncService) {
			mPBSyncService.close();
			mPBSyncService = null;
			Log.e(TAG, "mPBSyncService = " + mPBSyncService);
		}
	}

	@Override
	public byte getMusicState() {
		byte state = mbMusicState;
		Log.v(TAG, "getMusicState, state: " + state);
		return state;
	}

	@Override
	public byte getConnectState() {
		Log.v(TAG, "getConnectState, mbBluetoothState: " + mbBluetoothState );
		return mbBluetoothState;
	}

	public boolean isBtConnected(){
		boolean ret = false;
		// Only state 3 counts as connected; connecting (2) does not.
		ret = mbBluetoothState == 3;
		Log.d(TAG, "isBtConnected, ret: " + ret);
		return ret;
	}

	public boolean isMediaPlaying(){
		boolean ret = false;
		ret = mbMusicState == 1;
		return ret;
	}

	@Override
	public boolean getScanMode() {
		return mbScanMode;
	}

	@Override
	public void setScanMode(boolean bMode) {
		// With no manager, nothing changes. Otherwise mbScanMode follows the result of the
		// discoverable request, and is false after mode none.
		if (getLocalBluetoothManager() != null) {
			Log.d(TAG, "setScanMode() bMode=" + bMode);
			if (bMode) {
				if (mLocalBluetoothManager.setScanMode(
						BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE))
					mbScanMode = true;
				else
					mbScanMode = false;
			} else {
				mLocalBluetoothManager
						.setScanMode(BluetoothAdapter.SCAN_MODE_NONE);
				mbScanMode = false;
			}
		}
	}

	@Override
	public void openBluetooth() {
		if (getLocalBluetoothManager() != null) {
			// Asks for power only when the adapter is neither on nor turning on. If it is already
			// on, the power flag is set and the first-power bond wipe runs here, since no STATE_ON
			// broadcast will arrive.
			if ((mLocalBluetoothManager.getBluetoothState() != BluetoothAdapter.STATE_ON)
					&& (mLocalBluetoothManager.getBluetoothState() != BluetoothAdapter.STATE_TURNING_ON)) {
				mLocalBluetoothManager.setBluetoothEnabled(true);

				if (DEBUG)
					Log.d(TAG, "openBluetooth");
			} else {
				if (mLocalBluetoothManager.getBluetoothState() == BluetoothAdapter.STATE_ON) {
					mbBTonoff = true;
					if (mAccFirstPower)
						deleteAllPairedDevice();
				}
			}
		}
	}

	@Override
	public String getCallNumber() {
		String ret = "";
		// Turns the "unknow" placeholder and null into an empty string for callers.
		if (msCallNumber != null && !msCallNumber.equals("unknow")) {
			ret = msCallNumber;
		}
		Log.v(TAG, "getCallNumber: "+ ret );
		return ret;
	}

	@Override
	public String getCallName() {
		String ret = "";
		if (msCallName != null && !msCallName.equals("unknow")) {
			ret = msCallName;
		}
		Log.v(TAG, "getCallName: "+ ret );
		return ret;
	}

	@Override
	public String getLastDialNumber() {
		SharedPreferences sharedata = mContext.getSharedPreferences(BT_SHAREFILE, 0);
		// Read from preferences each time, so values stored by the number broadcast or setString
		// 623 show up at once.
		msLastDialNumber = sharedata.getString(BT_LASTDIAL_NUMBER, "unknow");

		String ret = "";
		if (!msLastDialNumber.equals("unknow"))
			ret = msLastDialNumber;
		Log.v(TAG, "getLastDialNumber, ret: "+ ret);
		return ret;
	}

	@Override
	public void closeBluetooth() {
		closeATCBluetooth();
	}

	@Override
	public void startSearchDevice() {
		// A search is refused while a device is bonding, since discovery would disturb the
		// pairing.
		if (mnBondState == 1) {
			Log.d(TAG, " pairSearchDevice device is bonding ........");
			return;
		}
		
		// While music plays on a connected phone, the player is paused and discovery waits 500 ms
		// for MSG_START_SEARCH or an earlier stop event.
		if (getMusicState() == 1 && mbBluetoothState == 3) {
			musicPause();
			search_stop_music = true;
			mHandler.removeMessages(MSG_START_SEARCH);
			mHandler.sendEmptyMessageDelayed(MSG_START_SEARCH, 500);
			Log.v(TAG, "startSearchDevice, music is playing, stop music");
		} else {
			if (DEBUG)
				Log.d(TAG, "startSearchDevice  222");
			if (getLocalBluetoothManager() != null) {
				// Searching disarms the reconnect loop, which also needs mbSearchState 3 before it
				// acts.
				mNeedCheckConnect = false;
				searchDeviceList.clear();
				mLocalBluetoothManager.getBluetoothAdapter().startDiscovery();
				if (DEBUG)
					Log.d(TAG, "startSearchDevice done ");
				search_stop_music = false;
			} else {
				if (DEBUG)
					Log.e(TAG, "startSearchDevice  mLocalBluetoothManager is null");

				// When no manager was found, the adapters are fetched and power is requested, but
				// no search starts on this call.
				mLocalBluetoothManager = LocalBluetoothManager.getInstance(mContext);
				mBluetoothHfAdapter = BluetoothHfAdapter.getInstance(mContext);
				openBluetooth();
			}
		}
	}

	@Override
	public void stopSearchDevice() {
		if (DEBUG)
			Log.d(TAG, "stopSearchDevice  ");
		stopSearch();
	}

	private void stopSearch() {
		if (DEBUG)
			Log.d(TAG, "stopSearch, mLocalBluetoothManager: " + getLocalBluetoothManager());
		if (getLocalBluetoothManager() != null){
			// Cancels only when discovery is running; the finished broadcast then sets state 3.
			if (mLocalBluetoothManager.getBluetoothAdapter().isDiscovering()) {
				mLocalBluetoothManager.getBluetoothAdapter().cancelDiscovery();
			}
		}
	}

	@Override
	public String getMissCallNumber(int index) {
		// Out-of-range indexes give a single space here and in the other number and missed-name
		// getters, while the accepted and dialed name getters give an empty string.
		String ret = " ";
		if (index >= 0 && index < mlMissCallRecord.size()) {
			ret = mlMissCallRecord.get(index).number;
		}
		return ret;
	}

	@Override
	public String getAcceptCallNumber(int index) {
		String ret = " ";
		if (index >= 0 && index < mlAcceptCallRecord.size()) {
			ret = mlAcceptCallRecord.get(index).number;
		}
		return ret;
	}

	@Override
	public String getDialCallNumber(int index) {
		String ret = " ";
		if (index >= 0 && index < mlDialCallRecord.size()) {
			ret = mlDialCallRecord.get(index).number;
		}
		return ret;
	}

	@Override
	public String getMissCallName(int index) {
		String ret = " ";
		if (index >= 0 && index < mlMissCallRecord.size()) {
			ret = mlMissCallRecord.get(index).name;
		}
		return ret;
	}

	@Override
	public String getAcceptCallName(int index) {
		String ret = "";
		if (index >= 0 && index < mlAcceptCallRecord.size()) {
			ret = mlAcceptCallRecord.get(index).name;
		}
		return ret;
	}

	@Override
	public String getDialCallName(int index) {
		String ret = "";
		if (index >= 0 && index < mlDialCallRecord.size()) {
			ret = mlDialCallRecord.get(index).name;
		}
		return ret;
	}

    public void deletePBRecord(int index) {

        // The bounds check uses the size of mlPBrecord even when the index refers to search
        // results.
        if (0 > index || index >= mlPBrecord.size())
        {
            return;
        }
        int nId = -1;
        Log.d(TAG, "mSearch_state: " + mSearch_state);
        // After a word search the index is a search-result position. Its database id is turned
        // into an int and the record with that id is removed, together with the system contact of
        // that name.
        if (mSearch_state == 3)
        {
            Log.d(TAG, "delete search book, index: " + index);
            nId = Integer.valueOf(getSearchBookId(index));

            for (int i = 0; i < mlPBrecord.size(); i++)
            {
                if (nId == mlPBrecord.get(i).id)
                {
                    Log.d(TAG, "i : " + i);
                    deleteContactByName(mlPBrecord.get(i).name);
                    mlPBrecord.remove(i);
                    break;
                }
            }

        }
        else
        {
            Log.d(TAG , "delete PB book =" + index + "/" + mlPBrecord.size());
            nId = mlPBrecord.get(index).id;
            deleteContactByName(mlPBrecord.get(index).name);
            mlPBrecord.remove(index);
        }
        // The downloaded count follows the list size so getPBTotalcnt stays consistent.
        mDownloadedNum = mlPBrecord.size();
        Log.d(TAG , "delete mDownloadedNum =" + mDownloadedNum);
        if (null != dbHelper)
        {
            dbHelper.deleteOneRecord((byte)1, nId, index);
        }
        notifyPbChange();
        IBtDataListener.onBtDataListener(1, 3);
    }

    public void deleteAllPBRecord() {
        Log.d(TAG , "deleteAllPBRecord");

        // Clears the memory and database phonebook at once and queues deletion of every system
        // contact on a background thread.
        mlPBrecord.clear();
        mDownloadedNum = 0;
        if (null != dbHelper)
        {
            dbHelper.deleteAllRecord((byte)1);
        }
        mlPContacts.clear();

        mHandler.removeMessages(MSG_DELETE_PB);
        mHandler.sendEmptyMessage(MSG_DELETE_PB);
        notifyPbChange();
    }

    public void deleteMissCall(int index) {

        // Removes only from the missed list and from table 5; mlAllCallRecord keeps its copy of
        // the record.
        Log.d(TAG , "deleteMissCall index "+Integer.toString(index));
        if(0 <= index && index < mlMissCallRecord.size()) {
            Log.d(TAG , "deleteMissCall mlMissCallRecord size "+Integer.toString(mlMissCallRecord.size()));
            int nId = mlMissCallRecord.get(index).id;
            mlMissCallRecord.remove(index);

            if (null != dbHelper)
            {
            	// Call records are stored in the call table (type 5), told apart by calltype.
            	dbHelper.deleteOneRecord((byte)5, nId, index);
            }
        }
        Log.d(TAG , "deleteMissCall mlMissCallRecord size "+Integer.toString(mlMissCallRecord.size()));
    }

    public void deleteDialCall(int index) {
        if(0 <= index && index < mlDialCallRecord.size()) {
            int nId = mlDialCallRecord.get(index).id;
            mlDialCallRecord.remove(index);
            if (null != dbHelper)
            {
            	dbHelper.deleteOneRecord((byte)5, nId, index);
            }
        }

    }

    public boolean isBtCalling()
    {
        // Any non-zero state counts as calling: outgoing, incoming or talking.
        boolean ret = (mbCallState != 0);
        Log.v(TAG, "isBtCalling, ret: " + ret);
        return (mbCallState != 0);

    }

    public boolean isBtTalking()
    {
    	return mbCallState == 6;
    }

    public void deleteAcceptCall(int index) {
        if (0 <= index && index < mlAcceptCallRecord.size()) {
            int nId = mlAcceptCallRecord.get(index).id;
            mlAcceptCallRecord.remove(index);
            if (null != dbHelper)
            {
            	dbHelper.deleteOneRecord((byte)5, nId, index);
            }
        }
    }

    /**
     * Clears the typed list and the matching callType rows; each of the three bulk deletes works
     * the same way with its own type.
     */
    public void deleteAllMissCall() {
        mlMissCallRecord.clear();
        if (null != dbHelper)
        {
            dbHelper.deleteCallLogByType(4);
        }
    }
    public void deleteAllDialCall() {
        mlDialCallRecord.clear();
        if (null != dbHelper)
        {
        	dbHelper.deleteCallLogByType(3);
        }
    }
    public void deleteAllAcceptCall() {
        mlAcceptCallRecord.clear();
        if (null != dbHelper)
        {
        	dbHelper.deleteCallLogByType(2);
        }
    }
    
    public int getMissCallTotal() {
        return mlMissCallRecord.size();
    }
    public int getAcceptCallTotal() {
        return mlAcceptCallRecord.size();
    }
    public int getDialCallTotal() {
        return mlDialCallRecord.size();
    }
    public byte getCallState() {
        return mbCallState;
    }

    private void getPairedDevice(){
        if(getLocalBluetoothManager() != null && pairedDeviceList != null ){
            // Rebuilds both bonded lists from the adapter's bonded set in the same order, then
            // moves the connected device to the front.
            Set<BluetoothDevice> pairedDevices = mLocalBluetoothManager.getBluetoothAdapter().getBondedDevices();
            Log.d(TAG , "getPairedDevice() pairedDevices.size() ======== "+pairedDevices.size());
            pairedDeviceList.clear();
            mPairedDeviceList.clear();
            if(0<pairedDevices.size()){
                for(BluetoothDevice device: pairedDevices){
                    {
                        pairedDeviceList.add(device);
                        HashMap<String, String> map = new HashMap<String, String>();

        				map.put(DEVICE_NAME, device.getName());
        				map.put(DEVICE_ADDRESS, device.getAddress());
        				mPairedDeviceList.add(map);
        				if(DEBUG)Log.d(TAG , "add-to-pairedDeviceList  paired name "+device.getName());
                    }
                }
            }
	    setConnectedTop();
        }else{
	    Log.e(TAG , "ERROR, getPairedDevice  mLocalBluetoothManager is null");
        }
    }
    
    public int getPairedDeviceTotal(){
        if(pairedDeviceList != null){
            // Counts the name maps, which is the list the name getter and connectPairedDevice
            // index into.
            return mPairedDeviceList.size();
        }else{
            Log.e(TAG , "ERROR, getPairedDeviceTotal  pairedDeviceList is null");
            return 0;
        }
    }
    public void removeBond()
    {
    	 Log.e(TAG , "removeBond===================");
    	 // Cancels the bond of the device seen in the last BOND_BONDING broadcast.
    	 if(mbondedDevice != null)
    	 {
    		 CachedBluetoothDevice.removeBond(mbondedDevice);
    		 Log.e(TAG , "removeBond  end");
    	 }else
    	 {
    		 Log.e(TAG , "removeBond  mbondedDevice is null");
    	 }
    }
    public void deletePairedDevice(int index) {
        // The device is looked up before removal only for logging.
        BluetoothDevice delDevice = getPairedDevice(index);
        String delName = (delDevice != null) ? delDevice.getName() : null;
        if(DEBUG)Log.d(TAG , "111 deletePairedDevice name "+delName);
        if(pairedDeviceList != null){
            if(0 <= index && index < pairedDeviceList.size()){
            	// Removes the bond and the same index from both lists, which assumes the two lists
            	// are in the same order.
            	CachedBluetoothDevice.removeBond(getPairedDevice(index));
                pairedDeviceList.remove(index);
                mPairedDeviceList.remove(index);
                if(DEBUG)Log.d(TAG , "222 deletePairedDevice name "+delName);
            }else{
                Log.e(TAG , "ERROR, deletePairedDevice  index "+Integer.toString(index));
            }
        }else{
            Log.e(TAG , "ERROR, deletePairedDevice  pairedDeviceList is null");
        }
    }

    public void deleteAllPairedDevice() {
        if (DEBUG)
        {
            Log.d(TAG, "deleteAllPairedDevice, mbBluetoothState: " + mbBluetoothState + ", pairedDeviceList.size(): " + pairedDeviceList.size());
        }
        // Stops discovery first, then clears both lists and every bond through the adapter. Saving
        // "null" as the last address keeps a later power-on from reconnecting.
        stopSearch();
        
        if(getLocalBluetoothManager() != null)
        {
            pairedDeviceList.clear();
            mPairedDeviceList.clear();
            mLocalBluetoothManager.getBluetoothAdapter().cleanBondedDevice();
        }
        msLastConnectAddr = "null";
        mNeedCheckConnect = false;
        
        SharedPreferences settings = mContext.getSharedPreferences(BT_SHAREFILE, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(BT_LASTCONNECT_ADDR, msLastConnectAddr);
    	editor.commit();
    }

    public void deleteSearchDevice(int index) {
        Log.v(TAG, "deleteSearchDevice, index: " + index + ", searchDeviceList.size(): " + searchDeviceList.size());
        if(0 <= index && index < searchDeviceList.size()){
            searchDeviceList.remove(index);
        }
    }

    public void deleteAllSearchDevice(){
        Log.v(TAG, "deleteAllSearchDevice");
        searchDeviceList.clear();
    }

    /**
     * Returns null for an out-of-range index.
     */
    public BluetoothDevice getPairedDevice(int index){
        if(pairedDeviceList != null){
            if(0 <= index && index < pairedDeviceList.size()){
                return pairedDeviceList.get(index);
            }else{
                Log.e(TAG , "ERROR, getPairedDevice  index "+Integer.toString(index)+", pairedDeviceList.size()="+pairedDeviceList.size());
            }
        }else{
            Log.e(TAG , "ERROR, getPairedDevice  pairedDeviceList is null");
        }
        return null;
    }
    
    public String getPairedDeviceName(int index){
        String ret = "";
        if(mPairedDeviceList != null){
            if(0 <= index && index < mPairedDeviceList.size()){
                ret = mPairedDeviceList.get(index).get(DEVICE_NAME);
            }else{
                Log.e(TAG , "ERROR, getPairedDeviceName  index "+ Integer.toString(index));
            }
        }else{
            Log.e(TAG , "ERROR, getPairedDeviceName  pairedDeviceList is null");
        }
        Log.v(TAG, "getPairedDeviceName, index: " + index + ", ret: " + ret);
        return ret;
    }

    public int getSearchDeviceTotal(){
        if(searchDeviceList != null){
            Log.d(TAG, "getSearchDeviceTotal, size: " + searchDeviceList.size());
            return searchDeviceList.size();
        }else{
            Log.e(TAG , "ERROR, getSearchDeviceTotal  searchDeviceList is null");
            return 0;
        }
    }

    public String getSearchDeviceName(int index){
        if(0 <= index && index < searchDeviceList.size()){
            String ret = searchDeviceList.get(index).getName();
            Log.v(TAG, "getSearchDeviceName, index: " + index + ", name: " + ret);
            return ret;
        }else{
            if(DEBUG)Log.e(TAG , "error index is wrong");
            return null;
        }

    }

    public BluetoothDevice getSearchDevice(int index){
        if(searchDeviceList != null){
            if(0 <= index && index < searchDeviceList.size()){
                return  searchDeviceList.get(index);
            }else{
                Log.e(TAG , "ERROR,getSearchDevice  index "+Integer.toString(index));
                return null;
            }
        }else{
            Log.e(TAG , "ERROR, getSearchDevice  searchDeviceList is null");
            return null;
        }
    }

    public byte getSearchDeviceState(){
        Log.v(TAG, "getSearchDeviceState, mbSearchState: " + mbSearchState);
        return mbSearchState;
    }

    public boolean getBTonoff(){
        return mbBTonoff;
    }

    public String getConnectedDeviceName(){
        // Index 0 is used because setConnectedTop moves the connected device to the front of the
        // map list.
        if(mbConnectDeBluetoothDevice != null && mPairedDeviceList.size() > 0)
        {        	
        	return mPairedDeviceList.get(0).get(DEVICE_NAME);
        }else
        {
            Log.d(TAG, " getConnectedDeviceName mbConnectDeBluetoothDevice is null");
        }
        return null;
    }
    
    public String getConnectedDeviceAddress(){
        if(mbConnectDeBluetoothDevice != null)
        {
            return mbConnectDeBluetoothDevice.getAddress();
        }else
        {
        	Log.d(TAG, " getConnectedDeviceAddress mbConnectDeBluetoothDevice is null");
        }
        
    	return null;
    }

    /**
     * When connected, this only disconnects, and the caller has to ask again to pair. An unbonded
     * device starts bonding, and the bonded broadcast then schedules the connect; a bonded one
     * connects at once.
     */
    public void pairSearchDevice(BluetoothDevice device) {
        Log.v(TAG, "pairSearchDevice");
        stopSearch();
        
        if (mnBondState == 1) {
        	Log.d(TAG, " pairSearchDevice device is bonding ........");
        	return;
        }
        
        if(mbBluetoothState == 3)
        {
            disconnectDevice();
        }else
        {
            if(device != null)
            {
            	if (device.getBondState() == BluetoothDevice.BOND_NONE)
            	{
                    mNeedCheckConnect = false;
            		if(!device.createBond())
            		{
            			Log.d(TAG, "To create Bond is false");
            		}else
                    {
                        Log.d(TAG, "create bond to "+device.getName());
                    }
            	}else if(device.getBondState() == BluetoothDevice.BOND_BONDED)
            	{
            	    Log.d(TAG , "To device is boned, to connect it");
            	    connectDevice(device);
            	}
            }
        }
    }

    /**
     * Same steps as the device version, with the device taken from the search results by index.
     */
    public void pairSearchDevice(int index) {
        Log.v(TAG, "pairSearchDevice, index: " + index);
        stopSearch();
        if (mnBondState == 1) {
        	Log.d(TAG, " pairSearchDevice device is bonding ........");
        	return;
        }
        
        if(mbBluetoothState == 3){
            disconnectDevice();
        }else{
            if(0 <= index && index < searchDeviceList.size()){
            	Log.d(TAG , "createBond "+searchDeviceList.get(index).getName());
            	mbAutoConnect = false;
            	if (searchDeviceList.get(index).getBondState() == BluetoothDevice.BOND_NONE)
                {
                    if(!searchDeviceList.get(index).createBond()){
                        Log.d(TAG, "create Bond is false");
                        }
                }else
                {
                    if(searchDeviceList.get(index).getBondState() == BluetoothDevice.BOND_BONDED)
                    {
                        Log.d(TAG , "device is boned, so to connect it");
                         connectDevice(searchDeviceList.get(index));
                    }
                }
            }
        }
    }

    public void dialDTMFCode(String code) {
        try {
            if(getBluetoothHfAdapter() != null){
                mBluetoothHfAdapter.Bluetooth_Hf_SendDTMFCode(code);
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  dialDTMFCode  error");
        }
    }

    /**
     * Drops the hands-free link, forgets the device and disarms the loop. msLastConnectAddr is
     * kept, so ACC on or power-on can still reconnect.
     */
    public void disconnectDevice() {
        if(mHfConnectedDeviceAddr != "" && mHfConnectedDeviceAddr != null){	
	        Log.d(TAG, "disconnectDevice start");
				if( mHfConnectedDeviceAddr != null){
		            BluetoothDevice device = LocalBluetoothManager.getInstance(mContext).getBluetoothAdapter().getRemoteDevice(mHfConnectedDeviceAddr);
		            if(device != null){
		                CachedBluetoothDevice cachedDevice = CachedBluetoothDevice.getCachedDevice(mContext,device);
		                cachedDevice.disconnect();
		            }
		        }
            mNeedCheckConnect = false;
            mbConnectDeBluetoothDevice = null;
	        Log.d(TAG, "disconnectDevice done 11");
        }
    }

    public void dialNumber(String number) {
        Log.d(TAG, "dialNumber, number: " + number);
        try {
            if(getBluetoothHfAdapter() != null)
            {
                // Dials only while idle; the stored number lets the outgoing branch send it before
                // the number broadcast arrives.
                if (mbCallState == 0)
                {
                    msCallNumber = number;
                    mBluetoothHfAdapter.Bluetooth_Hf_DialNumber(number);
                }
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  dial  error");
        }
    }

    public void acceptCall() {
        try {
            if(getBluetoothHfAdapter() != null){
                mBluetoothHfAdapter.Bluetooth_Hf_AcceptIncommingCall();
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  accept  error");
        }
    }

    public void handupCall() {
    	Log.d(TAG, "dev@20151125,handupCall, getBluetoothHfAdapter(): " + getBluetoothHfAdapter());
        try {
            if(getBluetoothHfAdapter() != null)
            {
            	Log.d(TAG, "handupCall");
                mBluetoothHfAdapter.Bluetooth_Hf_TerminatePhoneCall();
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  handup  error");
        }
    }

    public void redialCall() {
        try {
            if(getBluetoothHfAdapter() != null){
                mBluetoothHfAdapter.Bluetooth_Hf_Redial();
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  redialCall  error");
        }
    }

    public void switchAudio(boolean bAudioMBorCar) {
    	Log.d(TAG, "dev@20151125,switchAudio, bAudioMBorCar: " + bAudioMBorCar + ", getBluetoothHfAdapter(): " + getBluetoothHfAdapter());
        try {
            if(getBluetoothHfAdapter() != null){
                if(DEBUG)Log.d(TAG, "switchAudio mbIsCurrentAudioOutputFromAG:"+mbIsCurrentAudioOutputFromAG);
                // true asks for the audio on the phone (AG), false for the audio in the car.
                mBluetoothHfAdapter.Bluetooth_Hf_SwithAudioTransfer(bAudioMBorCar);
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  redialCall  error");
        }
    }
    
    public boolean getCurrentAudioDevice()
    {
    	return mbIsCurrentAudioOutputFromAG;
    }
    
    public int getHFPAudioState()
    {
        // 0 while SCO is down (audio on the phone), 1 while SCO carries it to the car.
        return mbIsCurrentAudioOutputFromAG ? 0 : 1;
    }

    public void startPBSync() {
        if(mPBSyncService == null){
            Log.e(TAG, "ERROR, startPBSync mPBSyncService is null");
            return;
        }
        // Refuses while the service reports a sync already running (any non-zero state).
        if(mPBSyncService.GetSyncState() != 0 ){
            Log.e(TAG, "ERROR, startPBSync GetSyncState is syncing");
            return;
        }
        // Folder 2 is the path that download broadcasts must match.
        mDownloadPath = 2;
	 if(mbConnectDeBluetoothDevice != null)
        {
            mPBSyncService.SetDownloadMaxCnt(mDownloadPath,Custom.getInstance().getBtDownloadMaxCnt());
            mPBSyncService.SetRemoteDevice(mbConnectDeBluetoothDevice,mDownloadPath);
            Log.d(TAG, "start PBSync");
            mDownloadedNum = 0;
            // The existing phonebook is wiped in memory, in the database and in system contacts
            // before the new download begins.
            deleteAllPBRecord();
            mPBSyncService.StartDownload(mDownloadPath, false);
            mbPBSyncState = 1;
            IBtDataListener.onBtDataListener(1, mbPBSyncState);
        }else
        {
            Log.d(TAG, "ERROR, startPBSync mbConnectDeBluetoothDevice is null");
        }
        
    }

    public void stopPBSync() {
        if(mPBSyncService == null){
            Log.e(TAG, "ERROR, stopPBSync mPBSyncService is null");
            return;
        }
        // Uses the same folder that startPBSync set.
        mPBSyncService.StopDownload(mDownloadPath);
    }

    public byte getPBSyncState() {
        Log.v(TAG, "getPBSyncState, mbPBSyncState: " + mbPBSyncState);
        return mbPBSyncState;
    }

    public String getPBName(int index) {
        if(mlPBrecord != null && index < mlPBrecord.size() && index >= 0){
            return mlPBrecord.get(index).name;
        }else{
            Log.e(TAG , "getPBName error, mlPBrecord: " +mlPBrecord+",  size" + mlPBrecord.size());
            
        }
        return null;
    }

    public String getPBNumber(int index) {
        if(mlPBrecord != null && index < mlPBrecord.size() && index >= 0){
            return mlPBrecord.get(index).number;
        }else{
            Log.e(TAG , "getPBNumber error, mlPBrecord: "+mlPBrecord +",  size" + mlPBrecord.size());
        }
        return null;
    }

    public int getPBTotalcnt() {
    	// A zero count falls back to the list size, for example after power-on when records came
    	// from the database without a download.
    	if (mDownloadedNum == 0)
    	{
    		mDownloadedNum = mlPBrecord.size();
    	}
        
        if(DEBUG)Log.d(TAG , "getPBTotalcnt, mDownloadedNum: " + mDownloadedNum);
        return mDownloadedNum;
    }

    private AvrcpCtPlayerUtility avrcpCtPlayerUtility = null;
    private void getElementAttributes(){
        // The AVRCP helper is created lazily, once a manager instance exists.
        if(avrcpCtPlayerUtility == null){
            if(BluetoothAvrcpCtPlayerManage.getInstance(mContext) != null){
                avrcpCtPlayerUtility = new AvrcpCtPlayerUtility(mContext,BluetoothAvrcpCtPlayerManage.getInstance(mContext));
            }
        }
        if(avrcpCtPlayerUtility != null){
            Log.v(TAG, "getElementAttributes");
            avrcpCtPlayerUtility.getElementAttributes(0L);
        }
    }
    public void musicPlay(){
        if(mbConnectDeBluetoothDevice != null)
        {
	        // Removes any delayed MSG_PLAY_MUSIC so a scheduled play does not repeat this one.
	        // Nothing is sent while no device is remembered.
	        mHandler.removeMessages(MSG_PLAY_MUSIC);
	        Log.d(TAG, " music play ");
            BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand((byte)1);
            getElementAttributes();
        }
    }
    /**
     * Schedules play after the delay in milliseconds, replacing any play already pending.
     */
    public void musicPlay(long DelayedTime){
    	mHandler.removeMessages(MSG_PLAY_MUSIC);
    	mHandler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC, DelayedTime);
    }
    public void musicPause(){
        if(mbConnectDeBluetoothDevice != null)
        {
	        mHandler.removeMessages(MSG_PLAY_MUSIC);
	        Log.d(TAG, " music Pause ");
            BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand((byte)2);
        }
    }

	public void musicForward() {

		Log.d(TAG, " music musicForward 111");
		if (null != mbConnectDeBluetoothDevice) {
			Log.d(TAG, " music musicForward ");
			BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand(3);
			getElementAttributes();// Update the information of the song
		}

	}

	/**
	 * Track attributes are requested even when no device is remembered.
	 */
	public void musicBackward() {
		if (null != mbConnectDeBluetoothDevice) {
			BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand(4);
		}
		getElementAttributes();
	}


	public void setA2DPActive(boolean isActive) {

		getLocalBluetoothManager().setA2DPActive(isActive);
	}

	public void setAtcPclFile(InputStream is) {
	}

	/**
	 * The next three methods pass the source-switch events to the AVRCP manager; setCurSource
	 * calls them.
	 */
	public void regResume(boolean bflag) {
		Log.e(TAG, "regResume=====");

		BluetoothAvrcpCtPlayerManage.getInstance(mContext).regResume(bflag);
	}

	public void notifyResume() {
		Log.e(TAG, "notifyResume=====");

		BluetoothAvrcpCtPlayerManage.getInstance(mContext).notifyResume();

	}

	public void notifyRevoke() {
		Log.e(TAG, "notifyRevoke=====");

		BluetoothAvrcpCtPlayerManage.getInstance(mContext).notifyRevoke();
	}


	public void connectPairedDevice(int position) {
		Log.d(TAG, "connectPairedDevice ======= index: " + position + ", mPairedDeviceList.size(): "
				+ mPairedDeviceList.size());
		// Positions in the paired range map to a map entry, matched by address to a device object.
		// Higher positions index the search results after the paired count, so with 2 paired
		// devices position 3 connects search device 1.
		if (position >= 0 && position < mPairedDeviceList.size()) {
			// Find selected device from pairedDeviceList
			for (int i = 0; i < pairedDeviceList.size(); i++) {
				if (mPairedDeviceList.get(position).get(DEVICE_ADDRESS).equals(pairedDeviceList.get(i).getAddress())) {
					Log.v(TAG, "find device to connect, name: " + pairedDeviceList.get(i).getName() + ", address: "
							+ pairedDeviceList.get(i).getAddress());

					connectDevice(pairedDeviceList.get(i));
					return;
				}
			}
		} else if (position >= mPairedDeviceList.size()) {
			// Get selected device from searchDeviceList
			int i = position -= mPairedDeviceList.size();

			if (i >= 0 && i < searchDeviceList.size()) {
				connectDevice(searchDeviceList.get(i));
			}
		}
	}

	/**
	 * Unlike connectDevice, this keeps the remembered device, skips the already-connected check,
	 * and marks state 1 when no usable profile exists. An unbonded device is sent to pairing.
	 */
	private boolean autoConnect(BluetoothDevice remoteDevice) {
		mbAutoConnect = false;
		getBluetoothHfAdapter();

		if (mnBondState == 1) {
			Log.d(TAG, "autoConnect, device is bonding ........");
			return false;
		}

		if (remoteDevice == null) {
			Log.e(TAG, "autoConnect, ERROR, connectDevice remoteDevice is null");
			return false;
		}

		if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			Log.e(TAG, "autoConnect, remoteDevice is not bonded, first to bond");
			pairSearchDevice(remoteDevice);
			return false;
		}

		CachedBluetoothDevice localCacheDevice = CachedBluetoothDevice.getCachedDevice(mContext, remoteDevice);
		if (localCacheDevice == null)
			return false;
		if (localCacheDevice.isSupportConnectedProfile() == false) {
			Log.e(TAG, "autoConnect, isSupportConnectedProfile == false");
			mbBluetoothState = 1;
			return false;
		}

		// State 2 makes the reconnect loop skip its next check while this connect is in flight.
		mbBluetoothState = 2;
		if (DEBUG) {
			Log.d(TAG, "autoConnect, connect device " + remoteDevice.getName());
		}

		localCacheDevice.connect(LocalBluetoothProfileManager.BTProfile.Bluetooth_HF);
		return true;
	}

	/**
	 * If another device is connected, this only disconnects it and returns false, and the caller
	 * connects again later.
	 */
	public boolean connectDevice(BluetoothDevice remoteDevice) {
		Log.v(TAG, "connectDevice, remoteDevice: " + remoteDevice);

		mbAutoConnect = false;
		getBluetoothHfAdapter();

		if (mnBondState == 1) {
			Log.d(TAG, "device is bonding ........");
			return false;
		}

		CachedBluetoothDevice localCacheDevice = CachedBluetoothDevice.getCachedDevice(mContext, remoteDevice);
		if (localCacheDevice == null)
			return false;
		if (localCacheDevice.isSupportConnectedProfile() == false) {
			Log.e(TAG, "isSupportConnectedProfile == false");
			return false;
		}

		if (mbBluetoothState == 3) {
			Log.d(TAG, "connectDevice, add  " + remoteDevice.getAddress() + "  ,"
					+ mbConnectDeBluetoothDevice.getAddress());
			if (remoteDevice.getAddress().equals(mbConnectDeBluetoothDevice.getAddress())) {
				return false;
			} else {
				disconnectDevice();
			}
			return false;
		}

		if (remoteDevice == null) {
			Log.e(TAG, "ERROR, connectDevice remoteDevice is null");
			return false;
		}

		if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			Log.e(TAG, "remoteDevice is not bonded, first to bond");
			pairSearchDevice(remoteDevice);
			return false;
		}

		mbBluetoothState = 2;
		// The remembered device is cleared here and set again by the hands-free connected event.
		mbConnectDeBluetoothDevice = null;

		if (DEBUG) {
			Log.d(TAG, "connect device: " + remoteDevice.getName());
		}

		localCacheDevice.connect(LocalBluetoothProfileManager.BTProfile.Bluetooth_HF);
		return true;
	}

	private void startAllService(Context context) {
		// If the A2DP sink service already runs, the others are assumed to be running too and none
		// is started.
		if (isHkServerRuning("com.autochips.bluetooth.a2dpsink.BluetoothA2dpSinkService")) {
			mbAutoConnect = true;
			Log.e(TAG, " restart bt  server is running");
			return;
		}

		mbServiceIsStarted = true;
		String sclassname = "com.autochips.bluetooth.hf.BluetoothHfService";
		startService(context, sclassname);
		sclassname = "com.autochips.bluetooth.pbapclient.BluetoothPbapClientService";
		startService(context, sclassname);
		sclassname = "com.autochips.bluetooth.a2dpsink.BluetoothA2dpSinkService";
		startService(context, sclassname);
		sclassname = "com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtService";
		startService(context, sclassname);
		sclassname = "com.autochips.bluetooth.PbSyncManager.PBSyncManagerService";
		startService(context, sclassname);
		sclassname = "com.autochips.bluetooth.dundt.SmsSyncManagerService";
		startService(context, sclassname);

		Log.d(TAG, "start service done");
		mbAtcServiceStartState = 1;
	}

	private void stopAllService(Context context) {
		mbServiceIsStarted = false;
		String sclassname = "com.autochips.bluetooth.hf.BluetoothHfService";
		stopService(context, sclassname);
		sclassname = "com.autochips.bluetooth.pbapclient.BluetoothPbapClientService";
		stopService(context, sclassname);
		sclassname = "com.autochips.bluetooth.a2dpsink.BluetoothA2dpSinkService";
		stopService(context, sclassname);
		sclassname = "com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtService";
		stopService(context, sclassname);
		sclassname = "com.autochips.bluetooth.PbSyncManager.PBSyncManagerService";
		stopService(context, sclassname);
		sclassname = "com.autochips.bluetooth.dundt.SmsSyncManagerService";
		stopService(context, sclassname);

		Log.d(TAG, "stop service");
		mbAtcServiceStartState = 0;

	}

	private void startService(Context ctxt, String sclassname) {
		try {
			// The class is found through this app's class loader; a missing class is only logged
			// and the remaining services still start.
			ctxt.startService(new Intent(ctxt, Class.forName(sclassname)));

		} catch (ClassNotFoundException e) {
			if (DEBUG) {
				Log.e(TAG, "start service for class[" + sclassname + "] fail:", e);
			}
		}
	}

	private void stopService(Context ctxt, String sclassname) {
		try {
			ctxt.stopService(new Intent(ctxt, Class.forName(sclassname)));
		} catch (ClassNotFoundException e) {
			if (DEBUG) {
				Log.e(TAG, "stop service for class[" + sclassname + "] fail:", e);
			}
		}
	}

	public void setBluetoothName(String name) {
		if (getLocalBluetoothManager() != null) {
			Log.d(TAG, "setBluetoothName, name: " + name);
			// Renames the local adapter; nothing changes when no manager is available.
			mLocalBluetoothManager.getBluetoothAdapter().setName(name);
		}
	}

	public String getBluetoothName() {
		String name = unknow;

		if (getLocalBluetoothManager() != null) {
			name = mLocalBluetoothManager.getBluetoothAdapter().getName();
		}

		Log.d(TAG, "getBluetoothName, ret: " + name);
		return name;
	}

	public int getBondState() {
		return mnBondState;
	}

	public void setBluetoothPin(String sPin) {
		// Persists the PIN so BT_adjustPinCode picks it up at the next pairing request.
		msPin = sPin;
		SharedPreferences get = mContext.getSharedPreferences(BT_SHAREFILE, 0);
		SharedPreferences.Editor editor = get.edit();
		editor.putString(BT_PINCODE, msPin);
		editor.commit();
	}

	public String getBluetoothPin() {
		BT_adjustPinCode();
		return msPin;
	}

	public boolean getBluetoothMicState() { // false - unmute,true - mute
		return mbMicMuteState;
	}

	public void setBluetoothMicState(boolean bMute) {
		mbMicMuteState = bMute;
		// Sets the hardware mute to match the field.
		if (mbMicMuteState) {
			AtcSettings.Audio.SetMicMute(true);
			mbMicMuteState = true;
			Log.e(TAG, "BT MIC Mute ============= ");
		} else {
			AtcSettings.Audio.SetMicMute(false);
			mbMicMuteState = false;
			Log.e(TAG, "BT MIC unMute ============= ");
		}
	}

	public long getTalkingTime() {
		long ret = mTalkIngTime;
		Log.d(TAG, "getTalkingTime, time: " + ret);
		// Also sends the time as an hours, minutes, seconds frame.
		sendTalkingtime(ret);
		return ret;
	}

	public void setAutoDeleteBtBook(boolean onoff) {
		mAutoDeleteBtBookOnoff = onoff;
		SharedPreferences get = mContext.getSharedPreferences(BT_SHAREFILE, 0);
		SharedPreferences.Editor editor = get.edit();
		editor.putBoolean(BT_AUTODELETE_BOOK, onoff);
		editor.commit();
	}

	public boolean getAutoDeleteBtBook() {
		return mAutoDeleteBtBookOnoff;
	}

	public void setSearchBookWord(String word) {
		mSearchWord = word;
		Message msg = mHandler.obtainMessage();
		// What 5 is MSG_STARTSEARCHPHONEBOOK, which searches the database by the stored word.
		msg.what = 5;
		mHandler.sendMessage(msg);
	}

	public int getSearchBookTotal() {
		if (dbHelper != null) {
			return dbHelper.getSearchResTotal();
		} else {
			return 0;
		}
	}

	public String getSearchBookId(int i) {
		// The three search-result getters use dbHelper without a null check, so they need init to
		// have run.
		return dbHelper.getSearchResId(i);
	}

	public String getSearchBookName(int i) {
		return dbHelper.getSearchResName(i);
	}

	public String getSearchBookNumber(int i) {
		return dbHelper.getSearchResNumber(i);
	}

	public int getSearchFirstWord(String word) {
		// Returns the first phonebook position whose first-letter field equals the word, or -1.
		for (int i = 0; i < mlPBrecord.size(); i++) {
			String name = mlPBrecord.get(i).first;
			if (name.equals(word)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the live lists, so callers see later changes; unknown types give null.
	 */
	public List<Record> getRecordByType(int type) {
		List<Record> rds = null;
		if (type == 1) {
			rds = mlPBrecord;
		} else if (type == 2) {
			rds = mlAcceptCallRecord;
		} else if (type == 3) {
			rds = mlDialCallRecord;
		} else if (type == 4) {
			rds = mlMissCallRecord;
		} else if (type == 5) {
			rds = mlAllCallRecord;
		}
		return rds;
	}

	public void setAccState(int accState) {
		Log.d(TAG, "setAccState ==== " + accState);
		mForceConnect = false;
		// Log texts name the states: 1 power-off, 0 ACC on, 2 ACC off, -1 first power.
		if (accState == 1) {
			Log.d(TAG, "ACC_POWER_OFF");
			if (mbBluetoothState == 3) {
				Log.d(TAG, "mbBluetoothState = " + mbBluetoothState);
				if (getMusicState() == 1) {
					mbLastMusicState = getMusicState();
				}
			}
		} else if (accState == 0) {
			Log.d(TAG, "ACC_ON");
			acc_off = false;
			mHandler.removeMessages(MSG_DISCONNECT_DEVICE);
			Log.d(TAG, "setAccState, ACC_ON, mbLastBluetoothState: " + mbLastBluetoothState + ", msLastConnectAddr: "
					+ msLastConnectAddr);
			// ACC on reconnects only if the link was up or connecting at ACC off. The force flag
			// keeps the loop armed across one non-distance disconnect.
			if (mbLastBluetoothState == 3 || mbLastBluetoothState == 2) {
				mNeedCheckConnect = true;
				if (!msLastConnectAddr.equals("null")) {
					mbConnectDeBluetoothDevice = mLocalBluetoothManager.getBluetoothAdapter().getRemoteDevice(
							msLastConnectAddr);
					mForceConnect = true;
					if (mbBluetoothState != 2 && mbBluetoothState != 3
							&& mbConnectDeBluetoothDevice != null) {
						autoConnect(mbConnectDeBluetoothDevice);
					}
					Log.d(TAG, "setAccState, ACC_ON, to connect device: " + mbConnectDeBluetoothDevice);
				}
			} else {
				Log.d(TAG, "mbBluetoothState === " + mbBluetoothState);
				if (mbBluetoothState == 3 && mbLastMusicState == 1) {
				}
			}
		} else if (accState == 2) {
			Log.d(TAG, "ACC_OFF");
			// The connection state is saved for ACC on. acc_off makes a connect that finishes now
			// disconnect at once.
			mbLastBluetoothState = mbBluetoothState;
			acc_off = true;
			if (mbLastBluetoothState == 3) {
				if (getMusicState() == 1) {
					mbLastMusicState = getMusicState();
				}
			}
		} else if (accState == -1) {
			Log.d(TAG, "ACC_POWER_FIRST");
			// First power resets to defaults: the configured name, PIN 0000, no remembered device,
			// and no bonds if the adapter is already in state 12.
			mAccFirstPower = true;
			mbConnectDeBluetoothDevice = null;
			mbAutoConnect = false;
			msLastConnectAddr = "null";
			mNeedCheckConnect = false;
			setBluetoothName(Custom.getInstance().getBtDeviceName());
			setBluetoothPin("0000");
			SharedPreferences get = mContext.getSharedPreferences(BT_SHAREFILE, 0);
			SharedPreferences.Editor editor = get.edit();
			editor.putString(BT_LASTCONNECT_ADDR, msLastConnectAddr);
			editor.commit();
			disconnectDevice();
			searchDeviceList.clear();
			// 12: adapter is on
			if (getLocalBluetoothManager() != null
					&& mLocalBluetoothManager.getBluetoothState() == 12)
				deleteAllPairedDevice();
		}
	}

	public void setPowerState(int powerState) {
		// 5 is power-on. The first power-on, unless first ACC power came before it, loads saved
		// data through initBtData. Later ones reconnect the remembered device when not connected.
		if (powerState == 5) {
			Log.d(TAG, "BD_POWER_ON, mbCallState: " + mbCallState + ", mAccFirstPower: " +mAccFirstPower + ", mFirstBdPowerOn: " + mFirstBdPowerOn);
			mHandler.removeMessages(MSG_DISCONNECT_DEVICE);
			if (!mAccFirstPower&&mFirstBdPowerOn) {
				initBtData();
			} else {
				if ((mFirstBdPowerOn || mbConnectDeBluetoothDevice != null)&& !isBtConnected()) {
					mNeedCheckConnect = true;
					autoConnect(mbConnectDeBluetoothDevice);
				}
			}
			// Cleared after the first power-on event, so initBtData runs only once.
			mFirstBdPowerOn = false;
		} else if (powerState == 6) {
			// Power-off disarms the reconnect loop and ends first-power mode.
			Log.d(TAG, "BD_POWER_OFF, mbCallState: " + mbCallState);
			mAccFirstPower = false;
			mNeedCheckConnect = false;
		}
	}

	private void sentBtBroadcast() {
		Log.d(TAG, "sentBtBroadcast mbBluetoothState:" + mbBluetoothState);
	}

	public void sendCmd(int func, int param) {
		byte[] tmp = null;
		// 602 to 604 resend the call state, device name and bond state. 605 echoes the param as
		// one byte. 611 and 612 clear or remove combined call records. 622 deletes a search hit.
		// 633 resends call info. 904 resends all ID3 frames.
		switch (func) {
		case 602:
			sendCallState(false);
			break;
		case 603:
			sendDeviceName();
			break;
		case 604:
			sendBondState();
			break;
		case 605:
			tmp = new byte[1];
			tmp[0] = (byte) param;
			IBtDataListener.sendData(605, tmp);
			break;
		case 611:
			mlAllCallRecord.clear();
			if (dbHelper != null) {
				dbHelper.deleteAllRecord((byte) 5);
			}
			break;
		case 612:
			// Removes from the combined list and table 5 only; the typed lists keep their entries.
			if (param >= 0 && param < mlAllCallRecord.size()) {
				int nid = mlAllCallRecord.get(param).id;
				mlAllCallRecord.remove(param);
				if (dbHelper != null) {
					dbHelper.deleteOneRecord((byte) 5, nid, param);
				}
			}
			break;
		case 622:
			deleteFromSearchList(param);
			break;
		case 633:
			sendCallInfo();
			break;
		case 904:
			sendID3Title();
			sendID3Artist();
			sendID3Album();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 607 gives the callType of a combined record, 610 the combined count, 615 the search hit
	 * count. 618 and 619 give battery and signal, or -1 while disconnected.
	 */
	public synchronized int getInt(int func, int param) {
		int val = 0;
		switch (func) {
		case 607:
			val = mlAllCallRecord.get(param).callType;
			break;
		case 610:
			val = mlAllCallRecord.size();
			break;
		case 615:
			val = mNumSearch.size();
			break;
		case 618:
			if (mbBluetoothState == 1) {
				val = -1;
			} else {
				val = mBattchg;
			}
			break;
		case 619:
			if (mbBluetoothState == 1){
				val = -1;
			} else {
				val = mSignal;
			}
			break;
		}
		return val;
	}
	
	public String getString(int func, int param) {
		String value = null;
		switch (func) {
		case 608:
			value = mlAllCallRecord.get(param).number;
			break;
		case 609:
			value = mlAllCallRecord.get(param).name;
			break;
		case 616:
			// 616 and 617 map a search-hit position through mNumSearch to a phonebook record.
			value = mlPBrecord.get(mNumSearch.get(param)).name;
			break;
		case 617:
			value = mlPBrecord.get(mNumSearch.get(param)).number;
			break;
		case 624:
			value = mMediaTitle;
			break;
		case 625:
			value = mMediaArtist;
			break;
		case 626:
			value = mMediaAlbum;
			break;
		}
		return value;
	}

	public int setString(int func, String param) {

		// Returns -1 except for code 613. 614 posts a key search (what 20), and 623 stores a last
		// dialed number.
		int iRet = -1;
		switch (func) {
		case 613:
			iRet = getIndexByChar(param);
			break;
		case 614:
			Message msg = mHandler.obtainMessage();
			msg.what = 20;
			msg.obj = param;
			mHandler.sendMessage(msg);
			break;
		case 623:
			SharedPreferences get = mContext.getSharedPreferences(BT_SHAREFILE, 0);
			SharedPreferences.Editor editor = get.edit();
			editor.putString(BT_LASTDIAL_NUMBER, param);
			editor.commit();
			break;

		}
		return iRet;
	}

	public Handler getHandler() {
		return mHandler;
	}
	

	private void handleVoiceCmd(int keyCode, String param) {
		// Known key codes run a music action and report flag 1 with a code from 104 to 107. Code
		// 11 requests source 1 and reports describe 0. Unknown codes report flag 0 and describe
		// 120.
		boolean toSend = true;
		int flag = 1;
		int describe = 0;
		switch (keyCode) {
		case 11:
			IBtDataListener.requestSource(1);
			break;
		case 40:
			musicPause();
			describe = 104;
			break;
		case 41:
			musicPlay();
			describe = 105;
			break;
		case 42:
			musicBackward();
			describe = 106;
			break;
		case 43:
			musicForward();
			describe = 107;
			break;
		default:
			flag = 0;
			describe = 120;
			break;
		}

		if (toSend) {
			sendResultBroadcast(flag, describe);
		}
	}

	public void sendResultBroadcast(int flag, int describe) {
		// Sends the voice-command result as a broadcast with the flag and description as extras.
		String MEDIA_RESULT_ACTION = "com.jsbdtek.result.action";
		Intent intent = new Intent(MEDIA_RESULT_ACTION);
		intent.putExtra("resultCode", flag);
		intent.putExtra("resultDescribe", describe);
		mContext.sendBroadcast(intent);
	}

	private void sendPlayState(int state) {
		byte[] tmp = new byte[1];
		tmp[0] = (byte) state;
		// Frame 621 carries the play state byte.
		IBtDataListener.sendData(621, tmp);
	}

	private void sendConState() {
		Log.d(TAG, "sendConState, mbBluetoothState: " + mbBluetoothState);
		// Sends frame 601 with the one-byte state and also broadcasts it as an int extra.
		byte[] tmp = new byte[1];
		tmp[0] = mbBluetoothState;
		IBtDataListener.sendData(601, tmp);

		Intent intent = new Intent("com.tallenix.blue.CONN_STATE_CHANGED");
		intent.putExtra("state", mbBluetoothState);
		mContext.sendBroadcast(intent);
	}

	private void sendCallState(boolean bHung) {
		Log.d(TAG, "sendCallState, mbCallState: " + mbCallState + ", bHung: " + bHung);
		byte[] tmp = new byte[2];
		// Frame 602: byte 0 is 1 when hung up, byte 1 is mbCallState.
		tmp[0] = bHung ? (byte) 1 : 0;
		tmp[1] = mbCallState;
		IBtDataListener.sendData(602, tmp);

	}

    private void sendCallNumber(boolean b_incoming ,String number) {
        Log.d(TAG, "sendCallNumber, isIncoming: " + b_incoming + ", number: " + number);
        try {
            // The number is sent as UTF-16 big-endian without a byte-order mark, after a lead byte
            // of 1 for incoming or 2 otherwise. For example "12" becomes 01 00 31 00 32.
            byte num[] = number.getBytes("UnicodeBigUnmarked");
            if(null != num) {
                byte[] data = new byte[num.length+1];
                data[0] = (byte) (b_incoming ? 1 : 2);
                for(int i=0;i<num.length;i++) {
                    data[i+1] = num[i];
                    Log.v(TAG, "sendCallNumber, num["+i+"]: "+num[i]);
                }
                Log.v(TAG, "sendCallNumber, after switch number: "+new String(data, 0, data.length-1).trim());
                IBtDataListener.sendData(627, data);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void sendCallInfo() {
        int sendLen = 0;
        try {
            byte[] callNameArray = null;
            int nameLen = 0;

            // Frame 633 is a name length, the name, a number length and the number, with each part
            // cut to 30 bytes. An empty name is replaced by the number. For example name "Bob" and
            // number "5551234" give 12 bytes: 3,B,o,b,7 and the seven digits.
            if(  msCallName!=null &&  !msCallName.isEmpty() ) {
                 callNameArray = HkTools.getBytes(msCallName, CODEC);
                 nameLen = callNameArray.length > 30 ? 30 : callNameArray.length;
            } else {
                callNameArray = msCallNumber.getBytes("UTF-8");
                nameLen = callNameArray.length > 30 ? 30 : callNameArray.length;
            }
            byte[] callNumberArray = msCallNumber.getBytes("UTF-8");
            int numberLen = callNumberArray.length > 30 ? 30 : callNumberArray.length;

            sendLen = nameLen + numberLen + 2;
            byte[] data = new byte[sendLen];
            int offSet = 0;

            data[offSet++] = (byte) nameLen;
            for(int i = 0; i < nameLen; ++i)
                data[offSet++] = callNameArray[i];

            data[offSet++] = (byte) numberLen;
            for(int j = 0; j < numberLen; ++j)
                data[offSet++] = callNumberArray[j];

            IBtDataListener.sendData(633, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private byte[] stringToByteArray(String str) {
        byte[] ret = null;
        if (str.equals("") || str.equals(" ")) {
            return ret;
        }
        int number = new Integer(str);
        int count = 0;

        int temp = 10;
        while (number > temp) {
            count = count + 1;
            temp = temp * 10;
        }

        if (count != 0) {
            count = count + 1;
        } else if (number > 0) {
            count = count + 1;
        }
        if (count > 0) {
            ret = new byte[count];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (byte) ((number / (i * 10)) % 10);
            }
        }

        return ret;
    }

    private void sendDeviceName() {

        // Sends nothing unless the hands-free link is connected.
        if(mbBluetoothState == 3)
        try {
            if (mbConnectDeBluetoothDevice != null) {

                String addr = mbConnectDeBluetoothDevice.getAddress();
                // The MAC is sent without colons in UTF-16 big-endian, followed by a one-byte
                // comma and the name in the same encoding. A 12-character MAC fills bytes 0 to 23
                // and puts the comma at 24.
                String strMac = addr.replace(":","");
                byte[] mac = strMac.getBytes("UnicodeBigUnmarked");


                String strName = mbConnectDeBluetoothDevice.getName();
                byte[] name = strName.getBytes("UnicodeBigUnmarked");

                // mac bytes, a ',' separator, then the name bytes
                byte[] data = new byte [mac.length + name.length+1];
                for (int i = 0; i < mac.length; i++) {
                    data[i] = mac[i];
                }
                data[mac.length] =  ',';
                for (int i = 0; i < name.length; i++) {
                    data[mac.length + 1 +i] = name[i];
                }

                IBtDataListener.sendData(603, data);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void sendBondState() {
        byte[] data = new byte[1];
        // Frame 604 carries mnBondState as one byte.
        data[0] = (byte)mnBondState;
        IBtDataListener.sendData(604, data);
    }

    private void sendTalkingtime(long time) {
        byte[] data = new byte[3];
        // Seconds are split into hours, minutes and seconds; 3725 gives 1, 2, 5.
        data[0] = (byte)(time/3600);                //hour
        data[1] = (byte)((time/60)%60);            //minute
        data[2] = (byte)(time%60);                 //seconds
        IBtDataListener.sendData(606, data);
    }

    private String getAscii(String str) {
        StringBuffer sb = new StringBuffer(1000);
        sb.setLength(0);
        int i, j;
        for(i = 0; i < str.length(); i++)
        {

            char c = str.charAt(i);
            if(c > 255)
            {
                sb.append("//u");
                j = (c >>> 8);                                 //去掉后八位
                String tmp = Integer.toHexString(j);   //转换成unicode码两个字节中的前两位
                if(tmp.length() == 1)
                    sb.append("0");
                sb.append(tmp);
                j = (c & 0xFF);              //去掉前八位
                tmp = Integer.toHexString(j);
                if(tmp.length() == 1)
                    sb.append("0");
                sb.append(tmp);
            }
            else
            {
                sb.append(c);
            }
        }

        return new String(sb);
    }
    /**
     * Returns the first phonebook position whose first letter equals str and remembers it. With no
     * match, the last remembered position is returned. With letters A, A, B, "B" gives 2; a later
     * "Z" gives 2 again.
     */
    private int getIndexByChar(String str) {
        int ret = 0;
        Record recordTemp = null;
        for(int i = 0; i < mlPBrecord.size(); i++) {
            recordTemp = mlPBrecord.get(i);
            if( recordTemp.first.equals(str)) {
                ret = i;
                mLastPBIndex = i;
                break;
            }
        }
        if(ret ==0) {
            ret = mLastPBIndex;
        }
        IBtDataListener.onBtDataListener(613, ret);
        Log.d(TAG, "getIndexByChar, str: " + str + ", name: " + (recordTemp != null ? recordTemp.name : null) + ", ret: " + ret);
        return ret;
    }

    /**
     * Matches the key as a substring of number, name, jianxie or initial. An empty key gives zero
     * hits, and the count is reported as code 614.
     */
    private int searchPB(String key) {
        mNumSearch.clear();
        if(!key.equals("")) {

            Record recordTemp = null;
            for(int i = 0; i < mlPBrecord.size(); i++) {
                recordTemp = mlPBrecord.get(i);
                if(recordTemp.number.contains(key) || recordTemp.name.contains(key)
                        || recordTemp.jianxie.contains(key) || (recordTemp.initial).contains(key)) {
                    mNumSearch.add(i);
                }
            }
        }
        int ret = mNumSearch.size();
        IBtDataListener.onBtDataListener(614, ret);
        Log.d(TAG, "searchPB, key: " + key + ", ret: " + ret);
        return ret;
    }

    private void deleteFromSearchList(int index) {
        // Removes the record behind a hit and shifts higher hit positions down by one. Hits
        // [2,5,7] with index 1 deleted remove record 5 and leave [2,6].
        if(mNumSearch.size() > 0 && index < mNumSearch.size() && index >= 0) {
            Log.d(TAG, "deleteFromSearchList, index: "+index);
            int delIndex = mNumSearch.get(index);
            mNumSearch.remove(index);
            for(int i = 0; i < mNumSearch.size(); i++) {
                if(mNumSearch.get(i) > delIndex) {
                    mNumSearch.set(i, mNumSearch.get(i) - 1);
                }
            }
            int id = mlPBrecord.get(delIndex).id;
            mlPBrecord.remove(delIndex);
            if(dbHelper!=null)
                dbHelper.deleteOneRecord((byte) 1, id, delIndex);            //从sqlite中删除
            IBtDataListener.onBtDataListener(9, 3);
        }
    }

    private void resetSignalAndBattchg()
    {
        // Resets both indicators to unknown and tells the listener.
        mSignal = -1;
        mBattchg = -1;
        IBtDataListener.onBtDataListener(10, 0);
    }

    private void setConnectedTop() {
        // Moves the connected device to index 0 and shifts the entries before it back one slot, so
        // [A,B,C] with C connected becomes [C,A,B]. Nothing happens unless state is 3.
        if(mbBluetoothState == 3) {
            for(int i = 0; i < pairedDeviceList.size(); i++) {
                if(pairedDeviceList.get(i).getAddress().equals(mHfConnectedDeviceAddr)) {
                    for(int j = i; j > 0 ; j--) {
                        pairedDeviceList.set(j, pairedDeviceList.get(j - 1));
                    }
                    pairedDeviceList.set(0, mbConnectDeBluetoothDevice);
                    break;
                }
            }
            for(int i = 0; i < mPairedDeviceList.size(); i++) {
                HashMap<String, String> map = mPairedDeviceList.get(i);
                if( map.get(DEVICE_ADDRESS) != null && map.get(DEVICE_ADDRESS).equals(mbConnectDeBluetoothDevice.getAddress())) {
                    for(int j = i; j > 0; j--) {
                        mPairedDeviceList.set(j, mPairedDeviceList.get(j - 1));
                    }
                    mPairedDeviceList.set(0, map);
                    break;
                }
            }
        }
    }

    private void notifyPbChange() {
        String BT_CONTACTS_LOAD = "com.jsbdtek.phone.contactsload.action";
        // Broadcast sent after phonebook changes so readers reload.
        Intent intent = new Intent("com.jsbdtek.phone.contactsload.action");
        mContext.sendBroadcast(intent);
    }

    private void createAutoConnectThread() {
        mAutoConnectThread = new Thread (new Runnable() {

            public void run() {
                // Every 20 s, reconnects when disconnected, armed, a device is remembered and no
                // search is running. An interrupt during the sleep sets the flag again so the loop
                // ends.
                while(!Thread.interrupted()) {
                    Log.v(TAG, "createAutoConnectThread, mbBluetoothState: " + mbBluetoothState + ", mNeedCheckConnect: "
                            + mNeedCheckConnect + ", mbConnectDeBluetoothDevice: " + mbConnectDeBluetoothDevice
                            + ", mbSearchState: " + mbSearchState);
                    if(mbBluetoothState == 1 && mNeedCheckConnect
                            && mbConnectDeBluetoothDevice != null && mbSearchState == 3) {
                        autoConnect(mbConnectDeBluetoothDevice);
                        Log.d(TAG, "createAutoConnectThread, autoConnect in thread");
                    }
                    try {
                        Thread.sleep(20000);
                    } catch(Exception e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        mAutoConnectThread.start();
    }

    /**
     * Reports elapsed seconds as code 14 once a second, starting at 0, until the call leaves state
     * 6. isTalkTimer is then cleared.
     */
    private void createTalkThread() {
        Log.v(TAG, "createTalkThread");
        isTalkTimer = true;
        mTalkIngTime = 0;
        new Thread(new Runnable() {

            public void run() {
                while (mbCallState == 6 && !Thread.interrupted()) {
                    IBtDataListener.onBtDataListener(14, (int)(mTalkIngTime));
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTalkIngTime = mTalkIngTime + 1;
                }
                isTalkTimer=false;
            }
        }).start();
    }

    private void sendSearchstate() {
        Log.v(TAG, "sendSearchstate, mbSearchState:" + mbSearchState);
        // Broadcasts the search state as an int extra after each change.
        Intent i = new Intent("com.tallenix.blue.SEARCH_STATE_CHANGED");
        i.putExtra("state", (int)mbSearchState);
        mContext.sendBroadcast(i);
    }

    /**
     * Logs every call-record row and phonebook row from the app's own provider on a background
     * thread.
     */
    private void testCR() {
        new Thread( new Runnable() {
            public void run() {
                Cursor cur = mContext.getContentResolver().query(HkPhoneBookProvider.HK_CR_URI, null, null, null, null);
                while(cur.moveToNext()) {
                    Log.e(TAG, "testCR, cr namme: " + cur.getString(1) + ", number: " + cur.getString(2)
                            + ", callType: " + cur.getInt(5));
                }

                cur = mContext.getContentResolver().query(HkPhoneBookProvider.HK_PB_URI, null, null, null, null);
                while(cur.moveToNext()) {
                    Log.e(TAG, "testCR, pb namme: " + cur.getString(1) + ", number: " + cur.getString(2));
                }
            }
        }).start();
    }

    /**
     * Logs each system contact with its raw contact id and phone numbers; nothing is changed.
     */
    private void queryContacts() {
        Log.v(TAG, "queryContacts");
        ContentResolver cr = mContext.getContentResolver();
        Cursor phoneList = cr.query(Contacts.CONTENT_URI, null, null, null, null);
        if(phoneList.getCount() > 0) {
            Log.v(TAG, "queryContacts222");
            while(phoneList.moveToNext()) {
                String rawContactId = "";
                String id = phoneList.getString(phoneList.getColumnIndex(Contacts._ID));
                String name = phoneList.getString(phoneList.getColumnIndex(Contacts.DISPLAY_NAME));
                Log.v(TAG, "queryContacts, name: " + name + ", contactID: " + id);

                Cursor rawContactCur = cr.query(RawContacts.CONTENT_URI, null, RawContacts.CONTACT_ID + "=?",
                        new String[] {id}, null);
                if(rawContactCur.moveToFirst()) {
                    rawContactId = rawContactCur.getString(rawContactCur.getColumnIndex(RawContacts._ID));
                    Log.v(TAG, "queryContacts, rawContactID: " + rawContactId);
                }
                rawContactCur.close();

                if(Integer.parseInt(phoneList.getString(phoneList.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor phoneNumList = cr.query(Phone.CONTENT_URI, null, Phone.RAW_CONTACT_ID+"=?",
                            new String[] {rawContactId}, null);
                    while(phoneNumList.moveToNext()) {
                        String number = phoneNumList.getString(phoneNumList.getColumnIndex(Phone.NUMBER));
                        String type = phoneNumList.getString(phoneNumList.getColumnIndex(Phone.TYPE));
                        Log.v(TAG, "queryContacts, type: " + type + ", number: " + number);
                    }
                    phoneNumList.close();
                }
            }
            phoneList.close();
        } else {
            Log.i(TAG, "queryContacts, no contacts");
        }
    }

    /**
     * Inserts an empty raw contact, then name and phone data rows tied to its id.
     */
    private void addContact(String name, String phoneNum) {
        ContentValues values = new ContentValues();
        Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        if(name != "") {
            Log.v(TAG, "addContact, name: " + name);
            values.clear();
            values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
            values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.GIVEN_NAME, name);
            mContext.getContentResolver().insert(Data.CONTENT_URI, values);
        }
        if(phoneNum != "") {
            Log.v(TAG, "addContact, phoneNum: " + phoneNum);
            values.clear();
            values.put(Phone.RAW_CONTACT_ID, rawContactId);
            values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phoneNum);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            mContext.getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }

    private void addContactEx(String name, String phoneNum) {
        ContentResolver cr = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // One batch: the raw contact with no account, then name and phone rows whose back
        // reference 0 points to the raw contact id created by the first operation.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name)
                .build());

        ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phoneNum)
                .build());
        try {
            cr.applyBatch("com.android.contacts", ops);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addContactEx, add failed");
        }
    }
    /**
     * Returns the id of the first contact whose display name matches, or an empty string when none
     * does.
     */
    private String getContactID(String name) {
        String id = "";
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[] {Contacts._ID},
                Contacts.DISPLAY_NAME + "=?", new String[] {name}, null);
        if(cursor != null && cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
        }
        else
            Log.e(TAG, "getContactID, error, cursor: " + cursor);
        if(cursor != null)
            cursor.close();
        Log.v(TAG, "getContactID, name: " + name + ", return id: " + id);
        return id;

    }

    /**
     * Deletes every raw contact under the first contact that has this name.
     */
    private void deleteContactByName(String name) {
        String id = getContactID(name);
        deleteContactByID(id);
    }

    private void deleteContactByID(String id) {
        String where = RawContacts.CONTACT_ID+"=?";
        String[] whereParams = new String[]{id};
        int result = mContext.getContentResolver().delete(RawContacts.CONTENT_URI, where, whereParams);

        Log.v(TAG, "deleteContact, id: " + id + ", result: " + result);
    }

    /**
     * Deletes the raw contact and data row that share the given id in one batch.
     */
    private void deleteContactEx(String id) {
        Log.v(TAG, "deleteContactEx, id: " + id);
        ContentResolver cr = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation
                .newDelete(RawContacts.CONTENT_URI)
                .withSelection(RawContacts._ID+"=?", new String[] {id}).build());

        ops.add(ContentProviderOperation
                .newDelete(Data.CONTENT_URI)
                .withSelection(Data._ID+"=?", new String[] {id}).build());
        try {
            cr.applyBatch("com.android.contacts", ops);
            Log.v(TAG, "deleteContactEx, delete success");
        } catch(Exception e) {
            e.printStackTrace();
            Log.v(TAG, "deleteContactEx, delete failed");
        }
    }
    private void deleteAllAndContact() {
        Log.v(TAG, "deleteAllAndContact, start time: " + System.currentTimeMillis());
        ContentResolver cr = mContext.getContentResolver();
        int result = -1;
        // The selection "_id!=-1" matches every raw contact, so all system contacts are removed.
        result = cr.delete(RawContacts.CONTENT_URI, "_id!=-1", null);
        Log.v(TAG, "deleteAllAndContact, result: " + result + ", end time: " + System.currentTimeMillis());
    }
    private void addCallLog(int type, String number, String name) {
        Log.v(TAG, "addCallLog, type: " + type + ", name: " + name + ", number: " + number);
        ContentValues value = new ContentValues();
        // Uses the system call-log types (1 incoming, 2 outgoing, 3 missed). NEW set to 0 marks
        // the entry as already seen.
        value.put(CallLog.Calls.TYPE, type);
        value.put(CallLog.Calls.NUMBER, number);
        value.put(CallLog.Calls.CACHED_NAME, name);
        value.put(CallLog.Calls.DATE, System.currentTimeMillis());
        value.put(CallLog.Calls.NEW, 0);
        mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, value);
    }
    private void deleteAllAndCallLog() {
        Log.v(TAG, "deleteAllAndCallLog");
        // Clears the whole system call log on a background thread.
        new Thread(new Runnable() {

            public void run() {
                mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            }
        }).start();
    }
    /**
     * Logs the name and number of each system call-log entry.
     */
    private void queryCallLog() {
        Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                Log.i(TAG, "queryCallLog, name: " + name + ", number: " + number);
            }
        }
    }

    private void createInsertContactsThread() {
        new Thread(new Runnable() {

            public void run() {
                int index = 0;
                Log.v(TAG, "createInsertContactsThread,  mlPContacts.size(): " + mlPContacts.size());
                // Inserts the snapshot one batch per record and stops early if interrupted. If the
                // phonebook is empty afterwards, a full contact wipe is queued.
                while(!Thread.interrupted() && mlPContacts.size() > index) {
                    addContactEx(mlPContacts.get(index).name, mlPContacts.get(index).number);
                    index++;
                }

                if(mlPBrecord.size()==0 && mDownloadedNum == 0) {
                    mHandler.removeMessages(MSG_DELETE_PB);
                    mHandler.sendEmptyMessage(MSG_DELETE_PB);
                }

            }
        }).start();

    }

    boolean testPb = true;
    public void testPhoneBook() {
        testPb = true;
        deleteContactByName("abc");
        deleteContactByName("def");
        deleteContactByName("ghi");
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "testPhoneBook, error");
        }

        queryContacts();
    }
    /**
     * Merges rows with the same name into one contact holding at most 10 numbers. Three "Ann" rows
     * give one contact with three numbers, and an 11th number is dropped.
     */
    private void readContacts() {
        if(dbHelper != null ) {
            Cursor c = dbHelper.select((byte) 1);
            mContactsList.clear();
            while (c.moveToNext()) {
                int id =  c.getInt(0);
                String name = c.getString(1);
                String number = c.getString(2);

                BtContacts obj = isNameExitsInContacts(name);

                if(obj == null ){
                    BtContacts curContacts = new BtContacts();
                    curContacts.setId(id);
                    curContacts.setName(c.getString(1));
                    curContacts.addNumberToList(number);
                    mContactsList.add(curContacts);
                } else {
                    if (obj.getNumberList().size() < 10) {
                        obj.addNumberToList(number);
                    }
                }
            }

            c.close();
        }

    }
	
	/**************Contacts*****************/

	private BtContacts isNameExitsInContacts(String name){
		BtContacts ret = null;	
		for(int i = 0; i < mContactsList.size(); i++){
			if(mContactsList.get(i).getName().equals(name)){
				ret = mContactsList.get(i);
				break;
			}
		}
		Log.d(TAG, "isNameExitsInContacts, ret: " + ret);
		return ret;
	}
	
	/**************Call log - Start*****************/
	private void readCallLog(){
		// addOneCallLog inserts at the head, so the last database row read ends up first in each
		// list.
		if(dbHelper != null){
			Cursor c = null;

			// table 5: call log
			c = dbHelper.select((byte) 5);
				mCallLogList.clear();
			while(c.moveToNext()){
				int id = c.getInt(0);
				String name = c.getString(1);
				String number = c.getString(2);
				String time = c.getString(4);
				int callType = c.getInt(5);
				addOneCallLog(id, name, number, time, callType);
			}
			c.close();
		}
	}
	
	private void addOneCallLog(int id, String name, String number, String time, int type){
		BtCallLog obj = null;
		// When the project merges call logs, an entry with the same name only has its count raised
		// and keeps its place.
		if(Custom.getInstance().needMergeCallLog()){
			obj = isNameExitsInCallLog(name);
			if(obj != null){
				obj.callSizeInc();
			}
		}
		// add new call log entry to the lists
		if(obj == null){
			obj = new BtCallLog(type, name, number, time);
			obj.callSizeInc();
			obj.setId(id);
			
			// type 2: incoming, 3: outgoing, 4: missed
			mCallLogList.add(0, obj);
			// Type 2 goes to incoming, 3 to outgoing and 4 to missed; other types appear only in
			// the combined list.
			if(type == 2){
				mIncomingCallLogs.add(0, obj);
			}else if(type == 3){
				mOutgoingCallLogs.add(0, obj);
			}else if(type == 4){
				mMissedCallLogs.add(0, obj);
			}
		}
	}
	
	private BtCallLog isNameExitsInCallLog(String name){
		BtCallLog ret = null;	
		for(int i = 0; i < mCallLogList.size(); i++){
			// Linear scan by call name; returns the first match or null.
			if(mCallLogList.get(i).getCallName().equals(name)){
				ret = mCallLogList.get(i);
				break;
			}
		}
		Log.d(TAG, "isNameExitsInCallLog, ret: " + ret);
		return ret;
	}
	/**************Call log - End*****************/
	public ArrayList<BtContacts> getContactsList(){
		return mContactsList;
	}
	
	public ArrayList<BtCallLog> getCallLogList(){
		return mCallLogList;
	}
	/**
	 * Returns the live list for a known type, or a new empty list otherwise.
	 */
	public ArrayList<BtCallLog> getCallLogByType(int type){
		ArrayList<BtCallLog> list = new ArrayList<>();
		if(type == 5){
			return mCallLogList;
		}else if(type == 2){
			return mIncomingCallLogs;
		}else if(type == 3){
			return mOutgoingCallLogs;
		}else if(type == 4){
			return mMissedCallLogs;
		}
		return list;
	}
	
	public void deleteAllContact(){
		Log.d(TAG, "deleteAllContact");
		// Clears the merged contacts, queues the system contact wipe and empties table 1;
		// mlPBrecord is left as it is.
		mContactsList.clear();
		
		mHandler.removeMessages(MSG_DELETE_PB);
		mHandler.sendEmptyMessage(MSG_DELETE_PB);

		if(dbHelper != null){
			dbHelper.deleteAllRecord((byte) 1);
		}
	}

	public void deleteContact(int index){
		Log.d(TAG, "deleteContact, index: " + index);
		if(index >= 0 && index < mContactsList.size()){

				// In merge mode every row with this name is deleted; otherwise only the row with
				// the stored id.
				if(Custom.getInstance().needMergeContact()){
				if(dbHelper != null){
					dbHelper.deleteContactByName(mContactsList.get(index).getName());
				}
			}else{
				if(dbHelper != null){
					dbHelper.deleteOneRecord((byte) 1,
							mContactsList.get(index).getId(),
							index);
				}
			}
			mContactsList.remove(index);
		}
	}
	
	public void deleteAllCallLog(){
		Log.d(TAG, "deleteAllCallLog");
		// Clears all four call-log views and table 5; the Record lists used by the getters are
		// left as they are.
		mIncomingCallLogs.clear();
		mOutgoingCallLogs.clear();
		mMissedCallLogs.clear();
		mCallLogList.clear();
		if(dbHelper != null){
			dbHelper.deleteAllRecord((byte) 5);
		}
	}
	
	public void deleteCallLogByType(int type){
		Log.d(TAG, "deleteCallLogByType, type: " + type);
		if(type == 5){
			deleteAllCallLog();
		}else if(type == 2){
			// Removes the typed entries from the combined list by equality, then clears the typed
			// list and the rows of that type.
			mCallLogList.removeAll(mIncomingCallLogs);
			mIncomingCallLogs.clear();
		}else if(type == 3){
			mCallLogList.removeAll(mOutgoingCallLogs);
			mOutgoingCallLogs.clear();
		}else if(type == 4){
			mCallLogList.removeAll(mMissedCallLogs);
			mMissedCallLogs.clear();
		}
		if(type != 5){
			if(dbHelper != null){
				dbHelper.deleteCallLogByType(type);
			}
		}
	}
	
	public void deleteCallLog(int type, int index){
		Log.d(TAG, "deleteCallLog, type: " + type + ", index: " + index);
		BtCallLog obj = null;
		// The index refers to the list chosen by type. The matching object is then removed from
		// its typed list and from the combined list.
		if(type == 5){
			if(index >= 0 && index < mCallLogList.size()){
				obj = mCallLogList.get(index);
			}
		}else if(type == 2){
			if(index >= 0 && index < mIncomingCallLogs.size()){
				obj = mIncomingCallLogs.get(index);
			}
		}else if(type == 3){
			if(index >= 0 && index < mOutgoingCallLogs.size()){
				obj = mOutgoingCallLogs.get(index);
			}
		}else if(type == 4){
			if(index >= 0 && index < mMissedCallLogs.size()){
				obj = mMissedCallLogs.get(index);
			}
		}
		
		if(obj != null){
			// In merge mode every row with this number is deleted, since one entry stands for all
			// of them.
			if(Custom.getInstance().needMergeCallLog()){
				if(dbHelper != null){
					dbHelper.deleteCallLogByNumber(obj.getCallNumber());
				}
			}else{
				if(dbHelper != null){
					dbHelper.deleteOneRecord((byte) 5, obj.getId(), index);
				}
			}	
			if(obj.getCallType() == 2){
				mIncomingCallLogs.remove(obj);
			}else if(obj.getCallType() == 3){
				mOutgoingCallLogs.remove(obj);
			}else if(obj.getCallType() == 4){
				mMissedCallLogs.remove(obj);
			}
			mCallLogList.remove(obj);
			
		}
	}
	
	/**
	 * Builds 14 digits in the local time zone: a four-digit year, then month, day, 24-hour hour,
	 * minute and second, each padded to two digits, so 9:05:07 ends the string with 090507.
	 */
	private String parseCallTime(long time){
		int size = 6;
		String ymdhms[] = new String[size];
		Date data = new Date(time);
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(data);
		ymdhms[0] = calendar.get(Calendar.YEAR) + "";
		ymdhms[1] = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
		ymdhms[2] = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
		ymdhms[3] = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
		ymdhms[4] = String.format("%02d", calendar.get(Calendar.MINUTE));
		ymdhms[5] = String.format("%02d", calendar.get(Calendar.SECOND));
		
		String callTime = ymdhms[0] + ymdhms[1] + ymdhms[2] + ymdhms[3] + ymdhms[4] + ymdhms[5];	
		Log.d(TAG, "parseCallTime, callTime: " + callTime);
		return callTime;
	}
	
	/**************************************************/
	public void reset() {
		Log.d(TAG, "reset");
		stopSearchDevice();
		disconnectDevice();
		setBluetoothName(Custom.getInstance().getBtDeviceName());
		setBluetoothPin("0000");
		deleteAllPairedDevice();
		deleteAllSearchDevice();
		
		IBtDataListener.onBtDataListener(25, 0);
	}
	
	public void setMicMute(boolean mute) {
		// Sets the hardware mute without updating mbMicMuteState.
		int ret = AtcSettings.Audio.SetMicMute(mute);
		Log.d(TAG, "setMicMute, mute: " + mute + ", ret: " + ret);
	}
	
	
	//For Phonebook search
	/*****************Phonebook serarch - Start*****************/
	private long mSearchDelayed = 300;
	/**
	 * Last key sent to the search; a repeated key only reports code 9 with 3 again. The starting
	 * value "default" makes the first real key differ.
	 */
	private String mLastSearchPBKey = "default";
	private String mLastSearchNumKey = "default";
	
	public void searchPBList(String key){
		// Searches only while connected and after the phonebook sync reached state 3.
		if(!isBtConnected()){
			return;
		}
		
		// 3: phonebook synced
		if(getPBSyncState() != 3){
			return;
		}
		
		key = key.toLowerCase();
		
		Log.v(TAG, "searchPBList, key: " + key + ", mLastSearchPBKey: " + mLastSearchPBKey);

		if(!mLastSearchPBKey.equals(key)){
			mLastSearchPBKey = key;
			Message msg = mHandler.obtainMessage();
			msg.what = 21;
			msg.obj = key;
			// Each new key cancels the pending search and waits 300 ms, so typing "a" then "ab"
			// within that time searches only "ab".
			mHandler.removeMessages(MSG_SEARCH_PB_EX);
			mHandler.sendMessageDelayed(msg, mSearchDelayed);
		}else{
			IBtDataListener.onBtDataListener(9, 3);
		}
	}

	private ArrayList<BtContacts> getPBSearchList(String key){
		Log.v(TAG, "getPBSearchList++");    
		mPBSearchList.clear();;
			
		for(int i = 0; i < mContactsList.size(); i++){
			boolean isContainedInNumber = false;
			BtContacts obj = mContactsList.get(i);
			// Matches on first letter, spelling, acronym or name; contacts that fail those checks
			// are matched on any of their numbers.
			if(obj != null
					&& (obj.getNameFirstLetter().contains(key)
						|| obj.getNameSpell().contains(key)
						|| obj.getNameAcronym().contains(key)
						|| obj.getName().contains(key))
					){
				mPBSearchList.add(obj);
			}else{
				for(int j = 0; j < obj.getNumberList().size(); j++){
					if(obj.getNumberList().get(j).contains(key)){
						isContainedInNumber = true;
						break;
					}
				}
				if(isContainedInNumber){
					mPBSearchList.add(obj);
				}
			}
		}
		
		Log.v(TAG, "getPBSearchList--, " + "key: " + key + ", mPBSearchList.size: " + mPBSearchList.size());    
		IBtDataListener.onBtDataListener(9, 3);
		return mPBSearchList;
	}
	
	public ArrayList<BtContacts> getPBSearchList(){
		return mPBSearchList;
	}
	
	public ArrayList<String> searchPBListByNumber(String number){
		Log.v(TAG, "searchListByNumber++");		
		mSearchNumberList.clear();
		String data = null;
		
		// at most 30 results
		if(number == null || number.isEmpty()){
			for(int i = 0; i < mContactsList.size(); i++){
				BtContacts obj = mContactsList.get(i);
				if(obj != null){
					for(int j = 0; j < obj.getNumberList().size(); j++){
						data = new String();
						data = obj.getNumberList().get(j) + "," + obj.getName();
						mSearchNumberList.add(data);
						if(mSearchNumberList.size() >= 30){
							break;
						}
					}
				}
				if(mSearchNumberList.size() >= 30){
					break;
				}
			}
		}else{
			for(int i = 0; i < mContactsList.size(); i++){
				BtContacts obj = mContactsList.get(i);
				if(obj != null){
					for(int j = 0; j < obj.getNumberList().size(); j++){
						if(obj.getNumberList().get(j).contains(number)){
							data = new String();
							data = obj.getNumberList().get(j) + "," + obj.getName();
							mSearchNumberList.add(data);
							if(mSearchNumberList.size() >= 30){
								break;
							}
						}
					}
				}
				if(mSearchNumberList.size() >= 30){
					break;
				}
			}
		}

		Log.v(TAG, "searchListByNumber--, number: " + number + ", mSearchNumberList.size: " + mSearchNumberList.size());
		IBtDataListener.onBtDataListener(20, 3);
		return mSearchNumberList;
	}
	
	public ArrayList<String> getSearchNumberList(){
		return mSearchNumberList;
	}
	/*****************Phonebook serarch - End*****************/
	
	private static final int ID3_LENGTH = 60;
	/**
	 * Sends the title in CODEC, cut to 60 bytes, as frame 904. An empty title sends a null
	 * payload, which clears it on the receiving side.
	 */
	private void sendID3Title(){
		Log.v(TAG, "sendID3Title");
		if(mMediaTitle != null){
			try {
				String title = mMediaTitle;
				if(title != null && !title.isEmpty()){
					Log.v(TAG, "sendID3Title: " + title);
					byte[] data = HkTools.getBytes(title, CODEC);
					byte[] sendData = null;
					if(data.length > ID3_LENGTH){
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					}else{
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}
					
					IBtDataListener.sendData(904, sendData);
				}else{
					IBtDataListener.sendData(904, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as the title, using frame 905 for the artist.
	 */
	private void sendID3Artist(){
		Log.v(TAG, "sendID3Artist");
		if(mMediaArtist != null){
			try {
				if(!mMediaArtist.isEmpty()){
					Log.v(TAG, "sendID3Artist: " + mMediaArtist);
								
					byte[] data = HkTools.getBytes(mMediaArtist, CODEC);
					
					byte[] sendData = null;
					if(data.length > ID3_LENGTH){
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					}else{
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}
					
					IBtDataListener.sendData(905, sendData);
				}else{
					IBtDataListener.sendData(905, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the title, using frame 906 for the album.
	 */
	private void sendID3Album(){
		Log.v(TAG, "sendID3Album");
		if(mMediaAlbum != null){		
			try {
				if(!mMediaAlbum.isEmpty()){
					Log.v(TAG, "sendID3Album: " + mMediaAlbum);
								
					byte[] data = HkTools.getBytes(mMediaAlbum, CODEC);
					
					byte[] sendData = null;
					if(data.length > ID3_LENGTH){
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					}else{
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}
					
					IBtDataListener.sendData(906, sendData);
				}else{
					IBtDataListener.sendData(906, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
