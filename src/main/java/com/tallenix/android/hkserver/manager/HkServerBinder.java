/*
 * Implements the IHKService binder interface by forwarding most calls to one of two back ends: the
 * HkMain object the constructor creates, or the HkMainIF singleton it fetches right after. The
 * constructor also creates HkManager's instance. It publishes the binder under SERVICE_NAME
 * through ServiceManager when Custom reports AIDL support, broadcasts a start action, and only
 * then marks itself initialised. Many named settings carry no logic of their own and address a
 * value by an integer code passed to getInt, setInt, sendCmd or getIntArray, so a getter and its
 * setter are paired by sharing a code. The Bluetooth methods in the later block pick a driver
 * object on each call from the module name Custom reports. A few calls skip both back ends and go
 * to Configs, hkOSLib or UsbIpodPlayer directly.
 */
package com.tallenix.android.hkserver.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tallenix.android.hkoslib.hkOSLib;
import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.aidl.ICallback;
import com.tallenix.android.hkserver.aidl.IHKService;
import com.tallenix.android.hkserver.bt.IBluetooth;
import com.tallenix.android.hkserver.bt.IvtBtMode;
import com.tallenix.android.hkserver.bt.IvtUpdate;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.dvr.Dvr;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.main.HkMainIF;
import com.tallenix.android.hkserver.manager.data.EqModeData;
import com.tallenix.android.hkserver.mediaplayer.FileDataBean;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.setting.Setting;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;

import java.io.InputStream;
import java.lang.reflect.Method;

public class HkServerBinder extends IHKService.Stub{
	private String TAG = "dev.hkserver.HkServerBinder";
	/**
	 * Name under which addServiceToServiceManager registers this binder; a client looking the
	 * service up through ServiceManager must use this same string.
	 */
	public static final String SERVICE_NAME = "haoke.service";
	/**
	 * Set true only as the very last step of the constructor, after registration and the start
	 * broadcast, and nothing in this class sets it back to false.
	 */
	private boolean mInited = false;
	private HkMain mHkMain = null;
	private HkMainIF mHkMainIF = null;
	/**
	 * Fixed marker string that the constructor writes to the log between the banner lines, so the
	 * start-up lines in a log carry it.
	 */
	private final String FLAG = "ATC8317-20150605-2041";
	public HkServerBinder(Context context){
		// The start time is taken before any set-up work, so the elapsed milliseconds logged at
		// the end cover HkMain construction, HkManager creation, registration and the broadcast.
		long start = System.currentTimeMillis();
		Log.i(TAG,"*********************************************************");
		Log.i(TAG,"hkserver start:"+FLAG);
		Log.i(TAG,"*********************************************************");
		// HkMain is built before the HkMainIF singleton is fetched; every method below that calls
		// mHkMain uses this one object for the life of the binder.
		mHkMain = new HkMain(context);
		mHkMainIF = HkMainIF.getInstance();
		// A null singleton is only logged and construction carries on; any later call that goes
		// through mHkMainIF would then fail on a null reference.
		if(mHkMainIF == null){
			Log.i(TAG,"error new HkServerBinder mHkMainIF == null");
		}
		// HkManager's shared instance is created from the same context here, before the service is
		// published and before the start broadcast goes out.
		HkManager.createInstance(context);

		// The ServiceManager entry is made only when Custom reports AIDL support; otherwise no
		// registration is attempted and the constructor moves straight on to the broadcast.
		if(Custom.getInstance().isSupoportAidl()){
			addServiceToServiceManager();
		}
		// The broadcast follows registration, so when registration succeeded a receiver of this
		// action can already look the service up by SERVICE_NAME.
		context.sendBroadcast(new Intent("com.tallenix.server.started"));
		mInited = true;
		// Elapsed milliseconds for the whole constructor; for example a start of 1000 and an end
		// of 1450 log 450.
		long time = System.currentTimeMillis() - start;
		Log.i(TAG,"*********************************************************");
		Log.i(TAG,"hkserver end time:"+time);
		Log.i(TAG,"*********************************************************");
	}
	
	/**
	 * Reports the flag the constructor sets last, so a binder whose constructor returned normally
	 * always answers true here.
	 */
	public boolean isInited(){
		return mInited;
	}
	
	/** Registers this binder with android.os.ServiceManager via reflection. */
	public void addServiceToServiceManager() {
			// Method.invoke ignores its receiver argument for a static method, as
			// ServiceManager.addService is, so this placeholder object only fills that slot.
			Object target = new Object();
			try {
			    Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			    Method addservice= serviceManager.getMethod("addService",String.class,IBinder.class);
			    addservice.invoke(target,SERVICE_NAME,this);
		            } catch (Exception e) {
		            // Every failure, from a missing class or method to a rejected registration, is
		            // caught here and printed; the caller continues and the binder stays
		            // unpublished.
		            e.printStackTrace();
		            }
	}
	public void startCanbusServer(Context context){
		// The service is started by action string alone, with no package or component set, so
		// which service runs depends on what declares this action.
		String intentName = "com.hk.dev.canbus.CanbusServier";
		Intent intent = new Intent(); 
		intent.setAction(intentName);
		// Only SecurityException is caught and logged; any other exception thrown by startService
		// propagates to the caller.
		try {
			Log.i(TAG, "start canbus server");
			context.startService(intent);
		} catch (SecurityException e) {
			Log.e(TAG, "start canbus server error:"+e);
		}
	}
	
	/*GyroscopeListener*/
	@Override
	public int registerGyroscopeListener(GyroscopeListener listener){
		// The int result comes straight from HkMain; the matching unregister call below takes no
		// listener argument.
		return mHkMain.registerGyroscopeListener(listener);
	}

	@Override
	public void unRegisterGyroscopeListener(){
		mHkMain.unRegisterGyroscopeListener();
	}
	/*GyroscopeListener*/
	@Override
	public byte registerListener(UiDataListener listener){
		// A null listener is only logged and is still handed on, so HkMain decides how a null is
		// treated.
		if(listener == null) Log.i(TAG,"registerListener listener == null");
		// -1 as a byte is this method's own failure value; any other return comes from
		// HkMain.registerListener.
		if(mHkMain == null){
			Log.e(TAG,"registerListener mHkMain == null");
			return -1;
		}
		return mHkMain.registerListener(listener);
	}
	
	@Override
	public void unregisterListener(){
		mHkMain.unregisterListener();
	}

	@Override
	public void registerCallback(int id,ICallback cb,int mask){
		// Callbacks are keyed by id, and unregisterCallback drops the one stored under the same
		// id; mask is passed through unchanged for HkMain to interpret.
		mHkMain.registerCallback(id, cb, mask);
	}
	
	@Override
	public void unregisterCallback(int id){
		mHkMain.unregisterCallback(id);
	}
	/*System*/
	@Override
	public byte System_changeSource(int source){
		// The byte result of changeSource in HkMain is returned unchanged to the caller.
		return mHkMain.changeSource(source);
	}

	@Override
	public int getCurSource()throws RemoteException{
		// The current source and the current media source are two separate queries on HkMain, and
		// neither is cached here.
		return mHkMain.getCurSource();
	}
	
	@Override
	public int getCurMediaSource(){
		return mHkMain.getCurMediaSource();
	}
	
	@Override
	public boolean isSourceEnable(int source) throws RemoteException {
		return mHkMain.isSourceEnable(source);
	}
	
	/**
	 * The four System_mcuUpdateS calls forward steps S1 to S4 to the object from getMcuMode(),
	 * fetched anew on each call; the binder keeps no update state of its own, so steps run in
	 * whatever order callers issue them.
	 */
	@Override
	public void System_mcuUpdateS1() {
		mHkMain.getMcuMode().mcuUpdateS1(1); // 1: hex
	}

