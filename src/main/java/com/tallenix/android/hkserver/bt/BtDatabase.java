/*
 * Copies Bluetooth phone-book and call-log data held by an IBluetooth object into Android's
 * Contacts and CallLog providers, and reads those providers back into the same in-memory lists.
 * The read methods fill mBtMode's phone-book list and per-type call-log lists and then sort them.
 * The insert methods walk those lists, write each entry, and store the new provider row id back on
 * the entry so the single-delete methods can remove it later. Many entry points start their own
 * thread and return at once, so callers get no completion signal and the lists are touched from
 * several threads. The read loops check mBtMode's download state and type so they stop while a
 * download of the same data is under way.
 */
package com.tallenix.android.hkserver.bt;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@SuppressLint("NewApi")
public class BtDatabase {
	private static final String TAG="haoke.BtDatabase";
	
	/**
	 * Supplies the download state and type, and owns the phone-book and call-log lists this class
	 * reads from and appends to.
	 */
	IBluetooth mBtMode = null;
	Context mContext = null;
	
	public BtDatabase(IBluetooth bt,Context context){
		mBtMode = bt;
		mContext = context;
	}
	
    /**
     * Reads every row of the system call log on a new thread. Each incoming, outgoing or missed
     * call goes into its own list and into the ALL_CALL list in mBtMode; rows of any other type
     * are logged with type -1 and not stored.
     */
    protected void readCallLog() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG,"readCallLog, run start");
		    	Cursor c = mContext.getContentResolver().query(Calls.CONTENT_URI, null, null, null,null);
		    	if (c != null) {  
		    		while (c.moveToNext()) {  
		    			// Checked before each row: reading stops once a download is neither
		    			// finished nor saved and its type is a call-log type, meaning neither NULL
		    			// nor PHONE_BOOK.
		    			if( (mBtMode.getDownloadState() != BtDef.DownloadState.FINISH)
		    					&& (mBtMode.getDownloadState() != BtDef.DownloadState.SAVE)
		    					&& (mBtMode.getDownloadType() != BtDef.DownloadType.NULL) 
		    					&& (mBtMode.getDownloadType() != BtDef.DownloadType.PHONE_BOOK) ){
		    				break;
		    			}
		    			
		    			int type=-1;
		    			// The type is read as a string and boxed into an Integer; a null or
		    			// non-numeric value throws NumberFormatException and ends the thread.
		    			int andType = new Integer(c.getString(c.getColumnIndex(Calls.TYPE))); //呼叫类型  
						String number = c.getString(c.getColumnIndexOrThrow(Calls.NUMBER));// 电话号码
						String name = c.getString(c.getColumnIndexOrThrow(Calls.CACHED_NAME));// 电话名字
						String date = c.getString(c.getColumnIndexOrThrow(Calls.DATE));  
						// Calls.DATE holds epoch milliseconds; it is rewritten as a local-time
						// yyyyMMddHHmmss string, the format getCallLogTime parses back. At UTC,
						// 1500 ms becomes 19700101000001, which converts back to 1000 ms, so the
						// milliseconds are lost.
						SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");  
						Date d = new Date(Long.parseLong(date));  
						date = sd.format(d);
		    			
		    			BtCallLog btCallLog = null;
		    			if( andType == Calls.INCOMING_TYPE ){
		    				type = BtDef.DownloadType.INCOMING;
		    				btCallLog = new BtCallLog(type,name, number,date);
		    				
		    				ArrayList<BtCallLog> list = mBtMode.getCallLogByType(BtDef.DownloadType.INCOMING);
		    				list.add(btCallLog);
		    			}else if( andType == Calls.OUTGOING_TYPE ){
		    				type = BtDef.DownloadType.OUTGOING;
		    				btCallLog = new BtCallLog(type, name, number,date);
		    				
		    				ArrayList<BtCallLog> list = mBtMode.getCallLogByType(BtDef.DownloadType.OUTGOING);
		    				list.add(btCallLog);
		    			}else if( andType == Calls.MISSED_TYPE ){
		    				type = BtDef.DownloadType.MISSED;
		    				btCallLog = new BtCallLog(type, name, number,date);
		    				
		    				ArrayList<BtCallLog> list = mBtMode.getCallLogByType(BtDef.DownloadType.MISSED);
		    				list.add(btCallLog);
		    			}
		    			// Only rows that matched one of the three types reach the combined
		    			// ALL_CALL list.
		    			if(btCallLog != null){
		    				ArrayList<BtCallLog> all = mBtMode.getCallLogByType(BtDef.DownloadType.ALL_CALL);
		    				all.add(btCallLog);
		    			}
		    			Log.v(TAG,"readCallLog, type: "+ type + ", name: "+ name + ", number: "+ number +", callTime: " +date);
		    		}
		    		// Sorting runs only when the download state is FINISH or SAVE, so a loop that
		    		// broke early leaves the lists unsorted; the BtCallLog instances serve as the
		    		// comparator.
		    		if( (mBtMode.getDownloadState() == BtDef.DownloadState.FINISH)
		    				|| (mBtMode.getDownloadState() == BtDef.DownloadState.SAVE) ){
		    			Collections.sort( mBtMode.getCallLogByType(BtDef.DownloadType.INCOMING), new BtCallLog() );
		    			Collections.sort( mBtMode.getCallLogByType(BtDef.DownloadType.OUTGOING), new BtCallLog() );
		    			Collections.sort( mBtMode.getCallLogByType(BtDef.DownloadType.MISSED), new BtCallLog() );
		    			Collections.sort( mBtMode.getCallLogByType(BtDef.DownloadType.ALL_CALL), new BtCallLog() );
		    			
		    			Log.i(TAG,"readANDCallLog end, Incoming: "+mBtMode.getCallLogByType(BtDef.DownloadType.INCOMING).size()  
		    					+", Outgoing: "+mBtMode.getCallLogByType(BtDef.DownloadType.OUTGOING).size() 
		    					+ ", Missed: " + mBtMode.getCallLogByType(BtDef.DownloadType.MISSED).size() ); 
		    		}
		    		c.close(); 
		    	}
				Log.i(TAG,"readCallLog, run end");
			}
    	}).start();
    }
    
    /**
     * Runs queryContacts on a new thread. It then sorts the phone-book list with a BtContacts
     * comparator when the list holds at least two entries, and calls searchPBListByNumber after
     * the sort so that call sees the sorted list.
     */
    protected void readContacts() {
    	new Thread(new Runnable() {	
			@Override
			public void run() {
				Long startTime = System.currentTimeMillis();
				Log.d(TAG,"readContacts++, startTime: "+startTime);
				queryContacts();
				
				if(mBtMode.getPBList().size() > 1){
					Collections.sort(mBtMode.getPBList(), new BtContacts());			
					mBtMode.searchPBListByNumber("");
				}
				Log.d(TAG,"readContacts--, takeTime: "+( System.currentTimeMillis()-startTime) );
			}
    	}).start();
    }
    
    /**
     * Only logs how many aggregated contacts the provider holds, as a check after a bulk insert or
     * delete; it changes no state.
     */
    private void queryContactsCount() {
        Log.d(TAG, "queryContactsCount");
        
        ContentResolver cr = mContext.getContentResolver();
        Uri contactsUri = Contacts.CONTENT_URI;
        
        Cursor cursor = cr.query(contactsUri, null, null, null, null);
        if(cursor != null && cursor.getCount()>0){        	
        	Log.d(TAG, "queryContactsCount, cursor.getCount(): "+cursor.getCount());
        }else{
        	Log.d(TAG, "queryContactsCount, cursor.getCount(): 0");
        }
        if(cursor != null){
        	cursor.close();
        }   
    }
    
    /**
     * Runs on the calling thread and appends one BtContacts per aggregated contact to mBtMode's
     * phone-book list. Each entry is named by the contact's display name and holds the numbers of
     * the contact's first raw contact. A contact without phone numbers is still appended, with no
     * numbers added.
     */
    protected void queryContacts() {
    	Log.v(TAG, "queryContacts");
        BtContacts btContact;
        ContentResolver cr = mContext.getContentResolver();     
        Uri contactsUri = Contacts.CONTENT_URI;
        Cursor cursor = cr.query(contactsUri, null, null, null, null);
        
        if( cursor!=null && cursor.getCount()>0){
        	Log.d(TAG, "queryContacts, cursor.getCount(): "+cursor.getCount());
            // The scan stops early only while a phone-book download is in progress (type
            // PHONE_BOOK and state neither FINISH nor SAVE).
            while ( cursor.moveToNext() && 
            		(mBtMode.getDownloadState() == BtDef.DownloadState.FINISH 
            		|| mBtMode.getDownloadState() == BtDef.DownloadState.SAVE
            		|| mBtMode.getDownloadType() != BtDef.DownloadType.PHONE_BOOK) ) { 
            	String rawContactID = "";
            	//获取联系人 id
                String contactID = cursor.getString(cursor.getColumnIndex(Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                Log.v(TAG, "queryContacts, name: "+name+", contactID: "+contactID);
                
                //根据此联系人ID查找它对应的rawContactsId
                Cursor rawContact = cr.query(RawContacts.CONTENT_URI, null, RawContacts.CONTACT_ID + "=?", new String[] { contactID }, null);  
                // Only the first raw contact is used, so numbers stored on other raw contacts of a
                // merged contact are not read.
                if(rawContact.moveToFirst()){
                	rawContactID = rawContact.getString(rawContact.getColumnIndex(RawContacts._ID));
                	Log.v(TAG, "queryContacts, rawContactID: "+rawContactID );
                }else{                	
                	Log.w(TAG, "queryContacts, rawContactCur.moveToFirst() error");
                }     
                if(rawContact != null){
                	rawContact.close();
                }
                
                btContact = new BtContacts();
                btContact.setName(name);
                
                //根据此rawContactsId 查找对应的电话
                if( Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0){                	
                	Cursor phone = cr.query(Phone.CONTENT_URI,
                                null,
                                Phone.RAW_CONTACT_ID + "=?",
                                new String[] { rawContactID }, 
                                null);     
                    while (phone.moveToNext()) {  
                        String number = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                        String typeStr = phone.getString(phone.getColumnIndex(Phone.TYPE));
                		new Integer(typeStr).intValue();

                        Log.v(TAG, "queryContacts, type: "+typeStr+", number: "+number);
                        btContact.addNumberToList(number);
                    }
                    if(phone != null){
                    	phone.close();
                    }
                    
                }
                mBtMode.getPBList().add(btContact);
            }
        }else{
        	Log.i(TAG, "queryContacts, no contacts");
        }
        if(cursor != null){
        	cursor.close();
        }    
    }    
    
    /**
     * Writes every phone-book entry to the Contacts provider on a new thread. The list size is
     * read again on each pass, so entries appended while the loop runs are also written.
     * Interrupting the thread stops the loop, and an exception from one contact is printed and
     * skipped.
     */
    protected void InsertAllContacts() {    	
    	new Thread(new Runnable() {			
			@Override
			public void run() {
				Long startTime = System.currentTimeMillis();
				int index = 0;
				
				Log.d(TAG, "InsertAllContacts++,  mContactsList.size(): "+mBtMode.getPBList().size()+", startTime: "+startTime);
				
				while( !Thread.interrupted() && (mBtMode.getPBList().size() > index) ){
					try{
						addContact( mBtMode.getPBList().get(index) );		
					}catch(Exception e){
						e.printStackTrace();
					}
					index++;
				}
		        Log.d(TAG, "InsertAllContacts--, index: "+index+", take time: "+(System.currentTimeMillis() - startTime));
				queryContactsCount();
				// If a phone-book download is still running when insertion ends, all raw contacts
				// are removed again through deleteAllContact, which runs on yet another thread.
				if(mBtMode.getDownloadType() == BtDef.DownloadType.PHONE_BOOK){
					if( (mBtMode.getDownloadState() != BtDef.DownloadState.FINISH) 
							&& (mBtMode.getDownloadState() != BtDef.DownloadState.SAVE) ){
						Log.d(TAG, "downloading, delete all");
						deleteAllContact();
					}				
				}
			}
    	}).start();
     }
    
    /**
     * Inserts an empty raw contact, then attaches a structured name and one phone row per
     * non-empty number through the Data table. The new raw id is stored on btContacts so
     * deleteOneContact can later delete by that id. If the first insert fails, nothing is written;
     * later insert failures are logged and the remaining rows are still tried. A null btContacts
     * still leaves an empty raw contact behind.
     */
    protected void addContact(BtContacts btContacts) {
        long rawContactId = -1;
        ContentValues values = new ContentValues();
        Uri rawContactUri = null;
        try {
        	rawContactUri = this.mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        	// parseId reads the trailing numeric path segment; a null URI throws here and is
        	// handled by the catch below.
        	rawContactId = ContentUris.parseId(rawContactUri);
        }catch(Exception e){
        	Log.w(TAG, "addContact, insert error 111");
        	e.printStackTrace();
        	return;
        }
        
        //name
        if(btContacts != null){
        	btContacts.setRawContactId(rawContactId);
            String NickName = btContacts.getName();
            if( (NickName != null) && !NickName.isEmpty()){
                values.clear();
                values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(android.provider.ContactsContract.Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE);
                // The whole name goes into GIVEN_NAME; no family name is split out.
                values.put(StructuredName.GIVEN_NAME, NickName);
                try{
                    Uri insertRet = this.mContext.getContentResolver().insert(Data.CONTENT_URI, values);
                    Log.v(TAG, "addContact, name: "+NickName+", rawContactId: "+rawContactId+", insertRet: "+insertRet);
                }catch(Exception e){
                	Log.w(TAG, "addContact, insert error 222");
                	e.printStackTrace();
                }
            }	
            
            //number
            for(int i=0;  i< btContacts.getNumberList().size() ;i++){
            	String phoneNumber = btContacts.getNumberList().get(i);
                if( (phoneNumber != null) && !phoneNumber.isEmpty() ){
                    // Every number written here is stored as TYPE_OTHER.
                    int phoneType= ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                    values.clear();
                    values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(android.provider.ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    values.put(Phone.NUMBER, phoneNumber);
                    values.put(Phone.TYPE, phoneType);
                    try{
                        Uri insertRet = this.mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                        Log.v(TAG, "addContact, number: "+phoneNumber+", phoneType: "+phoneType+", rawContactId: "+rawContactId+", insertRet: "+insertRet);
                    }catch(Exception e){
                    	Log.w(TAG, "addContact, insert error 333");
                    	e.printStackTrace();
                    }
                } 
            }
        }
    }
    
    /**
     * Runs delAllContacts on a new thread; only SQLiteFullException is caught, so any other
     * exception ends that thread.
     */
    protected void deleteAllContact(){//删除通讯录所有电话    	
        new Thread(new Runnable() {        	
            @Override
            public void run() {
            	try {	
					delAllContacts();
				} catch (SQLiteFullException e) {
					e.printStackTrace();
				}            	
            }
    	}).start();
    }
    
    private void delAllContacts(){//删除通讯录所有电话
    	Long startTime = System.currentTimeMillis();
    	Log.d(TAG, "deleteAllContact, start time: "+startTime);
        
    	ContentResolver cr = mContext.getContentResolver();  

        int result=-1;
        // The selection matches every raw contact whose id is not -1, so it removes raw contacts
        // from any source, not only those added by addContact; result is the row count the
        // provider reports.
        result = cr.delete(RawContacts.CONTENT_URI, "_id!=-1", null);  
        
        Log.d(TAG, "deleteAllContact, result: "+result+", take time: "+(System.currentTimeMillis() - startTime));
        queryContactsCount();	
    }
    
    /**
     * Deletes the provider rows for the phone-book entry at index; an index at or past the list
     * size does nothing. When the entry's raw id is -1, its contact id is looked up by name and
     * every raw contact under that contact is deleted. Otherwise only the raw contact with the
     * stored id is deleted.
     */
    protected void deleteOneContact(int index){  	
    	if (index < mBtMode.getPBList().size() ){
    		Long RawId = mBtMode.getPBList().get(index).getRawContactId();
    		String id="";

    		if(RawId == -1){
    			id = getContactID(mBtMode.getPBList().get(index).getName()) ;
    		}else{
    			id = RawId.toString();
    		}
    		
			String where = (RawId == -1) ? RawContacts.CONTACT_ID + "=?" : "_id=?";
			String[] whereParams = new String[]{id};
			int result = mContext.getContentResolver().delete(RawContacts.CONTENT_URI, where, whereParams);		        			
	   		Log.v(TAG,"deleteOneContact, id: "+id+", result: "+result);
    	} 
    }
    
    /**
     * Returns the _id of the first contact whose display name equals name, or an empty string when
     * none matches. String.valueOf turns a null name into the text "null", so the query never
     * receives a null argument.
     */
    protected String getContactID(String name){
    	String id="";
        ContentResolver cr = mContext.getContentResolver();     
        Cursor cursor = cr.query(Contacts.CONTENT_URI,new String[]{Contacts._ID}, Phone.DISPLAY_NAME + "=?", new String[]{String.valueOf(name)}, null);        
        
        if( cursor!=null && cursor.moveToNext() ){        	
        	id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

        }else{
        	Log.e(TAG,"getContactID, error, cursor: "+cursor);
    	}
        if(cursor != null){
        	cursor.close();
        }
        
        Log.v(TAG,"getContactID, name: "+name+", return id: "+id); 
        return id;
    }
    
    /**
     * On a new thread, writes each call-log entry of one type to the system call log. Only
     * INCOMING, OUTGOING and MISSED (2 to 4) are accepted; ALL_CALL (5) and other values write
     * nothing. A failing entry is printed and the loop moves on.
     */
    protected void insertCallLogByType(final int type){ 
    	new Thread(new Runnable() {    		
			@Override
			public void run() {
				Log.d(TAG,"insertCallLogByType++, type: "+type);
				if(type >= BtDef.DownloadType.INCOMING && type<=BtDef.DownloadType.MISSED){					
					ArrayList<BtCallLog> list = mBtMode.getCallLogByType( type );
					
	                for (int i=0; i<list.size(); i++){
	                	try{
	                		addOneCallLog(list.get(i));	
	                	}catch(Exception e){
	                		e.printStackTrace();
	                	} 
	                }
				}
				Log.d(TAG,"insertCallLogByType--");
			}
    	}).start();  
    }
    
    /**
     * Returns before the insert finishes, so the entry's call log id is set later on the new
     * thread.
     */
    protected void insertOneCallLog(final BtCallLog btCallLog){
    	Log.d(TAG,"insertOneCallLog");
    	new Thread(new Runnable() {
			@Override
			public void run() {
				addOneCallLog(btCallLog);				
			}
    	}).start();  
    }

    /**
     * Maps the BtDef call type to the Android call-log type, for example MISSED (4) to
     * Calls.MISSED_TYPE, and writes nothing for any other type. The time string is converted to
     * epoch milliseconds by getCallLogTime. On success, the returned row id is stored on the entry
     * for deleteOneCallLog.
     */
    protected void addOneCallLog(BtCallLog btCallLog){
    	if(btCallLog != null){
    		ContentValues value = new ContentValues();
    		int type = btCallLog.getCallType();
    		int andType = -1;
    		if( type == BtDef.DownloadType.INCOMING ){    			    	
    			andType = Calls.INCOMING_TYPE;
    		}else if (type == BtDef.DownloadType.OUTGOING ){    			    	
    			andType = Calls.OUTGOING_TYPE;	
    		}else if (type == BtDef.DownloadType.MISSED) {
    			andType = Calls.MISSED_TYPE;
    		}else{
    			return;
    		}
        	value.put( Calls.TYPE, andType);
        	value.put( Calls.NUMBER, btCallLog.getCallNumber());
        	value.put( Calls.CACHED_NAME, btCallLog.getCallName());
        	value.put( Calls.DATE, getCallLogTime(btCallLog.getCallTime()));
        	// NEW set to 0 marks the call as already seen.
        	value.put( Calls.NEW, 0 );
        	
        	Uri callLogUri = null;
			try{
				callLogUri = mContext.getContentResolver().insert(Calls.CONTENT_URI,value); // 添加到数据库 返回的是一个URI  
				long id = ContentUris.parseId(callLogUri);
				btCallLog.setCallLogID(id);
	    		Log.v(TAG,"addCallLog, type: "+btCallLog.getCallType()
	    				+", name: "+btCallLog.getCallName()
	    				+", number: "+btCallLog.getCallNumber()
	    				+", id: "+id);
			}catch(Exception e){
				e.printStackTrace();
			}    
		}    					
    }
    
    /**
     * Parses a yyyyMMddHHmmss string in the default time zone back to epoch milliseconds, the
     * inverse of the formatting in readCallLog; a parse failure returns 0. At UTC, 19700101000001
     * gives 1000.
     */
    protected long getCallLogTime(String CallTime) {
    	String time = CallTime;
    	SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmmss");
    	Date data = null;
		try {
			data = sp.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
    	if(data != null){
    		return data.getTime();
    	}else{
    		return 0;
    	}
    }
    
    /**
     * Written by deleteCallLogByType. Its value is copied into a final local before the thread
     * starts, so a later call cannot change the selection an earlier thread uses.
     */
    String selection=null;
    protected void deleteCallLogByType(int type){
    	Log.v(TAG,"deleteCallLogByType, type: "+type);
    	
    	if(type == BtDef.DownloadType.INCOMING ){    			    	
    		// 1, 2 and 3 are the values of Calls.INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE in
    		// the call log's type column.
    		selection="type=1";
    	}else if (type == BtDef.DownloadType.OUTGOING ){    			    	
    		selection="type=2";
    	}else if (type == BtDef.DownloadType.MISSED) {
    		selection="type=3";
    	}else if(type == BtDef.DownloadType.ALL_CALL){
    		// A null selection deletes every row in the call log, not only rows this class
    		// inserted.
    		selection=null;
    	}else{
			return;
		}
    	final String typeSelection = selection;
    	new Thread(new Runnable() {    		
			@Override
			public void run() {
	        	
				mContext.getContentResolver().delete(Calls.CONTENT_URI, typeSelection, null);
			}
    	}).start();  
    }
    
    /**
     * Deletes the provider row recorded for the entry at index in the list of the given type;
     * index must lie within that list, or get throws. Entries whose call log id is -1 are skipped,
     * and the in-memory entry is left in its list.
     */
    protected void deleteOneCallLog(int type, int index){
    	Log.d(TAG,"deleteOneCallLog, type: "+type+", index: "+index);
    	Long id = (long) -1;    		
    	id = mBtMode.getCallLogByType(type).get(index).getCallLogID();

    	if(id != -1){
	    	String where = "_id=?";
			String[] selectionArgs = new String[]{id.toString()};
			int result = mContext.getContentResolver().delete(Calls.CONTENT_URI, where, selectionArgs);
	        Log.v(TAG,"deleteOneCallLog, id: "+id+", result: "+result);
    	}
    }

}
