/*
 * Defines int identifiers, grouped by subsystem: radio, EQ, Bluetooth, media, setup, weather,
 * navigation, CAN bus and DVR. The class has no methods and no state. Radio runs from 0x01 to 0x27
 * (39). Each later group starts one past a round decimal value: EQ at 0x12D (301), BT at 0x259
 * (601), MEDIA at 0x385 (901), SETUP at 0x4B1 (1201), WEATHER at 0x5DD (1501), NAVI at 0x60F
 * (1551), CANBUS at 0x641 (1601) and DVR at 0x673 (1651). The ranges do not overlap, so every
 * constant in the class has a value of its own.
 */
package com.tallenix.android.hkserver.manager.data;

/**
 * Every member is a public static final int set from a literal, which makes it a compile-time
 * constant that Java inlines into the code using it. Changing a value here therefore only takes
 * effect in callers that are recompiled.
 */
public class HkManagerData {
    /**
     * Radio identifiers count up by one from 0x01 through RADIO_AM_SWITCH at 0x27 with no gaps.
     * The next free radio value is 0x28, still far below EQ's first value, 0x12D.
     */
    public static final int RADIO_CUR_FREQ = 0x0000_0001;
    public static final int RADIO_AUTO_STORE = 0x0000_0002;
    public static final int RADIO_SCAN = 0x0000_0003;
    /**
     * RADIO_AF_ON, RADIO_TA_ON and RADIO_REG_ON share their names with switch constants in
     * RadioModeData but not their values. Here they are 4, 5 and 6; there each one is the byte 1.
     * The class prefix decides which value a name means.
     */
    public static final int RADIO_AF_ON = 0x0000_0004;
    public static final int RADIO_TA_ON = 0x0000_0005;
    public static final int RADIO_REG_ON = 0x0000_0006;
    public static final int RADIO_TS_STATE = 0x0000_0007;
    public static final int RADIO_STEREO = 0x0000_0008;
    public static final int RADIO_MONO = 0x0000_0009;
    public static final int RADIO_TP_F = 0x0000_000A;
    public static final int RADIO_TA_F = 0x0000_000B;
    public static final int RADIO_PTY = 0x0000_000C;
    public static final int RADIO_EON_SIGNAL = 0x0000_000D;
    /**
     * The increment and decrement search pair sits on adjacent values (0x0E, 0x0F). So do the auto
     * scan pair (0x15, 0x16) and the manual scan pair (0x19, 0x1A).
     */
    public static final int RADIO_INC_SEARCH = 0x0000_000E;
    public static final int RADIO_DEC_SEARCH = 0x0000_000F;
    public static final int RADIO_CUR_AREA = 0x0000_0010;
    public static final int RADIO_CUR_BAND = 0x0000_0011;
    public static final int RADIO_FM1_FREQ = 0x0000_0012;
    public static final int RADIO_AM1_FREQ = 0x0000_0013;
    public static final int RADIO_SCAN_ALL = 0x0000_0014;
    public static final int RADIO_AUTO_SCAN_NEXT = 0x0000_0015;
    public static final int RADIO_AUTO_SCAN_PRE = 0x0000_0016;
    public static final int RADIO_SAVE_CHANNEL = 0x0000_0017;
    public static final int RADIO_LIST = 0x0000_0018;
    public static final int RADIO_MANUAL_SCAN_NEXT = 0x0000_0019;
    public static final int RADIO_MANUAL_SCAN_PRE = 0x0000_001A;
    public static final int RADIO_SCAN_PRESET = 0x0000_001B;
    public static final int RADIO_FLAG = 0x0000_001C;
    public static final int RADIO_LIST_INDEX = 0x0000_001D;
    public static final int RADIO_STOP_SCAN = 0x0000_001E;
    /**
     * RADIO_FM_DX through RADIO_AM_LO are 0x1F to 0x22 here. RadioModeData numbers
     * RADIO_PARAM_FM_DX through RADIO_PARAM_AM_LO as 0x02 to 0x05, in the same order. Every value
     * in the first set is 0x1D more than its counterpart, so the two sets never match.
     */
    public static final int RADIO_FM_DX = 0x0000_001F;
    public static final int RADIO_FM_LO = 0x0000_0020;
    public static final int RADIO_AM_DX = 0x0000_0021;
    public static final int RADIO_AM_LO = 0x0000_0022;
    public static final int RADIO_PARAM = 0x0000_0023;
    public static final int RADIO_PRESTORE_NO = 0x0000_0024;
    public static final int RADIO_LIST_BAND = 0x0000_0025;
    public static final int RADIO_FM_SWITCH = 0x0000_0026;
    public static final int RADIO_AM_SWITCH = 0x0000_0027;
    /******************************************
     * EQ
     *******************************************/
    public static final int EQ_GPS_MIX = 0x0000_012D;
    public static final int EQ_GPS_MUTE = 0x0000_012E;
    public static final int EQ_MUTE = 0x0000_012F;
    public static final int EQ_VOLUME = 0x0000_0130;
    public static final int EQ_VOLUME_ADD = 0x0000_0131;
    public static final int EQ_VOLUME_SUB = 0x0000_0132;
    public static final int EQ_BALANCE = 0x0000_0133;
    public static final int EQ_VALUE = 0x0000_0134;
    public static final int EQ_DIY_VALUE = 0x0000_0135;
    public static final int EQ_TYPE = 0x0000_0136;
    public static final int EQ_RESET = 0x0000_0137;
    public static final int EQ_KEY_TOUCH_SOUND = 0x0000_0138;
    public static final int EQ_SUB_WOOFER_SIZE = 0x0000_0139;
    public static final int EQ_SUB_WOOFER = 0x0000_013A;
    public static final int EQ_BASS = 0x0000_013B;
    public static final int EQ_ALTO = 0x0000_013C;
    public static final int EQ_HIGH = 0x0000_013D;
    public static final int EQ_NAVI_FRONT = 0x0000_013E;
    public static final int EQ_MAX_START_VOL = 0x0000_013F;
    public static final int EQ_AUTO_VOLUME = 0x0000_0140;
    /**
     * The four *_VOLUME entries from EQ_BT_VOLUME to EQ_VOICE_VOLUME take consecutive values 0x141
     * to 0x144. EQ_VOLUME itself is the separate value 0x130.
     */
    public static final int EQ_BT_VOLUME = 0x0000_0141;
    public static final int EQ_GPS_VOLUME = 0x0000_0142;
    public static final int EQ_AUX_VOLUME = 0x0000_0143;
    public static final int EQ_VOICE_VOLUME = 0x0000_0144;
    public static final int EQ_LOUD = 0x0000_0145;
    public static final int EQ_ALERT = 0x0000_0146;
    public static final int EQ_VOICE_SETUP = 0x0000_0147;
    public static final int EQ_DISTORTION_OFFSET = 0x0000_0148;
    public static final int EQ_INIT = 0x0000_0149;
    public static final int EQ_GPS_MIX_LEVEL = 0x0000_014A;
    public static final int EQ_R_SUPPRESS_LEVEL = 0x0000_014B;
    public static final int EQ_GPS_SOUND = 0x0000_014C;
    public static final int EQ_R_SUPPRESS_SWITCH = 0x0000_014D;


