/*
 * Callback for requesting a source by type and reporting a module value change.
 */
package com.tallenix.android.hkserver.manager;

public interface ModelListener {
	void requestSource(int type);
	void onChange(int module, int value);
}
