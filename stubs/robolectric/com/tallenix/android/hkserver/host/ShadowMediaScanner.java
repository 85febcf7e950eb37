// Stand-in for Android's media scanner (the hidden android.media.MediaScanner, which Android 15 keeps only as a class that throws): it records a file in the media provider.
package com.tallenix.android.hkserver.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaFile;
import android.media.MediaMetadataRetriever;
import android.media.MediaScanner;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * scanSingleFile writes the file's row in {@link MediaProviderStandIn} (name, size, time from the
 * file, its kind from its name's extension as Android's scanner finds it, duration as the media
 * framework decodes it, see {@link MediaStorage}) and returns its Uri, an audio or video one for
 * such files.
 */
@Implements(value = MediaScanner.class, isInAndroidSdk = false)
public class ShadowMediaScanner {
    private Context mContext;
    private String mVolume;

    @Implementation
    protected void __constructor__(Context context, String volumeName) {
        mContext = context;
        mVolume = volumeName;
    }

    /** The scanner holds nothing to release. */
    @Implementation
    protected void close() {
    }

    /** The row's Uri, or null when there is no such file. */
    @Implementation
    protected Uri scanSingleFile(String path, String mimeType) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DURATION, duration(path));
        String mime = MediaFile.getMimeTypeForFile(path);
        int type = MediaFile.isAudioMimeType(mime) ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : MediaFile.isVideoMimeType(mime) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        ContentResolver resolver = mContext.getContentResolver();
        Uri files = MediaStore.Files.getContentUri(mVolume);
        String[] args = new String[] {path};
        try (Cursor c = resolver.query(files, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", args, null)) {
            if (c != null && c.moveToFirst()) {
                resolver.update(files, values, MediaStore.MediaColumns.DATA + " = ?", args);
                return kindUri(type, c.getLong(0));
            }
        }
        Uri row = resolver.insert(files, values);
        return row == null ? null : kindUri(type, ContentUris.parseId(row));
    }

    private Uri kindUri(int type, long id) {
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            return MediaStore.Audio.Media.getContentUri(mVolume, id);
        } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            return MediaStore.Video.Media.getContentUri(mVolume, id);
        }
        return MediaStore.Files.getContentUri(mVolume, id);
    }

    private static Long duration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms != null ? Long.valueOf(ms) : null;
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }
}
