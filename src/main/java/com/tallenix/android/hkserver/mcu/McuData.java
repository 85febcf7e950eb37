package com.tallenix.android.hkserver.mcu;

/**
 * Every byte-typed code above 0x7F is negative in Java, e.g. 0xFF is -1 and 0xFE is -2. Compare
 * such a code only with another byte, or mask it with 0xFF before comparing it with an int.
 */
public class McuData {

	public McuData() {
	}
	
	/**
	 * As Java bytes these two header values are -1 and 119. GP_HEAD_1 comes first.
	 */
	public static final byte GP_HEAD_1 = (byte) 0xFF;
	public static final byte GP_HEAD_2 = (byte) 0x77;
	/**
	 * GYROSCOPE_DATA (0xFE, -2 as a byte) and CMDTYPE_GYROSCOPE (0x15) are distinct values. Do not
	 * swap one for the other.
	 */
	public static final byte GYROSCOPE_DATA = (byte) 0xFE;
	public static final byte CMDTYPE_GYROSCOPE = (byte) 0x15;	
	
	
	/**
	 * Command types are bytes while their sub-codes are ints. In the radio group each CMD code is
	 * odd and its RET partner is the next value, e.g. CMD_RADIO_FREQ 0x03 and RET_RADIO_FREQ 0x04.
	 * The values 0x11 and 0x12 are unused.
	 */
	public static final byte CMDTYPE_RADIO = (byte) 0x01;
	public static final int CMD_RADIO_FREQ = (int) 0x03;
	public static final int RET_RADIO_FREQ = (int) 0x04;
	public static final int CMD_RADIO_FLAGS = (int) 0x05;
	public static final int RET_RADIO_FLAGS = (int) 0x06;
	public static final int CMD_RADIO_PTY = (int) 0x07;
	public static final int RET_RADIO_PTY = (int) 0x08;
	public static final int CMD_RADIO_NAME = (int) 0x09;
	public static final int RET_RADIO_NAME = (int) 0x0A;
	public static final int CMD_RADIO_PARAM = (int) 0x0B;
	public static final int RET_RADIO_PARAM = (int) 0x0C;
	public static final int CMD_RADIO_AREA = (int) 0x0D;
	public static final int RET_RADIO_AREA = (int) 0x0E;
	public static final int CMD_RADIO_RDS = (int) 0x0F;
	public static final int RET_RADIO_RDS = (int) 0x10;
	public static final int CMD_RADIO_LIST = (int) 0x13;
	public static final int RET_RADIO_LIST = (int) 0x14;
	public static final int CMD_RADIO_PLAYBYINDEX  = (int) 0x15;
	public static final int CMD_RADIO_PLAYBYFREQ  = (int) 0x16;
	public static final int CMD_RADIO_CTRLCMD = (int) 0x17;
	public static final int CMD_RADIO_RDSLOOKPTY = (int) 0x18;
	public static final int CMD_RADIO_FREQSTORE = (int) 0x19;
	public static final int CMD_RADIO_BANDSWITCH = (int) 0x1A;
	public static final int CMD_RADIO_STEREOSWITCH = (int) 0x1B;
	public static final int CMD_RADIO_AFSWITCH = (int) 0x1C;
	public static final int CMD_RADIO_TASWITCH = (int) 0x1D;
	public static final int CMD_RADIO_TPSWITCH = (int) 0x1E;
	public static final int CMD_RADIO_LOCSWITCH = (int) 0x1F;
	public static final int CMD_RADIO_REGSWITCH = (int) 0x20;
	public static final int CMD_RADIO_SUPPORTFUN = (int) 0x21;
	public static final int RET_RADIO_SUPPORTFUN = (int) 0x22;
	/**
	 * Sub-codes only need to be unique within one command type: CMD_SETUP_BUZZER and
	 * CMD_MEDIA_PBSTATUS are both 0x01. The setup group does not keep CMD and RET next to each
	 * other: CMD_SETUP_EQ_LOUD is 0x13 but RET_SETUP_EQ_LOUD is 0x60.
	 */
	public static final byte CMDTYPE_SETUP = (byte) 0x06;
	public static final int CMD_SETUP_BUZZER = (int) 0x01;
	public static final int RET_SETUP_BUZZER = (int) 0x02;
	public static final int CMD_SETUP_GPSVOICE = (int) 0x03;
	public static final int RET_SETUP_GPSVOICE = (int) 0x04;
	public static final int CMD_SETUP_EQ_MED = (int) 0x09;
	public static final int CMD_SETUP_EQ_BASS = (int) 0x0B;
	public static final int RET_SETUP_EQ_BAMDAT = (int) 0x0C;
	public static final int CMD_SETUP_EQ_HPO = (int) 0x0D;
	public static final int CMD_SETUP_EQ_BAL = (int) 0x0F;
	public static final int RET_SETUP_EQ_BAL = (int) 0x10;
	public static final int CMD_SETUP_EQ_FAD = (int) 0x11;
	public static final int RET_SETUP_EQ_FAD = (int) 0x12;
	public static final int CMD_SETUP_EQ_LOUD = (int) 0x13;
	public static final int CMD_SETUP_EQ_SUB = (int) 0x14;
	public static final int CMD_SETUP_EQ_SETUP = (int) 0x15;
	public static final int RET_SETUP_EQ_SUB = (int) 0x16;
	public static final int RET_SETUP_MEDIA_SUPPRESS = (int) 0x17;
	public static final int CMD_SETUP_SYSSTATUS = (int) 0x19;
	public static final int RET_SETUP_SYSSTATUS = (int) 0x1A;
	public static final int CMD_SETUP_VOL = (int) 0x1B;
	public static final int RET_SETUP_VOL = (int) 0x1C;
	public static final int CMD_SETUP_VERSION = (int) 0x1D;
	public static final int RET_SETUP_VERSION = (int) 0x1E;
	public static final int CMD_SETUP_WORKMODE = (int) 0x1F;
	public static final int RET_SETUP_WORKMODE = (int) 0x20;
	public static final int CMD_SETUP_DEVSTATUS = (int) 0x21;
	public static final int RET_SETUP_DEVSTATUS = (int) 0x22;
	public static final int CMD_SETUP_WHEELKEY = (int) 0x23;
	public static final int RET_SETUP_WHEELKEY = (int) 0x24;
	public static final int CMD_SETUP_INITSTATUS = (int) 0x25;
	public static final int RET_SETUP_INITSTATUS = (int) 0x26;
	public static final int CMD_SETUP_SYSWORKTIME = (int) 0x2F;
	public static final int CMD_SETUP_SN = (int) 0x30;
	public static final int CMD_SETUP_CARSIGNAL = (int) 0x31;
	public static final int RET_SETUP_CARSIGNAL = (int) 0x32;
	public static final int RET_SETUP_DECKTIME = (int) 0x33;
	public static final int CMD_SETUP_BRIGHTAUTOMODE = (int) 0x35;
	public static final int CMD_SETUP_BACKLIGHT = (int) 0x36;
	public static final int RET_SETUP_BACKLIGHT = (int) 0x37;
	public static final int CMD_SETUP_BRIGHTNESS = (int) 0x38;
	public static final int RET_SETUP_BRIGHTNESS = (int) 0x39;
	public static final int CMD_SETUP_VOLAUTO = (int) 0x3A;
	public static final int RET_SETUP_VOLAUTO = (int) 0x3B;
	public static final int CMD_SETUP_BEEP = (int) 0x3E;
	public static final int RET_SETUP_ONEHRLEFT = (int) 0x3F;
	public static final int CMD_SETUP_QUERYUI = (int) 0x41;
	public static final int RET_SETUP_DATE = (int) 0x42;
	public static final int RET_SETUP_TIME = (int) 0x43;
	public static final int CMD_SETUP_FACTORY = (int) 0x45;
	public static final int CMD_SETUP_SERVOVER = (int) 0x46;
	public static final int CMD_SETUP_DRVSTATUS = (int) 0x47;
	public static final int RET_SETUP_DRVSTATUS = (int) 0x48;
	public static final int CMD_SETUP_GEAR_PANEL = (int) 0x49;
	public static final int CMD_SETUP_WARN_STATE = (int) 0x4A;
	public static final int CMD_SETUP_CAR_CONFIG = (int) 0x4B;
	public static final int CMD_SETUP_FUNC_CONFIG = (int) 0x4C;
	public static final int CMD_SETUP_FUNC_CONFIG2 = (int) 0x4D;
	public static final int CMD_SETUP_IPOD_STA = (int) 0x50;
	public static final int CMD_SETUP_STORAGESTA = (int) 0x51;
	public static final int CMD_SETUP_TOUCHPANCHG = (int) 0x52;
	public static final int CMD_SETUP_TOUCHPANRLS = (int) 0x53;
	public static final int CMD_SETUP_GPSVOICEOUT = (int) 0x54;
	public static final int CMD_SETUP_PM25_INFO = (int) 0x55;
	public static final int CMD_SETUP_AIRCONDINFO = (int) 0x56;
	public static final int RET_SETUP_RADARINFO = (int) 0x57;
	public static final int RET_SETUP_TRACKINFO = (int) 0x58;
	public static final int CMD_SETUP_DATE = (int) 0x59;
	public static final int CMD_SETUP_TIME = (int) 0x5A;
	public static final int CMD_SETUP_CAN = (int) 0x5B;
	public static final int RET_SETUP_FACTORYUI = (int) 0x5C;
	public static final int CMD_SETUP_LIGHTLINE = (int) 0x5D;
	public static final int CMD_SETUP_LANGUAGE = (int) 0x5E;
	public static final int CMD_SETUP_TIMEFORMAT = (int) 0x5F;
	public static final int RET_SETUP_EQ_LOUD = (int) 0x60;
	public static final int CMD_SETUP_SHUTDOWNUI = (int) 0x61;
	public static final int CMD_SETUP_CORESTATE = (int) 0x62;
	public static final int RET_SETUP_CORESTATE = (int) 0x63;
	public static final int RET_SETUP_TYREPRESSURE = (int) 0x70;
	public static final int CMD_SETUP_TYREPRESSURE = (int) 0x71;
	public static final int CMD_SETUP_MACHANGLE = (int) 0x72;
	public static final int RET_SETUP_MACHANGLE = (int) 0x73;
	public static final int CMD_SETUP_MEDIAINFO = (int) 0x74;
	public static final int CMD_SETUP_GPSTIME = (int) 0x75;
	public static final int CMD_SETUP_MEDIASOURCE = (int) 0x76;
	public static final int CMD_SETUP_NEARINFLU = (int) 0x77;
	public static final int CMD_SETUP_TOUCH_B = (int) 0x78;
	public static final int CMD_SETUP_TOUCH_B_REL = (int) 0x79;
	/**
	 * From here the int codes are 0x80 or more and stay positive, e.g. 0x8A is 138. A byte
	 * carrying the same bits is -118, so it matches only after masking with 0xFF.
	 */
	public static final int RET_SETUP_MCUPOWERON = (int) 0x80;
	public static final int CMD_SETUP_MAXVOL = (int) 0x81;
	public static final int CMD_SETUP_GPSVOL = (int) 0x82;
	public static final int CMD_SETUP_BTVOL = (int) 0x83;
	public static final int CMD_SETUP_AUXVOL = (int) 0x84;
	public static final int CMD_SETUP_UIINFO = (int) 0x85;
	public static final int CMD_SETUP_CAR_ALERT = (int) 0x86;
	public static final int CMD_SETUP_KEYCOLOR = (int) 0x87;
	public static final int CMD_SETUP_EQ = (int) 0x88;
	public static final int CMD_SETUP_VOICEVOL = (int) 0x89;
	public static final int CMD_SETUP_RESET_UART = (int) 0x8A;
	public static final byte CMDTYPE_MEDIA = (byte) 0x07;
	public static final int CMD_MEDIA_PBSTATUS = (int) 0x01;
	public static final int CMD_MEDIA_DEVICE_STATUS = (int) 0x02;
	public static final int CMD_MEDIA_PBTIME = (int) 0x08;
	public static final int CMD_MEDIA_PBINDEX = (int) 0x09;
	public static final int CMD_MEDIA_MP3ID3INFO = (int) 0x0A;
	/**
	 * In the Bluetooth group the order is reversed, with RET first and CMD next, e.g.
	 * RET_BT_CONNSTATUS 0x01 and CMD_BT_CONNSTATUS 0x02.
	 */
	public static final byte CMDTYPE_BT = (byte) 0x08;
	public static final int RET_BT_CONNSTATUS = (int) 0x01;
	public static final int CMD_BT_CONNSTATUS = (int) 0x02;
	public static final int CMD_BT_CALL_NUMBER = (int) 0x08;
	public static final int RET_BT_CALLSTATUS = (int) 0x09;
	public static final int CMD_BT_CALLSTATUS = (int) 0x0A;
	public static final int RET_BT_DEVNAME = (int) 0x10;
	public static final int CMD_BT_DEVNAME = (int) 0x11;
	public static final int RET_BT_BONDSTATUS = (int) 0x12;
	public static final int CMD_BT_BONDSTATUS = (int) 0x13;
	public static final int RET_BT_TODIALUI = (int) 0x1D;
	public static final int CMD_BT_TODIALUI = (int) 0x1E;
	public static final int CMD_BT_BTCALLTIME = (int) 0x1F;
	public static final int CMD_BT_BTPOWER = (int) 0x25;
	public static final int CMD_BT_BTONOFF = (int) 0x27;
	public static final int CMD_BT_BATTERY = (int) 0x50;
	public static final int CMD_BT_PHONE_SINGAL = (int) 0x51;
	public static final int CMD_BT_STATE = (int) 0x53;
	public static final int CMD_BT_CONN_EX = (int) 0x54;
	public static final int CMD_BT_CALL_STS_EX = (int) 0x55;
	public static final int CMD_BT_CALL_INFO = (int) 0x56;
	public static final int CMD_BT_CALL_RECORD = (int) 0x59;
	public static final int CMD_BT_REQUEST_CALL = (int) 0x5A;
	public static final int CMD_BT_OPERATE_CALL = (int) 0x5B;
	public static final int CMD_BT_AUDIO_STATE = (int) 0x5C;
	public static final int CMD_BT_MUTE_STATE = (int) 0x5D;
	public static final int CMD_BT_RECORD_UPDATE = (int) 0x5E;
	public static final byte CMDTYPE_KEY = (byte) 0x0C;
	public static final int RET_KEY_STATUS = (int) 0x01;
	public static final byte CMDTYPE_SETUP2 = (byte) 0x0D;
	public static final int CMD_SETUP2_GPSPATH = (int) 0x01;
	public static final int CMD_SETUP2_GPSCALIB = (int) 0x02;
	public static final int CMD_SETUP2_GPSINFO = (int) 0x03;
	public static final int CMD_SETUP2_CANMCUVER = (int) 0x05;
	public static final int CMD_SETUP2_NAVI_STATUS = (int) 0x07;
	public static final int CMD_SETUP2_CANWHELLCTL = (int) 0x0A;
	public static final int RET_SETUP2_CANDOORINFO = (int) 0x0B;
	public static final int CMD_SETUP2_RADARRING = (int) 0x0D;
	public static final int CMD_SETUP2_REVERSECHK = (int) 0x0E;
	public static final int CMD_SETUP2_MUTESET = (int) 0x12;
	public static final int CMD_SETUP2_PANELSET = (int) 0x13;
	public static final int CMD_SETUP2_RADARONOFF = (int) 0x14;
	public static final int CMD_SETUP2_REVERSEONF = (int) 0x15;
	public static final int CMD_SETUP2_RESTOREFAC = (int) 0x17;
	public static final int CMD_SETUP2_MAINAUDIO = (int) 0x18;
	public static final int CMD_SETUP2_MCUONOFF = (int) 0x1A;
	public static final int CMD_SETUP2_CALIBRATE = (int) 0x1B;
	public static final int CMD_SETUP2_AIRCONDINF2 = (int) 0x2B;
	public static final int RET_SETUP2_CARSPEED = (int) 0x2D;
	public static final int RET_SETUP2_TURN_INFO = (int) 0x2E;
	public static final int RET_SETUP2_GPSVER = (int) 0x2F;
	public static final int CMD_SETUP2_FAULTCODE = (int) 0x30;
	public static final int CMD_SETUP2_CARINFO = (int) 0x31;
	public static final int CMD_SETUP2_CANSPEED = (int) 0x32;
	public static final int CMD_SETUP2_360_CAMERA = (int) 0x33;
	public static final int CMD_SETUP2_TEMP_UNIT = (int) 0x34;
	public static final int CMD_SETUP2_ALERT_STS = (int) 0x35;
	public static final byte CMDTYPE_UPGRADE = (byte) 0x0E;
	public static final int CMD_UPGRADE_NOTIFY = (int) 0x01;
	public static final int CMD_UPGRADE_SEND = (int) 0x02;
	public static final int RET_UPGRADE_SEND = (int) 0x03;
	public static final int CMD_UPGRADE_COREINUPG = (int) 0x0B;
	public static final int RET_UPGRADE_COREINUPG = (int) 0x0C;
	public static final int CMD_UPGRADE_FINISH = (int) 0x0D;
	public static final int CMD_UPGRADE_REQUEST = (int) 0x16;
	public static final byte CMDTYPE_DTV = (byte) 0x10;
	public static final int RET_DTV_INIT = (int) 0x01;
	public static final int CMD_DTV_TOUCH = (int) 0x02;
	/**
	 * CMDTYPE_DVR_SWITCH is 0x10, the same as CMDTYPE_DTV. A single switch on command type cannot
	 * hold both, because Java rejects duplicate case labels.
	 */
	public static final byte CMDTYPE_DVR = (byte) 0x11;
	public static final byte CMDTYPE_DVR_STATUS = (byte) 0x01;
	public static final byte CMDTYPE_DVR_CTRL = (byte) 0x02;
	public static final byte CMDTYPE_DVR_SWITCH = (byte) 0x10;
	public static final byte CMDTYPE_GPS = (byte) 0x14;
	public static final int CMD_GPS_INFO1 = (int) 0x01;
	public static final int CMD_GPS_INFO2 = (int) 0x02;
	public static final int CMD_GPS_COMPASS = (int) 0x03;
	public static final int CMD_GPS_INFO4 = (int) 0x04;
	public static final int CMD_STOP_GUIDANCE = (int) 0x05;
	/**
	 * As a byte this is -16.
	 */
	public static final byte CMDTYPE_TEST = (byte) 0xF0;
	/**
	 * The Bluetooth state numbering skips 0x01, 0x0B, 0x0C and 0x0F. BT_MESSAGE, 0x11, continues
	 * the same sequence.
	 */
	public static final byte BT_STATE_NONE = (byte) 0x00;
	public static final byte BT_STATE_BONDING = (byte) 0x02;
	public static final byte BT_STATE_CONNECTING = (byte) 0x03;
	public static final byte BT_STATE_CONNECTED = (byte) 0x04;
	public static final byte BT_STATE_DIAL = (byte) 0x05;
	
