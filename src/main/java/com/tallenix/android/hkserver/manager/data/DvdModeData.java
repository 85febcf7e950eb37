/*
 * Holds a single zero constant for the DVD mode.
 */
package com.tallenix.android.hkserver.manager.data;

public class DvdModeData {
	public static final int XXXXX = 0;

}
