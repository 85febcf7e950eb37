// Stand-in for a phone within reach of the head unit's platform Bluetooth: its address and name, the PIN its user types when pairing (without one it asks to confirm a passkey), its contacts, its music tracks and the one playing, its last dialled number and the DTMF digits it heard; with the calls through which a run or test makes it ring, have a call answered or hang up.
package com.autochips.bluetooth;

import com.autochips.bluetooth.hf.BluetoothHfAdapter;

import java.util.ArrayList;
import java.util.List;

public class RemotePhone {
	private final String mAddress;
	private final String mName;
	private String mPin = null;
	/** {name, number} pairs, in the phone's order. */
	private final List<String[]> mContacts = new ArrayList<String[]>();
	/** {title, artist, album} triples, in the phone's play order. */
	private final List<String[]> mTracks = new ArrayList<String[]>();
	private int mTrack = 0;
	private String mLastDialled = null;
	private final StringBuilder mDtmfHeard = new StringBuilder();

	/** The address in the host's form, e.g. "00:11:22:33:44:55". */
	public RemotePhone(String address, String name) {
		mAddress = address;
		mName = name;
	}

	public RemotePhone setPin(String pin) {
		mPin = pin;
		return this;
	}

	public synchronized RemotePhone addContact(String name, String number) {
		mContacts.add(new String[] { name, number });
		return this;
	}

	public synchronized RemotePhone addTrack(String title, String artist, String album) {
		mTracks.add(new String[] { title, artist, album });
		return this;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getName() {
		return mName;
	}

	public String getPin() {
		return mPin;
	}

	public synchronized List<String[]> getContacts() {
		return new ArrayList<String[]>(mContacts);
	}

	/** The track playing, or null when the phone has none. */
	public synchronized String[] currentTrack() {
		return mTracks.isEmpty() ? null : mTracks.get(mTrack);
	}

	/** Moves to the next (step 1) or previous (step -1) track, round the list. */
	public synchronized void skip(int step) {
		if (!mTracks.isEmpty()) {
			mTrack = (mTrack + step + mTracks.size()) % mTracks.size();
		}
	}

	public synchronized String getLastDialled() {
		return mLastDialled;
	}

	public synchronized void dialled(String number) {
		mLastDialled = number;
	}

	public synchronized void heardDtmf(String code) {
		mDtmfHeard.append(code);
	}

	/** The DTMF digits the phone sent on during its calls. */
	public synchronized String getDtmfHeard() {
		return mDtmfHeard.toString();
	}

	/** The phone within reach with the address, or null (also while the adapter is off). */
	public static RemotePhone inReach(String address) {
		LocalBluetoothAdapter adapter = LocalBluetoothManager.adapterOrNull();
		return adapter == null || address == null ? null : adapter.phoneInReach(address);
	}

	/** The phone within reach that has the profile connected to the car, or null. */
	public static RemotePhone connected(LocalBluetoothProfileManager.BTProfile profile) {
		return inReach(CachedBluetoothDevice.connectedAddress(profile));
	}

	/** A call comes in from number; false unless the phone is idle and connected hands-free to the car. */
	public boolean ring(String number) {
		BluetoothHfAdapter hf = BluetoothHfAdapter.current();
		return hf != null && hf.incomingCall(mAddress, number);
	}

	/** The party called from the car answers. */
	public boolean calleeAnswers() {
		BluetoothHfAdapter hf = BluetoothHfAdapter.current();
		return hf != null && hf.remoteAnswered(mAddress);
	}

	/** The call ends on the phone's side: the caller gives up, or either party hangs up. */
	public boolean hangUp() {
		BluetoothHfAdapter hf = BluetoothHfAdapter.current();
		return hf != null && hf.remoteHungUp(mAddress);
	}
}