	public static final byte BT_STATE_CALLING = (byte) 0x06;
	public static final byte BT_STATE_INCOMING = (byte) 0x07;
	public static final byte BT_STATE_SPEAKING = (byte) 0x08;
	public static final byte BT_STATE_DIALING = (byte) 0x09;
	public static final byte BT_STATE_MEDIA_PLAY = (byte) 0x0A;
	public static final byte BT_STATE_RECALL = (byte) 0x0D;
	public static final byte BT_STATE_HUNG = (byte) 0x0E;
	public static final byte BT_STATE_BACKSTAGE = (byte) 0x10;
	public static final byte BT_MESSAGE = (byte) 0x11;
	
	/**
	 * The reset targets run 0x00 through 0x06 with no gaps, and SETUP_RESET_ALL is 0x00.
	 */
	public static final byte SETUP_RESET_ALL = (byte) 0x00;
	public static final byte SETUP_RESET_RADIO = (byte) 0x01;
	public static final byte SETUP_RESET_MEDIA = (byte) 0x02;
	public static final byte SETUP_RESET_BT = (byte) 0x03;	
	public static final byte SETUP_RESET_NAVI = (byte) 0x04;
	public static final byte SETUP_RESET_SYSTEM = (byte) 0x05;
	public static final byte SETUP_RESET_VOICE = (byte) 0x06;		
	
