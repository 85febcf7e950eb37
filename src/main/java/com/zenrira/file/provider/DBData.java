/*
 * Defines shared names for the media database, its tables and columns, and the action path strings
 * that address the content provider. Integer file type codes choose among them: codes 1 and 2 map
 * to the file-table actions, 3 to music, 4 to video and 5 to image. The lookup methods are
 * stateless switches, and isMediaType accepts exactly 3, 4 and 5. Each action string ends in a
 * slash so it can be appended straight after the provider base URI, as DBProviderDao.providerQuery
 * does.
 */
package com.zenrira.file.provider;

/**
 * Sqlite datebase tablesName or fieldNames
 */
public class DBData {

    public static final String DATABASE_NAME = "file_db";
    public static final int DATABASE_VERSION = 9;

    /**
     * These four strings equal DbConfig's TABLE_FILE, TABLE_AUDIO, TABLE_VIDEO and TABLE_IMAGE, so
     * both classes name the same tables.
     */
    public static final String TABLE_FILE_ALL = "table_file_all";
    public static final String TABLE_AUDIO = "table_audio";
    public static final String TABLE_VIDEO = "table_video";
    public static final String TABLE_IMAGE = "table_image";

    /** 音频表字段 */
    // 公有字段
    public static final String FIELD_ID = "id";
    /**
     * Column names shared by the media tables; they match the strings in DbConfig's AudioColumns,
     * VideoColumns and ImageColumns.
     */
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_ARTIST = "artist";
    public static final String FIELD_ALBUM = "album";
    public static final String FIELD_COMPOSER = "composer";
    public static final String FIELD_GENRE = "genre";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_FILE_PATH = "file_path";
    public static final String FIELD_FILE_COLLECT_PATH = "collect_path";
    public static final String FIELD_FILE_STATE = "file_state";
    public static final String FIELD_DEVICE_TYPE = "device_type";
    public static final String FIELD_PLAY_PROGRESS = "play_progress";
    public static final String FIELD_COLLECT = "collect";
    // 排拼键
    public static final String FIELD_TITLE_PY = "title_py";
    /**
     * Separate sort-key columns kept beside title, artist and album.
     */
    public static final String FIELD_ARTIST_PY = "artist_py";
    public static final String FIELD_ALBUM_PY = "album_py";
    // 额外获取
    public static final String FIELD_ALBUM_PIC = "album_pic";

    /** 文件表字段 */
    // 外键字段
    public static final String FIELD_FID = "fid";
    // 公有字段
    public static final String FIELD_PID = "pid";
    /**
     * Columns of table_file_all; fid in the media tables refers to the id of these rows, which is
     * what the DbConfig update trigger matches fid against.
     */
    public static final String FIELD_FILE_NAME = "file_name";
    public static final String FIELD_FILE_ISFILE = "file_isfile";
    public static final String FIELD_FILE_TYPE = "file_type";
    public static final String FIELD_FILE_SIZE = "file_size";
    public static final String FIELD_LAST_TIME = "last_time";

    /** sql actions */
    // add
    public static final String IADD_MUSIC = "addmusic/";
    public static final String IADD_VIDEO = "addvideo/";
    public static final String IADD_IMAGE = "addimage/";
    public static final String IADD_FILE = "addfile/";
    public static final String IADD_COLLECT = "addcollect/";
    // delete
    public static final String IDEL_MUSIC = "dmusic/";
    public static final String IDEL_VIDEO = "dvideo/";
    public static final String IDEL_IMAGE = "dimage/";
    public static final String IDEL_FILE = "dfile/";
    public static final String IDEL_COLLECT = "dcollect/";
    // update
    public static final String IUPDATE_MUSIC = "umusic/";
    public static final String IUPDATE_VIDEO = "uvideo/";
    public static final String IUPDATE_IMAGE = "uimage/";
    public static final String IUPDATE_FILE = "ufile/";
    public static final String IUPDATE_COLLECT = "ucollect/";

