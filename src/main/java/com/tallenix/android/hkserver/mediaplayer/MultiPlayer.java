/*
 * Wraps the platform MediaPlayer for the main media playback. It opens a file path or content URI,
 * prepares it asynchronously, and reports prepared, completion, error and open-failure events as
 * numbered messages on HKMPSystem's media handler. setNextDataSource can open a second player and
 * chain it for hand-off, and CompatMediaPlayer emulates that chaining when MediaPlayer lacks
 * setNextMediaPlayer. AtcMediaPlayer carries the vendor calls for playback rate, rear audio output
 * and the rear display, while the surface callbacks attach or detach video output as surfaces come
 * and go. The mIsPreared flag gates stop, seeking and display attachment, so callers open a source
 * and wait for the prepared message before seeking. MySoundPool plays a warning tone a set number
 * of times at a raised stream volume and then puts the old volume back.
 */
package com.tallenix.android.hkserver.mediaplayer;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.autochips.media.AtcMediaPlayer;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.manager.MySurfaceView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * One instance owns the current player, the optional queued next player and the vendor wrapper,
 * and its listener fields are shared by every player it opens.
 */
public class MultiPlayer {
    private static final String TAG = "haoke.media.MultiPlayer";

    /**
     * setDataSource creates a new one if release has nulled this, and the server-died error path
     * swaps in a fresh instance.
     */
    private CompatMediaPlayer mCurrentMediaPlayer;
    /**
     * Opened by setNextDataSource and shares the current player's audio session; it gets no
     * prepared listener, so its readiness leaves mIsPreared untouched.
     */
    private CompatMediaPlayer mNextMediaPlayer;
    /**
     * Bound to the current player at construction; the rate and capability methods rebind it
     * before each call because mCurrentMediaPlayer can be replaced.
     */
    private AtcMediaPlayer mAtcMediaPlayer;

    /**
     * True only from preListener firing until the next stop, reset, release, new data source,
     * error callback or info code 2005.
     */
    private boolean mIsPreared = false;
    private HKMPSystem mMPSystem;
    private SurfaceHolder mSurfaceHolder;

    private Context mContext;
    private Context mRearContext;

    public boolean mSurfaceValid = false;
    /**
     * Reset to 1 on each successful open and changed only when the vendor accepts a new rate in
     * setPlaySpeed.
     */
    private int mPlaybackRate = 1;

    private int mOnErrorCounter = 0;

    /**
     * The display list is captured once here, and resetDisplay later reads its second entry when a
     * surface is attached.
     */
    public MultiPlayer(Context context, HKMPSystem hkMPSystem) {
        mContext = context;
        mMPSystem = hkMPSystem;

        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        mDisplay = mDisplayManager.getDisplays(null);
        mCurrentMediaPlayer = new CompatMediaPlayer();
        mAtcMediaPlayer = new AtcMediaPlayer(mCurrentMediaPlayer);
    }

    public MediaPlayer getMediaPlayer()  {
        return mCurrentMediaPlayer;
    }

    /**
     * The surface is marked valid before its holder exists; mSHCallback then fills mSurfaceHolder
     * when the surface is created, and the view's context is kept in mRearContext.
     */
    public void setVideoView(MySurfaceView videoView) {
        Log.v(TAG, "setVideoView");
        setSurfaceValid(true);
        videoView.getHolder().addCallback(mSHCallback);
        mRearContext = videoView.getContext();
    }

    /**
     * The flag is cleared first, so seekTo and stop treat the player as unprepared until
     * preListener fires for the new source.
     */
    public boolean setDataSource(String path) {
        mIsPreared = false;
        if (mCurrentMediaPlayer == null) {
            mCurrentMediaPlayer = new CompatMediaPlayer();
        }

        return setDataSourceImpl(mCurrentMediaPlayer, path);
    }

