/*
 * Keeps Bluetooth contacts and call logs in a local SQLite database and moves them between that
 * database and the lists held by the IBluetooth object. Contacts use two tables: one row per name,
 * and one row per number linked back through name_id. Call logs sit in a third table with a type
 * column. Loading and bulk contact inserts run on new threads, which report back through
 * mBluetooth by sorting its lists or calling saveCompleted. The constructor stores the instance in
 * a static field that readCallLogs reads.
 */
package com.tallenix.android.hkserver.bt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BtDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "bluetooth_contact_calllog_db";
	private final static int DATABASE_VERSION = 1;
	public static final String TABLE_CONTACTS = "table_contacts";
	public static final String TABLE_NUMBERS = "table_numbers";
	public static final String TABLE_CALLLOGS = "table_calllogs";
	private static final String FIELD_id = "_id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_NAME_ID = "name_id";
	public static final String FIELD_NUMBER = "number";
	private static final String FIELD_TIME = "time";
	private static final String FIELD_CALLTYPE ="calltype";
	private static final String TAG = "haoke.bt.BtDB";
	private static final boolean mUseVCard = true;
	/**
	 * Set by each constructor call to the newest instance. readCallLogs opens the database through
	 * it.
	 */
	private static BtDB self = null;

	private IBluetooth mBluetooth = null;
	public BtDB(IBluetooth obj, Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mBluetooth = obj;
		self = this;
	}

	/**
	 * Builds the three tables. The contacts table declares a number column, but the inserts shown
	 * fill only name and send numbers to table_numbers.
	 */
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		String sqlpb = "create table " + TABLE_CONTACTS
				+ "(_id integer primary key autoincrement,"+ FIELD_NAME+ " nvarchar(100),"+ 
				FIELD_NUMBER+ " nvarchar(100))";
		String sqlnum = "create table " + TABLE_NUMBERS
				+ "(_id integer primary key autoincrement,"+ FIELD_NAME_ID+ " integer,"+ 
				FIELD_NUMBER+ " nvarchar(100))";		
		String sqlcall = "create table " + TABLE_CALLLOGS
				+ "(_id integer primary key autoincrement,"+ 
				FIELD_NAME+ " nvarchar(100),"+ FIELD_NUMBER + " nvarchar(100),"+ 
				FIELD_TIME + " nvarchar(100),"+ FIELD_CALLTYPE + " integer)";
		db.execSQL(sqlpb);
		db.execSQL(sqlnum);
		db.execSQL(sqlcall);
	}

	/**
	 * Any version change drops all three tables and recreates them empty, so stored contacts and
	 * call logs are lost.
	 */
	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sqlpb = "DROP TABLE IF EXISTS " + TABLE_CONTACTS;
		String sqlnum = "DROP TABLE IF EXISTS " + TABLE_NUMBERS;
		String sqlcall = "DROP TABLE IF EXISTS " + TABLE_CALLLOGS;

		db.execSQL(sqlpb);
		db.execSQL(sqlnum);
		db.execSQL(sqlcall);
		onCreate(db);
	}
	
	/**
	 * Returns every number row stored for one contact. The caller must close the cursor.
	 */
	public Cursor queryNumberByNameID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selecttion = FIELD_NAME_ID + "=?";
		String[] selecttionValuse = new String[] {Integer.toString(id) };
		return db.query(TABLE_NUMBERS, null, selecttion, selecttionValuse, null, null, null);
	}

	/**
	 * Replaces the given list's contents with every stored contact and its numbers, on a thread of
	 * its own.
	 */
	public class ReadContactsThread extends Thread {
		List<BtContacts> mList = null;
		public ReadContactsThread(List<BtContacts> list) {
			mList = list;
		}

		@Override
		public void run() {
			Log.d(TAG, "ReadContactsThread run++");
			if (mList != null) {
				mList.clear();
				SQLiteDatabase db = getWritableDatabase();
				Cursor cursor_pb= db.query(TABLE_CONTACTS, null, null, null, null, null, null);
				if(cursor_pb != null) {
					while(cursor_pb.moveToNext()) {
						// Columns are read by position following the create statement: 0 is _id
						// and 1 is name. In the numbers table, column 2 is number.
						int id = cursor_pb.getInt(0);
						String name = cursor_pb.getString(1);
						Cursor cr = queryNumberByNameID(id);
						if (cr !=null) {
							BtContacts btContact = new BtContacts();
							btContact.setId(id);
							btContact.setName(name);
							while(cr.moveToNext()) {
								btContact.addNumberToList(cr.getString(2));
							}
							if (cr != null)
								cr.close();
							mList.add(btContact);
						}
					}
					(cursor_pb).close();
					cursor_pb = null;
					// The sort and the empty-string search act on mBluetooth's phone-book list,
					// not on mList directly. Both are skipped when that list holds one entry or
					// none.
					if (mBluetooth.getPBList().size() > 1) {
						Collections.sort(mBluetooth.getPBList(), new BtContacts());
						mBluetooth.searchPBListByNumber("");
						Log.d(TAG, "ReadContactsThread, list.size: " + mList.size());
					}
				}
			}
			
			Log.d(TAG, "ReadContactsThread run--");
		}
	}

	/**
	 * Only starting the thread happens under the lock. The reads run later without it.
	 */
	public synchronized void readContacts(List<BtContacts> list) {
		new ReadContactsThread(list).start();
	}
	
	/**
	 * Scans from the end, so when names repeat the last match is returned. Returns null when
	 * nothing matches.
	 */
	private BtContacts isNameExitsInContacts(List<BtContacts> list, String name) {
		BtContacts ret = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getName().equals(name)) {
				ret = list.get(i);
				break;
			}
		}
		Log.d(TAG, "isNameExitsInContacts, ret: " + ret);
		return ret;
	}

	/**
	 * Empties both contact tables and leaves call logs untouched.
	 */
	public synchronized void deleteAllContacts() {
		SQLiteDatabase db = getWritableDatabase();
		Log.d(TAG, "deleteAllContacts");
		db.execSQL("delete from "+ TABLE_CONTACTS);
		db.execSQL("delete from "+ TABLE_NUMBERS);
	}

	/**
	 * Deletes the contact's numbers by name_id first, then its own row by _id. Both are keyed by
	 * getId.
	 */
	public synchronized void deleteOneContact(BtContacts btContacts) {
		SQLiteDatabase db = getWritableDatabase();
		String where = FIELD_NAME_ID + " = ?";
		String[] whereValue = { Integer.toString(btContacts.getId()) };
		db.delete(TABLE_NUMBERS, where, whereValue);
		String where1 = FIELD_id + " = ?";
		String[] whereValue1 = { Integer.toString(btContacts.getId()) };
		db.delete(TABLE_CONTACTS, where1, whereValue1);
	}
	
	public synchronized void addContacts(List<BtContacts> list) {
		Log.d(TAG, "addContacts++");
		new InsertContactsThread(list).start();
	}
	
	/**
	 * Writes a contact list in one transaction. Each contact gets its list position as _id, and
	 * that id is stored on the object and as name_id on each of its numbers. With three contacts
	 * the ids are 0, 1 and 2, and the final log reports id 3.
	 */
	public class InsertContactsThread extends Thread {
        List<BtContacts> mList = null;
		public InsertContactsThread(List<BtContacts> list) {
			mList = list;
		}

		@Override
		public void run() {
			// A null or empty list still reports completion, without touching the database.
			if (mList == null || mList.size() == 0) {
				mBluetooth.saveCompleted();
				return;
			}
			Log.d(TAG, "InsertContactsThread run++, mList.size: " + mList.size());
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				int id = 0;
				for (int i = 0; i < mList.size(); i++) {
					BtContacts btContacts = mList.get(i);
					ContentValues cv = new ContentValues();
					cv.put(FIELD_id, id);
					btContacts.setId(id);
					cv.put(FIELD_NAME, btContacts.getName());
					// Failures on single rows are caught so that one bad row does not abort the
					// whole transaction.
					try {
						db.insert(TABLE_CONTACTS, null, cv);
					} catch (Exception e) {
						e.printStackTrace();
					}

					for (int j = 0; j < btContacts.getNumberList().size(); j++) {
						cv.clear();
						cv.put(FIELD_NAME_ID, id);
						cv.put(FIELD_NUMBER, btContacts.getNumberList().get(j));
						try {
							db.insert(TABLE_NUMBERS, null, cv);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					id++;
				}
				db.setTransactionSuccessful();
				Log.d(TAG, "InsertContactsThread, insert finish, id: " + id);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			// download type 1 while the download state is neither 3 nor 5: still downloading
			if (mBluetooth.getDownloadType() == 1 
					&& mBluetooth.getDownloadState() != 3 
					&& mBluetooth.getDownloadState() != 5) {
				// While the download is still running, the contacts just written are deleted again
				// and saveCompleted is not called.
				Log.d(TAG, "InsertContactsThread, downloading, delete all");
				deleteAllContacts();
			} else {
				if (mBluetooth != null) {
					try {
						// Waits one second before reporting completion.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mBluetooth.saveCompleted();
				}
			}
			Log.d(TAG, "InsertContactsThread run--");
		}
	}
	
	/**
	 * Type 5 empties the whole table. Types 2, 3 and 4 delete only rows of that type. Any other
	 * value deletes nothing.
	 */
	public synchronized void deleteCallLogByType(int type) {
        SQLiteDatabase db = getWritableDatabase();
        Log.d(TAG, "deleteAlContacts, type: " + type);
        String where = FIELD_CALLTYPE + " = ?";
        String[] whereValue = { Integer.toString(type) };
        if (5 == type) {
        	db.execSQL("delete from " + TABLE_CALLLOGS);
        } else if (5 != type && (2 == type
                || 3 == type
                || 4 == type)) {
        	db.delete(TABLE_CALLLOGS, where, whereValue);
        }
    }
	
    /**
     * Adds every stored row to the lists returned by getCallLogByType on a new thread. Nothing
     * here clears those lists first.
     */
    public synchronized void readCallLogs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            	BtCallLog btCallLog = null;
            	Log.i(TAG, "readCallLogs start");
                SQLiteDatabase db = self.getWritableDatabase();
                Cursor cursor = db.query(TABLE_CALLLOGS, null, null, null, null, null, null);
                if (mBluetooth != null && cursor != null) {
                    while (cursor.moveToNext()) {
                        // Columns are read by position: 0 _id, 1 name, 2 number, 3 time, 4
                        // calltype. A type outside 2 to 4 lands only in the type-5 list.
                        int type = cursor.getInt(4);
                        btCallLog = new BtCallLog(type, cursor.getString(1), 
                        		cursor.getString(2), cursor.getString(3));
                        btCallLog.setId(cursor.getInt(0));
                        if (type == 2) {
                            mBluetooth.getCallLogByType(2).add(btCallLog);
                        } else if (type == 3) {
                        	mBluetooth.getCallLogByType(3).add(btCallLog);
                        } else if (type == 4) {
                        	mBluetooth.getCallLogByType(4).add(btCallLog);
                        }
                        // type 5 holds every call log
                        mBluetooth.getCallLogByType(5).add(btCallLog);
                    }
                    // The lists are sorted with later time strings first only in download state 3
                    // or 5. Otherwise they keep table order.
                    if (mBluetooth.getDownloadState() == 3 || mBluetooth.getDownloadState() == 5) {
                        Collections.sort(mBluetooth.getCallLogByType(2), new BtCallLog());
                        Collections.sort(mBluetooth.getCallLogByType(3), new BtCallLog());
                        Collections.sort(mBluetooth.getCallLogByType(4), new BtCallLog());
                        Collections.sort(mBluetooth.getCallLogByType(5), new BtCallLog());
                        Log.i(TAG, "readCallLogs end, Incoming: " + mBluetooth.getCallLogByType(2).size()
                                + ", Outgoing: " + mBluetooth.getCallLogByType(3).size()
                                + ", Missed: " + mBluetooth.getCallLogByType(4).size());
                    }
                    cursor.close();
                    cursor = null;
                }
            }
        }).start();
    }
	
	/**
	 * Bulk insert in one transaction, writing each entry's own getId as _id. A null or empty list
	 * returns before the database is opened.
	 */
	public synchronized void addCallLog(ArrayList<BtCallLog> list) {
        if (null == list || list.size() == 0) {
            return;
        }
        ContentValues cv = null;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                cv = new ContentValues();
                BtCallLog btCallLog = list.get(i);
                try {
                    cv.put(FIELD_id, btCallLog.getId());
                    cv.put(FIELD_NAME, btCallLog.getCallName());
                    cv.put(FIELD_NUMBER, btCallLog.getCallNumber());
                    cv.put(FIELD_TIME, btCallLog.getCallTime());
                    cv.put(FIELD_CALLTYPE, btCallLog.getCallType());
                    // insert reports a failed row, such as a clashing _id, by returning -1 rather
                    // than throwing, and the loop carries on.
                    db.insert(TABLE_CALLLOGS, null, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
	
	/**
	 * Saves the in-memory list for one type, 2 to 4 only, row by row on a new thread. Each
	 * addOneCallLog call takes the lock separately, so other synchronized database methods can
	 * interleave.
	 */
	public void insertCallLogByType(int type) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "insertCallLogByType++, type: " + type);
				if (type >= 2 && type <= 4) {
					ArrayList<BtCallLog> list = mBluetooth.getCallLogByType(type);
					for(int i = 0; i < list.size(); i++) {
						try{
							addOneCallLog(list.get(i));
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				Log.d(TAG, "insertCallLogByType--");
			}
		}).start();	
	}
	
	/**
	 * Lets SQLite assign _id and copies it back into the entry, cast to int. A -1 result leaves
	 * the entry's previous id.
	 */
	public synchronized void addOneCallLog(BtCallLog btCallLog) {
        SQLiteDatabase db = this.getWritableDatabase(); 
        ContentValues cv = new ContentValues();
        cv.put(FIELD_NAME, btCallLog.getCallName());
        cv.put(FIELD_NUMBER, btCallLog.getCallNumber());
        cv.put(FIELD_TIME, btCallLog.getCallTime());
        cv.put(FIELD_CALLTYPE, btCallLog.getCallType());
        try {
        	long result = db.insert(TABLE_CALLLOGS, null, cv);
        	if (result >= 0) 
        		btCallLog.setId((int)result);
			Log.v(TAG, "addOneCallLog, result: " + result + ", btCallLog: " + btCallLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Removes the row whose _id equals the entry's getId, so the entry must carry the id assigned
	 * at insert.
	 */
	public synchronized void deleteOneCallLog(BtCallLog btCallLog) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = FIELD_id+ " = ?";
        String[] whereValue = { Integer.toString(btCallLog.getId()) };
        db.delete(TABLE_CALLLOGS, where, whereValue);
    }
}