    /******************************************
     * BT
     *******************************************/
    public static final int BT_CONNECT_STS = 0x0000_0259;
    public static final int BT_CALL_STS = 0x0000_025A;
    public static final int BT_DEV_NAME = 0x0000_025B;
    public static final int BT_BOND_STS = 0x0000_025C;
    public static final int BT_DIAL_PAGE = 0x0000_025D;
    public static final int BT_TALKING_TIME = 0x0000_025E;
    /**
     * BT_ALL_CALL_TYPE, NUMBER, NAME and TOTAL take 0x25F to 0x262 in that order. The
     * BT_NUM_SEARCH group further down repeats the pattern at 0x266 to 0x269.
     */
    public static final int BT_ALL_CALL_TYPE = 0x0000_025F;
    public static final int BT_ALL_CALL_NUMBER = 0x0000_0260;
    public static final int BT_ALL_CALL_NAME = 0x0000_0261;
    public static final int BT_ALL_CALL_TOTAL = 0x0000_0262;
    public static final int BT_DEL_ALL_CALL = 0x0000_0263;
    public static final int BT_DEL_ONE_CALL = 0x0000_0264;
    public static final int BT_PB_INDEX = 0x0000_0265;
    public static final int BT_NUM_SEARCH = 0x0000_0266;
    public static final int BT_NUM_SEARCH_TOTAL = 0x0000_0267;
    public static final int BT_NUM_SEARCH_NAME = 0x0000_0268;
    public static final int BT_NUM_SEARCH_NUMBER = 0x0000_0269;
    public static final int BT_BATTERY_POWER = 0x0000_026A;
    public static final int BT_PHONE_SIGNAL = 0x0000_026B;
    public static final int BT_TELEPHONY_PROVIDER = 0x0000_026C;
    public static final int BT_PLAY_STATE = 0x0000_026D;
    public static final int BT_DEL_SEARCH_ONE = 0x0000_026E;
    public static final int BT_SET_LAST_NUMBER = 0x0000_026F;
    /**
     * The Bluetooth title, artist and album entries (0x270 to 0x272) are distinct from
     * MEDIA_PLAY_ID3_TITLE, ARTIST and ALBUM (0x388 to 0x38A). The identifier alone tells which
     * group a title belongs to.
     */
    public static final int BT_MEDIA_TITLE = 0x0000_0270;
    public static final int BT_MEDIA_ARTIST = 0x0000_0271;
    public static final int BT_MEDIA_ALBUM = 0x0000_0272;
    public static final int BT_CALL_NUMBER = 0x0000_0273;
    public static final int BT_ENABLE = 0x0000_0274;
    public static final int BT_HFP_AUDIO_STATE = 0x0000_0275;
    public static final int BT_MUTE_STATE = 0x0000_0276;
    public static final int BT_DOWNLOAD_STATE = 0x0000_0277;
    public static final int BT_CALLLOG_INFO = 0x0000_0278;
    public static final int BT_CALL_INFO = 0x0000_0279;
    /**
     * The _EX entries (0x27A, 0x27B) are separate values from BT_CONNECT_STS and BT_CALL_STS
     * (0x259, 0x25A), so the plain and _EX forms never compare equal.
     */
    public static final int BT_CONNECT_STS_EX = 0x0000_027A;
    public static final int BT_CALL_STS_EX = 0x0000_027B;
    public static final int BT_STATE = 0x0000_027C;