    /** table query uir */
    public static final String MUSIC_UIR = "music/";
    /**
     * Whole-table query paths; unlike DbConfig's URI constants, these carry a trailing slash.
     */
    public static final String VIDEO_UIR = "video/";
    public static final String IMAGE_UIR = "image/";
    public static final String FOLDER_UIR = "folder/";
    public static final String COLLECT_UIR = "collect/";

    /** query single table content */
    public static final String IQUERY_MUSIC = "qmusic/";
    public static final String IQUERY_VIDEO = "qvideo/";
    public static final String IQUERY_IMAGE = "qimage/";

    /** MediaFile file state for different type manipulation */
    public enum FIELD_FILESTATE {
        NONE, EXIST, WATTING_COPY, COPYING, DELETTING, DELETED, COLLECTED
    }

    /**
     * get sql insert action about given mediafileType
     * 
     * @param fileType
     * @return
     */
    public static String getaddURI(int fileType) {
        // Codes 1 and 2 share the file-table action, and any other code, such as 0 or 6, leaves
        // the empty string, so callers get "" rather than null for an unknown type.
        String addUri = "";
        switch (fileType) {
            case 1:
            case 2:
                addUri = IADD_FILE;
                break;
            case 3:
                addUri = IADD_MUSIC;
                break;
            case 4:
                addUri = IADD_VIDEO;
                break;
            case 5:
                addUri = IADD_IMAGE;
                break;
        }
        return addUri;
    }

    /**
     * get sql delete action about given mediafileType
     * 
     * @param fileType
     * @return
     */
    public static String getdeleteURI(int fileType) {
        // Same code mapping as getaddURI but returning delete actions; for example 4 gives
        // "dvideo/".
        String duri = "";
        switch (fileType) {
            case 1:
            case 2:
                duri = IDEL_FILE;
                break;
            case 3:
                duri = IDEL_MUSIC;
                break;
            case 4:
                duri = IDEL_VIDEO;
                break;
            case 5:
                duri = IDEL_IMAGE;
                break;
        }
        return duri;
    }

    /**
     * get sql update action about given mediafileType
     * 
     * @param fileType
     * @return
     */
    public static String getUpdateURI(int fileType) {
        // Same mapping again for update actions; 5 gives "uimage/" and an unknown code gives "".
        String uri = "";
        switch (fileType) {
            case 1:
            case 2:
                uri = IUPDATE_FILE;
                break;
            case 3:
                uri = IUPDATE_MUSIC;
                break;
            case 4:
                uri = IUPDATE_VIDEO;
                break;
            case 5:
                uri = IUPDATE_IMAGE;
                break;
        }
        return uri;
    }

    /**
     * get table delete action about given mediafileType
     * 
     * @param fileType
     * @return
     */
    public static String getTableDeleteURIByType(int fileType) {
        // Covers only codes 3 to 5, with the same strings as getdeleteURI; codes 1 and 2 fall
        // through to "".
        String tname = "";
        switch (fileType) {
            case 3:
                tname = DBData.IDEL_MUSIC;
                break;
            case 4:
                tname = DBData.IDEL_VIDEO;
                break;
            case 5:
                tname = DBData.IDEL_IMAGE;
                break;
        }
        return tname;
    }

    /**
     * get table uir name about given mediafileType
     * 
     * @param fileType
     * @return
     */
    public static String getTableQueryURIByType(int fileType) {
        // Starts from null, so an unmatched code returns null where the other lookups return "";
        // code 4 gives "video/" and 5 gives "image/".
        String tableName = null;
        switch (fileType) {
            case 1:
            case 2:
            case 3:
                tableName = MUSIC_UIR;
                break;
            case 4:
                tableName = VIDEO_UIR;
                break;
            case 5:
                tableName = IMAGE_UIR;
                break;
        }
        return tableName;
    }

    /**
     * is mediafile type
     * 
     * @param fileType
     * @return
     */
    public static boolean isMediaType(int fileType) {
        // True exactly for 3, 4 and 5, the codes that getTableDeleteURIByType maps to a non-empty
        // action.
        boolean result = false;
        if (fileType == 3
                || fileType == 4
                || fileType == 5) {
            result = true;
        }
        return result;
    }

}
