/*
 * Keeps the state of a Bluetooth hands-free, media and phonebook module and relays it to a
 * registered listener and to an MCU. The module's base class drives the handle* callbacks, which
 * update the connection, call, profile and download fields and the device, contact and call-log
 * lists. Each update is then reported through onCallback and, where the MCU needs it, sent as a
 * small byte frame through sendToMcu. Deferred or repeating work such as debounced searches,
 * deletions, profile checks and power retries runs as messages on a private HandlerThread. Callers
 * use getInstance, then init to create the stores and handler thread, then registerBtListener to
 * start the module thread. During calls and while Bluetooth is the active source, audio is routed
 * through an AVIN channel.
 */
package com.tallenix.android.hkserver.bt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.autochips.inputsource.AVIN;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.main.HkAudioFocus;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.mcu.McuMode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/**
 * Singleton adapter over the module base class. Only the search and download states are read and
 * written under a lock; every other field is touched without synchronization from module
 * callbacks, the handler thread and public callers.
 */
@SuppressLint("NewApi")
public class IvtBtMode extends IVTi480e implements IBluetooth {

	private static final String TAG = "haoke.bt.IvtBtMode.yyp";
	/**
	 * Instance handed out by getInstance; the Context of the first successful call is the one
	 * kept.
	 */
	private static IvtBtMode mSelf = null;
	/**
	 * Created lazily when a channel opens, and released and set to null when it closes or when
	 * setSource fails.
	 */
	private AVIN mAvin = null;
	/**
	 * Lets only one channel be open at a time: openChannel(true, ...) returns early while it is
	 * set, so a different channel must be closed first.
	 */
	private boolean mChannelOpened = false;
	private AudioManager mAudioManager = null;
	/**
	 * Written by the focus listener and by requestAudioFocus; hasAudioFocus treats only the two
	 * gain values as holding focus.
	 */
	private int mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
	private McuMode mMcuMode = null;
	private BtDatabase mBtDatabase = null;
	private BtDB mBtDB = null;

	/**
	 * Lock guarding only mSearchState and mDownloadState, which are read from the handler thread,
	 * module callbacks and UI callers.
	 */
	private Object mSyncObj = new Object();
	private Context mContext = null;
	private BtDataListener mListener = null;

	/**
	 * Ordered by sortDeviceList: the connected device (bond status 4) first, then paired (3), then
	 * found-but-unpaired entries, so index 0 is the connected phone while one is connected.
	 */
	private ArrayList<BtDevice> mBtDeviceList = new ArrayList<BtDevice>();	
	private ArrayList<BtContacts> mContactsList = new ArrayList<BtContacts>();
	private ArrayList<BtContacts> mPBSearchList = new ArrayList<BtContacts>();
	/**
	 * Holds the same BtCallLog objects as the three typed lists below, so removing from both sides
	 * by object keeps them in step.
	 */
	private ArrayList<BtCallLog> mAllCallLogs = new ArrayList<BtCallLog>();
	private ArrayList<BtCallLog> mIncomingCallLogs = new ArrayList<BtCallLog>();
	private ArrayList<BtCallLog> mOutgoingCallLogs = new ArrayList<BtCallLog>();
	private ArrayList<BtCallLog> mMissedCallLogs = new ArrayList<BtCallLog>();	
	/**
	 * Each entry is a "number,name" string built by searchListByNumber, capped at 100 entries.
	 */
	private ArrayList<String> mSearchNumberList = new ArrayList<String>();

	/**
	 * Contact that later numbers are added to while a phonebook download streams records in.
	 */
	private BtContacts mCurContacts = null;
	private boolean mBtInited = false;
	/**
	 * -10 marks that no ACC state has been reported yet; setAccState handles the first report as a
	 * special case.
	 */
	private int mAccState = -10;
	/**
	 * Set by stopDiscovery so that handleDiscoverFinish ends the search instead of restarting it;
	 * cleared when a search is started or finishes.
	 */
	private boolean mStopSearch = false;

	// define bt module status
	private int mSearchState = 3;
	private int mBondState = 0;
	private int mConnectState = 1;
	private int mPlayState = 0;
	private int mDownloadState = 3;
	private int mCallState = 0;
	private int mHFPState = 0;
	private int mPBAPState = 0;
	private int mA2DPState = 1;

	/**
	 * Phonebook storage passed to loadPBCurItem; a contact download runs first with 2 and then
	 * again with 1 in handlePBCPULLCMTIND.
	 */
	private int mPbType = 2;
	private String mPinCode = "";
	private String mDeviceName = "";
	private String mLastCallNumber = "";
	private String mLastCallName = "";
	private String mLastOutgoNumber = "";
	private BtDevice mConnectDevice = null;
	private BtDevice mNeedToConDev = null;

	/**
	 * mDownloadType is the record type being downloaded; a nonzero mQueryType means only the
	 * newest call log of that type is fetched after a call ends.
	 */
	private int mDownloadType = 0;
	private int mRecordTotal = 0;
	private int mDownloadTotal = 0;
	private int mDownloadIndex = 0;
	private int mQueryType = 0;	
	
	private static final String UNKNOWN = "<unknown>";
	private static final String EMPTY = "";
	private String mMediaTitle = "";
	private String mMediaArtist = "";
	private String mMediaAlbum = "";
	private long mMediaTime  = 0;
	private long mMediaPos = 0;
	private String mBtVersion = "";

	private int mSignal = -1;
	private int mBattery = -1;
	private int mSpeakingCnt = 0;
	private int mHFPAudioState = 1;
	private int mMicState = 0;
	/**
	 * Target mic state waiting to be confirmed by handleMicMuteState; -1 means no change is
	 * pending.
	 */
	private int mMicSwitchTo = -1;
	private int mScanMode = 3;
	/**
	 * Target scan mode waiting to be confirmed by handleScanModeState; -1 means none pending.
	 */
	private int mScanSetTo = -1;
	private boolean mBTEnable = true;
	private boolean mIsCurSource = false;
	/**
	 * Set when HFP audio arrives before the audio path is ready, so the MSG_CBM_READY handler
	 * switches HFP audio once it can.
	 */
	private boolean mCbmReadyToSwitch = false;
	/**
	 * True while discovery is paused for a name query; handleRemoteDeviceName resumes discovery
	 * and clears it, and handleDiscoverFinish does not restart the search while it is set.
	 */
	private boolean mIsQueryName = false;
	
	/**
	 * MAC of the last connected phone, persisted in shared preferences; a different MAC on connect
	 * wipes the stored phonebook and call logs.
	 */
	private String mLastConnectedMac = "";
	private SharedPreferences mShared = null;
	private String BT_SHARED = "ivt_i480e_bt.shared";
	private String KEY_LAST_MAC = "last_connected_mac";
	/**
	 * Debounce delay in milliseconds for phonebook and number searches posted to the handler.
	 */
	private long mSearchDelayed = 300;
	/**
	 * "default" is a reset value that differs from any real key typed so far, so the next search
	 * after a reset is always run.
	 */
	private String mLastSearchPBKey = "default";
	private String mLastSearchNumKey = "default";
	/**
	 * MACs the A2DP and PBAP links are attached to; "default" when none. MSG_CHECK_PROFILE
	 * compares them with the connected phone.
	 */
	private String mA2dpMac = "default";
	private String mPbapMac = "default";
	
	private static final String CODEC = "UTF-8";
	/**
	 * Each typed call-log list holds at most 10 entries; when full, the entry at index 9 is
	 * dropped before the new one is appended.
	 */
	private static final int CALLLOG_MAX_RECORD = 10;
	private static final int CALLLOG_REPLACE_INDEX = CALLLOG_MAX_RECORD - 1;
	/**
	 * At most 10 numbers are stored per contact.
	 */
	private static final int VCARD_MAX_NUMBER = 10;
	/**
	 * A search started by startDiscovery is stopped by MSG_STOP_SEARCH after 30 seconds.
	 */
	private static final int SEARCH_TIME = 30*1000;	
	
	/**
	 * Message codes for BtModeHandler; MSG_CBM_READY and MSG_CHECK_PROFILE are public so other
	 * classes can post them to getHandler().
	 */
	private static final int MSG_CONNECT_HFP = 25;
	// HkMain hands voice commands for the Bluetooth source to this handler as message 10
	private static final int MSG_VOICE_CMD = 10;
	private static final int MSG_SEARCH_PB = 11;	
	private static final int MSG_DEL_ONE_RECORD = 12;
	private static final int MSG_DEL_ALL_RECORD = 13;	
	private static final int MSG_REQUEST_FOCUS = 14;
	private static final int MSG_DEL_ALL_PAIRED = 15;	
	private static final int MSG_STOP_SEARCH = 16;
	private static final int MSG_UNMUTE = 17;
	private static final int MSG_SEARCH_BY_NUMBER = 18;
	private static final int MSG_AVRCP_PLAY = 19;
	private static final int MSG_READ_CONTACTS = 20;
	private static final int MSG_SET_BT_PRO = 21;
	private static final int MSG_CHECK_BT_POWER = 22;
    public static final int MSG_CBM_READY = 23;
	public static final int MSG_CHECK_PROFILE = 24;
	
	/**
	 * Delay in milliseconds before MSG_UNMUTE lifts a soft mute.
	 */
	private static final int MUTE_TIME = 1000;
	/**
	 * Gains applied on every connect in handleConnect.
	 */
	private static final int DEFAULT_A2DP_VOL = 9;
	private static final int DEFAULT_HFP_VOL = 15;
	
	/**
	 * Values of the way argument to requestCallLogInfo; its range check relies on ASCEND_CUR being
	 * the smallest and CUR_NUMBER the largest.
	 */
	private static class RequestType {
		public static final int ASCEND_CUR = 1;
		public static final int ASCEND_NEXT = 2;
		public static final int DESCEND_NEXT = 3;
		public static final int LAST_ONE_INFO = 4;
		public static final int FIRST_NO = 5;
		public static final int LAST_NO = 6;
		public static final int CUR_NAME = 7;
		public static final int CUR_NUMBER = 8;
	}
	
	private IvtBtMode(Context context) {
		mContext = context;
	}
	
	/**
	 * Creates the instance on the first call and returns it; later calls ignore their Context
	 * argument. If construction throws, the failure is logged and null is returned.
	 */
	public static IvtBtMode getInstance(Context context) {
		Log.v(TAG, "getInstance");
		
		try {
			if (mSelf == null) {
				synchronized (IvtBtMode.class) {
					mSelf = new IvtBtMode(context);
				}
			}
		} catch(Exception e) {
			Log.w(TAG, "createInstance failed");
			e.printStackTrace();
		}

		return mSelf;
	}
	
	/**
	 * The helpers below do nothing (or return false) while mHandler is still null, which is the
	 * case until BtModeThread's looper is ready after init; messages posted earlier are dropped.
	 */
	private boolean hasMessages(int what) {
		if (mHandler != null) {
			return mHandler.hasMessages(what);
		}
		
		return false;
	}
	
	private void sendMessage(Message msg) {
		sendMessageDelayed(msg, 0);
	}
	
