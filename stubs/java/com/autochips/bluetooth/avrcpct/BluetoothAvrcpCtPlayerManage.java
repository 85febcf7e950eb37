// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.avrcpct): the AVRCP controller that sends play/pause/forward/backward to the phone; keeps the play state those commands ask for, the last command, and whether playback resumes after the audio is given back.
package com.autochips.bluetooth.avrcpct;

import android.content.Context;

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

	private static BluetoothAvrcpCtPlayerManage sInstance = null;

	private byte mPlayStatus = STATUS_STOPPED;
	private int mLastCommand = 0;
	private boolean mResumeRegistered = false;
	/** Set when a revoke paused playing music, so that a resume may play it again. */
	private boolean mPausedByRevoke = false;
	/** The element whose attributes were last asked for and are not answered yet, or -1. */
	private long mPendingAttributes = -1;

	private BluetoothAvrcpCtPlayerManage() {
	}

	public static synchronized BluetoothAvrcpCtPlayerManage getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BluetoothAvrcpCtPlayerManage();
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

	/** Unknown commands are refused. */
	public synchronized boolean sendAvrcpCommand(int command) {
		switch (command) {
		case CMD_PLAY:
			mPlayStatus = STATUS_PLAYING;
			mPausedByRevoke = false;
			break;
		case CMD_PAUSE:
			mPlayStatus = STATUS_PAUSED;
			mPausedByRevoke = false;
			break;
		case CMD_FORWARD:
		case CMD_BACKWARD:
			break;
		default:
			return false;
		}
		mLastCommand = command;
		return true;
	}

	public synchronized void regResume(boolean resume) {
		mResumeRegistered = resume;
	}

	/** The audio was taken away: playing music is paused. */
	public synchronized void notifyRevoke() {
		if (mPlayStatus == STATUS_PLAYING) {
			sendAvrcpCommand(CMD_PAUSE);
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

	synchronized void requestAttributes(long element) {
		mPendingAttributes = element;
	}
}
