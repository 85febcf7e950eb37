// Stands for the file server app: its provider content://com.zenrira.file.provider (SQLite file_db), its scan of a mounted folder, and its com.zenrira.fileserve scan broadcasts.
package com.zenrira.fileserve;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.zenrira.file.provider.MediaDef;

import java.io.File;
import java.io.IOException;

/**
 * Imitates the file server's content provider on an SQLite database, file_db, whose audio, video,
 * image and collection tables share one column set beside a file table and a storage table. The
 * first path segment picks the table: the bare name for queries, prefixed add, d or u for insert,
 * delete and update; any other name throws, and inserts into the collection get the COLLECT device
 * type. Mount and eject broadcasts on file URIs run scan or remove, which both delete that device
 * type's rows outside the collection and broadcast scan states; scan then re-adds each file under
 * the folder that MediaDef takes for media.
 */
public class FileServerProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zenrira.file.provider";
    private static final String MEDIA_COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT, fid INTEGER,"
            + " title TEXT, artist TEXT, album TEXT, file_path TEXT, device_type INTEGER, file_type TEXT,"
            + " composer TEXT, genre TEXT, duration INTEGER, play_progress INTEGER, title_py TEXT,"
            + " artist_py TEXT, album_py TEXT, album_pic BLOB, collect INTEGER DEFAULT 0,"
            + " collect_path TEXT, file_state INTEGER, last_time INTEGER";

    private SQLiteOpenHelper mDb;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), "file_db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String t : new String[] {"table_audio", "table_video", "table_image", "table_collection"}) {
                    db.execSQL("CREATE TABLE " + t + " (" + MEDIA_COLUMNS + ")");
                }
                db.execSQL("CREATE TABLE table_file_all (id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER,"
                        + " file_name TEXT, file_path TEXT, file_isfile INTEGER, file_type INTEGER,"
                        + " device_type INTEGER, file_size INTEGER, last_time INTEGER)");
                db.execSQL("CREATE TABLE table_storage (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " storage_path TEXT UNIQUE, device_type INTEGER, storage_size INTEGER,"
                        + " mount_state INTEGER, scan_state INTEGER, parse_id3_state INTEGER, only_read INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The server scans a storage when the platform mounts it and forgets it when it goes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String path = intent.getData().getPath();
                if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                    scan(path);
                } else {
                    remove(path);
                }
            }
        }, filter);
        return true;
    }

    /** The table behind a URI such as music/, dmusic/, addcollect/ or umusic/. */
    private static String table(Uri uri, String prefix) {
        String name = uri.getPathSegments().get(0);
        if (!name.startsWith(prefix)) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        switch (name.substring(prefix.length())) {
            case "storage": return "table_storage";
            case "music": return "table_audio";
            case "video": return "table_video";
            case "image": return "table_image";
            case "file": return "table_file_all";
            case "collect": return "table_collection";
            default: throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.getReadableDatabase().query(table(uri, ""), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, "add");
        if (table.equals("table_collection")) {
            // Every row of the collection table belongs to the collection, whatever device held the source.
            values.put("device_type", MediaDef.DeviceType.COLLECT);
        }
        return Uri.withAppendedPath(uri, String.valueOf(mDb.getWritableDatabase().insert(table, null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.getWritableDatabase().delete(table(uri, "d"), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.getWritableDatabase().update(table(uri, "u"), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Scans the storage mounted at path into the tables, announcing scan states 1 and 3. */
    public void scan(String path) {
        File root = new File(path);
        SQLiteDatabase db = mDb.getWritableDatabase();
        int deviceType = MediaDef.DeviceType.getDeviceType(path);
        ContentValues storage = new ContentValues();
        storage.put("storage_path", path);
        storage.put("device_type", deviceType);
        storage.put("storage_size", root.getTotalSpace());
        storage.put("mount_state", 1);
        storage.put("scan_state", 1);
        storage.put("parse_id3_state", 0);
        storage.put("only_read", root.canWrite() ? 0 : 1);
        db.insertWithOnConflict("table_storage", null, storage, SQLiteDatabase.CONFLICT_REPLACE);
        announce(MediaDef.ScanState.SCANNING, path);

        forget(db, deviceType);
        addFolder(db, root, deviceType);

        storage.put("scan_state", 2);
        storage.put("parse_id3_state", 2);
        db.update("table_storage", storage, "storage_path=?", new String[] {path});
        announce(MediaDef.ScanState.COMPLETED, path);
    }

    /** Forgets the storage at path: its rows go and it is marked removed. */
    public void remove(String path) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        forget(db, MediaDef.DeviceType.getDeviceType(path));
        ContentValues storage = new ContentValues();
        storage.put("mount_state", 0);
        storage.put("scan_state", 0);
        db.update("table_storage", storage, "storage_path=?", new String[] {path});
        announce(MediaDef.ScanState.REMOVE_STORAGE, path);
    }

    private static void forget(SQLiteDatabase db, int deviceType) {
        for (String t : new String[] {"table_audio", "table_video", "table_image", "table_file_all"}) {
            db.delete(t, "device_type=?", new String[] {String.valueOf(deviceType)});
        }
    }

    private void addFolder(SQLiteDatabase db, File folder, int deviceType) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addFolder(db, f, deviceType);
                continue;
            }
            int type = MediaDef.judgeMediaType(MediaDef.FileType.FILE, f.getName());
            if (!MediaDef.isMediaType(type)) {
                continue;
            }
            ContentValues file = new ContentValues();
            file.put("file_name", f.getName());
            file.put("file_path", f.getAbsolutePath());
            file.put("file_isfile", 1);
            file.put("file_type", type);
            file.put("device_type", deviceType);
            file.put("file_size", f.length());
            file.put("last_time", f.lastModified());
            long fid = db.insert("table_file_all", null, file);

            ContentValues media = new ContentValues();
            media.put("fid", fid);
            media.put("file_path", f.getAbsolutePath());
            media.put("device_type", deviceType);
            media.put("file_type", String.valueOf(type));
            media.put("file_state", 1);
            media.put("last_time", f.lastModified());
            media.put("duration", 0);
            media.put("play_progress", 0);
            String[] tag = tags(f);
            media.put("title", tag != null ? tag[0] : f.getName());
            if (tag != null) {
                media.put("artist", tag[1]);
                media.put("album", tag[2]);
            }
            db.insert(MediaDef.judgeTable(type), null, media);
        }
    }

    /** Title, artist and album as the media framework decodes them, or null when it finds no title. */
    private static String[] tags(File f) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(f.getPath());
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            return title == null ? null : new String[] {title,
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void announce(int state, String path) {
        Intent intent = new Intent(MediaDef.SCANNING_ACTION);
        intent.putExtra(MediaDef.SCANNING_ACTION_EXTRA_SCAN_STATE, state);
        intent.putExtra(MediaDef.SCANNING_ACTION_EXTRA_DEVICE_PATH, path);
        getContext().sendBroadcast(intent);
    }
}
