/*
 * Collects configuration constants as nested classes of one interface: Key holds the string names
 * of settings, ProjectID and BtModule hold fixed string values, and DefaultValue holds fallback
 * values for many of those keys. Nothing here reads or writes the values. A key and its default
 * are tied together only by similar constant names, and that match is not complete, so adding a
 * setting means adding both sides and checking the names by hand.
 */
package com.tallenix.android.hkserver.custom;

/**
 * Member classes of an interface are implicitly public and static, so callers reach them as
 * CustomDef.Key.FLASH_PATH and so on without any instance.
 */
public interface CustomDef {

    /**
     * The string values, not the Java names, are what callers pass around, and several differ from
     * their constant names: DISTORT_DETECT is "distortion_detect", and BT_DEVICE_NAME pairs with
     * DefaultValue.BT_DEV_NAME rather than a default of the same name. Changing a string here
     * changes the key that every user of the constant passes.
     */
    public class Key {
        public static final String SERVICE_VER      = "hk_service_ver";
        public static final String APP_VER          = "hk_app_ver";
        public static final String FLASH_PATH       = "flash_path";
        public static final String SD1_PATH         = "sd1_path";
        public static final String SD2_PATH         = "sd2_path";
        public static final String USB1_PATH        = "usb1_path";
        public static final String USB2_PATH        = "usb2_path";
        public static final String USB3_PATH        = "usb3_path";
        public static final String SD1_ENABLE       = "sd1_enable";
        public static final String SD2_ENABLE       = "sd2_enable";
        public static final String USB1_ENABLE      = "usb1_enable";
        public static final String USB2_ENABLE      = "usb2_enable";
        public static final String USB3_ENABLE      = "usb3_enable";
        public static final String AUX1_ENABLE      = "aux1_enable";
        public static final String AUX2_ENABLE      = "aux2_enable";
        public static final String RADIO_ENABLE     = "radio_enable";
        public static final String IPOD_ENABLE      = "ipod_enable";
        public static final String DEBUG_FLAG       = "debug_flag";
        public static final String BT_DEVICE_NAME   = "bt_device_name";
        public static final String SAVE_CRASH_INFO  = "save_crash_info";
        public static final String BT_MODULE        = "bt_module";
        public static final String PROJECT_ID       = "project_id";
        public static final String BT_UART          = "bt_uart";
        public static final String BT_UART_BAUD     = "bt_uart_baud";
        public static final String MCU_UART         = "mcu_uart";
        public static final String MCU_UART_BAUD    = "mcu_uart_baud";
        public static final String EXTERNAL_DSP     = "external_dsp";
        public static final String AUX1_PORT        = "aux1_port";
        public static final String AUX2_PORT        = "aux2_port";
        public static final String RADIO_PORT       = "radio_port";
        public static final String REVERSE_PORT     = "reverse_port";
        public static final String DVR_PORT         = "dvr_port";
        public static final String FORBID_SPEED     = "forbid_speed";
        public static final String DIRECT_PLAY      = "direct_play";
        /**
         * No DefaultValue constant is named TBOX_CONFIG; the related defaults are TBOX_ENABLE and
         * TBOX_PORT.
         */
        public static final String TBOX_CONFIG      = "tbox_config";
        public static final String SUPPORT_AIDL     = "support_aidl";
        public static final String DISTORT_DETECT   = "distortion_detect";
        public static final String MERGE_CALLLOG    = "merge_calllog";
        public static final String MERGE_CONTACT    = "merge_contact";
        public static final String SHOW_CARINFO     = "show_carinfo";
        public static final String BT_UPDATE_FILE   = "bt_update_file";
        public static final String BT_GAIN          = "bt_gain";
        public static final String INTERNAL_WALLPAPER = "internal_wallpaper";
        
        /**
         * AUD_HW_VOL is one key, while DefaultValue has six per-source *_AUD_HW_VOL values;
         * RVC_RECT and NAVI_MIX_SET have no default in this file.
         */
        public static final String USE_ARM2_RVC_TIME    = "use_arm2_rvc_time";
        public static final String BT_DOWNLOAD_MAX_CNT  = "bt_download_max_cnt";
        public static final String BT_RING_VALUE        = "bt_ring_value";
        public static final String AUD_HW_VOL           = "aud_hw_vol";
        public static final String RVC_RECT             = "rvc_rect";
        public static final String SUBWOOFER_END        = "subwoofer_end";
        public static final String NAVI_MIX_SET         = "navi_mix_set";
    }

    /**
     * Each value equals its constant name, so a project_id string can be compared against these
     * directly; declaration order carries no meaning, as BD6031 follows BD6037.
     */
    public class ProjectID {
        public static final String BD6020 = "BD6020";
        public static final String BD6021 = "BD6021";
        public static final String BD6023 = "BD6023";
        public static final String BD6025 = "BD6025";
        public static final String BD6028 = "BD6028";
        public static final String BD6029 = "BD6029";
        public static final String BD6032 = "BD6032";
        public static final String BD6035 = "BD6035";
        public static final String BD6036 = "BD6036";
        public static final String BD6037 = "BD6037";
        public static final String BD6031 = "BD6031";
        public static final String B11A_C = "B11A_C";
    }

    /**
     * As with ProjectID, each value equals its own name; DefaultValue has no default for
     * Key.BT_MODULE.
     */
    public class BtModule {
        public static final String INTERNAL	= "INTERNAL";
        public static final String IVT_I480E	= "IVT_I480E";
    }

