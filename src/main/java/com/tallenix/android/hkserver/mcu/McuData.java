/*
 * Holds only static constants for a byte-level message protocol, with no instance state. The
 * values fall into groups: two header bytes, then a command-type byte per area (radio, setup,
 * media, Bluetooth, key, second setup, upgrade, DTV, DVR, GPS, test), each followed by the CMD_
 * and RET_ codes named for that area. After these come Bluetooth state bytes, reset targets, ACC
 * and power values, and a block of ADR_ address bytes. The same number recurs across groups: 0x15
 * is CMDTYPE_GYROSCOPE, CMD_RADIO_PLAYBYINDEX and CMD_SETUP_EQ_SETUP. A code alone therefore does
 * not identify a message.
 */
package com.tallenix.android.hkserver.mcu;

public class McuData {

	/**
	 * Nothing needs building, since every member is static and is read as McuData.NAME.
	 */
	public McuData() {
	}
	
	/**
	 * The header bytes are signed in Java: (byte) 0xFF is -1 and (byte) 0x77 is 119. A byte taken
	 * from a buffer matches GP_HEAD_1 directly, but an int holding 255, such as a value already
	 * masked with & 0xFF, does not equal it.
	 */
	public static final byte GP_HEAD_1 = (byte) 0xFF;
	public static final byte GP_HEAD_2 = (byte) 0x77;
	/**
	 * GYROSCOPE_DATA's value 0xFE is not shared by any other constant here, while
	 * CMDTYPE_GYROSCOPE (0x15) sits one above CMDTYPE_GPS (0x14).
	 */
	public static final byte GYROSCOPE_DATA = (byte) 0xFE;
	public static final byte CMDTYPE_GYROSCOPE = (byte) 0x15;	
	
	
	/**
	 * In the radio group a reply code is its request code plus one, e.g. CMD_RADIO_FLAGS 0x05 with
	 * RET_RADIO_FLAGS 0x06. Codes 0x01, 0x02, 0x11 and 0x12 have no name here.
	 */
	public static final byte CMDTYPE_RADIO = (byte) 0x01;
	/**
	 * Each static final primitive here set from a constant is a compile-time constant, so other
	 * classes get its value copied in when compiled and must be recompiled after it changes.
	 */
	public static final int CMD_RADIO_FREQ = 0x03;
	public static final int RET_RADIO_FREQ = 0x04;
	public static final int CMD_RADIO_FLAGS = 0x05;
	public static final int RET_RADIO_FLAGS = 0x06;
	public static final int CMD_RADIO_PTY = 0x07;
	public static final int RET_RADIO_PTY = 0x08;
	public static final int CMD_RADIO_NAME = 0x09;
	public static final int RET_RADIO_NAME = 0x0A;
	public static final int CMD_RADIO_PARAM = 0x0B;
	public static final int RET_RADIO_PARAM = 0x0C;
	public static final int CMD_RADIO_AREA = 0x0D;
	public static final int RET_RADIO_AREA = 0x0E;
	public static final int CMD_RADIO_RDS = 0x0F;
	public static final int RET_RADIO_RDS = 0x10;
	public static final int CMD_RADIO_LIST = 0x13;
	public static final int RET_RADIO_LIST = 0x14;
	/**
	 * From CMD_RADIO_PLAYBYINDEX to CMD_RADIO_REGSWITCH the codes run 0x15 to 0x20 with no RET_
	 * partner. Only CMD_RADIO_SUPPORTFUN is paired again, 0x21 with 0x22.
	 */
	public static final int CMD_RADIO_PLAYBYINDEX  = 0x15;
	public static final int CMD_RADIO_PLAYBYFREQ  = 0x16;
	public static final int CMD_RADIO_CTRLCMD = 0x17;
	public static final int CMD_RADIO_RDSLOOKPTY = 0x18;
	public static final int CMD_RADIO_FREQSTORE = 0x19;
	public static final int CMD_RADIO_BANDSWITCH = 0x1A;
	public static final int CMD_RADIO_STEREOSWITCH = 0x1B;
	public static final int CMD_RADIO_AFSWITCH = 0x1C;
	public static final int CMD_RADIO_TASWITCH = 0x1D;
	public static final int CMD_RADIO_TPSWITCH = 0x1E;
	public static final int CMD_RADIO_LOCSWITCH = 0x1F;
	public static final int CMD_RADIO_REGSWITCH = 0x20;
	public static final int CMD_RADIO_SUPPORTFUN = 0x21;
	public static final int RET_RADIO_SUPPORTFUN = 0x22;
	/**
	 * The setup group is the largest set, running from 0x01 to 0x8A. Most pairs keep the plus-one
	 * rule, such as CMD_SETUP_VOL 0x1B with RET_SETUP_VOL 0x1C.
	 */
	public static final byte CMDTYPE_SETUP = (byte) 0x06;
	public static final int CMD_SETUP_BUZZER = 0x01;
	public static final int RET_SETUP_BUZZER = 0x02;
	public static final int CMD_SETUP_GPSVOICE = 0x03;
	public static final int RET_SETUP_GPSVOICE = 0x04;
	public static final int CMD_SETUP_EQ_MED = 0x09;
	public static final int CMD_SETUP_EQ_BASS = 0x0B;
	/**
	 * Not every reply is its request plus one. RET_SETUP_EQ_SUB (0x16) is two above
	 * CMD_SETUP_EQ_SUB (0x14), with CMD_SETUP_EQ_SETUP at 0x15 between them, and RET_SETUP_EQ_LOUD
	 * is 0x60 while CMD_SETUP_EQ_LOUD is 0x13.
	 */
	public static final int RET_SETUP_EQ_BAMDAT = 0x0C;
	public static final int CMD_SETUP_EQ_HPO = 0x0D;
	public static final int CMD_SETUP_EQ_BAL = 0x0F;
	public static final int RET_SETUP_EQ_BAL = 0x10;
	public static final int CMD_SETUP_EQ_FAD = 0x11;
	public static final int RET_SETUP_EQ_FAD = 0x12;
	public static final int CMD_SETUP_EQ_LOUD = 0x13;
	public static final int CMD_SETUP_EQ_SUB = 0x14;
	public static final int CMD_SETUP_EQ_SETUP = 0x15;
	public static final int RET_SETUP_EQ_SUB = 0x16;
	public static final int RET_SETUP_MEDIA_SUPPRESS = 0x17;
	public static final int CMD_SETUP_SYSSTATUS = 0x19;
	public static final int RET_SETUP_SYSSTATUS = 0x1A;
	public static final int CMD_SETUP_VOL = 0x1B;
	public static final int RET_SETUP_VOL = 0x1C;
	public static final int CMD_SETUP_VERSION = 0x1D;
	public static final int RET_SETUP_VERSION = 0x1E;
	public static final int CMD_SETUP_WORKMODE = 0x1F;
	public static final int RET_SETUP_WORKMODE = 0x20;
	public static final int CMD_SETUP_DEVSTATUS = 0x21;
	public static final int RET_SETUP_DEVSTATUS = 0x22;
	public static final int CMD_SETUP_WHEELKEY = 0x23;
	public static final int RET_SETUP_WHEELKEY = 0x24;
	public static final int CMD_SETUP_INITSTATUS = 0x25;
	public static final int RET_SETUP_INITSTATUS = 0x26;
	public static final int CMD_SETUP_SYSWORKTIME = 0x2F;
	public static final int CMD_SETUP_SN = 0x30;
	public static final int CMD_SETUP_CARSIGNAL = 0x31;
	public static final int RET_SETUP_CARSIGNAL = 0x32;
	public static final int RET_SETUP_DECKTIME = 0x33;
	public static final int CMD_SETUP_BRIGHTAUTOMODE = 0x35;
	public static final int CMD_SETUP_BACKLIGHT = 0x36;
	public static final int RET_SETUP_BACKLIGHT = 0x37;
	public static final int CMD_SETUP_BRIGHTNESS = 0x38;
	public static final int RET_SETUP_BRIGHTNESS = 0x39;
	public static final int CMD_SETUP_VOLAUTO = 0x3A;
	public static final int RET_SETUP_VOLAUTO = 0x3B;
	public static final int CMD_SETUP_BEEP = 0x3E;
	public static final int RET_SETUP_ONEHRLEFT = 0x3F;
	public static final int CMD_SETUP_QUERYUI = 0x41;
	public static final int RET_SETUP_DATE = 0x42;
	public static final int RET_SETUP_TIME = 0x43;
	public static final int CMD_SETUP_FACTORY = 0x45;
	public static final int CMD_SETUP_SERVOVER = 0x46;
	public static final int CMD_SETUP_DRVSTATUS = 0x47;
	public static final int RET_SETUP_DRVSTATUS = 0x48;
	public static final int CMD_SETUP_GEAR_PANEL = 0x49;
	public static final int CMD_SETUP_WARN_STATE = 0x4A;
	public static final int CMD_SETUP_CAR_CONFIG = 0x4B;
	public static final int CMD_SETUP_FUNC_CONFIG = 0x4C;
	public static final int CMD_SETUP_FUNC_CONFIG2 = 0x4D;
	public static final int CMD_SETUP_IPOD_STA = 0x50;
	public static final int CMD_SETUP_STORAGESTA = 0x51;
	public static final int CMD_SETUP_TOUCHPANCHG = 0x52;
	public static final int CMD_SETUP_TOUCHPANRLS = 0x53;
	public static final int CMD_SETUP_GPSVOICEOUT = 0x54;
	public static final int CMD_SETUP_PM25_INFO = 0x55;
	public static final int CMD_SETUP_AIRCONDINFO = 0x56;
	public static final int RET_SETUP_RADARINFO = 0x57;
	public static final int RET_SETUP_TRACKINFO = 0x58;
	/**
	 * CMD_SETUP_DATE and CMD_SETUP_TIME (0x59, 0x5A) lie far from RET_SETUP_DATE and
	 * RET_SETUP_TIME (0x42, 0x43), so these pairs cannot be found by arithmetic.
	 */
	public static final int CMD_SETUP_DATE = 0x59;
	public static final int CMD_SETUP_TIME = 0x5A;
	public static final int CMD_SETUP_CAN = 0x5B;
	public static final int RET_SETUP_FACTORYUI = 0x5C;
	public static final int CMD_SETUP_LIGHTLINE = 0x5D;
	public static final int CMD_SETUP_LANGUAGE = 0x5E;
	public static final int CMD_SETUP_TIMEFORMAT = 0x5F;
	public static final int RET_SETUP_EQ_LOUD = 0x60;
	public static final int CMD_SETUP_SHUTDOWNUI = 0x61;
	public static final int CMD_SETUP_CORESTATE = 0x62;
	public static final int RET_SETUP_CORESTATE = 0x63;
	public static final int RET_SETUP_TYREPRESSURE = 0x70;
	public static final int CMD_SETUP_TYREPRESSURE = 0x71;
	public static final int CMD_SETUP_MACHANGLE = 0x72;
	public static final int RET_SETUP_MACHANGLE = 0x73;
	public static final int CMD_SETUP_MEDIAINFO = 0x74;
	public static final int CMD_SETUP_GPSTIME = 0x75;
	public static final int CMD_SETUP_MEDIASOURCE = 0x76;
	public static final int CMD_SETUP_NEARINFLU = 0x77;
	public static final int CMD_SETUP_TOUCH_B = 0x78;
	public static final int CMD_SETUP_TOUCH_B_REL = 0x79;
	/**
	 * From here the setup codes reach 0x80 and above: as int they are 128 to 138, but a buffer
	 * byte with the same bits is -128 to -118. Such a byte equals them only after & 0xFF, e.g.
	 * (byte) 0x81 & 0xFF gives 129, CMD_SETUP_MAXVOL.
	 */
	public static final int RET_SETUP_MCUPOWERON = 0x80;
	public static final int CMD_SETUP_MAXVOL = 0x81;
	public static final int CMD_SETUP_GPSVOL = 0x82;
	public static final int CMD_SETUP_BTVOL = 0x83;
	public static final int CMD_SETUP_AUXVOL = 0x84;
	public static final int CMD_SETUP_UIINFO = 0x85;
	public static final int CMD_SETUP_CAR_ALERT = 0x86;
	public static final int CMD_SETUP_KEYCOLOR = 0x87;
	public static final int CMD_SETUP_EQ = 0x88;
	public static final int CMD_SETUP_VOICEVOL = 0x89;
	public static final int CMD_SETUP_RESET_UART = 0x8A;
	/**
	 * The media group has five codes, with 0x03 to 0x07 unnamed between CMD_MEDIA_DEVICE_STATUS
	 * and CMD_MEDIA_PBTIME.
	 */
	public static final byte CMDTYPE_MEDIA = (byte) 0x07;
	public static final int CMD_MEDIA_PBSTATUS = 0x01;
	public static final int CMD_MEDIA_DEVICE_STATUS = 0x02;
	public static final int CMD_MEDIA_PBTIME = 0x08;
	public static final int CMD_MEDIA_PBINDEX = 0x09;
	public static final int CMD_MEDIA_MP3ID3INFO = 0x0A;
	/**
	 * In the Bluetooth group the RET_ code comes first and its CMD_ partner is one above, e.g.
	 * RET_BT_CONNSTATUS 0x01 with CMD_BT_CONNSTATUS 0x02. This is the reverse of the radio and
	 * setup groups.
	 */
	public static final byte CMDTYPE_BT = (byte) 0x08;
	public static final int RET_BT_CONNSTATUS = 0x01;
	public static final int CMD_BT_CONNSTATUS = 0x02;
	public static final int CMD_BT_CALL_NUMBER = 0x08;
	public static final int RET_BT_CALLSTATUS = 0x09;
	public static final int CMD_BT_CALLSTATUS = 0x0A;
	public static final int RET_BT_DEVNAME = 0x10;
	public static final int CMD_BT_DEVNAME = 0x11;
	public static final int RET_BT_BONDSTATUS = 0x12;
	public static final int CMD_BT_BONDSTATUS = 0x13;
	public static final int RET_BT_TODIALUI = 0x1D;
	public static final int CMD_BT_TODIALUI = 0x1E;
	public static final int CMD_BT_BTCALLTIME = 0x1F;
	public static final int CMD_BT_BTPOWER = 0x25;
	public static final int CMD_BT_BTONOFF = 0x27;
	/**
	 * From 0x50 on, the Bluetooth codes have no RET_ partner.
	 */
	public static final int CMD_BT_BATTERY = 0x50;
	public static final int CMD_BT_PHONE_SINGAL = 0x51;
	public static final int CMD_BT_STATE = 0x53;
	public static final int CMD_BT_CONN_EX = 0x54;
	public static final int CMD_BT_CALL_STS_EX = 0x55;
	public static final int CMD_BT_CALL_INFO = 0x56;
	public static final int CMD_BT_CALL_RECORD = 0x59;
	public static final int CMD_BT_REQUEST_CALL = 0x5A;
	public static final int CMD_BT_OPERATE_CALL = 0x5B;
	public static final int CMD_BT_AUDIO_STATE = 0x5C;
	public static final int CMD_BT_MUTE_STATE = 0x5D;
	public static final int CMD_BT_RECORD_UPDATE = 0x5E;
	/**
	 * The key group names a single code, RET_KEY_STATUS.
	 */
	public static final byte CMDTYPE_KEY = (byte) 0x0C;
	public static final int RET_KEY_STATUS = 0x01;
	/**
	 * The second setup group has its own type byte 0x0D and restarts its codes at 0x01.
	 * CMD_SETUP2_GPSPATH and CMD_SETUP_BUZZER both equal 0x01, and only the type byte tells them
	 * apart.
	 */
	public static final byte CMDTYPE_SETUP2 = (byte) 0x0D;
	public static final int CMD_SETUP2_GPSPATH = 0x01;
	public static final int CMD_SETUP2_GPSCALIB = 0x02;
	public static final int CMD_SETUP2_GPSINFO = 0x03;
	public static final int CMD_SETUP2_CANMCUVER = 0x05;
	public static final int CMD_SETUP2_NAVI_STATUS = 0x07;
	public static final int CMD_SETUP2_CANWHELLCTL = 0x0A;
	public static final int RET_SETUP2_CANDOORINFO = 0x0B;
	public static final int CMD_SETUP2_RADARRING = 0x0D;
	public static final int CMD_SETUP2_REVERSECHK = 0x0E;
	public static final int CMD_SETUP2_MUTESET = 0x12;
	public static final int CMD_SETUP2_PANELSET = 0x13;
	public static final int CMD_SETUP2_RADARONOFF = 0x14;
	public static final int CMD_SETUP2_REVERSEONF = 0x15;
	public static final int CMD_SETUP2_RESTOREFAC = 0x17;
	public static final int CMD_SETUP2_MAINAUDIO = 0x18;
	public static final int CMD_SETUP2_MCUONOFF = 0x1A;
	public static final int CMD_SETUP2_CALIBRATE = 0x1B;
	public static final int CMD_SETUP2_AIRCONDINF2 = 0x2B;
	public static final int RET_SETUP2_CARSPEED = 0x2D;
	public static final int RET_SETUP2_TURN_INFO = 0x2E;
	public static final int RET_SETUP2_GPSVER = 0x2F;
	public static final int CMD_SETUP2_FAULTCODE = 0x30;
	public static final int CMD_SETUP2_CARINFO = 0x31;
	public static final int CMD_SETUP2_CANSPEED = 0x32;
	public static final int CMD_SETUP2_360_CAMERA = 0x33;
	public static final int CMD_SETUP2_TEMP_UNIT = 0x34;
	public static final int CMD_SETUP2_ALERT_STS = 0x35;
	/**
	 * Upgrade pairs are CMD_UPGRADE_SEND 0x02 with RET_UPGRADE_SEND 0x03, and
	 * CMD_UPGRADE_COREINUPG 0x0B with RET_UPGRADE_COREINUPG 0x0C. Notify, finish and request have
	 * no reply code.
	 */
	public static final byte CMDTYPE_UPGRADE = (byte) 0x0E;
	public static final int CMD_UPGRADE_NOTIFY = 0x01;
	public static final int CMD_UPGRADE_SEND = 0x02;
	public static final int RET_UPGRADE_SEND = 0x03;
	public static final int CMD_UPGRADE_COREINUPG = 0x0B;
	public static final int RET_UPGRADE_COREINUPG = 0x0C;
	public static final int CMD_UPGRADE_FINISH = 0x0D;
	public static final int CMD_UPGRADE_REQUEST = 0x16;
	/**
	 * CMDTYPE_DTV has the same value, 0x10, as CMDTYPE_DVR_SWITCH below, so the two cannot be told
	 * apart by value alone.
	 */
	public static final byte CMDTYPE_DTV = (byte) 0x10;
	public static final int RET_DTV_INIT = 0x01;
	public static final int CMD_DTV_TOUCH = 0x02;
	/**
	 * The DVR group names its sub-codes as bytes with a CMDTYPE_ prefix instead of int CMD_ codes.
	 * CMDTYPE_DVR_STATUS (0x01) equals CMDTYPE_RADIO by value.
	 */
	public static final byte CMDTYPE_DVR = (byte) 0x11;
	public static final byte CMDTYPE_DVR_STATUS = (byte) 0x01;
	public static final byte CMDTYPE_DVR_CTRL = (byte) 0x02;
	public static final byte CMDTYPE_DVR_SWITCH = (byte) 0x10;
	/**
	 * GPS codes run 0x01 to 0x05 without gaps and without reply codes.
	 */
	public static final byte CMDTYPE_GPS = (byte) 0x14;
	public static final int CMD_GPS_INFO1 = 0x01;
	public static final int CMD_GPS_INFO2 = 0x02;
	public static final int CMD_GPS_COMPASS = 0x03;
	public static final int CMD_GPS_INFO4 = 0x04;
	public static final int CMD_STOP_GUIDANCE = 0x05;
	/**
	 * CMDTYPE_TEST is 0xF0, held as -16 in a Java byte.
	 */
	public static final byte CMDTYPE_TEST = (byte) 0xF0;
	/**
	 * Bluetooth states run from 0x00 to 0x11 with 0x01, 0x0B, 0x0C and 0x0F unnamed. As bytes they
	 * compare directly with a byte taken from a buffer.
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
	 * Reset targets are the consecutive bytes 0x00 to 0x06, so target n is SETUP_RESET_ALL + n,
	 * e.g. 0 + 3 gives SETUP_RESET_BT.
	 */
	public static final byte SETUP_RESET_ALL = (byte) 0x00;
	public static final byte SETUP_RESET_RADIO = (byte) 0x01;
	public static final byte SETUP_RESET_MEDIA = (byte) 0x02;
	public static final byte SETUP_RESET_BT = (byte) 0x03;	
	public static final byte SETUP_RESET_NAVI = (byte) 0x04;
	public static final byte SETUP_RESET_SYSTEM = (byte) 0x05;
	public static final byte SETUP_RESET_VOICE = (byte) 0x06;		
	