	@Override
	public void System_mcuUpdateS2(int upgtype) {
		mHkMain.getMcuMode().mcuUpdateS2(upgtype);
	}

	@Override
	public void System_mcuUpdateS3(byte[] dataArr) {
		// The data array is passed on as given, with no copy or length check here, and with a
		// fixed second argument of 0.
		mHkMain.getMcuMode().mcuUpdateS3(dataArr, (byte) 0);
	}

	@Override
	public void System_mcuUpdateS4() {
		mHkMain.getMcuMode().mcuUpdateS4();
	}
	@Override
	public int System_getMcuUpdateState(){
		// The update state is read from HkMain itself, not from the mcu mode object that the step
		// calls use.
		return mHkMain.getMcuUpdateState();
	}

	@Override
	public byte System_getBrakeState() {
		return mHkMain.getBrakeState();
	}
	

	@Override
	public void System_sendCoord(byte x, byte y) {
		// x and y are Java bytes, so each lies between -128 and 127 when it reaches HkMain.
		mHkMain.sendCoord(x, y);
	}
	@Override
	public int System_getAccState(){
		// The ACC, power, reverse and ready queries are read from HkMain on each call; nothing is
		// cached in this binder.
		return mHkMain.getAccState();
	}
	@Override
	public int System_getPowerState(){
		return mHkMain.getPowerState();
	}
	@Override
	public boolean System_isReverse(){
		return mHkMain.isReverse();
	}
	@Override
	public boolean System_AppReady(){
		return mHkMain.AppReady();
	}
	@Override
	public void System_resetBacklightTime(){
		mHkMain.resetBacklightTime();
	}

	/*System*/
	/*Setting*/
	@Override
	public int Setting_setBacklinghtLevel(int level){
		// The Setting_ calls go through the HkMainIF singleton, unlike the System_ calls above,
		// which use HkMain.
		return mHkMainIF.Setting_setBacklinghtLevel(level);
	}
	@Override
	public int Setting_getBacklingLevel(){
		return mHkMainIF.Setting_getBacklingLevel();
	}
	@Override
	public String Setting_getOsVersion(){
		return mHkMainIF.Setting_getOsVersion();
	}
	@Override
	public String Setting_getServerVersion(){
		return mHkMainIF.Setting_getServerVersion();
	}
	@Override
	public String Setting_getMcuVersion(){
		return mHkMainIF.Setting_getMcuVersion();
	}
	@Override
	public String Setting_getAppVersion(){
		return mHkMainIF.Setting_getAppVersion();
	}
	@Override
	public void Setting_setAppVersion(String version){
		mHkMainIF.Setting_setAppVersion(version);
	}

	@Override
	public void Setting_setSteerFunction(int functionId){
		mHkMainIF.Setting_setSteerFunction(functionId);
	}
	@Override
	public boolean Setting_setStartByKey(boolean enable){
		return mHkMainIF.Setting_setStartByKey(enable);
	}
	@Override
	public boolean Setting_getStartByKey(){
		return mHkMainIF.Setting_getStartByKey();
	}
	@Override
	public boolean Setting_setGpsListener(boolean listener){
		return mHkMainIF.Setting_setGpsListener(listener);
	}
	@Override
	public boolean Setting_getGpsListener(){
		return mHkMainIF.Setting_getGpsListener();
	}

	@Override
	public boolean Setting_setRecoverFactory(){
		return mHkMainIF.Setting_setRecoverFactory();
	}
	@Override
	public int Setting_setLogo(String srcFile){
		// The logo source path string is forwarded unchanged, and the int result from HkMainIF is
		// returned as is.
		return mHkMainIF.Setting_setLogo(srcFile);
	}
	@Override
	public boolean Setting_setVideoEnable(boolean enable){
		return mHkMainIF.Setting_setVideoEnable(enable);
	}
	@Override
	public boolean Setting_getVideoEnable(){
		return mHkMainIF.Setting_getVideoEnable();
	}
	@Override
	public boolean Setting_setFunctionEnable(int func,boolean enable){
		return mHkMainIF.Setting_setFunctionEnable(func, enable);
	}
	@Override
	public boolean Setting_getFunctionEnable(int func){
		return mHkMainIF.Setting_getFunctionEnable(func);
	}
	@Override
	public void Setting_reset(){
		mHkMainIF.Setting_reset();
	}
	@Override
	public void Setting_setPanelDisplayEffect(int type){
		mHkMainIF.Setting_setPanelDisplayEffect(type);
	}
	/**
	 * Each panel setter passes the display type with its value; Setting_getPanelDisplayParam
	 * returns the array that holds these values for one type.
	 */
	@Override
	public void Setting_setPanelDisplayBrightness(int type, int val){
		mHkMainIF.Setting_setPanelDisplayBrightness(type, val);
	}
	@Override
	public void Setting_setPanelDisplayContrast(int type, int val){
		mHkMainIF.Setting_setPanelDisplayContrast(type, val);
	}
	@Override
	public void Setting_setPanelDisplaySaturation(int type, int val){
		mHkMainIF.Setting_setPanelDisplaySaturation(type, val);
	}
	@Override
	public void Setting_setPanelDisplayHue(int type, int val){
		mHkMainIF.Setting_setPanelDisplayHue(type, val);
	}
	@Override
	public void Setting_setPanelDisplayYGain(int type, int val){
		mHkMainIF.Setting_setPanelDisplayYGain(type, val);
	}
	@Override
	public void Setting_setPanelDisplayUGain(int type, int val){
		mHkMainIF.Setting_setPanelDisplayUGain(type, val);
	}
	@Override
	public void Setting_setPanelDisplayVGain(int type, int val){
		mHkMainIF.Setting_setPanelDisplayVGain(type, val);
	}
	@Override
	public int[] Setting_getPanelDisplayParam(int type) {
		return mHkMainIF.Setting_getPanelDisplayParam(type);
	}
	/*Setting*/
	/*收音相关*/
	@Override
	public void Radio_setChAsCurFreq(byte chId) {
		// Radio commands go out as integer codes through sendCmd with the preset id as parameter;
		// a byte widens to int keeping its sign, so preset 5 is sent as 5.
		mHkMainIF.sendCmd(29, chId);
	}
	@Override
	public void Radio_setCurFreqAsCh(byte chId) {
		// Radio_setCurFreqAsCh and Radio_saveChannel both send code 23 with the same id, so the
		// two calls have the same effect here.
		mHkMainIF.sendCmd(23, chId);
	}
	@Override
	public void Radio_saveChannel(byte chId) {
		mHkMainIF.sendCmd(23, chId);
	}
	@Override
	public void Radio_changeBand(byte type) {
	
	}
	@Override
	public void Radio_setAllScan() {
		// The scan and step commands send only their code, with 0 as the parameter.
		mHkMainIF.sendCmd(20, 0);
	}

	@Override
	public void Radio_setPreview() {
		mHkMainIF.sendCmd(27, 0);
	}

	@Override
	public void Radio_setPerScan() {
		mHkMainIF.sendCmd(22, 0);
	}

	@Override
	public void Radio_setNextScan() {
		mHkMainIF.sendCmd(21, 0);
	}

	@Override
	public void Radio_setPerChannel() {

	}

	@Override
	public void Radio_setNextChannel() {
	
	}

	@Override
	public void Radio_setPerStep() {
		mHkMainIF.sendCmd(26, 0);
	}

	@Override
	public void Radio_setNextStep() {
		mHkMainIF.sendCmd(25, 0);
	}

	@Override
	public void Radio_setFarNear() {

	}

	@Override
	public void Radio_set3DSound() {

	}

	@Override
	public void Radio_setRdsTA() {

	}

	@Override
	public void Radio_setRdsAF() {

	}

