package com.tallenix.android.hkserver.bt.atc;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.LocalBluetoothProfileManager;
import com.autochips.bluetooth.PbSyncManager.PBRecord;
import com.autochips.bluetooth.PbSyncManager.PBSyncManager;
import com.autochips.bluetooth.hf.BluetoothHfAdapter;
import com.cfyushi.pinyin.MyPinyinHelper;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.Record;
import com.tallenix.android.hkserver.custom.Custom;
import java.util.ArrayList;
import java.util.List;

public class AtcBtMode implements BtIF {
	private String TAG = "acme.bt.AtcBtMode.dev";//为此类加标签,便于过滤

	private LocalBluetoothManager mLocalBluetoothManager = null;
	private BluetoothHfAdapter mBluetoothHfAdapter = null;
	private static PBSyncManager mPBSyncService = null;
	private BluetoothDevice mbConnectDeBluetoothDevice = null;
	private Context mContext;

	private boolean mbBTonoff = false;
	private List<BluetoothDevice> searchDeviceList = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
	List<Record> mlPContacts = new ArrayList<Record>();


	List<Record> mlPBrecord = new ArrayList<Record>();
	List<Record> mlMissCallRecord = new ArrayList<Record>();
	List<Record> mlAcceptCallRecord = new ArrayList<Record>();
	List<Record> mlDialCallRecord = new ArrayList<Record>();
	List<Record> mlAllCallRecord = new ArrayList<Record>();
	private byte mbBluetoothState = 1;
	private String msCallNumber = "unknow";
	private String msCallName = "unknow";
	private String msLastDialNumber = "unknow";
	private byte mbMusicState = 0;
	private int mDownloadPath = 0;
	private int mDownloadedNum = 0;
	private byte mbPBSyncState = 3;

	private boolean mIsDownFinish = false;
	private int mSearch_state = 0;
	private BluetoothDevice deviceToConnect;

	private boolean mAccFirstPower = false;

	BtDBHelper dbHelper = null;

	private boolean DEBUG = true;
	private boolean mbScanMode = true;

	private boolean search_stop_music = false;

	public static BtDataListener IBtDataListener = null;

	private static String BT_SHAREFILE = "bt_sharefile";

	private static String BT_LASTDIAL_NUMBER = "bt_lastdial_number";
	private int mnBondState = 0;
	private String mSearchWord = "";
	String mBtAddr;

	private boolean mNeedCheckConnect = false;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 15: // play music
					Log.d(TAG, "MSG_PLAY_MUSIC");
					musicPlay();
					break;
				case 12: // incoming call
					sendCallState(false);
					break;
				case 14: // disconnect device
					musicPause();
					disconnectDevice();
					break;
				case 1: // MSG_PB_UPDATE
					if (!isBtConnected()) {
						Log.w(TAG, "MSG_PB_UPDATE, bt is not connected");

					} else {
						// iRecnt is the total count reported for the connected device's current
						// download path. mDownloadedNum is where this batch starts reading. For
						// example, with 100 already read and iRecnt 150, the next records are
						// fetched from 100.
						int iRecnt = mPBSyncService.GetRecCnt(mbConnectDeBluetoothDevice.getAddress(), mDownloadPath);
						if (DEBUG)
							Log.d(TAG, "ing mDownloadedNum start, iRecnt: " + iRecnt);
						List<PBRecord> lRecord = new ArrayList<PBRecord>();
						mPBSyncService.GetRecord(mDownloadPath, mDownloadedNum, iRecnt, lRecord);
						// Appending stops once the list holds more than iRecnt entries, even if
						// lRecord has more. Each new record takes its list position as its id, so
						// the first contact gets id 0.
						for (int i = 0; i < lRecord.size() && mlPBrecord.size() <= iRecnt; i++) {
							int id = mlPBrecord.size();
							String name = lRecord.get(i).getName();
							String[] pyArray = MyPinyinHelper.getPinYin(name);
							String initial = pyArray[0];
							String jianxie = pyArray[1];
							String first = pyArray[2];
							Record recordTemp = new Record(id, name, lRecord.get(i).getNumber(), initial, null,
									(byte) 1, (byte) 0, jianxie,first);
							mlPBrecord.add(recordTemp);
						}
						// The next update continues from the reported total, not from the number
						// of records actually appended.
						mDownloadedNum = iRecnt;
						if (DEBUG)
							Log.d(TAG, "ing mDownloadedNum end, lRecord.size(): " + lRecord.size() + ", mDownloadedNum: " + mDownloadedNum
									+ ", mlPBrecord.size: " + mlPBrecord.size() + ", mIsDownFinish: " + mIsDownFinish);
						// Mid-download updates only report state 2. Once the finish flag is set,
						// this update clears it and hands the list to savepb.
						if (!mIsDownFinish) {
							mbPBSyncState = 2;
							IBtDataListener.onBtDataListener(1, mbPBSyncState);
						} else {
							mIsDownFinish = false;
							savepb();
						}
					}
					break;
					case 2: // phone book download finished
						if (DEBUG)
							Log.d(TAG, "PB finish start " );

