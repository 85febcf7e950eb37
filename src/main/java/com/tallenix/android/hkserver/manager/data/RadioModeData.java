/*
 * Collects radio codes as byte and int constants: bands, areas, PTY types, parameter selectors,
 * switch values, control commands and support levels. It also holds plain data classes for
 * frequency, parameters, current station and flags, each with only public mutable fields, plus two
 * enums of command and callback names. The band values line up with RadioUtil.isFm, which treats 1
 * to 3 as FM and 4 or 5 as AM.
 */
package com.tallenix.android.hkserver.manager.data;

public class RadioModeData {

    /******************************************
     * Band
     *******************************************/
    /**
     * no pre-storage
     */
    public static final byte BAND_NOT_PRESTORAGE = 0;
    /**
     * FM
     */
    public static final byte BAND_FM = 1;
    /**
     * BAND_FM_1 equals BAND_FM (1) and, further down, BAND_AM_1 equals BAND_AM (4). Each pair
     * names one value twice, so comparing against either name gives the same result.
     */
    public static final byte BAND_FM_1 = 1;
    public static final byte BAND_FM_2 = 2;
    public static final byte BAND_FM_3 = 3;
    /**
     * AM
     */
    public static final byte BAND_AM = 4;
    public static final byte BAND_AM_1 = 4;
    public static final byte BAND_AM_2 = 5;
    /******************************************/

    /******************************************
     * AREA 
     *******************************************/
    /** China  */
    public static final byte AREA_CHN = 0;
    /** Europe  */
    public static final byte AREA_EUR = 1;
    /** USA  */
    public static final byte AREA_USA = 2;
    /** Australia  */
    public static final byte AREA_AUS = 3;
    /** Russia  */
    public static final byte AREA_RUS = 4;
    /** Japan  */
    public static final byte AREA_JPN = 5;
    /** Europe/Russia  */
    public static final byte AREA_EUR2 = 6;
    /******************************************/

    /******************************************
     * PTY  
     *******************************************/

    public static final byte PTY_NEWS = 0x00;
    public static final byte PTY_CUR_AFFAIRS = 0x01;
    public static final byte PTY_INFORMATION = 0x02;
    public static final byte PTY_SPORT = 0x03;
    public static final byte PTY_EDUCATION = 0x04;
    public static final byte PTY_DRAMA = 0x05;
    public static final byte PTY_CUITURES = 0x06;
    public static final byte PTY_SCIENCE = 0x07;
    public static final byte PTY_VARIED_SPEECH = 0x08;
    public static final byte PTY_POP_MUSIC = 0x09;
    public static final byte PTY_ROCK_MUSIC = 0x0A;
    public static final byte PTY_EASY_LISTENING_M = 0x0B;
    public static final byte PTY_LIGHT_CLASSIC_M = 0x0C;
    public static final byte PTY_SERIOUS_CLASSICE = 0x0D;
    public static final byte PTY_OTHER_MUSIC = 0x0E;
    public static final byte PTY_WEATHER_METR = 0x0F;
    public static final byte PTY_FINANCE = 0x10;
    public static final byte PTY_CHILDREN_PROG = 0x11;
    public static final byte PTY_SOCIAL_AFFAIRS = 0x12;
    public static final byte PTY_RELIGION = 0x13;
    public static final byte PTY_PHONEIR = 0x14;
    public static final byte PTY_TRAVEL_TOURING = 0x15;
    public static final byte PTY_LEISURE_TOURING = 0x16;
    public static final byte PTY_JAZZ_MUSSIC = 0x17;
    public static final byte PTY_COUNTRY_MUSIC = 0x18;
    public static final byte PTY_NATIONAL_MUSIC = 0x19;
    public static final byte PTY_OIDIES_MUSIC = 0x1A;
    public static final byte PTY_FOLK_MUSIC = 0x1B;
    public static final byte PTY_DOCUMENTARY = 0x1C;


    public static final byte PTY_ALL_SPEECH = 0x1D;
    public static final byte PTY_ALL_MUSIC = 0x1E;
    /******************************************/

    /******************************************
     * RADIO PARAM
     *******************************************/
    public static final byte RADIO_PARAM_ST = 0x01;
    public static final byte RADIO_PARAM_FM_DX = 0x02;
    public static final byte RADIO_PARAM_FM_LO = 0x03;
    public static final byte RADIO_PARAM_AM_DX = 0x04;
    public static final byte RADIO_PARAM_AM_LO = 0x05;
    /******************************************/

