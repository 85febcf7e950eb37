/*
 * Declares sending a typed integer command and querying a typed string.
 */
package com.tallenix.android.hkserver.mediaplayer;

public interface MediaPlayerIF {	
	public void sendCmd(int type, int value);
	public String getString(int type, int value);
}
