/*
 * Constants for the media player side. Integer codes name player events and storage states, and
 * enums give the media, scan and repeat states and the file kinds. Byte codes cover media, device
 * and camera media types, and further values give the mount states and the camera folder path.
 * RepeatMode is the only enum that carries numbers and converts back from them.
 */
package com.tallenix.android.hkserver.mediaplayer;

public class MPModeData {
	/**
	 * The event codes have gaps: 0x07-0x09, 0x14 and 0x18-0x1d have no constant here.
	 */
	public static final int FUNC_SD1_STATE = 0x01;
	public static final int FUNC_SD2_STATE = 0x02;
	public static final int FUNC_USB1_STATE = 0x03;
	public static final int FUNC_USB2_STATE = 0x04;
	public static final int FUNC_USB3_STATE = 0x05;
	public static final int FUNC_SDUSB_STATE = 0x06;
	public static final int FUNC_MEDIASYSTEM_INITED = 0x0a;
	public static final int FUNC_PLAY_ERROR = 0x0b;
	public static final int FUNC_PLAY_EXCEPTION = 0x0c;
	public static final int FUNC_BRAKE_STATE = 0x0d;
	public static final int FUNC_PLAYTIME_CHANGED = 0x0e;
	public static final int FUNC_FOLDER_CHANGED = 0x0f;
	public static final int FUNC_AUDIOPLAY_PREPARED = 0x10;
	public static final int FUNC_VIDEOPLAY_PREPARED = 0x11;
	public static final int FUNC_IMAGEPLAY_PREPARED = 0x12;
	public static final int FUNC_PLAYSTATE_CHANGED = 0x13;
	public static final int FUNC_NEXTMODE_CHANGED = 0x15;
	public static final int FUNC_PLAYLIST_COMPLETED = 0x16;
	public static final int FUNC_MEDIASTATE_NOTIFY = 0x17;
	public static final int FUNC_MEDIALIST_CHANGED = 0x1e;
	
	public static final int FUNC_ALERT_SOUND = 0x1f;
	public static final int FUNC_ENOUGH_ERROR = 0x20;
	public static final int FUNC_MEDIA_PREPARE = 0x21;
	public static final int FUNC_CBM_FORBID = 0x22;
	public static final int FUNC_REFRESH_LRC = 0x23;
	
	public enum MediaState {
		IDLE,
		NO_MEDIA_STORAGE,
		SCANNING,
		SCAN_NO_MEDIA,
		WILLTO_PLAY_NOTHING,
		WILLTO_PLAY_AUDIO,
		WILLTO_PLAY_VIDEO,
		WILLTO_PLAY_IMAGE
	}
	
	public enum ScanState {
		IDLE,
		NO_MEDIA_STORAGE,
		SCANNING,
		COMPLETED,
		SCAN_NO_MEDIA
	}
	
	public enum RepeatMode {
		IDLE		(0x00),
		ONE			(0x01),
		ORDER		(0x02),
		CIRCLE		(0x03),
		CIRCLE_FOLDER	(0x04);
		
		/**
		 * Number for each mode, set only by the constructor.
		 */
		int value;
		
		private RepeatMode(int value) {
			this.value = value;
		}
		
		/**
		 * Overloads the generated valueOf(String) and maps 0 to 4 onto the matching constant.
		 */
		public static RepeatMode valueOf(int type) {
			switch (type) {
			case 0x00: return IDLE;
			case 0x01: return ONE;
			case 0x02: return ORDER;
			case 0x03: return CIRCLE;
			case 0x04: return CIRCLE_FOLDER;
			// Any other number falls back to IDLE, so valueOf(7) returns IDLE and cannot be told
			// apart from a real 0.
			default: return IDLE;
			}
		}
	}
	
	public enum FileType {
		OTHER,
		AUDIO,
		VIDEO,
		IMAGE,
		FOLDER
	}
	
	/**
	 * Media type byte codes, where 0x00 means none, as in the device and camera groups below.
	 */
	public static final byte MEDIA_TYPE_NULL = 0x00;
	public static final byte MEDIA_TYPE_AUDIO = 0x01;
	public static final byte MEDIA_TYPE_VIDEO = 0x02;
	public static final byte MEDIA_TYPE_IMAGE = 0x03;
	
	public static final byte DEVICE_TYPE_NULL = 0x00;
	/**
	 * The SD and USB device codes 0x01-0x05 use the same numbers as FUNC_SD1_STATE through
	 * FUNC_USB3_STATE.
	 */
	public static final byte DEVICE_TYPE_SD_1 = 0x01;
	public static final byte DEVICE_TYPE_SD_2 = 0x02;
	public static final byte DEVICE_TYPE_USB_1 = 0x03;
	public static final byte DEVICE_TYPE_USB_2 = 0x04;
	public static final byte DEVICE_TYPE_USB_3 = 0x05;
	public static final byte DEVICE_TYPE_FLASH = 0x06;
	public static final byte DEVICE_TYPE_CAMERA = 0x0A;
	
	public static final byte CAMERA_MEDIA_NULL = 0x00;
	public static final byte CAMERA_MEDIA_VIDDO = 0x01;
	public static final byte CAMERA_MEDIA_SOS = 0x02;
	public static final byte CAMERA_MEDIA_JPG = 0x03;
	
	public static final int SDUSB_EJECT = 0x00;
	public static final int SDUSB_MOUNT = 0x01;
	
	public static final String DEVICE_PATH_CAMERA = "/mnt/extsd/DCIM/Camera";
}
