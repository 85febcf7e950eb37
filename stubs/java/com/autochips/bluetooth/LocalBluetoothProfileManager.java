// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth): the profile manager, of which the callers use only the profile names carried by its PROFILE_CHANGED broadcast.
package com.autochips.bluetooth;

public class LocalBluetoothProfileManager {
	/** Enums are Serializable, so a profile travels as a broadcast extra. */
	public enum BTProfile {
		Bluetooth_HF,
		Bluetooth_A2DP_SINK,
		Bluetooth_AVRCP_CT,
		Bluetooth_PBAP_Client
	}
}
