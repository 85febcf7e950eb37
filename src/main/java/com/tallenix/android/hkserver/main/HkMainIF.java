/*
 * Acts as a process-wide hub that holds one implementation per subsystem, each handed in through a
 * reg method, and forwards caller requests to it. Named wrappers delegate one-to-one to the
 * setting, AV input, back-car, EQ and Bluetooth objects. The generic sendCmd, setInt, getInt,
 * setBoolean, getBoolean, setIntArray, getIntArray, getString and setString methods pick the
 * target with a switch on a numeric funcID. Callers must run creatInstance before getInstance
 * returns non-null, and must register a delegate before using calls that reach it. Only most EQ
 * wrappers check for a missing delegate.
 */
package com.tallenix.android.hkserver.main;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.tallenix.android.hkserver.avin.atc.AtcAux2Mode;
import com.tallenix.android.hkserver.avin.atc.AtcAuxMode;
import com.tallenix.android.hkserver.avin.atc.AtcDtvMode;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.canbus.BdCanbus;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.MySurfaceView;
import com.tallenix.android.hkserver.manager.data.EqModeData;
import com.tallenix.android.hkserver.radio.RadioMode;
import com.tallenix.android.hkserver.setting.SettingIF;
import com.tallenix.android.hkserver.weather.WeatherMain;

import java.io.InputStream;

/**
 * Can only be built through creatInstance because the constructor is private. Every delegate field
 * starts null and is filled by its reg method. Wrappers read the fields at call time, so a later
 * registration takes effect on the next call without reacquiring the instance.
 */
public class HkMainIF {
    private final static String TAG = "wzs.hkserver.HkMainIF";

    /**
     * Shared instance, null until creatInstance runs; getInstance reads it but never creates it.
     */
    private static HkMainIF mHkMainIF = null;
    /**
     * Each delegate stays null until its reg method is called; a second registration replaces the
     * first for all later calls.
     */
    private BtIF mBtIF = null;
    private RadioMode mRadioMode = null;
    private AtcAuxMode mAtcAuxMode = null;
    private AtcAux2Mode mAtcAux2Mode = null;
    private AtcDtvMode mAtcDtvMode = null;
    private AtcBackCar mAtcBackCar = null;
    private WeatherMain mWeatherMain = null;
    private EqIF mEqIF = null;
    private SettingIF mSettingIF = null;
    private BdCanbus mBdCanbus = null;

    private HkMainIF() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call. This is the step that must happen before getInstance can return non-null.
     */
    public static HkMainIF creatInstance() {
        if (mHkMainIF == null) {
            mHkMainIF = new HkMainIF();
            if (mHkMainIF == null) {
                Log.i(TAG, "error creatInstance mHkMainIF == null ");
            }
        }
        return mHkMainIF;
    }

    /**
     * Read-only accessor: if creatInstance has not run yet, it logs and returns null, so callers
     * either check the result or make sure creation happened earlier.
     */
    public static HkMainIF getInstance() {
        if (mHkMainIF == null) {
            Log.i(TAG, "getInstance mHkMainIF == null");
        }
        return mHkMainIF;
    }

    /**
     * A null argument is logged and ignored, which keeps any previously registered setting
     * delegate; a non-null one replaces it. Every other reg method follows the same rule except
     * regBdCanbus.
     */
    public void regSetting(SettingIF settingIF) {
        if (settingIF == null) {
            Log.i(TAG, "error regSetting settingIF == null");
            return;
        }
        mSettingIF = settingIF;
    }

    public void regBT(BtIF btIF) {
        if (btIF == null) {
            Log.i(TAG, "error regBT btIF == null");
            return;
        }
        mBtIF = btIF;
    }

    public void regEq(EqIF eqIF) {
        if (eqIF == null) {
            Log.i(TAG, "error regEq eqIF == null");
            return;
        }
        mEqIF = eqIF;
    }

    public void regRadio(RadioMode radioMode) {
        if (radioMode == null) {
            Log.i(TAG, "error regRadio radioMode == null");
            return;
        }
        mRadioMode = radioMode;
    }

