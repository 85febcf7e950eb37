/*
 * Collects the SQLite database, table and column names for the provider, along with full query
 * URIs and one trigger definition. Each nested interface lists the columns of one table. The
 * audio, video, image and collection tables share a twenty-column layout that links back to
 * table_file_all through fid. The trigger keeps that link current by copying a file row's new path
 * and time into the media rows pointing at it. Interface fields are implicitly public static final
 * and nested interfaces are implicitly public and static, so the missing modifiers change nothing.
 */
package com.zenrira.file.provider;

public interface DbConfig {
    static final String DATABASE_NAME = "file_db";
    static final int DATABASE_VERSION = 5;

    /**
     * TABLE_FILE holds the same string as DBData.TABLE_FILE_ALL; the collection and storage tables
     * have no counterpart in DBData.
     */
    static final String TABLE_FILE = "table_file_all";
    static final String TABLE_AUDIO = "table_audio";
    static final String TABLE_VIDEO = "table_video";
    static final String TABLE_IMAGE = "table_image";
    static final String TABLE_COLLECTION = "table_collection";
    static final String TABLE_STORAGE = "table_storage";

    /**
     * These are full URIs without a trailing slash, whereas DBData's query paths such as "image/"
     * end in one, so the two forms give different URI strings for the same table.
     */
    static final String URI_IMAGE_QUERY = "content://com.zenrira.file.provider/image";
    static final String URI_MUSIC_QUERY = "content://com.zenrira.file.provider/music";
    static final String URI_VIDEO_QUERY = "content://com.zenrira.file.provider/video";
    static final String URI_COLLECT_QUERY = "content://com.zenrira.file.provider/collect";
    /**
     * One statement whose BEGIN ... END body runs three updates: after any update on
     * table_file_all, the rows of table_audio, table_video and table_image whose fid equals the
     * row's pre-update id receive its new file_path and last_time. For example, renaming file row
     * 7 rewrites file_path in every media row with fid 7.
     */
    static final String[] FILE_BD_TRIGGERS = new String[] {
            "create trigger filepath_update after update on table_file_all "
                    + "begin update table_audio " + "set file_path=new.file_path "
                    + ", last_time=new.last_time " + "where fid = old.id;"
                    + "update table_video "
                    + "set file_path=new.file_path "
                    + ", last_time=new.last_time " + "where fid = old.id;"
                    + "update table_image " + "set file_path=new.file_path "
                    + ", last_time=new.last_time " + "where fid = old.id; end" };

    /**
     * Storage table columns; the mount, scan and parse state columns live here rather than in the
     * media tables.
     */
    interface StorageColumns {
        static final String FIELD_ID = "id";
        static final String FIELD_STORAGE_PATH = "storage_path";
        static final String FIELD_DEVICE_TYPE = "device_type";
        static final String FIELD_STORAGE_SIZE = "storage_size";
        static final String FIELD_MOUNT_STATE = "mount_state";
        static final String FIELD_SCAN_STATE = "scan_state";
        static final String FIELD_PARSE_ID3_STATE = "parse_id3_state";
        static final String FIELD_ONLY_READ = "only_read";
    }

    /**
     * Same twenty column names as AudioColumns, ImageColumns and CollectionColumns, so one
     * projection fits rows of any of these tables.
     */
    public interface VideoColumns {
        static final String FIELD_ID = "id";
        /**
         * Id of the table_file_all row this entry belongs to; the trigger matches it against that
         * row's id.
         */
        static final String FIELD_FID = "fid";
        /**
         * Overwritten by the trigger whenever the linked file row is updated, as is last_time.
         */
        static final String FIELD_FILE_PATH = "file_path";
        static final String FIELD_FILE_TYPE = "file_type";
        static final String FIELD_DEVICE_TYPE = "device_type";
        static final String FIELD_LAST_TIME = "last_time";
        static final String FIELD_FILE_STATE = "file_state";
        static final String FIELD_COLLECT = "collect";
        static final String FIELD_FILE_COLLECT_PATH = "collect_path";
        static final String FIELD_TITLE = "title";
        static final String FIELD_ARTIST = "artist";
        static final String FIELD_ALBUM = "album";
        static final String FIELD_COMPOSER = "composer";
        static final String FIELD_GENRE = "genre";
        static final String FIELD_DURATION = "duration";
        static final String FIELD_PLAY_PROGRESS = "play_progress";
        static final String FIELD_TITLE_PY = "title_py";
        static final String FIELD_ARTIST_PY = "artist_py";
        static final String FIELD_ALBUM_PY = "album_py";
        static final String FIELD_ALBUM_PIC = "album_pic";
    }