	/**
	 * ACC_ON is 0x00, ACC_POWER_OFF 0x01 and ACC_OFF 0x02, while ACC_NONE is (byte) 0xf6, held as
	 * -10.
	 */
	public static final byte ACC_NONE = (byte) 0xf6;
	public static final byte ACC_ON = (byte) 0x00;
	
	public static final byte ACC_POWER_OFF = (byte) 0x01;
	public static final byte ACC_OFF = (byte) 0x02;
	
	/**
	 * ACC_POWER_FIRST has the same value as GP_HEAD_1, -1 as a byte, so a lone 0xFF byte matches
	 * both.
	 */
	public static final byte ACC_POWER_FIRST = (byte) 0xFF;//表示开机启动，第一次判断acc状态时，返回的值为这个值
	
	/**
	 * BD_POWER_ON and BD_POWER_OFF (0x05, 0x06) equal BT_STATE_DIAL and BT_STATE_CALLING by value.
	 */
	public static final byte BD_POWER_ON = (byte) 0x05;
	public static final byte BD_POWER_OFF = (byte) 0x06;
	/**
	 * Without a public modifier, LAMP_OFF and LAMP_ON are readable only inside package
	 * com.tallenix.android.hkserver.mcu. LAMP_OFF holds the larger value, 0x0D against 0x0C.
	 */
	static final byte LAMP_OFF = (byte) 0x0D;
	static final byte LAMP_ON = (byte) 0x0C;
	
