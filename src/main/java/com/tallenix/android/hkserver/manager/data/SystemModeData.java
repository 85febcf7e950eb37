/*
 * Gathers the system side's integer codes and string keys: function ids, two separate source
 * numberings, audio channel ids, key statuses and key codes, voice command types and their
 * results, update acknowledgement states, and broadcast action and extra names. Every member is a
 * compile-time constant with no state or methods, so Java inlines the values where they are used,
 * and a change here takes effect only in code recompiled against this class. Groups overlap in
 * value, so each value has to be read against the group its field belongs to.
 */
package com.tallenix.android.hkserver.manager.data;

public class SystemModeData {

    // system function ids
    public static final int FUNC_SOURCE = 0x00;
    /**
     * Function ids run from 0x00 to 0x0C with 0x05 unused, so a table indexed by id needs 13
     * slots, one of them empty.
     */
    public static final int FUNC_MCUUPDATE_ACK = 0x01;
    public static final int FUNC_ACC_STATE = 0x02;
    public static final int FUNC_BRAKE_STATE = 0x03;
    public static final int FUNC_MUTE_STATE = 0x04;
    public static final int FUNC_WEATHER = 0x06;
    public static final int FUNC_MCU_KEY = 0x07;//MCU Key Event Key_Code
    public static final int FUNC_BG_SOURCE = 0x08;
    public static final int FUNC_POWER_STATE = 0x09;
    public static final int FUNC_HANDLE_SOURCE = 0x0A;
    public static final int FUNC_RESET_STATE = 0x0B;
    public static final int FUNC_MCU_KEY_LONG_PRESS = 0X0C;

    /**
     * SOURCE1_ codes and the SOURCE_ codes further down are two different numberings: radio is
     * 0x01 here but 0x00 there, and BT audio is 0x0B here but SOURCE_BT is 0x01, while navigation
     * is 0x0A in both. Converting between them therefore needs an explicit mapping, not
     * arithmetic.
     */
    public static final int SOURCE1_NULL = 0x00;

    public static final int SOURCE1_RADIO = 0x01;//FM/AM
    public static final int SOURCE1_DVD = 0x02;
    public static final int SOURCE1_USB = 0x03;
    public static final int SOURCE1_SD = 0x04;
    public static final int SOURCE1_AUX = 0x05;
    public static final int SOURCE1_AUX2 = 0x06;
    public static final int SOURCE1_IPOD = 0x07;
    public static final int SOURCE1_HDRADIO = 0x08;

    /**
     * 0x09 is skipped between HDRADIO and NAVI, and 0x0E and 0x0F are skipped before ELINK.
     */
    public static final int SOURCE1_NAVI = 0x0A; //GPS
    public static final int SOURCE1_BT_AUDIO = 0x0B;
    public static final int SOURCE1_VMCD = 0x0C;//camera
    public static final int SOURCE1_ATV = 0x0D;

    public static final int SOURCE1_ELINK = 0x10;
    public static final int SOURCE1_USB2 = 0x11;
    public static final int SOURCE1_USB3 = 0x12;
    public static final int SOURCE1_SDUSB = 0x13;

    /**
     * SOURCE1_NONE (0x14) is a different value from SOURCE1_NULL (0x00), so a check for no source
     * has to pick which one it tests.
     */
    public static final int SOURCE1_NONE = 0x14;
    public static final int SOURCE1_CARLIFE = 0x15;
    public static final int SOURCE1_CARPLAY = 0x16;
    public static final int SOURCE1_FLASH = 0x17;

    // audio channels
    public static final int AUDIO_OFF = 0x00;
    /**
     * Audio channel ids run without gaps from AUDIO_OFF at 0x00 to AUDIO_FLASH at 0x0F, sixteen
     * values, numbered apart from both source groups. Radio, for example, is 0x01 here, 0x01 as
     * SOURCE1_RADIO and 0x00 as SOURCE_RADIO.
     */
    public static final int AUDIO_RADIO = 0x01;
    public static final int AUDIO_IPOD = 0x02;
    public static final int AUDIO_DVD = 0x03;
    public static final int AUDIO_USB = 0x04;
    public static final int AUDIO_SD = 0x05;
    public static final int AUDIO_CDC = 0x06;
    public static final int AUDIO_AUX = 0x07;
    public static final int AUDIO_GPS = 0x08;
    public static final int AUDIO_CAMERA = 0x09;
    public static final int AUDIO_ATV = 0x0A;
    public static final int AUDIO_BT = 0x0B;
    public static final int AUDIO_CMMB = 0x0C;
    public static final int AUDIO_SIRIUS = 0x0D;
    public static final int AUDIO_3G = 0x0E;
    public static final int AUDIO_FLASH = 0x0F;

