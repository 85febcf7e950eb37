// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth): the profile manager; names the profiles and sends the PROFILE_CHANGED broadcast that reports a profile's new state for a device.
package com.autochips.bluetooth;

import android.content.Context;
import android.content.Intent;

public class LocalBluetoothProfileManager {
	/** Enums are Serializable, so a profile travels as a broadcast extra. */
	public enum BTProfile {
		Bluetooth_HF,
		Bluetooth_A2DP_SINK,
		Bluetooth_AVRCP_CT,
		Bluetooth_PBAP_Client
	}

	/** Profile states, as in the EXTRA_NEW_STATE extra. For the platform's other parts, as is sendProfileChanged. */
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_DISCONNECTED = 2;
	public static final int STATE_CONNECTING = 3;
	/** A2DP sink only: the phone streams audio. */
	public static final int STATE_A2DP_PLAYING = 15;

	private static final String ACTION_PROFILE_CHANGED = "android.bluetooth.profilemanager.action.PROFILE_CHANGED";
	private static final String EXTRA_PROFILE = "android.bluetooth.profilemanager.extra.ATCPROFILE";
	private static final String EXTRA_NEW_STATE = "android.bluetooth.profilemanager.extra.EXTRA_NEW_STATE";
	private static final String EXTRA_DEVICE_ADDR = "device_addr";

	public static void sendProfileChanged(Context context, BTProfile profile, int state, String address) {
		Intent intent = new Intent(ACTION_PROFILE_CHANGED);
		intent.putExtra(EXTRA_PROFILE, profile);
		intent.putExtra(EXTRA_NEW_STATE, state);
		intent.putExtra(EXTRA_DEVICE_ADDR, address);
		context.sendBroadcast(intent);
	}
}