	/**
	 * These three fields are not final, so any code may assign new values that every reader then
	 * sees. Not being constant expressions, they cannot serve as switch case labels.
	 */
	public static byte BT_POWER_ON = (byte) 0x01;
	public static byte BT_POWER_OFF = (byte) 0x02;
	public static byte BT_POWER_RESET = (byte) 0x03;	
	
	

	/**
	 * Address bytes from here through ADR_MCU2AP_ACC are package-private. The five ADR_MCU2AP_BAD_
	 * values are scattered (0x34, 0xe1, 0xCD, 0xB7, 0x96), and all but the first are negative as
	 * Java bytes.
	 */
	static final byte ADR_MCU2AP_BAD_1 = (byte) 0x34;
	static final byte ADR_MCU2AP_BAD_2 = (byte) 0xe1;
	static final byte ADR_MCU2AP_BAD_3 = (byte) 0xCD;
	static final byte ADR_MCU2AP_BAD_4 = (byte) 0xB7;
	static final byte ADR_MCU2AP_BAD_5 = (byte) 0x96;
	static final byte ADR_MCU2AP_CUR_BAND = (byte) 0x1f;
	static final byte ADR_MCU2AP_CUR_AREA = (byte) 0x20;//[4]:CH0 [5]:CH1 [6]:CH2 [7]:CH3 [8]:CH4 [9]:CH5
	static final byte ADR_MCU2AP_CUR_FREQ = (byte) 0x21;
	/**
	 * The six saved-channel addresses are consecutive, 0x22 to 0x27, so channel n is
	 * ADR_MCU2AP_SAVE_CH_0 + n, e.g. 0x22 + 3 = 0x25, ADR_MCU2AP_SAVE_CH_3.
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
	/**
	 * ADR_MCU2AP_MCU_VERSION (0x6b) is below ADR_MCU2AP_XXXX1 (0x70) though declared after it, so
	 * the address list is not in numeric order.
	 */
	static final byte ADR_MCU2AP_MCU_VERSION = (byte) 0x6b;
	/**
	 * The addresses 0x88, 0x8A, 0xE6 and 0xD3 read as negative bytes: -120, -118, -26 and -45.
	 */
	static final byte ADR_MCU2AP_MCU_UPDATE_ACK_1 = (byte) 0x88;
	static final byte ADR_MCU2AP_MCU_UPDATE_ACK_2 = (byte) 0x8A;
	static final byte ADR_MCU2AP_MCU_SAVE_MEDIA_INFO = (byte) 0xE6;
	static final byte ADR_MCU2AP_ACC = (byte) 0xD3;//acc
	/**
	 * Unlike the package-private ADR_ values above, the steering addresses are public. The three
	 * MCU2AP ones are 0x73, 0x74 and 0x76, with 0x75 unnamed.
	 */
	public static final byte ADR_MCU2AP_STEERMSG = (byte)0x73;
	public static final byte ADR_MCU2AP_STEERKEY = (byte)0x74;
	public static final byte ADR_MCU2AP_STEERKEY_LINE = (byte)0x76;
	/**
	 * ADR_AP2MCU_STEERMSG (0x31) and ADR_AP2MCU_STEER_KEYASSIGN (0x32) share their values with the
	 * int codes CMD_SETUP_CARSIGNAL and RET_SETUP_CARSIGNAL.
	 */
	public static final byte ADR_AP2MCU_STEERMSG = (byte)0x31;
	public static final byte ADR_AP2MCU_STEER_KEYASSIGN = (byte)0x32;
	
	/**
	 * The update file-kind codes are the ints 1 and 2, separate from the byte constants above.
	 */
	public static final int MCU_UPDATE_HEX = 0x01;
	public static final int MCU_UPDATE_BIN = 0x02;
}