	@Override
	public void Radio_setPtyType(byte type) {
	
	}

	@Override
	public void Radio_setFreq(byte isFmAm, int freq) {
		// The frequency goes out with code 1, the same code Radio_getCurFreq reads back.
		mHkMainIF.sendCmd(1, freq);
	}

	@Override
	public void Radio_setArea(byte area) {
		// Area and band are written with codes 16 and 17, and Radio_getCurArea and
		// Radio_getCurBand read them back with the same codes.
		mHkMainIF.sendCmd(16, area);
	}

	@Override
	public void Radio_setBand(byte band) {
		mHkMainIF.sendCmd(17, band);
	}

	@Override
	public byte Radio_getCurBand() {

		// The int from getInt is narrowed to a byte, keeping only the low 8 bits: 17 stays 17, but
		// 300 would come back as 44.
		return (byte) mHkMainIF.getInt(17, 0);
	}

	@Override
	public byte Radio_getCurArea() {

		return (byte) mHkMainIF.getInt(16, 0);
	}

	@Override
	public int Radio_getCurFreq() {

		return mHkMainIF.getInt(1, 0);
	}

	@Override
	public int Radio_getFreqByCh(byte chId) {
		// Code 24 holds the preset frequency list; Radio_getCurChannel returns the same array
		// whole.
		int[] list = mHkMainIF.getIntArray(24); // preset 1 first
		// Presets are numbered from 1: chId 3 with a six-entry list returns list[2], while chId 0,
		// a negative id or 7 returns 0 instead of throwing. A null list is not guarded.
		return chId >= 1 && chId <= list.length ? list[chId - 1] : 0;
	}

	@Override
	public int[] Radio_getCurChannel() {

		return mHkMainIF.getIntArray(24);
	}

	@Override
	public byte Radio_getFlag(int flag) {
		// Example: a flags word of 6, binary 110, gives 1 for flag 1 and flag 2 and 0 for flag 0;
		// Java uses only the low 5 bits of an int shift count, so flag 33 reads the same bit as
		// flag 1.
		return (byte) ((mHkMainIF.getInt(28, 0) >> flag) & 1); // flag: bit of the flags word
	}

	@Override
	public int Radio_getCurentCh() {
		// The current channel is read with its own code 36, separate from the preset list under
		// code 24.
		return mHkMainIF.getInt(36, 0);
	}
	/*收音相关*/
	
	//音视频相关
	/*AUXIF*/
	@Override
	public MySurfaceView Aux_getSurfaceView(Context context){
		// Each surface view getter passes the caller's Context to HkMainIF and returns the view
		// HkMainIF gives back.
		return mHkMainIF.Aux_getSurfaceView(context);
	}
	@Override
	public int Aux_getSingal(){
		return mHkMainIF.Aux_getSingal();
	}
	@Override
	public void Aux_test(){
		Log.d(TAG,"Aux_test");
		// The test call is logged here first and then forwarded.
		mHkMainIF.Aux_test();
	}
	@Override
	public void Aux_setUISignalState(HkManager.UISignalState UIState){
		// The UI signal state value is passed through to HkMainIF unchanged.
		mHkMainIF.Aux_setUISignalState(UIState);
	}
	/*AUXIF*/
	/*DTVIF*/
	@Override
	public MySurfaceView Dtv_getSurfaceView(Context context){
		return mHkMainIF.Dtv_getSurfaceView(context);
	}
	@Override
	public int Dtv_getSingal(){
		return mHkMainIF.Dtv_getSingal();
	}
	@Override
	public void Dtv_setUISignalState(HkManager.UISignalState UIState){
		mHkMainIF.Dtv_setUISignalState(UIState);
	}
	/*DTVIF*/
	/*AUX2IF*/
	@Override
	public MySurfaceView Aux2_getSurfaceView(Context context){
		return mHkMainIF.Aux2_getSurfaceView(context);
	}
	@Override
	public int Aux2_getSingal(){
		return mHkMainIF.Aux2_getSingal();
	}
	@Override
	public void Aux2_setUISignalState(HkManager.UISignalState UIState){
		mHkMainIF.Aux2_setUISignalState(UIState);
	}
	/*AUX2IF*/
	/*BACKACRIF*/
	@Override
	public MySurfaceView BackCar_getSurfaceView(Context context){
		return mHkMainIF.BackCar_getSurfaceView(context);
	}
	@Override
	public int BackCar_getState(){
		return mHkMainIF.BackCar_getState();
	}
	@Override
	public int BackCar_getSingal(){
		return mHkMainIF.BackCar_getSingal();
	}
	@Override
	public boolean BackCar_isArm2Reversing(){
		return mHkMainIF.BackCar_isArm2Reversing();
	}
	@Override
	public void BackCar_start(){
		mHkMainIF.BackCar_start();
	}
	@Override
	public void BackCar_stop(){
		mHkMainIF.BackCar_stop();
	}
	/*BACKACRIF*/
	//音视频相关
	/*EQ*/
	@Override
	public boolean EQ_cmd(EqModeData.CMD cmd,byte[] cmdArr){
		// The command enum and its raw byte arguments go to HkMainIF unchanged; EQ_setLoudNess
		// below sends its loudness setting through this same call.
		return mHkMainIF.EQ_cmd(cmd,cmdArr);
	}
	@Override
	public int EQ_testEq(float lastvalue) {
		return 0;
	}

	@Override
	public void EQ_initEq() {

	}
	@Override
	public int EQ_setBTHFPVolume(int value) {
		return 0;
	}
	@Override
	public boolean EQ_setBtDefVol(boolean isBtDef){
		return false;
	}
	
	@Override
	public boolean EQ_isBtDefVol(){
		return false;
	}
	@Override
	public boolean EQ_setBackCarVol(boolean isBackCarVol){
		return false;
	}
	@Override
	public boolean EQ_isBackCarVol(){
		return false;
	}
	@Override
	public boolean EQ_setStartDefVol(boolean isStartDefVol){
		return false;
	}
	@Override
	public boolean EQ_isStartDefVol(){
		return false;
	}
	@Override
	public boolean EQ_setGpsMix(boolean isGpsMix){
		// GPS mix and GPS mute set and read boolean state in HkMainIF; getGpsMix and setGpsMix
		// further down reach the same feature through code 301 as an int.
		return mHkMainIF.EQ_setGpsMix(isGpsMix);
	}
	@Override
	public boolean EQ_isGpsMix(){
		return mHkMainIF.EQ_isGpsMix();
	}
	@Override
	public boolean EQ_setGpsMute(boolean isMute){
		return mHkMainIF.EQ_setGpsMute(isMute);
	}
	@Override
	public boolean EQ_isGpsMute(){
		return mHkMainIF.EQ_isGpsMute();
	}
	@Override
	public boolean EQ_setMute(){
		return mHkMainIF.EQ_setMute();
	}
	@Override
	public int EQ_selectDAC(int otype, int mute) {
		return 0;
	}
	@Override
	public int EQ_setVolume(int value) {
		// EQ_setVolume, EQ_setVolumeAdd and EQ_setVolumeSub each return the int result HkMainIF
		// gives back.
		return mHkMainIF.EQ_setVolume(value);	
	}
	@Override
	public int EQ_setVolumeAdd() {
		return mHkMainIF.EQ_setVolumeAdd();	
	}
	@Override
	public int EQ_setVolumeSub() {
		return mHkMainIF.EQ_setVolumeSub();	
	}

	@Override
	public int EQ_setRearVolume(int value) {
		return 0;
	}

	@Override
	public int EQ_setBalance(int value, int type) {
		// value and type are forwarded as given; getEqBalance and setEqBalance further down use
		// the EQ object from HkMain instead.
		return mHkMainIF.EQ_setBalance(value, type);
	}

