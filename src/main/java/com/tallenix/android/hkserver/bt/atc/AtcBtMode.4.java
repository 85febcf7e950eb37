package com.tallenix.android.hkserver.bt.atc;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.autochips.bluetooth.CachedBluetoothDevice;
import com.autochips.bluetooth.LocalBluetoothManager;
import com.autochips.bluetooth.PbSyncManager.PBSyncManager;
import com.autochips.bluetooth.avrcpct.AvrcpCtPlayerUtility;
import com.autochips.bluetooth.avrcpct.BluetoothAvrcpCtPlayerManage;
import com.autochips.bluetooth.hf.BluetoothHfAdapter;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.Record;
import com.tallenix.android.hkserver.custom.Custom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements BtIF over the autochips Bluetooth stack. The phonebook and call-log lists are
 * in-memory mirrors of the tables in dbHelper, and every delete updates both when dbHelper is set.
 */
public class AtcBtMode implements BtIF{
    private String TAG = "app.bt.AtcBtMode.dev";
    
    private LocalBluetoothManager mLocalBluetoothManager = null;
    private BluetoothHfAdapter mBluetoothHfAdapter = null;
    private static PBSyncManager mPBSyncService = null;
    private BluetoothDevice mbConnectDeBluetoothDevice = null;
    public static String mHfConnectedDeviceAddr = "";
    public static String msLastConnectAddr = "null";
    private Context mContext;
    private boolean mbBTonoff = false;
    private String DEVICE_NAME = "name";
    private String DEVICE_ADDRESS = "address";

    private List<BluetoothDevice> searchDeviceList = new ArrayList<BluetoothDevice>();
    private List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice> ();
    private ArrayList<HashMap<String,String>>  mPairedDeviceList = new ArrayList<HashMap<String,String>>();

	List<Record> mlPContacts = new ArrayList<Record>();
	List<Record> mlPBrecord = new ArrayList<Record>();
	List<Record> mlMissCallRecord = new ArrayList<Record>();
	List<Record> mlAcceptCallRecord = new ArrayList<Record>();
	List<Record> mlDialCallRecord = new ArrayList<Record>();

    private byte mbSearchState = 3;
    private byte mbBluetoothState = 1;
    private String msCallNumber = "unknow";
    private byte mbCallState = 0;
    private int  mDownloadPath = 0;
    private int  mDownloadedNum = 0;
    private byte mbPBSyncState = 3;
    private int mSearch_state = 0;
    private static boolean mbAutoConnect = true;

    BtDBHelper dbHelper = null;
    
    private boolean DEBUG = true;
	private boolean mbIsCurrentAudioOutputFromAG = true;
	public static BtDataListener IBtDataListener = null;

    private static String BT_SHAREFILE = "bt_sharefile";
    private static String BT_LASTCONNECT_ADDR = "bt_lastconnect";
    private int mnBondState = 0;
    BluetoothDevice mbondedDevice;
    private boolean mNeedCheckConnect = false;

    public void deletePBRecord(int index) {

        if (0 > index || index >= mlPBrecord.size())
        {
            return;
        }
        int nId = -1;
        Log.d(TAG, "mSearch_state: " + mSearch_state);
        // When mSearch_state is 3, index is a position in the search result, not in mlPBrecord.
        // The record is found by the id that getSearchBookId returns, so the two positions can
        // differ.
        if (mSearch_state == 3)
        {
            Log.d(TAG, "delete search book, index: " + index);
            nId = Integer.valueOf(getSearchBookId(index));

            for (int i = 0; i < mlPBrecord.size(); i++)
            {
                if (nId == mlPBrecord.get(i).id)
                {
                    Log.d(TAG, "i : " + i);
                    deleteContactByName(mlPBrecord.get(i).name);
                    mlPBrecord.remove(i);
                    break;
                }
            }

        }
        else
        {
            Log.d(TAG , "delete PB book =" + index + "/" + mlPBrecord.size());
            nId = mlPBrecord.get(index).id;
            deleteContactByName(mlPBrecord.get(index).name);
            mlPBrecord.remove(index);
        }
        // Resync the count with the list so getPBTotalcnt reports the size after the removal.
        mDownloadedNum = mlPBrecord.size();
        Log.d(TAG , "delete mDownloadedNum =" + mDownloadedNum);
        if (null != dbHelper)
        {
            // Record type 1 is the phonebook table, the same one deleteAllPBRecord clears.
            dbHelper.deleteOneRecord((byte)1, nId, index);
        }
        notifyPbChange();
        IBtDataListener.onBtDataListener(1, 3);
    }

