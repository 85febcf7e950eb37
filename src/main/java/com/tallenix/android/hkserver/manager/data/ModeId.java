/*
 * Lists mode identifiers in two styles. SYSTEM to IMAGE count up from 0x01 to 0x0D. USB_SD to EQ
 * are single bits from 0x10 to 0x4000, each double the one before.
 */
package com.tallenix.android.hkserver.manager.data;

public class ModeId {
    public static final int SYSTEM = 0x01;
    public static final int SETTING = 0x02;
    public static final int VOICE = 0x03;
    public static final int RADIO = 0x04;
    public static final int DVR = 0x05;
    public static final int BACKLIGHT = 0x06;
    public static final int DISPLAY_PARAM = 0x07;
    public static final int BT = 0x08;
    public static final int KEY = 0x09;
    public static final int WAKE_UP = 0x0A;

    public static final int AUDIO = 0x0B;
    public static final int VIDEO = 0x0C;
    public static final int IMAGE = 0x0D;

    /**
     * Each value from here on is a distinct power of two with no bits in the low nibble, so these
     * can be OR-ed together without touching one another or the counted values. The counted values
     * share bits among themselves, for example 0x0B = 0x08 | 0x02 | 0x01, so they are not flags.
     */
    public static final int USB_SD = 0x10;
    public static final int USB = 0x20;
    public static final int SD = 0x40;
    public static final int BACK_CAR = 0x80;
    public static final int NAVI = 0x100;
    public static final int AUX = 0x200;
    public static final int DVD = 0x400;
    public static final int TV = 0x800;
    public static final int CANBUS = 0x1000;
    public static final int IPOD = 0x2000;
    public static final int EQ = 0x4000;
}