    // sources
    public static final int SOURCE_NULL = 0xFE;
    /**
     * SOURCE_NULL is 0xFE, outside the 0x00 to 0x18 run that the main sources fill without gaps,
     * so it cannot collide with a real source value.
     */
    public static final int SOURCE_RADIO = 0x00;//FM/AM
    public static final int SOURCE_BT = 0x01;
    public static final int SOURCE_SD = 0x02;
    public static final int SOURCE_USB = 0x03;
    public static final int SOURCE_AUX = 0x04;
    public static final int SOURCE_AUX2 = 0x05;
    public static final int SOURCE_DTV = 0x06;
    public static final int SOURCE_ATV = 0x07;
    public static final int SOURCE_DVD = 0x08;
    public static final int SOURCE_IPOD = 0x09;
    public static final int SOURCE_NAVI = 0x0A;
    public static final int SOURCE_BACK_CAR = 0x0B;
    public static final int SOURCE_VMCD = 0x0C;
    public static final int SOURCE_CDC = 0x0D;
    public static final int SOURCE_HDD = 0x0E;
    public static final int SOURCE_DVR = 0x0F;
    public static final int SOURCE_CANBUS = 0x10;
    public static final int SOURCE_MAIN = 0x11;
    public static final int SOURCE_USB2 = 0x12;
    public static final int SOURCE_ELINK = 0x13;
    public static final int SOURCE_USB3 = 0x14;
    public static final int SOURCE_SDUSB = 0x15;
    public static final int SOURCE_HDRADIO = 0x16;
    public static final int SOURCE_CARLIFE = 0x17;
    public static final int SOURCE_FLASH = 0x18;

    /**
     * These sources sit apart at 0x61 to 0x64, well above the main run, so a range check on 0x00
     * to 0x18 excludes them.
     */
    public static final int SOURCE_TBOX_CALL = 0x61;
    public static final int SOURCE_RADIO_FM = 0x62;
    public static final int SOURCE_RADIO_AM = 0x63;
    public static final int SOURCE_BT_CALL = 0x64;


    // Key event status
    public static final int KEY_STATUS_PRESS = 0x01;
    public static final int KEY_LONG_PRESS = 0X02;
    public static final int KEY_STATUS_RELEASE = 0X03;


    // Key codes
    public static final int KEY_CODE_TRACKUP = 0X07;
    public static final int KEY_CODE_TRACKDN = 0X08;
    public static final int KEY_CODE_TUN_UP = 0X09;
    public static final int KEY_CODE_TUN_DN = 0X0A;
    public static final int KEY_CODE_SCAN = 0X0C;
    public static final int KEY_CODE_MUTE = 0x1D;
    /**
     * Digit keys are 0x20 plus the digit. KEY_CODE_NUM7 is 0x27, so for a code between 0x20 and
     * 0x29 the digit is the code minus 0x20.
     */
    public static final int KEY_CODE_NUM0 = 0X20;
    public static final int KEY_CODE_NUM1 = 0X21;
    public static final int KEY_CODE_NUM2 = 0X22;
    public static final int KEY_CODE_NUM3 = 0X23;
    public static final int KEY_CODE_NUM4 = 0X24;
    public static final int KEY_CODE_NUM5 = 0X25;
    public static final int KEY_CODE_NUM6 = 0X26;
    public static final int KEY_CODE_NUM7 = 0X27;
    public static final int KEY_CODE_NUM8 = 0X28;
    public static final int KEY_CODE_NUM9 = 0X29;
    public static final int KEY_CODE_MENUUP = 0X2A;
    public static final int KEY_CODE_MENUDN = 0X2B;
    public static final int KEY_CODE_MENURIGHT = 0X2C;
    public static final int KEY_CODE_MENULEFT = 0X2D;
    public static final int KEY_CODE_MENU = 0X2E;
    public static final int KEY_CODE_ENT = 0X30;
    public static final int KEY_CODE_PLAY = 0X35;
    public static final int KEY_CODE_INTRO = 0X38;
    public static final int KEY_CODE_RANDOM = 0X39;
    public static final int KEY_CODE_REPEAT = 0X3A;
    public static final int KEY_CODE_STOP = 0X3B;
    public static final int KEY_CODE_MODE = 0X52;
    public static final int KEY_CODE_CD = 0X53;
    public static final int KEY_CODE_RADIOY = 0X57;
    public static final int KEY_CODE_NAVI = 0x5a;
    public static final int KEY_CODE_ACCEPT = 0X5E;
    public static final int KEY_CODE_REJECT = 0X5F;
    public static final int KEY_CODE_CANCELLDIAL = 0X60;
    public static final int KEY_CODE_CALLFORWARDING = 0X61;
    public static final int KEY_CODE_HUNGUP = 0X62;
    public static final int KEY_CODE_CONNECT = 0X63;
    public static final int KEY_CODE_PAIR = 0X64;
    public static final int KEY_CODE_BT = 0X65;
    public static final int KEY_CODE_CAR = 0X66;
    public static final int KEY_CODE_ORDER = 0X67;

