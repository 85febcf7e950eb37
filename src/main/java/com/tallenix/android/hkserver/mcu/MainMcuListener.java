/*
 * Callbacks that receive data as raw byte buffers, gyroscope buffers, key-value pairs or
 * header-typed frames.
 */
package com.tallenix.android.hkserver.mcu;

public interface MainMcuListener {

	public void onReceiveToJsbdApp(byte buffer[]);
	public void onReceiveGyroscope(byte buffer[]); 
	public void onMainDataListener(int key, int data);
	public void analysisFromMcu(int headType, int dataLen, byte buf[]);

}
