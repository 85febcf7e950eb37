/*
 * Audio constants shared across the server: volume ranges, on/off and preset codes, balance
 * channels, a shared ten-band array, and two enums that name commands and callbacks. Several sets
 * reuse the same small numbers, so a value is read by the function code or enum it comes with.
 */
package com.tallenix.android.hkserver.manager.data;

public class EqModeData {

	public static final int 	EQ_MAX_BAND         		                    = 10;
	/**
	 * Static and mutable, so every user shares one ten-slot array; it starts with all zeros.
	 */
	public static int [] 	 Eq_Band_Info     = new int[EQ_MAX_BAND];

	
	public static final int VOL_INC = 1;
	/**
	 * 255 fits in one unsigned byte, while the other volume codes are small values from 0 to 3.
	 */
	public static final int VOL_DEC = 255;
	public static final int VOL_VAL = 2;
	public static final int VOL_VAL_SHOW = 3;
	public static final int VOL_QRY = 0;

	public static final int EQ_SHOW_VOL = 1;
	public static final int EQ_HIDE_VOL = 0;	

	/**
	 * Ranges: overall volume 0 to 40, start volume 5 to 20, auto volume 0 to 7.
	 */
	public static final int EQ_VOL_MIN = 0;
	public static final int EQ_VOL_AUTO_MIN = 0;
	public static final int EQ_VOL_START_MIN = 5;

	public static final int EQ_VOL_MAX = 40;
	public static final int EQ_VOL_AUX_MAX = 2;
	public static final int EQ_VOL_AUTO_MAX = 7;
	public static final int EQ_VOL_START_MAX = 20;

	public static final int EQ_SUB_MIN			 = 0;
	public static final int EQ_SUB_MAX			 = 10;


	public static final int EQ_BUZZER_ON = 0x01;
    public static final int EQ_BUZZER_OFF = 0x00;


	public static final int EQ_GPS_OFF = 0x00;
	public static final int EQ_GPS_ON = 0x01;
	public static final int EQ_GPS_MIX_OFF = 0x02;
	public static final int EQ_GPS_MIX_LOW =0x03;
	public static final int EQ_GPS_MIX_MID = 0x04;
	public static final int EQ_GPS_MIX_HIGH = 0x05;
	public static final int EQ_GPS_MIX_INC = 0x06;
	public static final int EQ_GPS_MIN_DEC = 0x07;
	public static final int EQ_GPS_QUERY = 0x08;
  
	public static final int EQ_LOUD_ON = 0x01;
    public static final int EQ_LOUD_OFF = 0x00;

    /**
     * The EQ1_ presets are numbered differently from the EQ_ presets below; rock is 4 here and 1
     * there, so the two sets are not interchangeable.
     */
    public static final int EQ1_OFF = 0x00;
    public static final int EQ1_FLAT = 0x01;
	public static final int EQ1_CLASSIC = 0x02;
	public static final int EQ1_POP = 0x03;
	public static final int EQ1_ROCK = 0x04;
	public static final int EQ1_JAZZ = 0x05;
	public static final int EQ1_LIVE = 0x06;

	public static final int EQ_MUTE_ON = 0x01;
    public static final int EQ_MUTE_OFF = 0x00;
    
    public static final int REVERB_OFF = 0x00;
    public static final int REVERB_LIVE = 0x01;
    public static final int REVERB_HALL = 0x02;
    public static final int REVERB_CONCERT = 0x03;
    public static final int REVERB_CAVE = 0x04;
    public static final int REVERB_BATHROOM = 0x05;
    public static final int REVERB_ARENA=0x06;
	

	/**
	 * -1 sits outside every preset code and is kept apart from EQ_OFF, which is 0.
	 */
	public static final int EQ_NONE = -1;
	public static final int EQ_OFF = 0x00;
	public static final int EQ_ROCK = 0x01;
	public static final int EQ_POP = 0x02;
	public static final int EQ_LIVE = 0x03;
	public static final int EQ_DANCE = 0x04;
	public static final int EQ_CLASSIC = 0x05;
	public static final int EQ_SOFT = 0x06;
	public static final int EQ_DIY = 0x08;

	public static final int FUNC_EQ = 0;
	public static final int FUNC_REVERB  = 1;
	public static final int FUNC_BALANCE = 2;
	public static final int FUNC_LOUDNESS= 3;
	public static final int FUNC_MUSIC_VOL= 4;

	/**
	 * Matches the ±9 range of EQ_BALFAD_MIN and EQ_BALFAD_MAX, which gives 19 steps with 0 in the
	 * middle.
	 */
	public static final int BALANCE_LEVEL = 9;
	
	public static final int BALANCE_FRONT_L = 0;
	public static final int BALANCE_FRONT_R = 1;
	public static final int BALANCE_REAR_L = 2;
	public static final int BALANCE_REAR_R = 3;
	public static final int BALANCE_CENTER = 4;
	public static final int BALANCE_SUB_WOOFER = 5;
	public static final int BALANCE_LS = 6;
	public static final int BALANCE_RS = 7;

	public static final int EQ_BALFAD_MIN = -9;
	public static final int EQ_BALFAD_MAX = 9;

	/**
	 * Its order differs from CMD: CB has one EQ_BAMDAT where CMD has EQ_BAS, EQ_MID, EQ_TRE and
	 * later EQ_DEFINE, so shared names have different ordinals; EQ_BAL is 3 in CB and 5 in CMD.
	 */
	public static enum CB {
		EQ_BUZZER,		EQ_NAV_MIX,		EQ_BAMDAT,	EQ_BAL,		EQ_FAD,		EQ_LOUD,	EQ_SUB,
		EQ_SYS_VOL,		EQ_AUTO_VOL, 	EQ_VOL_START,EQ_GPS_VOL,EQ_BT_VOL, 	EQ_AUX_VOL, EQ_EQSETUP,	EQ_VOICE_VOL,	EQ_MUTE,
	}
	
    public static enum CMD {
		EQ_BUZZER,	EQ_NAV_MIX,	    EQ_BAS,		EQ_MID,		EQ_TRE,	    EQ_BAL, 	EQ_FAD,
		EQ_LOUD, 	EQ_SUB, 	EQ_DEFINE,	EQ_SYS_VOL, EQ_AUTO_VOL,EQ_VOL_START,EQ_GPS_VOL,	EQ_BT_VOL,	
		EQ_AUX_VOL,		EQ_EQSETUP,	EQ_VOICE_VOL,	EQ_MUTE,
    }


}