	/**
	 * ACC_NONE is -10 as a byte. ACC_ON, ACC_POWER_OFF and ACC_OFF are 0, 1 and 2.
	 */
	public static final byte ACC_NONE = (byte) 0xf6;
	public static final byte ACC_ON = (byte) 0x00;
	
	public static final byte ACC_POWER_OFF = (byte) 0x01;
	public static final byte ACC_OFF = (byte) 0x02;
	
	/**
	 * 0xFF here has the same byte value, -1, as GP_HEAD_1. Read it as ACC_POWER_FIRST only where
	 * an ACC state is expected.
	 */
	public static final byte ACC_POWER_FIRST = (byte) 0xFF;//表示开机启动，第一次判断acc状态时，返回的值为这个值
	
	public static final byte BD_POWER_ON = (byte) 0x05;
	public static final byte BD_POWER_OFF = (byte) 0x06;
	/**
	 * LAMP_ON (0x0C) is one below LAMP_OFF (0x0D). Both are package-private.
	 */
	static final byte LAMP_OFF = (byte) 0x0D;
	static final byte LAMP_ON = (byte) 0x0C;
	
	/**
	 * These are static but not final, so they are not compile-time constants and cannot be used as
	 * case labels in a switch.
	 */
	public static byte BT_POWER_ON = (byte) 0x01;
	public static byte BT_POWER_OFF = (byte) 0x02;
	public static byte BT_POWER_RESET = (byte) 0x03;	
	
	