    public void regAux(AtcAuxMode atcAuxMode) {
        if (atcAuxMode == null) {
            Log.i(TAG, "error regAux atcAuxMode == null");
            return;
        }
        mAtcAuxMode = atcAuxMode;
    }

    public void regDtv(AtcDtvMode atcDtcMode) {
        if (atcDtcMode == null) {
            Log.i(TAG, "error regDtv atcDtcMode == null");
            return;
        }
        mAtcDtvMode = atcDtcMode;
    }

    public void regAux2(AtcAux2Mode atcAux2Mode) {
        if (atcAux2Mode == null) {
            Log.i(TAG, "error regDtv atcDtcMode == null");
            return;
        }
        mAtcAux2Mode = atcAux2Mode;
    }

    public void regBackCar(AtcBackCar atcBackCar) {
        if (atcBackCar == null) {
            Log.i(TAG, "error regBackCar atcBackCar == null");
            return;
        }
        mAtcBackCar = atcBackCar;
    }

    public void regWeatherMain(WeatherMain weatherMain) {
        if (weatherMain == null) {
            Log.i(TAG, "error regWeatherMain weatherMain == null");
            return;
        }
        mWeatherMain = weatherMain;
    }

    /**
     * Unlike the other reg methods, this one has no null check, so passing null clears the canbus
     * delegate. After that, the canbus funcIDs in setInt, getInt, getIntArray and getString throw
     * NullPointerException.
     */
    public void regBdCanbus(BdCanbus bdCanbus) {
        mBdCanbus = bdCanbus;
    }

    // ===============================================setting===============================
    public int Setting_setBacklinghtLevel(int level) {
        // Every Setting_ wrapper forwards straight to mSettingIF with no null check, so regSetting
        // must have run first; otherwise the call throws NullPointerException.
        // Setting_setGpsListener and Setting_getGpsListener are the exceptions.
        Log.i(TAG, "Setting_setBacklinghtLevel :" + level);
        return mSettingIF.setBacklinghtLevel(level);
    }

    public int Setting_getBacklingLevel() {
        return mSettingIF.getBacklingLevel();
    }

    public String Setting_getOsVersion() {
        return mSettingIF.getOsVersion();
    }

    public String Setting_getServerVersion() {
        return mSettingIF.getServerVersion();
    }

    public String Setting_getMcuVersion() {
        return mSettingIF.getMcuVersion();
    }

    public String Setting_getAppVersion() {
        return mSettingIF.getAppVersion();
    }

    public void Setting_setAppVersion(String version) {
        mSettingIF.setAppVersion(version);
    }

    public void Setting_setSteerFunction(int functionId) {
        mSettingIF.setSteerFunction(functionId);
    }

    public boolean Setting_setStartByKey(boolean openclose) {

        return mSettingIF.setStartByKey(openclose);
    }

    public boolean Setting_getStartByKey() {

        return mSettingIF.getStartByKey();
    }

    public boolean Setting_setGpsListener(boolean listener) {
    	// Stored in the static Configs rather than in the setting delegate, so this pair works
    	// even before regSetting. The return value is the argument echoed back, not a value read
    	// back from Configs.
    	Configs.setGpsListener(listener);
    	return listener;
    }

    public boolean Setting_getGpsListener() {
    	return Configs.getGpsListener();
    }

    public boolean Setting_setRecoverFactory() {
        return mSettingIF.setRecoverFactory();
    }

    public int Setting_setLogo(String srcFile) {
        return mSettingIF.setLogo(srcFile);
    }

    public boolean Setting_setVideoEnable(boolean isEnable) {
        return mSettingIF.setVideoEnable(isEnable);
    }

    public boolean Setting_getVideoEnable() {
        return mSettingIF.getVideoEnable();
    }

    public boolean Setting_setFunctionEnable(int functionId, boolean enable) {
        return mSettingIF.setFunctionEnable(functionId, enable);
    }

    public boolean Setting_getFunctionEnable(int functionId) {
        return mSettingIF.getFunctionEnable(functionId);
    }

    public void Setting_reset() {
        // Only the setting delegate is reset here; EQ state has its own EQ_reset and is untouched.
        mSettingIF.reset();
    }

    public void Setting_setPanelDisplayEffect(int type) {
        mSettingIF.setPanelDisplayEffect(type);
    }