    /******************************************
     * RDS Switch
     *******************************************/
    public static final byte RADIO_RDS_ON = 0x01;
    public static final byte RADIO_RDS_OFF = 0x00;
    /******************************************/

    /******************************************
     * RADIO list band
     *******************************************/
    public static final int RADIO_LIST_BAND_FM = 0x01;
    public static final int RADIO_LIST_BAND_OIRT = 0x03;
    public static final int RADIO_LIST_BAND_AM = 0x04;
    public static final int RADIO_LIST_BAND_LW = 0x05;
    /******************************************/

    /******************************************
     * RADIO control command
     *******************************************/
    public static final byte RADIO_CTL_LQ_MAN = 0x00;
    public static final byte RADIO_CTL_HQ_MAN = 0x01;
    public static final byte RADIO_CTL_PREV_PS = 0x02;
    public static final byte RADIO_CTL_NEXT_PS = 0x03;
    public static final byte RADIO_CTL_LQ_AUTO = 0x04;
    public static final byte RADIO_CTL_HQ_AUTO = 0x05;
    public static final byte RADIO_CTL_PS = 0x06;
    public static final byte RADIO_CTL_AS = 0x07;
    public static final byte RADIO_CTL_TO_AM = 0x08;
    public static final byte RADIO_CTL_TO_FM = 0x09;
    public static final byte RADIO_CTL_CHG_BAND = 0x0a;
    public static final byte RADIO_CTL_SCAN = 0x0b;

    public static final byte RADIO_CTL_STEREO = 0x0c;

    public static final byte RADIO_CTL_AF_ONOFF = 0x0d;
    public static final byte RADIO_CTL_TA_ONOFF = 0x0e;
    public static final byte RADIO_CTL_TP_ONOFF = 0x0f;
    public static final byte RADIO_CTL_LOC_DX = 0x10;
    public static final byte RADIO_CTL_REG_ONOFF = 0x11;

    public static final byte RADIO_CTL_TO_AM1 = 0x12;
    public static final byte RADIO_CTL_TO_AM2_LW = 0x13;
    public static final byte RADIO_CTL_TO_FM1 = 0x14;
    public static final byte RADIO_CTL_TO_FM2 = 0x15;
    public static final byte RADIO_CTL_TO_FM3_OIRT = 0x16;

    public static final byte RADIO_CTL_STOP_SCAN = 0x17;

    /******************************************/


    /******************************************
     * Stereo Switch
     *******************************************/
    public static final byte RADIO_STEREO_ON = 0x01;
    public static final byte RADIO_STEREO_OFF = 0x00;
    /******************************************/

    /******************************************
     * AF Switch
     *******************************************/
    public static final byte RADIO_AF_ON = 0x01;
    public static final byte RADIO_AF_OFF = 0x00;
    /******************************************/

    /******************************************
     * TA Switch
     *******************************************/
    public static final byte RADIO_TA_ON = 0x01;
    public static final byte RADIO_TA_OFF = 0x00;
    /******************************************/

    /******************************************
     * TP Switch
     *******************************************/
    public static final byte RADIO_TP_ON = 0x01;
    public static final byte RADIO_TP_OFF = 0x00;
    /******************************************/

    /******************************************
     * LOC/DX Switch
     *******************************************/
    public static final byte RADIO_LOC = 0x01;
    public static final byte RADIO_DX = 0x00;
    /******************************************/


    /******************************************
     * REG Switch
     *******************************************/
    public static final byte RADIO_REG_ON = 0x01;
    public static final byte RADIO_REG_OFF = 0x00;
    /******************************************/


    /******************************************
     * RADIO Support Command
     *******************************************/
    /** Radio is on AM/FM main-chip ,but no OIRT  */
    public static final byte RADIO_SUPPORT_RADIO = 0x01;

    /** Radio is on FM(OIRT) chip  , support four bands  */
    public static final byte RADIO_SUPPORT_OIRT = 0x04;

    /** Radio is on FM(OIRT) chip , support four bands,support RDS */
    public static final byte RADIO_SUPPORT_OIRT_RDS = 0x06;
    /******************************************/

    public static class freq {
        public byte curr_freq_h;
        public byte curr_freq_l;
    }