    public void deleteAllPBRecord() {
        Log.d(TAG , "deleteAllPBRecord");

        mlPBrecord.clear();
        mDownloadedNum = 0;
        if (null != dbHelper)
        {
            dbHelper.deleteAllRecord((byte)1);
        }
        mlPContacts.clear();

        // Remove before sending so only one message 17 is ever queued, however often this runs.
        mHandler.removeMessages(17);
        mHandler.sendEmptyMessage(17);
        notifyPbChange();
    }

    public void deleteMissCall(int index) {

        Log.d(TAG , "deleteMissCall index "+Integer.toString(index));
        // An out-of-range index is ignored, and the list and table stay unchanged.
        if(0 <= index && index < mlMissCallRecord.size()) {
            Log.d(TAG , "deleteMissCall mlMissCallRecord size "+Integer.toString(mlMissCallRecord.size()));
            int nId = mlMissCallRecord.get(index).id;
            mlMissCallRecord.remove(index);

            if (null != dbHelper)
            {
            	// Record type 3 is the missed-call table. Type 2 holds accepted calls and type 4
            	// holds dialed calls.
            	dbHelper.deleteOneRecord((byte)3, nId, index);
            }
        }
        Log.d(TAG , "deleteMissCall mlMissCallRecord size "+Integer.toString(mlMissCallRecord.size()));
    }

    public void deleteDialCall(int index) {
        if(0 <= index && index < mlDialCallRecord.size()) {
            int nId = mlDialCallRecord.get(index).id;
            mlDialCallRecord.remove(index);
            if (null != dbHelper)
            {
            	dbHelper.deleteOneRecord((byte)4, nId, index);
            }
        }

    }

    public boolean isBtCalling()
    {
        // Any non-zero call state counts as calling. isBtTalking is true only for state 6.
        boolean ret = (mbCallState != 0);
        Log.v(TAG, "isBtCalling, ret: " + ret);
        return (mbCallState != 0);

    }

    public boolean isBtTalking()
    {
    	return mbCallState == 6;
    }

    public void deleteAcceptCall(int index) {
        if (0 <= index && index < mlAcceptCallRecord.size()) {
            int nId = mlAcceptCallRecord.get(index).id;
            mlAcceptCallRecord.remove(index);
            if (null != dbHelper)
            {
            	dbHelper.deleteOneRecord((byte)2, nId, index);
            }
        }
    }

    public void deleteAllMissCall() {
        mlMissCallRecord.clear();
        if (null != dbHelper)
        {
            dbHelper.deleteAllRecord((byte)3);
        }
    }
    public void deleteAllDialCall() {
        mlDialCallRecord.clear();
        if (null != dbHelper)
        {
        	dbHelper.deleteAllRecord((byte)4);
        }
    }
    public void deleteAllAcceptCall() {
        mlAcceptCallRecord.clear();
        if (null != dbHelper)
        {
        	dbHelper.deleteAllRecord((byte)2);
        }
    }
    
    public int getMissCallTotal() {
        return mlMissCallRecord.size();
    }
    public int getAcceptCallTotal() {
        return mlAcceptCallRecord.size();
    }
    public int getDialCallTotal() {
        return mlDialCallRecord.size();
    }
    public byte getCallState() {
        return mbCallState;
    }

    private void getPairedDevice(){
        // With no manager, the lists keep their previous contents and setConnectedTop is not
        // called.
        if(getLocalBluetoothManager() != null && pairedDeviceList != null ){
            Set<BluetoothDevice> pairedDevices = mLocalBluetoothManager.getBluetoothAdapter().getBondedDevices();
            Log.d(TAG , "getPairedDevice() pairedDevices.size() ======== "+pairedDevices.size());
            // pairedDeviceList and mPairedDeviceList are rebuilt together so the same index names
            // the same device in both. Both are emptied even when no device is bonded.
            pairedDeviceList.clear();
            mPairedDeviceList.clear();
            if(0<pairedDevices.size()){
                for(BluetoothDevice device: pairedDevices){
                    {
                        pairedDeviceList.add(device);
                        HashMap<String, String> map = new HashMap<String, String>();

        				map.put(DEVICE_NAME, device.getName());
        				map.put(DEVICE_ADDRESS, device.getAddress());
        				mPairedDeviceList.add(map);
        				if(DEBUG)Log.d(TAG , "add-to-pairedDeviceList  paired name "+device.getName());
                    }
                }
            }
	    setConnectedTop();
        }else{
	    Log.e(TAG , "ERROR, getPairedDevice  mLocalBluetoothManager is null");
        }
    }
    