    public void Setting_setPanelDisplayBrightness(int type, int percent) {
        mSettingIF.setPanelDisplayBrightness(type, percent);
    }

    public void Setting_setPanelDisplayContrast(int type, int percent) {
        mSettingIF.setPanelDisplayContrast(type, percent);
    }

    public void Setting_setPanelDisplaySaturation(int type, int percent) {
        mSettingIF.setPanelDisplaySaturation(type, percent);
    }

    public void Setting_setPanelDisplayHue(int type, int percent) {
        mSettingIF.setPanelDisplayHue(type, percent);
    }

    public void Setting_setPanelDisplayYGain(int type, int value) {
        mSettingIF.setPanelDisplayYGain(type, value);
    }

    public void Setting_setPanelDisplayUGain(int type, int value) {
        mSettingIF.setPanelDisplayUGain(type, value);
    }

    public void Setting_setPanelDisplayVGain(int type, int value) {
        mSettingIF.setPanelDisplayVGain(type, value);
    }

    public int[] Setting_getPanelDisplayParam(int type) {
        // The array produced by the setting delegate for this type is returned as is; this class
        // neither copies nor checks its length.
        return mSettingIF.getPanelDisplayParam(type);
    }

    public void setting_setMicGain(int level) {
        mSettingIF.setMicGain(level);
    }


    // ======================================ATC===============================
    public MySurfaceView Aux_getSurfaceView(Context context) {
        // The Aux, Dtv and Aux2 wrappers each reach their own delegate, registered by regAux,
        // regDtv and regAux2 respectively. None of them checks for null, so the matching reg call
        // must come first.
        Log.d(TAG, "getAuxSurfaceView");
        return mAtcAuxMode.getSurfaceView(context);
    }

    public int Aux_getSingal() {
        return mAtcAuxMode.getSingal();
    }

    public void Aux_test() {
        Log.d(TAG, "Aux_test");
        mAtcAuxMode.AtcAuxTest();
    }

    public void Aux_setUISignalState(HkManager.UISignalState state) {
        mAtcAuxMode.setUISignalState(state);
    }

    public MySurfaceView Dtv_getSurfaceView(Context context) {
        Log.d(TAG, "Dtv_getSurfaceView");
        return mAtcDtvMode.getSurfaceView(context);
    }

    public int Dtv_getSingal() {
        Log.d(TAG, "Dtv_getSingal");
        return mAtcDtvMode.getSingal();
    }

    public void Dtv_setUISignalState(HkManager.UISignalState state) {
        mAtcDtvMode.setUISignalState(state);
    }

    public MySurfaceView Aux2_getSurfaceView(Context context) {
        Log.d(TAG, "Dtv_getSurfaceView");
        return mAtcAux2Mode.getSurfaceView(context);
    }

    public int Aux2_getSingal() {
        Log.d(TAG, "Dtv_getSingal");
        return mAtcAux2Mode.getSingal();
    }

    public void Aux2_setUISignalState(HkManager.UISignalState state) {
        mAtcAux2Mode.setUISignalState(state);
    }

    public MySurfaceView BackCar_getSurfaceView(Context context){

        // The BackCar wrappers need regBackCar first. start and stop are forwarded without any
        // state kept here, so ordering between them and the state queries is left entirely to the
        // delegate.
        return mAtcBackCar.getBackCarView(context);
    }
    public int BackCar_getState(){
        return mAtcBackCar.getState();
    }

    public int BackCar_getSingal(){
        return mAtcBackCar.getSingal();
    }

    public boolean BackCar_isArm2Reversing(){
        return mAtcBackCar.isArm2Reversing();
    }

    public void BackCar_start(){
        mAtcBackCar.start();
    }

    public void BackCar_stop(){
        mAtcBackCar.stop();
    }
    // ======================================EQ===============================
    public boolean EQ_cmd(EqModeData.CMD cmd, byte[] param) {
        // EQ_cmd and most EQ wrappers below check mEqIF first. When no EQ delegate is registered,
        // they return a neutral default (false, -1 or null) or do nothing, so they are callable
        // before regEq.
        if (null != mEqIF) {
            return mEqIF.eq_cmd(cmd, param);
        }
        return false;
    }

