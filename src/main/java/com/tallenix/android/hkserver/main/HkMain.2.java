package com.tallenix.android.hkserver.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;

import com.tallenix.android.hkoslib.hkOSLib;
import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.aidl.ICallback;
import com.tallenix.android.hkserver.avin.atc.AtcAuxMode;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.canbus.BdCanbus;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.manager.UiDataListener;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.radio.RadioMode;
import com.tallenix.android.hkserver.setting.SettingIF;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;
import java.util.ArrayList;

public class HkMain {
    private String TAG = "haoke.HkMain.yyp";
    private Context mContext = null;
    private UiDataListener mUiDataListener = null;
    private GyroscopeListener mGyroscopeListener = null;
    private ArrayList<CallbackEntity> mCallbackList = null;
    private Custom mCustom = null;
    private HkMainHandler mHkMainHandler = null;
    private BtIF mBtIF = null;
    private McuMode mMcuMode = null;
    private DoMainMcuIF mDoMainMcuIF = null;
    private RadioMode mRadioMode = null;
    private AtcAuxMode mAtcAuxMode = null;
    private AtcBackCar mAtcBackMode = null;
    private HKMPSystem mHKMPSystem = null;
    private UsbIpodPlayer mUsbIpodPlayer = null;

    private boolean mSd1IsMounded = false;
    private boolean mUsbIsMounded = false;
    private boolean mUsb2IsMounded = false;
    private boolean mUsb3IsMounded = false;
    private boolean mUsbIpodConnected = false;
    private boolean mAux1Connected = false;

    private HkMainIF mHkMainIF = null;
    private BdCanbus mBdCanbus = null;
    private EqIF mEqIF = null;
    private SettingIF mSettingIF = null;
    
    /**
     * -10 is only the starting value until an ACC state is stored. While reversing, the backlight
     * is forced on unless this is 2.
     */
    private byte mAccState = -10;
    /**
     * The source fields start at 254, and registerListener resets them to it.
     */
    private int mCurSource = 254;
    private int mPerSource = 254;
    private int mBgSource = 254;
    private boolean mIsBacking = false;
    private int mIsReverse = 0;
    private boolean mPassivePause = false;
    
    private HkStatus mHkStatus = null;
    private int mMediaPlayType = 0;
    private int mTimerCount = 0;

    class CallbackEntity {
        int index;
        ICallback callback;
        int flag;

        CallbackEntity(int index, ICallback callback, int flag) {
            this.index = index;
            this.callback = callback;
            this.flag = flag;
        }
    }

    /**
     * The message is handled later on the handler's thread. modeID goes in what, type in arg1 and
     * data in obj.
     */
    protected void sendMsg(int modeID, int type, Object data) {
        Message message = mHkMainHandler.getHandler().obtainMessage();
        message.what = modeID;
        message.arg1 = type;
        message.obj = data;
        mHkMainHandler.getHandler().sendMessage(message);
    }

    /**
     * The GPIO setup runs on its own thread so the 200 ms sleep does not block the caller.
     */
    private void initGPIO() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Port 129 is pulsed only when there is no external DSP.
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
                
                // Only these project ids set ports 123 and 35 as outputs and drive them low.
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
     * Status entry 0 is 1 when either reverse indicator is set. Entry 1 is 1 during a Bluetooth
     * call.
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
     * The handlers are registered before finishedAP and the queries below, so replies to those
     * calls already have receivers.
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
     * The singleton is created only once, but the modules are registered again on every call.
     */
    private void inintHkMainIF() {
        if(mHkMainIF == null) 
        	mHkMainIF = HkMainIF.creatInstance();
        mHkMainIF.regBT(mBtIF);
        mHkMainIF.regRadio(mRadioMode);
        mHkMainIF.regAux(mAtcAuxMode);
        mHkMainIF.regBackCar(mAtcBackMode);
        mHkMainIF.regEq(mEqIF);
        mHkMainIF.regSetting(mSettingIF);
        mHkMainIF.regBdCanbus(mBdCanbus);
    }

