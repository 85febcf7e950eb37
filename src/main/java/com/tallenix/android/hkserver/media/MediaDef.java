/*
 * Shared constants for the media layer: integer codes for media events, device mount state, device
 * slots, playback commands, scan state, repeat and shuffle modes and play types, plus a file-kind
 * enum. The only logic is in DeviceType, which maps a mount path to a device slot by comparing it
 * with the paths configured in Custom, and turns a slot back into a label. Values within each
 * constant group are distinct.
 */
package com.tallenix.android.hkserver.media;

import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

public interface MediaDef {

    public static final int DEFAULT_INDEX = -1;
    /**
     * A fixed absolute path; unlike the device mount points, it is not taken from Custom.
     */
    public static final String COLLECT_PATH = "/mnt/sdcard/MediaCollect/Audio";

    public static enum FileType {
        OTHER,
        AUDIO,
        VIDEO,
        IMAGE,
        FOLDER
    }

    /**
     * Event codes run consecutively from 0x0000 to 0x0016; a new code needs an unused value so
     * that no two events share a number.
     */
    class MediaAction {
        public static final int SCAN_STATE = 0x0000;
        public static final int PLAY_STATE = 0x0001;
        public static final int PREPARE = 0x0002;
        public static final int TRACK_CHANGED = 0x0003;
        public static final int PLAY_TIME = 0x0004;
        public static final int ID3_INFO = 0x0005;
        public static final int LIST_COMPLETE = 0x0006;
        public static final int PLAY_MODE = 0x0007;
        public static final int ENTER_DIRECTORY = 0x0008;
        public static final int PLAY_ERROR = 0x0009;
        public static final int PLAY_EXCEPTION = 0x000A;
        public static final int SD1_STATE = 0x000B;
        public static final int SD2_STATE = 0x000C;
        public static final int USB1_STATE = 0x000D;
        public static final int USB2_STATE = 0x000E;
        public static final int DEVICE_TYPE = 0x000F;
        public static final int ERROR_ENOUGH = 0x0010;
        public static final int COLLECT_STATE = 0x0011;
        public static final int FILE_NOT_FOUND = 0x0012;
        public static final int MEDIA_PREPARE = 0x0013;
        public static final int UPDATE_LIST = 0x0014;
        public static final int DELETE_FILE = 0x0015;
        public static final int DELETE_ALL_FILE = 0x0016;
    }

    /**
     * MOUNTED is 0 and UNMOUNTED is 1.
     */
    class DeviceState {
        public static final int MOUNTED = 0;
        public static final int UNMOUNTED = 1;
    }

    /**
     * NONE is what getDeviceType returns for an unmatched path; ALL and COLLECTION are grouping
     * slots that getDeviceType never returns, because no path is compared against them.
     */
    class DeviceType {
        public static final int NONE = -1;
        public static final int FLASH = 0;
        public static final int SD1 = 1;
        public static final int SD2 = 2;
        public static final int USB1 = 3;
        public static final int USB2 = 4;
        public static final int USB3 = 5;
        public static final int ALL = 10;
        public static final int COLLECTION = 11;

        /**
         * Compares path with each configured mount path in the order FLASH, SD1, SD2, USB1, USB2,
         * USB3 and returns the first match, so if two configured paths were equal the earlier slot
         * would win; for example a path equal to getUsb1Path() gives 3. path must be non-null
         * because equals is called on it.
         */
        public static int getDeviceType(String path) {
            int type = NONE;
            Log.i("LHB", "getDeviceType " + Custom.getInstance());
            if (path.equals(Custom.getInstance().getFlashPath())) {
                type = DeviceType.FLASH;
            } else if (path.equals(Custom.getInstance().getSd1Path())) {
                type = DeviceType.SD1;
            } else if (path.equals(Custom.getInstance().getSd2Path())) {
                type = DeviceType.SD2;
            } else if (path.equals(Custom.getInstance().getUsb1Path())) {
                type = DeviceType.USB1;
            } else if (path.equals(Custom.getInstance().getUsb2Path())) {
                type = DeviceType.USB2;
            } else if (path.equals(Custom.getInstance().getUsb3Path())) {
                type = DeviceType.USB3;
            }
            return type;
        }

        /**
         * Only FLASH through USB2 get a label; USB3, NONE, ALL, COLLECTION and any other value all
         * give an empty string, so a label cannot tell those apart.
         */
        public static String getDeviceTypeString(int type) {
            if (type == DeviceType.FLASH) {
                return "FLASH";
            } else if (type == DeviceType.SD1) {
                return "SD1";
            } else if (type == DeviceType.SD2) {
                return "SD2";
            } else if (type == DeviceType.USB1) {
                return "USB1";
            } else if (type == DeviceType.USB2) {
                return "USB2";
            }
            return "";
        }
    }

    /**
     * Playback command codes, numbered 0 to 6.
     */
    class PlayState {
        public static final int PLAY_CMD_PLAY = 0x0000;
        public static final int PLAY_CMD_PAUSE = 0x0001;
        public static final int PLAY_CMD_PLAY_PAUSE = 0x0002;
        public static final int PLAY_CMD_STOP = 0x0003;
        public static final int PLAY_CMD_PREV = 0x0004;
        public static final int PLAY_CMD_NEXT = 0x0005;
        public static final int PLAY_CMD_POS = 0x0006;
    }

    class ScanState {
        public static final int IDLE = 0x0000;
        public static final int SCANNING = 0x0001;
        public static final int NO_MEDIA_STORAGE = 0x0002;
        public static final int COMPLETED = 0x0003;
    }

    /**
     * Repeat modes numbered 0 to 5, with IDLE as 0 (no repeat mode set).
     */
    class RepeatMode {
        public static final int IDLE = 0x0000;
        public static final int ONE = 0x0001;
        public static final int ORDER = 0x0002;
        public static final int CIRCLE = 0x0003;
        public static final int CIRCLE_FOLDER = 0x0004;
        public static final int ORDER_FOLDER = 0x0005;
    }

    /**
     * Shuffle modes; IDLE is 0 here as well, so a zeroed field reads as idle for both repeat and
     * random.
     */
    class RandomMode {
        public static final int IDLE = 0x0000;
        public static final int LIST = 0x0001;
        public static final int FOLDER = 0x0002;
    }

    /**
     * Each number equals the ordinal of the FileType constant with the same name (AUDIO is 1,
     * FOLDER is 4), while NONE sits where FileType has OTHER; reordering either type breaks that
     * match.
     */
    class PlayType {
        public static final int NONE = 0x0000;
        public static final int AUDIO = 0x0001;
        public static final int VIDEO = 0x0002;
        public static final int IMAGE = 0x0003;
        public static final int FOLDER = 0x0004;
    }
}
