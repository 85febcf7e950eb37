// Stand-in for the media framework's cover art: the picture embedded in a file's tags, which Robolectric's MediaMetadataRetriever does not give.
package com.tallenix.android.hkserver.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's retriever (tags, frames) with getEmbeddedPicture: a retriever opened on a file
 * that {@link MediaStorage} wrote with a cover gives that picture's bytes, any other gives null.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaRetriever extends ShadowMediaMetadataRetriever {
    private static final Map<DataSource, byte[]> sPictures = new ConcurrentHashMap<>();

    private DataSource mSource;

    /** The picture embedded in the file at this path; null takes it away. */
    static void setPicture(String path, byte[] picture) {
        if (picture == null) {
            sPictures.remove(DataSource.toDataSource(path));
        } else {
            sPictures.put(DataSource.toDataSource(path), picture);
        }
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        mSource = dataSource;
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return mSource == null ? null : sPictures.get(mSource);
    }
}
