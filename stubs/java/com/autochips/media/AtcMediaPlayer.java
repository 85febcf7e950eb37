// Stand-in for the head unit's vendor SDK media player extension, and the members its Android adds to MediaPlayer (MediaInfo, getMediaInfo, setRearDisplay).
package com.autochips.media;

import android.media.MediaPlayer;
import android.os.PersistableBundle;
import android.view.SurfaceHolder;

import java.util.Map;
import java.util.WeakHashMap;

public class AtcMediaPlayer {

    /** What the vendor MediaPlayer reports about the open media. */
    public static class MediaInfo {
        public String videoMimeType;
        public String audioMimeType;
        public int videoBitRate;
        public int audioSampleRate;
        public float videoFrameRate;
    }

    // the host player plays forward only, up to the speed its audio track allows
    private static final int FF_MAX_RATE = 8;
    private static final int RW_MAX_RATE = 0;
    private static final int CAP_FAST_FORWARD = 1;
    private static final int CAP_REWIND = 2;

    // the vendor player's second (rear) video output, per player
    private static final Map<MediaPlayer, SurfaceHolder> sRearDisplays =
            new WeakHashMap<MediaPlayer, SurfaceHolder>();

    private MediaPlayer mPlayer;
    private int mRate = 1;
    // bit n set while audio output n is open (2 = rear)
    private int mAudioOutputs = 0;

    public AtcMediaPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    public void setMediaPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    /** Plays at rate times normal speed; false when the rate is out of range or the player refuses it. */
    public boolean setPlaybackRateAsync(int rate) {
        if (mPlayer == null || rate < 1 || rate > getFFMaxRate()) {
            return false;
        }
        try {
            mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(rate));
        } catch (RuntimeException e) {
            return false;
        }
        mRate = rate;
        return true;
    }

    public void openAudioOutput(int output) {
        mAudioOutputs |= 1 << output;
    }

    public void closeAudioOutput(int output) {
        mAudioOutputs &= ~(1 << output);
    }

    public int getFFMaxRate() {
        return FF_MAX_RATE;
    }

    /** Negative for rewind; 0 when the player cannot rewind. */
    public int getRWMaxRate() {
        return RW_MAX_RATE;
    }

    public int getMediaCapability() {
        int cap = 0;
        if (getFFMaxRate() > 1) {
            cap |= CAP_FAST_FORWARD;
        }
        if (getRWMaxRate() < -1) {
            cap |= CAP_REWIND;
        }
        return cap;
    }

    /** The vendor MediaPlayer.getMediaInfo(): null when the player has nothing to report. */
    public static MediaInfo getMediaInfo(MediaPlayer player) {
        PersistableBundle metrics = player.getMetrics();
        if (metrics == null) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        info.videoMimeType = metrics.getString(MediaPlayer.MetricsConstants.MIME_TYPE_VIDEO);
        info.audioMimeType = metrics.getString(MediaPlayer.MetricsConstants.MIME_TYPE_AUDIO);
        int frames = metrics.getInt(MediaPlayer.MetricsConstants.FRAMES);
        long durationMs = metrics.getLong(MediaPlayer.MetricsConstants.DURATION);
        if (durationMs > 0) {
            info.videoFrameRate = frames * 1000f / durationMs;
        }
        return info;
    }

    /** The vendor MediaPlayer.setRearDisplay(SurfaceHolder): null detaches. */
    public static void setRearDisplay(MediaPlayer player, SurfaceHolder holder) {
        synchronized (sRearDisplays) {
            if (holder == null) {
                sRearDisplays.remove(player);
            } else {
                sRearDisplays.put(player, holder);
            }
        }
    }
}