    public int getPairedDeviceTotal(){
        if(pairedDeviceList != null){
            // Reads mPairedDeviceList, which is kept parallel to pairedDeviceList, so either size
            // gives the same count.
            return mPairedDeviceList.size();
        }else{
            Log.e(TAG , "ERROR, getPairedDeviceTotal  pairedDeviceList is null");
            return 0;
        }
    }
    public void removeBond()
    {
    	 Log.e(TAG , "removeBond===================");
    	 if(mbondedDevice != null)
    	 {
    		 CachedBluetoothDevice.removeBond(mbondedDevice);
    		 Log.e(TAG , "removeBond  end");
    	 }else
    	 {
    		 Log.e(TAG , "removeBond  mbondedDevice is null");
    	 }
    }
    public void deletePairedDevice(int index) {
        BluetoothDevice delDevice = getPairedDevice(index);
        String delName = (delDevice != null) ? delDevice.getName() : null;
        if(DEBUG)Log.d(TAG , "111 deletePairedDevice name "+delName);
        if(pairedDeviceList != null){
            if(0 <= index && index < pairedDeviceList.size()){
            	CachedBluetoothDevice.removeBond(getPairedDevice(index));
                // Remove from both lists at the same index to keep them parallel. delName was read
                // before the removal so it can still be logged.
                pairedDeviceList.remove(index);
                mPairedDeviceList.remove(index);
                if(DEBUG)Log.d(TAG , "222 deletePairedDevice name "+delName);
            }else{
                Log.e(TAG , "ERROR, deletePairedDevice  index "+Integer.toString(index));
            }
        }else{
            Log.e(TAG , "ERROR, deletePairedDevice  pairedDeviceList is null");
        }
    }

