/*
 * Holds byte codes for bond, search, connection, call, music and phonebook-sync states,
 * call-record kinds and database table choices. Values are distinct only within a group: 0x01
 * means bonding, search start, sleep, playing or the phonebook table depending on where it is
 * read.
 */
package com.tallenix.android.hkserver.bt;

public class BtData {
    // bond state.
    public static final byte BOND_STATE_NOBOND = 0x00;
    public static final byte BOND_STATE_BONDING = 0x01;
    public static final byte BOND_STATE_BONDED = 0x02;
    public static final byte BOND_STATE_BONDFAIL = 0x03;

    // search state.
    public static final byte SEARCH_STATE_START = 0x01;
    public static final byte SEARCH_STATE_SEARCHING = 0x02;
    public static final byte SEARCH_STATE_FINISH = 0x03;

    // bluetooth state.
    public static final byte BLUETOOTH_STATE_SLEEP = 0x01;
    public static final byte BLUETOOTH_STATE_CONNECTING = 0x02;
    public static final byte BLUETOOTH_STATE_CONNECTED = 0x03;
    public static final byte BLUETOOTH_STATE_CONNECT_FAIL = 0x04;
    public static final byte BLUETOOTH_STATE_UNSOPPRT_CONNECT = 0x05;
    /**
     * The step values are 0x00, 0x01, 0x02 and 0x04 and share numbers with the connection states
     * above, so the two sets cannot be told apart in one field.
     */
    public static final byte BLUETOOTH_STATE_TMP_CONNECTED_STEP0 = 0x00;
    public static final byte BLUETOOTH_STATE_TMP_CONNECTED_STEP1 = 0x01;
    public static final byte BLUETOOTH_STATE_TMP_CONNECTED_STEP2 = 0x02;
    public static final byte BLUETOOTH_STATE_TMP_CONNECTED_STEP3 = 0x04;

    // call state.
    public static final byte CALL_STATE_INVALID = 0X00;
    public static final byte CALL_STATE_DIALING = 0X04;
    public static final byte CALL_STATE_INCOMING = 0X05;
    public static final byte CALL_STATE_TALKING = 0X06;

    // music state.
    public static final byte MUSIC_STATE_PAUSE = 0x00;
    public static final byte MUSIC_STATE_PLAYING = 0x01;

    // pbsync state.
    public static final byte PBSYNC_STATE_INVALID = 0x00;
    public static final byte PBSYNC_STATE_START = 0x01;
    public static final byte PBSYNC_STATE_ING = 0x02;
    public static final byte PBSYNC_STATE_FINISH = 0x03;
    public static final byte PBSYNC_STATE_DEVICECHANGE_CLEAR = 0x04;
    public static final byte PBSYNC_STATE_SAVE = 0x05;
    public static final byte PBSYNC_STATE_STOP = 0x06;
    public static final byte PBSYNC_STATE_DOWNLOAD_FINISH = 0x07;

    // call record.
    public static final byte CALL_RECORD_MISS = 0x04;
    public static final byte CALL_RECORD_DIAL = 0x03;
    public static final byte CALL_RECORD_ACCEPT = 0x02;
    
    //db table type
    public static final byte DBTABLE_TYPE_PB = 0x01;
    public static final byte DBTABLE_TYPE_ACCEPTCALL = 0x02;
    public static final byte DBTABLE_TYPE_MISSCALL = 0x03;
    public static final byte DBTABLE_TYPE_DIALCALL = 0x04;
    public static final byte DBTABLE_TYPE_CALL = 0x05;

    public static final byte SEARCH_PHONEBOOK_START = 0x01;
    public static final byte SEARCH_PHONEBOOK_END = 0x02;
    public static final byte SEARCH_PHONEBOOK_NULL= 0x03;
}