	@Override
	public int EQ_setReverbType(int type,int[] ytpe) {
		return 0;
	}

	@Override
	public int EQ_setTestTone(int type,int toneval) {
		return 0;
	}

	@Override
	public boolean EQ_setUpMix(boolean isclose, int[] coeff) {
		return false;
	}

	@Override
	public int EQ_setLoudNess(int type) {
		// Sends EQ_LOUD with the bytes {2, type}; success returns type itself and failure returns
		// -1. The type is cast to a byte only inside the array, so type 300 sends 44 yet the
		// method returns 300.
		return mHkMainIF.EQ_cmd(EqModeData.CMD.EQ_LOUD, new byte[]{2, (byte) type}) ? type : -1;
	}

	@Override
	public int EQ_setEQValues(int eqType,int[] eqValues) {
		return mHkMainIF.EQ_setEQValues(eqType,eqValues);
	}

	@Override
	public int EQ_getVolume() {
		return mHkMainIF.EQ_getVolume();
	}
	
	@Override
	public boolean EQ_getIsMute(){
		return mHkMainIF.EQ_getIsMute();
	}

	@Override
	public int[] EQ_getEqValues() {
		return null;
	}

	@Override
	public int[] EQ_getEqDiyValues() {
		// The DIY EQ values are read here with code 309 through HkMainIF, while getDiyEq and
		// setDiyEq use the same code on the EQ object from HkMain.
		return mHkMainIF.getIntArray(309);
	}

	@Override
	public int EQ_getEqType() {
		return mHkMainIF.EQ_getEqType();
	}

	@Override
	public int EQ_getReverbType() {
		return 0;
	}
	
	@Override
	public int EQ_getLoudNess(){
		return 0;
	}

	@Override
	public int[] EQ_getBalance(){
		return mHkMainIF.EQ_getBalance();
	}

	@Override
	public void EQ_reset() {
		mHkMainIF.EQ_reset();
	}

	@Override
	public boolean EQ_setKeyTouchSound() {
		return mHkMainIF.EQ_setKeyTouchSound();
	}

	@Override
	public boolean EQ_getKeyTouchSound() {
		return mHkMainIF.EQ_getKeyTouchSound();
	}
	@Override
	public void EQ_setSubWooferSize(int value){
		mHkMainIF.EQ_setSubWooferSize(value);
	}
	@Override
	public void EQ_setSubWooferValue(int value){
		mHkMainIF.EQ_setSubWooferValue(value);
	}
	@Override
	public void EQ_setSubWooferPhase(int value){
		mHkMainIF.EQ_setSubWooferPhase(value);
	}
	@Override
	public int EQ_getSubWoofer(byte type){
		// The type byte passed in selects which subwoofer value HkMainIF returns as an int.
		return mHkMainIF.EQ_getSubWoofer(type);
	}
	/*EQ*/

	

	/*iBtModule*/
	@Override
	public byte initBtMode() {
		// The Bluetooth block forwards to HkMainIF; index-based calls take positions in lists
		// HkMainIF keeps, and no range check is made in this class.
		return mHkMainIF.initBtMode();
	}

	@Override
	public boolean getScanMode() {
		return mHkMainIF.getScanMode();
	}

	@Override
	public void setAtcPclFile(InputStream file) {
		// The stream is handed over as is; this method neither reads it nor closes it.
		mHkMainIF.setAtcPclFile(file);
	}

	@Override
	public void setScanMode(boolean bMode) {
		mHkMainIF.setScanMode(bMode);
	}
	
	@Override
	public void openBluetooth() {
		mHkMainIF.openBluetooth();
	}

	@Override
	public void closeBluetooth() {
		mHkMainIF.closeBluetooth();
	}
	
	@Override
	public boolean getBTonoff() {
		return mHkMainIF.getBTonoff();
	}

	@Override
	public void destroy() {
		mHkMainIF.destroy();
	}

	@Override
	public void startSearchDevice() {
		mHkMainIF.startSearchDevice();
	}

	@Override
	public void stopSearchDevice() {
		mHkMainIF.stopSearchDevice();
	}
	
	@Override
	public int getSearchDeviceTotal() {
		return mHkMainIF.getSearchDeviceTotal();
	}
	
	@Override
	public byte getSearchDeviceState() {
		return mHkMainIF.getSearchDeviceState();
	}

	@Override
	public String getSearchDeviceName(int iIndex) {
		return mHkMainIF.getSearchDeviceName(iIndex);
	}

	@Override
	public BluetoothDevice getSearchDevice(int indexOf) {
		return mHkMainIF.getSearchDevice(indexOf);
	}

	@Override
	public void pairSearchDevice(int iIndex) {
		mHkMainIF.pairSearchDevice(iIndex);
	}
	@Override
	public void pairSearchDevice(BluetoothDevice device) {
		// This overload pairs by device object; the one above pairs by index into the search
		// results.
		mHkMainIF.pairSearchDevice(device);
	}
	
	@Override
	public int getPairedDeviceTotal() {
		return mHkMainIF.getPairedDeviceTotal();
	}
	
	@Override
	public void deletePairedDevice(int iIndex) {
		mHkMainIF.deletePairedDevice(iIndex);
	}

	@Override
	public void deleteAllPairedDevice() {
		mHkMainIF.deleteAllPairedDevice();
	}
	@Override
	public void deleteAllCallLog() {
		mHkMainIF.deleteAllCallLog();
	}
	
	@Override
	public void deleteAllContact() {
		mHkMainIF.deleteAllContact();
	}
	
	@Override
	public void deleteSearchDevice(int iIndex) {
		mHkMainIF.deleteSearchDevice(iIndex);
	}
	
	@Override
	public void deleteAllSearchDevice() {
		mHkMainIF.deleteAllSearchDevice();
	}
	
	@Override
	public BluetoothDevice getPairedDevice(int iIndex) {
		return mHkMainIF.getPairedDevice(iIndex);
	}

	@Override
	public String getPairedDeviceName(int iIndex) {
		return mHkMainIF.getPairedDeviceName(iIndex);
	}

	@Override
	public void dialDTMFCode(String DTMFCode) {
		// The DTMF code string is passed to HkMainIF unchanged.
		mHkMainIF.dialDTMFCode(DTMFCode);
	}
	
	@Override
	public void disconnectDevice() {
		mHkMainIF.disconnectDevice();
	}
	@Override
	public void connectPairedDevice(int index) {
		mHkMainIF.connectPairedDevice(index);
	}

	@Override
	public boolean connectDevice(BluetoothDevice device) {
		return mHkMainIF.connectDevice(device);
	}

	@Override
	public String getConnectedDeviceName() {
		return mHkMainIF.getConnectedDeviceName();
	}

	@Override
	public String getConnectedDeviceAddress() {
		return mHkMainIF.getConnectedDeviceAddress();
	}
		
	
	@Override
	public byte getConnectState() {
		return mHkMainIF.getConnectState();
	}


	@Override
	public void startPBSync() {
		mHkMainIF.startPBSync();
	}

	@Override
	public void stopPBSync() {
		mHkMainIF.stopPBSync();
	}


	@Override
	public int getPBTotalcnt() {
		return mHkMainIF.getPBTotalcnt();
	}

	@Override
	public String getPBName(int iIndex) {
		return mHkMainIF.getPBName(iIndex);
	}


	@Override
	public String getPBNumber(int iIndex) {
		return mHkMainIF.getPBNumber(iIndex);
	}
	
	@Override
	public byte getPBSyncState() {
		return mHkMainIF.getPBSyncState();
	}
	
	@Override
	public String getMissCallNumber(int iIndex){
		return mHkMainIF.getMissCallNumber(iIndex);
	}
	
	@Override
	public String getAcceptCallNumber(int iIndex){
		return mHkMainIF.getAcceptCallNumber(iIndex);
	}