    public boolean EQ_setGpsMix(boolean on_off) {
    	return false;
    }

    // Reports true whenever an EQ interface is registered
    public boolean EQ_isGpsMix() {
        if (mEqIF == null) {
            return false;
        }
        return true;
    }

    public boolean EQ_setGpsMute(boolean on_off) {
        if (mEqIF == null) {
            return false;
        }
        // With no EQ delegate, EQ_isGpsMute reports false, which is the same answer as an unmuted
        // delegate; the two cases cannot be told apart from the result.
        return mEqIF.setGpsMute(on_off);
    }

    public boolean EQ_isGpsMute() {
        if (mEqIF == null) {
            return false;
        }
        return mEqIF.isGpsMute();
    }

    public boolean EQ_setMute() {
        if (mEqIF == null) {
            return false;
        }
        return mEqIF.setMute();
    }

    public int EQ_setVolume(int volume) {
        if (mEqIF == null) {
            // -1 is the no-delegate result for every int-returning EQ wrapper, and also what
            // getInt returns for an unhandled funcID, so a caller cannot distinguish it from a
            // delegate that itself returns -1.
            return -1;
        }
        return mEqIF.setVolume(volume);
    }

    public int EQ_setVolumeAdd() {
        if (mEqIF == null) {
            return -1;
        }
        return mEqIF.setVolumeAdd();
    }

    public int EQ_setVolumeSub() {
        if (mEqIF == null) {
            return -1;
        }
        return mEqIF.setVolumeSub();
    }

    public int EQ_setBalance(int channel_flag, int level) {
        if (mEqIF == null) {
            return -1;
        }
        return mEqIF.setBalance(channel_flag, level);
    }

    public int EQ_setEQValues(int eqtype, int values[]) {
        if (mEqIF == null) {
            return -1;
        }
        return mEqIF.setEQValues(eqtype, values);
    }

    public int EQ_getVolume() {
        if (mEqIF == null) {
            return -1;
        }
        return mEqIF.getVolume();
    }

    public boolean EQ_getIsMute() {
        if (mEqIF == null) {
            return false;
        }
        return mEqIF.getIsMute();
    }

    public int EQ_getEqType() {
        if (mEqIF == null) {
            return -1;
        }
        return mEqIF.getEqType();
    }

    public int[] EQ_getBalance() {
        if (mEqIF == null) {
            // Callers must handle null here. It is returned when no EQ delegate is registered;
            // otherwise the delegate's array is passed through without copying.
            return null;
        }
        return mEqIF.getBalance();
    }

    public void EQ_reset() {
        if (mEqIF == null) {
            return;
        }
        mEqIF.reset();
    }

    public boolean EQ_setKeyTouchSound() {
        // EQ_setKeyTouchSound, EQ_getKeyTouchSound, EQ_setSubWooferValue and EQ_getSubWoofer call
        // mEqIF without the null check used above. They therefore require regEq to have run;
        // otherwise they throw NullPointerException.
        return mEqIF.setKeyTouchSound();
    }

    public boolean EQ_getKeyTouchSound() {
        return mEqIF.getKeyTouchSound();
    }

    public void EQ_setSubWooferSize(int value) {
    }

    public void EQ_setSubWooferValue(int value) {
        mEqIF.setSubWooferValue(value);
    }

    public void EQ_setSubWooferPhase(int value) {
    }

    public int EQ_getSubWoofer(byte type) {
        return mEqIF.getSubWoofer(type);
    }

    // =======================================BT===============================
    public byte initBtMode() {
        return 0;
    }

    /**
     * Bluetooth wrappers from here on forward one-to-one to mBtIF and need regBT first; none
     * checks for null. This class keeps no Bluetooth state, so counts, names and call or
     * connection states all come straight from the delegate. The stream is handed over as is, and
     * this class neither reads nor closes it.
     */
    public void setAtcPclFile(InputStream atPclFile) {
        mBtIF.setAtcPclFile(atPclFile);
    }

    /*
     * auto scan mode or manually scan mode
     * */
    public boolean getScanMode() {

        return mBtIF.getScanMode();
    }

    /*
     *  set is auto scan mode or manually scan mode
     * */
    public void setScanMode(boolean bMode) {
        mBtIF.setScanMode(bMode);
    }

