/*
 * Contract for starting and stopping a speaking channel and asking whether it is open.
 */
package com.tallenix.android.hkserver.tbox;

public interface ITBox {
	public void startSpeaking();
	
	public void stopSpeaking();
	
	public boolean isTboxCalling();
}
