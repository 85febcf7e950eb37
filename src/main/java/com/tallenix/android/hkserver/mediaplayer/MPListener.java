/*
 * Callback contract carrying a function code with either int data or a byte array.
 */
package com.tallenix.android.hkserver.mediaplayer;

public interface MPListener {
	public void onMPDataListener(int func,int data);
	public void sendData(int func,byte[] data);
}