    public void openBluetooth() {
        mBtIF.openBluetooth();
    }

    public void closeBluetooth() {
        mBtIF.closeBluetooth();
    }

    public boolean getBTonoff() {
        return mBtIF.getBTonoff();
    }

    public void destroy() {
        // Only the Bluetooth delegate is told to destroy. The other delegates and the shared
        // instance stay registered and usable.
        mBtIF.destroy();
    }

    public void dialDTMFCode(String code) {
        mBtIF.dialDTMFCode(code);
    }

    public void disconnectDevice() {
        mBtIF.disconnectDevice();
    }

    public void startSearchDevice() {

        mBtIF.startSearchDevice();
    }

    public void stopSearchDevice() {

        mBtIF.stopSearchDevice();
    }

    public int getSearchDeviceTotal() {

        return mBtIF.getSearchDeviceTotal();
    }

    public byte getSearchDeviceState() {

        return mBtIF.getSearchDeviceState();
    }

    public String getSearchDeviceName(int index) {
        // This class does no range check on index; bounds handling for the search, paired,
        // phonebook and call-log index methods is left to mBtIF.
        return mBtIF.getSearchDeviceName(index);
    }

    public BluetoothDevice getSearchDevice(int index) {
        return mBtIF.getSearchDevice(index);
    }

    public void pairSearchDevice(int index) {

        // This overload selects by position in the search list; the one below passes a
        // BluetoothDevice directly. Both go to the delegate unchanged.
        mBtIF.pairSearchDevice(index);
    }

    public void pairSearchDevice(BluetoothDevice device) {

        mBtIF.pairSearchDevice(device);
    }

    public int getPairedDeviceTotal() {

        return mBtIF.getPairedDeviceTotal();
    }

    public void deletePairedDevice(int index) {

        mBtIF.deletePairedDevice(index);
    }

    public void deleteAllCallLog() {

        mBtIF.deleteAllCallLog();
    }

    public void deleteAllContact() {

        mBtIF.deleteAllContact();
    }

    public void deleteAllPairedDevice() {

        mBtIF.deleteAllPairedDevice();
    }

    public void deleteSearchDevice(int index) {

        mBtIF.deleteSearchDevice(index);
    }

    public void deleteAllSearchDevice() {

        mBtIF.deleteAllSearchDevice();
    }

    public BluetoothDevice getPairedDevice(int index) {

        return mBtIF.getPairedDevice(index);
    }

    public String getPairedDeviceName(int index) {
        return mBtIF.getPairedDeviceName(index);
    }

    public void connectPairedDevice(int index) {

        mBtIF.connectPairedDevice(index);
    }

    public boolean connectDevice(BluetoothDevice device) {

        return mBtIF.connectDevice(device);
    }

    public String getConnectedDeviceName() {
        return mBtIF.getConnectedDeviceName();
    }

    public String getConnectedDeviceAddress() {
        return mBtIF.getConnectedDeviceAddress();
    }

    public byte getConnectState() {

        return mBtIF.getConnectState();
    }

    public void startPBSync() {

        mBtIF.startPBSync();
    }

    public void stopPBSync() {

        mBtIF.stopPBSync();
    }

    public int getPBTotalcnt() {

        return mBtIF.getPBTotalcnt();
    }

    public String getPBName(int index) {
        return mBtIF.getPBName(index);
    }

    public String getPBNumber(int index) {
        return mBtIF.getPBNumber(index);
    }

    public byte getPBSyncState() {

        return mBtIF.getPBSyncState();
    }

    public void acceptCall() {

        mBtIF.acceptCall();
    }

    public void handupCall() {

        mBtIF.handupCall();
    }

    public void dialNumber(String number) {

        mBtIF.dialNumber(number);
    }

    public void redialCall() {

        mBtIF.redialCall();
    }

    public void switchAudio(boolean bAudioMBorCar) {

        mBtIF.switchAudio(bAudioMBorCar);
    }

    public boolean getCurrentAudioDevice() {

        return mBtIF.getCurrentAudioDevice();
    }

    public byte getCallState() {

        return mBtIF.getCallState();
    }

