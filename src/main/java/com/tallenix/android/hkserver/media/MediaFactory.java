/*
 * Lazily creates and caches one Media per kind (audio, video, image), so each getter returns the
 * same IMedia on every call, and only the context from the first call for that kind is used.
 */
package com.tallenix.android.hkserver.media;

import android.content.Context;

public class MediaFactory {
    private static IMedia mAudio = null;
    private static IMedia mVideo = null;
    private static IMedia mPicture = null;

    public static IMedia getAudioInstance(Context context) {
        if (mAudio == null) {
            mAudio = new Media(context, MediaDef.FileType.AUDIO);
        }

        return mAudio;
    }

    public static IMedia getVideoInstance(Context context) {
        if (mVideo == null) {
            mVideo = new Media(context, MediaDef.FileType.VIDEO);
        }

        return mVideo;
    }

    public static IMedia getPictureInstance(Context context) {
        if (mPicture == null) {
            mPicture = new Media(context, MediaDef.FileType.IMAGE);
        }

        return mPicture;
    }
}
