package com.tallenix.android.hkserver.bt.atc;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.LocalBluetoothProfileManager;
import com.autochips.bluetooth.PbSyncManager.PBSyncManager;
import com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtPlayerManage;
import com.autochips.bluetooth.hf.BluetoothHfAdapter;
import com.autochips.settings.AtcSettings;
import com.tallenix.android.hkserver.bt.BtCallLog;
import com.tallenix.android.hkserver.bt.BtContacts;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.Record;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtcBtMode implements BtIF {
    private String TAG = "haoke.bt.AtcBtMode.dev";

    private String mMediaTitle = "";
    private String mMediaArtist = "";
    private String mMediaAlbum = "";

    private LocalBluetoothManager mLocalBluetoothManager = null;
    private BluetoothHfAdapter mBluetoothHfAdapter = null;
    private static PBSyncManager mPBSyncService = null;
    private BluetoothDevice mbConnectDeBluetoothDevice = null;
    public static String mHfConnectedDeviceAddr = "";
    public static String msLastConnectAddr = "null";

    private Context mContext;
    private boolean mbBTonoff = false;

    private String DEVICE_NAME = "name";
    private String DEVICE_ADDRESS = "address";
    private List<BluetoothDevice> searchDeviceList = new ArrayList<BluetoothDevice>();
    private List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
    private ArrayList<HashMap<String, String>> mPairedDeviceList = new ArrayList<HashMap<String, String>>();

    private byte mbSearchDeviceTotal;
    private byte mbBondState;
    List<Record> mlPBrecord = new ArrayList<Record>();
    List<Record> mlMissCallRecord = new ArrayList<Record>();
    List<Record> mlAcceptCallRecord = new ArrayList<Record>();
    List<Record> mlDialCallRecord = new ArrayList<Record>();
    List<Record> mlAllCallRecord = new ArrayList<Record>();

    private byte mbSearchState = 0x03;
    private String msPin = "0000";
    private byte mbBluetoothState = 1; // 1: disconnect; 2: connecting; 3: connected
    private String msCallNumber = "unknow";
    private String msCallName = "unknow";
    private byte mbCallState = 0;
    private boolean mbRecordState = false;

    private byte mbMusicState = 0;
    private long mTalkingStartTime = 0;
    private long mTalkIngTime = 0;

    private int mDownloadPath = 0;
    private int mDownloadedNum = 0;

    private byte mbPBSyncState = 0x03;
    private boolean mIsDownFinish = false;

    private int mSignal = -1;
    private int mBattchg = -1;
    private int mService = -1;
    private int mRoam = -1;

    private boolean acc_off = false;
    private BluetoothDevice deviceToConnect;
    private boolean mAccFirstPower = false;

    BtDBHelper dbHelper = null;

    private boolean DEBUG = true;
    private boolean mbIsCurrentAudioOutputFromAG = true;

    private boolean search_stop_music = false;

    public static BtDataListener IBtDataListener = null;
    private static String BT_SHAREFILE = "bt_sharefile";
    private static String BT_LASTCONNECT_ADDR = "bt_lastconnect";
    private static String BT_LASTDIAL_NUMBER = "bt_lastdial_number";
    private int mnBondState = 0;
    private boolean mbMicMuteState = false;
    String mBtAddr;
    BluetoothDevice mbondedDevice;

    private boolean m_bIsBTState = false;

    private long mCallStsTick = 0;

    private boolean mNeedCheckConnect = false;

    private ArrayList<BtContacts> mContactsList = new ArrayList<BtContacts>();
    private ArrayList<BtContacts> mPBSearchList = new ArrayList<BtContacts>();
    private ArrayList<String> mSearchNumberList = new ArrayList<String>();
    private ArrayList<BtCallLog> mCallLogList = new ArrayList<BtCallLog>();

    private boolean mForceConnect = false;

    private boolean isTalkTimer = false;

    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG && !action.equals("com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.action.ACTION_PLAYBACK_DATA_UPDATE")) {
                Log.d(TAG, "rev action:" + action);
            }
            BluetoothDevice Device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                try {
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
                stopAllService(mContext);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                if (DEBUG) Log.d(TAG, "search start");
                searchDeviceList.clear();
                if (pairedDeviceList.size() == 0 || mPairedDeviceList.size() == 0) {
                    getPairedDevice();
                }

                mbSearchDeviceTotal = 0;
                mbSearchState = 1;
                IBtDataListener.onBtDataListener(2, mbSearchState);

                mbSearchState = 2;
                IBtDataListener.onBtDataListener(2, mbSearchState);
                sendSearchstate();

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                if (DEBUG) Log.d(TAG, "search finish");
                mbSearchState = 3;
                IBtDataListener.onBtDataListener(2, mbSearchState);
                sendSearchstate();
            }
            /*
             * Found devices, include paired and unpaired.
             */
            else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                if (DEBUG) Log.d(TAG, "ACTION_REV_SEARCH_DEV, device name: " + Device.getName() + ", mbSearchState: " + mbSearchState);
                if (Device.getBondState() != 12) {
                    if (Device.getName().equals(Device.getAddress()) == false) {
                        searchDeviceList.add(Device);
                        if (DEBUG) Log.d(TAG, "111 add-to-searchDeviceList  device name" + " " + Device.getName());
                    } else {
                        Log.e(TAG, "Device.getName() == (Device.getAddress(), not add");
                    }
                } else if (Device.getBondState() == 12) {
                    Log.v(TAG, "paired device name: " + Device.getName());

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

                    if (Device.getName().equals(Device.getAddress()) == false) {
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
                            return;
                        }
                    }
                }
            } else if (action.equals("android.bluetooth.device.action.DISAPPEARED")) {
                if (DEBUG) Log.d(TAG, " ACTION_REV_SEARCH_DISAPPEARED ... ");
            } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {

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
                int phoneCallState = intent.getIntExtra("com.autochips.bluetooth.hf.BluetoothHfUtility.extra.callState", 0);

                Log.d(TAG, "ACTION_REV_CALLSTATE_CHANGE2, phoneCallState " + phoneCallState);

                if (phoneCallState == 1) {

                    if (mbCallState == 5) {
                        mbCallState = 0;
                        if (System.currentTimeMillis() - mCallStsTick > 350) {//if user accept call, call state will change to incoming and then change to speaking.
                            if (dbHelper != null && msCallName.equals("unknow")) {
                                msCallName = dbHelper.getNameByNumFromDB(msCallNumber);
                            }
                            int id = mlAllCallRecord.size();
                            String timeString = parseCallTime(System.currentTimeMillis());

                            Record recordTemp = new Record(id, msCallName, msCallNumber, null, timeString,
                                    (byte) 3, (byte) 4, null, null);
                            mlMissCallRecord.add(recordTemp);
                            mlAllCallRecord.add(recordTemp);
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

                    AtcSettings.Audio.SetMicMute(false);
                    mbMicMuteState = false;
                    mbCallState = 0;
                    IBtDataListener.onBtDataListener(3, mbCallState);
                    msCallNumber = "unknow";
                    msCallName = "unknow";
                    if (DEBUG) Log.d(TAG, "CALL_STATE_INVALID === msCallNumber:" + msCallNumber);
                    mHandler.removeMessages(12);
                    sendCallState(true);
                    if(m_bIsBTState){
                        mHandler.removeMessages(15);
                        mHandler.sendEmptyMessageDelayed(15, 1500L);
                    }

                } else if (phoneCallState == 3) {
                    mbRecordState = false;
                    mbCallState = 4;

                    if (mbSearchState != 3) {
                        stopSearch();
                    }

                    if (mbPBSyncState == 1 || mbPBSyncState == 2) {
                        Log.i(TAG, "call state outgoing, stopPBSync");
                        stopPBSync();
                    }
                    mHandler.removeMessages(12);
                    mHandler.sendEmptyMessage(12);

                    IBtDataListener.onBtDataListener(3, mbCallState);
                    sendCallState(false);

                    if (!msCallNumber.equals("unknow")) {
                        if (dbHelper != null) {
                            msCallName = dbHelper.getNameByNumFromDB(msCallNumber);
                        }
                        IBtDataListener.onBtDataListener(4, 0);
                        sendCallNumber(false, msCallNumber);
                    }
                } else if (phoneCallState == 2) {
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
                    mHandler.sendEmptyMessageDelayed(12, 500);

                    IBtDataListener.onBtDataListener(3, mbCallState);
                } else if (phoneCallState == 4) {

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
                    if (!isTalkTimer) {
                        createTalkThread();
                    }

                    mHandler.sendEmptyMessage(12);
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
                        mHandler.sendEmptyMessage(12);
                    }

                    msCallNumber = remotePhoneNumber;
                    if (dbHelper != null) {
                        msCallName = dbHelper.getNameByNumFromDB(msCallNumber);
                    }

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
                    SharedPreferences preferences = mContext
                            .getSharedPreferences(BT_SHAREFILE,
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(BT_LASTDIAL_NUMBER, msCallNumber);
                    editor.commit();

                    if (DEBUG) Log.d(TAG, "call number: " + msCallNumber + ", msCallName: " + msCallName);

                    IBtDataListener.onBtDataListener(4, 0);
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
                    profilestate = intent.getIntExtra("android.bluetooth.profilemanager.extra.EXTRA_NEW_STATE",
                            2);
                    Log.d(TAG, " profile name " + profile.toString() + " profilestate " + profilestate);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "ACTION_REV_PROFILE_UPDATE error");
                    e.printStackTrace();
                    return;
                }

                if (profile.equals(LocalBluetoothProfileManager.BTProfile.Bluetooth_HF)) {
                    Log.d(TAG, "profile hf  profilestate " + profilestate);
                    String addr = (String) intent.getStringExtra("device_addr");

                    if (profilestate == 1) {
                        if (DEBUG) Log.i(TAG, "111 hf connected ");
                        mbBondState = 3;
                        mbBluetoothState = 3;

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
                        msLastConnectAddr = addr;

                        mbConnectDeBluetoothDevice = getLocalBluetoothManager()
                                .getBluetoothAdapter().getRemoteDevice(mHfConnectedDeviceAddr);

                        SharedPreferences preferences = context.getSharedPreferences(
                                BT_SHAREFILE, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(BT_LASTCONNECT_ADDR, addr);
                        editor.commit();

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
                        mHandler.removeMessages(8);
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
                        mHandler.sendEmptyMessageDelayed(6, 1000);

                        IBtDataListener.onBtDataListener(10, 0);

                    } else if (profilestate == 2) {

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
                    mHandler.removeMessages(16);
                    mHandler.sendEmptyMessageDelayed(16, 300);
                } else if (profile.equals(LocalBluetoothProfileManager.BTProfile.Bluetooth_AVRCP_CT)) {
                    Log.d(TAG, "profile avrcp ct  profilestate:" + Integer.toString(profilestate));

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

                IBtDataListener.onBtDataListener(12, 0);
                sendID3Title();
                sendID3Artist();
                sendID3Album();
            } else if (action.equals("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.startdownload_position")) {
                int iDownloadPath = intent.getIntExtra(
                        "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.extra.pbsync_folder",
                        8);
                if (iDownloadPath != mDownloadPath) {
                    return;
                }
                int downLoadNum = intent.getIntExtra("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.extra.pbsync_start_position", 0);
                Log.v(TAG, "ACTION_REV_PB_DOWNLOAD_POSITION, downLoadNum: " + downLoadNum);
            } else if (action.equals("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_finish")) {
                mIsDownFinish = true;
                mHandler.sendEmptyMessageDelayed(19, 1500);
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
                msg.what = 1;
                msg.arg1 = iOneStepCount;
                mHandler.sendMessage(msg);
            } else if (action.equals("com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_stop")) {
                if (DEBUG) Log.d(TAG, "PB down is stop");
                mbPBSyncState = 6;
                IBtDataListener.onBtDataListener(1, mbPBSyncState);
                savepb();
            } else if (action.equals("com.autochips.bluetooth.BluetoothHfService.action.SCO_STATE_CHANGED")) {
                int ScoState = intent.getIntExtra(
                        "com.autochips.bluetooth.BluetoothHfService.extra.EXTRA_NEW_SCO_STATE", 0);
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
                    if (DEBUG) Log.d(TAG, "device is remove bond");
                    mnBondState = 0;
                    IBtDataListener.onBtDataListener(8, mnBondState);
                    mHandler.removeMessages(8);

                } else if (bondState == BluetoothDevice.BOND_BONDING) {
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
                mSignal = (mSignal > 5 ? 5 : mSignal);
                mBattchg = (mBattchg > 5 ? 5 : mBattchg);

                IBtDataListener.onBtDataListener(10, 0);
            }
        }
    };

	}
