/*
 * Callback reporting a value change for a module within a mode.
 */
package com.tallenix.android.hkserver.manager;

public interface UiDataListener {
	public void onUiDataChanged(int mode, int module, int value);
}
