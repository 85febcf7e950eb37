/*
 * Holds a single int constant, XXXXX, equal to 0.
 */
package com.tallenix.android.hkserver.manager.data;

public class IpodModeData {
    public static final int XXXXX = 0;
}