    public void deleteAllPairedDevice() {
        if (DEBUG)
        {
            Log.d(TAG, "deleteAllPairedDevice, mbBluetoothState: " + mbBluetoothState + ", pairedDeviceList.size(): " + pairedDeviceList.size());
        }
        // Searching is stopped before the bonds are cleared.
        stopSearch();
        
        if(getLocalBluetoothManager() != null)
        {
            pairedDeviceList.clear();
            mPairedDeviceList.clear();
            mLocalBluetoothManager.getBluetoothAdapter().cleanBondedDevice();
        }
        // The sentinel is the string "null", the same as the field's initial value. It is
        // persisted so the cleared state survives a restart.
        msLastConnectAddr = "null";
        mNeedCheckConnect = false;
        
        SharedPreferences settings = mContext.getSharedPreferences(BT_SHAREFILE, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(BT_LASTCONNECT_ADDR, msLastConnectAddr);
    	// commit writes synchronously, so the reset is on disk before this returns.
    	editor.commit();
    }

    public void deleteSearchDevice(int index) {
        Log.v(TAG, "deleteSearchDevice, index: " + index + ", searchDeviceList.size(): " + searchDeviceList.size());
        if(0 <= index && index < searchDeviceList.size()){
            searchDeviceList.remove(index);
        }
    }

    public void deleteAllSearchDevice(){
        Log.v(TAG, "deleteAllSearchDevice");
        searchDeviceList.clear();
    }

    public BluetoothDevice getPairedDevice(int index){
        if(pairedDeviceList != null){
            if(0 <= index && index < pairedDeviceList.size()){
                return pairedDeviceList.get(index);
            }else{
                Log.e(TAG , "ERROR, getPairedDevice  index "+Integer.toString(index)+", pairedDeviceList.size()="+pairedDeviceList.size());
            }
        }else{
            Log.e(TAG , "ERROR, getPairedDevice  pairedDeviceList is null");
        }
        return null;
    }
    
    public String getPairedDeviceName(int index){
        String ret = "";
        if(mPairedDeviceList != null){
            if(0 <= index && index < mPairedDeviceList.size()){
                ret = mPairedDeviceList.get(index).get(DEVICE_NAME);
            }else{
                Log.e(TAG , "ERROR, getPairedDeviceName  index "+ Integer.toString(index));
            }
        }else{
            Log.e(TAG , "ERROR, getPairedDeviceName  pairedDeviceList is null");
        }
        Log.v(TAG, "getPairedDeviceName, index: " + index + ", ret: " + ret);
        return ret;
    }

    public int getSearchDeviceTotal(){
        if(searchDeviceList != null){
            Log.d(TAG, "getSearchDeviceTotal, size: " + searchDeviceList.size());
            return searchDeviceList.size();
        }else{
            Log.e(TAG , "ERROR, getSearchDeviceTotal  searchDeviceList is null");
            return 0;
        }
    }

    public String getSearchDeviceName(int index){
        // Returns null for an out-of-range index.
        if(0 <= index && index < searchDeviceList.size()){
            String ret = searchDeviceList.get(index).getName();
            Log.v(TAG, "getSearchDeviceName, index: " + index + ", name: " + ret);
            return ret;
        }else{
            if(DEBUG)Log.e(TAG , "error index is wrong");
            return null;
        }

    }

    public BluetoothDevice getSearchDevice(int index){
        if(searchDeviceList != null){
            if(0 <= index && index < searchDeviceList.size()){
                return  searchDeviceList.get(index);
            }else{
                Log.e(TAG , "ERROR,getSearchDevice  index "+Integer.toString(index));
                return null;
            }
        }else{
            Log.e(TAG , "ERROR, getSearchDevice  searchDeviceList is null");
            return null;
        }
    }

    public byte getSearchDeviceState(){
        Log.v(TAG, "getSearchDeviceState, mbSearchState: " + mbSearchState);
        return mbSearchState;
    }

    public boolean getBTonoff(){
        return mbBTonoff;
    }

    /**
     * Returns the name of the first paired entry, not a name read from mbConnectDeBluetoothDevice.
     * This relies on the connected device being at index 0 of mPairedDeviceList.
     */
    public String getConnectedDeviceName(){
        if(mbConnectDeBluetoothDevice != null && mPairedDeviceList.size() > 0)
        {        	
        	return mPairedDeviceList.get(0).get(DEVICE_NAME);
        }else
        {
            Log.d(TAG, " getConnectedDeviceName mbConnectDeBluetoothDevice is null");
        }
        return null;
    }
    
    public String getConnectedDeviceAddress(){
        if(mbConnectDeBluetoothDevice != null)
        {
            return mbConnectDeBluetoothDevice.getAddress();
        }else
        {
        	Log.d(TAG, " getConnectedDeviceAddress mbConnectDeBluetoothDevice is null");
        }
        
    	return null;
    }

    public void pairSearchDevice(BluetoothDevice device) {
        Log.v(TAG, "pairSearchDevice");
        // Stops discovery before bonding or connecting.
        stopSearch();
        
        // A bond in progress (mnBondState 1) makes the call a no-op, so a second tap cannot start
        // a second createBond.
        if (mnBondState == 1) {
        	Log.d(TAG, " pairSearchDevice device is bonding ........");
        	return;
        }
        
        // While mbBluetoothState is 3, this call disconnects the current device and does not pair
        // the given one.
        if(mbBluetoothState == 3)
        {
            disconnectDevice();
        }else
        {
            if(device != null)
            {
            	// BOND_NONE starts bonding, and BOND_BONDED connects directly. A device that is
            	// BOND_BONDING is left alone.
            	if (device.getBondState() == BluetoothDevice.BOND_NONE)
            	{
                    mNeedCheckConnect = false;
            		if(!device.createBond())
            		{
            			Log.d(TAG, "To create Bond is false");
            		}else
                    {
                        Log.d(TAG, "create bond to "+device.getName());
                    }
            	}else if(device.getBondState() == BluetoothDevice.BOND_BONDED)
            	{
            	    Log.d(TAG , "To device is boned, to connect it");
            	    connectDevice(device);
            	}
            }
        }
    }

    public void pairSearchDevice(int index) {
        Log.v(TAG, "pairSearchDevice, index: " + index);
        stopSearch();
        if (mnBondState == 1) {
        	Log.d(TAG, " pairSearchDevice device is bonding ........");
        	return;
        }
        
        if(mbBluetoothState == 3){
            disconnectDevice();
        }else{
            if(0 <= index && index < searchDeviceList.size()){
            	Log.d(TAG , "createBond "+searchDeviceList.get(index).getName());
            	// Static, so turning auto-connect off here affects every instance.
            	mbAutoConnect = false;
            	if (searchDeviceList.get(index).getBondState() == BluetoothDevice.BOND_NONE)
                {
                    if(!searchDeviceList.get(index).createBond()){
                        Log.d(TAG, "create Bond is false");
                        }
                }else
                {
                    if(searchDeviceList.get(index).getBondState() == BluetoothDevice.BOND_BONDED)
                    {
                        Log.d(TAG , "device is boned, so to connect it");
                         connectDevice(searchDeviceList.get(index));
                    }
                }
            }
        }
    }

    public void dialDTMFCode(String code) {
        // Only ActivityNotFoundException is caught here. Any other exception from the HF adapter
        // reaches the caller.
        try {
            if(getBluetoothHfAdapter() != null){
                mBluetoothHfAdapter.Bluetooth_Hf_SendDTMFCode(code);
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  dialDTMFCode  error");
        }
    }

    public void disconnectDevice() {
        // Acts only when an HF address is recorded. The local connected device is cleared even if
        // getRemoteDevice returns null.
        if(mHfConnectedDeviceAddr != "" && mHfConnectedDeviceAddr != null){	
	        Log.d(TAG, "disconnectDevice start");
				if( mHfConnectedDeviceAddr != null){
		            BluetoothDevice device = LocalBluetoothManager.getInstance(mContext).getBluetoothAdapter().getRemoteDevice(mHfConnectedDeviceAddr);
		            if(device != null){
		                CachedBluetoothDevice cachedDevice = CachedBluetoothDevice.getCachedDevice(mContext,device);
		                cachedDevice.disconnect();
		            }
		        }
            mNeedCheckConnect = false;
            mbConnectDeBluetoothDevice = null;
	        Log.d(TAG, "disconnectDevice done 11");
        }
    }

    public void dialNumber(String number) {
        Log.d(TAG, "dialNumber, number: " + number);
        try {
            if(getBluetoothHfAdapter() != null)
            {
                // A dial request made while mbCallState is non-zero is dropped silently.
                // msCallNumber is kept only for a dial that is actually sent.
                if (mbCallState == 0)
                {
                    msCallNumber = number;
                    mBluetoothHfAdapter.Bluetooth_Hf_DialNumber(number);
                }
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  dial  error");
        }
    }

    public void acceptCall() {
        try {
            if(getBluetoothHfAdapter() != null){
                mBluetoothHfAdapter.Bluetooth_Hf_AcceptIncommingCall();
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  accept  error");
        }
    }

    public void handupCall() {
    	Log.d(TAG, "dev@20151125,handupCall, getBluetoothHfAdapter(): " + getBluetoothHfAdapter());
        try {
            if(getBluetoothHfAdapter() != null)
            {
            	Log.d(TAG, "handupCall");
                mBluetoothHfAdapter.Bluetooth_Hf_TerminatePhoneCall();
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  handup  error");
        }
    }

    public void redialCall() {
        try {
            if(getBluetoothHfAdapter() != null){
                mBluetoothHfAdapter.Bluetooth_Hf_Redial();
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  redialCall  error");
        }
    }

    public void switchAudio(boolean bAudioMBorCar) {
    	Log.d(TAG, "dev@20151125,switchAudio, bAudioMBorCar: " + bAudioMBorCar + ", getBluetoothHfAdapter(): " + getBluetoothHfAdapter());
        try {
            if(getBluetoothHfAdapter() != null){
                if(DEBUG)Log.d(TAG, "switchAudio mbIsCurrentAudioOutputFromAG:"+mbIsCurrentAudioOutputFromAG);
                // Always requests the opposite of the current output, so each call toggles the
                // audio path.
                mBluetoothHfAdapter.Bluetooth_Hf_SwithAudioTransfer(!mbIsCurrentAudioOutputFromAG);
            }
        } catch (ActivityNotFoundException e) {
            if(DEBUG)Log.e(TAG , "ERROR  redialCall  error");
        }
    }
    
    public boolean getCurrentAudioDevice()
    {
    	return mbIsCurrentAudioOutputFromAG;
    }
    
    public int getHFPAudioState()
    {
        // Gives 0 while audio comes from the AG and 1 otherwise.
        int state = mbIsCurrentAudioOutputFromAG ? 0 : 1;
    	return state;
    }

    public void startPBSync() {
        if(mPBSyncService == null){
            Log.e(TAG, "ERROR, startPBSync mPBSyncService is null");
            return;
        }
        // A non-zero sync state means a download is already running, and starting another one is
        // refused.
        if(mPBSyncService.GetSyncState() != 0 ){
            Log.e(TAG, "ERROR, startPBSync GetSyncState is syncing");
            return;
        }
        mDownloadPath = 2;
	 if(mbConnectDeBluetoothDevice != null)
        {
            // The max count and the remote device must be set before StartDownload, which reads
            // them for path mDownloadPath.
            mPBSyncService.SetDownloadMaxCnt(mDownloadPath,Custom.getInstance().getBtDownloadMaxCnt());
            mPBSyncService.SetRemoteDevice(mbConnectDeBluetoothDevice,mDownloadPath);
            Log.d(TAG, "start PBSync");
            mDownloadedNum = 0;
            // Clears the old list and table first, so downloaded entries do not append to the
            // previous phonebook.
            deleteAllPBRecord();
            mPBSyncService.StartDownload(mDownloadPath, false);
            mbPBSyncState = 1;
            IBtDataListener.onBtDataListener(1, mbPBSyncState);
        }else
        {
            Log.d(TAG, "ERROR, startPBSync mbConnectDeBluetoothDevice is null");
        }
        
    }

    public void stopPBSync() {
        if(mPBSyncService == null){
            Log.e(TAG, "ERROR, stopPBSync mPBSyncService is null");
            return;
        }
        // Stops whatever path was last set. It is 0 before any startPBSync and 2 afterwards.
        mPBSyncService.StopDownload(mDownloadPath);
    }

    public byte getPBSyncState() {
        Log.v(TAG, "getPBSyncState, mbPBSyncState: " + mbPBSyncState);
        return mbPBSyncState;
    }

    public String getPBName(int index) {
        if(mlPBrecord != null && index < mlPBrecord.size() && index >= 0){
            return mlPBrecord.get(index).name;
        }else{
            Log.e(TAG , "getPBName error, mlPBrecord: " +mlPBrecord+",  size" + mlPBrecord.size());
            
        }
        return null;
    }

    public String getPBNumber(int index) {
        if(mlPBrecord != null && index < mlPBrecord.size() && index >= 0){
            return mlPBrecord.get(index).number;
        }else{
            Log.e(TAG , "getPBNumber error, mlPBrecord: "+mlPBrecord +",  size" + mlPBrecord.size());
        }
        return null;
    }

    public int getPBTotalcnt() {
    	// A count of 0 is treated as unknown and falls back to the list size. For example, after
    	// deleteAllPBRecord sets it to 0, a list refilled with 5 records reports 5.
    	if (mDownloadedNum == 0)
    	{
    		mDownloadedNum = mlPBrecord.size();
    	}
        
        if(DEBUG)Log.d(TAG , "getPBTotalcnt, mDownloadedNum: " + mDownloadedNum);
        return mDownloadedNum;
    }

    private AvrcpCtPlayerUtility avrcpCtPlayerUtility = null;
    private void getElementAttributes(){
        // Created lazily, once. If the AVRCP manager has no instance yet, nothing is requested and
        // a later call tries again.
        if(avrcpCtPlayerUtility == null){
            if(BluetoothAvrcpCtPlayerManage.getInstance(mContext) != null){
                avrcpCtPlayerUtility = new AvrcpCtPlayerUtility(mContext,BluetoothAvrcpCtPlayerManage.getInstance(mContext));
            }
        }
        if(avrcpCtPlayerUtility != null){
            Log.v(TAG, "getElementAttributes");
            avrcpCtPlayerUtility.getElementAttributes(0L);
        }
    }
    public void musicPlay(){
        if(mbConnectDeBluetoothDevice != null)
        {
	        // Cancels a pending play queued by musicPlay(long), so it cannot fire after this
	        // immediate play.
	        mHandler.removeMessages(15);
	        Log.d(TAG, " music play ");
            BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand((byte)1);
            getElementAttributes();
        }
    }
    /**
     * Replaces any pending delayed play, so only the last delay counts. Unlike musicPlay(), it
     * queues even with no connected device.
     */
    public void musicPlay(long DelayedTime){
    	mHandler.removeMessages(15);
    	mHandler.sendEmptyMessageDelayed(15, DelayedTime);
    }
    public void musicPause(){
        if(mbConnectDeBluetoothDevice != null)
        {
	        // A pause also cancels a pending delayed play, so the play cannot undo the pause.
	        mHandler.removeMessages(15);
	        Log.d(TAG, " music Pause ");
            BluetoothAvrcpCtPlayerManage.getInstance(mContext).sendAvrcpCommand((byte)2);
        }
    }
}
