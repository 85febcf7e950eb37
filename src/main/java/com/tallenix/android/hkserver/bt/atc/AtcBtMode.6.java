package com.tallenix.android.hkserver.bt.atc;

import android.bluetooth.BluetoothDevice;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import com.tallenix.android.hkserver.bt.BtContacts;
import com.tallenix.android.hkserver.bt.BtDBHelper;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.HkPhoneBookProvider;
import com.tallenix.android.hkserver.bt.Record;
import com.tallenix.android.hkserver.manager.HkTools;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtcBtMode implements BtIF {

    //for debug
    private String TAG = "haoke.bt.AtcBtMode.yyp";

    private BluetoothDevice mbConnectDeBluetoothDevice = null;
    public static String mHfConnectedDeviceAddr = "";

    private Context mContext;

    private String DEVICE_ADDRESS = "address";
    private List<BluetoothDevice> pairedDeviceList = new ArrayList<BluetoothDevice>();
    private ArrayList<HashMap<String, String>> mPairedDeviceList = new ArrayList<HashMap<String, String>>();
    List<Record> mlPContacts = new ArrayList<Record>();
    List<Record> mlPBrecord = new ArrayList<Record>();

    private byte mbSearchState = 3;
    private byte mbBluetoothState = 1;

    private String msCallNumber = "unknow";
    private String msCallName = "unknow";
    private byte mbCallState = 0;

    private long mTalkIngTime = 0;
    private int mDownloadedNum = 0;                            //电话本下载的数量

    private static String CODEC = "UTF-8";

    private int mSignal = -1;
    private int mBattchg = -1;

    BtDBHelper dbHelper = null;
    public static BtDataListener IBtDataListener = null;
    private int mnBondState = 0;

    private boolean mNeedCheckConnect = false;

    private ArrayList<Integer> mNumSearch = new ArrayList<Integer>();
    private int mLastPBIndex = 0;
    private ArrayList<BtContacts> mContactsList = new ArrayList<BtContacts>();

    /**
     * Sends code 627 as one flag byte (1 when incoming, 2 otherwise) followed by the number in
     * UTF-16 big-endian without a byte order mark. For example "12" gives 1, 0x00,0x31, 0x00,0x32,
     * which is 2*length+1 bytes.
     */
    private void sendCallNumber(boolean b_incoming ,String number) {
        Log.d(TAG, "sendCallNumber, isIncoming: " + b_incoming + ", number: " + number);
        try {
            byte num[] = number.getBytes("UnicodeBigUnmarked");
            if(null != num) {
                byte[] data = new byte[num.length+1];
                data[0] = (byte) (b_incoming ? 1 : 2);
                for(int i=0;i<num.length;i++) {
                    data[i+1] = num[i];
                    Log.v(TAG, "sendCallNumber, num["+i+"]: "+num[i]);
                }
                Log.v(TAG, "sendCallNumber, after switch number: "+new String(data, 0, data.length-1).trim());
                IBtDataListener.sendData(627, data);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the packet sent with code 633 as [nameLen][name bytes][numberLen][number bytes]. Each
     * part is capped at 30 bytes, so the packet is at most 62 bytes. For name "Tom" and number
     * "12345" the packet is 3+5+2 = 10 bytes: 3, 'T','o','m', 5, '1'..'5'.
     */
    private void sendCallInfo() {
        int sendLen = 0;
        try {
            byte[] callNameArray = null;
            int nameLen = 0;

            // When there is no name, the number bytes fill the name field, so the number is sent
            // twice.
            if(  msCallName!=null &&  !msCallName.isEmpty() ) {
                 callNameArray = HkTools.getBytes(msCallName, CODEC);
                 nameLen = callNameArray.length > 30 ? 30 : callNameArray.length;
            } else {
                callNameArray = msCallNumber.getBytes("UTF-8");
                nameLen = callNameArray.length > 30 ? 30 : callNameArray.length;
            }
            byte[] callNumberArray = msCallNumber.getBytes("UTF-8");
            int numberLen = callNumberArray.length > 30 ? 30 : callNumberArray.length;

            sendLen = nameLen + numberLen + 2;
            byte[] data = new byte[sendLen];
            int offSet = 0;

            data[offSet++] = (byte) nameLen;
            for(int i = 0; i < nameLen; ++i)
                data[offSet++] = callNameArray[i];

            data[offSet++] = (byte) numberLen;
            for(int j = 0; j < numberLen; ++j)
                data[offSet++] = callNumberArray[j];

            IBtDataListener.sendData(633, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private byte[] stringToByteArray(String str) {
        byte[] ret = null;
        if (str.equals("") || str.equals(" ")) {
            return ret;
        }
        int number = new Integer(str);
        int count = 0;

        int temp = 10;
        while (number > temp) {
            count = count + 1;
            temp = temp * 10;
        }

        if (count != 0) {
            count = count + 1;
        } else if (number > 0) {
            count = count + 1;
        }
        if (count > 0) {
            ret = new byte[count];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (byte) ((number / (i * 10)) % 10);
            }
        }

        return ret;
    }

    /**
     * Sends nothing unless mbBluetoothState is 3 and a device is known.
     */
    private void sendDeviceName() {

        if(mbBluetoothState == 3)
        try {
            if (mbConnectDeBluetoothDevice != null) {

                String addr = mbConnectDeBluetoothDevice.getAddress();
                String strMac = addr.replace(":","");
                byte[] mac = strMac.getBytes("UnicodeBigUnmarked");


                String strName = mbConnectDeBluetoothDevice.getName();
                byte[] name = strName.getBytes("UnicodeBigUnmarked");

                // mac bytes, a ',' separator, then the name bytes
                byte[] data = new byte [mac.length + name.length+1];
                for (int i = 0; i < mac.length; i++) {
                    data[i] = mac[i];
                }
                data[mac.length] =  ',';
                for (int i = 0; i < name.length; i++) {
                    data[mac.length + 1 +i] = name[i];
                }

                IBtDataListener.sendData(603, data);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends mnBondState as a single byte with code 604.
     */
    private void sendBondState() {
        byte[] data = new byte[1];
        data[0] = (byte)mnBondState;
        IBtDataListener.sendData(604, data);
    }

    /**
     * Splits seconds into one byte each for hours, minutes and seconds. For example 3725 s gives
     * 1, 2, 5.
     */
    private void sendTalkingtime(long time) {
        byte[] data = new byte[3];
        data[0] = (byte)(time/3600);                //hour
        data[1] = (byte)((time/60)%60);            //minute
        data[2] = (byte)(time%60);                 //seconds
        IBtDataListener.sendData(606, data);
    }

    /**
     * Chars above 255 become "//u" plus four lowercase hex digits, high byte first, each byte
     * padded to two digits. For example U+4E2D gives "//u4e2d" and U+0100 gives "//u0100". Other
     * chars are copied unchanged.
     */
    private String getAscii(String str) {
        StringBuffer sb = new StringBuffer(1000);
        sb.setLength(0);
        int i, j;
        for(i = 0; i < str.length(); i++)
        {

            char c = str.charAt(i);
            if(c > 255)
            {
                sb.append("//u");
                j = (c >>> 8);                                 //去掉后八位
                String tmp = Integer.toHexString(j);   //转换成unicode码两个字节中的前两位
                if(tmp.length() == 1)
                    sb.append("0");
                sb.append(tmp);
                j = (c & 0xFF);              //去掉前八位
                tmp = Integer.toHexString(j);
                if(tmp.length() == 1)
                    sb.append("0");
                sb.append(tmp);
            }
            else
            {
                sb.append(c);
            }
        }

        return new String(sb);
    }
    /**
     * Looks for the first record whose first field equals str and remembers its position. When no
     * record matches, the last remembered position is returned and sent with code 613.
     */
    private int getIndexByChar(String str) {
        int ret = 0;
        Record recordTemp = null;
        for(int i = 0; i < mlPBrecord.size(); i++) {
            recordTemp = mlPBrecord.get(i);
            if( recordTemp.first.equals(str)) {
                ret = i;
                mLastPBIndex = i;
                break;
            }
        }
        if(ret ==0) {
            ret = mLastPBIndex;
        }
        IBtDataListener.onBtDataListener(613, ret);
        Log.d(TAG, "getIndexByChar, str: " + str + ", name: " + (recordTemp != null ? recordTemp.name : null) + ", ret: " + ret);
        return ret;
    }

    /**
     * Fills mNumSearch with positions in mlPBrecord whose number, name, jianxie or initial
     * contains key. An empty key leaves it empty and reports 0 with code 614.
     */
    private int searchPB(String key) {
        mNumSearch.clear();
        if(!key.equals("")) {

            Record recordTemp = null;
            for(int i = 0; i < mlPBrecord.size(); i++) {
                recordTemp = mlPBrecord.get(i);
                if(recordTemp.number.contains(key) || recordTemp.name.contains(key)
                        || recordTemp.jianxie.contains(key) || (recordTemp.initial).contains(key)) {
                    mNumSearch.add(i);
                }
            }
        }
        int ret = mNumSearch.size();
        IBtDataListener.onBtDataListener(614, ret);
        Log.d(TAG, "searchPB, key: " + key + ", ret: " + ret);
        return ret;
    }

    /**
     * index is a position in the search results, not in mlPBrecord. It is mapped through
     * mNumSearch before the record, and its row in sqlite, are removed. Out-of-range indexes do
     * nothing.
     */
    private void deleteFromSearchList(int index) {
        if(mNumSearch.size() > 0 && index < mNumSearch.size() && index >= 0) {
            Log.d(TAG, "deleteFromSearchList, index: "+index);
            int delIndex = mNumSearch.get(index);
            mNumSearch.remove(index);
            int id = mlPBrecord.get(delIndex).id;
            mlPBrecord.remove(delIndex);
            if(dbHelper!=null)
                dbHelper.deleteOneRecord((byte) 1, id, delIndex);            //从sqlite中删除
            IBtDataListener.onBtDataListener(9, 3);
        }
    }

    /**
     * Puts both values back to -1, their starting value, and notifies with code 10.
     */
    private void resetSignalAndBattchg()
    {
        mSignal = -1;
        mBattchg = -1;
        IBtDataListener.onBtDataListener(10, 0);
    }

    /**
     * Only runs when mbBluetoothState is 3. Moves the matching entry to the front and shifts the
     * entries before it down one place, keeping their order: with [A,B,C] and C connected the list
     * becomes [C,A,B].
     */
    private void setConnectedTop() {
        if(mbBluetoothState == 3) {
            for(int i = 0; i < pairedDeviceList.size(); i++) {
                if(pairedDeviceList.get(i).getAddress().equals(mHfConnectedDeviceAddr)) {
                    for(int j = i; j > 0 ; j--) {
                        pairedDeviceList.set(j, pairedDeviceList.get(j - 1));
                    }
                    // Slot 0 gets mbConnectDeBluetoothDevice, not the entry that matched
                    // mHfConnectedDeviceAddr.
                    pairedDeviceList.set(0, mbConnectDeBluetoothDevice);
                    break;
                }
            }
            // This list is matched by the address of mbConnectDeBluetoothDevice, and the matched
            // map itself goes to slot 0.
            for(int i = 0; i < mPairedDeviceList.size(); i++) {
                HashMap<String, String> map = mPairedDeviceList.get(i);
                if( map.get(DEVICE_ADDRESS) != null && map.get(DEVICE_ADDRESS).equals(mbConnectDeBluetoothDevice.getAddress())) {
                    for(int j = i; j > 0; j--) {
                        mPairedDeviceList.set(j, mPairedDeviceList.get(j - 1));
                    }
                    mPairedDeviceList.set(0, map);
                    break;
                }
            }
        }
    }

    /**
     * Other apps listening for this action reload their contacts.
     */
    private void notifyPbChange() {
        String BT_CONTACTS_LOAD = "com.jsbdtek.phone.contactsload.action";
        Intent intent = new Intent("com.jsbdtek.phone.contactsload.action");
        mContext.sendBroadcast(intent);
    }

    /**
     * Polls every 20 s and reconnects only when all four conditions hold. The loop runs until the
     * thread is interrupted.
     */
    private void createAutoConnectThread() {
        new Thread (new Runnable() {

            public void run() {
                while(!Thread.interrupted()) {
                    Log.v(TAG, "createAutoConnectThread, mbBluetoothState: " + mbBluetoothState + ", mNeedCheckConnect: "
                            + mNeedCheckConnect + ", mbConnectDeBluetoothDevice: " + mbConnectDeBluetoothDevice
                            + ", mbSearchState: " + mbSearchState);
                    if(mbBluetoothState == 1 && mNeedCheckConnect
                            && mbConnectDeBluetoothDevice != null && mbSearchState == 3) {
                        autoConnect(mbConnectDeBluetoothDevice);
                        Log.d(TAG, "createAutoConnectThread, autoConnect in thread");
                    }
                    try {
                        Thread.sleep(20000);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private boolean isTalkTimer = false;
    /**
     * Reports the elapsed talk seconds with code 14 once a second while mbCallState stays 6. The
     * first report is 0, sent before any sleep. isTalkTimer is cleared when the loop ends.
     */
    private void createTalkThread() {
        Log.v(TAG, "createTalkThread");
        isTalkTimer = true;
        mTalkIngTime = 0;
        new Thread(new Runnable() {

            public void run() {
                while (mbCallState == 6 && !Thread.interrupted()) {
                    IBtDataListener.onBtDataListener(14, (int)(mTalkIngTime));
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTalkIngTime = mTalkIngTime + 1;
                }
                isTalkTimer=false;
            }
        }).start();
    }

    /**
     * The state is sent as an int extra named "state".
     */
    private void sendSearchstate() {
        Log.v(TAG, "sendSearchstate, mbSearchState:" + mbSearchState);
        Intent i = new Intent("com.tallenix.blue.SEARCH_STATE_CHANGED");
        i.putExtra("state", (int)mbSearchState);
        mContext.sendBroadcast(i);
    }

    private void testCR() {
        new Thread( new Runnable() {
            public void run() {
                Cursor cur = mContext.getContentResolver().query(HkPhoneBookProvider.HK_CR_URI, null, null, null, null);
                while(cur.moveToNext()) {
                    Log.e(TAG, "testCR, cr namme: " + cur.getString(1) + ", number: " + cur.getString(2)
                            + ", callType: " + cur.getInt(5));
                }

                cur = mContext.getContentResolver().query(HkPhoneBookProvider.HK_PB_URI, null, null, null, null);
                while(cur.moveToNext()) {
                    Log.e(TAG, "testCR, pb namme: " + cur.getString(1) + ", number: " + cur.getString(2));
                }
            }
        }).start();
    }

    /**
     * Only writes contacts and their numbers to the log and changes nothing.
     */
    private void queryContacts() {
        Log.v(TAG, "queryContacts");
        ContentResolver cr = mContext.getContentResolver();
        Cursor phoneList = cr.query(Contacts.CONTENT_URI, null, null, null, null);
        if(phoneList.getCount() > 0) {
            Log.v(TAG, "queryContacts222");
            while(phoneList.moveToNext()) {
                String rawContactId = "";
                String id = phoneList.getString(phoneList.getColumnIndex(Contacts._ID));
                String name = phoneList.getString(phoneList.getColumnIndex(Contacts.DISPLAY_NAME));
                Log.v(TAG, "queryContacts, name: " + name + ", contactID: " + id);

                Cursor rawContactCur = cr.query(RawContacts.CONTENT_URI, null, RawContacts._ID + "=?",
                        new String[] {id}, null);
                if(rawContactCur.moveToFirst()) {
                    rawContactId = rawContactCur.getString(rawContactCur.getColumnIndex(RawContacts._ID));
                    Log.v(TAG, "queryContacts, rawContactID: " + rawContactId);
                }
                rawContactCur.close();

                if(Integer.parseInt(phoneList.getString(phoneList.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor phoneNumList = cr.query(Phone.CONTENT_URI, null, Phone.RAW_CONTACT_ID+"=?",
                            new String[] {rawContactId}, null);
                    while(phoneNumList.moveToNext()) {
                        String number = phoneNumList.getString(phoneNumList.getColumnIndex(Phone.NUMBER));
                        String type = phoneNumList.getString(phoneNumList.getColumnIndex(Phone.TYPE));
                        Log.v(TAG, "queryContacts, type: " + type + ", number: " + number);
                    }
                    phoneNumList.close();
                }
            }
            phoneList.close();
        } else {
            Log.i(TAG, "queryContacts, no contacts");
        }
    }

    private void addContact(String name, String phoneNum) {
        ContentValues values = new ContentValues();
        Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        if(name != "") {
            Log.v(TAG, "addContact, name: " + name);
            values.clear();
            values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
            values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.GIVEN_NAME, name);
            mContext.getContentResolver().insert(Data.CONTENT_URI, values);
        }
        if(phoneNum != "") {
            Log.v(TAG, "addContact, phoneNum: " + phoneNum);
            values.clear();
            values.put(Phone.RAW_CONTACT_ID, rawContactId);
            values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phoneNum);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            mContext.getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }

    private void addContactEx(String name, String phoneNum) {
        ContentResolver cr = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // The three inserts go in one batch. withValueBackReference(..., 0) takes the raw contact
        // id produced by op 0, so that insert must stay first in the list.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name)
                .build());

        ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phoneNum)
                .build());
        // A failed batch is only logged, and the caller is not told.
        try {
            cr.applyBatch("com.android.contacts", ops);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addContactEx, add failed");
        }
    }
    /**
     * Returns "" when no contact has this display name. When several match, only the first id is
     * returned.
     */
    private String getContactID(String name) {
        String id = "";
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[] {Contacts._ID},
                Contacts.DISPLAY_NAME + "=?", new String[] {name}, null);
        if(cursor != null && cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
        }
        else
            Log.e(TAG, "getContactID, error, cursor: " + cursor);
        Log.v(TAG, "getContactID, name: " + name + ", return id: " + id);
        return id;

    }

    private void deleteContactByName(String name) {
        String id = getContactID(name);
        deleteContactByID(id);
    }

    private void deleteContactByID(String id) {
        String where = RawContacts._ID+"=?";
        String[] whereParams = new String[]{id};
        int result = mContext.getContentResolver().delete(RawContacts.CONTENT_URI, where, whereParams);

        Log.v(TAG, "deleteContact, id: " + id + ", result: " + result);
    }

    private void deleteContactEx(String id) {
        Log.v(TAG, "deleteContactEx, id: " + id);
        ContentResolver cr = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation
                .newDelete(RawContacts.CONTENT_URI)
                .withSelection(RawContacts._ID+"=?", new String[] {id}).build());

        ops.add(ContentProviderOperation
                .newDelete(Data.CONTENT_URI)
                .withSelection(Data._ID+"=?", new String[] {id}).build());
        try {
            cr.applyBatch("com.android.contacts", ops);
            Log.v(TAG, "deleteContactEx, delete success");
        } catch(Exception e) {
            e.printStackTrace();
            Log.v(TAG, "deleteContactEx, delete failed");
        }
    }
    private void deleteAllAndContact() {
        Log.v(TAG, "deleteAllAndContact, start time: " + System.currentTimeMillis());
        ContentResolver cr = mContext.getContentResolver();
        int result = -1;
        // "_id!=-1" matches every raw contact row.
        result = cr.delete(RawContacts.CONTENT_URI, "_id!=-1", null);
        Log.v(TAG, "deleteAllAndContact, result: " + result + ", end time: " + System.currentTimeMillis());
    }
    private void addCallLog(int type, String number, String name) {
        Log.v(TAG, "addCallLog, type: " + type + ", name: " + name + ", number: " + number);
        ContentValues value = new ContentValues();
        value.put(CallLog.Calls.TYPE, type);
        value.put(CallLog.Calls.NUMBER, number);
        value.put(CallLog.Calls.CACHED_NAME, name);
        value.put(CallLog.Calls.DATE, System.currentTimeMillis());
        // NEW 0 stores the entry as already seen.
        value.put(CallLog.Calls.NEW, 0);
        mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, value);
    }
    /**
     * A null selection deletes every call log row. It runs off the calling thread.
     */
    private void deleteAllAndCallLog() {
        Log.v(TAG, "deleteAllAndCallLog");
        new Thread(new Runnable() {

            public void run() {
                mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            }
        }).start();
    }
    private void queryCallLog() {
        Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                Log.i(TAG, "queryCallLog, name: " + name + ", number: " + number);
            }
        }
    }

    /**
     * Inserts the contacts one at a time on a worker thread and stops early when interrupted.
     */
    private void createInsertContactsThread() {
        new Thread(new Runnable() {

            public void run() {
                int index = 0;
                Log.v(TAG, "createInsertContactsThread,  mlPContacts.size(): " + mlPContacts.size());
                while(!Thread.interrupted() && mlPContacts.size() > index) {
                    addContactEx(mlPContacts.get(index).name, mlPContacts.get(index).number);
                    index++;
                }

                if(mlPBrecord.size()==0 && mDownloadedNum == 0) {
                    // Removing first leaves at most one pending message 17 when the phonebook is
                    // empty and nothing was downloaded.
                    mHandler.removeMessages(17);
                    mHandler.sendEmptyMessage(17);
                }

            }
        }).start();

    }

    /**
     * testPhoneBook blocks the calling thread for 500 ms between the deletes and the query.
     */
    boolean testPb = true;
    public void testPhoneBook() {
        testPb = true;
        deleteContactByName("abc");
        deleteContactByName("def");
        deleteContactByName("ghi");
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "testPhoneBook, error");
        }

        queryContacts();
    }
    /**
     * Groups the rows from table 1 by name. The first row of a name gives the id, and later rows
     * with the same name add numbers to that entry, up to 10. Numbers past 10 are dropped.
     */
    private void readContacts() {
        if(dbHelper != null ) {
            Cursor c = dbHelper.select((byte) 1);
            mContactsList.clear();
            while (c.moveToNext()) {
                int id =  c.getInt(0);
                String name = c.getString(1);
                String number = c.getString(2);

                // A non-null result means the number is added to that existing entry instead of
                // creating a new one.
                BtContacts obj = isNameExitsInContacts(name);

                if(obj == null ){
                    BtContacts curContacts = new BtContacts();
                    curContacts.setId(id);
                    curContacts.setName(c.getString(1));
                    curContacts.addNumberToList(number);
                    mContactsList.add(curContacts);
                } else {
                    if (obj.getNumberList().size() < 10) {
                        obj.addNumberToList(number);
                    }
                }
            }

            c.close();
        }

    }
}