	@Override
	public String getDialCallNumber(int iIndex){
		return mHkMainIF.getDialCallNumber(iIndex);
	}
	
	@Override
	public String getMissCallName(int iIndex){
		return mHkMainIF.getMissCallName(iIndex);
	}
	
	@Override
	public String getAcceptCallName(int iIndex){
		return mHkMainIF.getAcceptCallName(iIndex);
	}

	@Override
	public String getDialCallName(int iIndex){
		return mHkMainIF.getDialCallName(iIndex);
	}
	
	@Override
	public void deleteAllPBRecord() {
		mHkMainIF.deleteAllPBRecord();
	}
	
	@Override
	public void deletePBRecord(int iIndex) {
		mHkMainIF.deletePBRecord(iIndex);
	}

	@Override
	public void deleteMissCall(int iIndex) {
		mHkMainIF.deleteMissCall(iIndex);
	}

	@Override
	public void deleteDialCall(int iIndex) {
		mHkMainIF.deleteDialCall(iIndex);
	}

	@Override
	public void deleteAcceptCall(int iIndex) {
		mHkMainIF.deleteAcceptCall(iIndex);
	}
	
	@Override
	public void deleteAllMissCall() {
		mHkMainIF.deleteAllMissCall();
	}

	
	@Override
	public void deleteAllDialCall() {
		mHkMainIF.deleteAllDialCall();
	}
	
	@Override
	public void deleteAllAcceptCall() {
		mHkMainIF.deleteAllAcceptCall();
	}
	
	@Override
	public void setBluetoothName(String strBTName) {
		mHkMainIF.setBluetoothName(strBTName);
	}
	
	@Override
	public String getBluetoothName() {
		return mHkMainIF.getBluetoothName();
	}
	@Override
	public void setBluetoothPin(String strBTPin) {
		mHkMainIF.setBluetoothPin(strBTPin);
	}

	@Override
	public String getBluetoothPin() {
		return mHkMainIF.getBluetoothPin();
	}
	@Override
	public int getMissCallTotal() {
		return mHkMainIF.getMissCallTotal();
	}
	@Override
	public int getAcceptCallTotal() {
		return mHkMainIF.getAcceptCallTotal();
	}
	@Override
	public int getDialCallTotal() {
		return mHkMainIF.getDialCallTotal();
	}
	
	
	@Override
	public void acceptCall() {
		mHkMainIF.acceptCall();
	}

	@Override
	public void handupCall() {
		mHkMainIF.handupCall();
	}
	
	@Override
	public void dialNumber(String number) {
		mHkMainIF.dialNumber(number);
	}


	@Override
	public void redialCall() {
		mHkMainIF.redialCall();
	}
	
	@Override
	public void switchAudio(boolean bAudioMBorCar) {
		// The flag picks the audio route; getCurrentAudioDevice reads the current route back as a
		// boolean.
		mHkMainIF.switchAudio(bAudioMBorCar);
	}

	@Override
	public boolean getCurrentAudioDevice() {
		return mHkMainIF.getCurrentAudioDevice();
	}
	
	@Override
	public byte getCallState() {
		return mHkMainIF.getCallState();
	}

	
	@Override
	public String getCallNumber() {
		return mHkMainIF.getCallNumber();
	}

	
	@Override
	public String getCallName() {
		return mHkMainIF.getCallName();
	}
	@Override
	public String getLastDialNumber () {
		return mHkMainIF.getLastDialNumber ();
	}

	
	@Override
	public byte getMusicState() {
		return mHkMainIF.getMusicState();
	}

	
	@Override
	public void musicPlay() {
		mHkMainIF.musicPlay();
	}


	@Override
	public void musicPause() {
		mHkMainIF.musicPause();
	}


	@Override
	public void musicForward() {
		mHkMainIF.musicForward();
	}


	@Override
	public void musicBackward() {
		mHkMainIF.musicBackward();
	}

	@Override
	public void regResume(boolean flag){
	   mHkMainIF.regResume(flag);
	}
	
	@Override
	public void notifyResume() {
		mHkMainIF.notifyResume();
	}
	
	@Override
	public void notifyRevoke() {
		mHkMainIF.notifyRevoke();
	}
	
	@Override
	public void removeBond(){
		mHkMainIF.removeBond();
	}
	
	@Override
	public int getBondState(){
		return mHkMainIF.getBondState();
	}
	
    /**本地麦克风状态
     * * @return  true 关闭，false开启*/
    @Override
	public boolean getBluetoothMicState() {
    	return mHkMainIF.getBluetoothMicState();
	}

    /**
     * 设置本地麦克风状态
     * @param bMute  true 关闭，false开启
     */
    @Override
	public void setBluetoothMicState(boolean bMute) {
    	mHkMainIF.setBluetoothMicState(bMute);
	}

    /**通话累计时长 */
	@Override
	public long getTalkingTime(){
		// The accumulated talk time arrives as a long from HkMainIF and is returned unchanged.
		return mHkMainIF.getTalkingTime();
	}
	/*iBtModule*/

	/*iBtModel*/
		@Override
		public void setAutoDeleteBtBook(boolean onoff) {
			mHkMainIF.setAutoDeleteBtBook(onoff);
		}
		@Override
		public boolean getAutoDeleteBtBook() {
			return mHkMainIF.getAutoDeleteBtBook();
		}
		@Override
		public void setSearchBookWord(String strWord) {
			// The search word string is forwarded unchanged; the total, name and number getters
			// below read results from HkMainIF by index.
			mHkMainIF.setSearchBookWord(strWord);
		}
		
		@Override
		public int getSearchBookTotal() {
			return mHkMainIF.getSearchBookTotal();
		}
		
		@Override
		public String getSearchBookName(int iIndex) {
			return mHkMainIF.getSearchBookName(iIndex);
		}
		
		@Override
		public String getSearchBookNumber(int iIndex) {
			return mHkMainIF.getSearchBookNumber(iIndex);
		}
		
		@Override
		public int getSearchFirstWord(String strFirstWord) {
			return mHkMainIF.getSearchFirstWord(strFirstWord);
		}
	/*iBtModel*/
	@Override
	public void sendCmd(int cmd, int param){
		// These typed accessors pass a command code and value straight to HkMainIF; the named
		// settings further down are thin wrappers over these same calls with fixed codes.
		mHkMainIF.sendCmd(cmd, param);
	}
	
	@Override
	public void setInt(int cmd, int value){
		mHkMainIF.setInt(cmd, value);
	}
	
	@Override
	public int getInt(int cmd, int param) throws RemoteException{
		return mHkMainIF.getInt(cmd, param);
	}

	@Override
	public void setByte(int cmd, byte value){
		mHkMainIF.setByte(cmd, value);
	}

	@Override
	public byte getByte(int cmd){
		return mHkMainIF.getByte(cmd);
	}
	@Override
	public void setBoolean(int cmd, boolean value){
		mHkMainIF.setBoolean(cmd, value);
	}

	@Override
	public boolean getBoolean(int cmd){
		return mHkMainIF.getBoolean(cmd);
	}
	@Override
	public void setIntArray(int cmd, int[] i_array){
		mHkMainIF.setIntArray(cmd, i_array);
	}
	@Override
	public int[] getIntArray(int cmd){
		return mHkMainIF.getIntArray(cmd);
	}
	@Override
	public String getString(int cmd, int op){
		return mHkMainIF.getString(cmd, op);
	}
	@Override
	public int setString(int cmd, String str){
		return mHkMainIF.setString(cmd, str);
	}
	
	@Override
	public long getLong(int cmd){
		return 0;
	}

	@Override
	public void createWeatherUtil(Context context, String channel) {
		mHkMain.createWeatherUtil(context, channel);
	}