    /******************************************/


    /******************************************
     * MEDIA
     *******************************************/
    public static final int MEDIA_PLAY_STS = 0x0000_0385;
    public static final int MEDIA_PLAY_TIME = 0x0000_0386;
    public static final int MEDIA_PLAY_INDEX = 0x0000_0387;
    public static final int MEDIA_PLAY_ID3_TITLE = 0x0000_0388;
    public static final int MEDIA_PLAY_ID3_ARTIST = 0x0000_0389;
    public static final int MEDIA_PLAY_ID3_ALBUM = 0x0000_038A;
    public static final int MEDIA_VIDEO_NAME = 0x0000_038B;
    public static final int MEDIA_VIDEO_MODIFY = 0x0000_038C;
    public static final int MEDIA_VIDEO_FULL_PATH = 0x0000_038D;
    public static final int MEDIA_VIDEO_FILE_SIZE = 0x0000_038E;
    public static final int MEDIA_VIDEO_ENCODE_FORM = 0x0000_038F;
    public static final int MEDIA_VIDEO_BITRATE = 0x0000_0390;
    public static final int MEDIA_VIDEO_AUD_SAMPLE = 0x0000_0391;
    public static final int MEDIA_VIDEO_TOTAL = 0x0000_0392;
    public static final int MEDIA_VIDEO_FRAME_RATE = 0x0000_0393;
    public static final int MEDIA_VIDEO_RESOLUTION = 0x0000_0394;
    public static final int MEDIA_VIDEO_RATIO_AUTO = 0x0000_0395;
    public static final int MEDIA_VIDEO_RATIO_ORIGI = 0x0000_0396;
    /**
     * The four MEDIA_VIDEO_RATIO_* entries take consecutive values 0x395 to 0x398.
     */
    public static final int MEDIA_VIDEO_RATIO_4x3 = 0x0000_0397;
    public static final int MEDIA_VIDEO_RATIO_16x9 = 0x0000_0398;
    public static final int MEDIA_DEVICE_STS = 0x0000_0399;
    /******************************************/