    /**
     * YES and NO (0xC0, 0xC1) are the highest key codes in the class, even though they are listed
     * before SYSSETUP at 0x70, because key codes are not declared in value order.
     */
    public static final int KEY_CODE_YES = 0XC0;
    public static final int KEY_CODE_NO = 0XC1;

    public static final int KEY_CODE_SYSSETUP = 0X70;
    public static final int KEY_CODE_MEDIA = 0X71;
    public static final int KEY_CODE_DSP = 0X74;
    public static final int KEY_CODE_AUDIOSET = 0x75;
    public static final int KEY_CODE_POWER = 0XA7;
    public static final int KEY_CODE_HOME = 0XA8;
    public static final int KEY_CODE_BACK = 0XAD;
    public static final int KEY_CODE_PHONE = 0XAE;
    public static final int KEY_CODE_PHONESTAR = 0XB7;
    public static final int KEY_CODE_PHONESHARP = 0XB8;
    public static final int KEY_CODE_MIX = 0XB9;    //混音
    public static final int KEY_CODE_MUSIC = 0XBA;
    public static final int KEY_CODE_PHONEPLUS = 0XBB;    //电话+
    public static final int KEY_CODE_INFO = 0XBC;
    public static final int KEY_CODE_VOICE = 0XBD;        //语音
    public static final int KEY_CODE_CLIMATE = 0XBE;        //空调


    // Voice Key Type
    public static final int SR_OPEN_FILE = 0x00;
    /**
     * Voice command types come in blocks spaced ten apart in decimal: open-file at 0 to 3, music
     * at 10 and 11, image play at 20, video play at 30, transport at 40 to 43 and play modes at 50
     * to 54.
     */
    public static final int SR_OPEN_AUDIO_FILE = 0x01;
    public static final int SR_OPEN_VIDEO_FILE = 0x02;
    public static final int SR_OPEN_IMAGE_FILE = 0x03;

    public static final int SR_MUSIC_SEARCH = 0x0A;
    public static final int SR_MUSIC_PLAY = 0x0B;

    public static final int SR_IMAGE_PLAY = 0x14;
    public static final int SR_VIDEO_PLAY = 0x1E;


    public static final int SR_MEDIA_PAUSE = 0x28;
    public static final int SR_MEDIA_PLAY = 0x29;
    public static final int SR_MEDIA_NEXT = 0x2A;
    public static final int SR_MEDIA_PREVIOUS = 0x2B;

    public static final int SR_RANDOM_MODE = 0x32;
    public static final int SR_REPEAT_OFF_MODE = 0x33;
    public static final int SR_REPEAT_ALL_MODE = 0x34;
    public static final int SR_REPEAT_ONE_MODE = 0x35;
    public static final int SR_REPEAT_FOLDER_MODE = 0x36;


