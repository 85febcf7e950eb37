/*
 * Groups the integer codes shared across the Bluetooth package into nested classes, one per kind
 * of value, such as callback kind, download state, call state, bond state, connection, download
 * type and contact storage. The codes are plain ints, so values from different groups overlap, and
 * each method must know which group its argument belongs to; for example, DownloadState.FINISH and
 * SearchState.FINISH are both 3.
 */
package com.tallenix.android.hkserver.bt;

public interface BtDef {

	/**
	 * Codes naming the kind of callback event being reported, numbered 1 to 27 without gaps.
	 */
	static class CBType{
		public static final int DOWNLOAD_STATE = 1;
		public static final int SEARCH_STATE = 2;
		public static final int CALL_STATE = 3;
		public static final int CALL_NUMBER = 4;
		public static final int CONNECT_STATE = 5;
		public static final int MUSIC_PLAY_STATE = 6;
		public static final int HFP_AUDIO_STATE = 7;
		public static final int BOND_STATE = 8;
		public static final int SEARCH_PB_STATE = 9;
		public static final int BATTERY_STATE = 10;
		public static final int INDICATORCONTROL = 11;
		public static final int MEDIA_INFO = 12;
		public static final int UPDATE_DEVICE_LIST = 13;
		public static final int SPEAKING_TIME = 14;
		public static final int LOCAL_DEVICE_INFO = 15;
		public static final int MIC_STATE = 16;
		public static final int SCAN_MODE = 17;
		public static final int POWER_STATE = 18;
		public static final int PBAP_STATE = 19;
		public static final int SEARCH_BY_NUMBER = 20;
		public static final int MEDIA_TIME = 21;
		public static final int MEDIA_POSITION = 22;
		public static final int SSP_PIN_CODE = 23;
		public static final int CLEAR_DOWNLOAD = 24;
		public static final int RESET = 25;
		
		public static final int REV_MAP = 26;
 		public static final int VERSION = 27;
 	}
	
	/**
	 * BtDatabase treats FINISH and SAVE alike: in either state, reading from the providers may
	 * proceed and the read lists are sorted.
	 */
	static class DownloadState{
		public static final int INVALID = 0;
		public static final int START = 1;
		public static final int DOWNLOADING = 2;
		public static final int FINISH = 3;
		public static final int CLEAR = 4;
		public static final int SAVE = 5;
		public static final int STOP = 6;
	}
	
	static class SearchState{
		public static final int START = 1;
		public static final int SEARCHING = 2;
		public static final int FINISH = 3;
	}
	
	/**
	 * The values jump from INVALID at 0 to DIALING at 4.
	 */
	static class CallState{
		public static final int INVALID = 0;
		public static final int DIALING = 4;
		public static final int INCOMING = 5;
		public static final int TALKING = 6;
	}
	
	static class BondState{
		public static final int NOBOND = 0;
		public static final int BONDING = 1;
		public static final int BONDFAIL = 2;
		public static final int BONDED = 3;
		public static final int CONNECTED = 4;
	}
	
	static class ConnectState{
		public static final int SLEEP = 1;
		public static final int CONNECTING = 2;
		public static final int CONNECTED = 3;  //HFP PBAP A2DP AVRCP全部连接成功
		public static final int CONNECT_FAIL = 4;
		public static final int UNSOPPRT_CONNECT = 5;
		public static final int NONE = 6;		//未初始化的状态
	}
	
	static class MusicPlayState{
		public static final int PAUSE = 0;
		public static final int PLAYING = 1;
	}
	
	static class HFPAudioState{
		public static final int PHONE = 0;
		public static final int CAR = 1;
	}

	static class MicState{
		public static final int UNMUTE = 0;
		public static final int MUTE = 1;
	}
	
	/**
	 * BtDatabase maps INCOMING, OUTGOING and MISSED (2 to 4) each to one Android call-log type.
	 * ALL_CALL names the combined list, which BtDatabase fills on reading but never inserts on its
	 * own.
	 */
	static class DownloadType{
		public static final int NULL = 0;
		public static final int PHONE_BOOK = 1;
		public static final int INCOMING = 2;
		public static final int OUTGOING = 3;
		public static final int MISSED = 4;
		public static final int ALL_CALL = 5;
	}
	
	static class PowerState{
		public static final int ON = 1;
		public static final int OFF = 2;
		public static final int RESET = 3;
	}

	static class PBAPConnectState{
		public static final int CONNECTED = 1;
		public static final int CONNECT_FAIL = 2;
	}
	
	static class ID3Type{
		public static final int TITLE = 1;
		public static final int ALBUM = 2;
		public static final int ARTIST = 3;
	}
	
	static class PbRepositoryType{ //联系人存储类别
		public static final int LOCAL = 1;
		public static final int SIM = 2;
	}
}