    /**
     * The five int fields follow the RADIO_PARAM_ST to RADIO_PARAM_AM_LO order (1 to 5), even
     * though those selectors are bytes.
     */
    public static class Radio_Param {
        public int st;
        public int fm_dx;
        public int fm_lo;
        public int am_dx;
        public int am_lo;
    }

    /**
     * Carries the same curr_freq_h and curr_freq_l byte pair as freq, so the same sign rule
     * applies to it. The BAND_* values 0 to 5 fit in curr_band without any sign issue.
     */
    public static class Radio_Current_Freq {
        public byte curr_band;
        public byte prestore_sta_no;
        public byte curr_freq_h;
        public byte curr_freq_l;
    }

    /**
     * Sixteen booleans, all false on a new instance. no_rds_signal is the one field named for an
     * absence, so true there means no RDS signal.
     */
    public static class Radio_Flags {
        public boolean has_auto_store;
        public boolean has_inc_search;
        public boolean has_dec_search;
        public boolean has_preset_scan;
        public boolean is_af_on;
        public boolean is_ta_on;
        public boolean is_reg_on;
        public boolean no_rds_signal;
        public boolean is_loc;
        public boolean is_scan;
        public boolean is_ts;
        public boolean is_stereo;
        public boolean is_mono;
        public boolean has_tp_f;
        public boolean has_ta_f;
        public boolean has_eon_signal;
    }


    /**
     * 27 entries. Any use of ordinal() shifts for every entry after a newly inserted one, so new
     * entries belong at the end.
     */
    public enum CMD {
        RADIO_FREQ,
        RADIO_FLAGS,
        RADIO_PTY,
        RADIO_NAME,
        RADIO_PARAM,
        RADIO_AREA,
        RADIO_RDS,
        RADIO_LIST,
        RADIO_PLAYBYINDEX,
        RADIO_PLAYBYFREQ,
        RADIO_CTRLCMD,
        RADIO_RDSLOOKPTY,
        RADIO_FREQSTORE,
        RADIO_BANDSWITCH,
        RADIO_STEREOSWITCH,
        RADIO_AFSWITCH,
        RADIO_TASWITCH,
        RADIO_TPSWITCH,
        RADIO_LOCSWITCH,
        RADIO_REGSWITCH,
        RADIO_SUPPORTFUN,
        RADIO_SCAN_ALL,
        RADIO_SCAN_PRESET,
        RADIO_AUTO_SCAN_PRE,
        RADIO_AUTO_SCAN_NEXT,
        RADIO_MANUAL_SCAN_PRE,
        RADIO_MANUAL_SCAN_NEXT
    }

    /**
     * The first eight names match CMD in the same order (ordinals 0 to 7). RADIO_SUPPORTFUN is
     * then ordinal 8 here but 20 in CMD, so converting between the enums by name() works for every
     * CB entry while converting by ordinal does not.
     */
    public enum CB {
        RADIO_FREQ,
        RADIO_FLAGS,
        RADIO_PTY,
        RADIO_NAME,
        RADIO_PARAM,
        RADIO_AREA,
        RADIO_RDS,
        RADIO_LIST,
        RADIO_SUPPORTFUN

    }

    /**
     * FUNC_* are ints counting up by one from 0x0 to 0xf.
     */
    public static final int FUNC_FREQ = 0x0;
    public static final int FUNC_BAND = 0x1;
    public static final int FUNC_AREA = 0x2;
    public static final int FUNC_CH = 0x3;
    public static final int FUNC_FLAGS = 0x4;
    public static final int FUNC_FAR_NEAR = 0x5;
    public static final int FUNC_3D_SOUND = 0x6;
    public static final int FUNC_LISTEN = 0x7;
    public static final int FUNC_AUTO_SCAN = 0x8;
    public static final int FUNC_PREVIEW = 0x9;
    public static final int FUNC_ALL_SCAN = 0xa;
    public static final int FUNC_RDS_TA = 0xb;
    public static final int FUNC_RDS_TP = 0xc;
    public static final int FUNC_RDS_AF = 0xd;
    public static final int FUNC_RDS_EON = 0xe;
    /**
     * FUNC_DISC_IN and FUNC_CUR_CH are both 0xf. A value of 0xf therefore matches both names, and
     * they cannot both appear as case labels in one switch.
     */
    public static final int FUNC_DISC_IN = 0xf;
    public static final int FUNC_CUR_CH = 0xf;


}
