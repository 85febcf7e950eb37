package com.tallenix.android.hkserver.manager.data;

/**
 * Its only member is 0x00, the same value the other placeholder classes use.
 */
public class TvFuncIdEnum {

    // Placeholder; no TV function ids are defined.
    public static final int XXXXX = 0x00;
}
