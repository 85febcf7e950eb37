package com.tallenix.android.hkserver.manager.data;

/**
 * Its only member is 0x00, matching the other placeholder classes, so it cannot tell them apart.
 */
public class TvModeData {

    // Placeholder; no TV mode data is defined.
    public static final int XXXXX = 0x00;
}
