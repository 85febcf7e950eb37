/*
 * Shared constants for the file content provider and its callers: the database name and version,
 * table and column names used in selections and ContentValues, broadcast action and extra keys,
 * numeric result codes for collect and delete operations, a callback for reporting collect
 * outcomes, and a reserved-space size. It holds no state, and other classes read these statics
 * directly.
 */
package com.zenrira.file.provider;

public class ProviderCommon {
    public static final String DATABASE_NAME = "file_db";
    public static final int DATABASE_VERSION = 2;

    //文件信息
    public static final String TABLE_FILE_ALL = "table_file_all";
    public static final String TABLE_AUDIO = "table_audio";
    public static final String TABLE_VIDEO = "table_video";
    public static final String TABLE_IMAGE = "table_image";

    //文件信息
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_ARTIST = "artist";
    public static final String FIELD_ALBUM = "album";
    public static final String FIELD_COMPOSER = "composer";
    public static final String FIELD_GENRE = "genre";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_FILE_PATH = "file_path";
    /**
     * Column naming the second path of a collect pair: ProviderHelp keys collect-table deletes on
     * it and writes the source path here for a collected copy.
     */
    public static final String FIELD_FILE_COLLECT_PATH = "collect_path";
    //文件状态
    public static final String FIELD_FILE_STATE = "file_state";
    public static final String FIELD_DEVICE_TYPE = "device_type";
    //文件类型
    public static final String FIELD_FILE_TYPE = "file_type";

    public static final String FIELD_PLAY_PROGRESS = "play_progress";
    public static final String FIELD_COLLECT  = "collect";
    //文件列表子类，指向父类ID
    public static final String FIELD_FID = "fid";
    public static final String FIELD_TITLE_PY = "title_py";
    public static final String FIELD_ARTIST_PY = "artist_py";
    public static final String FIELD_ALBUM_PY = "album_py";
    public static final String FIELD_ALBUM_PIC = "album_pic";
    public static final String FIELD_PID = "pid";
    public static final String FIELD_FILE_NAME = "file_name";
    public static final String FIELD_FILE_SIZE = "file_size";
    //最后一次使用时间
    public static final String FIELD_LAST_TIME = "last_time";

    //广播
    public static final String FILE_SERVER_ACTION = "com.zenrira.fileserve";
    public static final String FILE_SERVER_ACTION_FILE_ID = "fileId";
    public static final String FILE_SERVER_ACTION_COLLECTIONID = "collectionId";

    /**
     * 文件收藏及删除操作状态
     */
    public class FileState {
        /**
         * Plain int codes passed as the state argument of MediaOperationCallBack; ProviderHelp
         * reports STATE_FILE_COLLECT after a collect row is inserted and STATE_SPACE_INSUFFICIENT
         * when the copy would not fit.
         */
        public static final int STATE_FAILED = 0;
        public static final int STATE_SUCCESS = 1;
        public static final int STATE_SPACE_INSUFFICIENT = 2;
        public static final int STATE_FILE_COLLECT = 3;
        public static final int STATE_FILE_COLLECT_CANCEL = 4;
    }

    //文件收藏（复制）操作结果
    public interface MediaOperationCallBack {
        /**
         * Called by ProviderHelp.noticeFileCollectionState with the collect-table copy of the
         * bean, not the caller's bean, plus one FileState code.
         */
        void mediaCollectState(MediaFileBean mfb, int state);
    }

    /**
     * The int product 100*1024*1024 = 104,857,600 fits in an int, and the trailing 2L widens it to
     * long, giving 209,715,200 bytes (200 MiB).
     */
    public static final long protectedSpace = 100 * 1024 * 1024 * 2L;
}
