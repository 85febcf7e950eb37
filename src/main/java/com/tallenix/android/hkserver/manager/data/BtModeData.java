/*
 * Query and event codes for the Bluetooth mode, numbered from 1 to 12.
 */
package com.tallenix.android.hkserver.manager.data;

public class BtModeData {
	
	public static final int GET_PBSYNC_STATE 			= 1;
	public static final int GET_SEARCH_STATE 			= 2;
	public static final int GET_CALL_STATE 	 			= 3;
	public static final int GET_CALL_NUMBER 			= 4;
	public static final int GET_CONNECT_STATE 			= 5;
	public static final int GET_MUSIC_STATE 			= 6;
	public static final int GET_SOC_AUDIO_STATE 		= 7;
	public static final int GET_BOND_STATE 				= 8;
	public static final int GET_SEARCH_PHONEBOOK_STATE 	= 9;
	public static final int GET_BATTER					= 10;
	public static final int INDICATORCONTROL_CHANGED 	= 11;
	public static final int MEDIA_INFO_CHANGED 			= 12;
}