	@Override
	public HKMPSystem getHKMPSystem() {
		return mHkMain.getHKMPSystem();
	}

	@Override
	public UsbIpodPlayer getUsbIpodInstance() {
		return mHkMain.getUsbIpodInstance();
	}

	@Override
	public Bitmap getNaviBitmap() {
		// The bitmap object is returned as HkMain holds it.
		return mHkMain.getNaviBitmap();
	}

	@Override
	public void runNavi(int type) {
	}

	@Override
	public void setCurSrcPageState(boolean state) throws RemoteException {
		mHkMain.setCurSrcPageState(state);
	}

	/** 发送数据到MCU */
	@Override
	public void sendDataToMcu(byte adr, int ID, byte[] value)	throws RemoteException {
		// Address, id and payload are passed to HkMain, whereas sendDataToMcuEx sends a raw byte
		// array through the mcu mode object with no address or id added here.
		mHkMain.sendDataToMcu(adr, ID, value);
	}
	@Override
	public void sendDataToMcuEx(byte[] data){
		mHkMain.getMcuMode().SendDataToMcu(data);
	}

	/** 语音设置 */
	@Override
	public void enterVoiceSetup(boolean enter) {
		mHkMain.enterVoiceSetup(enter);
	}
	
	@Override
	public Dvr getDvrInstance(){
		return mHkMain.getDvrInstance();
	}
	@Override
	public IvtBtMode getIvtBtMode(){
		return mHkMain.getIvtBtMode();
	}
	@Override
	public IBluetooth getBluetooth(){
		return mHkMain.getBluetooth();
	}
	@Override
	public IvtUpdate getIvtUpdate(){
		return mHkMain.getIvtUpdate();
	}
	@Override
	public HkMain getHkMain() {
		// The same HkMain object this binder delegates to is returned, so any change a caller
		// makes through it is seen by every method here.
		return mHkMain;
	}

	@Override
	public String getKernelVersion() throws RemoteException {
		// These version getters read through HkMain's setting object, while Setting_getOsVersion
		// and its siblings go through HkMainIF.
		return mHkMain.getSettingIF().getOsVersion();
	}

	@Override
	public String getServiceVersion() throws RemoteException {
		return mHkMain.getSettingIF().getServerVersion();
	}

	@Override
	public String getAppVersion() throws RemoteException {
		return mHkMain.getSettingIF().getAppVersion();
	}

	@Override
	public String getMcuVersion() throws RemoteException {
		return mHkMain.getSettingIF().getMcuVersion();
	}

	@Override
	public String getBtVersion() throws RemoteException {
		// The Bluetooth version string comes from HkMain, not from either Bluetooth driver object.
		return mHkMain.btGetVersion();
	}

	@Override
	public int getRadarShow() throws RemoteException {
		// The radar show value is written with setInt, while the radar and back-car view switches
		// below are written with sendCmd; each getter reads its own code with getInt.
		return mHkMainIF.getInt(1235, 0);
	}
	@Override
	public void setRadarShow(int v) throws RemoteException {
		mHkMainIF.setInt(1235, v);
	}
	@Override
	public int getRadarSwitch() throws RemoteException {
		return mHkMainIF.getInt(1220, 0);
	}
	@Override
	public void setRadarSwitch(int value) throws RemoteException {
		mHkMainIF.sendCmd(1220, value);
	}
	@Override
	public int getBackCarViewSwitch() throws RemoteException {
		return mHkMainIF.getInt(1221, 0);
	}
	@Override
	public void setBackCarViewSwitch(int value) throws RemoteException {
		mHkMainIF.sendCmd(1221,value);
	}
	
	@Override
	public int getTpmsSwitch() throws RemoteException {
		return mHkMainIF.getInt(1222, 0);
	}
	@Override
	public void setTpmsSwitch(int v) throws RemoteException {
		// The TPMS switch is written with setInt, not sendCmd, and read back with code 1222.
		mHkMainIF.setInt(1222, v);
	}
	@Override
	public int getReadMultiMedia() throws RemoteException{
		return mHkMainIF.getInt(1231, 0);
	}
	@Override
	public void setReadMultiMedia(int v) throws RemoteException{
		mHkMainIF.sendCmd(1231, v);
	}
	@Override
	public int getAutoScreenOff() throws RemoteException {
		return mHkMainIF.getInt(1216, 0);
	}
	@Override
	public void setAutoScreenOff(int v) throws RemoteException {
		mHkMainIF.sendCmd(1216, v);
	}
	@Override
	public int getBackLightState() throws RemoteException {
		return mHkMainIF.getInt(1215, 0);
	}
	@Override
	public void setBackLightState(int v) throws RemoteException {
		mHkMainIF.sendCmd(1215,v);
	}
	@Override
	public int getBackLightMode() throws RemoteException {
		return mHkMainIF.getInt(1234, 0);
	}
	@Override
	public void setBackLightMode(int value) throws RemoteException {
		mHkMainIF.sendCmd(1234, value);
	}
	@Override
	public int getBackLightAutoMode() throws RemoteException {
		return mHkMainIF.getInt(1237, 0);
	}
	@Override
	public void setBackLightAutoMode(int value) throws RemoteException {
		mHkMainIF.sendCmd(1237, value);
	}
	@Override
	public void setOpenRadioOnNaviMode(int on) throws RemoteException{
		// The open-radio-on-navigation mode is stored and read through HkMain rather than by a
		// code.
		mHkMain.setOpenRadioOnNaviMode(on);
	}
	@Override
	public int getOpenRadioOnNaviMode()throws RemoteException{
		return mHkMain.getOpenRadioOnNaviMode();
	}
	@Override
	public int getBackLightLevel() throws RemoteException {
		return mHkMainIF.getInt(1209, 0);
	}
	@Override
	public void setBackLightLevel(int value) throws RemoteException {
		// The backlight level is written with setInt on code 1209; state, mode and auto mode above
		// use sendCmd.
		mHkMainIF.setInt(1209, value);
	}

	@Override
	public int getDisplayHue() throws RemoteException {
		// Index 3 of the UI panel parameter array is hue. Brightness, contrast and saturation sit
		// at indices 0, 1 and 2, matching the setters that write them, so the array must hold at
		// least four entries.
		return mHkMain.getSettingIF().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[3];
	}

	@Override
	public void setDisplayHue(int value) throws RemoteException {
		// Each display setter fixes the type to PANEL_DISPLAY_EFFECT_UI, so only that panel's
		// values are changed.
		mHkMain.getSettingIF().setPanelDisplayHue(Setting.PANEL_DISPLAY_EFFECT_UI, value);
	}

	@Override
	public int getDisplayBrightness() throws RemoteException {
		return mHkMain.getSettingIF().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[0];
	}

	@Override
	public void setDisplayBrightness(int value) throws RemoteException {
		mHkMain.getSettingIF().setPanelDisplayBrightness(Setting.PANEL_DISPLAY_EFFECT_UI, value);
	}

	@Override
	public int getDisplayContrast() throws RemoteException {
		return mHkMain.getSettingIF().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[1];
	}

	@Override
	public void setDisplayContrast(int value) throws RemoteException {
		mHkMain.getSettingIF().setPanelDisplayContrast(Setting.PANEL_DISPLAY_EFFECT_UI, value);
	}

	@Override
	public int getDisplaySaturation() throws RemoteException {
		return mHkMain.getSettingIF().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[2];
	}

	@Override
	public void setDisplaySaturation(int value) throws RemoteException {
		mHkMain.getSettingIF().setPanelDisplaySaturation(Setting.PANEL_DISPLAY_EFFECT_UI, value);
	}

	@Override
	public int getRightKnobEnable() throws RemoteException {
		// Reads code 1608, the same code getCanbusEnable reads.
		return mHkMainIF.getInt(1608, 0);
	}