    /******************************************
     * SYSTEM
     *******************************************/
    public static final int SETUP_RESET_ALL = 0x0000_04B1;
    public static final int SETUP_RESET_RADIO = 0x0000_04B2;
    public static final int SETUP_RESET_MEDIA = 0x0000_04B3;
    public static final int SETUP_RESET_BT = 0x0000_04B4;
    public static final int SETUP_RESET_NAVI = 0x0000_04B5;
    public static final int SETUP_RESET_SYSTEM = 0x0000_04B6;
    public static final int SETUP_RESET_VOICE = 0x0000_04B7;

    /**
     * No constant in the class takes 0x4B8. Setup values resume at 0x4B9 after the reset block and
     * then run without gaps to 0x4D7 (1239).
     */
    public static final int SETUP_BACKLIGHT_LEVEL = 0x0000_04B9;
    public static final int SETUP_ENTER_FACTORY = 0x0000_04BA;
    public static final int SETUP_ENTER_MCU_UPDATE = 0x0000_04BB;
    public static final int SETUP_MCU_UPDATE_TOTAL = 0x0000_04BC;
    public static final int SETUP_MCU_UPDATE_INDEX = 0x0000_04BD;
    public static final int SETUP_MCU_BEEP = 0x0000_04BE;
    public static final int SETUP_TFT_ON_OFF = 0x0000_04BF;
    public static final int SETUP_BACKLIGHT_TIMER = 0x0000_04C0;
    public static final int SETUP_ENTER_OS_UPDATE = 0x0000_04C1;
    public static final int SETUP_TIMER_WORK_MODE = 0x0000_04C2;
    public static final int SETUP_TEMP_UNIT = 0x0000_04C3;
    public static final int SETUP_RADAR_SWITCH = 0x0000_04C4;
    public static final int SETUP_BACKCAR_FULL_VIEW_SWITCH = 0x0000_04C5;
    public static final int SETUP_TPMS_SWITCH = 0x0000_04C6;
    public static final int SETUP_CAN_SPEED = 0x0000_04C7;
    public static final int SETUP_RADAR_WARN = 0x0000_04C8;
    public static final int SETUP_LIGHT_COLOR = 0x0000_04C9;
    public static final int SETUP_BACKCAR_TRACE = 0x0000_04CA;
    public static final int SETUP_VOICE_ON_OFF = 0x0000_04CB;
    public static final int SETUP_SEAT_VENTILATE = 0x0000_04CC;
    public static final int SETUP_FUNC_CONFIG = 0x0000_04CD;
    public static final int SETUP_AUTO_SS = 0x0000_04CE;
    public static final int SETUP_READ_MULTIMEDIA = 0x0000_04CF;
    /**
     * SETUP_FUNC_CONFIG2 is 0x4D0, three values after SETUP_FUNC_CONFIG (0x4CD), not next to it.
     */
    public static final int SETUP_FUNC_CONFIG2 = 0x0000_04D0;
    public static final int SETUP_LANGUAGE = 0x0000_04D1;
    public static final int SETUP_BACKLIGHT_MODE = 0x0000_04D2;

