/*
 * Callback pair: one passes a command with a byte payload, the other a command with an integer
 * value.
 */
package com.tallenix.android.hkserver.setting;

public interface SettingDataListener {
	public void sendData(int cmd, byte[] data);
	
	public void onSettingDataListener(int cmd, int value);
}