    // Voice command results
    public static final int RESULT_SEARCH_PLAY_SUCCESS = 0x64;
    /**
     * Results start at 0x64 (100), above every voice command type (the highest is 0x36), so a
     * result value cannot be taken for a command value.
     */
    public static final int RESULT_PLAY_MUSIC_SUCCESS = 0x65;
    public static final int RESULT_PLAY_IMAGE_SUCCESS = 0x66;
    public static final int RESULT_PLAY_VIDEO_SUCCESS = 0x67;
    public static final int RESULT_PAUSE_SUCCESS = 0x68;
    public static final int RESULT_PLAY_SUCCESS = 0x69;
    public static final int RESULT_NEXT_SUCCESS = 0x6A;
    public static final int RESULT_PREVIOUS_SUCCESS = 0x6B;

    public static final int RESULT_RANDOM_SUCCESS = 0x6C;

    public static final int RESULT_REPEAT_ORDER_SUCCESS = 0x6D;
    public static final int RESULT_REPEAT_ALL_SUCCESS = 0x6E;
    public static final int RESULT_REPEAT_ONE_SUCCESS = 0x6F;
    public static final int RESULT_REPEAT_FOLDER_SUCCESS = 0x70;

    public static final int RESULT_NO_FOUND_SONG = 0x70;

    public static final int RESULT_NON_MEDIA_MODE = 0x71;
    public static final int RESULT_NO_MEDIA_DEVICE = 0x72;
    public static final int RESULT_NO_AUDIO_FILE = 0x73;
    public static final int RESULT_NO_IMAGE_FILE = 0x74;
    public static final int RESULT_NO_VIDEO_FILE = 0x75;
    public static final int RESULT_NON_PLAY_STATE = 0x76;

    public static final int RESULT_DEVICE_NO_READY = 0x77;
    public static final int RESULT_CRTL_UNSUPPORTED = 0x78;



    /**
     * Action and extra names are matched by exact text, so sender and receiver have to share these
     * constants, and a receiver filtering on old text would stop matching.
     */
    public static final String BROADCAST_SOUCE_ACTION = "com.tallenix.android.action.SOURCE_CHANGED";
    public static final String BROADCAST_EXTRA_SOURCE = "SOURCE_CHANGED";


////////////////////////////////////////////////////////////////////////////////////////////////////
////// system mode property extra
////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int MCU_UPDATE_ACK_NOT_READY = 0x00;
    /**
     * READY is 0x07 while the step acknowledgements run from 0x01 to 0x05, so the values are not
     * in state order, and a test such as value >= PRE_OK would also match READY.
     */
    public static final int MCU_UPDATE_ACK_READY = 0x07;
    public static final int MCU_UPDATE_ACK_PRE_OK = 0x01;
    public static final int MCU_UPDATE_ACK_REQ_NEXT = 0x02;
    public static final int MCU_UPDATE_ACK_REQ_PREVIOUS = 0x03;
    public static final int MCU_UPDATE_ACK_NOT_MATCH = 0x04;
    public static final int MCU_UPDATE_ACK_FINISH = 0x05;

//////////////////////////////////////////////////////////////////////////////
    //Broadcast Sending
    public static final String ACTION_HKSERVER_TO_SYSTEMUI = "com.tallenix.android.action.HkserverToSystemUI";

    /**
     * Each extra key is a distinct string under one common prefix, and EXTRA_SOURCE is a different
     * key from BROADCAST_EXTRA_SOURCE, so the two are not interchangeable.
     */
    public static final String EXTRA_SOURCE = "com.tallenix.android.Hkserver.source";
    public static final String EXTRA_VOLMUME = "com.tallenix.android.Hkserver.volume";
    public static final String EXTRA_OUTDOOR_TEMPERATURE = "com.tallenix.android.Hkserver.outdoor.temperature";
    public static final String EXTRA_BATTERY_POWER = "com.tallenix.android.Hkserver.battery.power";
    public static final String EXTRA_PHONE_SIGNAL = "com.tallenix.android.Hkserver.phone.signal";
    public static final String EXTRA_MUTE_STATE = "com.tallenix.android.Hkserver.mute.state";
    /**
     * The unit key begins with the full outdoor temperature key, so matching by prefix would catch
     * both, while exact lookups tell them apart.
     */
    public static final String EXTRA_TEMP_UNIT = "com.tallenix.android.Hkserver.outdoor.temperature.unit";

////////////////////////////////////////////////////////////////////////////////////////////////////
    // Service name

    public final static String HAOKE_SERVICE = "haoke.service";

}
