/*
 * Declares the settings service: integer values read and written by command code, backlight and
 * day/night state, version strings, steering-wheel data, feature and video switches, panel picture
 * parameters given as min/max pairs, and microphone and temperature-unit options. Callers hold
 * only this interface, so every behavior comes from the implementing class.
 */
package com.tallenix.android.hkserver.setting;

import com.tallenix.android.hkserver.mcu.McuMode;

public interface SettingIF {
	public void sendCmd(int cmd, int state);
	
	public void setInt(int cmd, int value);
	
	/**
	 * Reads the integer kept under a command code, with defaultValue supplied by the caller as its
	 * fallback.
	 */
	public int getInt(int cmd, int defaultValue);
	
	public void initSetting();
	
	public int setBacklinghtLevel(int level);
	
	public int getBacklingLevel();
	
	public void setLightState(byte state);
	
	public byte getLightDayNight();
	
	public int setBackLightAutoMode(int value);

	public String getOsVersion();
	
	public String getServerVersion();
	
	public String getMcuVersion();
	
	public String getAppVersion();
	
	public void setAppVersion(String appVersion);
	
	public void registerMcuMode(McuMode mcuMode);
	
	public void setSteerFunction(int value);
	
	/**
	 * Takes a raw byte array rather than an int, so the frame layout is parsed inside the
	 * implementation.
	 */
	public void analysisSteerData(byte[] data);
	
	public boolean setStartByKey(boolean enable);
	
	public boolean getStartByKey();
	
	public boolean setRecoverFactory();
	
	public int setLogo(String strLogo);
	
	public boolean setVideoEnable(boolean enable);
	
	public boolean getVideoEnable();

	/**
	 * Feature switches are keyed by an int function code, and both setter and getter report a
	 * boolean.
	 */
	public boolean setFunctionEnable(int function, boolean enable);
	
	public boolean getFunctionEnable(int function);
	
	void setTouchEnable(boolean enable);
	
	void reset();
	
	void setTouchMode(int modeNum);
	
	
	
	public void setPanelDisplayEffect(int value);
	
	/**
	 * Each panel setter takes a min and max pair rather than one value.
	 */
	public void setPanelDisplayBrightness(int min, int max);
	
	public void setPanelDisplayContrast(int min, int max);
	
	public void setPanelDisplaySaturation(int min, int max);
	
	public void setPanelDisplayHue(int min, int max);
	
	public void setPanelDisplayYGain(int min, int max);
	
	public void setPanelDisplayUGain(int min, int max);
	
	public void setPanelDisplayVGain(int min, int max);
	
	/**
	 * Returns the values for one parameter type as an int array.
	 */
	public int [] getPanelDisplayParam(int type);
	
	public void saveAllPanelDisplayParam();
	
	public void setMicChannel(int value);
	
	public void setPrimaryMic(int value);
	
	public void setBCSignal(boolean enable);
	
	public void setTempUnit(int value);
	
	public void setMicGain(int value);
}