    /**
     * Resets the player and opens the path asynchronously; readiness of a player other than the
     * queued next one arrives through preListener.
     * Returns false on null input or failure. IO and argument failures also post 3 or 4 to the
     * media handler, while state failures post nothing. The other listeners are attached only on
     * success.
     */
    private boolean setDataSourceImpl(MediaPlayer player, String path) {
        Log.d(TAG, "setDataSourceImpl, path: " + path + ", player: " + player);
        if (player == null || path == null) {
            return false;
        }

        FileInputStream is = null;
        try {
            // reset returns the player to the idle state so setDataSource is legal whatever state
            // it was in, and clearing the prepared listener keeps a stale callback from the old
            // source from marking this one ready.
            player.reset();
            player.setOnPreparedListener(null);
            // Strings with the content scheme are resolved through the context; anything else is
            // treated as a file path.
            if (path.startsWith("content://")) {
                player.setDataSource(mContext, Uri.parse(path));
            } else {
                File file = new File(path);
                // The stream is opened only to get a descriptor for setDataSource and is closed
                // once that call returns; the catch and finally blocks close it if an exception
                // came first.
                if (file.exists()) {
                    is = new FileInputStream(file);
                    FileDescriptor fd = is.getFD();

                    player.setDataSource(fd);
                    is.close();
                }
            }

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The queued next player gets no prepared listener, so preparing it neither sets
            // mIsPreared nor posts message 1 while the current file is still playing.
            player.setOnPreparedListener(player == mNextMediaPlayer ? null : preListener);
            player.prepareAsync();
        } catch (IOException ex) {
            // An I/O failure closes the stream here before message 3 is posted and false is
            // returned.
            if (is != null) {
                try {
                    is.close();
                    is = null;
                }catch(Exception e) {
                    is = null;
                }
            }

            Log.e(TAG, "setDataSourceImpl   IOException:" + ex);
            ex.printStackTrace();
            mMPSystem.mMediaHandler.sendEmptyMessage(3);
            return false;
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "setDataSourceImpl   IllegalArgumentException:" + ex);
            ex.printStackTrace();
            mMPSystem.mMediaHandler.sendEmptyMessage(4);
            return false;
        } catch (IllegalStateException ex) {
            Log.e(TAG, "setDataSourceImpl   IllegalStateException:" + ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // These steps run only after prepareAsync was accepted; the rate goes back to 1 because a
        // new source starts at normal speed.
        mPlaybackRate = 1;
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setOnTimedTextListener(timeListener);
        Log.d(TAG, "setDataSourceImpl end");
        return true;
    }

    /**
     * The current player is unlinked first so it can never hand off to a player that is about to
     * be released, and a null path only clears the queue.
     */
    public void setNextDataSource(String path) {
        mCurrentMediaPlayer.setNextMediaPlayer(null);
        if (mNextMediaPlayer != null) {
            mNextMediaPlayer.release();
            mNextMediaPlayer = null;
        }
        if (path == null) {
            return;
        }

        mNextMediaPlayer = new CompatMediaPlayer();
        // The next player takes the current audio session so playback after the hand-off keeps the
        // same session.
        mNextMediaPlayer.setAudioSessionId(getAudioSessionId());
        if (setDataSourceImpl(mNextMediaPlayer, path)) {
            // Only a successfully opened player is chained; on failure it is released and nothing
            // is queued.
            mCurrentMediaPlayer.setNextMediaPlayer(mNextMediaPlayer);
        } else {
            // Failed to open next, we'll transition the old fashioned way,
            // which will skip over the faulty file
            mNextMediaPlayer.release();
            mNextMediaPlayer = null;
        }
    }

    public boolean isPreared() {
        return mIsPreared;
    }

    /**
     * No prepared check is made here; callers start only after the prepared message.
     */
    public void start() {
        Log.d(TAG, "mp start");
        mCurrentMediaPlayer.start();
    }

    /**
     * stop is called only while prepared, which keeps it from being issued on an idle or errored
     * player.
     */
    public void stop() {
        Log.i(TAG, "mp stop, mIsPreared: " + mIsPreared);
        if (mIsPreared) {
            mIsPreared = false;
            mCurrentMediaPlayer.stop();
        }
    }

    /**
     * The queued player is released before the current one, and both fields are nulled so
     * setDataSource builds a new current player.
     */
    public void release() {
        Log.i(TAG, "mp release");
        mIsPreared = false;
        if (mNextMediaPlayer != null) {
            mNextMediaPlayer.release();
            mNextMediaPlayer = null;
        }
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.release();
            mCurrentMediaPlayer = null;
        }
    }

