/*
 * Declares a second Bluetooth contract with a different shape from BtIF. Events go out to a
 * BtDataListener registered through registerBtListener, devices are named by int position, and
 * states come back as int codes. It also covers phone-book and call-log download, AVRCP playback
 * with media title, artist, album, length and position, signal and battery readings, mute and HFP
 * audio switching, and an update mode. Nothing here fixes an order of calls, though init and reset
 * are declared for the implementation to handle.
 */
package com.tallenix.android.hkserver.bt;

import android.os.Handler;

import java.util.ArrayList;

public interface IBluetooth {

    /**
     * Takes one listener; the signature alone does not say whether a later registration replaces
     * or adds to an earlier one.
     */
    public void registerBtListener(BtDataListener l);

    public void init();
    public void reset();
    public void setAccState(int state);

    public void setPowerState(int state);

    public void setCurSource(boolean isBT,boolean isOffline);

    public void hangUp();

    public void answer();

    public void dial(String number);
    
	public void redial();
	public void startDiscovery();

	public void stopDiscovery();

	public String getPinCode();

	public int getSearchState();

	public int getBondState();

	public int getConnectState();

	public int getCallState();

	public int getTalkingTime();

	/**
	 * paireDevice, connectDevice and disConnectDevice take only an int position to name a device,
	 * while deletePairList takes an address string instead.
	 */
	public ArrayList<BtDevice> getDeviceList();

	public void paireDevice(int index);

	public void connectDevice(int index);

	public void disConnectDevice(int index);

	public void deletePairList(String address);

	public ArrayList<BtContacts> getPBList();

	public void searchPBList(String word);
	/**
	 * Returns void, unlike BtIF's method of the same name, so matches are read afterwards, for
	 * example through getSearchNumberList or getSearchNumber(index).
	 */
	public void searchPBListByNumber(String address);

	public ArrayList<BtContacts> getPBSearchList();
	
	public BtContacts getSearchContacts(int index);
	
	public String getSearchNumber(int index); 
	
	public ArrayList<String> getSearchNumberList();

	public boolean isConnected();

	public boolean isBtCalling();

	public boolean isBtTalking();

	public boolean isMediaPlaying();

	public void startDownload(int type);

	public int getDownloadType();

	public int getDownloadState();

	public String getLocalDeviceName();

	public String getLastOutgoNumber();

	public String getCallNumber();

	public String getCallName();

	/**
	 * Call logs are selected by an int type; deleteAllDownloadRecord and deleteOneDownloadRecord
	 * take the same type first, and the latter adds a list id.
	 */
	public ArrayList<BtCallLog> getCallLogByType(int type);

	public void deleteAllDownloadRecord(int type);

	public void deleteOneDownloadRecord(int type, int listId);

	public int getPlayState();


	public String getMediaTitle();

	public String getMediaArtist();

	public String getMediaAlbum();

	public long getMediaTime();

	public long getMediaPosition();

	public int getSignal();

	public int getBattery();

	public String getBtVersion();

	public Handler getHandler();

	public void sendCmd(int cmd, int value);

	public void switchMute();

	public void setMute(int action);

	public int getMicState();

	public int getHFPAudioState();

	public void DTMFCode(String code);

	public void switchHFPAudio();

	public void setBtEnable(boolean enable);

	public boolean isBtEnable();

	public void handleBtEnable(boolean enable);

	/**
	 * Overload taking an int action next to the no-argument avrcpPlay; no action codes are
	 * declared here.
	 */
	public void avrcpPlay(int action);

	public void avrcpPlay();

	public void avrcpPause();

	public void avrcpStop();

	public void avrcpNext();

	public void avrcpPrev();

	public void setSleepState(boolean isSleeping);

	public void requestCallLogInfo(int type, int startPos, int maxNumOfEntries);

	public void setLocalDeviceName(String name);

	/**
	 * IvtUpdate.start calls enterUpdate(true) on the instance from BtFactory just before it starts
	 * the thread that flashes the module.
	 */
	public void enterUpdate(boolean isCompare);

	public void saveCompleted();

	public boolean isPbapConnected();
}