	private void sendEmptyMessageDelayed(int what, long delay) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(what, delay);
		}
	}
	
	private void sendMessageDelayed(Message msg, long delay) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	/**
	 * Falls back to a pooled Message with no target so callers can still fill it; sending it then
	 * goes nowhere if the handler is absent.
	 */
	private Message obtainMessage() {
		if (mHandler != null) {
			return mHandler.obtainMessage();
		}
		
		return Message.obtain();
	}
	
	private void removeMessages(int what) {
		if (mHandler != null && mHandler.hasMessages(what)) {
			mHandler.removeMessages(what);
		}
	}
	
	private void setDownloadState(int state) {
		synchronized (mSyncObj) {
			mDownloadState = state;
		}
	}
	
	private void setSearchState(int state) {
		synchronized (mSyncObj) {
			mSearchState = state;
		}
	}
	
	/**
	 * Returns the module state to its power-off defaults when Bluetooth is disabled. Search,
	 * connect and call state callbacks fire only when the value actually changes, while the
	 * download, media and device-list callbacks fire every time. The whole device list is cleared,
	 * paired entries included.
	 */
	private void resetData() {
		mBtDeviceList.clear();

		if (getSearchState() != 3) {
			setSearchState(3);
			onCallback(2, 3);
		}

		mBondState = 0;

		if (mConnectState != 1) {
			mConnectState = 1;
			onCallback(5, mConnectState);
		}
		
		mPlayState = 0;
		
		setDownloadState(3);

		if (mCallState != 0) {
			mCallState = 0;
			onCallback(3, 0);
		}
		
		mHFPState = 0;
		mPBAPState = 0;

		mConnectDevice = null;
		mNeedToConDev = null;
		mPbType = 2;
		mDownloadType = 0;

		mRecordTotal = 0;
		mDownloadTotal = 0;
		mDownloadIndex = 0;
		
		mQueryType = 0;
		onCallback(1, mDownloadState);
		mPinCode = "";		
		mMediaTitle = "";
		mMediaArtist = "";
		mMediaAlbum = "";		
		mSignal = -1;
		mBattery = -1;
		mSpeakingCnt = 0;
		mMicState = 0;
		mMicSwitchTo = -1;	
		mLastSearchPBKey = "default";
		mLastSearchNumKey = "default";
		mA2dpMac = "default";
		mPbapMac = "default";
		
		onCallback(12, 1);		
		onCallback(13, 0);
	}
	
	/**
	 * Returns the name of the first contact holding a matching number, or "" when number is null
	 * or nothing matches. Numbers match exactly or when either side carries an extra "+86" prefix,
	 * e.g. an incoming "+8612345" matches a stored "12345".
	 */
	private String getNameByNumber(String number) {
		String name = "";
		for(int i=0;i<mContactsList.size();i++){
			BtContacts btContacts = mContactsList.get(i);
			if(btContacts != null && number != null){
				for(int j=0;j<btContacts.getNumberList().size();j++){
					if(	btContacts.getNumberList().get(j).equals(number)
							||number.equals("+86"+btContacts.getNumberList().get(j))
							||btContacts.getNumberList().get(j).equals("+86"+number)) {
						name = new String(btContacts.getName());
						return name;
					}
				}
			}
		}
		return name;
	}
	
	private void removeDevice(int index) {
		mBtDeviceList.remove(index);
	}
	
	/**
	 * No-op when the MAC is not in the list.
	 */
	private void removeDevice(String mac) {
		int index = getDeviceIndex(mac);
		if(index > -1){
			mBtDeviceList.remove(index);
		}
	}
	
	/**
	 * Blocks the calling thread; an interrupt is logged and the sleep ends early.
	 */
	private void threadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			Log.w(TAG, "threadSleep exception!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches audio to the call. The media channel must be closed before the call channel opens,
	 * because openChannel returns early while any channel is open. softMute blocks this thread for
	 * 200 ms and schedules the unmute 1 s later, so the switch happens under mute.
	 */
	private synchronized void startSpeaking() {
		Log.d(TAG, "startSpeaking");

		requestAudioFocus(true);		
		softMute(true, 200);

        HkAudioFocus.getInstance(mContext).requestAudioFocus(100);
		if (mIsCurSource) {
		    openChannel(false, true);
		}
		openChannel(true, true);
	}
	
	/**
	 * Reverses startSpeaking: drops focus, mutes for 500 ms, closes the call channel and, when
	 * Bluetooth is the active source, reopens the media channel.
	 */
	private void stopSpeaking() {
		Log.d(TAG, "stopSpeaking");
		requestAudioFocus(false);

		softMute(true, 500);
		openChannel(false, true);
		if (mIsCurSource) {
		    openChannel(true, false);
		}
	}
	
	/**
	 * Opens or closes the single AVIN channel; isBTSpeaking selects the call source and audio
	 * bypass instead of the media source. Nothing happens while HkMain reports the audio path not
	 * ready; the MSG_CBM_READY handler later reruns startSpeaking for a call in progress.
	 */
	private void openChannel(boolean open, boolean isBTSpeaking) {
	    Log.d(TAG, "openChannel, open: " + open + ", isBTSpeaking: " + isBTSpeaking);
	    if (!HkMain.getInstance().isCbmReady()) {
	        Log.w(TAG, "openChannel, cbm is not ready, return!!!!");
	        return;
	    }
		if (open) {
			if (mChannelOpened) {
				return;
			}
			
			mChannelOpened = true;

			if (mAvin == null) {
				mAvin = new AVIN();
			}

			// media playback uses source 1, a bluetooth call uses source 7 with level 4
			int sourceType = 1;
			int audioType = 0;
			if (isBTSpeaking) {
			    sourceType = 7;
			    audioType = 4; 
			}
			
			// Only a return of -6005 goes on to play(); any other value stops and releases the
			// AVIN object and clears mChannelOpened so a later open can retry.
			int openRet = mAvin.setSource(sourceType, 0, 5, audioType);
			Log.i(TAG, "openChannel, openRet:" + openRet);
			if (-6005 == openRet) {
			    if (isBTSpeaking) {
			        Log.d(TAG, "openChannel, setAudioBypass(1) 222");
			        mAvin.setAudioBypass(1);
			    }
				int playRet = mAvin.play();
				Log.i(TAG, "openChannel, playRet:" + playRet);
			} else {
				Log.e(TAG, "openChannel, mAvin.setSource error!!!");
				if (mAvin != null) {
					mAvin.stop();
					if (isBTSpeaking) {
						Log.d(TAG, "openChannel, setAudioBypass(0)");
						mAvin.setAudioBypass(0);
					}
					
					mAvin.release();
					mAvin = null;
				}

				mChannelOpened = false;
			}
		} else {
			// Closing is a no-op when no channel is open, so repeated close calls are harmless.
			if (mChannelOpened) {
				mChannelOpened = false;
				if (mAvin != null) {
					mAvin.stop();
					if (isBTSpeaking) {
						mAvin.setAudioBypass(0);
					}
					
					mAvin.release();
					mAvin = null;
				}
			}
		}
	} 
	
	@Override
	protected void setScanMode(int mode) {
		super.setScanMode(mode);
	}

	/**
	 * Muting cancels any pending unmute, blocks for delay ms, then schedules MSG_UNMUTE after
	 * MUTE_TIME; back-to-back mutes therefore extend the mute. Unmuting acts at once.
	 */
	private void softMute(boolean mute, long delay) {
		removeMessages(MSG_UNMUTE);
		if (mute) {
			HkMain.getInstance().softMute(true);
			threadSleep(delay);
			sendEmptyMessageDelayed(MSG_UNMUTE, MUTE_TIME);
		} else {
			HkMain.getInstance().softMute(false);
		}
	}
	
	/**
	 * Removes entries whose bond status is below 3, keeping paired and connected devices; the i--
	 * re-checks the index that the removal shifted into.
	 */
	private void clearSearchedDevice() {
		for(int i=0; i<mBtDeviceList.size(); i++){
			if(mBtDeviceList.get(i).getBondSts() < 3){
				mBtDeviceList.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Runs on the handler thread for MSG_SEARCH_PB with a key already lowercased by searchPBList.
	 * A contact matches when its first letters, spelling, acronym or name contain the key, or else
	 * when any of its numbers does; each contact is added once.
	 */
	private ArrayList<BtContacts> getPBSearchList(String key) {
		Log.v(TAG, "getPBSearchList++");
		mPBSearchList.clear();

		for (int i = 0; i < mContactsList.size(); i++) {
			BtContacts obj = mContactsList.get(i);			
			
			if (obj != null && (obj.getNameFirstLetter().contains(key)
								|| obj.getNameSpell().contains(key)
								|| obj.getNameAcronym().contains(key) 
								|| obj.getName().contains(key))) {
				mPBSearchList.add(obj);
			} else {				
				for (int j = 0; j < obj.getNumberList().size(); j++){
					if (obj.getNumberList().get(j).contains(key)) {
						mPBSearchList.add(obj);
						break;
					}
				}
			}
		}
		
		Log.v(TAG, "getPBSearchList--, key: " + key + ", mPBSearchList.size: " + mPBSearchList.size());
		onCallback(9, 3);

		return mPBSearchList;
	}
	
	/**
	 * Runs on the handler thread for MSG_SEARCH_BY_NUMBER. With a non-empty number it keeps
	 * numbers containing it; with null or empty it lists every number. Both branches stop at 100
	 * entries, breaking the inner and then the outer loop.
	 */
	private ArrayList<String> searchListByNumber(String number) {
		Log.v(TAG, "searchListByNumber++, number: " + number);
		mSearchNumberList.clear();

		if (number != null && !number.isEmpty()) {
			for (int i = 0; i < mContactsList.size(); i++) {
				BtContacts obj = mContactsList.get(i);			
				
				if (obj != null) {
					for (int j = 0; j < obj.getNumberList().size(); j++) {
						String str = null;
						if (obj.getNumberList().get(j).contains(number)) {
							str = new String();
							str = obj.getNumberList().get(j)  + ",";
							str += obj.getName();
							mSearchNumberList.add(str);
							
							if(mSearchNumberList.size() >= 100){
								break;
							}
						}
					}
				}
				
				if(mSearchNumberList.size() >= 100){
					break;
				}
			}
		} else {
			Log.w(TAG, "searchListByNumber, number is empty");

			for (int i = 0; i < mContactsList.size(); i++) {
				BtContacts obj = mContactsList.get(i);			
				
				if (obj != null) {
					for (int j = 0; j < obj.getNumberList().size(); j++) {
						String str = new String();
						str = obj.getNumberList().get(j)  + ",";
						str += obj.getName();
						mSearchNumberList.add(str);
						
						if(mSearchNumberList.size() >= 100){
							break;
						}
					}
				}
				
				if(mSearchNumberList.size() >= 100){
					break;
				}
			}
		}
		
		Log.v(TAG, "searchListByNumber--, number: " + number + ", mSearchNumberList.size: " + mSearchNumberList.size());
		onCallback(20, 3);
		
		return mSearchNumberList;
	}
	
	/**
	 * Type 1 clears contacts and both search results; types 2 to 4 remove one call-log list from
	 * the combined list and clear it; type 5 clears all logs. Both stores are then asked to delete
	 * call logs of the same type in every branch.
	 */
	private void deleteAllRecord(int type) {
		Log.d(TAG, "deleteAllRecord, type: " + type);
		if (type == 1) {
			mPBSearchList.clear();
			onCallback(9, 3);
			mSearchNumberList.clear();
			onCallback(20, 3);

			mContactsList.clear();			
			mBtDatabase.deleteAllContact();
			mBtDB.deleteAllContacts();
		} else if (type == 2) {
			mAllCallLogs.removeAll(mIncomingCallLogs);
			mIncomingCallLogs.clear();
		} else if (type == 3) {
			mAllCallLogs.removeAll(mOutgoingCallLogs);
			mOutgoingCallLogs.clear();
		} else if (type == 4) {
			mAllCallLogs.removeAll(mMissedCallLogs);
			mMissedCallLogs.clear();
		} else if (type == 5) {
			mIncomingCallLogs.clear();
			mOutgoingCallLogs.clear();
			mMissedCallLogs.clear();
			mAllCallLogs.clear();
		}
		
		mBtDatabase.deleteCallLogByType(type);
		mBtDB.deleteCallLogByType(type);
		onCallback(1, 4);
		onCallback(24, type);
	}
	
	/**
	 * Only the upper bound of index is checked. Both stores are updated before the lists change,
	 * because BtDB deletes by the object still held in the list. For type 5 the entry is also
	 * removed from the typed list chosen by its call type.
	 */
	private void deleteRecord(int type, int index) {
		Log.d(TAG, "deleteRecord, type: " + type + ", index: " + index);
		if (type == 1) {
			if (index < mContactsList.size()) {				
				mBtDatabase.deleteOneContact(index);
				mBtDB.deleteOneContact(mContactsList.get(index));
				mContactsList.remove(index);
			}
		} else if (type == 2) {
			if (index < mIncomingCallLogs.size()) {
				mBtDatabase.deleteOneCallLog(type, index);
				mBtDB.deleteOneCallLog(mIncomingCallLogs.get(index));
				
				mAllCallLogs.remove(mIncomingCallLogs.get(index));
				mIncomingCallLogs.remove(index);
			}
		} else if (type == 3) {
			if (index < mOutgoingCallLogs.size()) {
				mBtDatabase.deleteOneCallLog(type, index);
				mBtDB.deleteOneCallLog(mOutgoingCallLogs.get(index));
				
				mAllCallLogs.remove(mOutgoingCallLogs.get(index));
				mOutgoingCallLogs.remove(index);
			}
		} else if (type == 4) {
			if (index < mMissedCallLogs.size()) {				
				mBtDatabase.deleteOneCallLog(type, index);
				mBtDB.deleteOneCallLog(mMissedCallLogs.get(index));
				
				mAllCallLogs.remove(mMissedCallLogs.get(index));
				mMissedCallLogs.remove(index);
			}
		} else if (type == 5) {
			if (index < mAllCallLogs.size()) {
				BtCallLog btCallLog = mAllCallLogs.get(index);
				if (btCallLog != null) {
					mBtDatabase.deleteOneCallLog(type, index);
					mBtDB.deleteOneCallLog(mAllCallLogs.get(index));
					
					if (btCallLog.getCallType() == 2) {
						mIncomingCallLogs.remove(btCallLog);
					} else if (btCallLog.getCallType() == 3) {
						mOutgoingCallLogs.remove(btCallLog);
					} else if (btCallLog.getCallType() == 4) {
						mMissedCallLogs.remove(btCallLog);
					}
					
					mAllCallLogs.remove(index);
				}
			}
		}
		
		onCallback(1, 4);
		onCallback(24, type);
	}

	/**
	 * Frame: name length, name bytes, number length, number bytes, each part cut to 30 UTF-8
	 * bytes. The name falls back to the number, so an unnamed "12345" gives 5,'1'..'5',5,'1'..'5',
	 * twelve bytes in all.
	 */
	private void sendCallInfo() {
		try {
			byte[] callName = null;
			int nameLen = 0;
			
			if(mLastCallName != null && !mLastCallName.isEmpty()){
				callName = mLastCallName.getBytes(CODEC);
				nameLen = callName.length > 30 ? 30 : callName.length;
			}else{
				callName = mLastCallNumber.getBytes(CODEC);
				nameLen = callName.length > 30 ? 30 : callName.length;
			}

			byte[] callNumber = mLastCallNumber.getBytes(CODEC);
			int numberLen = callNumber.length > 30 ? 30 : callNumber.length;
			int sendLen = 1 + nameLen + 1 + numberLen;
			byte[] data = new byte[sendLen];
			int offSet = 0;
			data[offSet++] = (byte)nameLen;
			for(int i=0; i<nameLen;i++){
				data[offSet++] = callName[i];
			}

			data[offSet++] = (byte)numberLen;
			for(int j=0; j<numberLen; j++){
				data[offSet++] = callNumber[j];
			}

			sendToMcu(633, data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One byte: 2 once the module has initialized, 0 otherwise.
	 */
	private void sendBtState() {
		byte[] data = new byte[1];
		data[0] = (byte)(mBtInited ? 2 : 0);		
		sendToMcu(636, data);
	}
	
    private void sendPlayState(int state) {
        byte[] data = new byte[1];
        data[0] = (byte)state;      
        sendToMcu(621, data);
    }
	
	/**
	 * Sends the raw connect state, then the extended frame and the broadcast, so the three stay in
	 * step.
	 */
	private void sendConState() {
		Log.d(TAG, "sendConState, mConnectState: " + mConnectState);
		byte[] data = new byte[1];
		data[0] = (byte)mConnectState;      
		sendToMcu(601, data);
		sendConStateEx();
		sendConnStateBroadcast();
	}

	/**
	 * The "state" extra is added only for states 1 to 3; any other value, such as the 4 set by a
	 * failed pairing, is broadcast without it.
	 */
	private void sendConnStateBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.tallenix.blue.CONN_STATE_CHANGED");
		if (mConnectState == 1) {
			intent.putExtra("state", 1);
		} else if (mConnectState == 2) {
			intent.putExtra("state", 2);
		} else if (mConnectState == 3) {
			intent.putExtra("state", 3);
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * Frame: connected flag (2 or 0), link byte (2 while connecting, 4 when connected, else 0),
	 * name length and up to 31 name bytes. The device name falls back to its MAC and is sent only
	 * when connected; a phone named "Phone" gives 2,4,5,'P','h','o','n','e'.
	 */
	private void sendConStateEx() {
		Log.d(TAG, "sendConStateEx, mConnectState: " + mConnectState);
		try {
			byte[] name = null;
			int nameLen = 0;
	
			if(isConnected() && mConnectDevice != null){
				if(mConnectDevice.getName() != null && !mConnectDevice.getName().isEmpty()){
					name = mConnectDevice.getName().getBytes(CODEC);                
				}else{
					name = mConnectDevice.getMac().getBytes(CODEC);
				}
					
				nameLen = name.length > 31 ? 31 : name.length;
			}		

			int sendLen = 1 + 1 +1+ nameLen;
			byte[] data = new byte[sendLen];
			int offSet = 0;
			data[offSet++] = (byte) (isConnected() ? 2 : 0);
			if(getConnectState() == 2){
				data[offSet++] = 2;
			}else if(isConnected()){
				data[offSet++] = 4;
			}else{
				data[offSet++] = 0;
			}    		
			
			data[offSet++] = (byte)nameLen;
			for(int i=0; i<nameLen;i++){
				data[offSet++] = name[i];
			}

			sendToMcu(634, data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

    /**
     * Two bytes: hang-up flag, then the raw call state; the mapped form follows in
     * sendCallStateEx.
     */
    private void sendCallState(boolean bHung) {
        Log.d(TAG, "sendCallState, mCallState: " + mCallState + ", bHung: " + bHung);
        byte[] data = new byte[2];
        data[0] = (byte)(bHung ? 1 : 0);
        data[1] = (byte)mCallState;    		
        sendToMcu(602, data);
		sendCallStateEx();
    }

	/**
	 * Maps call states 5, 4, 6 and 0 to 1, 3, 2 and 4, with a second byte of 0 when idle and 1
	 * otherwise. For idle the frame is sent twice, first with 4 and then with 0.
	 */
	private void sendCallStateEx() {
		Log.d(TAG, "sendCallStateEx, mCallState: " + mCallState);
		byte[] data = new byte[2];
		if(mCallState == 5){
			data[0] = 1;
		}else if(mCallState == 4){
			data[0] = 3;
		}else if(mCallState == 6){
			data[0] = 2;
		}else if(mCallState == 0){
			data[0] = 4;
		}
		
		if(mCallState == 0){
			data[1] = 0;
		}else{
			data[1] = 1;
		}
		
		sendToMcu(635, data);
		if(mCallState == 0){
			data[0] = 0;
			sendToMcu(635, data);
		}
	}
	
	/**
	 * Frame: 1 for incoming or 2 for outgoing, followed by the number's UTF-8 bytes; the decoded
	 * string is built only for the log.
	 */
	private void sendCallNumber(boolean isIncoming, String number) {
		Log.d(TAG, "sendCallNumber, isIncoming: " + isIncoming + ", number: " + number);
		String num = null;
		try {
			byte[] numbers = number.getBytes(CODEC);
			
			if (numbers != null) {
				byte[] data = new byte[numbers.length + 1];
				data[0] = (byte)(isIncoming ? 1 : 2);
				
				for (int i = 0; i < numbers.length; i++) {
					data[i+1] = numbers[i];
				}
				
				num = new String(data, 0, data.length - 1).trim();
				Log.v(TAG, "sendCallNumber, after switch number: " + num);
				sendToMcu(627, data);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}				
	}	
	
	/**
	 * Sent only while connected: the MAC with colons removed, a comma, then the name bytes.
	 */
	private void sendDeviceName() {		
		if (isConnected()) {
			try {
				if(mConnectDevice != null) {
					String addr = mConnectDevice.getMac();
					String strMac = addr.replace(":", "");
					byte[] mac = strMac.getBytes(CODEC);
					
					String strName = mConnectDevice.getName();
					byte[] name = strName.getBytes(CODEC);
					
					byte[] data = new byte[mac.length + name.length + 1];
					for (int i = 0; i < mac.length; i++) {
						data[i] = mac[i];
					}
					
					data[mac.length] = ',';
					for (int i = 0; i < name.length; i++) {
						data[mac.length + 1 + i] = name[i];
					}
					
					sendToMcu(603, data);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
	}
	
	private void sendBondState() {
		Log.d(TAG, "sendBondState, mBondState: " + mBondState);
		byte[] data = new byte[1];
		data[0] = (byte)mBondState;      
		sendToMcu(604, data);
	}

	/**
	 * Three bytes of hours, minutes and seconds; 3725 s gives 1, 2, 5.
	 */
	private void sendTalkingtime(long time) {
		byte[] data = new byte[3];
		data[0] = (byte)(time/3600);
		data[1] = (byte)(time/60%60);
		data[2] = (byte)(time%60);

		sendToMcu(606, data);
	}
	
	/**
	 * Levels are clamped to 0..5 by their handlers, so multiplying by 20 gives a percentage, e.g.
	 * 3 becomes 60.
	 */
	private void sendPhoneBattery() {
		Log.d(TAG, "sendPhoneBattery, mBattery: " + mBattery);
		byte[] data = new byte[1];
		data[0] = (byte)(mBattery * 20);      
		sendToMcu(618, data);
	}
	
	private void sendPhoneSignal() {
		Log.d(TAG, "sendPhoneSignal, mSignal: " + mSignal);
		byte[] data = new byte[1];
		data[0] = (byte)(mSignal * 20);      
		sendToMcu(619, data);
	}
	
	/**
	 * 0 when the stored audio state equals AudioManager.MODE_NORMAL, otherwise 1.
	 */
	private void sendHFPAudioState() {
	    Log.d(TAG, "sendHFPAudioState, mHFPAudioState: " + mHFPAudioState);
		byte[] data = new byte[1];
		data[0] = (byte)(mHFPAudioState == AudioManager.MODE_NORMAL? 0 : 1);
		sendToMcu(629, data);		
	}
	
	/**
	 * Sends the inverse of mMicState: 0 when it is 1, otherwise 1.
	 */
	private void sendMuteState() {
	    Log.d(TAG, "sendMuteState, mMicState: " + mMicState);
		byte[] data = new byte[1];
		data[0] = (byte)(mMicState == 1 ? 0 : 1);
		sendToMcu(630, data);
	}
	
	/**
	 * For contacts: 4 and the contact count as low byte then high byte, e.g. 300 gives 4, 44, 1.
	 * For other types: 3, 0, 0.
	 */
	private void sendDownloadState() {
		Log.d(TAG, "sendDownloadState, mDownloadType: " + mDownloadType);
		byte[] data = new byte[3];
		data[0] = (byte)(mDownloadType == 1 ? 4 : 3);
		if(mDownloadType == 1){
			data[1] = (byte)mContactsList.size();
			data[2] = (byte)(mContactsList.size() >> 8);
		}
	
		sendToMcu(631, data);
	}
	
	/**
	 * Starts one thread per talking session. Each pass reports and sends the elapsed seconds, then
	 * waits up to one second in 50 ms steps, so the loop ends within about 50 ms of mHFPState
	 * dropping to 3 or below, and the count is then reset.
	 */
	private void createTimerThread() {
		Log.d(TAG, "createTimerThread");
		mSpeakingCnt = 0;
		
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {
				// count talking seconds while the call is active
				while(mHFPState > 3){
					onCallback(14, mSpeakingCnt);
					mSpeakingCnt++;
					sendTalkingtime(mSpeakingCnt);
					
					for(int i=0; i<20; i++) {
						if(mHFPState > 3) {
							threadSleep(50);
						} else {
							break;
						}
					}
				}
			
				mSpeakingCnt = 0;
			}
		});
		
		thread.start();
	}
	
	/**
	 * Losing focus, transient or permanent, during a call re-requests it after one second through
	 * MSG_REQUEST_FOCUS; the duck cases are only logged.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i(TAG, "AUDIOFOCUS_GAIN");
				mAudioFocusState = focusChange;
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
				mAudioFocusState = focusChange;

				if (isBtCalling()) {
					sendEmptyMessageDelayed(MSG_REQUEST_FOCUS, 1000);
				}
				
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				Log.i(TAG, "AUDIOFOCUS_LOSS");
				mAudioFocusState = focusChange;
				if (isBtCalling()) {
					sendEmptyMessageDelayed(MSG_REQUEST_FOCUS, 1000);
				}
				
				break;

			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
				mAudioFocusState = focusChange;
				break;

			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
				break;
			}
		}
	};
	
	/**
	 * Skipped entirely when HkAudioFocus runs a single shared focus. A request asks for transient
	 * gain on the music stream and does nothing if focus is already held; a release abandons it
	 * and records loss at once.
	 */
	private void requestAudioFocus(boolean request) {
	    if (HkAudioFocus.mUseOneAudioFocus) {
	        return;
	    }
	    
	    Log.d(TAG, "requestAudioFocus request:" + request);
		if (mAudioManager == null) {
			Log.e(TAG, "requestAudioFocus, mAudioManager is null");
			return;
		}
		
		if (request && hasAudioFocus()) {
			Log.w(TAG, "requestAudioFocus, has focus");
			return;
		}
		
		if (request) {
			int ret = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.i(TAG, "requestAudioFocus AUDIOFOCUS_REQUEST_GRANTED");
				mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
			} else {
				Log.e(TAG, "requestAudioFocus failed");
			}
		} else {
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
		}
	}
	
	private boolean hasAudioFocus() {
		boolean ret = false;
		if (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN || mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
			ret = true;
		} else {
			ret = false;
		}
		
		Log.v(TAG, "hasAudioFocus, ret: " + ret);
		return ret;
	}
	
	/**
	 * Every listener notification goes through here; nothing is delivered until registerBtListener
	 * supplies a listener.
	 */
	private void onCallback(int type, int data) {
		if (mListener != null) {
			// type 21 is the frequent play time/position update, not logged
			if (type != 21) {
				Log.v(TAG, "onCallback, type: " + type + ", data: " + data);
			}
			
			mListener.onBtDataListener(type, data);
		}
	}
	
	/**
	 * MCU frames go out through the same listener, so they are dropped while none is registered.
	 */
	private void sendToMcu(int type, byte[] data) {
		if (mListener != null) {
			mListener.sendData(type, data);
		}
	}
	
	/**
	 * Prepares for a download: resets the counters and clears the in-memory and stored records of
	 * the given type, with no callbacks. For contacts it also resets both search keys so the next
	 * search runs again.
	 */
	private void clearRecord(int type) {
		Log.d(TAG, "clearRecord, type: " + type);
		mRecordTotal = 0;
		mDownloadIndex = 0;
		mDownloadTotal = 0;
		
		if (type == 1) {
			mLastSearchPBKey = "default";
			mLastSearchNumKey = "default";
			mPBSearchList.clear();
			mSearchNumberList.clear();
			mContactsList.clear();
			mBtDatabase.deleteAllContact();
			mBtDB.deleteAllContacts();
		} else if (type == 2) {
			mAllCallLogs.removeAll(mIncomingCallLogs);
			mIncomingCallLogs.clear();
		} else if (type == 3) {
			mAllCallLogs.removeAll(mOutgoingCallLogs);
			mOutgoingCallLogs.clear();
		} else if (type == 4) {
			mAllCallLogs.removeAll(mMissedCallLogs);
			mMissedCallLogs.clear();
		} else if (type == 5) {
			mAllCallLogs.clear();
			mMissedCallLogs.clear();
			mOutgoingCallLogs.clear();
			mIncomingCallLogs.clear();
		}
		
		mBtDatabase.deleteCallLogByType(type);
		mBtDB.deleteCallLogByType(type);
	}
	
	/**
	 * Assigned on the handler thread in onLooperPrepared, so it stays null for a short time after
	 * init starts the thread.
	 */
	BtModeHandler mHandler;
	
	public class BtModeThread extends HandlerThread {
		public BtModeThread(String name) {
			super(name);
        }

        /**
         * Runs on the new thread once its looper exists, which makes the handler bound to this
         * thread.
         */
        protected void onLooperPrepared() {
        	mHandler = new BtModeHandler(getLooper());
        }
	}
	
	/**
	 * Runs every deferred action on BtModeThread, so list updates made by searches and deletions
	 * happen one at a time on that thread.
	 */
	public class BtModeHandler extends Handler {
		public BtModeHandler(Looper looper) {
			super(looper);
		}
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Ignored when a connection is already under way or up (state 2 or above); msg.obj
			// carries the MAC.
			case MSG_CONNECT_HFP:
				if(mConnectState < 2){
					mConnectState = 2;
					onCallback(5, mConnectState);
					connectHFP((String)msg.obj);
					sendConStateEx();
				}
				break;	

			case MSG_VOICE_CMD:
				// arg1 values 40 to 43 select pause, play, previous and next; any other value is
				// ignored.
				if (msg.arg1 == 40) {
					avrcpPause();
				} else if (msg.arg1 == 41) {
					avrcpPlay();
				} else if (msg.arg1 == 42) {
					avrcpPrev();
				} else if (msg.arg1 == 43) {
					avrcpNext();
				}
				break;

			case MSG_SEARCH_PB:
				getPBSearchList((String)msg.obj);
				break;

			case MSG_DEL_ONE_RECORD:
				deleteRecord(msg.arg1, msg.arg2);
				break;	

			case MSG_DEL_ALL_RECORD:
				deleteAllRecord(msg.arg1);
				break;

			case MSG_REQUEST_FOCUS:
				requestAudioFocus(true);
				break;

			case MSG_DEL_ALL_PAIRED:
				// Waits for module initialization, retrying every 500 ms, then restores the
				// default local name and deletes all pairings.
				if(mBtInited){
					Log.i(TAG, "delete all paired device and set default name");
					setLocalDeviceName(Custom.getInstance().getBtDeviceName());
					deleteAllPairList();
				}else{
					sendEmptyMessageDelayed(MSG_DEL_ALL_PAIRED, 500);
				}	
				break;
				
			case MSG_STOP_SEARCH:
				// Search state 1 is forced to idle here; the other non-idle states are left for
				// handleDiscoverFinish to settle after stopDiscovery sets mStopSearch.
				if(getSearchState() != 3){
					if(getSearchState() == 1){
						setSearchState(3);
					}

					stopDiscovery();
				}
				break;

			case MSG_UNMUTE:					
				softMute(false, 0);
				break;

			case MSG_SEARCH_BY_NUMBER:
				searchListByNumber((String)msg.obj);
				break;

			case MSG_AVRCP_PLAY:
				avrcpPlay();
				break;

			case MSG_READ_CONTACTS:
				Log.i(TAG, "MSG_READ_CONTACTS");
				// Reloads the stored phonebook into mContactsList and the stored call logs.
				mBtDB.readContacts(mContactsList);
				mBtDB.readCallLogs();
				break;
			case MSG_SET_BT_PRO:
				setCODCode();
				setSPRO();
				setScanMode(3);
				sendBtState();
				break;
			case MSG_CHECK_BT_POWER:
				Log.i(TAG, "MSG_CHECK_BT_POWER, mBtInited: " + mBtInited);
                // Until handleBtDataInit marks the module ready, the enable command is resent to
                // the MCU every 3 seconds.
                if (mBtInited) {
                    removeMessages(MSG_CHECK_BT_POWER);
                } else {
                    byte[] data = new byte[1];
                    data[0] = 1;      
                    sendToMcu(628, data);
    		        removeMessages(MSG_CHECK_BT_POWER);
    		        sendEmptyMessageDelayed(MSG_CHECK_BT_POWER, 3*1000);
                }
				break;
			case MSG_CBM_READY:
			    // Posted when the audio path becomes ready; a call in progress gets its audio set
			    // up now, and HFP audio is switched if it arrived too early.
			    if (isBtCalling()) {
			        startSpeaking();
                    if (mCbmReadyToSwitch) {
                        switchHFPAudio();
                    }
			    }
                break;
			case MSG_CHECK_PROFILE:
				// When connected, A2DP or PBAP links held by another phone are dropped and A2DP is
				// connected if below state 2. The message then reposts itself every 5 seconds
				// until removed on disconnect, on disable or by a new connect.
				if (isConnected()) {
					Log.d(TAG, "MSG_CHECK_PROFILE, mConnectDevice.getMac(): " +  mConnectDevice.getMac() + ", mA2dpMac: " + mA2dpMac + ", mPbapMac: " + mPbapMac);
					if(mA2DPState >= 3) {
						if(!mA2dpMac.equals(mConnectDevice.getMac())) {
							disconnectA2DP(mA2dpMac);
						}
					} else if(mA2DPState < 2) {
						connectA2DP(mConnectDevice.getMac());
					}
					
					if(mPBAPState >= 3) {
						if(!mPbapMac.equals(mConnectDevice.getMac())) {
							disconnectPBAP(mPbapMac);
						}
					}
				}

			    sendEmptyMessageDelayed(MSG_CHECK_PROFILE, 5*1000);
				break;
			default :
				break;
			}
		}
	}
	
	@Override
	protected void handleDiscover(String mac, String COD, String name) {
		Log.d(TAG, "handleDiscover, mac: " + mac + ", COD: " + COD + ", name: " + name);
        if (getSearchState() != 2) {
            onCallback(2, 2);
        }
        
        setSearchState(2);
		try {
			byte[] cod = COD.getBytes(CODEC);
			if(cod != null && cod.length > 3 && cod[3] != 0x32) {
				Log.d(TAG, "handleDiscover, the device type unsupport");
			} else if(getDeviceIndex(mac) < 0) {
				BtDevice device = new BtDevice(name, mac);
				mBtDeviceList.add(device);
				onCallback(2, 2);						
				
				if(name == null || name.equals("")) {
				    queryDeviceName(mac);
				}					
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void queryDeviceName(String mac) {
	    if (getSearchState() != 3) {
	        super.searchDevice(0);
		    mIsQueryName = true;
	    }

		super.queryDeviceName(mac);
	}
	
	@Override
	protected void handleDiscoverFinish() {
	    Log.d(TAG, "handleDiscoverFinish, mStopSearch: " + mStopSearch);
		if(mStopSearch) {
			mStopSearch = false;

			setSearchState(3);
			onCallback(2, 3);
		} else if(getSearchState() != 3 && !mIsQueryName) {
			super.searchDevice(2);
		}
	}
	
	@Override
	protected void handleHFPConnect(int status, String mac) {
        Log.d(TAG, "handleHFPConnect, status: " + status + ", mac: " + mac + ", mConnectState: " + mConnectState);
        if (getSearchState() != 3) {
            stopDiscovery();
        }
        
        if (status == 0) {
            handleConnect(mac);
            super.testLKey(mac);
        } else {
            Log.d(TAG, "handleHFPConnect, do nothing");
        }
        
        if (!isBtCalling()) {
            sendConState();
        }
	}
	
	@Override
	protected void handleHFPDisconnect(int status, String mac) {
		Log.d(TAG, "handleHFPDisconnect, status: " + status + ", mac: " + mac);
		Log.d(TAG, "handleHFPDisconnect, do nothing");
	}

	/**
	 * Makes the phone at mac the connected device: bond status 4, moved to the front, connect
	 * state 3 and its name sent to the MCU. An A2DP link already up for the same phone pulls in
	 * PBAP and MAP; one held by another phone is dropped. Gains are reset and the 5 second profile
	 * check restarts.
	 */
	private void handleConnect(String mac) {  
		mNeedToConDev = null;

		int index = getDeviceIndex(mac);
		BtDevice device = null;
		if(index > -1){
			device = mBtDeviceList.get(index);
			if(device != null){
				device.setBondSts(4);
				if(device.getName() == null || device.getName().isEmpty()) {
				    queryDeviceName(mac);
				}
			}			

			mConnectDevice = mBtDeviceList.get(index);
			mConnectDevice.setBondSts(4);
		}else{
			device = new BtDevice("", mac);
			device.setBondSts(4);
			mBtDeviceList.add(device);

			mConnectDevice = device;
			queryDeviceName(mac);
		}
		
		sortDeviceList(mConnectDevice);
		
		if(mConnectState != 3){
			mConnectState = 3;	            
			onCallback(5, mConnectState);			
		}
		
		queryPBParse();
		sendDeviceName();

		if(mA2DPState >= 3){
			if(mA2dpMac.equals(mac)) {
				if(mPBAPState < 2) {
					super.connectPBAP(mac);
				}
						
				super.connectMAP(mac);
			}else{
				super.disconnectA2DP(mA2dpMac);
			}
		}

		// A different phone from the persisted one wipes both phonebook and call logs and stores
		// its MAC. The same phone reruns the number search with an empty key, which lists every
		// number.
		if(!mac.equals(mLastConnectedMac)){
			Log.d(TAG, "handleHFPConnect, other phone connected, clear phoneBook and callLog, mLastConnectedMac: " + mLastConnectedMac);
			removeMessages(MSG_READ_CONTACTS);
			mLastOutgoNumber = "";
			updateLastConnectedMac(mac);
			clearRecord(1);
			clearRecord(5);
		}else{
			searchPBListByNumber("");
		}
		
		setA2DPGain(DEFAULT_A2DP_VOL);
		setHFPGain(DEFAULT_HFP_VOL);

		removeMessages(MSG_CHECK_PROFILE);
		sendEmptyMessageDelayed(MSG_CHECK_PROFILE, 5*1000);
	}
	
	/**
	 * An empty or null mac falls back to the connected device's MAC. Call audio is torn down, the
	 * phone is marked paired again, and call, download, search and media state are reset and
	 * reported. A device queued in mNeedToConDev is then paired, if not yet paired, or connected,
	 * and the queue is cleared.
	 */
	private void handleDisconnect(String mac) {
		removeMessages(MSG_CHECK_PROFILE);
	    if(mac == null || mac.isEmpty()) {
	        if(mConnectDevice != null){
	            mac = mConnectDevice.getMac();
	        }else{
	            mac = "";
	        }
	    }
	    
		super.disconnectPBAP(mac);
		super.disconnectMAP(mac);
		if (isBtCalling()) {
			stopSpeaking();
		}

		int index = getDeviceIndex(mac);
		if(index > -1){
			BtDevice device = mBtDeviceList.get(index);
			device.setBondSts(3);

			if(mConnectDevice != null)
				mConnectDevice.setBondSts(3);
			onCallback(13, 0);
		}
		
		mCallState = 0;
		mBattery = -1;
		mSignal = -1;
		onCallback(10, 0);

		mSpeakingCnt = 0;
		setDownloadState(3);
		mDownloadType = 0;
		mConnectState = 1;
		mPBSearchList.clear();
		mSearchNumberList.clear();
		onCallback(9, 3);	
		onCallback(20, 3);
		mA2dpMac = "default";
		mPbapMac = "default";
		mLastSearchPBKey = "default";
		mLastSearchNumKey = "default";
		mPinCode = "";
		mMediaTitle = "";
		mMediaArtist = "";
		mMediaAlbum = "";
		onCallback(1, mDownloadState);		
		onCallback(5, mConnectState);
		sendConState();
		
		if(mNeedToConDev != null){
			if(mNeedToConDev.getBondSts() < 3){
				mBondState = 1;
				onCallback(8, mBondState);
				sendBondState();
				super.pairDevice(mNeedToConDev.getMac());
			}else{
				mConnectState = 2;
				onCallback(5, mConnectState);
				super.connectHFP(mNeedToConDev.getMac());
			}
			
			mNeedToConDev = null;
		}
	}
	
	@Override
	protected void handleRemoteDeviceName(String mac, String name) {
		Log.d(TAG, "handleRemoteDeviceName, mac: " + mac + ", name: " + name);
		int index = getDeviceIndex(mac);
	    // Index 0 holds the connected phone after sortDeviceList, so only a name change for that
	    // entry is resent to the MCU.
	    if (index > -1) {
	    	mBtDeviceList.get(index).setName(name);
	    	onCallback(13, 0);
	    	
	    	if(isConnected() && index == 0){
	    		sendDeviceName();
	    	}
	    }
	    
	    // Discovery paused for this name query is resumed unless a stop was requested meanwhile.
	    if (getSearchState() != 3 && !mStopSearch && mIsQueryName) {
	        Log.d(TAG, "handleRemoteDeviceName, startDiscovery");
	        super.searchDevice(2);
	    }

		mIsQueryName = false;
	}
	
	@Override
	protected void handlePairedRecord(int total, int index,
			String mac, String name) {
		Log.d(TAG, "handlePairedRecord, total: " + total +", index: " + index
				+ ", mac: " + mac + ", name: " + name);

		if(getDeviceIndex(mac) < 0 ){
			BtDevice device = new BtDevice(name, mac);
			device.setBondSts(3);
			mBtDeviceList.add(device);

			sortDeviceList(device);
			onCallback(2, 2);
			
			if(name == null || name.isEmpty()){
				queryDeviceName(mac);
			}
		}	
	}
	
	@Override
	protected void handleBtDataInit() {
		Log.i(TAG, "handleBtDataInit, mAccState: " + mAccState + ", mBtInited: " + mBtInited);
		if(!mBtInited){
			mBtInited = true;

			removeMessages(MSG_CHECK_BT_POWER);
			super.setCODCode();
			super.setSPRO();
			setScanMode(3);
			sendBtState();
			if(!mHandler.hasMessages(MSG_DEL_ALL_PAIRED)) {
				super.queryPairList();
			}
		}
	}
	
	@Override
	protected void handleBtVersion(String version) {
		Log.d(TAG, "handleBtVersion, version: " + version);
		mBtVersion = version;
		onCallback(27, 0);
	}
	
	@Override
	protected void handleLocalDevice(String mac) {
		Log.i(TAG, "handleLocalDevice, mac: " + mac);
		queryLocalDeviceName();
		queryPinCode();
	}
	
	@Override
	protected void handleLocalDeviceName(String name) {
		Log.i(TAG, "handleLocalDeviceName, name: " + name + ", Custom.getBtDeviceName(): " + Custom.getInstance().getBtDeviceName());
		mDeviceName = name;
		onCallback(15, 0);
	}
	
	@Override
	protected void handleDeletePairedRecord(int result, String mac) {
		Log.d(TAG, "handleDeletePairedRecord, result: " + result + ", mac: " + mac);
		int index = getDeviceIndex(mac);
		if(index > -1){
			mBtDeviceList.remove(index);
			onCallback(13, 0);
		}
	}
	
	@Override
	protected void handlePaired(int result, String mac) {
		Log.i(TAG, "handlePaired, result: " + result + ", mac: " + mac);
		int index = getDeviceIndex(mac);
		if(index > -1) {
			mBtDeviceList.get(index).setBondSts(result == 0 ? 3 : 0);
			sortDeviceList(mBtDeviceList.get(index));
			if(mBtDeviceList.get(index).getName() == null || mBtDeviceList.get(index).getName().isEmpty()){
				queryDeviceName(mac);
			}
		}
		
		if(result == 0){
			if(!isConnected()) {
				mConnectState = 2;
				onCallback(5, mConnectState);
			}
		}else {
			if(!isConnected()) {
				mBondState = 2;
				onCallback(8, mBondState);
				mConnectState = 4;
				onCallback(5, mConnectState);
			}
		}
				
		onCallback(13, 0);
		if (!isConnected()) {
		    sendBondState();
			sendConStateEx();
		}
	}
	
	@Override
	protected void handleHFPState(int state) {
		Log.d(TAG, "handleHFPState, state: " + state + ", mHFPState: " + mHFPState);
		if(mHFPState > 3 && state <= 3){
			// mQueryType ends as 4 when the call ends straight from state 4, 3 once state 5 was
			// seen, and 2 when state 6 follows state 4, choosing which call-log list gets the
			// newest entry.
			if(mHFPState == 4) mQueryType = 4;
			mLastCallNumber = "";
			mLastCallName = "";
			stopSpeaking();
			mCallState = 0;
			mHFPState = state;
			onCallback(3, 0);
			sendCallState(true);
			
			if(getDownloadState() == 3 || getDownloadState() == 5){
				if(mQueryType != 0){
					if(mPBAPState < 2){
						if(mConnectDevice != null){
							connectPBAP(mConnectDevice.getMac());
						}
					}else if(mPBAPState == 3){
						mDownloadType = mQueryType;
						queryDBTypeCnt(mQueryType);
					}
				}
			}
		}else{			
			// Reaching HFP state 3 or above while not yet connected counts as the connection
			// coming up, so discovery stops and the connected state is sent.
			if(!isConnected() && state >= 3){		
				if(getSearchState() != 3){
					stopDiscovery();
				}

				mConnectState = 3;
				onCallback(5, mConnectState);
				sendConState();
			}
			
			// HFP states 4, 5 and 6 or above map to call states 5, 4 and 6.
			if(state == 4){
				mCallState = 5;
				onCallback(3, 5);
			}else if(state == 5){
				mQueryType = 3;
				mCallState = 4;
				onCallback(3, 4);
			}else if(state >= 6){
				if(mHFPState == 4) mQueryType = 2;
				mCallState = 6;
				onCallback(3, 6);
			}
			
			if(state > 3 && mHFPState <= 3){
				startSpeaking();
			}
			
			// mHFPState is set before the timer thread starts because that thread loops only while
			// it is above 3; going straight from 3 to 6 would otherwise end the loop at once.
			if(state >= 6 && mHFPState < 6){
				mHFPState = state;
				createTimerThread();
			}
			
			if(state >= 4 && state <= 6){
				sendCallState(false);
			}
			
			// Dropping from HFP 2 while still connecting reports 4 through the callback but stores
			// connect state 1.
			if(mHFPState == 2 && state < 2) {
				mConnectState = 1;
				onCallback(5, 4);
			} 
			
			// Dropping from HFP 3 below 3 is the disconnect path.
			if(mHFPState == 3 && state < 3) {
				handleDisconnect(null);
			}
			
			mHFPState = state;
		}
	}
	
	@Override
	protected void handleCallNumber(int state, String number) {
		Log.d(TAG, "handleCallNumber, state: " + state + ", number: " + number);
		if(state == 2){
			mLastOutgoNumber = number;
		}
		
		if (number != null) {
			mLastCallNumber = number;	
		}
		
		mLastCallName = getNameByNumber(number);
		onCallback(4, 0);
		sendCallNumber(state != 2, number);
		sendCallInfo();
	}
	
	@Override
	protected void handlePBAPState(int state) {
		Log.i(TAG, "handlePBAPState, state: " + state);
		
		if (state == 4) {
			setDownloadState(2);
		} else if (state == 1 && mPBAPState >= 2){
			setDownloadState(3);
		}
		mPBAPState = state;
					
		if(state == 3){			
			onCallback(19, 1);			
		}
		
		if(state >= 2 && mHFPState <= 1){
			if(mConnectDevice != null)
				super.disconnectPBAP(mConnectDevice.getMac());
		}
	}
	
	@Override
	protected void handlePBAPConnected(int status, String mac){
		Log.i(TAG, "handlePBAPConnected, state: " + status + ", mac: " + mac);
		if(0 == status){
			mPbapMac = mac;
			
			if(mConnectDevice != null && !mConnectDevice.getMac().equals(mac)){
				Log.i(TAG, "handlePBAPConnected, mConnectDevice.mac: " + mConnectDevice.getMac());
				onCallback(19, 2);
				super.disconnectPBAP(mac);
				return;
			}
			
			if(mDownloadType != 0) {
				if(mDownloadType == 1){
					mPbType = 2;
					clearRecord(mDownloadType);
					querySimPbCnt();
				}else{
					queryDBTypeCnt(mDownloadType);
				}
			}
		}else{
			onCallback(19, 2);
		}
	}

	@Override
	protected void handlePBAPParsedata(int uid, int type, String number, String time, String name) {
		
	    if (number != null && !number.isEmpty() && number.contains("-")) {
			number = number.replace("-", "");
		}

	    if (mDownloadType != 1 && (time == null || time.length() < 14)) {
			Log.w(TAG, "handlePBAPParsedata, the time is invalid, use default, time: " + time);
			time = parseCallTime(System.currentTimeMillis());
		}

	    setDownloadState(2);
		mDownloadTotal++;
		Log.d(TAG, "handlePBAPParsedata, mDownloadTotal: " + mDownloadTotal 
				+ ", mDownloadType: " + mDownloadType + ", mQueryType: " + mQueryType);

		if (mDownloadType == 1) {
			// uid 1 starts a new contact entry
			if (uid == 1) {
				mCurContacts = new BtContacts();
				mCurContacts.setName(name);

				if(mCurContacts != null){
					Log.d(TAG, "handlePBAPParsedata, add to pbList, name: " + mCurContacts.getName());
					mContactsList.add(mCurContacts);
				}
				
				onCallback(1, 2);
			}

			if (mCurContacts != null && mCurContacts.getNumberList().size() < VCARD_MAX_NUMBER) {
				Log.d(TAG, "handlePBAPParsedata, addNumberToList, number: " + number);
				mCurContacts.addNumberToList(number);
			}
		} else {
	        // A time such as eight digits, "T", six digits becomes the 14 digits that fillData
	        // reads by position.
	        time = time.replace("T", "");
			BtCallLog callLog = new BtCallLog(mDownloadType, name, number, time);
			if(mDownloadType == 2){
				// A full list drops its entry at index 9 from both stores and both lists before
				// the new one is appended, so the list stays at 10.
				if(mIncomingCallLogs.size() >= CALLLOG_MAX_RECORD){
					mBtDatabase.deleteOneCallLog(2, CALLLOG_REPLACE_INDEX);
					mBtDB.deleteOneCallLog(mIncomingCallLogs.get(CALLLOG_REPLACE_INDEX));
					mAllCallLogs.remove(mIncomingCallLogs.get(CALLLOG_REPLACE_INDEX));
					mIncomingCallLogs.remove(CALLLOG_REPLACE_INDEX);
				}			
				
				mIncomingCallLogs.add(callLog);
			}else if(mDownloadType == 3){
				if(mOutgoingCallLogs.size() >= CALLLOG_MAX_RECORD){
					mBtDatabase.deleteOneCallLog(3, CALLLOG_REPLACE_INDEX);
					mBtDB.deleteOneCallLog(mOutgoingCallLogs.get(CALLLOG_REPLACE_INDEX));
					mAllCallLogs.remove(mOutgoingCallLogs.get(CALLLOG_REPLACE_INDEX));
					mOutgoingCallLogs.remove(CALLLOG_REPLACE_INDEX);
				}			
				mOutgoingCallLogs.add(callLog);
			}else if(mDownloadType == 4){
				if(mMissedCallLogs.size() >= CALLLOG_MAX_RECORD){
					mBtDatabase.deleteOneCallLog(4, CALLLOG_REPLACE_INDEX);
					mBtDB.deleteOneCallLog(mMissedCallLogs.get(CALLLOG_REPLACE_INDEX));
					mAllCallLogs.remove(mMissedCallLogs.get(CALLLOG_REPLACE_INDEX));
					mMissedCallLogs.remove(CALLLOG_REPLACE_INDEX);
				}
				
				mMissedCallLogs.add(callLog);							
			}	
			mAllCallLogs.add(callLog);
			
			// A single-entry fetch after a call saves each record at once; a full download saves
			// in bulk when it ends.
			if (mQueryType != 0) {
				mBtDatabase.insertOneCallLog(callLog);
				mBtDB.addOneCallLog(callLog);
			}
			
			onCallback(1, 2);				
		}
	}
	
	@Override
	protected void handlePBCPULLCMTIND() {
		Log.d(TAG, "handlePBCPULLCMTIND, mRecordTotal: " + mRecordTotal 
				+ ", mDownloadIndex: " + mDownloadIndex + ", mDownloadType: " + mDownloadType);

		if(mDownloadIndex < mRecordTotal && (mContactsList.size() < 2000 
				|| mDownloadType != 1)) {
			if(mRecordTotal > 0){
				if(mDownloadType == 1) {
					super.loadPBCurItem(mDownloadIndex, mPbType);
					mDownloadIndex+=10;
				}else{
					loadDBTypeCurItem(mDownloadType, mDownloadIndex);
					mDownloadIndex++;
				}
			}
		} else {
			if(mDownloadType == 1){
	            // The first contact pass (mPbType 2) switches to storage 1 and queries its count
	            // for a second pass; after the second pass contacts are sorted, stored and
	            // reported complete.
	            if(mPbType == 2){
    				mPbType = 1;
    				
    				Log.i(TAG, "handlePBCPULLCMTIND, sim download done");
                    queryDBTypeCnt(mDownloadType);
    				return;
    			}else if(mPbType == 1){
    				Log.i(TAG, "handlePBCPULLCMTIND, sim & local download done");
					Log.i(TAG, "handlePBCPULLCMTIND, sort contacts list");
					Collections.sort(mContactsList, new BtContacts());

                    setDownloadState(3);
					mBtDatabase.InsertAllContacts();
					mBtDB.addContacts(mContactsList);
					onCallback(1, 3);
					sendDownloadState();
    			}
			}else{
			    // Call-log downloads sort the typed list and the combined list, store them in bulk
			    // unless this was a single-entry fetch, then clear mQueryType.
			    if(mDownloadType == 2){
			        Collections.sort(mIncomingCallLogs, new BtCallLog());
			    }else if(mDownloadType == 3){
			        Collections.sort(mOutgoingCallLogs, new BtCallLog());
			    }else if(mDownloadType == 4){
			        Collections.sort(mMissedCallLogs, new BtCallLog());
			    }
			        
			    setDownloadState(3);
			    Collections.sort(mAllCallLogs, new BtCallLog());
				if (mQueryType == 0) {
					mBtDatabase.insertCallLogByType(mDownloadType);
					mBtDB.insertCallLogByType(mDownloadType);
				}

				mQueryType = 0;
				onCallback(1, 3);
				sendDownloadState();
			}
			
			Log.d(TAG, "handlePBCPULLCMTIND, contactSize: "+mContactsList.size()
					+", incoming: " + mIncomingCallLogs.size()
					+", outgoing: " + mOutgoingCallLogs.size()
					+", missed: " + mMissedCallLogs.size());
		}
	}

	@Override
	protected void handlePBAPParseTotal(int total) {
		Log.d(TAG, "handlePBAParseTotal, total: " + total);
		
		if(total > 0){
			if(mDownloadType != 1){
				if(mQueryType != 0){
					mRecordTotal = 1;
				} else{
					mRecordTotal = total > CALLLOG_MAX_RECORD ? CALLLOG_MAX_RECORD : total;
				}
			} else{
				mRecordTotal = total+mContactsList.size() > 2000 ? 
						2000 : total+mContactsList.size();
			}
			mDownloadIndex = 0;
			mDownloadTotal = 0;
		}
	}

	@Override
	protected void handlePlayState(int state) {
		Log.i(TAG, "handlePlayState, state: " + state);
		if (state == 1) {
			mPlayState = 1;
			sendPlayState(10);
		} else if (state == 0
					|| state == 2
					|| state == 255) {
			mPlayState = 0;
		}
		
		onCallback(6, mPlayState);
	}

	@Override
	protected void handleMediaTitle(String title) {
		Log.d(TAG, "handleMediaTitle, title: " + title);
		mMediaTitle = title;
		mMediaArtist = UNKNOWN;
		mMediaAlbum = UNKNOWN;
		onCallback(12, 1);
		sendID3Title();
	}
	
	@Override
	protected void handleMediaArtist(String artist) {
		Log.d(TAG, "handleMediaArtist, artist: " + artist);
		mMediaArtist = artist;
		onCallback(12, 3);
		sendID3Artist();
	}
	
	@Override
	protected void handleMediaAlbum(String album) {
		Log.d(TAG, "handleMediaAlbum, album: " + album);
		mMediaAlbum = album;
		onCallback(12, 2);
		sendID3Album();
	}
	
	@Override
	protected void handleMediaTime(long time) {
		Log.d(TAG, "handleMediaTime, time: " + time);
		mMediaTime = time;
		onCallback(21, (int)time);
	}
	
	@Override
	protected void handleMediaPosition(long position) {
		mMediaPos = position;
		onCallback(21, (int)position);
	}
	
	@Override
	protected void handleSignalState(int state) {
		Log.d(TAG, "handleSignalState, state: " + state);
		mSignal = state > 5 ? 5 : state;
		onCallback(10, 0);
		sendPhoneSignal();
	}
	
	@Override
	protected void handleBatteryState(int state) {
		Log.d(TAG, "handleBatteryState, state: " + state);
		mBattery = state > 5 ? 5 : state;
		onCallback(10, 0);
		sendPhoneBattery();
	}
	
	@Override
	protected void handleHFPAudioState(int state) {
		Log.d(TAG, "handleHFPAudioState, state: " + state);
		if (state == 1) {
			mHFPAudioState = 1;
			if (!HkMain.getInstance().isCbmReady()) {
    			mCbmReadyToSwitch = true;
				super.switchHFPAudio();
			} 
		} else if (state == AudioManager.MODE_NORMAL) {
			mHFPAudioState = AudioManager.MODE_NORMAL;
		}

		onCallback(7, mHFPAudioState);
		sendHFPAudioState();
	}
	
	@Override
	protected void handleMicMuteState(int state) {
		Log.d(TAG, "handleMicMuteState, state: " + state);
		if (state == 0 && mMicSwitchTo != -1) {
			mMicState = mMicSwitchTo;
			mMicSwitchTo = -1;
			onCallback(16, mMicState);
			sendMuteState();
		}
	}
	
	@Override
	protected void handleScanModeState(int state) {
		Log.d(TAG, "handleScanModeResult, state: " + state);
		if (state == 0 && mScanSetTo != -1) {
			mScanMode = mScanSetTo;
			mScanSetTo = -1;
			onCallback(17, mScanSetTo);
		}
	}
	
	@Override
	protected void handleA2DPstate(int state) {
		Log.d(TAG, "handleA2DPstate, state: " + state);
		mA2DPState = state;
	}
	
	@Override
	protected void handleA2DPConnectState(int state, String mac) {
		Log.d(TAG, "handleA2DPConnectState, state: " + state + ", mac: " + mac);
		if(0 == state) {
			Log.i(TAG, "handleA2DPConnectState, A2DP connect success");
			mA2dpMac = mac;
			
			if(mHFPState >= 3){
				if(mac.equals(mConnectDevice.getMac())){
					if(mPBAPState < 2) {
						super.connectPBAP(mac);
					}
					
					super.connectMAP(mac);
				}else{
					disconnectA2DP(mac);
				}
			}
		}else {
			Log.i(TAG, "handleA2DPConnectState, A2DP connect fail");
		}
    }
	
	@Override
	protected void handleA2DPAudioState(int state) {
		Log.d(TAG, "handleA2DPAudioState, state: " + state);
	}
	
	@Override
	protected void handleSSPPinCode(String code) {
		mPinCode = code;	
		onCallback(23, 0);
	}
	
	@Override
	public void handleRevMap() {
		Log.d(TAG, "handleRevMap");
		onCallback(26, 0);
	}
	
	@Override
	public void handleAvrcpConnectState(int state, String mac) {
		Log.d(TAG, "handleAvrcpConnectState, state: " + state + ", mac: " + mac);
		if (0 == state && mac != null && !mac.isEmpty()
                && mIsCurSource && mPlayState != 1 
                && isConnected() && mConnectDevice.getMac().equals(mac)) {
            avrcpPlay(0);
        }
    }
	
	/**
	 * A null listener is ignored. The base thread is started only here, so module callbacks begin
	 * after a listener exists.
	 */
	public void registerBtListener(BtDataListener listener) {
		if (listener != null) {
			mListener = listener;
			super.initThread(); 
		}
	}
	
	/**
	 * Reads the persisted last MAC, opens both stores and starts the handler thread; mHandler
	 * becomes usable only once that thread's looper is ready.
	 */
	public void init() {
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mShared = mContext.getSharedPreferences(BT_SHARED, Context.MODE_PRIVATE);
		mLastConnectedMac = mShared.getString(KEY_LAST_MAC, "");
		
		mBtDatabase = new BtDatabase(this, mContext);
		mBtDB = new BtDB(this, mContext);
		new BtModeThread("haoke.IvtBtMode.thread").start();
	}
	
	public void reset() {
		// Only acts once initialized: disconnects the first list entry, stops discovery, restores
		// the default name and deletes pairings and stored records. The final 300 ms sleep blocks
		// the caller.
		Log.d(TAG, "reset, mBtInited: " + mBtInited);
		if(mBtInited){
			if(isConnected()){
				disConnectDevice(0);
			}
			
			if(getSearchState() != 3){
				stopDiscovery();
			}

			setLocalDeviceName(Custom.getInstance().getBtDeviceName());			
			deleteAllPairList();
			if(mBtDatabase != null){
				mBtDatabase.deleteAllContact();
				mBtDatabase.deleteCallLogByType(5);
			}
			
			if(mBtDB != null) {
				mBtDB.deleteAllContacts();
				mBtDB.deleteCallLogByType(5);
			}
			
			threadSleep(300);
		}
	}

	/**
	 * Set by an ACC report of -1, which cancels the contact reload that the first report would
	 * otherwise schedule.
	 */
	private boolean mIsAccFirst = false;
	/**
	 * Repeated values are ignored. -1 cancels the contact reload, schedules deleting all pairings
	 * after 4 s and wipes both stores. The first other report after start (old value -10) reloads
	 * contacts after 2 s unless -1 came first; for example -10 then 1 reloads.
	 */
	public void setAccState(int accState) {
		Log.d(TAG, "setAccState, accState: " + accState + ", mAccState: " + mAccState);
		
		if(mAccState == accState) {
			return;
		}
		
		if (accState == -1) {
		    mIsAccFirst = true;
			removeMessages(MSG_READ_CONTACTS);
			sendEmptyMessageDelayed(MSG_DEL_ALL_PAIRED, 4000);
			
			if(mBtDatabase != null) {
				mBtDatabase.deleteAllContact();
				mBtDatabase.deleteCallLogByType(5);
			}
			
			if(mBtDB != null) {
				mBtDB.deleteAllContacts();
				mBtDB.deleteCallLogByType(5);
			}
		}else if(mAccState == -10) {
		    if (!mIsAccFirst) {
    			sendEmptyMessageDelayed(MSG_READ_CONTACTS, 2000);
		    }
		}else {
			mIsAccFirst = false;
		}

		mAccState = accState;
	}

	/**
	 * Only logs the state.
	 */
	public void setPowerState(int powerState) {
		Log.d(TAG, "setPowerState, powerState: " + powerState + ", mCallState: " + mCallState + ", mHFPAudioState: " + mHFPAudioState);

	}
	
	public void setCurSource(boolean isCurSource, boolean play) {
		// When no call is active, becoming the source opens the media channel and optionally plays
		// after 1 s, and losing it closes the channel and optionally pauses. During a call the
		// flag alone changes, and stopSpeaking reopens the media channel from it later.
		Log.d(TAG, "setCurSource, isCurSource: " + isCurSource);
		mIsCurSource = isCurSource;
		if (isCurSource) {
		    if (!isBtCalling()) {
			    openChannel(true, false);
			    
			    if (play) {
	                avrcpPlay(1000);
	            }
		    }
		} else {
		    if (!isBtCalling()) {
			    openChannel(false, false);
			    
			    if (play) {
	    		    avrcpPause();
	    		}
		    }
		}

	}
	
	@Override
	public void hangUp() {
		Log.d(TAG, "hangUp");
		super.hangUp();
	}
	
	@Override
	public void answer() {
		Log.d(TAG, "answer");
		super.answer();
	}
	
	@Override
	public void dial(String number) {
		Log.d(TAG, "dial, number: " + number + ", mCallState: " + mCallState);
		if (isBtCalling()) {
		    return;
		}
		
		if (number != null) {
			super.dial(number);
			mLastOutgoNumber = number;
			mLastCallNumber = number;	
			mLastCallName = getNameByNumber(number);
		}
	}
	
	@Override
	public void redial() {
		Log.d(TAG, "redial");
		super.redial();
	}
	

	public void startDiscovery() {
		// Acts as a toggle: from idle it drops unpaired entries, starts discovery and arms the 30
		// s stop when Bluetooth is enabled; from any other state it stops.
		Log.d(TAG, "startDiscovery");
		if (getSearchState() == 3) {
            if (mBTEnable) {
                clearSearchedDevice();
                super.searchDevice(2);
                mStopSearch = false;
                sendEmptyMessageDelayed(MSG_STOP_SEARCH, SEARCH_TIME);
            }
		} else {
			stopDiscovery();
		}
	}
	
	public void stopDiscovery() {
		// send stop discovery
		Log.d(TAG, "stopDiscovery");
		// The flag makes the module's finish callback end the search rather than restart it.
		mStopSearch = true;
		removeMessages(MSG_STOP_SEARCH);
		super.searchDevice(0);
	}
	
	public String getPinCode() {
		return mPinCode;
	}
	
	public int getSearchState() {
		synchronized (mSyncObj) {
			return mSearchState;
		}
	}
	
	public int getBondState() {
		return mBondState;
	}
	
	public int getConnectState() {
		return mConnectState;
	}
	
	public int getCallState() {
		return mCallState;
	}
	
	public int getTalkingTime() {
		return mSpeakingCnt;
	}
	
	/**
	 * Returns the live list, which this class keeps changing and reordering.
	 */
	public ArrayList<BtDevice> getDeviceList() {
		return mBtDeviceList;
	}
	
	public void paireDevice(int index) {
		// Only the upper bound of index is checked; the bond state is reported as in progress
		// before the module is asked to pair.
		Log.v(TAG, "pairDevice, index: " + index);
		if(index < mBtDeviceList.size()){
			String mac = mBtDeviceList.get(index).getMac();
			Log.d(TAG, "pairDevice, index: " + index + ", mac: " + mac + ", name: " + mBtDeviceList.get(index).getName());
			if (mac != null) {
				mBondState = 1;
				onCallback(8, mBondState);
				sendBondState();
				super.pairDevice(mac);
			}
		}
	}

	public void connectDevice(int index) {
		// A connect starts only when not connected and HFP, A2DP and PBAP are all at state 2 or
		// below. While HFP is already at 2 the pending PIN, if there is one, or the connecting
		// state is reported again instead.
		Log.v(TAG, "connectDevice, index: " + index);
		if(index < mBtDeviceList.size()){
			if(getSearchState() != 3){
				stopDiscovery();
			}
			
			String mac = mBtDeviceList.get(index).getMac();
            Log.d(TAG, "connectDevice, index: " + index + ", mac: " + mac + ", name: " + mBtDeviceList.get(index).getName());
            if (mac != null) {
                if (!isConnected() && mPBAPState <= 2 && mA2DPState <= 2 && mHFPState <= 2) {
                    mConnectState = 2;
                    onCallback(5, mConnectState);
                    super.connectHFP(mac);
                    sendConStateEx();
                } else {
                    if(mHFPState == 2) {
                        if(!mPinCode.isEmpty()){
                            onCallback(23, 0);
                        }else{
                            onCallback(5, 2);
                        }
                    }
                    Log.w(TAG, "connectDevice, profile is not disconnect, can not connect, mHFPState: " + mHFPState + ", mA2DPState: " + mA2DPState + ", mPBAPState: " + mPBAPState);
                }
            }
		}
	}
	
	public void disConnectDevice(int index) {
		// Bond status above 3 disconnects HFP, pausing playback first; status 3 unpairs; anything
		// lower just drops the entry from the list.
		Log.d(TAG, "disConnectDevice, index: " + index + ", mBtDeviceList.size(): " + mBtDeviceList.size());
		if (index < mBtDeviceList.size())	{
			BtDevice device = mBtDeviceList.get(index);
            Log.d(TAG, "disConnectDevice, device bond state: " + device.getBondSts());
			if(device.getBondSts() > 3){                
				if(isMediaPlaying()){
					avrcpPause();
				}
				super.disConnectHFP(device.getMac());
			} else if(device.getBondSts() == 3) {
			    super.deletePairList(device.getMac());
			} else {
			    mBtDeviceList.remove(device);
				onCallback(13, 0);
			}
		}
	}

	@Override
	public void deletePairList(String mac) {
		int index = getDeviceIndex(mac);
		if(index < 0){
			return;
		}
		
		BtDevice device = mBtDeviceList.get(index);
		if(device != null){
			if(device.getBondSts() >= 3){
				super.deletePairList(mac);
			}else{
				mBtDeviceList.remove(device);
				onCallback(13, 0);
			}
		}
	}
	
	public ArrayList<BtContacts> getPBList() {
		return mContactsList;
	}
	
	public void searchPBList(String key) {
		// Needs a connection and, during a contact download, an idle or saved download state. The
		// key is lowercased, and a changed key is searched on the handler after a 300 ms debounce,
		// replacing any pending search; an unchanged key only reports the existing result again.
		Log.v(TAG, "searchPBList, key: " + key + ", mLastSearchPBKey: " + mLastSearchPBKey);
		if(!isConnected()){
			return;
		}
		
		if(getDownloadState() != 3 
				&& getDownloadState() != 5 
				&& getDownloadType() == 1){
			Log.d(TAG, "searchPBList, not dwonload completed return");
			mPBSearchList.clear();
			onCallback(9, 3);
			
			return;
		}
		
		if(mContactsList.size() == 0){
			Log.d(TAG, "searchPBList, mContactsList.size() == 0");
			mPBSearchList.clear();
			onCallback(9, 3);
			return;
		}
		
		key = key.toLowerCase();
		if(!mLastSearchPBKey.equals(key)){
			mLastSearchPBKey = key;
			Message msg = obtainMessage();
			msg.what = MSG_SEARCH_PB;
			msg.obj = key;

			removeMessages(MSG_SEARCH_PB);
			sendMessageDelayed(msg, mSearchDelayed);
		}else {
			onCallback(9, 3);
		}
	}
	
	public void searchPBListByNumber(String number) {
		// Same guards and debounce as searchPBList, without lowercasing. A null number never
		// equals the stored key, so it is always searched and lists every number.
		Log.v(TAG, "searchPBListByNumber, number: " + number + ", mLastSearchNumKey: " + mLastSearchNumKey);
		if(!isConnected()){
			return;
		}
		
		if(getDownloadState() != 3 
				&& getDownloadState() != 5 
				&& getDownloadType() == 1){
			Log.d(TAG, "searchPBListByNumber, not dwonload completed return");
			mSearchNumberList.clear();
			onCallback(20, 3);
			return;
		}
		
		if(mContactsList.size() == 0){
			Log.d(TAG, "searchPBList, mContactsList.size() == 0");
			mSearchNumberList.clear();
			onCallback(20, 3);
			return;
		}
		
		if(!mLastSearchNumKey.equals(number)){
			mLastSearchNumKey = number;
			Message msg = obtainMessage();
			msg.what = MSG_SEARCH_BY_NUMBER;
			msg.obj = number;

			removeMessages(MSG_SEARCH_BY_NUMBER);
			sendMessageDelayed(msg, mSearchDelayed);
		}else{
			onCallback(20, 3);
		}
	}
	
	public ArrayList<BtContacts> getPBSearchList() {
		return mPBSearchList;
	}
	
	public BtContacts getSearchContacts(int index) {
		if(index > -1 && index < mPBSearchList.size()){
			return mPBSearchList.get(index);
		}
		
		return null;
	}

	public ArrayList<String> getSearchNumberList() {
		return mSearchNumberList;
	}
	
	public String getSearchNumber(int index) {
		if(index > -1 && index < mSearchNumberList.size()){
			return mSearchNumberList.get(index);
		}
		
		return null;
	}	
	
	public boolean isConnected() {
		return mConnectState == 3;
	}
	
	public boolean isBtCalling() {
		boolean ret = mCallState != 0;
		Log.d(TAG, "isBtCalling, mCallState: " + mCallState + ", ret: " + ret
		        + ", mConnectState: " + mConnectState);
		return ret;
	}
	
	public boolean isBtTalking() {
		boolean ret = mCallState == 6;
		Log.d(TAG, "isBtTalking, mCallState: " + mCallState + ", ret: " + ret
                + ", mConnectState: " + mConnectState); 
		return ret;
	}
	
	public boolean isMediaPlaying() {
		return mPlayState == 1;
	}
	
	public void startDownload(int type) {
		// Refused when not connected, during a call or while PBAP or the download is busy; type 5
		// is downloaded as type 3. With PBAP below 2 the link is opened first and
		// handlePBAPConnected starts the download; at 3 it starts now; at 2 the type is stored for
		// the connect callback.
		Log.d(TAG, "startDownload, type: " + type);
		if(!isConnected()){
			Log.w(TAG, "startDownload, is not connect");
			return;
		}
		
		if(isBtCalling()){
			Log.w(TAG, "startDownload, calling can not download!!");
			return;
		}
		
		if(mPBAPState == 4){
			Log.w(TAG, "startDownload, is downloading 111");
			return;
		}
		
		if(getDownloadState() == 2){
			Log.w(TAG, "startDownload, is downloading 222");
			return;
		}
		
		if (type == 5) {
			type = 3;
		}
		
		if(mPBAPState < 2){
			mQueryType = 0;
			mDownloadType = type;
						
			if(isConnected() && mConnectDevice != null){
			    clearRecord(type);
				connectPBAP(mConnectDevice.getMac());
			}
		} else if(mPBAPState == 3) {
			mQueryType = 0;
			mDownloadType = type;
			clearRecord(type);
			if(type == 1){
				mPbType = 2;
				querySimPbCnt();
			}else{
				queryDBTypeCnt(mDownloadType);
			}
		} else if (mPBAPState == 2) {
			mQueryType = 0;
			mDownloadType = type;
			Log.i(TAG, "startDownload, mPBAPState is connecting");
		}else {
			Log.w(TAG, "startDownload, do nothing, mPBAPState: " + mPBAPState);
		}
	}
	
	public int getDownloadType() {
		return mDownloadType;
	}
	
	public int getDownloadState() {
		synchronized (mSyncObj) {
			return mDownloadState;
		}
	}
	
	public String getLocalDeviceName() {
	    Log.v(TAG, "getLocalDeviceName, mDeviceName: " + mDeviceName);
		return mDeviceName;
	}
	
	public String getLastOutgoNumber() {
		// Falls back to the first outgoing log entry when no outgoing number has been recorded.
		String ret = "";

		if((mLastOutgoNumber == null || mLastOutgoNumber.isEmpty()) && mOutgoingCallLogs.size() > 0){
			mLastOutgoNumber = mOutgoingCallLogs.get(0).getCallNumber();
		}

		ret = mLastOutgoNumber;
		Log.d(TAG, "getLastOutgoNumber, ret: " + ret);
		
		return ret;
	}
	
	public String getCallNumber() {
		Log.v(TAG, "getCallNumber, mLastCallNumber: " + mLastCallNumber);
		return mLastCallNumber;
	}
	
	public String getCallName() {
		String ret = mLastCallName;
		Log.v(TAG, "getCallName, ret: " + ret); 	
		return ret;
	}
	
	public ArrayList<BtCallLog> getCallLogByType(int type) {
		// Returns the live list for types 2 to 5 and null for any other type.
		if(type == 5) {
	        Log.d("getCallLogByType", "getCallLogByType, mAllCallLogs.size: " + mAllCallLogs.size());
	        return mAllCallLogs;
	    } else if(type == 2) {
	        Log.d("getCallLogByType", "getCallLogByType, mIncomingCallLogs.size: " + mIncomingCallLogs.size());
	        return mIncomingCallLogs;
	    } else if(type == 3) {
	        Log.d("getCallLogByType", "getCallLogByType, mOutgoingCallLogs.size: " + mOutgoingCallLogs.size());
	        return mOutgoingCallLogs;
	    } else if(type == 4) {
	        Log.d("getCallLogByType", "getCallLogByType, mMissedCallLogs.size: " + mMissedCallLogs.size());
	        return mMissedCallLogs;
	    } else {
	    	return null;
	    }
	}
	
	/**
	 * Deletions are posted to the handler so the lists change on its thread.
	 */
	public void deleteAllDownloadRecord(int type) {
		Message msg = obtainMessage();
		msg.what = MSG_DEL_ALL_RECORD;
		msg.arg1 = type;
		sendMessage(msg);
	}
	
	public void deleteOneDownloadRecord(int type, int index) {
		Message msg = obtainMessage();
		msg.what = MSG_DEL_ONE_RECORD;
		msg.arg1 = type;
		msg.arg2 = index;
		sendMessage(msg);
	}

	public int getPlayState() {
		Log.v(TAG, "getPlayState, mPlayState: " + mPlayState);
		return mPlayState;
	}
	
	public String getMediaTitle() {
		return mMediaTitle;
	}
	
	public String getMediaArtist() {
		return mMediaArtist;
	}
	
	public String getMediaAlbum() {
		return mMediaAlbum;
	}
	
	public long getMediaTime() {
		return mMediaTime;
	}
	
	public long getMediaPosition() {
		return mMediaPos;
	}
	
	public int getSignal() {
		return mSignal;
	}
	
	public int getBattery() {
		return mBattery;
	}
	
	public String getBtVersion() {
		return mBtVersion;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Lets the MCU side ask for a frame to be resent by its code. 605 forwards param as one byte,
	 * 904 resends all three media frames, and other codes are ignored.
	 */
	public void sendCmd(int cmd, int param) {
		switch(cmd) {
		case 601:
			sendConState();
			break;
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
			byte[] data = new byte[1];
			data[0] = (byte)param;
			sendToMcu(605, data);
			break;
		case 618:
			sendPhoneBattery();
			break;
		case 619:
			sendPhoneSignal();
			break;	
		case 629:
			sendHFPAudioState();
			break;
		case 630:
			sendMuteState();
			break;
		case 631:
			sendDownloadState();
			break;
		case 633:
			sendCallInfo();
			break;
		case 634:
			sendConStateEx();
			break;
		case 636:
			sendBtState();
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
	
	public void switchMute() {
		// Only requests the toggle; mMicState changes when handleMicMuteState confirms it.
		if (mMicState == 0) {
			mMicSwitchTo = 1;
			mute(1);
		} else {
			mMicSwitchTo = 0;
			mute(0);
		}
	}
	
	public void setMute(int mute) {
	    Log.d(TAG, "setMute, mute: " + mute);
		mMicSwitchTo = mute;
		mute(mute);
	}
	
	public int getMicState() {
	    Log.d(TAG, "getMicState, mMicState: " + mMicState);
		return mMicState;
	}
	
	public int getHFPAudioState() {
	    Log.d(TAG, "getHFPAudioState, mHFPAudioState: " + mHFPAudioState);
		return mHFPAudioState;
	}
	
	@Override
	public void DTMFCode(String key) {
		super.DTMFCode(key);
	}
	
	@Override
	public void switchHFPAudio() {
		super.switchHFPAudio();
	}
	
	/**
	 * Time of the last enable command that was sent, used to debounce setBtEnable.
	 */
	private long mEnableclick = 0;
	/**
	 * A command within 3 s of the last one sent is dropped, unless the clock reads at or before
	 * that time, which sends it and resets the stamp. Calls at 10000, 11000 and 13001 ms send,
	 * drop, then send.
	 */
	public void setBtEnable(boolean enable) {
	    long time = System.currentTimeMillis();
	    boolean sendCmd = false;
	    // ignore repeated switching within 3 seconds
	    if (time - mEnableclick > 3000) {
	        sendCmd = true;
	        mEnableclick = time;
	    } else {
            if (time <= mEnableclick) {
                sendCmd = true;
                mEnableclick = 0;
            }
	    }
	    
	    if (!sendCmd) {
	        return;
	    }
	    
	    Log.d(TAG, "setBtEnable, reutrn!!!");
		byte[] data = new byte[1];
		data[0] = (byte)(enable ? 1 : 0);      
		sendToMcu(628, data);
	}
	
	public boolean isBtEnable() {
		return mBTEnable;
	}
	
	public void handleBtEnable(boolean enable) {
	    // Enabling arms the power check after 5 s. Disabling stops the profile check, clears
	    // mBtInited, ends call audio and resets all data. Both cases resend the module and connect
	    // frames.
	    Log.i(TAG, "handleBtEnable, enable: " + enable);
		mBTEnable = enable;
		removeMessages(MSG_CHECK_BT_POWER);
		if (enable) {
		    sendEmptyMessageDelayed(MSG_CHECK_BT_POWER, 5000);
		} else {
	        removeMessages(MSG_CHECK_PROFILE);
    		mBtInited = false;
    		if (isBtCalling()) {
    			stopSpeaking();
    		}
    		
    		resetData();
		}
		
		onCallback(18, enable ? 3 : 2);
		sendBtState();
        sendConState();
	}
	
	/**
	 * Coalesces play requests into one delayed MSG_AVRCP_PLAY; pause, stop, next and previous
	 * cancel a pending one.
	 */
	public void avrcpPlay(int delay) {
		Log.d(TAG, "avrcpPlay, delay: " + delay);
		removeMessages(MSG_AVRCP_PLAY);
		sendEmptyMessageDelayed(MSG_AVRCP_PLAY, delay);
	}
	
	@Override
	public void avrcpPlay() {
		Log.d(TAG, "avrcpPlay");
		super.avrcpPlay();
	}
	
	@Override
	public void avrcpPause() {
		Log.d(TAG, "avrcpPause");
		removeMessages(MSG_AVRCP_PLAY);
		super.avrcpPause();
	}
	
	@Override
	public void avrcpStop() {
		Log.d(TAG, "avrcpStop");
		removeMessages(MSG_AVRCP_PLAY);
		super.avrcpStop();
	}
	
	@Override
	public void avrcpNext() {
		Log.d(TAG, "avrcpNext");
		removeMessages(MSG_AVRCP_PLAY);
		super.avrcpNext();
	}
	
	@Override
	public void avrcpPrev() {
		Log.d(TAG, "avrcpPrev");
		removeMessages(MSG_AVRCP_PLAY);
		super.avrcpPrev();
	}

	/**
	 * Sleep disables reading from the module and waking enables it again; enterUpdate uses the
	 * same switch.
	 */
	public void setSleepState(boolean sleep) {		
		super.setReadEnable(!sleep);
	}
	
	/**
	 * Largest call-log response frame sent to the MCU.
	 */
	private static final int RESPOND_MAX_LENGTH = 193;
	/**
	 * Builds a reply of a 4 byte header (way, two bytes, log count) and, when logs exist, the
	 * offset as low then high byte. FIRST_NO and LAST_NO with no logs send 117 or 118 in place of
	 * way. Listing ways add a count byte, then per record its index as two bytes and fillData's
	 * record.
	 */
	public void requestCallLogInfo(int way, int offSet, int requestTotal) {
		Log.d(TAG, "requestCallLogInfo, way: " + way +", offSet: " + offSet
				+ ", requestTotal: " + requestTotal + ", logSize: " + mAllCallLogs.size());
		
		if(way < RequestType.ASCEND_CUR || way > RequestType.CUR_NUMBER) {
			return;
		}
		
		int length = 0;
		byte[] data = new byte[2048];
		if(way == RequestType.LAST_ONE_INFO) {
			data[length++] = (byte)way;
			data[length++] = 0;
			data[length++] = 0;
			data[length++] = (byte)mAllCallLogs.size();

			if(mAllCallLogs.size() > 0) {
				data[length++] = (byte)offSet;
				data[length++] = (byte)(offSet >> 8);
				data[length++] = 1;
				int index = mAllCallLogs.size()-1;
				data[length++] = (byte)mAllCallLogs.size();
				data[length++] = (byte)(mAllCallLogs.size() >> 8);
				BtCallLog btCallLog = mAllCallLogs.get(index);
				length = fillData(data, btCallLog, length);
			}
		}else if(way == RequestType.FIRST_NO){
			if(mAllCallLogs.size() > 0) {
				data[length++] = (byte)way;
				data[length++] = 0;
				data[length++] = 0;
				data[length++] = (byte)mAllCallLogs.size();
			}else {
				data[length++] = (byte)117;
				data[length++] = 0;
				data[length++] = 0;
				data[length++] = 0;
			}
			
			data[length++] = (byte)offSet;
			data[length++] = (byte)(offSet >> 8);
		}else if(way == RequestType.LAST_NO){
			if(mAllCallLogs.size() > 0) {
				data[length++] = (byte)way;
				data[length++] = (byte)(mAllCallLogs.size()-1);
				data[length++] = 0;
				data[length++] = (byte)mAllCallLogs.size();
			}else {
				data[length++] = (byte)118;
				data[length++] = 0;
				data[length++] = 0;
				data[length++] = 0;
			}
			
			data[length++] = (byte)offSet;
			data[length++] = (byte)(offSet >> 8);
		}else{
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			data[length++] = (byte)way;
			data[length++] = 0;
			data[length++] = 0;
			data[length++] = (byte)mAllCallLogs.size();
			
			int requestTotalIdx = 0;						
			if(mAllCallLogs.size() > 0) {
				data[length++] = (byte)offSet;
				data[length++] = (byte)(offSet >> 8);
				
				requestTotalIdx = length;
				data[length++] = 0;						
				if(offSet >= mAllCallLogs.size()){
					requestTotal = 0;
				}

				if(way == RequestType.CUR_NAME || way == RequestType.CUR_NUMBER){
					if(offSet > -1 && offSet < mAllCallLogs.size()){
						data[requestTotalIdx]++;
						data[length++] = (byte)offSet;
						data[length++] = (byte)(offSet >> 8);
						length = fillData(data, mAllCallLogs.get(offSet), length);						
					}
				}else{
					// ASCEND_CUR starts at offset, ASCEND_NEXT after it, DESCEND_NEXT before it
					// going down; with 5 logs, offset 1 and three requested, ASCEND_NEXT gives
					// indices 2, 3 and 4. Indices out of range are skipped.
					for(int i=0; i<requestTotal; i++){
						int reqIndex = 0;
						if(way == RequestType.ASCEND_CUR){
							reqIndex = offSet+i;
						}else if(way == RequestType.ASCEND_NEXT){
							reqIndex = offSet+i+1;
						}else if(way == RequestType.DESCEND_NEXT){
							reqIndex = offSet-1-i;
							if(offSet <= 0){
								break;
							}
						}
						
						Log.d(TAG, "requestCallLogInfo, reqIndex: " + reqIndex);
						if(reqIndex > -1 && reqIndex < mAllCallLogs.size()){
							data[requestTotalIdx]++;
							indexList.add(length);
							data[length++] = (byte)reqIndex;
							data[length++] = (byte)(reqIndex >> 8);
							length = fillData(data, mAllCallLogs.get(reqIndex), length);
						}
					}
				}

				// drop trailing records until the response fits
				while(length > RESPOND_MAX_LENGTH && indexList.size() > 0){
					// Each dropped record rewinds length to where its index began, so only whole
					// records remain and the count byte matches.
					data[requestTotalIdx]--;
					int lastDelIdx = indexList.get(indexList.size()-1);
					length = lastDelIdx;    					
					indexList.remove(indexList.size()-1);
				}
			}
		}

		// The final cap can still cut a CUR_NAME, CUR_NUMBER or LAST_ONE_INFO record, since those
		// are not tracked for trimming.
		length = length > RESPOND_MAX_LENGTH ? RESPOND_MAX_LENGTH : length;
		Log.d(TAG, "requestCallLogInfo, length: " + length);
		byte[] senddata = new byte[length];
		System.arraycopy(data, 0, senddata, 0, length);
		sendToMcu(632, senddata);
	}
	
	private static final int ID3_LENGTH = 60;
	/**
	 * Writes one record at length and returns the new end: name length and name (falling back to
	 * the number), a type byte (1 for type 4, 2 for type 2, otherwise 3), a constant 1, number
	 * length and number, then six two-digit values taken from characters 2 to 13 of the 14-digit
	 * time, e.g. year digits '2','5' become 25.
	 */
	private int fillData(byte[] data, BtCallLog btCallLog, int length) {
		Log.d(TAG, "fillData++, length: " + length);
		try {
			String name = btCallLog.getCallName();
			if(name == null || name.isEmpty()) {
				name = btCallLog.getCallNumber();
			}
			byte[] callName = name.getBytes(CODEC);
			data[length++] = (byte)callName.length;
			for(int j=0; j<callName.length; j++){
				data[length++] = callName[j];
			}
			
			if (btCallLog.getCallType() == 4) {
				data[length++] = (byte)1;
			} else if (btCallLog.getCallType() == 2) {
				data[length++] = (byte)2;
			} else if (btCallLog.getCallType() == 3) {
				data[length++] = (byte)3;
			} else		{
				data[length++] = (byte)3;
			}
			
			data[length++] = (byte)1;
			byte[] callNumber = btCallLog.getCallNumber().getBytes(CODEC);
			data[length++] = (byte)callNumber.length;		
			for(int k=0; k<callNumber.length; k++){
				data[length++] = callNumber[k];
			}

			byte[] time = btCallLog.getCallTime().getBytes(CODEC);
			data[length++] = (byte)((time[2]-'0')*10+(time[3]-'0'));
			data[length++] = (byte)((time[4]-'0')*10+(time[5]-'0'));
			data[length++] = (byte)((time[6]-'0')*10+(time[7]-'0'));
			data[length++] = (byte)((time[8]-'0')*10+(time[9]-'0'));
			data[length++] = (byte)((time[10]-'0')*10+(time[11]-'0'));
			data[length++] = (byte)((time[12]-'0')*10+(time[13]-'0'));
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "fillData, UnsupportedEncodingException");
			e.printStackTrace();
		}
		
		Log.d(TAG, "fillData--, length: " + length);
		return length;
	}
	
	@Override
	public void setLocalDeviceName(String name) {
		super.setLocalDeviceName(name);
	}
	
	public void enterUpdate(boolean enter) {		
		super.setReadEnable(!enter);		
	}
	
	/**
	 * Marks the download as saved (state 5), which the searches accept as complete like idle.
	 */
	public void saveCompleted() {
		setDownloadState(5);
		onCallback(1, 5);
	}

	public boolean isPbapConnected() {
		boolean ret = false;
		ret = mPBAPState == 3 || mPBAPState == 4;
		Log.d(TAG, "isPbapConnected, ret: " + ret); 
		return ret;
	}
	
	/**
	 * Sends at most 60 UTF-8 bytes of the title; an empty title sends null data and a null title
	 * sends nothing. The artist and album senders follow the same rules with their own codes.
	 */
	private void sendID3Title() {
		Log.v(TAG, "sendID3Title");
		if(mMediaTitle != null){
			try {
				String title = mMediaTitle;
				if (title != null && !title.isEmpty()) {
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

					sendToMcu(904, sendData);
				} else {
					sendToMcu(904, null);
				}			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();   			
			}			
		}
	}
		
	private void sendID3Artist() {
		Log.v(TAG, "sendID3Artist");
		if(mMediaArtist != null) {
			try {
				if (!mMediaArtist.isEmpty()) {
					Log.v(TAG, "sendID3Artist: " + mMediaArtist);
					byte[] data = mMediaArtist.getBytes(CODEC);
					byte[] sendData = null;
					if (data.length > ID3_LENGTH) {
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					} else {
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}

					sendToMcu(905, sendData);
				} else {
					sendToMcu(905, null);
				}    			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();   			
			}			
		}
	}
	
	private void sendID3Album() {
		Log.v(TAG, "sendID3Album");
		if(mMediaAlbum != null){
			try {
				if (!mMediaAlbum.isEmpty()) {
					Log.v(TAG, "sendID3Album: " + mMediaAlbum);        			
					byte[] data = mMediaAlbum.getBytes(CODEC);
					byte[] sendData = null;
					if (data.length > ID3_LENGTH) {
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					} else {
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}

					sendToMcu(906, sendData);
				} else {
					sendToMcu(906, null);
				}    			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();   			
			}			
		}
	}

	/**
	 * Returns the first index whose MAC equals mac, or -1.
	 */
	private int getDeviceIndex(String mac){
		int index = -1;
        if (mBtDeviceList.size()>0) {
    		for(int i=0; i<mBtDeviceList.size(); i++){
    			if(mBtDeviceList.get(i).getMac().equals(mac)){
    				index = i;
    				break;
    			}
    		}
        }
        
        Log.v(TAG, "getDeviceIndex, mac: " + mac + ", index: " + index);
		return index;
	}
	
	/**
	 * Bond status 4 moves the device to index 0; 3 moves it to the first slot not held by a
	 * connected device; 0 to the first slot holding an unpaired entry, shifting the others back.
	 * With A(4), B(0), C(3), sorting C gives A, C, B. Other statuses change nothing, but the list
	 * callback still fires.
	 */
	private void sortDeviceList(BtDevice device) {
		// connected device first, then paired devices, then searched devices
		for(int index=0; index<mBtDeviceList.size(); index++){
			BtDevice tmp = null;
			if(device.getBondSts() == 4) {
				if(mBtDeviceList.get(index).getMac().equals(device.getMac())){						
					tmp = mBtDeviceList.get(index);
					for (int i=index; i>0; i--) {
						mBtDeviceList.set(i, mBtDeviceList.get(i-1));
					}
					
					mBtDeviceList.set(0, tmp);
					break;
				}
			} else if(device.getBondSts() == 3) {
				if(mBtDeviceList.get(index).getBondSts() != 4){
					final int target = index;
					final int curIdx = getDeviceIndex(device.getMac());
					if(curIdx > -1){
						tmp = mBtDeviceList.get(curIdx);
						for (int i=curIdx; i>target; i--) {
							mBtDeviceList.set(i, mBtDeviceList.get(i-1));
						}
						
						mBtDeviceList.set(target, tmp);
					}
					break;
				}
			} else if(device.getBondSts() == 0) {
				if(mBtDeviceList.get(index).getBondSts() < 3){
					final int target = index;
					final int curIdx = getDeviceIndex(device.getMac());
					if(curIdx > -1){
						tmp = mBtDeviceList.get(curIdx);
						for (int i=curIdx; i>target; i--) {
							mBtDeviceList.set(i, mBtDeviceList.get(i-1));
						}
						
						mBtDeviceList.set(target, tmp);
					}
					break;
				}
			}
		}
		
		onCallback(13, 0);
	}
    /**
     * Formats the time in the default zone as year, month, day, hour, minute and second, 14 digits
     * for a four-digit year, which matches the length check in handlePBAPParsedata and the digit
     * positions read by fillData.
     */
    private String parseCallTime(long time) {
        String []times = new String[6];
        
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        
        calendar.setTime(date);
        
        times[0] = calendar.get(Calendar.YEAR) + "";
        times[1] = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        times[2] = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
        
        times[3] = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        times[4] = String.format("%02d", calendar.get(Calendar.MINUTE));
        times[5] = String.format("%02d", calendar.get(Calendar.SECOND));

        String callTime = times[0] + times[1] + times[2]
                + times[3] + times[4] + times[5];
        Log.d(TAG, "parseCallTime, callTime: " + callTime);
        return callTime;
    }
	
	/**
	 * Stores the MAC in memory and commits it to shared preferences synchronously, so the
	 * phone-change check in handleConnect survives restarts.
	 */
	private void updateLastConnectedMac(String mac){
		mLastConnectedMac = mac;
		SharedPreferences.Editor editor = mShared.edit();
		editor.putString(KEY_LAST_MAC, mLastConnectedMac);
		editor.commit();
	}
}
