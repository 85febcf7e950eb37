/*
 * Declares the operations an audio and EQ backend must provide. These cover raw command sending
 * (eq_cmd, sendCmd), id-keyed int, boolean and int-array getters and setters, and vehicle-state
 * inputs such as ACC, power, reverse and Bluetooth call state. It also declares volume, mute,
 * balance, EQ type and values, subwoofer, centre, key-tone and navigation-mix controls. No
 * behaviour is defined here, so return codes and value ranges depend on the implementing class.
 */
package com.tallenix.android.hkserver.eq;

import com.tallenix.android.hkserver.manager.data.EqModeData;
import com.tallenix.android.hkserver.mcu.McuMode;

public interface EqIF {

	boolean eq_cmd(EqModeData.CMD cmd, byte[] data);

	void sendCmd(int cmid, int data);

	void setInt(int id, int data);
	int getInt(int id, int data);

	void setBoolean(int id, boolean data);
	boolean getBoolean(int id);

	int[] getIntArray(int id);
	void setIntArray(int id, int[]data);

	void setAccState(byte state);

	void setPowerState(int state);
	
	void setAudHWVolMax(int state);
	void setBtCallState(int state);

	void softMute(boolean state);

	void setReverseState(boolean reverseState);

	void atcMute(boolean state);
	
	void registerMcuMode(McuMode mcu);
	
	int[] getEqTypeDb(int eqType);
	
	void setNaviFront(boolean isFront);

	boolean setGpsMix(int volume, int ldspVvolume);
	int getGpsMix();
	boolean setGpsMute(boolean mute);
	boolean isGpsMute();
	
	boolean setMute();
	boolean getIsMute();
	int getVolume();
	
	/** 音量调节 */
	int setVolumeAdd();

	int setVolumeSub();
	
	int setVolume(int value);
	public int setNaviVolume(int id);
	public int setMediaVolume(int id);

	/** 设置平衡 */
	int setBalance(int type, int value);
	int[] getBalance();


	/** 设置EQ */
	int setEQValues(int type, int[] value);

	int getEqType();

	void setEqType(int data);

	/**
	 * 关闭、打开 按键音
	 */
	boolean setKeyTouchSound();

	boolean getKeyTouchSound();

	void setSubWooferValue(int value);

	int getSubWoofer(byte mode);

	void reset();

	void setSubwooferVol(int offSet);
	int getSubwoofer();

	void setCenterVol(int offSet);
	int getCenterVol();

	int getShowVolType();
	void setGpsSound(boolean start, boolean isOn);
}