    public String getCallNumber() {

        return mBtIF.getCallNumber();
    }

    public String getCallName() {
        return mBtIF.getCallName();
    }

    public String getLastDialNumber() {

        return mBtIF.getLastDialNumber();
    }

    public String getMissCallNumber(int Number) {
        return mBtIF.getMissCallNumber(Number);
    }

    public String getAcceptCallNumber(int Number) {
        return mBtIF.getAcceptCallNumber(Number);
    }

    public String getDialCallNumber(int Number) {
        return mBtIF.getDialCallNumber(Number);
    }

    public String getMissCallName(int Number) {
        return mBtIF.getMissCallName(Number);
    }

    public String getAcceptCallName(int Number) {
        return mBtIF.getAcceptCallName(Number);
    }

    public String getDialCallName(int Number) {
        return mBtIF.getDialCallName(Number);
    }

    public void deletePBRecord(int index) {
        mBtIF.deletePBRecord(index);
    }

    public void deleteAllPBRecord() {
        mBtIF.deleteAllPBRecord();
    }

    public void deleteMissCall(int index) {
        mBtIF.deleteMissCall(index);

    }

    public void deleteDialCall(int index) {
        mBtIF.deleteDialCall(index);

    }

    public void deleteAcceptCall(int index) {
        mBtIF.deleteAcceptCall(index);

    }

    public void deleteAllMissCall() {
        mBtIF.deleteAllMissCall();

    }

    public void deleteAllDialCall() {
        mBtIF.deleteAllDialCall();

    }

    public void deleteAllAcceptCall() {
        mBtIF.deleteAllAcceptCall();

    }

    public void setBluetoothName(String name) {
        mBtIF.setBluetoothName(name);
    }

    public String getBluetoothName() {
        return mBtIF.getBluetoothName();
    }

    public void setBluetoothPin(String s) {
        mBtIF.setBluetoothPin(s);
    }

    public String getBluetoothPin() {
        return mBtIF.getBluetoothPin();
    }

    public int getMissCallTotal() {
        return mBtIF.getMissCallTotal();
    }

    public int getAcceptCallTotal() {
        return mBtIF.getAcceptCallTotal();
    }

    public int getDialCallTotal() {
        return mBtIF.getDialCallTotal();
    }

    public byte getMusicState() {

        return mBtIF.getMusicState();
    }

    public void musicPlay() {
        mBtIF.musicPlay();
    }

    public void musicPause() {
        mBtIF.musicPause();

    }

    public void musicForward() {
        mBtIF.musicForward();

    }

    public void musicBackward() {
        mBtIF.musicBackward();

    }

    public void regResume(boolean flag) {
        mBtIF.regResume(flag);
    }

    public void notifyResume() {
        mBtIF.notifyResume();
    }

    public void notifyRevoke() {

        mBtIF.notifyRevoke();
    }

    public void removeBond() {
        mBtIF.removeBond();
    }

    public int getBondState() {

        return mBtIF.getBondState();
    }

    public boolean getBluetoothMicState() {

        return mBtIF.getBluetoothMicState();
    }

    public void setBluetoothMicState(boolean bMute) {

        mBtIF.setBluetoothMicState(bMute);
    }

    public long getTalkingTime() {

        return mBtIF.getTalkingTime();
    }

    public void setAutoDeleteBtBook(boolean onOff) {

        mBtIF.setAutoDeleteBtBook(onOff);
    }

    public boolean getAutoDeleteBtBook() {

        return mBtIF.getAutoDeleteBtBook();
    }

    public void setSearchBookWord(String word) {

        mBtIF.setSearchBookWord(word);
    }

    public int getSearchBookTotal() {
        return mBtIF.getSearchBookTotal();
    }

    public String getSearchBookName(int index) {
        return mBtIF.getSearchBookName(index);
    }

    public String getSearchBookNumber(int index) {
        return mBtIF.getSearchBookNumber(index);
    }

    public int getSearchFirstWord(String number) {
        return mBtIF.getSearchFirstWord(number);
    }

    // ========================Common IFs=====================

