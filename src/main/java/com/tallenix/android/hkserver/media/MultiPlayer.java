package com.tallenix.android.hkserver.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tallenix.android.hkserver.debug.Debug;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class MultiPlayer {
	private static final String TAG = "haoke.Media.MultiPlayer";
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True only between the prepared callback and the next setDataSource, stop, release, reset or
	 * error.
	 */
	private boolean mIsPreared = false;

	/**
	 * Lock taken by start, stop, release, pause, reset and resetDisplay, so the prepared flag and
	 * the player reference change together.
	 */
	private Object syncObj = new Object();
	private Callback mCallback;

	public MultiPlayer(Context home, Callback callback) {
		mContext = home;
		mCallback = callback;
	}

	/**
	 * Only registers the surface callback; the holder is stored, and possibly attached, when
	 * surfaceCreated fires.
	 */
	public void setVideoView(SurfaceView surfaceView) {
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(mSHCallback);
		surfaceView.getContext();
	}

	/**
	 * Returns null before the first setDataSource and after release.
	 */
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Returns true only when the source was set and prepare() completed without an exception. A
	 * missing file reports onFileNotFound and other failures report onIOException, each returning
	 * false; a null path returns false without any callback.
	 */
	public boolean setDataSource(final String path) {
		// Cleared first so the playback controls ignore the player while the new source loads.
		mIsPreared = false;
		if (path == null) {
			return false;
		}

		File f1 = new File(path);
		if (!path.startsWith("content://") && (f1 == null || !f1.exists())) {
			if (mCallback != null) {
				mCallback.onFileNotFound();
			}
			f1 = null;
			return false;
		}

	    // Created lazily on first use, and again after release() has left it null.
	    if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		FileInputStream is = null;
		try {
			// Returns the player to the idle state so a new source can be set whatever it was
			// doing; the prepared listener stays cleared during setup.
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(null);
			if (path.startsWith("content://")) {
				mMediaPlayer.setDataSource(mContext, Uri.parse(path));
			} else {

				File f = new File(path);
				if (f.exists()) {
					is = new FileInputStream(f);
					FileDescriptor fd;
					// The player gets the descriptor of an open stream, which is closed right
					// after setDataSource returns.
					fd = is.getFD();
					mMediaPlayer.setDataSource(fd);
					is.close();
				}
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(preListener);
			// Synchronous prepare; the prepared listener attached just before it is the only place
			// that sets mIsPreared.
			mMediaPlayer.prepare();
		} catch (IOException e) {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception e2) {
					is = null;
				}
			}
			e.printStackTrace();
			if (mCallback != null) {
				mCallback.onIOException();
			}
			return false;
		} catch (IllegalArgumentException e) {
			Debug.e(TAG, "setDataSourceImpl   IllegalArgumentException:" + e);
			if (mCallback != null) {
				mCallback.onIOException();
			}
			return false;
		} catch (IllegalStateException e) {
			Debug.e(TAG, "setDataSourceImpl   IllegalStateException:" + e);
			e.printStackTrace();
			if (mCallback != null) {
				mCallback.onIOException();
			}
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
		// Reached only after a successful prepare, so these four listeners are first attached on
		// the first successful load.
		mMediaPlayer.setOnCompletionListener(completionListener);
		mMediaPlayer.setOnErrorListener(errorListener);
		mMediaPlayer.setOnInfoListener(infoListener);
		mMediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		return true;
	}

	public boolean isPreared() {
		return mIsPreared;
	}

	public boolean isPlaying() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		} else {
			return false;
		}
	}

	/**
	 * Does nothing, and raises no error, until the player is prepared.
	 */
	public void start() {
		Debug.d(TAG, "mp start mMediaPlayer = " + mMediaPlayer + ", mIsPreared: " + mIsPreared);
		synchronized (syncObj) {
			if (mIsPreared) {
				mMediaPlayer.start();
			}
		}
	}

	public void stop() {
		Debug.i(TAG, "mp stop mMediaPlayer = " + mMediaPlayer);
		synchronized (syncObj) {
			mIsPreared = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
		}
	}

	/**
	 * Frees the native player and drops the reference, so duration, position, setVolume and the
	 * session-id methods need a new setDataSource before they can be called again.
	 */
	public void release() {
		Debug.i(TAG, "mp release mMediaPlayer = " + mMediaPlayer);
		synchronized (syncObj) {
			mIsPreared = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	public void pause() {
		Debug.i(TAG, "mp pause");
		synchronized (syncObj) {
			if (mIsPreared) {
				mMediaPlayer.pause();
			}
		}
	}

	/*
	 * reset Mediaplayer to the original state Current state will change to
	 * IDLE.
	 */
	public void reset() {
		Debug.i(TAG, "mp reset");
		synchronized (syncObj) {
			mIsPreared = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			}
		}
	}

	/**
	 * Attaches the current surface holder, or detaches the display when none is held; the surface
	 * callbacks call this.
	 */
	public void resetDisplay() {
		synchronized (syncObj) {
			if (mMediaPlayer != null) {
				if (mSurfaceHolder != null) {
					mMediaPlayer.setDisplay(mSurfaceHolder);
				} else {
					mMediaPlayer.setDisplay(null);
				}
			}
		}
	}

	/**
	 * Needs a player to exist: mMediaPlayer is null before the first setDataSource and after
	 * release.
	 */
	public int duration() {
		return mMediaPlayer.getDuration();
	}

	public int position() {
		return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Only acts while prepared. The target is clamped to 1..duration, then moved back one second
	 * if it is at least one second in and falls in the last second, e.g. duration 185400,
	 * whereto 185100 gives 184100. Returns
	 * the position actually requested, or the input unchanged when not prepared.
	 */
	public int seekTo(int whereto) {
		Debug.d(TAG,"seekTo : " + whereto + " , " + mIsPreared);
		if (mIsPreared) {
			if (whereto < 1) {
			    whereto = 1;
			}
			if (whereto > mMediaPlayer.getDuration()) {
			    whereto = mMediaPlayer.getDuration();
			}
			if (whereto >= 1000 && mMediaPlayer.getDuration() / 1000 == whereto / 1000) {
			    whereto = whereto - 1000;
			}
			Debug.i(TAG,"seekTo  mMediaPlayer.duration:" + mMediaPlayer.getDuration());
			mMediaPlayer.seekTo(whereto);
		} else {
		    Debug.d(TAG, "seekTo, mIsInitialized is false!!");
		}
		
		// Any seek on a prepared, paused player also resumes playback.
		if(isPreared() && !mMediaPlayer.isPlaying()) {
        mMediaPlayer.start();
        }
		return whereto;
	}

	public void setVolume(float vol) {
		mMediaPlayer.setVolume(vol, vol);
	}

	public void setAudioSessionId(int sessionId) {
		mMediaPlayer.setAudioSessionId(sessionId);
	}

	public int getAudioSessionId() {
		return mMediaPlayer.getAudioSessionId();
	}

	/**
	 * Marks the player ready and then tells the callback.
	 */
	MediaPlayer.OnPreparedListener preListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mIsPreared = true;
			if (mCallback != null) {
				mCallback.onPrepare();
			}
		}
	};

	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Debug.i(TAG," onCompletion : " + mSurfaceHolder);
			if (mCallback != null) {
				mCallback.onCompletion();
			}
		}
	};

	/**
	 * Clears the prepared flag for every error. The three listed codes discard the player:
	 * release() nulls it, a fresh MediaPlayer replaces it, and returning true marks the error
	 * handled. Other codes only reset the player and return false, which makes MediaPlayer go on
	 * to call the completion listener, so the callback sees onError followed by onCompletion.
	 */
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Debug.i(TAG, "onError what:" + what + " extra:" + extra);
			mIsPreared = false;
			switch (what) {
			case -38:
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				release();
				// The new instance is idle and has no listeners until the next setDataSource
				// attaches them.
				mMediaPlayer = new MediaPlayer();
				if (mCallback != null) {
					mCallback.onError();
				}
				return true;
			default:
				Debug.i(TAG, "Error: " + what + "," + extra);
				reset();
				if (mCallback != null) {
					mCallback.onError();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Only logs codes 2001 to 2005 under their names; every info event is reported as handled.
	 */
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			Debug.i(TAG, "cbmInfoListener==========what=" + what);
			switch (what) {
			case 2002:
				Debug.i(TAG, "cbmInfoListener MEDIA_INFO_CBM_START");
				break;
			case 2001:
				Debug.i(TAG, "cbmInfoListener MEDIA_INFO_CBM_STOP");
				break;
			case 2003:
				Debug.i(TAG, "cbmInfoListener MEDIA_INFO_CBM_PAUSE");
				break;
			case 2004:
				Debug.i(TAG, "cbmInfoListener MEDIA_INFO_CBM_RESUME");
				break;
			case 2005:
				Debug.i(TAG, "cbmInfoListener MEDIA_INFO_CBM_FORBID");
				break;
			default:
				break;

			}
			return true;
		}
	};

	MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Debug.d(TAG, "onSeekComplete................");
			if (mCallback != null) {
				mCallback.onSeekCompletion();
			}
		}
	};

	/**
	 * Events forwarded to the owner: onPrepare after preparation, onFileNotFound and onIOException
	 * from setDataSource, onError from the error listener, plus completion, seek and surface
	 * lifecycle events.
	 */
	public interface Callback {
		public void onPrepare();

		public void onCompletion();

		public void onSeekCompletion();

		public void onError();

		public void onFileNotFound();

		public void onIOException();

		public void onSurfaceCreated();

		public void onSurfaceDestroyed();
	}

	/**
	 * Keeps mSurfaceHolder in step with the registered view's surface.
	 */
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Debug.d(TAG, "mSHCallback, surfaceChanged");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Debug.d(TAG, "mSHCallback surfaceCreated 111");
			mSurfaceHolder = holder;
			// Only a prepared player gets the display here. An IllegalStateException from the
			// player is logged and ignored so the callback still hears onSurfaceCreated.
			if (isPreared()) {
				try {
					Debug.d(TAG, "mSHCallback surfaceCreated 222");
					resetDisplay();
					Debug.d(TAG, "mSHCallback surfaceCreated 333");
				} catch (IllegalStateException illException) {
					Debug.d(TAG, " IllegalStateException : " + illException);
					// do nothing
				}
			}
			Debug.d(TAG, "mSHCallback surfaceCreated 444");
			if (mCallback != null) {
				mCallback.onSurfaceCreated();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Debug.d(TAG, "mSHCallback, surfaceDestroyed");
			// Cleared before resetDisplay so the player is detached from the surface that is going
			// away.
			mSurfaceHolder = null;
			resetDisplay();
			if (mCallback != null) {
				mCallback.onSurfaceDestroyed();
			}
		}

	};
}
