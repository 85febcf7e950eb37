/*
 * Declares, without implementing, a Bluetooth control contract covering device search and pairing,
 * connection, phone-book sync, calls and call records, music playback, and local adapter settings
 * such as name, PIN and microphone. Most lists are reached through an int index with a separate
 * int total, and most states come back as raw byte or int codes whose meanings no constant here
 * defines. The last group returns whole ArrayLists of Record, BtContacts or BtCallLog instead of
 * index lookups. getHandler exposes an android.os.Handler so callers can post work to the
 * implementation.
 */
package com.tallenix.android.hkserver.bt;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public interface BtIF {
	
	/**
	 * Both the key and the fallback are plain ints, and the interface fixes no set of valid cmd
	 * values, so each implementation decides which codes it answers.
	 */
	public int getInt(int cmd, int defVal);
	
	public String getString(int cmd, int defVal);
	
	public int setString(int cmd, String str);

	public Handler getHandler();
	public void setA2DPActive(boolean on);

	public int getHFPAudioState();

	public byte init();

	public void setAtcPclFile(InputStream in);
	public void setBtEnable(boolean isEnable);
	public void handleBtEnable(boolean isEnable);
	public boolean isBtEnable();
	public boolean getScanMode();
	public void setScanMode(boolean mode);
	public void openBluetooth();
	public void closeBluetooth();

	public boolean getBTonoff();

	public void destroy();

	public void startSearchDevice();
	public void stopSearchDevice();
	public int getSearchDeviceTotal();
	public byte getSearchDeviceState();
	/**
	 * Index accessors like this one only make sense against a count such as getSearchDeviceTotal;
	 * the interface states no bounds, so out-of-range handling is left to the implementation.
	 */
	public String getSearchDeviceName(int index);
	public BluetoothDevice getSearchDevice(int index); 
	/**
	 * The two overloads let a caller pair either by list position or with a BluetoothDevice it
	 * already holds, for example one taken from getSearchDevice(index).
	 */
	public void pairSearchDevice(int index);
	public void pairSearchDevice(BluetoothDevice device);
	public int getPairedDeviceTotal();
	public BluetoothDevice getPairedDevice(int index);
	public void connectPairedDevice(int index);
	public boolean connectDevice(BluetoothDevice device);
	public String getPairedDeviceName(int index);
	public String getConnectedDeviceName();
	public String getConnectedDeviceAddress();
	/**
	 * Connection, search, phone-book sync, call and music states all come back as bytes with no
	 * constants declared here, so only the implementing class gives them meaning.
	 */
	public byte getConnectState();
	public void disconnectDevice();

	public void startPBSync();
	public void stopPBSync();
	public int getPBTotalcnt();
	public String getPBName(int index);
	public String getPBNumber(int index);
	public byte getPBSyncState();
	public void deletePBRecord(int index);
	public void deleteAllPBRecord();

	public void acceptCall();
	public void handupCall();
	public void dialNumber(String number);
	public void dialDTMFCode(String code); 
	public void redialCall();
	public void switchAudio(boolean onOff);
	public boolean getCurrentAudioDevice();
	public byte getCallState();
	public String getCallNumber();
	public String getCallName();
	public String getLastDialNumber();

	public String getMissCallNumber(int index);
	public String getAcceptCallNumber(int index);
	public String getDialCallNumber(int index);
	public String getMissCallName(int index);
	public String getAcceptCallName(int index);
	public String getDialCallName(int index);

	public boolean isBtCalling();
	public boolean isBtTalking();
	public boolean isBtConnected();
	public boolean isMediaPlaying();

	//record list
	public void deleteMissCall(int index);
	public void deleteDialCall(int index); 
	public void deleteAcceptCall(int index);
	public void deleteAllMissCall();
	public void deleteAllDialCall();
	public void deleteAllAcceptCall();
	public int getMissCallTotal();
	public int getAcceptCallTotal();
	public int getDialCallTotal();

	public byte getMusicState();
	public void musicPlay();           
	/**
	 * An overload of musicPlay taking a long; the interface gives no unit for it.
	 */
	public void musicPlay(long time);
	public void musicPause();
	public void musicForward();
	public void musicBackward();

	public void regResume(boolean needResume);
	public void notifyResume();
	public void notifyRevoke();

	public void removeBond();
	public void deletePairedDevice(int index); 
	public void deleteAllPairedDevice();
	public void deleteSearchDevice(int index);  
	public void deleteAllSearchDevice();

	public void setBluetoothName(String name);
	public String getBluetoothName();
	public int getBondState();

	public void setBluetoothPin(String pin);
	public String getBluetoothPin();
	public boolean getBluetoothMicState();
	public void setBluetoothMicState(boolean on);

	public long getTalkingTime();

	public void setAutoDeleteBtBook(boolean autoDelete);
	public boolean getAutoDeleteBtBook();
	public void setSearchBookWord(String word);
	public int getSearchBookTotal();
	public String getSearchBookName(int index);
	public String getSearchBookNumber(int index);
	public int getSearchFirstWord(String name);
    /**
     *Methods for ivtBT
     */
    public List<Record> getRecordByType(int type);
    /**
     * Takes a single flag, while IBluetooth.setCurSource takes two, so the two contracts cannot
     * stand in for each other at this call.
     */
    public void setCurSource(boolean val);
    public void setAccState(int val);
    public void setPowerState(int state);
    public void sendCmd(int cmd, int value);
    /**
     * From here on, whole lists are returned as ArrayList rather than walked by index and total.
     */
    public ArrayList<BtContacts> getContactsList();
    public ArrayList<BtCallLog> getCallLogList();
    public ArrayList<BtCallLog> getCallLogByType(int type);
    public void deleteAllContact();
    public void deleteContact(int remoid);
    public void deleteAllCallLog();
    public void deleteCallLogByType(int type);
    public void deleteCallLog(int type, int fid);
    public void reset();
    public void setMicMute(boolean micMute);
    /**
     * Returns nothing, so any matches must be read afterwards through a separate getter such as
     * getPBSearchList.
     */
    public void searchPBList(String mKey);
    public ArrayList<BtContacts> getPBSearchList();
    /**
     * Unlike IBluetooth.searchPBListByNumber, which returns void, this variant hands the matched
     * strings back directly; getSearchNumberList below returns the same element type without
     * taking a key.
     */
    public ArrayList<String> searchPBListByNumber(String incoming_number);
    public ArrayList<String> getSearchNumberList();


}