    /**
     * Collection rows carry the full media column set as well, not only a reference through fid.
     */
    interface CollectionColumns {
        static final String FIELD_ID = "id";
        static final String FIELD_FID = "fid";
        static final String FIELD_FILE_PATH = "file_path";
        static final String FIELD_FILE_TYPE = "file_type";
        static final String FIELD_DEVICE_TYPE = "device_type";
        static final String FIELD_LAST_TIME = "last_time";
        static final String FIELD_FILE_STATE = "file_state";
        static final String FIELD_COLLECT = "collect";
        static final String FIELD_FILE_COLLECT_PATH = "collect_path";
        static final String FIELD_TITLE = "title";
        static final String FIELD_ARTIST = "artist";
        static final String FIELD_ALBUM = "album";
        static final String FIELD_COMPOSER = "composer";
        static final String FIELD_GENRE = "genre";
        static final String FIELD_DURATION = "duration";
        static final String FIELD_PLAY_PROGRESS = "play_progress";
        static final String FIELD_TITLE_PY = "title_py";
        static final String FIELD_ARTIST_PY = "artist_py";
        static final String FIELD_ALBUM_PY = "album_py";
        static final String FIELD_ALBUM_PIC = "album_pic";
    }

    interface ImageColumns {
        static final String FIELD_ID = "id";
        static final String FIELD_FID = "fid";
        static final String FIELD_FILE_PATH = "file_path";
        static final String FIELD_FILE_TYPE = "file_type";
        static final String FIELD_DEVICE_TYPE = "device_type";
        static final String FIELD_LAST_TIME = "last_time";
        static final String FIELD_FILE_STATE = "file_state";
        static final String FIELD_COLLECT = "collect";
        static final String FIELD_FILE_COLLECT_PATH = "collect_path";
        static final String FIELD_TITLE = "title";
        static final String FIELD_ARTIST = "artist";
        static final String FIELD_ALBUM = "album";
        static final String FIELD_COMPOSER = "composer";
        static final String FIELD_GENRE = "genre";
        static final String FIELD_DURATION = "duration";
        static final String FIELD_PLAY_PROGRESS = "play_progress";
        static final String FIELD_TITLE_PY = "title_py";
        static final String FIELD_ARTIST_PY = "artist_py";
        static final String FIELD_ALBUM_PY = "album_py";
        static final String FIELD_ALBUM_PIC = "album_pic";
    }

    /**
     * DBData's FIELD_ constants hold the same strings as this audio layout.
     */
    public interface AudioColumns {
        static final String FIELD_ID = "id";
        static final String FIELD_FID = "fid";
        static final String FIELD_FILE_PATH = "file_path";
        static final String FIELD_FILE_TYPE = "file_type";
        static final String FIELD_DEVICE_TYPE = "device_type";
        static final String FIELD_LAST_TIME = "last_time";
        static final String FIELD_FILE_STATE = "file_state";
        static final String FIELD_COLLECT = "collect";
        static final String FIELD_FILE_COLLECT_PATH = "collect_path";
        static final String FIELD_TITLE = "title";
        static final String FIELD_ARTIST = "artist";
        static final String FIELD_ALBUM = "album";
        static final String FIELD_COMPOSER = "composer";
        static final String FIELD_GENRE = "genre";
        static final String FIELD_DURATION = "duration";
        static final String FIELD_PLAY_PROGRESS = "play_progress";
        static final String FIELD_TITLE_PY = "title_py";
        static final String FIELD_ARTIST_PY = "artist_py";
        static final String FIELD_ALBUM_PY = "album_py";
        static final String FIELD_ALBUM_PIC = "album_pic";
    }

    /**
     * The file-table layout has pid, file_name, file_isfile and file_size but none of the media
     * metadata columns; its id is what the media tables store in fid.
     */
    interface FileColumns {
        static final String FIELD_ID = "id";
        static final String FIELD_PID = "pid";
        static final String FIELD_FILE_NAME = "file_name";
        static final String FIELD_FILE_PATH = "file_path";
        static final String FIELD_FILE_ISFILE = "file_isfile";
        static final String FIELD_FILE_TYPE = "file_type";
        static final String FIELD_DEVICE_TYPE = "device_type";
        static final String FIELD_FILE_SIZE = "file_size";
        static final String FIELD_LAST_TIME = "last_time";
    }

}
