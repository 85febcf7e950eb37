/*
 * Callback interface that delivers an integer command code with one integer value.
 */
package com.tallenix.android.hkserver.radio;

public interface RadioDataListener {
	public void onRadioDataListener(int cmd, int value);
}