    public void sendCmd(int funcID, int value) {
        // Routes a command by funcID to the delegate that owns it: radio IDs are small numbers, EQ
        // IDs are in the 300s, Bluetooth IDs in the 600s and setting IDs in the 1200s. An ID in no
        // case list falls through the switch and is only logged, so unknown commands are dropped
        // without error. Example: sendCmd(1216, 1) calls mSettingIF.sendCmd(1216, 1), while
        // sendCmd(2, 1) does nothing.
        Log.v(TAG, "sendCmd, funcID: " + funcID + ", param: " + value);
        switch (funcID) {
            // radio
            case 1:
            case 3:
            case 8:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 38:
            case 39:
                // No delegate is null-checked in this dispatch, so the delegate owning a listed ID
                // must be registered before that ID is sent.
                mRadioMode.sendCmd(funcID, value);
                break;
            // EQ
            case 302:
            case 303:
            case 305:
            case 306:
            case 311:
                mEqIF.sendCmd(funcID, value);
                break;
            // bluetooth
            case 605:
            case 611:
            case 612:
            case 622:
                mBtIF.sendCmd(funcID, value);
                break;
            // setting
            case 1201:
            case 1202:
            case 1203:
            case 1204:
            case 1205:
            case 1206:
            case 1207:
            case 1210:
            case 1211:
            case 1214:
            case 1215:
            case 1216:
            case 1217:
            case 1220:
            case 1221:
            case 1227:
            case 1228:
            case 1229:
            case 1230:
            case 1231:
            case 1233:
            case 1234:
            case 1236:
            case 1237:
                mSettingIF.sendCmd(funcID, value);
                break;
        }
    }

    public void setInt(int funcID, int value) {
        Log.v(TAG, "setInt, funcID: " + funcID + ", value: " + value);
        // Uses the same routing idea as sendCmd but with its own case lists, so an ID can be
        // handled by one method and not by another. For example, 1209 reaches mSettingIF here but
        // is ignored by sendCmd, and 301 is handled here but not by sendCmd. Canbus IDs 1611 and
        // 1612 pass their value to mBdCanbus.
        switch (funcID) {
            // EQ
            case 301:
            case 304:
            case 310:
            case 314:
            case 315:
            case 316:
            case 317:
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 330:
            case 331:
            case 333:
                mEqIF.setInt(funcID, value);
                break;
            // setting
            case 1209:
            case 1216:
            case 1219:
            case 1222:
            case 1223:
            case 1224:
            case 1225:
            case 1226:
            case 1231:
            case 1235:
            case 1236:
            case 1239:
                mSettingIF.setInt(funcID, value);
                break;
            // canbus
            case 1611:
            case 1612:
                mBdCanbus.setInt(funcID, value);
                break;
        }
    }

    public int getInt(int funcID, int value) {
        // -1 is left in place when funcID matches no case, so it doubles as the unsupported
        // result.
        int ret = -1;

        switch (funcID) {
            // radio
            case 1:
            case 8:
            case 16:
            case 17:
            case 18:
            case 19:
            case 28:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
                ret = mRadioMode.getInt(funcID, value);
                break;
            // EQ
            case 301:
            case 304:
            case 310:
            case 312:
            case 314:
            case 315:
            case 316:
            case 317:
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 330:
            case 331:
            case 333:
                ret = mEqIF.getInt(funcID, value);
                break;
            // bluetooth
            case 607:
            case 610:
            case 615:
            case 618:
            case 619:
                ret = mBtIF.getInt(funcID, value);
                break;
            // setting
            case 1209:
            case 1215:
            case 1216:
            case 1219:
            case 1220:
            case 1221:
            case 1222:
            case 1223:
            case 1224:
            case 1225:
            case 1226:
            case 1227:
            case 1228:
            case 1229:
            case 1230:
            case 1231:
            case 1234:
            case 1235:
            case 1236:
            case 1237:
            case 1239:
                ret = mSettingIF.getInt(funcID, value);
                break;
            // canbus
            case 1608:
            case 1611:
            case 1613:
            case 1614:
            case 1621:
            case 1622:
                // The canbus getter takes only funcID, so the value argument is dropped for these
                // IDs. Example: getInt(1611, 5) calls mBdCanbus.getInt(1611), and the log line
                // still shows param 5 next to the result.
                ret = mBdCanbus.getInt(funcID);
                break;
        }
        // Logged after dispatch so the trace includes the result, including -1 for unhandled IDs.
        Log.v(TAG, "getInt, funcID: " + funcID + ", param: " + value + ", ret: " + ret);
        return ret;
    }

