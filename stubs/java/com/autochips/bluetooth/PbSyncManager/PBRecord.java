// Stand-in for the head unit's vendor Bluetooth SDK (com.autochips.bluetooth.PbSyncManager): one downloaded phonebook entry, a name and a number.
package com.autochips.bluetooth.PbSyncManager;

public class PBRecord {
	private final String mName;
	private final String mNumber;

	PBRecord(String name, String number) {
		mName = name;
		mNumber = number;
	}

	public String getName() {
		return mName;
	}

	public String getNumber() {
		return mNumber;
	}
}