    /**
     * This returns 1 for null and keeps any previous listener in place; it returns 0 on success.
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
     * This returns -1, without touching any state, for null or for the listener already
     * registered, and 1 otherwise. A new listener disables the current and background sources and
     * resets all three source fields to 254 before the MCU is told init has finished.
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
        
        if(mCustom.getProjectID().equals("BD6023")) {
            mMcuMode.setKeyColor(0);
        }
        else if(mCustom.getProjectID().equals("BD6028") || Custom.getInstance().getProjectID().equals("BD6029")) {
            mMcuMode.setKeyColor(1);
        }
        
        checkScanSdUsb();
        return 1;
    }

    public void unregisterListener() {
        mUiDataListener = null;
        Debug.i(TAG, "unregisterListener");
    }

    /**
     * This keeps at most one callback per index; a new registration replaces the old entry.
     * Breaking right after remove() ends the iteration before the list iterator can detect the
     * change.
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
     * Nothing happens if no callback was ever registered or the index is not present.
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
     * Switching to any source other than 10 clears the passive pause; switching to 10 keeps it.
     * The MCU performs the switch, and this method always returns 1.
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
     * Sources 10 and 24 always count as available. Unknown ids are logged and return false.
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
    
    public void setMediaPlayType(int type) {
    	mMediaPlayType = type;
    }

    public int getCurMediaPlayType() {
    	return mMediaPlayType;
    }

    /**
     * The bytes are sign-extended, so a byte of -56 is sent as short -56, not 200.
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
    /**
     * The cast keeps only the low 8 bits of the MCU value.
     */
    public byte getBrakeState() {
        return (byte) mMcuMode.getBrakeState();
    }
    
    /**
     * This polls up to 10 times at 300 ms intervals, about 3 s, and stops early once
     * mUsbIpodConnected turns true. The final check with true always runs, whether the device
     * connected or the polling timed out.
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
     * This restarts the idle countdown used by the backlight timer thread.
     */
    public void resetBacklightTime() {
        mTimerCount = 0;
    }
  
    /**
     * This loop ticks once a second and runs until the thread is interrupted. mTimerCount counts
     * consecutive idle seconds, where setting 1216 is 1, the backlight is on, there is no valid
     * video surface and the car is not reversing. Any other second resets the count.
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

    private void registerUsbSdBroadcast() {
        Debug.i(TAG, "registerUsbSdBroadcast++");
        IntentFilter intentFilter = new IntentFilter();
        // Because a data scheme is set, only intents carrying a file: URI match this filter, so
        // onReceive always gets a data string.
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

        // Of the registered actions, only the four removal ones and ACTION_MEDIA_MOUNTED change
        // state; the rest are only logged.
        BroadcastReceiver usbSdBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String data = intent.getDataString();
                Debug.i(TAG, " ******action: " + action + " data: " + data);
                // Only paths under /mnt/ are handled; anything else is ignored before the action
                // is looked at.
                int index = data.indexOf("file:///mnt/");
                if (index == -1) {
                    Debug.i(TAG, "usbSdBroadcast not mnt return");
                    return;
                }
                // Strip the "file://" prefix
                String path = data.substring(7, data.length());
                Debug.i(TAG, " ******path:" + path);
                // One removal often arrives as several broadcasts (eject, unmounted, removed). The
                // mounted flags make only the first one call mediaEject for a device.
                if (action.equals(Intent.ACTION_MEDIA_EJECT)
                        || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || action.equals(Intent.ACTION_MEDIA_REMOVED)
                        || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    Debug.d(TAG, " ACTION_MEDIA_EJECT");
                    
                    
                    // The first enabled device whose path matches wins. The code passed to
                    // HKMPSystem (1, 3, 4, 5) is not the source id used in isSourceEnable (2, 3,
                    // 18, 20).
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
}