    /**
     * The strings hold paths, device names and file names, and the ints hold flags, ports, speeds,
     * counts and audio levels. Some defaults (THRESHOLD_*, RATIO_*, INCREMENT_*, TBOX_PORT) have
     * no matching Key, so in this file they are fixed values rather than configurable ones.
     */
    public class DefaultValue {
        public static final String SERVICE_VER      = "unknown";
        public static final String APP_VER          = "AC1_BD_6023_V1.14_PG19_CSQ";
        public static final String FLASH_PATH       = "/mnt/sdcard";
        /**
         * The storage numbering is crossed: SD1 defaults to ext_sdcard2 and SD2 to ext_sdcard1,
         * USB1 to udisk2 and USB2 to udisk1, while USB3 stays udisk3. The slot number in a
         * constant name therefore does not match the mount suffix.
         */
        public static final String SD1_PATH         = "/mnt/ext_sdcard2";
        public static final String SD2_PATH         = "/mnt/ext_sdcard1";
        public static final String USB1_PATH        = "/mnt/udisk2";
        public static final String USB2_PATH        = "/mnt/udisk1";
        public static final String USB3_PATH        = "/mnt/udisk3";
        public static final String BT_DEV_NAME      = "Android BT";
        /**
         * BT_UART and MCU_UART are device node paths; their baud defaults are BT_UART_BAUD and
         * MCU_UART_BAUD below, both 115200.
         */
        public static final String BT_UART          = "/dev/ttyMT6";
        public static final String MCU_UART         = "/dev/ttyMT4";
        public static final String BT_UPDATE_FILE   = "I480E.dfu";
        public static final String INTERNAL_WALLPAPER = "/mnt/sdcard";

        /**
         * Every enable flag here is 0 or 1, and only SD1, USB1, AUX1, radio and iPod default to 1.
         */
        public static final int SD1_ENABLE          = 1;
        public static final int SD2_ENABLE          = 0;
        public static final int USB1_ENABLE         = 1;
        public static final int USB2_ENABLE         = 0;
        public static final int USB3_ENABLE         = 0;
        public static final int AUX1_ENABLE         = 1;
        public static final int AUX2_ENABLE         = 0;
        public static final int RADIO_ENABLE        = 1;
        public static final int IPOD_ENABLE         = 1;
        /**
         * 255 is 0xFF, so all eight low bits are set.
         */
        public static final int DEBUG_FLAG          = 255;
        public static final int SAVE_CRASH_INFO     = 0;
        public static final int BT_UART_BAUD        = 115200;
        public static final int MCU_UART_BAUD       = 115200;
        public static final int EXTERNAL_DSP        = 0;
        public static final int TBOX_ENABLE         = 0;
        public static final int AUX1_PORT           = 0;
        public static final int AUX2_PORT           = 0;
        /**
         * Of the port defaults, only RADIO_PORT (4) and REVERSE_PORT (3) are nonzero; the AUX1,
         * AUX2, TBOX and DVR ports default to 0.
         */
        public static final int RADIO_PORT          = 4;
        public static final int REVERSE_PORT        = 3;
        public static final int TBOX_PORT           = 0;
        public static final int DVR_PORT            = 0;
        public static final int FORBID_SPEED        = 10;
        public static final int DIRECT_PLAY         = 1;
        public static final int SUPPORT_AIDL        = 1;
        public static final int DISTORT_DETECT      = 1;
        public static final int MERGE_CALLLOG       = 0;
        public static final int MERGE_CONTACT       = 0;
        public static final int SHOW_CARINFO        = 0;
        /**
         * BT_GAIN has the same value as EXT_BT_AUD_HW_VOL below, 0x850000, which is 8716288 in
         * decimal.
         */
        public static final int BT_GAIN             = 0x850000;

        public static final int USE_ARM2_RVC_TIME   = 8000;
        public static final int BT_DOWNLOAD_MAX_CNT = 2000;
        public static final int BT_RING_VALUE       = 8;
        /**
         * Key has a single AUD_HW_VOL name, but there are six per-source defaults here. INT and
         * IPOD share 0x60000 (393216), and EXT_BT equals BT_GAIN.
         */
        public static final int INT_AUD_HW_VOL      = 0x60000;
        public static final int FM_AUD_HW_VOL       = 0x10E000;
        public static final int AM_AUD_HW_VOL       = 0x17E000;
        public static final int EXT_BT_AUD_HW_VOL   = 0x850000;
        public static final int AUX_AUD_HW_VOL      = 0x395000;
        public static final int IPOD_AUD_HW_VOL     = 0x60000;
        public static final int SUBWOOFER_END       = 120;

        /**
         * The three tiers have the same shape. From LOW to MID to HIGH the threshold falls 13, 10,
         * 7, the ratio falls 15, 10, 5 and the increment falls 3, 2, 1, so each step lowers the
         * threshold by 3, the ratio by 5 and the increment by 1.
         */
        public static final int THRESHOLD_LOW = 13;
        public static final int RATIO_LOW     = 15;
        public static final int INCREMENT_LOW = 3;

        public static final int THRESHOLD_MID = 10;
        public static final int RATIO_MID     = 10;
        public static final int INCREMENT_MID = 2;

        public static final int THRESHOLD_HIGH = 7;
        public static final int RATIO_HIGH     = 5;
        public static final int INCREMENT_HIGH = 1;
    }
}
