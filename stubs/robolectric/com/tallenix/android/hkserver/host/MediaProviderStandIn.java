// Stand-in for Android's media provider (authority media): the files its scanner has recorded, kept in an in-memory database.
package com.tallenix.android.hkserver.host;

import android.net.Uri;

import java.util.List;

/**
 * Register with Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY).
 * {@link ShadowMediaScanner} writes content://media/&lt;volume&gt;/file; its audio/media and
 * video/media are the audio and video files among them (read only). An id at the end is not read.
 */
public class MediaProviderStandIn extends SqlProviderStandIn {
    @Override
    public boolean onCreate() {
        super.onCreate();
        mDb.execSQL("create table files(_id integer primary key autoincrement, _data text, _display_name text,"
                + " _size integer, date_modified integer, mime_type text, media_type integer, duration integer,"
                + " resolution text)");
        mDb.execSQL("create view audio as select * from files where media_type = 2");
        mDb.execSQL("create view video as select * from files where media_type = 3");
        return true;
    }

    @Override
    protected String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2 && segments.get(1).equals("file")) {
            return "files";
        } else if (segments.size() >= 3 && segments.get(2).equals("media")
                && (segments.get(1).equals("audio") || segments.get(1).equals("video"))) {
            return segments.get(1);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
