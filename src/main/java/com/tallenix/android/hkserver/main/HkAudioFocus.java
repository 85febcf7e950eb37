/*
 * Arbitrates Android audio focus for the server's audio sources, using one current source number
 * and one focus state. requestAudioFocus(int) decides for each source whether to request or
 * abandon platform focus and whether HkMain should resume playback. The platform listener updates
 * the same state and resumes, pauses or releases when focus changes. Playback commands reach
 * HkMain.audioFocusPlay through playControl, so setHkMain must be called before any request made
 * in single-focus mode.
 */
package com.tallenix.android.hkserver.main;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

public class HkAudioFocus {

	private final static String TAG = "haoke.HkAudioFocus.yyp";

	private static HkAudioFocus mSelf = null; // 单键

	private HkMain mHkMain = null;
	private Context mContext = null; // 环境引用

	private AudioManager mAudioManager = null; // 音效管理器
	/**
	 * Holds the last focus value granted or reported by the platform. It starts as a loss, so the
	 * first request always asks the platform for focus.
	 */
	private int mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS; // 音效焦点
	/**
	 * Starts at 254, so any other source passed in counts as a switch and is stored.
	 */
	private int mCurSource = 254;

	private boolean mIsPlaying = false;

	/**
	 * When false, requests and releases for source 100 are ignored, and a Bluetooth call does not
	 * switch to the transient request.
	 */
	public static boolean mUseOneAudioFocus = true;