    public void setByte(int funcID, byte value) {
    }

    public byte getByte(int funcID) {
        byte ret = -1;
        return ret;
    }

    public void setBoolean(int funcID, boolean value) {
        // Only 312 and 318 reach the EQ delegate. Any other funcID is ignored, but it is still
        // logged below, since logging happens after the switch.
        switch (funcID) {
            case 312:
            case 318:
                mEqIF.setBoolean(funcID, value);
                break;

        }
        Log.d(TAG, "setBoolean, funcID: " + funcID + ", value: " + value);
    }

    public boolean getBoolean(int funcID) {
        // false is the result for any funcID other than 302, 303, 312 and 332, which are answered
        // by the EQ delegate.
        boolean ret = false;

        switch (funcID) {
            case 302:
            case 303:
            case 312:
            case 332:
                ret = mEqIF.getBoolean(funcID);
                break;
        }
        Log.v(TAG, "getBoolean, funcID: " + funcID + ", ret: " + ret);
        return ret;
    }

    public void setIntArray(int funcID, int[] vaules) {
        // The array is handed over without a copy or length check. Only 307, 308 and 309 are
        // routed; other IDs are logged and dropped.
        switch (funcID) {
            case 307:
            case 308:
            case 309:
                mEqIF.setIntArray(funcID, vaules);
                break;
        }
        Log.v(TAG, "setIntArray, funcID: " + funcID);
    }

    public int[] getIntArray(int funcID) {
        // null is returned for an unhandled funcID and is also passed through if a delegate
        // returns null, so callers must check it.
        int[] ret = null;
        switch (funcID) {
            case 24:
                // The radio list getter takes no funcID, so 24 is the only ID that reaches it.
                ret = mRadioMode.getList();
                break;
            case 307:
            case 308:
            case 309:
                ret = mEqIF.getIntArray(funcID);
                break;
            case 1601:
            case 1602:
            case 1603:
            case 1604:
            case 1610:
            case 1615:
                // These canbus IDs are answered by mBdCanbus from funcID alone; there is no extra
                // argument in this method to pass on.
                ret = mBdCanbus.getIntArray(funcID);
                break;
        }
        // 1601 is polled often, so it is not logged
        if (funcID != 1601) {
            Log.v(TAG, "getIntArray, funcID: " + funcID + ", ret: " + ret);
        }
        return ret;
    }

    public String getString(int funcID, int value) {
        // Bluetooth IDs pass both funcID and value to mBtIF, and weather IDs pass both to
        // mWeatherMain. Canbus IDs pass funcID only, so value is ignored for them.
        String ret = null;
        switch (funcID) {
            case 608:
            case 609:
            case 616:
            case 617:
            case 624:
            case 625:
            case 626:
                ret = mBtIF.getString(funcID, value);
                break;
            case 1605:
            case 1606:
            case 1607:
            case 1619:
            case 1620:
                ret = mBdCanbus.getString(funcID);
                break;
            case 1501:
            case 1502:
            case 1503:
            case 1504:
            case 1505:
            case 1506:
            case 1507:
                ret = mWeatherMain.getString(funcID, value);
                break;
        }
        // Callers never receive null: an unhandled ID and a null result from a delegate both
        // become the empty string. Example: getString(1501, 0) with mWeatherMain returning null
        // yields "", and so does getString(1, 0).
        if (ret == null) {
            ret = "";
        }
        Log.v(TAG, "getString, funcID: " + funcID + ", ret: " + ret);
        return ret;
    }

    public int setString(int funcID, String value) {
        // -1 is returned for any ID other than 613, 614 and 623. Those three go to the Bluetooth
        // delegate, whose int result is returned unchanged.
        int ret = -1;
        switch (funcID) {
            case 613:
            case 614:
            case 623:
                ret = mBtIF.setString(funcID, value);
                break;
        }
        Log.v(TAG, "setString, funcID: " + funcID + ", ret: " + ret);
        return ret;
    }
}
