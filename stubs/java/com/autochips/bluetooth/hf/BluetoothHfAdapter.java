// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.hf): the hands-free adapter; keeps the call state, the call setup value and where the call audio is, acts on the phone connected hands-free, and sends the call state, phone number and SCO broadcasts the platform sends.
package com.autochips.bluetooth.hf;

import android.content.Context;
import android.content.Intent;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothProfileManager;
import com.autochips.bluetooth.RemotePhone;

public class BluetoothHfAdapter {
	/** Call states, as in the callState extra of the call state broadcast. */
	private static final int CALL_IDLE = 1;
	private static final int CALL_INCOMING = 2;
	private static final int CALL_OUTGOING = 3;
	private static final int CALL_TALKING = 4;

	/** Call setup values: none, incoming, outgoing (dialling). */
	private static final int SETUP_NONE = 0;
	private static final int SETUP_INCOMING = 1;
	private static final int SETUP_OUTGOING = 2;

	private static final String ACTION_CALL_STATE = "com.autochips.bluetooth.hf.BluetoothHfUtility.action.callStateChange";
	private static final String EXTRA_CALL_STATE = "com.autochips.bluetooth.hf.BluetoothHfUtility.extra.callState";
	private static final String ACTION_PHONE_NUMBER = "com.autochips.bluetooth.hf.BluetoothHfAtHandler.action.PHONE_NUMBER_CHANGED";
	private static final String EXTRA_PHONE_NUMBER = "com.autochips.bluetooth.hf.BluetoothHfAtHandler.extra.EXTRA_NEW_PHONE_NUMBER";
	private static final String ACTION_SCO_STATE = "com.autochips.bluetooth.BluetoothHfService.action.SCO_STATE_CHANGED";
	private static final String EXTRA_SCO_STATE = "com.autochips.bluetooth.BluetoothHfService.extra.EXTRA_NEW_SCO_STATE";

	private static BluetoothHfAdapter sInstance = null;

	private final Context mContext;
	private int mCallState = CALL_IDLE;
	private int mCallSetup = SETUP_NONE;
	/** True while the user keeps the call audio on the phone (the audio gateway) instead of the car. */
	private boolean mAudioOnAg = false;
	/** True while the call audio runs over SCO to the car. */
	private boolean mScoUp = false;

	private BluetoothHfAdapter(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized BluetoothHfAdapter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BluetoothHfAdapter(context);
		}
		return sInstance;
	}

	/** The adapter now open, or null. For the phones' calls. */
	public static synchronized BluetoothHfAdapter current() {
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

	private void sendCallState(int state) {
		Intent intent = new Intent(ACTION_CALL_STATE);
		intent.putExtra(EXTRA_CALL_STATE, state);
		mContext.sendBroadcast(intent);
	}

	private void sendNumber(String number) {
		Intent intent = new Intent(ACTION_PHONE_NUMBER);
		intent.putExtra(EXTRA_PHONE_NUMBER, number);
		mContext.sendBroadcast(intent);
	}

	/** SCO runs while a call is talking, unless its audio is kept on the phone; a change is reported. */
	private void updateSco() {
		boolean up = mCallState == CALL_TALKING && !mAudioOnAg;
		if (up != mScoUp) {
			mScoUp = up;
			Intent intent = new Intent(ACTION_SCO_STATE);
			intent.putExtra(EXTRA_SCO_STATE, up ? 1 : 0);
			mContext.sendBroadcast(intent);
		}
	}

	private static RemotePhone hfPhone() {
		return RemotePhone.connected(LocalBluetoothProfileManager.BTProfile.Bluetooth_HF);
	}

	private void toTalking() {
		mCallState = CALL_TALKING;
		mCallSetup = SETUP_NONE;
		sendCallState(CALL_TALKING);
		updateSco();
	}

	private void toIdle() {
		mCallState = CALL_IDLE;
		mCallSetup = SETUP_NONE;
		mAudioOnAg = false;
		updateSco();
		sendCallState(CALL_IDLE);
	}

	public synchronized int Bluetooth_Hf_GetCallState() {
		return mCallState;
	}

	public synchronized int Bluetooth_Hf_GetCallsetupValue() {
		return mCallSetup;
	}

	/** True when the hands-free link was lost (the phone went out of reach) rather than closed. */
	public boolean Bluetooth_Hf_isReconnectNeeded() {
		return CachedBluetoothDevice.anyLinkLost();
	}

	/** The connected phone dials, only while no call is in progress. */
	public synchronized boolean Bluetooth_Hf_DialNumber(String number) {
		RemotePhone phone = hfPhone();
		if (phone == null || mCallState != CALL_IDLE || number == null || number.length() == 0) {
			return false;
		}
		phone.dialled(number);
		mCallState = CALL_OUTGOING;
		mCallSetup = SETUP_OUTGOING;
		sendCallState(CALL_OUTGOING);
		sendNumber(number);
		return true;
	}

	public synchronized boolean Bluetooth_Hf_AcceptIncommingCall() {
		if (mCallState != CALL_INCOMING) {
			return false;
		}
		toTalking();
		return true;
	}

	public synchronized boolean Bluetooth_Hf_TerminatePhoneCall() {
		if (mCallState == CALL_IDLE) {
			return false;
		}
		toIdle();
		return true;
	}

	/** The phone dials the number it dialled last. */
	public synchronized boolean Bluetooth_Hf_Redial() {
		RemotePhone phone = hfPhone();
		if (phone == null || phone.getLastDialled() == null) {
			return false;
		}
		return Bluetooth_Hf_DialNumber(phone.getLastDialled());
	}

	/** DTMF digits go on to the phone only during a call that is talking. */
	public synchronized boolean Bluetooth_Hf_SendDTMFCode(String code) {
		RemotePhone phone = hfPhone();
		if (phone == null || mCallState != CALL_TALKING || code == null) {
			return false;
		}
		phone.heardDtmf(code);
		return true;
	}

	/** true keeps the call audio on the phone, false brings it to the car. */
	public synchronized void Bluetooth_Hf_SwithAudioTransfer(boolean toAg) {
		mAudioOnAg = toAg;
		updateSco();
	}

	/** The hands-free phone with the address rings; only while idle. */
	public synchronized boolean incomingCall(String address, String number) {
		RemotePhone phone = hfPhone();
		if (phone == null || !phone.getAddress().equals(address) || mCallState != CALL_IDLE) {
			return false;
		}
		mCallState = CALL_INCOMING;
		mCallSetup = SETUP_INCOMING;
		sendCallState(CALL_INCOMING);
		sendNumber(number);
		return true;
	}

	/** The party called from the hands-free phone with the address answers. */
	public synchronized boolean remoteAnswered(String address) {
		RemotePhone phone = hfPhone();
		if (phone == null || !phone.getAddress().equals(address) || mCallState != CALL_OUTGOING) {
			return false;
		}
		toTalking();
		return true;
	}

	/** The call of the hands-free phone with the address ends on the phone's side. */
	public synchronized boolean remoteHungUp(String address) {
		RemotePhone phone = hfPhone();
		if (phone == null || !phone.getAddress().equals(address) || mCallState == CALL_IDLE) {
			return false;
		}
		toIdle();
		return true;
	}
}
