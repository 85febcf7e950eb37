// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.hf): the hands-free adapter; keeps the call state, the call setup value, the last dialled number, the DTMF digits sent and where the call audio is.
package com.autochips.bluetooth.hf;

import android.content.Context;

public class BluetoothHfAdapter {
	/** Call states, as in the callState extra of the call state broadcast. */
	private static final int CALL_IDLE = 1;
	private static final int CALL_INCOMING = 2;
	private static final int CALL_OUTGOING = 3;
	private static final int CALL_TALKING = 4;

	/** Call setup values: none, incoming, outgoing (dialling), outgoing (remote alerted). */
	private static final int SETUP_NONE = 0;
	private static final int SETUP_OUTGOING = 2;

	private static BluetoothHfAdapter sInstance = null;

	private int mCallState = CALL_IDLE;
	private int mCallSetup = SETUP_NONE;
	private String mLastDialNumber = null;
	private final StringBuilder mDtmfSent = new StringBuilder();
	/** True while the call audio is on the phone (the audio gateway) instead of the car. */
	private boolean mAudioOnAg = false;
	/** Set when the link was lost rather than closed; nothing loses the link yet. */
	private boolean mLinkLost = false;

	private BluetoothHfAdapter() {
	}

	public static synchronized BluetoothHfAdapter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BluetoothHfAdapter();
		}
		return sInstance;
	}

	/** The profile goes away with its calls: the next getInstance starts idle. */
	public void close() {
		synchronized (BluetoothHfAdapter.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	public synchronized int Bluetooth_Hf_GetCallState() {
		return mCallState;
	}

	public synchronized int Bluetooth_Hf_GetCallsetupValue() {
		return mCallSetup;
	}

	public synchronized boolean Bluetooth_Hf_isReconnectNeeded() {
		return mLinkLost;
	}

	/** Dials only while no call is in progress. */
	public synchronized boolean Bluetooth_Hf_DialNumber(String number) {
		if (mCallState != CALL_IDLE || number == null || number.length() == 0) {
			return false;
		}
		mCallState = CALL_OUTGOING;
		mCallSetup = SETUP_OUTGOING;
		mLastDialNumber = number;
		mDtmfSent.setLength(0);
		return true;
	}

	public synchronized boolean Bluetooth_Hf_AcceptIncommingCall() {
		if (mCallState != CALL_INCOMING) {
			return false;
		}
		mCallState = CALL_TALKING;
		mCallSetup = SETUP_NONE;
		mDtmfSent.setLength(0);
		return true;
	}

	public synchronized boolean Bluetooth_Hf_TerminatePhoneCall() {
		if (mCallState == CALL_IDLE) {
			return false;
		}
		mCallState = CALL_IDLE;
		mCallSetup = SETUP_NONE;
		return true;
	}

	public synchronized boolean Bluetooth_Hf_Redial() {
		if (mLastDialNumber == null) {
			return false;
		}
		return Bluetooth_Hf_DialNumber(mLastDialNumber);
	}

	/** DTMF digits go out only during a call that is talking. */
	public synchronized boolean Bluetooth_Hf_SendDTMFCode(String code) {
		if (mCallState != CALL_TALKING || code == null) {
			return false;
		}
		mDtmfSent.append(code);
		return true;
	}

	/** true moves the call audio to the phone, false to the car. */
	public synchronized void Bluetooth_Hf_SwithAudioTransfer(boolean toAg) {
		mAudioOnAg = toAg;
	}
}