	/**
	 * ADR_MCU2AP_BAD_2 through BAD_5 are above 0x7F and therefore negative as bytes.
	 */
	static final byte ADR_MCU2AP_BAD_1 = (byte) 0x34;
	static final byte ADR_MCU2AP_BAD_2 = (byte) 0xe1;
	static final byte ADR_MCU2AP_BAD_3 = (byte) 0xCD;
	static final byte ADR_MCU2AP_BAD_4 = (byte) 0xB7;
	static final byte ADR_MCU2AP_BAD_5 = (byte) 0x96;
	/**
	 * The band, area and frequency addresses and the six channel slots run 0x1F through 0x27
	 * without gaps.
	 */
	static final byte ADR_MCU2AP_CUR_BAND = (byte) 0x1f;
	static final byte ADR_MCU2AP_CUR_AREA = (byte) 0x20;//[4]:CH0 [5]:CH1 [6]:CH2 [7]:CH3 [8]:CH4 [9]:CH5
	static final byte ADR_MCU2AP_CUR_FREQ = (byte) 0x21;
	/**
	 * The six channel addresses are one apart, so channel n is ADR_MCU2AP_SAVE_CH_0 + n, e.g.
	 * channel 3 is 0x22 + 3 = 0x25. That sum is an int and must be cast back to byte.
	 */
	static final byte ADR_MCU2AP_SAVE_CH_0 = (byte) 0x22;
	static final byte ADR_MCU2AP_SAVE_CH_1 = (byte) 0x23;
	static final byte ADR_MCU2AP_SAVE_CH_2 = (byte) 0x24;
	static final byte ADR_MCU2AP_SAVE_CH_3 = (byte) 0x25;
	static final byte ADR_MCU2AP_SAVE_CH_4 = (byte) 0x26;
	static final byte ADR_MCU2AP_SAVE_CH_5 = (byte) 0x27;
	static final byte ADR_MCU2AP_UPDATA_FREQ = (byte) 0x28;
	static final byte ADR_MCU2AP_RADIO_FLAGS = (byte) 0x29;
	static final byte ADR_MCU2AP_SOURCE = (byte) 0x2C;
	static final byte ADR_MCU2AP_MUTE_STATE = (byte) 0x33;
	static final byte ADR_MCU2AP_RDS_MSG = (byte) 0x35;
	static final byte ADR_MCU2AP_UPDATA_RDSMSG = (byte) 0x36;
	static final byte ADR_MCU2AP_LAMP_STATE = (byte) 0x41;
	static final byte ADR_MCU2AP_CHANNEL_FLAG = (byte) 0x44;//[4]:BT[5]:AUDIO[6]:USER[7]:VIDEO[8]:NAVI
	static final byte ADR_MCU2AP_MCU_RESTART = (byte) 0x5D;
	static final byte ADR_MCU2AP_BRAKE_STATE = (byte) 0x5F;
	static final byte ADR_MCU2AP_XXXX1 = (byte) 0x70;
	static final byte ADR_MCU2AP_MCU_VERSION = (byte) 0x6b;
	/**
	 * The update acknowledgements, SAVE_MEDIA_INFO and ACC are all above 0x7F, so they compare as
	 * negative bytes.
	 */
	static final byte ADR_MCU2AP_MCU_UPDATE_ACK_1 = (byte) 0x88;
	static final byte ADR_MCU2AP_MCU_UPDATE_ACK_2 = (byte) 0x8A;
	static final byte ADR_MCU2AP_MCU_SAVE_MEDIA_INFO = (byte) 0xE6;
	static final byte ADR_MCU2AP_ACC = (byte) 0xD3;//acc
	/**
	 * Only the steering addresses are public. The other ADR_ constants are package-private and
	 * usable only inside this package.
	 */
	public static final byte ADR_MCU2AP_STEERMSG = (byte)0x73;
	public static final byte ADR_MCU2AP_STEERKEY = (byte)0x74;
	public static final byte ADR_MCU2AP_STEERKEY_LINE = (byte)0x76;
	public static final byte ADR_AP2MCU_STEERMSG = (byte)0x31;
	public static final byte ADR_AP2MCU_STEER_KEYASSIGN = (byte)0x32;
	
	/**
	 * These are plain ints, unlike the byte-typed command types.
	 */
	public static final int MCU_UPDATE_HEX = 0x01;
	public static final int MCU_UPDATE_BIN = 0x02;
}
