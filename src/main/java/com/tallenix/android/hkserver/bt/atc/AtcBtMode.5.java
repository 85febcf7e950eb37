package com.tallenix.android.hkserver.bt.atc;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.LocalBluetoothProfileManager;
import com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtPlayerManage;
import com.autochips.settings.AtcSettings;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.Record;
import com.tallenix.android.hkserver.custom.Custom;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bluetooth backend over the com.autochips stack. Most requests arrive as integer function codes
 * through sendCmd, getInt, getString and setString.
 */
public class AtcBtMode implements BtIF {
	private String TAG = "haoke.bt.AtcBtMode.yyp";

	private String mMediaTitle = "";
	private String mMediaArtist = "";
	private String mMediaAlbum = "";

	private LocalBluetoothManager mLocalBluetoothManager = null;
	private BluetoothDevice mbConnectDeBluetoothDevice = null;
	/**
	 * The string "null", not a null reference, means no remembered device; it is also what gets
	 * persisted.
	 */
	public static String msLastConnectAddr = "null";
	private Context mContext;
	private String DEVICE_ADDRESS = "address";

	private List<BluetoothDevice> searchDeviceList = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
	private ArrayList<HashMap<String, String>> mPairedDeviceList = new ArrayList<HashMap<String, String>>();
	List<Record> mlPBrecord = new ArrayList<Record>();

	List<Record> mlMissCallRecord = new ArrayList<Record>();
	List<Record> mlAcceptCallRecord = new ArrayList<Record>();
	List<Record> mlDialCallRecord = new ArrayList<Record>();
	List<Record> mlAllCallRecord = new ArrayList<Record>();

	private byte mbAtcServiceStartState = 0;
	private String msPin = "0000";
	public String unknow = "unknow";
	private byte mbBluetoothState = 1;
	private byte mbLastBluetoothState = 1;
	private byte mbCallState = 0;
	private byte mbLastMusicState = 0;
	private long mTalkIngTime = 0;
	private int mSignal = -1;
	private int mBattchg = -1;

	private boolean acc_off = false;

	private static boolean mbAutoConnect = true;
	private boolean mAccFirstPower = false;
	private boolean mFirstBdPowerOn = true;

	BtDBHelper dbHelper = null;

	private boolean DEBUG = true;
	/**
	 * Static and used without a null check by every send path, so it must be set before any data
	 * is sent.
	 */
	public static BtDataListener IBtDataListener = null;

	private static boolean mbServiceIsStarted = false;

	private static String BT_SHAREFILE = "bt_sharefile";
	private static String BT_LASTCONNECT_ADDR = "bt_lastconnect";
	private static String BT_PINCODE = "bt_pincode";
	private static String BT_AUTODELETE_BOOK = "bt_autodeletebook";
	private static String BT_LASTDIAL_NUMBER = "bt_lastdial_number";

	private int mnBondState = 0;
	private boolean mbMicMuteState = false;
	private boolean mAutoDeleteBtBookOnoff = true;

	private String mSearchWord = "";
	private boolean mNeedCheckConnect = false;

	private ArrayList<Integer> mNumSearch = new ArrayList<Integer>();

	public void musicForward() {

		Log.d(TAG, " music musicForward 111");
		if (null != mbConnectDeBluetoothDevice) {
			Log.d(TAG, " music musicForward ");
			BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand(3);
			getElementAttributes();// Update the information of the song
		}

	}

	public void musicBackward() {
		if (null != mbConnectDeBluetoothDevice) {
			BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand(4);
		}
		// Unlike musicForward, the song info is refreshed even with no connected device.
		getElementAttributes();
	}


	public void setA2DPActive(boolean isActive) {

		getLocalBluetoothManager().setA2DPActive(isActive);
	}