    /**
     * The blank line above only separates the listing; the values continue straight on from 0x4D2.
     */
    public static final int SETUP_SHOW_RADAR = 0x0000_04D3;
    public static final int SETUP_CAR_CONFIG = 0x0000_04D4;
    public static final int SETUP_BACKLIGHT_AUTO_MODE = 0x0000_04D5;
    public static final int SETUP_OPEN_RADIO_ON_NAVI = 0x0000_04D6;
    public static final int SETUP_FORBID_SPEED = 0x0000_04D7;

    /******************************************/


    /******************************************
     * WEATHER
     *******************************************/
    public static final int WEATHER_DAY_TEMPERATURE = 0x0000_05DD;
    public static final int WEATHER_NIGHT_TEMPERATURE = 0x0000_05DE;
    public static final int WEATHER_DAY_EXPLAIN = 0x0000_05DF;
    public static final int WEATHER_NIGHT_EXPLAIN = 0x0000_05E0;
    public static final int WEATHER_DAY = 0x0000_05E1;
    public static final int WEATHER_NIGHT = 0x0000_05E2;
    public static final int WEATHER_DATE = 0x0000_05E3;
    public static final int WEATHER_DAY_BITMAP = 0x0000_05E4;
    public static final int WEATHER_NIGHT_BITMAP = 0x0000_05E5;

    /******************************************/


    /******************************************
     * NAVI
     *******************************************/
    public static final int NAVI_INFO_UPDATE = 0x0000_060F;
    public static final int NAVI_INFO_1 = 0x0000_0610;
    public static final int NAVI_INFO_2 = 0x0000_0611;
    public static final int NAVI_COMPASS_INFO = 0x0000_0612;
    public static final int NAVI_STOP_GUIDANCE = 0x0000_0613;
    public static final int NAVI_CUR_ROAD = 0x0000_0614;
    public static final int NAVI_NEXT_ROAD = 0x0000_0615;
    /******************************************/


    /******************************************
     * CANBUS
     *******************************************/
    public static final int CANBUS_TPMS_DATA = 0x0000_0641;
    public static final int CANBUS_AIRCOND_DATA = 0x0000_0642;
    public static final int CANBUS_FAULT_INFO = 0x0000_0643;
    public static final int CANBUS_CAR_INFO = 0x0000_0644;
    public static final int CANBUS_VERSION = 0x0000_0645;
    public static final int CANBUS_SYS_WORK_TIME = 0x0000_0646;
    public static final int CANBUS_SERIAL_NUMBER = 0x0000_0647;
    public static final int CANBUS_ENABLE = 0x0000_0648;
    public static final int CANBUS_CAR_SIGNAL = 0x0000_0649;
    public static final int CANBUS_PM25_INFO = 0x0000_064A;
    public static final int CANBUS_360_CAMERA_STS = 0x0000_064B;
    public static final int CANBUS_360_CAMERA_EXIT = 0x0000_064C;
    public static final int CANBUS_CAR_SPEED = 0x0000_064D;
    public static final int CANBUS_TURN_INFO = 0x0000_064E;
    public static final int CANBUS_AIRCOND_DATA2 = 0x0000_064F;
    public static final int CANBUS_ECALL_STATUS = 0x0000_0650;
    public static final int CANBUS_TBOX_STATUS = 0x0000_0651;
    public static final int CANBUS_GEAR_VERSION = 0x0000_0652;
    public static final int CANBUS_GEAR_PANEL_SOFTWARE = 0x0000_0653;
    public static final int CANBUS_GEAR_PANEL_HARDWARE = 0x0000_0654;
    /**
     * CANBUS_TPMS_ENABLE (0x655) differs from SETUP_TPMS_SWITCH (0x4C6), and CANBUS_360_ENABLE
     * differs from CANBUS_ENABLE (0x648), even though their names overlap.
     */
    public static final int CANBUS_TPMS_ENABLE = 0x0000_0655;
    public static final int CANBUS_360_ENABLE = 0x0000_0656;


    /******************************************/


    /******************************************
     * DVR
     *******************************************/
    public static final int DVR_STATUS = 0x0000_0673;
    public static final int DVR_CONTROL = 0x0000_0674;
    /******************************************/




}
