/*
 * Holds the integer codes for settings, grouped as a light-level function id, steering-wheel key
 * learning (request kinds, key codes, results), light and backlight modes, backlight levels, power
 * modes, microphone channels and enter-mode commands. Nothing here is computed, and each group is
 * its own small numbering, so equal values in different groups mean different things.
 */
package com.tallenix.android.hkserver.manager.data;

public class SettingModeData {
    /**
     * Zero also appears as STEER_EXIT and STEER_RET_OVERTIME, so the meaning comes from the group
     * a value is read against.
     */
    public static final int FUNC_LIGHT_LEVEL = 0;

    public static final int STEER_REV_KEYPRESS = 1;
    public static final int STEER_REV_KEYASSIGN = 2;
    public static final int STEER_REV_STEERMSG = 3;

    /**
     * 0xF1 lies outside the steering key range of 0x00 to 0x0F, so it cannot be taken for a key
     * code.
     */
    public static final int STEER_STUDY = 0xF1;

    /**
     * Steering key codes run without gaps from 0x00 to 0x0F, and STEER_EXIT takes the zero slot
     * rather than a key.
     */
    public static final int STEER_EXIT = 0X00;
    public static final int STEER_KEY_RADIO_BAND = 0x01;
    public static final int STEER_KEY_MODE = 0x02;
    public static final int STEER_KEY_POWER = 0x03;
    public static final int STEER_KEY_VOLDN = 0x04;
    public static final int STEER_KEY_VOLUP = 0x05;
    public static final int STEER_KEY_SEEKDN = 0x06;
    public static final int STEER_KEY_SEEKUP = 0x07;
    public static final int STEER_KEY_PHONE = 0x08;
    public static final int STEER_KEY_MUTE = 0x09;
    public static final int STEER_KEY_PLAY = 0x0a;
    public static final int STEER_KEY_REJECT = 0x0b;
    public static final int STEER_KEY_ACCEPT = 0x0c;
    public static final int STEER_KEY_HOME = 0x0d;
    public static final int STEER_KEY_MUSIC = 0x0e;
    public static final int STEER_KEY_NAVI = 0x0f;


    public static final int STEER_RET_OVERTIME = 0x00;
    public static final int STEER_RET_STUDING = 0x01;
    public static final int STEER_RET_OK = 0x02;


    // light mode
    public static final byte LIGHT_DAY = 1;
    public static final byte LIGHT_NIGHT = 2;
    public static final byte LIGHT_NORMAL = 3;
    public static final byte LIGHT_HIGHT = 4;
    public static final byte LIGHT_DEFAULT = 5;


    /**
     * Backlight modes and backlight levels are separate numberings: auto is 1 as a mode but 2 as a
     * level.
     */
    public static final int BACKLIGHT_MODE_AUTO = 1;
    public static final int BACKLIGHT_MODE_NIGHT = 2;
    public static final int BACKLIGHT_MODE_DAY = 3;


    public static final int POWER_NORMAL_MODE = 1;
    public static final int POWER_LOW_MODE = 2;
    public static final int POWER_BT_MODE = 3;
    public static final int POWER_LOW_ONLY_POWER_KEY = 4;



    public static final int MIC_BT_CHANNEL = 1;
    public static final int MIC_3G_CHANNEL = 2;



    public static final int ENTER_PASSBY_MODE = 1;
    public static final int ENTER_NR_MODE = 2;
    public static final int ENTER_MUTE_MODE = 3;
    public static final int ENTER_UNMUTE_MODE = 4;
    public static final int ENTER_WAKEUP_MODE = 5;

    // backlight level
    public static final int BACKLIGHT_lEVEL_AUTO = 2;
    public static final int BACKLIGHT_lEVEL_NIGHT = 4;
    public static final int BACKLIGHT_lEVEL_NORMAL = 5;
    public static final int BACKLIGHT_lEVEL_BRIGHT = 6;
    public static final int BACKLIGHT_lEVEL_DUSK = 7;
}