    public void pause() {
        Log.i(TAG, "mp pause");
        mCurrentMediaPlayer.pause();
    }

    /**
     * The prepared and completion listeners are removed before reset so a late callback from the
     * old source can't mark it ready or post message 0; a reset refused in the current state is
     * only logged.
     */
    public void reset() {
        Log.i(TAG, "mp reset");
        mIsPreared = false;
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.setOnPreparedListener(null);
            mCurrentMediaPlayer.setOnCompletionListener(null);
            try {
                mCurrentMediaPlayer.reset();
            }catch(IllegalStateException e) {
                Log.e(TAG, "reset error");
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        if (mCurrentMediaPlayer != null) {
            return mCurrentMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Nothing is changed while the back-car check asks to notify; otherwise a live holder is
     * attached, and a null holder detaches the video output.
     */
    public void resetDisplay() {
        Log.v(TAG, "resetDisplay");
        if (HkMain.getInstance().getAtcBackCar().needNotifyArm2()) {
            Log.v(TAG, "resetDisplay, return");
            return;
        }
        try {
            if (mSurfaceHolder != null) {
                mCurrentMediaPlayer.setDisplay(mSurfaceHolder);
                showHideRearSurface(mDisplay[1], true);
            } else {
                mCurrentMediaPlayer.setDisplay(null);
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "resetDisplay, IllegalStateException: " + e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "resetDisplay, Exception: " + e);
            e.printStackTrace();
        }
    }

    public int duration() {
        return mCurrentMediaPlayer.getDuration();
    }

    public int position() {
        return mCurrentMediaPlayer.getCurrentPosition();
    }

    public int getVideoWidth() {
        return mCurrentMediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mCurrentMediaPlayer.getVideoHeight();
    }

    /**
     * After seeking, a prepared but paused player is started when restart is set, and listener
     * code 19 reports 1 if it is now playing, else 0.
     */
    public void seekTo(long whereto, boolean restart) {
        seekTo(whereto);
        if (restart) {
            if (isPreared() && !mCurrentMediaPlayer.isPlaying()) {
                mCurrentMediaPlayer.start();
                HKMPSystem.self.doListener(19, isPlaying() ? 1 : 0);
            }
        }
    }

    /**
     * The target is clamped to 1..duration and then pulled back one second when it falls in the
     * last second. For example, with duration 125400 a target of 200000 becomes 125400 and then
     * 124400, and a target of 0 becomes 1; with duration 800 a target of 500 becomes max(1, -500)
     * = 1.
     */
    public long seekTo(long whereto) {
        if (mIsPreared) {
            if (whereto < 1) {
                whereto = 1;
            }
            if (whereto > mCurrentMediaPlayer.getDuration()) {
                whereto = mCurrentMediaPlayer.getDuration();
            }
            // keep the target out of the file's last second
            if (mCurrentMediaPlayer.getDuration()/1000 == whereto/1000) {
                whereto = Math.max(1, whereto - 1000);
            }
            Log.i(TAG, "seekTo: " + whereto + ", duration:" + mCurrentMediaPlayer.getDuration());

            mCurrentMediaPlayer.seekTo((int)whereto);
        } else {
            Log.d(TAG, "seekTo, mIsInitialized is false!!");
        }
        // Returns the adjusted target when prepared, and the unchanged input when not.
        return whereto;
    }

    public void setVolume(float vol) {
        mCurrentMediaPlayer.setVolume(vol, vol);
    }

    public void setAudioSessionId(int sessionId) {
        mCurrentMediaPlayer.setAudioSessionId(sessionId);
    }

    /**
     * Returns 0 when the player refuses the query in its current state, and that value is what
     * setNextDataSource hands to the next player.
     */
    public int getAudioSessionId() {
        int ret = 0;
        try {
            ret = mCurrentMediaPlayer.getAudioSessionId();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getPlaySpeed()
    {
        return mPlaybackRate;
    }

    /**
     * Returns 0 when the vendor accepts the rate and -1 otherwise; on rejection mPlaybackRate
     * keeps its old value.
     */
    public int setPlaySpeed(int speed) {
        int ret = -1;
        mAtcMediaPlayer.setMediaPlayer(mCurrentMediaPlayer);
        boolean rt = mAtcMediaPlayer.setPlaybackRateAsync(speed);
        Log.d(TAG, "vvvvvv===========set speed="+speed +"==ret="+ rt);
        if (rt)
        {
            ret = 0;
            mPlaybackRate = speed;
        }
        return ret;
    }

    /**
     * Passes output id 2 to the vendor wrapper, the same id closeRearAudio uses.
     */
    public void openRearAudio()
    {
            Log.d(TAG, "openRearAudio============enter");
            mAtcMediaPlayer.openAudioOutput(2);
            Log.d(TAG, "openRearAudio============leave");
    }

    public void closeRearAudio()
    {
            Log.d(TAG, "closeAudioOutput============enter");
            mAtcMediaPlayer.closeAudioOutput(2);
            Log.d(TAG, "closeAudioOutput============leave");
    }

    /**
     * Returns {forward max, rewind max}, with the rewind rate made positive and both values
     * floored at 1. For example, vendor values 16 and -8 give {16, 8}, a forward value of 0 gives
     * 1, and any exception leaves {1, 1}.
     */
    public int[] getSupportedMaxRate()
    {
        int rt[] = new int[2];
        rt[0] = 1;
        rt[1] = 1;

        if (null != mCurrentMediaPlayer)
        {
            try {
                mAtcMediaPlayer.setMediaPlayer(mCurrentMediaPlayer);
                int ffrate = mAtcMediaPlayer.getFFMaxRate();
                int fbrate = mAtcMediaPlayer.getRWMaxRate();
                Log.d(TAG, "vvvvvv===========get MaxRate="+ffrate +"==ret="+ fbrate);
                rt[0] = ffrate;
                rt[1] = Math.abs(fbrate);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (rt[0] <1)
                rt[0] = 1;
            if (rt[1] < 1)
                rt[1] = 1;

            return rt;
        }
        else
        {
            return rt;
        }
    }

    /**
     * Returns 0 when no current player exists, otherwise the vendor capability value for the
     * rebound wrapper.
     */
    public int getCapability()
    {
        if (null != mCurrentMediaPlayer)
        {
            mAtcMediaPlayer.setMediaPlayer(mCurrentMediaPlayer);
            return mAtcMediaPlayer.getMediaCapability();
        }
        else
            return 0;
    }

    public void setSurfaceValid(boolean valid) {
        Log.v(TAG, "setSurfaceValid, valid: " + valid);
        mSurfaceValid = valid;
    }

    public boolean IsSurfaceValid() {
        return mSurfaceValid;
    }

    FilePlayer mFilePlayer = null;
    MySoundPool mySoundPool = null;
    /**
     * Only one MySoundPool is kept; later calls replace its path and count and restart the tone
     * through play.
     */
    public void createPlayThread(String filePath, int stream, int cnt) {
        Log.v(TAG, "createPlayThread, filePath: " + filePath + ", cnt: " + cnt);

        if (mySoundPool == null) {
            mySoundPool = new MySoundPool(filePath, stream, cnt);
        } else {
            mySoundPool.setPlayParam(filePath, stream, cnt);
        }
        mySoundPool.play();
    }

    /**
     * Plays one sound file through SoundPool mCnt times on the ring stream, raising that stream's
     * volume to mVol and putting the saved volume back when the end message fires.
     */
    private class MySoundPool {
        SoundPool mSoundPool = null;
        String mFilePath = "";
        int mSoundID = 0;
        int mCnt = 0;
        /**
         * Used both as the stream volume index set at play start and as the play volume handed to
         * SoundPool.
         */
        int mVol = 18;
        /**
         * Holds the stream volume saved at play start so MSG_PLAY_END can put it back.
         */
        int mOldVol = 10;
        int mStream = AudioManager.STREAM_RING;
        AudioManager mAudioManager;

        /**
         * Message codes for this class's own handler, which sequences start and end of the tone.
         */
        final int MSG_PLAY_END = 100;
        final int MSG_PLAY_START = 101;

        public MySoundPool(String filePath, int stream, int cnt) {
            mFilePath = filePath;
            mCnt = cnt;
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        public void setPlayParam(String filePath, int stream, int cnt) {
            mFilePath = filePath;
            mCnt = cnt;
        }

        /**
         * A previous pool is torn down and listener code 31 reports 0 first, then a fresh
         * single-stream pool is built; load is asynchronous, so playback starts from
         * onLoadComplete rather than here.
         */
        public void play() {
            Log.v(TAG, "MySoundPool::play, mSoundPool: " + mSoundPool + ", mSoundID: " + mSoundID + ", mFilePath: " + mFilePath);
            if (mSoundPool != null) {
                mMPSystem.doListener(31, 0);
                if (mSoundID != 0) {
                    mSoundPool.unload(mSoundID);
                    mSoundPool.stop(mSoundID);
                    mSoundPool.release();
                    mSoundID = 0;
                }
                mSoundPool = null;
            }

            mSoundPool = new SoundPool(1, mStream, 0);

            if (mSoundPool != null) {
                Log.v(TAG, "MySoundPool::play, load file");
                mSoundPool.setOnLoadCompleteListener(mSoundPoolListener);
                mSoundID = mSoundPool.load(mFilePath, 0);
            }
        }

        /**
         * Only a successful load (status 0) reports 31 with 1 and schedules the start 1500 ms
         * later; any pending start is removed first, so rapid calls give one start.
         */
        private SoundPool.OnLoadCompleteListener mSoundPoolListener = new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
            {
                Log.v(TAG, "MySoundPool::onLoadComplete:" + status);
                if (0 == status) {
                    mMPSystem.doListener(31, 1);
                    handler.removeMessages(MSG_PLAY_START);
                    handler.sendEmptyMessageDelayed(MSG_PLAY_START, 1500);
                }
            }
        };

        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PLAY_START:
                    {
                        // Whether an end was already pending is read before removing it, since
                        // that decides below whether the current volume may be saved.
                        boolean endPending = handler.hasMessages(MSG_PLAY_END);
                        handler.removeMessages(MSG_PLAY_END);
                        // The end is rescheduled so a restart extends the tone instead of cutting
                        // it short; mCnt 3 gives (3 + 1) * 1000 = 4000 ms.
                        handler.sendEmptyMessageDelayed(MSG_PLAY_END, (mCnt + 1) * 1000);
                        if (mAudioManager != null) {
                            // The current volume is saved just before raising it, unless an earlier
                            // play is still waiting for its end, so MSG_PLAY_END can put it back.
                            if (!endPending) {
                                mOldVol = mAudioManager.getStreamVolume(mStream);
                            }
                            mAudioManager.setStreamVolume(mStream, mVol, 0);
                        }
                        Log.i(TAG, "start play warn");
                        // SoundPool counts repeats after the first play, so mCnt 3 plays three
                        // times. An mCnt of 0 gives -1, which SoundPool loops until MSG_PLAY_END.
                        mSoundPool.play(mSoundID, mVol, mVol, 0, mCnt - 1, 1.0F);

                        break;
                    }
                    // autoPause pauses every active stream of the pool, then listener code 31
                    // reports 0 and the saved volume is restored.
                    case MSG_PLAY_END:
                    {
                        Log.i(TAG, "end play warn");
                        mSoundPool.autoPause();
                        mMPSystem.doListener(31, 0);
                        if (mAudioManager != null) {
                            mAudioManager.setStreamVolume(mStream, mOldVol, 0);
                        }
                        break;
                    }
                }
            }
        };

    }

    /**
     * Plays a file through a MediaPlayer mCnt times on the ring stream, preparing synchronously
     * and restoring the saved stream volume when the count runs out or an error is reported.
     */
    private class FilePlayer {
        String mFilePath = "";
        int mStream = AudioManager.STREAM_RING;
        int mCnt = 0;
        int mVol = 5;
        int mOldVol = 15;
        MediaPlayer mMediaPlayer = null;
        AudioManager audioManager = null;
        /**
         * The handler replays the file when it receives this message code.
         */
        static final int MSG_PLAY_MEDIA_FILE = 10;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.v(TAG, "FilePlayer::MSG_PLAY_MEDIA_FILE11");
                switch (msg.what) {
                    case MSG_PLAY_MEDIA_FILE:
                        Log.v(TAG, "FilePlayer::MSG_PLAY_MEDIA_FILE333");
                        playMediaFile();
                        break;
                }
            }
        };


        public FilePlayer(String filePath, int stream, int cnt) {
            mFilePath = filePath;
            mCnt = cnt;
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        public void setPlayParam(String filePath, int stream, int cnt) {
            mFilePath = filePath;
            mCnt = cnt;
        }

        /**
         * The player is created lazily and the stream volume is saved before playback so
         * completion and error handling can restore it.
         */
        public void play() {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }

            mOldVol = audioManager.getStreamVolume(mStream);

            playMediaFile();
            Log.v(TAG, "FilePlayer::play()");
        }

        /**
         * Returns at once for a null path; otherwise the player is stopped and reset before the
         * new source is set, and prepare blocks until the file is ready.
         */
        public void playMediaFile() {
            Log.v(TAG, "FilePlayer::playMediaFile");
            if (mFilePath == null) {
                return;
            }

            try {
                Log.v(TAG, "playMediaFile111");
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setDataSource(mFilePath);
                mMediaPlayer.setAudioStreamType(mStream);
                Log.v(TAG, "playMediaFile222");
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            Log.v(TAG, "FilePlayer::onPrepared");
                            mMPSystem.doListener(31, 1);
                            mMediaPlayer.start();
                        }
                });
                mMediaPlayer.prepare();
                Log.v(TAG, "playMediaFile333");


                // The completion listener is attached after prepare returns, and it counts down
                // the remaining plays.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp)
                    {
                        try
                        {
                            // mCnt 3 plays three times: completions leave 2 and 1, which restart,
                            // then 0, which stops, reports 31 with 0 and restores the volume. An
                            // mCnt of 0 or 1 plays once.
                            mCnt--;
                            if (mCnt > 0) {
                                mMediaPlayer.start();
                                Log.v(TAG, "FilePlayer::onCompletion, play again");
                            } else {
                                mMediaPlayer.stop();
                                mMPSystem.doListener(31, 0);
                                audioManager.setStreamVolume(mStream, mOldVol, 0);
                            }
                        }
                        catch (IllegalStateException ex)
                        {
                            Log.w(TAG, "MediaPlayer IllegalStateException: " + ex);
                        }
                    }
                });

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the count drops and the volume is restored here instead.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        try
                        {
                                mCnt--;
                                mMediaPlayer.stop();
                                mMPSystem.doListener(31, 0);
                                audioManager.setStreamVolume(mStream, mOldVol, 0);
                            }
                        catch (IllegalStateException ex)
                        {
                            Log.w(TAG, "222 MediaPlayer IllegalStateException: " + ex);
                        }
                        return true;
                    }
                });

            } catch (IOException ex) {
                ex.printStackTrace();
                mCnt--;
                Log.w(TAG, "MediaPlayer IOException: " + ex);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                mCnt--;
                Log.w(TAG, "333 MediaPlayer IllegalArgumentException: " + ex);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                mCnt--;
                Log.w(TAG, "444 MediaPlayer IllegalStateException: " + ex);
            }
        }
    }

    /**
     * The flag is set before checkSeek runs, so any seekTo reached from it finds the player
     * prepared; message 1 is posted before that call.
     */
    MediaPlayer.OnPreparedListener preListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            mIsPreared = true;

            Log.i(TAG, "**onPrepared send HKMPSystem.PLAY_PREPARED");
            mMPSystem.mMediaHandler.sendEmptyMessage(1);

            mMPSystem.checkSeek();
        }
    };

    MediaPlayer.OnTimedTextListener timeListener = new MediaPlayer.OnTimedTextListener() {

        @Override
        public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
            Log.v("yyp", "onTimedText, position: " + mediaPlayer.getCurrentPosition());
        }
    };

    /**
     * Completion clears the error counter and posts message 0 to the media handler.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mOnErrorCounter = 0;
            mMPSystem.mMediaHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Any error clears mIsPreared and posts message 2. A server-died error replaces the current
     * player with a new one, which gets its listeners only at the next setDataSource, and returns
     * true.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "onError what:" + what+" extra:"+extra);
            mIsPreared = false;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Log.d(TAG, "MEDIA_ERROR_SERVER_DIED");
                    mCurrentMediaPlayer.release();
                    mCurrentMediaPlayer = new CompatMediaPlayer();
                    mMPSystem.mMediaHandler.sendEmptyMessage(2);
                    return true;
                default:
                    Log.i(TAG, "Error: " + what + "," + extra);
                    mMPSystem.mMediaHandler.sendEmptyMessage(2);
                    // For other errors reset clears the completion listener before the false
                    // return lets MediaPlayer look for one, so in non-compat mode no message 0
                    // follows the error.
                    reset();
                    return false;
            }
        }
    };

    /**
     * Codes 2001, 2004 and 2005 change state, 2002 and 2003 only log, and all codes are reported
     * as handled.
     */
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "cbmInfoListener==========what="+what);
            switch (what)
            {
                case 2001:
                    Log.d(TAG, "cbmInfoListener==========MEDIA_INFO_CBM_STOP=");
                    // During a call, the resume request for 2001 goes through setNeedResumeVideo
                    // when no surface holder exists and is written directly to mResumeVideo when
                    // one does.
                    if (mMPSystem.isBtCalling()) {
                        Log.i(TAG, "cbmInfoListener, MEDIA_INFO_CBM_STOP, set mResumeVideo true");
                        if (mSurfaceHolder == null) {
                            mMPSystem.setNeedResumeVideo(true);
                        } else {
                            mMPSystem.mResumeVideo = true;
                        }
                    }
                    break;
                case 2002:
                    Log.d(TAG, "cbmInfoListener==========MEDIA_INFO_CBM_START=");
                    break;
                case 2003:
                    Log.d(TAG, "cbmInfoListener==========MEDIA_INFO_CBM_PAUSE=");
                    break;
                case 2004: {
                    Log.d(TAG, "cbmInfoListener==========MEDIA_INFO_CBM_RESUME=");
                    // Code 2004 posts message 164 through the media handler getter.
                    mMPSystem.getMediaHandler().sendEmptyMessage(164);
                    break;
                }
                case 2005: {
                    Log.d(TAG, "cbmInfoListener==========MEDIA_INFO_CBM_FORBID=");
                    // Code 2005 marks the player unprepared, so stop and seekTo do nothing until a
                    // new prepare, and raises HKMPSystem's forbid flag.
                    mIsPreared = false;
                    mMPSystem.setCbmForbidFlag(true);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * When a seek finishes, HKMPSystem re-reads the play position.
     */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer arg0) {
            Log.d(TAG, "onSeekComplete................");
            mMPSystem.readPlayPosition();
        }
    };

    public AtcMediaPlayer.MediaInfo getMediaInfo() {
        return AtcMediaPlayer.getMediaInfo(mCurrentMediaPlayer);
    }

    /**
     * The position argument is in milliseconds and is converted to microseconds for the retriever,
     * so 5000 becomes 5000000; a bad path returns null and the retriever is released in every
     * case.
     */
    public Bitmap getFrameAtTime(String path, int postion) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return mmr.getFrameAtTime(postion * 1000L);
        }catch(IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final int DISPLAY_MIN_MUN = 2;
    private Display mDisplay[] = null;
    private DisplayManager mDisplayManager = null;

    private MediaRear  mMediaRearShow;
    /**
     * Tracks the main video surface: created stores the holder and attaches it if a source is
     * prepared, and destroyed detaches output and marks the surface invalid.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
            Log.d(TAG, "mSHCallback, surfaceChanged");
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated, isNeedResumeVideo(): " + HKMPSystem.self.isNeedResumeVideo());
            mSurfaceHolder = holder;
            setSurfaceValid(true);
            if (isPreared()) {
                resetDisplay();
            }
        }

        public void surfaceDestroyed(SurfaceHolder arg0) {
            Log.d(TAG, "mSHCallback, surfaceDestroyed, isPlaying(): " + isPlaying() +
                    ", mResumeVideo: " + HKMPSystem.self.mResumeVideo);

            // The holder is cleared before resetDisplay so that call takes its setDisplay(null)
            // branch and detaches the output from the dying surface.
            mSurfaceHolder = null;

            resetDisplay();
            if ( IsSurfaceValid() )
                setSurfaceValid(false);
        }
    };

    /**
     * Paints the surface opaque black; any failure, including a null canvas, is logged, and the
     * canvas is posted only if it was locked.
     */
    private void fillBlack(SurfaceHolder holder) {
        if (holder == null) {
            return;
        }

        Canvas c = null;
        try {
            c = holder.lockCanvas();
            c.drawARGB(255, 0, 0, 0);
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        }
    }

    private void showHideRearSurface(Display display, boolean bShow) {
    }

    /**
     * A Presentation on another display that hosts a full-size SurfaceView whose holder lifecycle
     * drives mRearSHCallback.
     */
    private final class MediaRear extends Presentation {
        public MediaRear(Context outerContext, Display display) {
            super(outerContext, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Log.d(TAG, "MediaRear onCreate");
            super.onCreate(savedInstanceState);

            FrameLayout l = new FrameLayout(getContext());
            SurfaceView rearVideoView = new SurfaceView(getContext());

            l.addView(rearVideoView);
            setContentView(l);
            rearVideoView.getHolder().addCallback(mRearSHCallback);
        }
    }


    /**
     * Routes video to the rear surface through the vendor call when that surface is created and a
     * source is prepared, and clears the rear display when it is destroyed.
     */
    SurfaceHolder.Callback mRearSHCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "*** surfaceChanged holder:" + holder + " w:" + w + " h:" + h);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceCreated holder:" + holder);
            // The surface's pixel format is set before the rear display is attached to this
            // holder.
            holder.setFormat(0x32315659);
            if (isPreared()) {
                AtcMediaPlayer.setRearDisplay(getMediaPlayer(), holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            Log.d(TAG, "mRearSHCallback surfaceDestroyed...");
            AtcMediaPlayer.setRearDisplay(getMediaPlayer(), null);
        }
    };

    /**
     * Detects through reflection whether MediaPlayer has setNextMediaPlayer. If it does, chaining
     * and completion calls go to the platform; if not, this player registers itself as its own
     * completion listener, keeps the caller's listener in mCompletion and starts mNextPlayer
     * itself on completion.
     */
    class CompatMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {
        private boolean mCompatMode = true;
        private MediaPlayer mNextPlayer;
        private OnCompletionListener mCompletion;

        public CompatMediaPlayer() {
            try {
                MediaPlayer.class.getMethod("setNextMediaPlayer", MediaPlayer.class);
                mCompatMode = false;
            } catch (NoSuchMethodException e) {
                mCompatMode = true;
                // super is called because this class's own setOnCompletionListener would only
                // store the listener in compat mode.
                super.setOnCompletionListener(this);
            }
        }

        @Override
        public void setNextMediaPlayer(MediaPlayer next) {
            if (mCompatMode) {
                mNextPlayer = next;
            } else {
                super.setNextMediaPlayer(next);
            }
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            if (mCompatMode) {
                mCompletion = listener;
            } else {
                super.setOnCompletionListener(listener);
            }
        }

        /**
         * Runs only in compat mode, the only case where this object is registered; the next player
         * is started before the caller's listener hears of the completion.
         */
        @Override public void onCompletion(MediaPlayer mp) {
            if (mNextPlayer != null) {
                // try to fall back to the next player
                mNextPlayer.start();
            }
            mCompletion.onCompletion(this);
        }
    }
}
