/*
 * Holds the state shown for one playing audio or video item on top of FileDataBean: position,
 * duration, track, artist and album tags, album art and a set of video detail strings. Every read
 * and write of these fields takes the inherited syncObj lock, so one thread can update the item
 * while another reads it. reset() clears the inherited state first and then blanks these fields,
 * recycling the held album bitmap.
 */
package com.tallenix.android.hkserver.mediaplayer;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

/**
 * Represent a audio or video playing model data
 *
 */
public class AVDataBean extends FileDataBean {
    private static final String TAG = "gxb.AVDataBean";
    /**
     * Position and duration are stored as int; their getters widen them to long.
     */
    private int curPlayTime;
    private int duration;
    private String trackName;
    private String artistName;
    private String albumName;
    private Bitmap mAlbumBitmap;
    /**
     * These start as null and become empty strings after reset(), so readers must handle both
     * values until setVideoID3Info fills them.
     */
    private String mVdName = null;
    private String mVdLastModify = null;
    private String mVdFullPath = null;
    private String mVdSize = null;
    private String mVdEncodeForm = null;
    private String mVdBitrate = null;
    private String mVdAudSample = null;
    private String mVdFrameRate = null;
    private String mVdResolution = null;

    public AVDataBean(MPModeData.FileType type, File file) {
        super(type, file);
    }

    /**
     * Set ID3 information
     */
    public void setID3Info(String track, String artist, String album) {
        synchronized (syncObj) {
            trackName = track;
            artistName = artist;
            albumName = album;
        }
    }

    /**
     * Get track name
     */
    public String getTrack() {
        synchronized (syncObj) {
            return trackName;
        }
    }

    /**
     * Get artist name
     */
    public String getArtist() {
        synchronized (syncObj) {
            return artistName;
        }
    }

    /**
     * Get album name
     */
    public String getAlbum() {
        synchronized (syncObj) {
            return albumName;
        }
    }

    /**
     * Set current play file
     */
    public void setCurPlayFile(File file) {
        // Only forwards to the inherited setPlayFile; no field of this class changes.
        super.setPlayFile(file);
    }

    /**
     * Set current play time
     */
    public void setCurPlayTime(int time) {
        synchronized (syncObj) {
            curPlayTime = time;
        }
    }

    /**
     * Set duration time
     */
    public void setDuration(int time) {
        synchronized (syncObj) {
            duration = time;
        }
    }

    /**
     * Get current play time
     */
    public long getCurPlayTime() {
        synchronized (syncObj) {
            return curPlayTime;
        }
    }

    /**
     * get duration time
     */
    public long getDuration() {
        synchronized (syncObj) {
            return duration;
        }
    }

    /**
     * Recycles the previously held bitmap before storing the new one, so a bitmap must not be used
     * once it has been replaced. Passing null clears the art after recycling the old one. Passing
     * the bitmap already held recycles it and then keeps the recycled object.
     */
    public void setAlbumBitmap(Bitmap bmp) {
        synchronized (syncObj) {
            if (mAlbumBitmap != null && !mAlbumBitmap.isRecycled()) {
                mAlbumBitmap.recycle();
            }
            mAlbumBitmap = bmp;
        }
    }

    /**
     * Returns the held instance, which a later setAlbumBitmap or reset may recycle.
     */
    public Bitmap getAlbumBitmap() {
        synchronized (syncObj) {
            return mAlbumBitmap;
        }
    }

    /**
     * Leaves duration untouched and turns the text fields into empty strings rather than null. The
     * bitmap is recycled and dropped only if it is not already recycled; an already recycled one
     * stays referenced.
     */
    @Override
    public void reset() {
        // Inherited state is cleared first, outside the lock taken below.
        super.reset();

        synchronized (syncObj) {
            curPlayTime = 0;
            trackName = "";
            artistName = "";
            albumName = "";
            if (mAlbumBitmap != null && !mAlbumBitmap.isRecycled()) {
                mAlbumBitmap.recycle();
                mAlbumBitmap = null;
            }
            mVdName = "";
            mVdLastModify = "";
            mVdFullPath = "";
            mVdSize = "";
            mVdEncodeForm = "";
            mVdBitrate = "";
            mVdAudSample = "";
            mVdFrameRate = "";
            mVdResolution = "";
        }
    }

    /**
     * Stores all nine values as given, nulls included, and logs them at verbose level.
     */
    public void setVideoID3Info(String vdName, String vdLastModify,
            String vdFullPath, String vdSize, String vdEncodeForm,
            String vdBitrate, String vdAudSample, String vdFrameRate,
            String vdResolution) {
        synchronized (syncObj) {
            mVdName = vdName;
            mVdLastModify = vdLastModify;
            mVdFullPath = vdFullPath;
            mVdSize = vdSize;
            mVdEncodeForm = vdEncodeForm;
            mVdBitrate = vdBitrate;
            mVdAudSample = vdAudSample;
            mVdFrameRate = vdFrameRate;
            mVdResolution = vdResolution;
            Log.v(TAG,
                    "setVideoID3Info, " + vdName + "," + vdLastModify + ","
                            + vdFullPath + "," + vdSize + "," + vdEncodeForm
                            + "," + vdBitrate + "," + vdAudSample + ","
                            + vdFrameRate + vdResolution);
        }
    }

    public String getVdFileName() {
        synchronized (syncObj) {
            return mVdName;
        }
    }

    public String getVdLastModify() {
        synchronized (syncObj) {
            return mVdLastModify;
        }
    }

    public String getVdFullPath() {
        synchronized (syncObj) {
            return mVdFullPath;
        }
    }

    public String getVdFileSize() {
        synchronized (syncObj) {
            return mVdSize;
        }
    }

    public String getVdEncodeForm() {
        synchronized (syncObj) {
            return mVdEncodeForm;
        }
    }

    public String getVdBitrate() {
        synchronized (syncObj) {
            return mVdBitrate;
        }
    }

    public String getVdAudSample() {
        synchronized (syncObj) {
            return mVdAudSample;
        }
    }

    public String getVdFrameRate() {
        synchronized (syncObj) {
            return mVdFrameRate;
        }
    }

    public String getVdResolution() {
        synchronized (syncObj) {
            return mVdResolution;
        }
    }
}
