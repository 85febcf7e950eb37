// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.avrcpct): the AVRCP helper that asks the phone for a track's attributes through the controller it is given.
package com.autochips.bluetooth.avrcpct;

import android.content.Context;

public class AvrcpCtPlayerUtility {
	private final BluetoothAvrcpCtPlayerManage mManage;

	public AvrcpCtPlayerUtility(Context context, BluetoothAvrcpCtPlayerManage manage) {
		mManage = manage;
	}

	/** Element 0 is the track now playing; the phone answers with the media data broadcast. */
	public void getElementAttributes(long element) {
		if (element == 0L) {
			mManage.sendMediaData();
		}
	}
}
