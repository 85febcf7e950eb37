/*
 * Callback through which the reverse-camera code reports a coded event type and its value.
 */
package com.tallenix.android.hkserver.backcar;

public interface BackCarDataListener {
	void onBackCarDataListener(int dataType, int Data);
}
