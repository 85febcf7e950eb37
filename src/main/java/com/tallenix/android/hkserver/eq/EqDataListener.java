package com.tallenix.android.hkserver.eq;

//eq callback
public interface EqDataListener {

	/**
	 * eq相关发数
	 */
	public void sendData(int cmd, byte[] data);

	/**
	 * 功放状态传递
	 */
	public void onEqDataListener(int cmd, int param);

}