						// Unless the project is BD6031, mlPBrecord is rebuilt from the database
						// that savepb has just written. For BD6031 the in-memory list is kept.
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
						// State 6 is left untouched; any other state is reported as 3 once the
						// download finishes.
						if (mbPBSyncState != 6){
							mbPBSyncState = 3;
							IBtDataListener.onBtDataListener(1, mbPBSyncState);
						}
						break;
				case 3: // read the database at power on
						if (DEBUG)Log.d(TAG, "power on read database");
						readContacts();
						readCallLog();
						if (!Custom.getInstance().getProjectID().equals("BD6031")) {
						// The phone book list is cleared before reloading, but the call-record
						// lists below are only appended to.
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
								byte callType = (byte) c.getInt(5);
								Record rd=new Record(id,c.getString(1),c.getString(2),c.getString(3),c.getString(4),
										(byte) 5 ,callType,null,null);
								if (DEBUG)
									Log.d(TAG, "read all call database, callType: " + callType);
								// Every call row goes into the all-calls list; only types 4, 3 and
								// 2 also go into a per-type list.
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
					case 5: // phone book search
						String key;
						// An empty search word reports search state 3 at once, without reporting
						// state 1 or touching the database.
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
				case 7: // delayed connect
					Log.d("jdoe","CONNECT_PARIDIVICE+++++");
					connectDevice(deviceToConnect);
					break;
				case 8: // connect timeout
					Log.d("jdoe", "CONNECT_PARIDIVICE^^^^^^^chaoshi");
					mnBondState = 2;
					IBtDataListener.onBtDataListener(8, mnBondState);
					break;
				case 9: // indicator control changed
					Log.d("jdoe","INDICATORCONTROL_CHANGED,5000");
					break;
				case 10: // voice command
					handleVoiceCmd(msg.arg1, (String)msg.obj);
					break;
				case 21: // phone book search list
					key = (String)msg.obj;
					getPBSearchList(key);
					break;
				case 20: // phone book search by key
					searchPB((String) msg.obj);
					break;
				case 11: // delete all paired devices
					if (pairedDeviceList != null && pairedDeviceList.size() > 0) {
						for (int i = 0; i < pairedDeviceList.size(); i++) {
							BluetoothDevice device = getPairedDevice(i);
							// While connected (state 3), the currently connected device is kept
							// and every other paired device is unbonded.
							if (mbConnectDeBluetoothDevice == device && mbBluetoothState == 3) {
								Log.e(TAG, "deleteAllPairedDevice,  mbConnectDeBluetoothDevice == device, do not delete");
							} else {
								CachedBluetoothDevice.removeBond(device);
								pairedDeviceList.remove(i);
							}
							// Waits 300 ms after each entry, whether or not it was removed, on the
							// handler's own thread.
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
				case 13: // start the auto connect thread
					createAutoConnectThread();
					break;
				case 16: // send the connect state
					sendConState();
					break;
				case 17: // delete all devices and contacts
						// Runs on a new thread so deleteAllAndContact does not block the handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								deleteAllAndContact();
							}
						}).start();
						break;
				case 18: // search again after the music has been paused
						// Acts only if startSearchDevice paused the music. The flag is cleared
						// first, so one pause leads to at most one discovery restart.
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
				case 19: // check for a finished phone book download
					if (mIsDownFinish) {
						savepb();
					}
					break;
				case 6: // reconnect A2DP sink and AVRCP
					// Only while connected (state 3): connects the A2DP sink profile first, then
					// AVRCP CT, to the device at mBtAddr.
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
				case 22:
					break;
				default:
					Log.d(TAG, "mHandler NULL Message ===================  ");
					break;
			}
		}
	};

	/**
	 * Clears the finish flag before starting the thread, so a later message 19 does not start a
	 * second save for the same download.
	 */
	private void savepb() {
		mIsDownFinish = false;

		Thread savepb = new Thread(new Runnable() {
			@Override
			public void run() {
				// Works on copies, so records appended to mlPBrecord by the handler while this
				// thread runs are not part of this save.
				List<Record> list = new ArrayList<Record>(mlPBrecord);
				mlPContacts = new ArrayList<Record>(mlPBrecord);
				createInsertContactsThread();
				
				List<Record> contactList = new ArrayList<Record>();
                for (int i = 0; i < list.size(); i++) {
                	// Ids are renumbered 0..n-1 in list order. Pinyin fields are recomputed from
                	// each name.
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
                // Message 2 is posted only after the database write, so the handler reloads
                // mlPBrecord from the saved rows.
                Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);

				Log.d(TAG, "savepb.end thread: " + Thread.currentThread());
				notifyPbChange();
			}
		});
		savepb.start();
	}
	


	/**
	 * The receiver is unregistered before the services stop. The sync service is static, so
	 * closing it and setting it to null affects every instance.
	 */
	public void destroy() {
		mContext.unregisterReceiver(mBluetoothReceiver);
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
		if (getLocalBluetoothManager() != null) {
			Log.d(TAG, "setScanMode() bMode=" + bMode);
			if (bMode) {
				// When enabling, mbScanMode follows whether the manager accepted the mode. When
				// disabling, it becomes false whatever the call returns.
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
			// Enabling is requested only when the adapter is neither on nor turning on. If it is
			// already on, the state is recorded and paired devices are deleted on the first ACC
			// power-up.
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
		// "unknow" is the placeholder for no value and is returned to callers as an empty string.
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
		// Read from shared preferences on every call, so the value survives restarts. A missing
		// key gives "unknow", which becomes "".
		SharedPreferences sharedata = mContext.getSharedPreferences(BT_SHAREFILE, 0);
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
		// No search is started while bonding is in progress (bond state 1).
		if (mnBondState == 1) {
			Log.d(TAG, " pairSearchDevice device is bonding ........");
			return;
		}
		
		// If music is playing while connected, the music is paused and discovery is deferred 500
		// ms to message 18. Earlier pending 18s are removed so only one restart is queued.
		if (getMusicState() == 1 && mbBluetoothState == 3) {
			musicPause();
			search_stop_music = true;
			mHandler.removeMessages(18);
			mHandler.sendEmptyMessageDelayed(18, 500);
			Log.v(TAG, "startSearchDevice, music is playing, stop music");
		} else {
			if (DEBUG)
				Log.d(TAG, "startSearchDevice  222");
			if (getLocalBluetoothManager() != null) {
				mNeedCheckConnect = false;
				searchDeviceList.clear();
				mLocalBluetoothManager.getBluetoothAdapter().startDiscovery();
				if (DEBUG)
					Log.d(TAG, "startSearchDevice done ");
				search_stop_music = false;
			} else {
				if (DEBUG)
					Log.e(TAG, "startSearchDevice  mLocalBluetoothManager is null");

				// With no manager, this call only fetches the managers and opens Bluetooth.
				// Discovery must be requested again later.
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
			if (mLocalBluetoothManager.getBluetoothAdapter().isDiscovering()) {
				mLocalBluetoothManager.getBluetoothAdapter().cancelDiscovery();
			}
		}
	}

	@Override
	public String getMissCallNumber(int index) {
		// An out-of-range index gives a single space here, while the accept and dial name getters
		// give an empty string.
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


}