	/** 构造函数 */
	protected HkAudioFocus(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/** 获取单例对象 */
	public static HkAudioFocus getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new HkAudioFocus(context);
		}
		return mSelf;
	}

	public void setHkMain(HkMain hkMain) {
		mHkMain = hkMain;
	}

	synchronized public void requestAudioFocus(int source) {
		Log.d(TAG, "requestAudioFocus, source: " + source + ", mCurSource: "
				+ mCurSource);
		// Power state 6, which the log labels power-off, blocks every request.
		if (mHkMain != null
				&& mHkMain.getPowerState() == 6) {
			Log.w(TAG, "requestAudioFocus, BD_POWER_OFF return!!!");
			return;
		}

		// In single-focus mode, source 100 first abandons focus held for another source, so the
		// switch branch below requests it afresh.
		if (source == 100) {
			if (mUseOneAudioFocus == false) {
				// 不使用 1 个 audio focus
				return;
			}

			if (mCurSource != source) {
				if (hasAudioFocus() == true) { // releaseAudioFocus
					requestAudioFocus(false);
				}
			}
		}

		// Same source: focus is requested again only if it was lost. Playback resumes then, except
		// for sources 100 and 97.
		if (mCurSource == source) {
			if (hasAudioFocus() == false) {
				requestAudioFocus(true);

				// 播放
				if (source != 100
						&& source != 97) {
					playControl(0);
				}
			} else {
				// For the three listed project IDs only, a repeat request from source 0 or 22
				// while focus is held still resumes playback.
				if (Custom.getInstance().getProjectID().equals("BD6023")
						|| Custom.getInstance().getProjectID()
								.equals("BD6028")
						|| Custom.getInstance().getProjectID()
								.equals("BD6029")) {
					if (mCurSource == 0||mCurSource == 22) {
						playControl(0);
					}
				}
			}
		} else {
			// Example: the current source is 5 and focus is held. Request(100) abandons focus,
			// requests it again and stores 100. A following request(5) finds focus held, sends
			// playControl(0) because the previous source was 100, and stores 5.
			if (hasAudioFocus() == false) {
				requestAudioFocus(true);
			}
			if (mUseOneAudioFocus) {
				if (100 == mCurSource) {
					playControl(0);
				}
			}
			mCurSource = source;
		}
	}

	/**
	 * Only source 100 in single-focus mode releases focus. Other sources keep it until another
	 * request or the listener changes it.
	 */
	public void releaseAudioFocus(int source) {
		if (mUseOneAudioFocus == true && source == 100) {
			requestAudioFocus(false);
		}
	}

	public boolean hasAudioFocus(int source) {
		// True only when the asked source is the current one and the state counts as held.
		if (mCurSource == source && hasAudioFocus() == true) {
			return true;
		}
		return false;
	}

	void requestAudioFocus(boolean request) {
		Log.i(TAG, "requestAudioFocus request:" + request);
		if (mAudioManager == null) {
			Log.e(TAG, "mAudioManager== null");
			return;
		}

		if (request == true) {
			int result = 0;
			int duration = AudioManager.AUDIOFOCUS_GAIN;
			int streamType = AudioManager.STREAM_MUSIC;

			// During a Bluetooth call, any held focus is dropped, and a transient request on
			// stream type 13 replaces the normal music request.
			if (mUseOneAudioFocus == true) {
				if (mHkMain.btIsCalling()) {
					Log.d(TAG, "requestAudioFocus, request RDS stream");
					if (hasAudioFocus()) {
						requestAudioFocus(false);
					}
					duration = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
					streamType = 13;
				}
			}

			result = mAudioManager.requestAudioFocus(mAudioFocusListener,
					streamType, duration);

			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.i(TAG, "requestAudioFocus AUDIOFOCUS_REQUEST_GRANTED");
				// The requested duration is stored as the state; both possible values count as
				// held in hasAudioFocus. A failed request leaves the state unchanged.
				mAudioFocusState = duration;

				handleRequestFocusResult(true);
			} else {
				Log.e(TAG, "requestAudioFocus failed");
			}
		} else {
			// Playback is told to stop with code 2 before focus is abandoned.
			playControl(2);

			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
		}
	}

	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// 永久的获得音频焦点
				Log.i(TAG, "AUDIOFOCUS_GAIN");
				mAudioFocusState = focusChange;
				playControl(0);
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				// 永久性的失去音频焦点（长期失去音频焦点）
				Log.i(TAG, "AUDIOFOCUS_LOSS");
				mAudioFocusState = focusChange;
				// During a Bluetooth call in single-focus mode, a loss is not accepted. Focus is
				// requested again after 1000 ms through mHandler.
				if (mUseOneAudioFocus == true && mHkMain.btIsCalling()) {
					mHandler.sendEmptyMessageDelayed(MSG_REQUEST_FOCUS, 1000);
				} else {
					requestAudioFocus(false);
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// 暂时失去音频焦点（短期失去音频焦点，有可能等会儿会再回来）
				Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
				// LOSS_TRANSIENT still counts as held in hasAudioFocus, so a later request from
				// the same source does not request focus again.
				mAudioFocusState = focusChange;
				if (mUseOneAudioFocus == true && mHkMain.btIsCalling()) {
					mHandler.sendEmptyMessageDelayed(MSG_REQUEST_FOCUS, 1000);
				} else {
					playControl(1);
				}
				break;

			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				// 暂时的获得音频焦点短期获取音频焦点，使用完后很快就会放弃。
				Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
				mAudioFocusState = focusChange;
				playControl(0);
				break;

			// Ducking changes leave mAudioFocusState untouched.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// 暂时性失去音频焦点
				Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;

			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
				break;

			default:
				break;
			}
			// Runs after every callback, including unknown values.
			handleAudioFocusChange(focusChange);
		}
	};

	// AudioManager.AUDIOFOCUS_GAIN请求了焦点；
	// AudioManager.AUDIOFOCUS_GAIN_TRANSIENT请求焦点，但预计很快会释放（例如转向通知）；
	protected boolean hasAudioFocusGain() {
		return mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN
				|| mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
	}

	/**
	 * Unlike hasAudioFocusGain, this also treats a transient loss as held.
	 */
	protected boolean hasAudioFocus() {
		boolean ret = false;
		if (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN
				|| mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
				|| mAudioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			ret = true;
		}
		Log.v(TAG, "hasAudioFocus, ret: " + ret);
		return ret;
	}

	/** 播放控制 */
	private void playControl(int play) {
		Log.d(TAG, "playControl, mCurSource: " + mCurSource + ", cmd: " + play);
		if (mHkMain != null) {
			mHkMain.audioFocusPlay(play);
		}
	}

	/**
	 * Empty hooks for subclasses. This one runs only after a granted request;
	 * handleAudioFocusChange runs after every listener callback.
	 */
	protected void handleRequestFocusResult(boolean granted) {

	}

	protected void handleAudioFocusChange(int state) {

	}

	private final static int MSG_REQUEST_FOCUS = 10;

	/**
	 * Handler() binds to the looper of the thread that builds the instance, so the delayed retry
	 * runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REQUEST_FOCUS) {
				requestAudioFocus(true);
			}
		}
	};
}
