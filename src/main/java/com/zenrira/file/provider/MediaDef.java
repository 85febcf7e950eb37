/*
 * Holds the shared constants and static helpers for a media file provider. They cover mount-point
 * paths, integer codes for play commands, service events, devices, file kinds, scan states and
 * play modes, plus the extension sets that classify files. The path helpers map mount points to
 * device codes or storage tags and back. judgeMediaType refines a generic FILE code by its
 * extension, and judgeTable then maps that code to a table name, so classification must come
 * before table choice. The bitmap helpers convert between Bitmap and PNG bytes and scale images,
 * recycling the source when a new bitmap is made.
 */
package com.zenrira.file.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MediaDef {

    /**
     * Mount-point roots. getDeviceType(String), getStorageTag and DeviceTask need the exact
     * string, while getDeviceType(File) only needs it somewhere inside the absolute path.
     * USB_PATH1 pairs with the USB4 code and USB_PATH2 with USB3.
     */
    public static final String LOCAL_PATH = "/mnt/sdcard";
    public static final String USB_PATH1 = "/mnt/udisk3";
    public static final String USB_PATH2 = "/mnt/udisk2";
    public static final String PATH_FLASH = "/mnt/internal_sd";
    public static final String PATH_SD1 = "/mnt/external_sd0";
    public static final String PATH_SD2 = "/mnt/ext_sdcard2";
    public static final String PATH_USB1 = "/mnt/udisk4";
    public static final String PATH_USB2 = "/mnt/usb_storage1";
    /**
     * COLLECT_PATH sits under LOCAL_PATH, so any collect path also contains the local root;
     * getDeviceType(File) has to rule it out before choosing LOCAL.
     */
    public static final String COLLECT_PATH = "/mnt/sdcard/MediaCollect/Audio";
    public static final String MUSIC_COLLECT_PATH = "/mnt/sdcard/MediaCollect";

    public static final String GAODE_NAVI_PATH = "/mnt/sdcard/autonavi";
    public static final String IFLYTEK_PATH = "/mnt/sdcard/iflytek";

    // 播放状态
    static class PlayState {
        public static final int PLAY_CMD_PLAY = 0;   // 播放
        public static final int PLAY_CMD_PAUSE = 1;  // 暂停
        public static final int PLAY_CMD_PLAY_PAUSE = 2; //播放/暂停
        public static final int PLAY_CMD_STOP = 3;   //  停止
        public static final int PLAY_CMD_PREV = 4;   //  上一个
        public static final int PLAY_CMD_NEXT = 5;   //  下一个
        public static final int PLAY_CMD_POS = 6;    //  设置播放位置
    }

    // event 播放服务交互
    static class MediaAction {
        /**
         * SCAN_STATE values 0 to 7 listed here match ScanState.IDLE through ID3_PARSE_COMPLETED;
         * ScanState also adds COMPLETED_ALL as 8.
         */
        public static final int SCAN_STATE = 0; //扫描状态 0:idle 1:扫描中 2:SD 不存在 3:扫描完成 4:移除存储 5:扫描异常 6:id3检测中 7:id3解析完成
        public static final int PLAY_STATE = 1;
        public static final int PREPARE = 2;
        public static final int TRACK_CHANGED = 3;
        public static final int PLAY_TIME = 4;
        public static final int ID3_INFO = 5;
        public static final int LIST_COMPLETE = 6;
        public static final int PLAY_MODE = 7;
        public static final int ENTER_DIRECTORY = 8;
        public static final int PLAY_ERROR = 9;
        public static final int PLAY_EXCEPTION = 10; // 播放异常
        public static final int SD1_STATE = 11;  //  SD1 卡状态
        public static final int SD2_STATE = 12;  //  SD2 卡状态
        public static final int USB1_STATE = 13; //  USB1 状态
        public static final int USB2_STATE = 14; //  USB2 状态
        public static final int DEVICE_TYPE = 15;
        public static final int ERROR_ENOUGH = 16;
    }

    public static class DeviceType {
        public static final int FLASH = 0;
        public static final int SD1 = 1;
        public static final int SD2 = 2;
        public static final int USB1 = 3;
        public static final int USB2 = 4;
        public static final int USB3 = 5;
        public static final int USB4 = 6;
        /**
         * NONE is -1, the same value both getDeviceType overloads return when no root matches.
         */
        public static final int NONE = -1;
        public static final int ALL = 7;
        public static final int LOCAL = 8;
        public static final int COLLECT = 10;

        /**
         * Returns "" for any code without a case, which includes FLASH, ALL and NONE, so callers
         * must treat an empty result as no known path.
         */
        public static String getPath(int deviceType) {
            String path = "";
            switch (deviceType) {
                case DeviceType.SD1:
                    path = MediaDef.PATH_SD1;
                    break;
                case DeviceType.SD2:
                    path = MediaDef.PATH_SD2;
                    break;
                case DeviceType.USB1:
                    path = MediaDef.PATH_USB1;
                    break;
                case DeviceType.USB2:
                    path = MediaDef.PATH_USB2;
                    break;
                case DeviceType.LOCAL:
                    path = MediaDef.LOCAL_PATH;
                    break;
                case DeviceType.USB3:
                    path = MediaDef.USB_PATH2;
                    break;
                case DeviceType.USB4:
                    path = MediaDef.USB_PATH1;
                    break;
                case DeviceType.COLLECT:
                    path = COLLECT_PATH;
                    break;
            }
            return path;
        }

        /**
         * 根据路径获取存储的名字
         *
         * @param DeviceType
         * @return
         */
        public static int getDeviceType(String DeviceType) {
            // Needs an exact, full match. "/mnt/sdcard/" with a trailing slash, or any file below
            // a root, yields -1 (NONE), and a null argument throws NullPointerException.
            int type = -1;

            if (DeviceType.equals(PATH_FLASH)) {
                type = FLASH;
            } else if (DeviceType.equals(PATH_SD1)) {
                type = SD1;
            } else if (DeviceType.equals(PATH_SD2)) {
                type = SD2;
            } else if (DeviceType.equals(LOCAL_PATH)) {
                type = LOCAL;
            } else if (DeviceType.equals(PATH_USB1)) {
                type = USB1;
            } else if (DeviceType.equals(PATH_USB2)) {
                type = USB2;
            } else if (DeviceType.equals(USB_PATH2)) {
                type = USB3;
            } else if (DeviceType.equals(USB_PATH1)) {
                type = USB4;
            } else if (DeviceType.equals(COLLECT_PATH)) {
                type = COLLECT;
            }

            return type;
        }

        /**
         * 从文件中获取所在存储的名称
         *
         * @param file
         * @return
         */
        public static int getDeviceType(File file) {
            // Matches a root as a substring anywhere in the absolute path, so the first branch in
            // this order wins. For example, "/mnt/sdcard/MediaCollect/Audio/a.mp3" skips LOCAL
            // because of the exclusion and ends as COLLECT. "/mnt/sdcard/MediaCollect/b.mp3" does
            // not contain the Audio subfolder, so it becomes LOCAL.
            String path = file.getAbsolutePath();
            int type = -1;

            if (path.contains(PATH_FLASH)) {
                type = FLASH;
            } else if (path.contains(PATH_SD1)) {
                type = SD1;
            } else if (path.contains(PATH_SD2)) {
                type = SD2;
            } else if (path.contains(LOCAL_PATH) && !path.contains(COLLECT_PATH)) {
                type = LOCAL;
            } else if (path.contains(PATH_USB1)) {
                type = USB1;
            } else if (path.contains(PATH_USB2)) {
                type = USB2;
            } else if (path.contains(USB_PATH2)) {
                type = USB3;
            } else if (path.contains(USB_PATH1)) {
                type = USB4;
            } else if (path.contains(COLLECT_PATH)) {
                type = COLLECT;
            }

            return type;
        }
    }

    public static class FileType {

        /**
         * NONE means not yet classified, and MediaFileBean.setFile only fills mediaType while it
         * holds NONE. FOLDER and FILE come from the file system; AUDIO, VIDEO and IMAGE are
         * refinements of FILE made by judgeMediaType.
         */
        public static final int NONE = 0;
        public static final int FOLDER = 1;
        public static final int FILE = 2;
        public static final int AUDIO = 3;
        public static final int VIDEO = 4;
        public static final int IMAGE = 5;
    }

    public enum FileDoAction {
        NONE, COPY, CUT, RENAME, DELETE
    }

    public static class ScanState {
        public static final int IDLE = 0;
        public static final int SCANNING = 1;
        public static final int NO_MEDIA_STORAGE = 2;
        public static final int COMPLETED = 3;
        public static final int REMOVE_STORAGE = 4;
        public static final int SCAN_ERROR = 5;
        public static final int ID3_PARSING = 6;
        public static final int ID3_PARSE_COMPLETED = 7;
        public static final int COMPLETED_ALL = 8;
    }

    public static class ScanType {
        public static final String SCAN_TYPE_KEY = "scan_type";
        public static final String SCAN_FILE_PATH = "scan_file_path";
        public static final int SCAN_ALL = 0;
        public static final int SCAN_STORAGE = 1;
        public static final int SCAN_DIRECTORY = 2;
        public static final int SCAN_FILE = 3;
        public static final int REMOVE_STORAGE = 4;
    }

    public static class RepeatMode {
        public static final int IDLE = 0;
        public static final int ONE = 1;
        public static final int ORDER = 2;
        public static final int CIRCLE = 3;
        public static final int CIRCLE_FOLDER = 4;
        public static final int ORDER_FOLDER = 5;
    }

    public static class RandomMode {
        public static final int IDLE = 0;
        public static final int LIST = 1;
        public static final int FOLDER = 2;
    }

    public static final String SCANNING_ACTION = "com.zenrira.fileserve";
    public static final String SCANNING_ACTION_EXTRA_SCAN_STATE = "scanStatus";
    public static final String SCANNING_ACTION_EXTRA_DEVICE_PATH = "devicePath";

    /**
     * Public mutable sets filled once by the static initializer below and shared by every caller.
     * judgeMediaType lowercases the extension before lookup, so any entry added later must be
     * lowercase to match.
     */
    public static HashSet<String> sVideoHash = new HashSet<String>();
    public static HashSet<String> sAudioHash = new HashSet<String>();
    public static HashSet<String> sImageHash = new HashSet<String>();

    static {
        //视频
        String[] mVideoExtensions = {
                "mp4", "3gp", "3gpp", "3g2", "3gpp2",
                "mpeg", "mkv", "rmvb", "rm", "mov", "flv", "f4v",
                "avi", "vob", "ts",
                "asf", "wmv", "m4v", "m2v", "mpe", "mpg",    //其他
                "ogm", "ram", "divx", "asx", "wm",
        };
        // The arrays are only needed to seed the sets; the sets are the lookup structures used
        // afterwards.
        sVideoHash.addAll(Arrays.asList(mVideoExtensions)); //视频格式添加到集合

        //音频
        String[] mAudioExtensions = {
                "mp3", "wma", "ape", "flac", "m4r",  //常见格式
                "wav", "mp1", "mp2", "aac", "ac3",
                "amr", "m4a", "mid", "midi", "oga", //其他
                "ra", "mka", "dts",
                "aiff", "m4a", "mmf",
        };
        // "m4a" appears twice in the array; the HashSet keeps a single entry, so lookups are
        // unaffected.
        sAudioHash.addAll(Arrays.asList(mAudioExtensions)); //音频格式添加到集合

        //图像
        String[] mImageExtensions = {
                "png", "jpg", "bmp", "jpeg", "gif", "ico", "tag" //常见格式
        };
        sImageHash.addAll(Arrays.asList(mImageExtensions)); //图片格式添加到集合
    }

    public enum StorageTag {
        NULL, LOCAL, USBA, USBB
    }

    /**
     * 根据挂载的路径获取挂载的对应的路径类型
     *
     * @param storagePath 挂载点
     * @return
     */
    public static StorageTag getStorageTag(String storagePath) {

        // Only the three exact roots are recognised and anything else gives NULL; a null path
        // throws NullPointerException from equals.
        StorageTag storageTag = StorageTag.NULL;

        if (storagePath.equals(LOCAL_PATH)) {
            storageTag = StorageTag.LOCAL;
        } else if (storagePath.equals(USB_PATH1)) {
            storageTag = StorageTag.USBA;
        } else if (storagePath.equals(USB_PATH2)) {
            storageTag = StorageTag.USBB;
        }

        return storageTag;
    }

    /**
     * 根据枚举值返回根路径
     *
     * @param storageTag
     * @return
     */
    public static String getRootDirPath(StorageTag storageTag) {

        // Inverse of getStorageTag. NULL gives "", and a null tag throws NullPointerException when
        // the switch runs.
        String strRootDir = "";

        switch (storageTag) {
            case LOCAL:
                strRootDir = LOCAL_PATH;
                break;
            case USBA:
                strRootDir = USB_PATH1;
                break;
            case USBB:
                strRootDir = USB_PATH2;
                break;
            default:
                break;
        }

        return strRootDir;
    }

    /**
     * 判断多媒体类型
     *
     * @param fileType 根据后缀判断出来的文件类型
     * @param fileName 文件名
     */
    public static int judgeMediaType(int fileType, String fileName) {

        // Only a FILE code is refined; FOLDER, NONE or an already refined code is returned
        // unchanged.
        int type = fileType;
        if (type == MediaDef.FileType.FILE) {
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
            // name becomes the extension, and a bare "mp3" counts as audio. For example,
            // "Song.MP3" gives "MP3", which is lowercased to "mp3" and classified as AUDIO. An
            // unknown extension leaves FILE, and a null name throws.
            String postfix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());//获取文件扩展名
            if (MediaDef.sAudioHash.contains(postfix.toLowerCase())) {
                type = MediaDef.FileType.AUDIO;
            } else if (MediaDef.sVideoHash.contains(postfix.toLowerCase())) {
                type = MediaDef.FileType.VIDEO;
            } else if (MediaDef.sImageHash.contains(postfix.toLowerCase())) {
                type = MediaDef.FileType.IMAGE;
            }
        }

        return type;
    }

    /**
     * 根据文件类型判断对应存放的数据库
     *
     * @param fileType 文件类型
     */
    public static String judgeTable(int fileType) {
        // FOLDER and FILE share "table_file_all". NONE and any other unlisted code leave null, so
        // callers must check for null before using the name in a query.
        String mTable = null;

        switch (fileType) {
            case MediaDef.FileType.FOLDER:
            case MediaDef.FileType.FILE:
                mTable = "table_file_all";
                break;
            case MediaDef.FileType.AUDIO:
                mTable = "table_audio";
                break;
            case MediaDef.FileType.VIDEO:
                mTable = "table_video";
                break;
            case MediaDef.FileType.IMAGE:
                mTable = "table_image";
                break;
            default:
                break;
        }

        return mTable;
    }

    /**
     * 判断是否是多媒体文件类型
     *
     * @param fileType
     * @return
     */
    public static boolean isMediaType(int fileType) {

        // True only for the three codes that judgeMediaType can produce; FOLDER, FILE and NONE are
        // false.
        boolean flag = false;

        if (fileType == MediaDef.FileType.AUDIO ||
                fileType == MediaDef.FileType.VIDEO ||
                fileType == MediaDef.FileType.IMAGE) {
            flag = true;
        }

        return flag;
    }

    public enum AdapterType {NULL, MEDIA, FILE}

    /**
     * 设备状态
     */
    public static class DeviceState {
        public static final int MOUNTED = 0;
        public static final int UNMOUNTED = 1;
    }

    /**
     * Public mutable record of one mount or unmount event, passed between whatever code creates
     * and handles it.
     */
    public static class DeviceTask {

        // 设备状态
        public int mDeviceState;
        // 设备路径
        public String mDevicePath;
        // 设备类型
        public int mDeviceType;
        // 设备操作是否被打断
        public boolean mIsInterrupted;

        public DeviceTask(int state, String path) {
            mDeviceState = state;
            mDevicePath = path;
            // Uses the exact-match lookup, so the path must be a mount root itself. A path below a
            // root gives -1 (NONE).
            mDeviceType = DeviceType.getDeviceType(path);
            mIsInterrupted = false;
        }
    }

    /**
     * bitmap转byte数组
     *
     * @param bmp
     * @return
     */
    public static byte[] BitmapToBytes(Bitmap bmp) {
        // A null bitmap gives null instead of an empty array.
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument; each call returns a new byte array.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 字节数组转bitmap
     *
     * @param byteArray
     * @return
     */
    public static Bitmap BytesToBitmap(byte[] byteArray) {
        // Null or empty input returns null without calling the decoder. Bytes that cannot be
        // decoded also give null from BitmapFactory.
        if (byteArray == null || byteArray.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * 按比例缩放图片
     *
     * @param bmp   要缩放的图片
     * @param scale 缩放比例
     * @return 新的bitmap
     */
    public static Bitmap BitmapScale(Bitmap bmp, float scale) {

        if (bmp == null) {
            return null;
        }

        // Scale 1 returns the same object unrecycled. Every other path recycles the input, so
        // callers must stop using their original reference after the call.
        if (scale == 1) {
            return bmp;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        //得到新的图片
        Bitmap scaleBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // The source is recycled only after createBitmap has copied its pixels into the new
        // bitmap.
        bmp.recycle();
        // Clears only the local parameter; the caller's reference still points at the now recycled
        // bitmap.
        bmp = null;
        return scaleBmp;
    }

    /**
     * 按比例缩放图片
     *
     * @param bmp    原图
     * @param width  新图宽
     * @param height 新图高
     * @return 新图
     */
    public static Bitmap BitmapScale(Bitmap bmp, int width, int height) {
        if (bmp == null) {
            return null;
        }

        // A zero width or height returns the input unchanged and unrecycled, so there is no
        // division result to apply.
        if (width == 0 || height == 0) {
            return bmp;
        }

        //计算出这次要缩放的比例
        float scaleWidth = (float) width / bmp.getWidth();
        float scaleHeight = (float) height / bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        //得到新的图片
        Bitmap scaleBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // Bitmap.createBitmap can return the source object itself when nothing changes, for
        // example when the target size equals the original. Recycling only a distinct result keeps
        // the returned bitmap usable.
        if (scaleBmp != bmp) {
            bmp.recycle();
        }
        bmp = null;
        return scaleBmp;
    }

}