	public void setAtcPclFile(InputStream is) {
	}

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
		// Positions cover the paired entries first, and a paired entry is matched to a
		// BluetoothDevice by address. Larger positions are reduced by the paired count and used as
		// an index into searchDeviceList. Out-of-range values connect nothing.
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
		} else if (position > mPairedDeviceList.size()) {
			// Get selected device from searchDeviceList
			int i = position -= mPairedDeviceList.size();

			if (i >= 0 && i < searchDeviceList.size()) {
				connectDevice(searchDeviceList.get(i));
			}
		}
	}

	private boolean autoConnect(BluetoothDevice remoteDevice) {
		// Cleared before any check, so even a failed attempt turns auto-connect off.
		mbAutoConnect = false;
		getBluetoothHfAdapter();

		// While bond state is 1 (logged as bonding), no connect is started.
		if (mnBondState == 1) {
			Log.d(TAG, "autoConnect, device is bonding ........");
			return false;
		}

		if (remoteDevice == null) {
			Log.e(TAG, "autoConnect, ERROR, connectDevice remoteDevice is null");
			return false;
		}

		// An unbonded device gets a pairing request instead, and false is returned; this call
		// starts no connect.
		if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			Log.e(TAG, "autoConnect, remoteDevice is not bonded, first to bond");
			pairSearchDevice(remoteDevice);
			return false;
		}

		CachedBluetoothDevice localCacheDevice = CachedBluetoothDevice.getCachedDevice(mContext, remoteDevice);
		if (localCacheDevice == null)
			return false;
		// Unlike connectDevice, this resets the state to 1 when no connectable profile is
		// supported.
		if (localCacheDevice.isSupportConnectedProfile() == false) {
			Log.e(TAG, "autoConnect, isSupportConnectedProfile == false");
			mbBluetoothState = 1;
			return false;
		}

		// State 2 is set before the connect is issued; only the hands-free profile is requested.
		mbBluetoothState = 2;
		if (DEBUG) {
			Log.d(TAG, "autoConnect, connect device " + remoteDevice.getName());
		}

		localCacheDevice.connect(LocalBluetoothProfileManager.BTProfile.Bluetooth_HF);
		return true;
	}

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
			// Only one device is kept connected. Asking for the current device does nothing;
			// asking for another one only disconnects the current one and returns false, so a
			// second call is needed to connect the new device.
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
		// The previous device reference is dropped before the new connect starts.
		mbConnectDeBluetoothDevice = null;

		if (DEBUG) {
			Log.d(TAG, "connect device: " + remoteDevice.getName());
		}

		localCacheDevice.connect(LocalBluetoothProfileManager.BTProfile.Bluetooth_HF);
		return true;
	}

	private void startAllService(Context context) {
		// A running A2DP sink service is taken to mean the services are already up. Only
		// auto-connect is re-armed; neither the start flag nor mbAtcServiceStartState changes.
		if (isHkServerRuning("com.autochips.bluetooth.a2dpsink.BluetoothA2dpSinkService")) {
			mbAutoConnect = true;
			Log.e(TAG, " restart bt  server is running");
			return;
		}

		// Set before the starts, so it is true even if some classes fail to load.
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
		msPin = sPin;
		// commit writes synchronously, so the PIN is stored when this returns.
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
		// Reading the time also pushes it to the listener.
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
		msg.what = 5;
		mHandler.sendMessage(msg);
	}

	public int getSearchBookTotal() {
		// Returns 0 before the helper exists. The per-index getters below have no such guard and
		// need dbHelper set.
		if (dbHelper != null) {
			return dbHelper.getSearchResTotal();
		} else {
			return 0;
		}
	}

	public String getSearchBookId(int i) {
		String strid = dbHelper.getSearchResId(i);
		return strid;
	}

	public String getSearchBookName(int i) {
		String strname = dbHelper.getSearchResName(i);
		return strname;
	}

	public String getSearchBookNumber(int i) {
		String strnumber = dbHelper.getSearchResNumber(i);
		return strnumber;
	}

	/**
	 * Exact match on the first field; returns the first matching index, or -1 if none matches.
	 */
	public int getSearchFirstWord(String word) {
		for (int i = 0; i < mlPBrecord.size(); i++) {
			String name = mlPBrecord.get(i).first;
			if (name.equals(word)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Types 1 to 5 select phonebook, accepted, dialed, missed and all calls; any other type gives
	 * null. The field itself is returned, so changes by callers affect this object's lists.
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

	private boolean mForceConnect = false;

	public void setAccState(int accState) {
		Log.d(TAG, "setAccState ==== " + accState);
		// Cleared on every ACC change; only the ACC-on reconnect path sets it again.
		mForceConnect = false;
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
			mHandler.removeMessages(14);
			Log.d(TAG, "setAccState, ACC_ON, mbLastBluetoothState: " + mbLastBluetoothState + ", msLastConnectAddr: "
					+ msLastConnectAddr);
			// Reconnect only if the state snapshot taken at ACC off was 2 or 3, and only when a
			// remembered address exists.
			if (mbLastBluetoothState == 3 || mbLastBluetoothState == 2) {
				mNeedCheckConnect = true;
				if (!msLastConnectAddr.equals("null")) {
					mbConnectDeBluetoothDevice = mLocalBluetoothManager.getBluetoothAdapter().getRemoteDevice(
							msLastConnectAddr);
					mForceConnect = true;
					// mForceConnect stays set even when no connect is issued because the state is
					// already 2 or 3.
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
			// This snapshot is what the ACC-on branch checks before reconnecting.
			mbLastBluetoothState = mbBluetoothState;
			acc_off = true;
			if (mbLastBluetoothState == 3) {
				if (getMusicState() == 1) {
					mbLastMusicState = getMusicState();
				}
			}
		} else if (accState == -1) {
			Log.d(TAG, "ACC_POWER_FIRST");
			mAccFirstPower = true;
			mbConnectDeBluetoothDevice = null;
			mbAutoConnect = false;
			msLastConnectAddr = "null";
			mNeedCheckConnect = false;
			setBluetoothName(Custom.getInstance().getBtDeviceName());
			setBluetoothPin("0000");
			// Persist the cleared address so the stored value matches the reset static field.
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
		if (powerState == 5) {
			Log.d(TAG, "BD_POWER_ON, mbCallState: " + mbCallState + ", mAccFirstPower: " +mAccFirstPower + ", mFirstBdPowerOn: " + mFirstBdPowerOn);
			mHandler.removeMessages(14);
			// The first BD power-on that is not preceded by a first ACC power runs full init. Any
			// other power-on only tries to reconnect when not connected.
			if (!mAccFirstPower&&mFirstBdPowerOn) {
				initBtData();
			} else {
				// On the first power-on this runs even with no remembered device; autoConnect then
				// returns false on the null device.
				if ((mFirstBdPowerOn || mbConnectDeBluetoothDevice != null)&& !isBtConnected()) {
					mNeedCheckConnect = true;
					autoConnect(mbConnectDeBluetoothDevice);
				}
			}
			// Cleared after the branch so the init path runs at most once per instance.
			mFirstBdPowerOn = false;
		} else if (powerState == 6) {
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
			// Only the low byte of param is sent, e.g. 300 becomes 44.
			tmp = new byte[1];
			tmp[0] = (byte) param;
			IBtDataListener.sendData(605, tmp);
			break;
		case 611:
			mlAllCallRecord.clear();
			if (dbHelper != null) {
				// Type 5 is the all-calls list, the same type getRecordByType uses for
				// mlAllCallRecord.
				dbHelper.deleteAllRecord((byte) 5);
			}
			break;
		case 612:
			// Out-of-range indexes are ignored. The id is read before removal because the database
			// delete needs it along with the position.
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
	 * 607 does no bounds check, so param must be below the count returned for 610.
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
			// Reports -1 in state 1; otherwise the cached value, which also starts at -1.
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
	
	/**
	 * 616 and 617 take a position in mNumSearch, whose entries are indexes into mlPBrecord.
	 * Unknown codes return null.
	 */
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

		// Only 613 returns a result; every other code returns -1.
		int iRet = -1;
		switch (func) {
		case 613:
			iRet = getIndexByChar(param);
			break;
		case 614:
			// Processing is handed to mHandler as message 20 with the string as obj.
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
		// toSend is never cleared, so every command reports a result. Unknown codes report flag 0
		// with describe 120, and code 11 reports flag 1 with describe 0.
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
		String MEDIA_RESULT_ACTION = "com.jsbdtek.result.action";
		Intent intent = new Intent(MEDIA_RESULT_ACTION);
		intent.putExtra("resultCode", flag);
		intent.putExtra("resultDescribe", describe);
		mContext.sendBroadcast(intent);
	}

	private void sendPlayState(int state) {
		byte[] tmp = new byte[1];
		// Only the low byte of state is sent.
		tmp[0] = (byte) state;
		IBtDataListener.sendData(621, tmp);
	}

	private void sendConState() {
		Log.d(TAG, "sendConState, mbBluetoothState: " + mbBluetoothState);
		byte[] tmp = new byte[1];
		tmp[0] = mbBluetoothState;
		IBtDataListener.sendData(601, tmp);

		Intent intent = new Intent("com.tallenix.blue.CONN_STATE_CHANGED");
		// mbBluetoothState is a byte, so this puts a byte extra and receivers have to read it with
		// getByteExtra. The listener gets the same state as code 601.
		intent.putExtra("state", mbBluetoothState);
		mContext.sendBroadcast(intent);
	}

	private void sendCallState(boolean bHung) {
		Log.d(TAG, "sendCallState, mbCallState: " + mbCallState + ", bHung: " + bHung);
		// Two-byte payload: the hang-up flag as 1 or 0, then the call state.
		byte[] tmp = new byte[2];
		tmp[0] = bHung ? (byte) 1 : 0;
		tmp[1] = mbCallState;
		IBtDataListener.sendData(602, tmp);

	}
}