	@Override
	public void setRightKnobEnable(int enable) throws RemoteException {
	}

	@Override
	public void factoryReset() throws RemoteException {
		// The reset calls send codes 1201 to 1207, one per area, each with parameter 0.
		mHkMainIF.sendCmd(1201,0);
	}

	@Override
	public void resetRadio() throws RemoteException {
		mHkMainIF.sendCmd(1202,0);
	}

	@Override
	public void resetMedia() throws RemoteException {
		mHkMainIF.sendCmd(1203,0);
	}

	@Override
	public void resetBt() throws RemoteException {
		mHkMainIF.sendCmd(1204,0);
	}

	@Override
	public void resetNavi() throws RemoteException {
		mHkMainIF.sendCmd(1205,0);
	}

	@Override
	public void resetSystem() throws RemoteException {
		mHkMainIF.sendCmd(1206,0);
	}

	@Override
	public void resetVoice() throws RemoteException {
		mHkMainIF.sendCmd(1207,0);
	}

	@Override
	public int getMaxStartVol() throws RemoteException {
		// The volume settings use setInt and getInt with codes 319 to 323, plus 304 for media
		// volume.
		return mHkMainIF.getInt(319, 0);
	}

	@Override
	public void setMaxStartVol(int value) throws RemoteException {
		mHkMainIF.setInt(319, value);
	}

	@Override
	public int getAutoVolume() throws RemoteException {
		return mHkMainIF.getInt(320, 0);
	}

	@Override
	public void setAutoVolume(int value) throws RemoteException {
		mHkMainIF.setInt(320,value);
	}

	
	@Override
	public int getMediaVolume() throws RemoteException {
		return mHkMainIF.getInt(304, 0);
	}

	@Override
	public void setMediaVolume(int value) throws RemoteException {
		mHkMainIF.setInt(304,value);
	}

	@Override
	public int getBtVolume() throws RemoteException {
		return mHkMainIF.getInt(321, 0);
	}

	@Override
	public void setBtVolume(int value) throws RemoteException {
		mHkMainIF.setInt(321,value);
	}

	@Override
	public int getNaviVolume() throws RemoteException {
		return mHkMainIF.getInt(322, 0);
	}

	@Override
	public void setNaviVolume(int value) throws RemoteException {
		mHkMainIF.setInt(322,value);
	}

	
	@Override
	public int getEqType() throws RemoteException {
		return mHkMainIF.getInt(310,0);
	}

	@Override
	public void setEqType(int value) throws RemoteException {
		mHkMainIF.setInt(310,value);
	}

	@Override
	public int getKeySound() throws RemoteException {
		return mHkMainIF.getInt(312, 0);
	}

	@Override
	public void setKeySound(int value) throws RemoteException {
		// Only 1 maps to true; 0, 2 or -1 all write false, while getKeySound returns whatever int
		// getInt gives for code 312.
		mHkMainIF.setBoolean(312, (value == 1));
	}

	@Override
	public int getGpsMix() throws RemoteException {
		return mHkMainIF.getInt( 301, 0);
	}

	@Override
	public void setGpsMix(int value) throws RemoteException {
		mHkMainIF.setInt(301, value);
	}

	@Override
	public int getTempUnit() throws RemoteException {
		return mHkMainIF.getInt( 1219, 0);
	}

	@Override
	public void setTempUnit(int value) throws RemoteException {
		mHkMainIF.setInt(1219, value);
	}

	@Override
	public int getGpsMixLevel() throws RemoteException {
		return mHkMainIF.getInt(330, 0);
	}

	@Override
	public void setGpsMixLevel(int value) throws RemoteException {
		mHkMainIF.setInt(330,value);
	}

	@Override 
	public int[] getEqBalance() throws RemoteException {
		return mHkMain.getEqIF().getBalance();
	}

	@Override
	public void setEqBalance(int[] value) throws RemoteException {
		// Only the first two entries are used; a shorter array throws
		// ArrayIndexOutOfBoundsException and a null one throws NullPointerException.
		mHkMain.getEqIF().setBalance(value[0], value[1]);
	}

	@Override
	public int[] getDiyEq() throws RemoteException {
		return mHkMain.getEqIF().getIntArray(309);
	}

	@Override
	public void setDiyEq(int[] value) throws RemoteException {
		mHkMain.getEqIF().setIntArray(309, value);
	}

	@Override
	public int[] getEqTypeDb(int value) {
		return mHkMain.getEqIF().getEqTypeDb(value);
	}

	@Override
	public int getEqBass() {
		// Bass, alto and treble use codes 315, 316 and 317 on the EQ object from HkMain, not on
		// HkMainIF.
		return mHkMain.getEqIF().getInt(315,0);
	}

	@Override
	public void setEqBass(int value) {
		mHkMain.getEqIF().setInt(315 ,value);
	}

	@Override
	public int getEqAlto() {
		return mHkMain.getEqIF().getInt(316,0);
	}

	@Override
	public void setEqAlto(int value) {
		mHkMain.getEqIF().setInt(316 ,value);
	}

	@Override
	public int getEqTreble() {
		return mHkMain.getEqIF().getInt(317,0);
	}

	@Override
	public void setEqTreble(int value) {
		mHkMain.getEqIF().setInt(317 ,value);
	}
	@Override
	public int getCanbusEnable() throws RemoteException {
		return mHkMainIF.getInt(1608,0);
	}

