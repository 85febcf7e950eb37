/*
 * Stores a Bluetooth phonebook and call logs in an SQLite database through SQLiteOpenHelper, with
 * the table for most operations chosen by a BtData DBTABLE_TYPE byte code; codes outside the known
 * ones change nothing. Inserts turn null text fields into a single space and drop records that
 * have no number. A phonebook search fills the in-memory mSearchRes list, which the getSearchRes
 * accessors read by index and deleteOneRecord trims, so a search has to run before those accessors
 * are used. Every public method is synchronized on the instance, so work on the shared list and
 * the database does not interleave across threads.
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
import java.util.HashMap;
import java.util.List;

public class BtDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bluetooth_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * rebuilds every table, so stored contacts and call logs are lost.
     */
    private static final int DATABASE_VERSION = 1;
    
    public static final String TABLE_NAME_PB = "pb_table";
    
    private static final String TABLE_NAME_ACCEPTCALL = "acceptcall_table";
    private static final String TABLE_NAME_MISSCALL = "misscall_table";
    private static final String TABLE_NAME_DIALCALL = "dialcall_table";
    /**
     * Holds all call kinds together, told apart by its calltype column.
     */
    public static final String TABLE_NAME_CALL = "call_table";

    private static final String FIELD_id = "_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NUMBER = "number";
    private static final String FIELD_INITIAL = "initial";
    private static final String FIELD_TIME = "time";
    private static final String FIELD_CALLTYPE = "calltype";
    private static final String FIELD_JIANXIE ="jianxie";
    private static final String FIELD_FIRST ="first";
     
    private static final String TAG = "btdatabase";
    /**
     * One map per phonebook hit, with keys _id, name and number; _id is the row id as decimal
     * text. Each searchIdByjianxie call replaces the whole list.
     */
    private ArrayList<HashMap<String, String>> mSearchRes = new ArrayList<HashMap<String, String>>();
    /**
     * The database file is opened or created on the first getWritableDatabase call, not here.
     */
    public BtDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every table starts with _id, name, number in that order, which searchIdByjianxie and
     * getNameByNumFromDB rely on when they read columns 0 to 2 by position. pb_table adds jianxie
     * and first; call_table adds an integer calltype.
     */
    public synchronized void onCreate(SQLiteDatabase db) {
        String sqlpb = "create table " + TABLE_NAME_PB + "(" + FIELD_id + " integer primary key autoincrement," 
        + FIELD_NAME +" nvarchar(100)," +FIELD_NUMBER+ " nvarchar(100)," +FIELD_INITIAL+ " nvarchar(100)," +FIELD_TIME + " nvarchar(100)," +FIELD_JIANXIE + " nvarchar(100)," +FIELD_FIRST + " nvarchar(10)" + ")";
        String sqlacceptcall = "create table " + TABLE_NAME_ACCEPTCALL + "(" +FIELD_id + " integer primary key autoincrement," 
        + FIELD_NAME +" nvarchar(100)," +FIELD_NUMBER+ " nvarchar(100)," +FIELD_INITIAL+ " nvarchar(100)," +FIELD_TIME + " nvarchar(100)" + ")";
        String sqlmisscall = "create table " + TABLE_NAME_MISSCALL + "(" +FIELD_id + " integer primary key autoincrement," 
        + FIELD_NAME +" nvarchar(100)," +FIELD_NUMBER+ " nvarchar(100)," +FIELD_INITIAL+ " nvarchar(100)," +FIELD_TIME + " nvarchar(100)" + ")";
        String sqldialcall = "create table " + TABLE_NAME_DIALCALL + "(" +FIELD_id + " integer primary key autoincrement," 
        + FIELD_NAME +" nvarchar(100)," +FIELD_NUMBER+ " nvarchar(100)," +FIELD_INITIAL+ " nvarchar(100)," +FIELD_TIME + " nvarchar(100)" + ")";
        String sqlcall = "create table " + TABLE_NAME_CALL + "(" +FIELD_id + " integer primary key autoincrement," 
        + FIELD_NAME +" nvarchar(100)," +FIELD_NUMBER+ " nvarchar(100)," +FIELD_INITIAL+ " nvarchar(100)," 
        + FIELD_TIME + " nvarchar(100)," + FIELD_CALLTYPE + " integer" + ")";
        db.execSQL(sqlpb);
        db.execSQL(sqlacceptcall);
        db.execSQL(sqlmisscall);
        db.execSQL(sqldialcall);
        db.execSQL(sqlcall);
    }

    /**
     * Ignores both version numbers: drops all five tables and rebuilds them empty through
     * onCreate.
     */
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sqlpb = "DROP TABLE IF EXISTS " + TABLE_NAME_PB;
        String sqlacceptcall = "DROP TABLE IF EXISTS " + TABLE_NAME_ACCEPTCALL;
        String sqlmisscall = "DROP TABLE IF EXISTS " + TABLE_NAME_MISSCALL;
        String sqldialcall = "DROP TABLE IF EXISTS " + TABLE_NAME_DIALCALL;
        String sqlcall = "DROP TABLE IF EXISTS " + TABLE_NAME_CALL;
        db.execSQL(sqlpb);
        db.execSQL(sqlacceptcall);
        db.execSQL(sqlmisscall);
        db.execSQL(sqldialcall);
        db.execSQL(sqlcall);
        onCreate(db);
    }
    
    /**
     * Deletes every call_table row whose calltype equals type, with type bound as its decimal
     * text; the per-kind call tables are not touched.
     */
    public synchronized void deleteCallLogByType(int type) {
        Log.d(TAG, "deleteCallLogByType, type: " + type);
        SQLiteDatabase db = getWritableDatabase(); 
        String where = BtDBHelper.FIELD_CALLTYPE + " = ?";  
        String[] whereValue = {Integer.toString(type)};
        db.delete(BtDBHelper.TABLE_NAME_CALL, where, whereValue);
    }
    
    /**
     * Exact match on number; removes every such row, from call_table only.
     */
    public synchronized void deleteCallLogByNumber(String number) {
        Log.d(TAG, "deleteCallLogByNumber, number: " + number);
        SQLiteDatabase db = getWritableDatabase(); 
        String where = BtDBHelper.FIELD_NUMBER + " = ?";  
        String[] whereValue = {number};
        db.delete(BtDBHelper.TABLE_NAME_CALL, where, whereValue);
    }
   
    /**
     * Removes every pb_table row whose name equals name exactly, duplicates included.
     */
    public synchronized void deleteContactByName(String name) {
        Log.d(TAG, "deleteContactByName, name: " + name);
        SQLiteDatabase db = getWritableDatabase(); 
        String where = BtDBHelper.FIELD_NAME + " = ?";  
        String[] whereValue = {name};
        db.delete(BtDBHelper.TABLE_NAME_PB, where, whereValue);
    }

    /**
     * Here type selects a whole table to empty, e.g. DBTABLE_TYPE_CALL (0x05) clears call_table;
     * any other code leaves everything as it is.
     */
    public synchronized void deleteAllRecord(byte type) {
        SQLiteDatabase db = getWritableDatabase(); 
        Log.d(TAG, "deleteallrecord  " + Integer.toString(type));
        if (type == BtData.DBTABLE_TYPE_PB) {
            db.execSQL("delete from " + TABLE_NAME_PB);	
        } else if (type == BtData.DBTABLE_TYPE_ACCEPTCALL) {
            db.execSQL("delete from " + TABLE_NAME_ACCEPTCALL);	
        } else if (type == BtData.DBTABLE_TYPE_MISSCALL) {
            db.execSQL("delete from " + TABLE_NAME_MISSCALL);	
        } else if (type == BtData.DBTABLE_TYPE_DIALCALL) {
            db.execSQL("delete from " + TABLE_NAME_DIALCALL);	
        } else if (type == BtData.DBTABLE_TYPE_CALL) {
            db.execSQL("delete from " + TABLE_NAME_CALL);
        }
    }
    
    /**
     * Inserts a batch of contacts into pb_table in one transaction, keeping each caller-given id
     * as _id. Null text fields other than number are replaced by a single space on the Record
     * itself, so the caller sees that change.
     */
    public synchronized void addHkContact(List<Record> list) {
    	if (list == null || list.size() == 0) {
    		return;
    	}
        SQLiteDatabase db = getWritableDatabase();
        // If an SQLException escapes the loop, setTransactionSuccessful is skipped and
        // endTransaction rolls back the whole batch; db.insert itself returns -1 instead of
        // throwing when one row fails, such as on a repeated _id, so that row is left out and the
        // rest commit.
        db.beginTransaction();
        try {
        	for (int i = 0; i < list.size(); i ++) {
        		Record rd = list.get(i);
                ContentValues cv = new ContentValues();
                cv.put(FIELD_id, rd.id);
                if (rd.name == null) {
                	rd.name = " ";
                }
                cv.put(FIELD_NAME, rd.name);
                if (rd.number == null) {
                	// A record without a number is skipped, though its name has already been set
                	// to a space above.
                	continue;
                }
                cv.put(FIELD_NUMBER, rd.number);
                if (rd.initial == null) {
                	rd.initial = " ";
                }
                cv.put(FIELD_INITIAL, rd.initial);
                if (rd.time == null) {
                	rd.time = " ";
                }
                cv.put(FIELD_TIME, rd.time);
                if (rd.jianxie == null) {
                	rd.jianxie = " ";
                }
                cv.put(FIELD_JIANXIE, rd.jianxie);
                if (rd.first == null) {
                	rd.first = " ";
                }
                cv.put(FIELD_FIRST, rd.first);
                db.insert(TABLE_NAME_PB, null, cv);
        	}
        	db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }
    
    /**
     * rd.type picks the target: a phonebook record goes to pb_table with its jianxie and first
     * fields; accepted, missed and dialled records all go to call_table with calltype taken from
     * rd.callType; any other type inserts nothing. Runs without a transaction.
     */
    public synchronized void addOneRecord(Record rd) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_id, rd.id);
        if (rd.name == null) {
        	rd.name = " ";
        }
        cv.put(FIELD_NAME, rd.name);
        if (rd.number == null) {
        	return;
        }
        cv.put(FIELD_NUMBER, rd.number);
        if (rd.initial == null) {
        	rd.initial = " ";
        }
        cv.put(FIELD_INITIAL, rd.initial);
        if (rd.time == null) {
        	rd.time = " ";
        }
        cv.put(FIELD_TIME, rd.time);
        if (rd.type == BtData.DBTABLE_TYPE_PB) {
        	if (rd.jianxie == null) {
        		rd.jianxie = " ";
        	}
        	cv.put(FIELD_JIANXIE, rd.jianxie);
        	if (rd.first == null) {
        		rd.first = " ";
        	}
        	cv.put(FIELD_FIRST, rd.first);
        	db.insert(TABLE_NAME_PB, null, cv);
        } else if (rd.type == BtData.DBTABLE_TYPE_ACCEPTCALL) {
        } else if (rd.type == BtData.DBTABLE_TYPE_MISSCALL) {
        } else if (rd.type == BtData.DBTABLE_TYPE_DIALCALL) {
        }
        // Call records reuse the common columns already in cv and only add calltype.
        if (rd.type == BtData.DBTABLE_TYPE_ACCEPTCALL
        	|| (rd.type == BtData.DBTABLE_TYPE_MISSCALL)
        	|| (rd.type == BtData.DBTABLE_TYPE_DIALCALL)) {
        	cv.put(FIELD_CALLTYPE, rd.callType);
        	db.insert(TABLE_NAME_CALL, null, cv);
        }
    } 

    /**
     * Deletes the row whose _id equals id from the table chosen by type. For phonebook rows it
     * also drops the first matching search hit, so later hits move down one index: with hit ids 7,
     * 9, 12, deleting 9 leaves 7, 12, and index 1 now means 12.
     */
    public synchronized void deleteOneRecord(byte type, int id, int index) {
        SQLiteDatabase db = getWritableDatabase(); 
        String where = FIELD_id + " = ?";  
        String[] whereValue = { Integer.toString(id) };
        if (type == BtData.DBTABLE_TYPE_PB) {
        	if (mSearchRes.size() > 0) {
        		for (int i = 0; i < mSearchRes.size(); i ++) {
        			// The stored text came from getInt, so it always parses as a decimal int.
        			int srhID = new Integer(mSearchRes.get(i).get(FIELD_id));
        			if (srhID == id) {
        				mSearchRes.remove(i);
        				break;
        			}
        		}
        	}
            db.delete(TABLE_NAME_PB, where, whereValue);
        } else if (type == BtData.DBTABLE_TYPE_ACCEPTCALL) {			
            db.delete(TABLE_NAME_ACCEPTCALL, where, whereValue);
        } else if (type == BtData.DBTABLE_TYPE_MISSCALL) {
            db.delete(TABLE_NAME_MISSCALL, where, whereValue);
        } else if (type == BtData.DBTABLE_TYPE_DIALCALL) {
            db.delete(TABLE_NAME_DIALCALL, where, whereValue);
        } else if (type == BtData.DBTABLE_TYPE_CALL) {
            db.delete(TABLE_NAME_CALL, where, whereValue);
        }
    }
    
    /**
     * Returns an open cursor that the caller must close, or null for an unknown type. Phonebook
     * rows come ordered by initial; the other queries have no ordering clause.
     */
    public synchronized Cursor select(byte type) {
        SQLiteDatabase db = getWritableDatabase(); 
        Cursor c = null;
        if (type == BtData.DBTABLE_TYPE_PB) {
        	c = db.query(TABLE_NAME_PB, null, null, null, null, null, FIELD_INITIAL);
        } else if (type == BtData.DBTABLE_TYPE_ACCEPTCALL) {
        	c = db.query(TABLE_NAME_ACCEPTCALL, null, null, null, null, null, null);
        } else if (type == BtData.DBTABLE_TYPE_MISSCALL) {
        	c = db.query(TABLE_NAME_MISSCALL, null, null, null, null, null, null);
        } else if (type == BtData.DBTABLE_TYPE_DIALCALL) {
        	c = db.query(TABLE_NAME_DIALCALL, null, null, null, null, null, null);
        } else if (type == BtData.DBTABLE_TYPE_CALL) {
            c = db.query(TABLE_NAME_CALL, null, null, null, null, null, null);
        }
        return c;
    }

    /**
     * Returns the name of the first pb_table row whose number equals num exactly, or a single
     * space when none does, which is the same value stored for a missing name. Column 1 is name by
     * the create order.
     */
    public synchronized String getNameByNumFromDB(String num) {
    	SQLiteDatabase db = getWritableDatabase();	
        String selecttion = BtDBHelper.FIELD_NUMBER + "=?";
        String[]selectionValuse={num};
        Cursor c= db.query(BtDBHelper.TABLE_NAME_PB,null,selecttion, selectionValuse, null, null, null);
    	if (c.moveToNext()) {
    		String name = c.getString(1);
    		c.close();
    		return name;
    	}

    	c.close();
    	return " ";
    }

    /**
     * Searches the phonebook in up to three stages, each run only if the earlier ones found
     * nothing: first equal to key, jianxie containing key or initial equal to key; then initial
     * containing key; then number containing key. With key zs and no stage-one hits, a row whose
     * initial is zsan is found in stage two. SQLite LIKE ignores ASCII case, and a % or _ inside
     * key acts as a wildcard.
     */
    public synchronized void searchIdByjianxie(String jianxie) {
    	// Old results are cleared first, so after a search with no hits getSearchResTotal returns
    	// 0.
    	mSearchRes.clear();
    	SQLiteDatabase db = getWritableDatabase();
    	// bound as arguments; a null key is matched as the text "null"
    	String key = String.valueOf(jianxie);
    	String Sql = "select * from " + TABLE_NAME_PB + " where " + FIELD_FIRST + " =?"
    				+ " or " + FIELD_JIANXIE + " like ? or " 
    				+ FIELD_INITIAL + " =?" ;
    	Cursor c = db.rawQuery(Sql, new String[] {key, "%" + key + "%", key});
    	while (c.moveToNext()) {
    		HashMap<String, String> map = new HashMap<String, String>();
    		// Columns 0 to 2 are _id, name and number, by the create order that select * follows.
    		map.put(FIELD_id, c.getInt(0) + "");
    		map.put(FIELD_NAME, c.getString(1));
    		map.put(FIELD_NUMBER, c.getString(2));
    		mSearchRes.add(map);
    	}
    	c.close();
    	
    	if (mSearchRes.size() == 0) {
        	Sql = "select * from " + TABLE_NAME_PB + " where " + FIELD_INITIAL + " like ?" ;
        	c = db.rawQuery(Sql, new String[] {"%" + key + "%"});
        	while (c.moveToNext()) {
        		HashMap<String, String> map = new HashMap<String, String>();
        		map.put(FIELD_id, c.getInt(0) + "");
        		map.put(FIELD_NAME, c.getString(1));
        		map.put(FIELD_NUMBER, c.getString(2));
        		mSearchRes.add(map);
        	}
        	c.close();
    	}
    	if (mSearchRes.size() == 0) {
        	Sql = "select * from " + TABLE_NAME_PB + " where " + FIELD_NUMBER + " like ?" ;
        	c = db.rawQuery(Sql, new String[] {"%" + key + "%"});
        	while (c.moveToNext()) {
        		HashMap<String, String> map = new HashMap<String, String>();
        		map.put(FIELD_id, c.getInt(0) + "");
        		map.put(FIELD_NAME, c.getString(1));
        		map.put(FIELD_NUMBER, c.getString(2));
        		mSearchRes.add(map);
        	}
        	c.close();
    	}
    }
    
    /**
     * index must lie from 0 to getSearchResTotal() minus 1, else ArrayList.get throws
     * IndexOutOfBoundsException; the results are those of the latest search, less any rows deleted
     * since.
     */
    public synchronized String getSearchResId(int index) {
    	return mSearchRes.get(index).get(FIELD_id);
    }
    
    public synchronized String getSearchResName(int index) {
    	return mSearchRes.get(index).get(FIELD_NAME);
    }
    
    public synchronized String getSearchResNumber(int index) {
    	return mSearchRes.get(index).get(FIELD_NUMBER);
    }
    
    public synchronized int getSearchResTotal() {
    	return mSearchRes.size();
    }
}
