/*
 * Switches an AVIN input source into the audio path with audio bypass and hides the switch behind
 * a timed soft mute. startSpeaking mutes, requests audio focus and opens the channel, while
 * stopSpeaking mutes and closes it. The open flag answers isTboxCalling and also stops a second
 * open or close. Every mute posts an unmute on mHandler after MUTE_TIME, so audio comes back
 * without any further call.
 */
package com.tallenix.android.hkserver.tbox;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.autochips.inputsource.AVIN;
import com.autochips.settings.AtcSettings;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.eq.EqBDXTMode;
import com.tallenix.android.hkserver.main.HkAudioFocus;
import com.tallenix.android.hkserver.main.HkMain;

public class TBox implements ITBox {
	private static final String TAG = "haoke.TBox";
	private Context mContext = null;
	private AVIN mAvin = null;
	private boolean mChannelOpened = false;
	
	/**
	 * Message code for the delayed unmute posted by softMute.
	 */
	private static final int MSG_UNMUTE = 10;
	// delay before the soft mute is released again
	private static final int MUTE_TIME = 1000;
	
	protected TBox(Context context) {
		mContext = context;
	}

	@Override
	public void startSpeaking() {	
		softMute(true);
		// Focus is requested while still muted and before the channel opens.
		HkAudioFocus.getInstance(mContext).requestAudioFocus(97);
		openChannel(true);
	}

	@Override
	public void stopSpeaking() {
		// Mutes before closing too, so the teardown is covered and audio returns MUTE_TIME later.
		softMute(true);
		openChannel(false);
	}

	@Override
	public boolean isTboxCalling() {
		return mChannelOpened;
	}

	private void SetAvinBypassVolume() {
		int btGain = HkMain.getInstance().getEqIF().getInt(321, 0);
		btGain = (EqBDXTMode.VOL_GAIN[btGain]) * 4;
		btGain = (btGain > EqBDXTMode.VOL_GAIN[39]) ? EqBDXTMode.VOL_GAIN[39] : btGain;
		AtcSettings.Audio.SetAvinBypassVolume(EqBDXTMode.VOL_GAIN[30]);
	}
	
	private void openChannel(boolean open) {
		Log.d(TAG, "openChannel, open: " + open);
		// Nothing opens or closes until HkMain reports ready; an earlier call is dropped without
		// retry, and mChannelOpened keeps its value.
		if (!HkMain.getInstance().isCbmReady())
		{
			Log.w(TAG, "openChannel, cbm is not ready, return!!!!");
			return;
		}
		if (open) {
			if (mChannelOpened) {
				return;
			}
			// Set before setSource so that a repeated open returns early; the failure branch
			// clears it again.
			mChannelOpened = true;
			if (mAvin == null) {
				// One AVIN is built lazily and reused until a close or a failed open releases it
				// and sets it to null.
				mAvin = new AVIN();
			} 
			int sourceType = 7;
			int srcFlag = 4;
			// Source type 7 and flag 4 go in with the port from Custom; any result other than
			// -6005 takes the failure branch.
			int openRet = mAvin.setSource(sourceType,
						0, 
						Custom.getInstance().getTBoxPort(), 
						srcFlag);

			Log.i(TAG, "openChannel, openRet:" + openRet);
						
			// the source is usable when setSource reports -6005
			if (-6005 == openRet) {
				mAvin.setAudioBypass(1);
				int playRet = mAvin.play();
				Log.i(TAG, "openChannel, playRet:" + playRet);
			} else {
				// Teardown order here and on close: stop, bypass off, release, then drop the
				// reference so the next open builds a new AVIN.
				Log.e(TAG, "openChannel, mAvin.setSource error!!!");
				if (mAvin != null) {
					mAvin.stop();
					mAvin.setAudioBypass(0);
					mAvin.release();
					mAvin = null;
				}
				mChannelOpened = false;
			}
		} else {
			// Closing when not open does nothing, so stopSpeaking can be repeated.
			if (mChannelOpened) {
				mChannelOpened = false;
				if (mAvin != null) {
					mAvin.stop();
					mAvin.setAudioBypass(0);
					mAvin.release();
					mAvin = null;
				}
			}
		}
	}
	
	/**
	 * A pending unmute is cancelled first, so repeated mutes push the unmute back instead of
	 * stacking. Muting blocks the calling thread for 300 ms before posting the unmute: a
	 * startSpeaking at 0 ms opens the channel at about 300 ms, and audio returns at about 1300 ms.
	 */
	private void softMute(boolean mute) {
		if (mHandler != null) {
			if (mHandler.hasMessages(MSG_UNMUTE)) {
				mHandler.removeMessages(MSG_UNMUTE);
			}
			if (mute) {
				HkMain.getInstance().softMute(true);
				threadSleep(300);
				mHandler.sendEmptyMessageDelayed(MSG_UNMUTE, MUTE_TIME);
			} else {
				HkMain.getInstance().softMute(false);
			}
		}
	}
	
	/**
	 * An interrupted sleep is only logged and the method returns early.
	 */
	private void threadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			Log.w(TAG, "threadSleep exception!!!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs TBox,
	 * and that thread runs the unmute.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UNMUTE:
				softMute(false);
				break;
			default:
				break;
			}
		};
	};
}
