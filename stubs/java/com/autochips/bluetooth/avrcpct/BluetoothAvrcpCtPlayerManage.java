// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.avrcpct): the AVRCP controller that sends play/pause/forward/backward to the phone connected over AVRCP; keeps the play state those commands ask for and whether playback resumes after the audio is given back, and sends the A2DP streaming, playback and track broadcasts the platform sends.
package com.autochips.bluetooth.avrcpct;

import android.content.Context;
import android.content.Intent;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothProfileManager;
import com.autochips.bluetooth.RemotePhone;

public class BluetoothAvrcpCtPlayerManage {
	/** Commands, as the callers send them. */
	private static final int CMD_PLAY = 1;
	private static final int CMD_PAUSE = 2;
	private static final int CMD_FORWARD = 3;
	private static final int CMD_BACKWARD = 4;

	/** Play states, as in the PLAYBACK_STATUS extra (1 = playing). */
	private static final byte STATUS_STOPPED = 0;
	private static final byte STATUS_PLAYING = 1;
	private static final byte STATUS_PAUSED = 2;

	private static final String PREFIX = "com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility.";
	private static final String ACTION_PLAYBACK = PREFIX + "action.ACTION_PLAYBACK_DATA_UPDATE";
	private static final String EXTRA_PLAYBACK_STATUS = PREFIX + "extra.PLAYBACK_STATUS";
	private static final String ACTION_MEDIA = PREFIX + "action.ACTION_MEDIA_DATA_UPDATE";
	private static final String EXTRA_TITLE = PREFIX + "extra.MEDIA_TITLE";
	private static final String EXTRA_ARTIST = PREFIX + "extra.MEDIA_ARTIST";
	/** Spelled as the platform spells it. */
	private static final String EXTRA_ALBUM = PREFIX + "extra.MEIDA_ALBUM";

	private static BluetoothAvrcpCtPlayerManage sInstance = null;

	private final Context mContext;
	private byte mPlayStatus = STATUS_STOPPED;
	private boolean mResumeRegistered = false;
	/** Set when a revoke paused playing music, so that a resume may play it again. */
	private boolean mPausedByRevoke = false;

	private BluetoothAvrcpCtPlayerManage(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized BluetoothAvrcpCtPlayerManage getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BluetoothAvrcpCtPlayerManage(context);
		}
		return sInstance;
	}

	public void close() {
		synchronized (BluetoothAvrcpCtPlayerManage.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private static RemotePhone avrcpPhone() {
		return RemotePhone.connected(LocalBluetoothProfileManager.BTProfile.Bluetooth_AVRCP_CT);
	}

	/** Play and pause change the phone's A2DP stream, when connected, and its playback status. */
	private void sendPlayback(RemotePhone phone, byte status) {
		if (phone.getAddress().equals(CachedBluetoothDevice.connectedAddress(
				LocalBluetoothProfileManager.BTProfile.Bluetooth_A2DP_SINK))) {
			LocalBluetoothProfileManager.sendProfileChanged(mContext,
					LocalBluetoothProfileManager.BTProfile.Bluetooth_A2DP_SINK,
					status == STATUS_PLAYING ? LocalBluetoothProfileManager.STATE_A2DP_PLAYING
							: LocalBluetoothProfileManager.STATE_CONNECTED, phone.getAddress());
		}
		Intent intent = new Intent(ACTION_PLAYBACK);
		intent.putExtra(EXTRA_PLAYBACK_STATUS, status);
		mContext.sendBroadcast(intent);
	}

	/** The phone reports the track it plays; nothing when it has none. */
	void sendMediaData() {
		RemotePhone phone = avrcpPhone();
		String[] track = phone == null ? null : phone.currentTrack();
		if (track == null) {
			return;
		}
		Intent intent = new Intent(ACTION_MEDIA);
		intent.putExtra(EXTRA_TITLE, track[0]);
		intent.putExtra(EXTRA_ARTIST, track[1]);
		intent.putExtra(EXTRA_ALBUM, track[2]);
		mContext.sendBroadcast(intent);
	}

	/** Refused when no phone is connected over AVRCP and for unknown commands. */
	public synchronized boolean sendAvrcpCommand(int command) {
		RemotePhone phone = avrcpPhone();
		if (phone == null) {
			return false;
		}
		switch (command) {
		case CMD_PLAY:
			mPlayStatus = STATUS_PLAYING;
			mPausedByRevoke = false;
			sendPlayback(phone, STATUS_PLAYING);
			break;
		case CMD_PAUSE:
			mPlayStatus = STATUS_PAUSED;
			mPausedByRevoke = false;
			sendPlayback(phone, STATUS_PAUSED);
			break;
		case CMD_FORWARD:
		case CMD_BACKWARD:
			phone.skip(command == CMD_FORWARD ? 1 : -1);
			sendMediaData();
			break;
		default:
			return false;
		}
		return true;
	}

	public synchronized void regResume(boolean resume) {
		mResumeRegistered = resume;
	}

	/** The audio was taken away: playing music is paused. */
	public synchronized void notifyRevoke() {
		if (mPlayStatus == STATUS_PLAYING && sendAvrcpCommand(CMD_PAUSE)) {
			mPausedByRevoke = true;
		}
	}

	/** The audio is back: music paused by the revoke plays again if a resume was registered. */
	public synchronized void notifyResume() {
		if (mPausedByRevoke && mResumeRegistered) {
			sendAvrcpCommand(CMD_PLAY);
		}
		mPausedByRevoke = false;
	}
}