	@Override
	public void setBtEnable(boolean value) throws RemoteException {
		// The module name is fetched and compared on every call: "INTERNAL" routes to the ATC
		// interface, "IVT_I480E" to the object from getBluetooth(), and any other name makes the
		// call do nothing. A null name would throw at equals.
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			mHkMain.getAtcBtIF().setBtEnable(value);
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			mHkMain.getBluetooth().setBtEnable(value);
		}
	}

	@Override
	public int getBtEnable() throws RemoteException {
		// 0 is returned when the module matches neither name; otherwise true maps to 1 and false
		// to 0.
		int state = 0;
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			state = mHkMain.getAtcBtIF().isBtEnable()?1:0;
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			state = mHkMain.getBluetooth().isBtEnable()?1:0;
		}
		return state;
	}

	@Override
	public void setLocalBtName(String value) throws RemoteException {
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			mHkMain.getAtcBtIF().setBluetoothName(value);
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			mHkMain.getBluetooth().setLocalDeviceName(value);
		}
	}

	@Override
	public String getLocalBtName() throws RemoteException {
		// The empty string is returned when the module matches neither name.
		String name = "";
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			name = mHkMain.getAtcBtIF().getBluetoothName();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			name = mHkMain.getBluetooth().getLocalDeviceName();
		}
		return name;
	}

	@Override
	public void startDiscovery() throws RemoteException {
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			mHkMain.getAtcBtIF().startSearchDevice();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			mHkMain.getBluetooth().startDiscovery();
		}
	}

	@Override
	public void cancelDiscovery() throws RemoteException {
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			mHkMain.getAtcBtIF().stopSearchDevice();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			mHkMain.getBluetooth().stopDiscovery();
		}
	}

	@Override
	public int getBtBondedState() throws RemoteException {
		// As with the other getters here, 0 is returned when the module name matches neither
		// branch.
		int state = 0;
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			state = mHkMain.getAtcBtIF().getBondState();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			state = mHkMain.getBluetooth().getBondState();
		}
		return state;
	}

	@Override
	public int getBtConnectState() throws RemoteException {
		int state = 0;
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			state = mHkMain.getAtcBtIF().getConnectState();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			state = mHkMain.getBluetooth().getConnectState();
		}
		return state;
	}

	@Override
	public boolean isBtConnected() throws RemoteException {
		// false is the default for the connected, calling and talking queries when no branch
		// matches.
		boolean isConnected = false;
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			isConnected = mHkMain.getAtcBtIF().isBtConnected();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			isConnected = mHkMain.getBluetooth().isConnected();
		}
		return isConnected;
	}

	@Override
	public boolean isBtCalling() throws RemoteException {
		boolean isCalling = false;
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			isCalling = mHkMain.getAtcBtIF().isBtCalling();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			isCalling = mHkMain.getBluetooth().isBtCalling();
		}
		return isCalling;
	}

	@Override
	public boolean isBtTalking() throws RemoteException {
		boolean isTalking = false;
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			isTalking = mHkMain.getAtcBtIF().isBtTalking();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			isTalking = mHkMain.getBluetooth().isBtTalking();
		}
		return isTalking;
	}

	@Override
	public int getBtSearhedDeviceTotal() throws RemoteException {
		// The searched and paired device lookups always use the ATC interface, whatever module
		// Custom reports.
		return mHkMain.getAtcBtIF().getSearchDeviceTotal();
	}

	@Override
	public String getBtSearhedDeviceName(int index) throws RemoteException {
		return mHkMain.getAtcBtIF().getSearchDeviceName(index);
	}

	@Override
	public int getBtPairedDeviceTotal() throws RemoteException {
		return mHkMain.getAtcBtIF().getPairedDeviceTotal();
	}

	@Override
	public String getBtPairedDeviceName(int index) throws RemoteException {
		return mHkMain.getAtcBtIF().getPairedDeviceName(index);
	}

	@Override
	public void disconnectBtDevice() throws RemoteException {
		if(Custom.getInstance().getBtModule().equals("INTERNAL")){
			mHkMain.getAtcBtIF().disconnectDevice();
		}
		else if(Custom.getInstance().getBtModule().equals("IVT_I480E")){
			// The IVT branch passes 0 to disConnectDevice, while the INTERNAL branch calls with no
			// argument.
			mHkMain.getBluetooth().disConnectDevice(0);
		}
	}

	@Override
	public boolean isIPodConnected() {
		// The UsbIpodPlayer singleton is queried directly, while getUsbIpodInstance above gets its
		// object through HkMain.
		return UsbIpodPlayer.getInstance().isDeviceConnect();
	}

	@Override
	public int getMediaPlayType() {
		return mHkMain.getMediaPlayType();
	}

	@Override
	public String getMediaTitle() {
		return mHkMain.getMediaTitle();
	}

	@Override
	public String getMediaAlbum() {
		return mHkMain.getMediaAlbum();
	}

	@Override
	public String getMediaArtist() {
		return mHkMain.getMediaArtist();
	}

	@Override
	public long getMediaPos() {
		return mHkMain.getMediaPos();
	}

	@Override
	public long getMediaDuration() {
		return mHkMain.getMediaDuration();
	}

	@Override
	public byte[] getMediaArtwork() {
		return mHkMain.getMediaArtwork();
	}

	@Override
	public int InitPort(int port) {
		// The port calls go to the static hkOSLib functions and return their int results
		// unchanged.
		return hkOSLib.InitPort(port);
	}

	@Override
	public int SetPortDirect(int port, int direct) {
		return hkOSLib.SetPortDirect(port, direct);
	}

	@Override
	public int setOutputPortValue(int port, int value) {
		return hkOSLib.SetOutputPortValue(port, value);
	}

	@Override
	public int getInputPortValue(int port) {
		return hkOSLib.GetInputPortValue(port);
	}

	@Override
	public void setForbidSpeed(int speed) {
		// The forbid speed is written and read with code 1239.
		mHkMainIF.setInt(1239, speed);
	}

	@Override
	public int getForbidSpeed() {
		return mHkMainIF.getInt(1239, 0);
	}

	@Override
	public int getBtSearchState() {
		return mHkMain.btGetSearchState();
	}

	@Override
	public String getGearPanelSoftVer() {
		// The gear panel version string is read with code 1619 and op 0.
		return mHkMainIF.getString(1619, 0);
	}

	@Override
	public String getBtPinCode() {
		return mHkMain.btGetPinCode();
	}

	@Override
	public void setBtPinCode(String pinCode) {
		mHkMain.btSetPinCode(pinCode);
	}
	
	public int getAuxVolume() {
		// The aux volume uses code 323 for both reading and writing.
		return mHkMainIF.getInt(323, 0);
	}
	
	public void setAuxVolume(int vol) {
		mHkMainIF.setInt(323, vol);
	}
	@Override
	public int setXfMicMode(int iMode) {
		// The boolean result from hkOSLib becomes 1 for true and 0 for false.
		return hkOSLib.SetXfmicMode(iMode) ? 1 : 0;
	}

	@Override
	public void setDefNaviPkg(String pkg){
		// The default navigation package and the lamp values are stored through Configs statics,
		// not through HkMain or HkMainIF.
		Configs.setDefNaviPkg(pkg);
	}
	@Override
	public String getDefNaviPkg(){
		return Configs.getDefNaviPkg();
	}
	@Override
	public int getLampValue(String key){
		return Configs.getLampValue(key);
	}
	@Override
	public void setLampValue(String key, int rgb){
		Configs.setLampValue(key, rgb);	
	}
	@Override
	public void setSubwooferVol(int value) {
		// The subwoofer and centre volumes go through the EQ object from HkMain.
		mHkMain.getEqIF().setSubwooferVol(value);
	}

	@Override
	public int getSubwoofer() {
		return mHkMain.getEqIF().getSubwoofer();
	}

	@Override
	public void setCenterVol(int value) {
		mHkMain.getEqIF().setCenterVol(value);
	}

	@Override
	public int getCenterVol() {
		return mHkMain.getEqIF().getCenterVol();
	}

	@Override
	public int getXfMicMode() {
		// The OS interface gets the five-element request {1, 0, 0, 0, 0} and the method returns
		// the first element of the array it gives back; the prefilled value array is replaced by
		// that result.
		int cmd[] = {1, 0, 0, 0, 0};
		int value[] = {-1, -1, -1, -1, -1};
		value = hkOSLib.HaoKeOSInterfaceCMD(cmd); 
		return value[0];
	}

	@Override
	public int getDevScanStatus(int devtype) {
	// The ordinal depends on the declaration order of the scan state enum, so reordering its
	// constants changes the numbers clients receive.
	return mHkMain.getHKMPSystem().getMediaUtils(devtype).getScanState().ordinal();
	}

	@Override
	public int getDevImageCnt(int devtype) {
	// The image count for the given device type comes from the HKMPSystem object in HkMain.
	return mHkMain.getHKMPSystem().imageListGetCount(devtype);
	}

	@Override
	public String getDevImagePath(int devtype, int index) {
	// A missing entry yields "" rather than null; a found entry yields the path string of its play
	// file.
	FileDataBean bean = null;
	bean = mHkMain.getHKMPSystem().imageListGetByIndex(devtype, index);
	if(bean != null){
	return bean.getPlayFile().getPath();
	}
	return "";
	}

	@Override
	public void setWarnMode(boolean bWarn) {
	// The warn mode flag is stored and read through HkMain.
	mHkMain.setWarnModeState(bWarn);
	}

	@Override
	public boolean isWarnMode() {
	return mHkMain.isWarnMode();
	}
	
	public void setCloseDisplay(int mode){
		// The close-display mode goes through Configs, not through a code on HkMainIF.
		Configs.setCloseDisplay(mode);
	}
	
	public int getCloseDisplay(){
		return Configs.getCloseDisplay();
	}
	
	public void setMicGain(int gain){
		// The gain value is forwarded to HkMainIF's setting_setMicGain unchanged.
		mHkMainIF.setting_setMicGain(gain);
	}
}
