package com.tallenix.android.hkserver.bt.atc;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import com.autochips.settings.AtcSettings;
import com.tallenix.android.hkserver.bt.BtCallLog;
import com.tallenix.android.hkserver.bt.BtContacts;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.manager.HkTools;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AtcBtMode implements BtIF{
	
	private String TAG = "haoke.bt.AtcBtMode.yyp";
	
	private static String CODEC = "UTF-8";
	BtDBHelper dbHelper = null;
	
	public static BtDataListener IBtDataListener = null;
	
	/**************Contact*****************/
	private ArrayList<BtContacts> mContactsList = new ArrayList<BtContacts>();
	
	/**************Call log*****************/
	private ArrayList<BtCallLog> mCallLogList = new ArrayList<BtCallLog>();
	private ArrayList<BtCallLog> mIncomingCallLogs = new ArrayList<BtCallLog>();
	private ArrayList<BtCallLog> mOutgoingCallLogs = new ArrayList<BtCallLog>();
	private ArrayList<BtCallLog> mMissedCallLogs = new ArrayList<BtCallLog>();
	
	/**************Contacts*****************/

	private BtContacts isNameExitsInContacts(String name){
		BtContacts ret = null;	
		for(int i = 0; i < mContactsList.size(); i++){
			if(mContactsList.get(i).getName().equals(name)){
				ret = mContactsList.get(i);
				break;
			}
		}
		Log.d(TAG, "isNameExitsInContacts, ret: " + ret);
		return ret;
	}
	
	/**************Call log - Start*****************/
	private void readCallLog(){
		if(dbHelper != null){
			Cursor c = null;

			// table 5: call log
			c = dbHelper.select((byte) 5);
				mCallLogList.clear();
			while(c.moveToNext()){
				int id = c.getInt(0);
				String name = c.getString(1);
				String number = c.getString(2);
				String time = c.getString(4);
				int callType = c.getInt(5);
				addOneCallLog(id, name, number, time, callType);
			}
			c.close();
		}
	}
	
	private void addOneCallLog(int id, String name, String number, String time, int type){
		BtCallLog obj = null;
		if(Custom.getInstance().needMergeCallLog()){
			obj = isNameExitsInCallLog(name);
			if(obj != null){
				obj.callSizeInc();
			}
		}
		// add new call log entry to the lists
		if(obj == null){
			obj = new BtCallLog(type, name, number, time);
			// The count starts at 1 for the first call under this entry.
			obj.callSizeInc();
			obj.setId(id);
			
			// type 2: incoming, 3: outgoing, 4: missed
			mCallLogList.add(0, obj);
			if(type == 2){
				mIncomingCallLogs.add(0, obj);
			}else if(type == 3){
				mOutgoingCallLogs.add(0, obj);
			}else if(type == 4){
				mMissedCallLogs.add(0, obj);
			}
		}
	}
	
	private BtCallLog isNameExitsInCallLog(String name){
		BtCallLog ret = null;	
		for(int i = 0; i < mCallLogList.size(); i++){
			if(mCallLogList.get(i).getCallName().equals(name)){
				ret = mCallLogList.get(i);
				break;
			}
		}
		Log.d(TAG, "isNameExitsInCallLog, ret: " + ret);
		return ret;
	}
	/**************Call log - End*****************/
	public ArrayList<BtContacts> getContactsList(){
		return mContactsList;
	}
	
	public ArrayList<BtCallLog> getCallLogList(){
		return mCallLogList;
	}
	public ArrayList<BtCallLog> getCallLogByType(int type){
		// Types 2 to 5 return the live internal lists, so changes made by the caller change this
		// object's state. Any other type gets a new empty list.
		ArrayList<BtCallLog> list = new ArrayList<>();
		if(type == 5){
			return mCallLogList;
		}else if(type == 2){
			return mIncomingCallLogs;
		}else if(type == 3){
			return mOutgoingCallLogs;
		}else if(type == 4){
			return mMissedCallLogs;
		}
		return list;
	}
	
	public void deleteAllContact(){
		Log.d(TAG, "deleteAllContact");
		mContactsList.clear();
		
		// Any pending 17 is dropped first, so only one is queued.
		mHandler.removeMessages(17);
		mHandler.sendEmptyMessage(17);

		if(dbHelper != null){
			dbHelper.deleteAllRecord((byte) 1);
		}
	}

	public void deleteContact(int index){
		Log.d(TAG, "deleteContact, index: " + index);
		if(index >= 0 && index < mContactsList.size()){

				// With merging on, every row sharing this contact's name is deleted, not just one.
				if(Custom.getInstance().needMergeContact()){
				if(dbHelper != null){
					dbHelper.deleteContactByName(mContactsList.get(index).getName());
				}
			}else{
				if(dbHelper != null){
					dbHelper.deleteOneRecord((byte) 1,
							mContactsList.get(index).getId(),
							index);
				}
			}
			mContactsList.remove(index);
		}
	}
	
	public void deleteAllCallLog(){
		Log.d(TAG, "deleteAllCallLog");
		mIncomingCallLogs.clear();
		mOutgoingCallLogs.clear();
		mMissedCallLogs.clear();
		mCallLogList.clear();
		if(dbHelper != null){
			dbHelper.deleteAllRecord((byte) 5);
		}
	}
	
	public void deleteCallLogByType(int type){
		Log.d(TAG, "deleteCallLogByType, type: " + type);
		// Type 5 goes through deleteAllCallLog, which clears the database itself. That is why the
		// database delete below is skipped for 5.
		if(type == 5){
			deleteAllCallLog();
		}else if(type == 2){
			// removeAll works by equals, so this removes the same entries that the incoming list
			// holds.
			mCallLogList.removeAll(mIncomingCallLogs);
			mIncomingCallLogs.clear();
		}else if(type == 3){
			mCallLogList.removeAll(mOutgoingCallLogs);
			mOutgoingCallLogs.clear();
		}else if(type == 4){
			mCallLogList.removeAll(mMissedCallLogs);
			mMissedCallLogs.clear();
		}
		if(type != 5){
			if(dbHelper != null){
				dbHelper.deleteCallLogByType(type);
			}
		}
	}
	
	public void deleteCallLog(int type, int index){
		Log.d(TAG, "deleteCallLog, type: " + type + ", index: " + index);
		// The index is a position in the list picked by type, and the same index is passed on to
		// deleteOneRecord.
		BtCallLog obj = null;
		if(type == 5){
			if(index >= 0 && index < mCallLogList.size()){
				obj = mCallLogList.get(index);
			}
		}else if(type == 2){
			if(index >= 0 && index < mIncomingCallLogs.size()){
				obj = mIncomingCallLogs.get(index);
			}
		}else if(type == 3){
			if(index >= 0 && index < mOutgoingCallLogs.size()){
				obj = mOutgoingCallLogs.get(index);
			}
		}else if(type == 4){
			if(index >= 0 && index < mMissedCallLogs.size()){
				obj = mMissedCallLogs.get(index);
			}
		}
		
		if(obj != null){
			// With merging on, one entry can stand for several rows, so every row with that number
			// is deleted.
			if(Custom.getInstance().needMergeCallLog()){
				if(dbHelper != null){
					dbHelper.deleteCallLogByNumber(obj.getCallNumber());
				}
			}else{
				if(dbHelper != null){
					dbHelper.deleteOneRecord((byte) 5, obj.getId(), index);
				}
			}	
			// The entry is removed from the per-type list matching its own type, then from the
			// combined list.
			if(obj.getCallType() == 2){
				mIncomingCallLogs.remove(obj);
			}else if(obj.getCallType() == 3){
				mOutgoingCallLogs.remove(obj);
			}else if(obj.getCallType() == 4){
				mMissedCallLogs.remove(obj);
			}
			mCallLogList.remove(obj);
			
		}
	}
	
	private String parseCallTime(long time){
		int size = 6;
		String ymdhms[] = new String[size];
		Date data = new Date(time);
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(data);
		ymdhms[0] = calendar.get(Calendar.YEAR) + "";
		// Calendar.MONTH is zero-based, hence the +1. Each field is zero-padded, so the result is
		// always yyyyMMddHHmmss in the default time zone; for example, 9:05:07 ends in "090507".
		ymdhms[1] = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
		ymdhms[2] = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
		ymdhms[3] = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
		ymdhms[4] = String.format("%02d", calendar.get(Calendar.MINUTE));
		ymdhms[5] = String.format("%02d", calendar.get(Calendar.SECOND));
		
		String callTime = ymdhms[0] + ymdhms[1] + ymdhms[2] + ymdhms[3] + ymdhms[4] + ymdhms[5];	
		Log.d(TAG, "parseCallTime, callTime: " + callTime);
		return callTime;
	}
	
	/**************************************************/
	public void reset() {
		Log.d(TAG, "reset");
		stopSearchDevice();
		disconnectDevice();
		setBluetoothName(Custom.getInstance().getBtDeviceName());
		setBluetoothPin("0000");
		deleteAllPairedDevice();
		deleteAllSearchDevice();
		
		// The listener is notified only after all of the reset steps above have run.
		IBtDataListener.onBtDataListener(25, 0);
	}
	
	public void setMicMute(boolean mute) {
		int ret = AtcSettings.Audio.SetMicMute(mute);
		Log.d(TAG, "setMicMute, mute: " + mute + ", ret: " + ret);
	}
	
	
	//For Phonebook search
	/*****************Phonebook serarch - Start*****************/
	private long mSearchDelayed = 300;
	private String mLastSearchPBKey = "default";
	private String mLastSearchNumKey = "default";
	
	public void searchPBList(String key){
		if(!isBtConnected()){
			return;
		}
		
		// 3: phonebook synced
		if(getPBSyncState() != 3){
			return;
		}
		
		// The key is lowercased here, but the contact fields are matched as stored, so the
		// comparison is case-sensitive.
		key = key.toLowerCase();
		
		Log.v(TAG, "searchPBList, key: " + key + ", mLastSearchPBKey: " + mLastSearchPBKey);

		// A key equal to the last one only re-notifies the listener, without searching again.
		// Because the field starts as "default", a first search for that key is treated as a
		// repeat.
		if(!mLastSearchPBKey.equals(key)){
			mLastSearchPBKey = key;
			Message msg = mHandler.obtainMessage();
			msg.what = 21;
			msg.obj = key;
			// Any pending search is removed first, so typing within 300 ms runs only the latest
			// key.
			mHandler.removeMessages(21);
			mHandler.sendMessageDelayed(msg, mSearchDelayed);
		}else{
			IBtDataListener.onBtDataListener(9, 3);
		}
	}

	private ArrayList<BtContacts> mPBSearchList = new ArrayList<BtContacts>();
	private ArrayList<String> mSearchNumberList = new ArrayList<>();
	/**
	 * Rebuilds the shared result list in place. A contact matches if any name form contains the
	 * key, and otherwise if any of its numbers does.
	 */
	private ArrayList<BtContacts> getPBSearchList(String key){
		Log.v(TAG, "getPBSearchList++");    
		mPBSearchList.clear();;
			
		for(int i = 0; i < mContactsList.size(); i++){
			boolean isContainedInNumber = false;
			BtContacts obj = mContactsList.get(i);
			if(obj != null
					&& (obj.getNameFirstLetter().contains(key)
						|| obj.getNameSpell().contains(key)
						|| obj.getNameAcronym().contains(key)
						|| obj.getName().contains(key))
					){
				mPBSearchList.add(obj);
			}else{
				for(int j = 0; j < obj.getNumberList().size(); j++){
					if(((String) obj.getNumberList().get(j)).contains(key)){
						isContainedInNumber = true;
						break;
					}
				}
				if(isContainedInNumber){
					mPBSearchList.add(obj);
				}
			}
		}
		
		Log.v(TAG, "getPBSearchList--, " + "key: " + key + ", mPBSearchList.size: " + mPBSearchList.size());    
		IBtDataListener.onBtDataListener(9, 3);
		return mPBSearchList;
	}
	
	public ArrayList<BtContacts> getPBSearchList(){
		return mPBSearchList;
	}
	
	public ArrayList<String> searchPBListByNumber(String number){
		Log.v(TAG, "searchListByNumber++");		
		mSearchNumberList.clear();
		String data = null;
		
		// at most 30 results
		if(number == null || number.isEmpty()){
			for(int i = 0; i < mContactsList.size(); i++){
				BtContacts obj = mContactsList.get(i);
				if(obj != null){
					for(int j = 0; j < obj.getNumberList().size(); j++){
						data = new String();
						data = (String) obj.getNumberList().get(j) + "," + obj.getName();
						mSearchNumberList.add(data);
						if(mSearchNumberList.size() >= 30){
							break;
						}
					}
				}
				// The break inside only leaves the inner number loop, so the cap is checked again
				// here to stop the outer loop.
				if(mSearchNumberList.size() >= 30){
					break;
				}
			}
		}else{
			for(int i = 0; i < mContactsList.size(); i++){
				BtContacts obj = mContactsList.get(i);
				if(obj != null){
					for(int j = 0; j < obj.getNumberList().size(); j++){
						if(((String) obj.getNumberList().get(j)).contains(number)){
							data = new String();
							data = (String) obj.getNumberList().get(j) + "," + obj.getName();
							mSearchNumberList.add(data);
							if(mSearchNumberList.size() >= 30){
								break;
							}
						}
					}
				}
				if(mSearchNumberList.size() >= 30){
					break;
				}
			}
		}

		Log.v(TAG, "searchListByNumber--, number: " + number + ", mSearchNumberList.size: " + mSearchNumberList.size());
		IBtDataListener.onBtDataListener(20, 3);
		return mSearchNumberList;
	}
	
	public ArrayList<String> getSearchNumberList(){
		return mSearchNumberList;
	}
	/*****************Phonebook serarch - End*****************/
	
	private String mMediaTitle = "";
	private String mMediaArtist = "";	
	private String mMediaAlbum = "";
	
	private static final int ID3_LENGTH = 60;
	private void sendID3Title(){
		Log.v(TAG, "sendID3Title");
		if(mMediaTitle != null){
			try {
				String title = mMediaTitle;
				if(title != null && !title.isEmpty()){
					Log.v(TAG, "sendID3Title: " + title);
					byte[] data = HkTools.getBytes(title, CODEC);
					byte[] sendData = null;
					// Payloads are capped at 60 bytes of the UTF-8 encoding, not 60 characters.
					if(data.length > ID3_LENGTH){
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					}else{
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}
					
					IBtDataListener.sendData(904, sendData);
				}else{
					// An empty title is sent as a null payload.
					IBtDataListener.sendData(904, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void sendID3Artist(){
		Log.v(TAG, "sendID3Artist");
		if(mMediaArtist != null){
			try {
				if(!mMediaArtist.isEmpty()){
					Log.v(TAG, "sendID3Artist: " + mMediaArtist);
								
					byte[] data = HkTools.getBytes(mMediaArtist, CODEC);
					
					byte[] sendData = null;
					if(data.length > ID3_LENGTH){
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					}else{
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}
					
					IBtDataListener.sendData(905, sendData);
				}else{
					// An empty artist is sent as a null payload.
					IBtDataListener.sendData(905, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendID3Album(){
		Log.v(TAG, "sendID3Album");
		if(mMediaAlbum != null){		
			try {
				if(!mMediaAlbum.isEmpty()){
					Log.v(TAG, "sendID3Album: " + mMediaAlbum);
								
					byte[] data = HkTools.getBytes(mMediaAlbum, CODEC);
					
					byte[] sendData = null;
					if(data.length > ID3_LENGTH){
						sendData = new byte[ID3_LENGTH];
						System.arraycopy(data, 0, sendData, 0, ID3_LENGTH);
					}else{
						sendData = new byte[data.length];
						System.arraycopy(data, 0, sendData, 0, data.length);
					}
					
					IBtDataListener.sendData(906, sendData);
				}else{
					// An empty album is sent as a null payload.
					IBtDataListener.sendData(906, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
