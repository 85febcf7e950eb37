package com.tallenix.android.hkserver.manager.data;

/**
 * Its only member is 0x00, the same value used by the other placeholder classes.
 */
public class UsbSdModeData {

    // Placeholder; no USB/SD mode data is defined.
    public static final int XXXXX = 0x00;
}
