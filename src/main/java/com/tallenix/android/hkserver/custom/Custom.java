/*
 * Reads device settings from an XML file at a fixed path into one shared instance and exposes each
 * setting through a getter. The private constructor calls init, which calls loadXml once. Each
 * start tag whose name matches a known key overwrites that field's built-in default, so any
 * setting missing from the file keeps its default. Most keys take their value from the tag's first
 * attribute, while a few grouped keys read named attributes. Getters return the stored values,
 * report integer flags as true when non-zero and split the debug mask into per-level bits.
 */
package com.tallenix.android.hkserver.custom;

import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every caller that goes through getInstance shares one instance, so the values loaded from the
 * file are seen by the whole process.
 */
public class Custom {
	private static final String TAG = "haoke.Custom";

	/**
	 * Stays null until the first getInstance call creates the instance, and is never cleared
	 * afterwards.
	 */
	private static Custom mSelf = null;
	
	/**
	 * This is the only file loadXml opens, and nothing in this class changes the path, so every
	 * load reads the same file.
	 */
	private String mXmlPath = "/vendor/custom.xml";
	/**
	 * Stays "unknown" unless the file has an hk_service_ver tag with at least one attribute.
	 */
	private String mServiceVer = "unknown";
	private String mAppVer = "AC1_BD_6023_V1.14_PG19_CSQ";
	private String mFlashPath = "/mnt/sdcard";
	private String mSd1Path = "/mnt/ext_sdcard2";
	private String mSd2Path = "/mnt/ext_sdcard1";
	private String mUsb1Path = "/mnt/udisk2";
	private String mUsb2Path = "/mnt/udisk1";
	private String mUsb3Path = "/mnt/udisk3";
	/**
	 * The string defaults from here down are replaced only when the matching tag is present, and
	 * then by its first attribute exactly as written in the file.
	 */
	private String mBtDeviceName = "Android BT";
	private String mBtModule = "IVT_I480E";
	private String mProjectID = "BD6023";
	private String mBtUart = "/dev/ttyMT6";
	private String mMcuUart = "/dev/ttyMT4";
	private String mBtUpdateFile = "I480E.dfu";
	private String mInternalWallpaper = "/mnt/sdcard";
	private String mWeatherUrl = "http://m.weather.com.cn";
	
	/**
	 * These enable flags are read as true or false only by testing for non-zero, so a file value
	 * such as 2 counts as enabled in the same way as 1.
	 */
	private int mSd1Enable = 1;
	private int mSd2Enable = 0;
	private int mUsb1Enable = 1;
	private int mUsb2Enable = 0;
	private int mUsb3Enable = 0;
	private int mAux1Enable = 1;
	private int mAux2Enable = 0;
	private int mRadioEnable = 1;
	private int mIpodEnable = 1;
	/**
	 * Bit mask tested by debugV through debugE using bits 0x01 to 0x10. The default 0xff has all
	 * five of those bits set. The debug_flag value is parsed as a decimal number, so "31" (0x1F)
	 * turns on all five and "3" turns on only V and D.
	 */
	private int mDebugFlag = 0x000000ff;
	private int mSaveCrashInfo = 0;
	private int mBtUartBaud = 115200;
	private int mMcuUartBaud = 115200;
	/**
	 * The port and flag integers from here down are parsed as decimal from their tags, except the
	 * gain and hardware-volume values, which are parsed as hexadecimal.
	 */
	private int mExternalDsp = 0;
	private int mReversePort = 3;
	private int mRadioPort = 4;
	private int mAux1AudioPort = 0;
	private int mAux1VideoPort = 0;
	private int mAux2AudioPort = 0;
	private int mAux2VideoPort = 0;
	private int mForbidSpeed = 0x0000000a;//10
	private int mDirectPlay = 1;
	private int mTBoxEnable = 0;
	private int mTBoxPort = 0;
	private int mSupportAidl = 1;
	private int mDistortionDetect = 1;
	private int mDvrPort = 0;
	private int mMergeCallLog = 0;
	private int mMergeContact = 0;
	private int mShowCarInfo = 0;
	/**
	 * Loaded from bt_gain as hexadecimal digits, so the text "850000" yields this same default,
	 * 0x00850000, which is 8716288.
	 */
	private int mBtGain = 0x00850000;
	private int mUseArm2RvcTime = 8000;
	private int mBtDownloadMaxCnt = 2000;
	private int mBtRingValue = 8;
	/**
	 * The six hardware-volume values are set from the matching attributes of a single aud_hw_vol
	 * tag, each written in hexadecimal. Any attribute left out keeps the value shown here.
	 */
	private int mIntAudHwVol = 0x00060000;
	private int mFmAudHwVol = 0x0010E000;
	private int mAmAudHwVol = 0x0017E000;
	private int mExtBtAudHwVol = 0x00850000;
	private int mAuxAudHwVol = 0x00395000;
	private int mIpodAudHwVol = 0x00060000;
	/**
	 * Holds left, top, width and height at indexes 0 to 3, matching the rvc_rect attribute names.
	 * Each element is overwritten on its own, so a tag that gives only width="800" leaves the
	 * other three unchanged.
	 */
	private int[] mRvcRect = {0, 0, 720, 572};
	/**
	 * Set from the first attribute of subwoofer_end, parsed as a decimal number.
	 */
	private int mSubwooferEnd = 120;
	/**
	 * Low, mid and high bands of three values each, all set from named attributes of navi_mix_set.
	 * Any attribute that is not given keeps the default shown here.
	 */
	private int mThreshold_l = 13;
	private int mRatio_l = 15;
	private int mIncrement_l = 3;
	private int mThreshold_m = 10;
	private int mRatio_m = 10;
	private int mIncrement_m = 2;
	private int mThreshold_h = 7;
	private int mRatio_h = 5;
	private int mIncrement_h = 1;
	
	/**
	 * Loading happens during construction, so the first getInstance call does the file I/O and
	 * parsing synchronously.
	 */
	private Custom() {
		init();
	}

	/**
	 * Creates the instance on the first call only; later calls return the same object without
	 * reading the file again.
	 */
	public static Custom getInstance(){
		if(mSelf == null){
			mSelf = new Custom();
		}
		
		return mSelf;
	}
	
	/**
	 * Calling this again re-reads the file on top of the current values. Keys missing from the
	 * file then keep whatever the previous load set, not the built-in defaults.
	 */
	public void init(){
		loadXml();
	}
	
	/**
	 * Returns false only when the file cannot be opened. It returns true once the file is open,
	 * even if parsing stopped early on an XML or I/O error, and in that case the values set before
	 * the error are kept.
	 */
	private boolean loadXml() {	
		boolean ret = true;
		FileInputStream inputStream = null;
		try {
			// A missing or unreadable file ends up here, before any parsing starts, so every field
			// keeps its built-in default.
			inputStream = new FileInputStream(mXmlPath);
		} catch (FileNotFoundException e) {
			Log.w(TAG, "Couldn't find file: " + mXmlPath);
			check();
			// All defaults stay in place on this path, and the summary log further down is
			// skipped.
			return false;
		}
		Log.d(TAG, "loadXml, load start, mXmlPath: "+mXmlPath);
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			// The stream is decoded as UTF-8 no matter what encoding the file's own XML
			// declaration names.
			xmlParser.setInput(inputStream, "UTF-8");
			// The parser starts at START_DOCUMENT, and each pass of the loop below handles one
			// event before next() moves on, until END_DOCUMENT ends the loop.
			int evtType = xmlParser.getEventType();
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					// Tag names are compared without regard to case, so <SD1_PATH> matches
					// "sd1_path", but attribute names in the grouped tags are compared exactly.
					// The nesting level is not checked, so a key tag is honoured anywhere in the
					// document, and if a tag is repeated, the last one wins.
					case XmlPullParser.START_TAG:
						tag = xmlParser.getName();
						Log.v(TAG, "loadXml, START_TAG, tag name: "+tag);
						if (tag.equalsIgnoreCase("hk_service_ver")) {
							// A tag with no attributes leaves the field unchanged. Only attribute
							// index 0 is read and its name is ignored, so <flash_path value="/x"/>
							// and <flash_path p="/x"/> give the same result, and any further
							// attributes are skipped.
							if(xmlParser.getAttributeCount() > 0){
								mServiceVer = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, SERVICE_VER: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("flash_path")) {
							if(xmlParser.getAttributeCount() > 0){
								mFlashPath = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, FLASH_PATH: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("sd1_path")) {
							if(xmlParser.getAttributeCount() > 0){
								mSd1Path = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, SD1_PATH: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("sd2_path")) {
							if(xmlParser.getAttributeCount() > 0){
								mSd2Path = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, SD2_PATH: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("usb1_path")) {
							if(xmlParser.getAttributeCount() > 0){
								mUsb1Path = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, USB1_PATH: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("usb2_path")) {
							if(xmlParser.getAttributeCount() > 0){
								mUsb2Path = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, USB2_PATH: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("usb3_path")) {
							if(xmlParser.getAttributeCount() > 0){
								mUsb3Path = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, USB3_PATH: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("hk_app_ver")) {
							if(xmlParser.getAttributeCount() > 0){
								mAppVer = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, APP_VER: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("debug_flag")) {
							if(xmlParser.getAttributeCount() > 0){
								// new Integer parses decimal digits only, so "255" works but
								// "0xff" throws NumberFormatException. The catch clauses below
								// handle only XmlPullParserException and IOException, so that
								// exception leaves loadXml and the constructor, and the finally
								// block still closes the stream.
								mDebugFlag = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, DEBUG_FLAG: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_device_name")) {
							if(xmlParser.getAttributeCount() > 0){
								mBtDeviceName = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, BT_DEVICE_NAME: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("save_crash_info")) {
							if(xmlParser.getAttributeCount() > 0){
								mSaveCrashInfo = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, SAVE_CRASH_INFO: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("weather_url")) {
							if(xmlParser.getAttributeCount() > 0){
								mWeatherUrl = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, WEATHER_URL: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("sd1_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mSd1Enable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, SD1_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("sd2_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mSd2Enable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, SD2_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("usb1_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mUsb1Enable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, USB1_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("usb2_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mUsb2Enable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, USB2_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("usb3_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mUsb3Enable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, USB3_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("aux1_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mAux1Enable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, AUX1_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("aux2_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mAux2Enable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, AUX2_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("radio_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mRadioEnable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, RADIO_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("ipod_enable")) {
							if(xmlParser.getAttributeCount() > 0){
								mIpodEnable = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, IPOD_ENABLE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_module")) {
							if(xmlParser.getAttributeCount() > 0){
								mBtModule = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, BT_MODULE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("project_id")) {
							if(xmlParser.getAttributeCount() > 0){
								mProjectID = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, PROJECT_ID: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_uart")) {
							if(xmlParser.getAttributeCount() > 0){
								mBtUart = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, BT_UART: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("mcu_uart")) {
							if(xmlParser.getAttributeCount() > 0){
								mMcuUart = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, MCU_UART: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_uart_baud")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mBtUartBaud = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, BT_UART_BAUD: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("mcu_uart_baud")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mMcuUartBaud = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, MCU_UART_BAUD: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("external_dsp")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mExternalDsp = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, EXTERNAL_DSP: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("radio_port")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mRadioPort = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, RADIO_PORT: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("reverse_port")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mReversePort = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, REVERSE_PORT: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("aux1_port")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								for (int i=0; i<xmlParser.getAttributeCount(); i++){
									if (xmlParser.getAttributeName(i).equals("audio")) {
										mAux1AudioPort = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, AUX1_PORT, audio: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("video")) {
										mAux1VideoPort = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, AUX1_PORT, video: "+xmlParser.getAttributeValue(i));
									}
								}
							}
						}else if (tag.equalsIgnoreCase("aux2_port")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								for (int i=0; i<xmlParser.getAttributeCount(); i++){
									if (xmlParser.getAttributeName(i).equals("audio")) {
										mAux2AudioPort = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, AUX2_PORT, audio: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("video")) {
										mAux2VideoPort = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, AUX2_PORT, video: "+xmlParser.getAttributeValue(i));
									}
								}
							}
						}else if (tag.equalsIgnoreCase("forbid_speed")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mForbidSpeed = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, FORBID_SPEED: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("direct_play")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mDirectPlay = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, DIRECT_PLAY: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("tbox_config")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								for (int i=0; i<xmlParser.getAttributeCount(); i++){
									if (xmlParser.getAttributeName(i).equals("enable")) {
										mTBoxEnable = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, TBOX_CONFIG, enable: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("port")) {
										mTBoxPort = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, TBOX_CONFIG, port: "+xmlParser.getAttributeValue(i));
									}
								}
							}
						}else if (tag.equalsIgnoreCase("support_aidl")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mSupportAidl = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, SUPPORT_AIDL: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("distortion_detect")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mDistortionDetect = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, DISTORT_DETECT: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("dvr_port")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mDvrPort = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, DVR_PORT: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("merge_calllog")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mMergeCallLog = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, MERGE_CALLLOG: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("merge_contact")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mMergeContact = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, MERGE_CONTACT: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("show_carinfo")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								mShowCarInfo = new Integer(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, SHOW_CARINFO: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_update_file")) {
							if(xmlParser.getAttributeCount() > 0){
								mBtUpdateFile = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, BT_UPDATE_FILE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_gain")) {
							if(xmlParser.getAttributeCount() > 0){
								// value is written in hex
								mBtGain = Integer.parseInt(xmlParser.getAttributeValue(0),16);
								Log.d(TAG, "loadXml, BT_GAIN: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("internal_wallpaper")) {
							if(xmlParser.getAttributeCount() > 0){
								mInternalWallpaper = xmlParser.getAttributeValue(0);
								Log.d(TAG, "loadXml, INTERNAL_WALLPAPER: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("use_arm2_rvc_time")) {
							if(xmlParser.getAttributeCount() > 0){
								// Integer.parseInt with no radix reads decimal, which gives the
								// same result as the new Integer calls used for the other numeric
								// tags.
								mUseArm2RvcTime = Integer.parseInt(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, USE_ARM2_RVC_TIME: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_download_max_cnt")) {
							if(xmlParser.getAttributeCount() > 0){
								mBtDownloadMaxCnt = Integer.parseInt(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, BT_DOWNLOAD_MAX_CNT: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("bt_ring_value")) {
							if(xmlParser.getAttributeCount() > 0){
								mBtRingValue = Integer.parseInt(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, BT_RING_VALUE: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("aud_hw_vol")) {
							if(xmlParser.getAttributeCount() > 0){
								// Each of the six names sets its own volume field from
								// hexadecimal; for example, fm="10E000" yields the fm default,
								// 0x0010E000, which is 1105920.
								for (int i=0; i<xmlParser.getAttributeCount(); i++){
									if (xmlParser.getAttributeName(i).equals("int")) {
										mIntAudHwVol = Integer.parseInt(xmlParser.getAttributeValue(i),16);
										Log.d(TAG, "loadXml, AUD_HW_VOL, int: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("fm")) {
										mFmAudHwVol = Integer.parseInt(xmlParser.getAttributeValue(i),16);
										Log.d(TAG, "loadXml, AUD_HW_VOL, fm: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("am")) {
										mAmAudHwVol = Integer.parseInt(xmlParser.getAttributeValue(i),16);
										Log.d(TAG, "loadXml, AUD_HW_VOL, am: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("ext_bt")) {
										mExtBtAudHwVol = Integer.parseInt(xmlParser.getAttributeValue(i),16);
										Log.d(TAG, "loadXml, AUD_HW_VOL, ext_bt: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("aux")) {
										mAuxAudHwVol = Integer.parseInt(xmlParser.getAttributeValue(i),16);
										Log.d(TAG, "loadXml, AUD_HW_VOL, aux: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("ipod")) {
										mIpodAudHwVol = Integer.parseInt(xmlParser.getAttributeValue(i),16);
										Log.d(TAG, "loadXml, AUD_HW_VOL, ipod: "+xmlParser.getAttributeValue(i));
									}
								}
							}
						}else if (tag.equalsIgnoreCase("rvc_rect")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								for (int i=0; i<xmlParser.getAttributeCount(); i++){
									if (xmlParser.getAttributeName(i).equals("left")) {
										mRvcRect[0] = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, RVC_RECT, left: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("top")) {
										mRvcRect[1] = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, RVC_RECT, top: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("width")) {
										mRvcRect[2] = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, RVC_RECT, width: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("height")) {
										mRvcRect[3] = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, RVC_RECT, height: "+xmlParser.getAttributeValue(i));
									}
								}
							}						
						}else if (tag.equalsIgnoreCase("subwoofer_end")) {
							if(xmlParser.getAttributeCount() > 0){
								mSubwooferEnd = Integer.parseInt(xmlParser.getAttributeValue(0));
								Log.d(TAG, "loadXml, SUBWOOFER_END: "+xmlParser.getAttributeValue(0));
							}						
						}else if (tag.equalsIgnoreCase("navi_mix_set")) {
							if(xmlParser.getAttributeCount() > 0){
								//implictly change string to integer
								for (int i=0; i<xmlParser.getAttributeCount(); i++){
									if (xmlParser.getAttributeName(i).equals("threshold_l")) {
										mThreshold_l = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, threshold_l: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("ratio_l")) {
										mRatio_l = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, ratio_l: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("increment_l")) {
										mIncrement_l = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, increment_l: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("threshold_m")) {
										mThreshold_m = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, threshold_m: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("ratio_m")) {
										mRatio_m = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, ratio_m: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("increment_m")) {
										mIncrement_m = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, increment_m: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("threshold_h")) {
										mThreshold_h = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, threshold_h: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("ratio_h")) {
										mRatio_h = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, ratio_h: "+xmlParser.getAttributeValue(i));
									}else if (xmlParser.getAttributeName(i).equals("increment_h")) {
										mIncrement_h = new Integer(xmlParser.getAttributeValue(i));
										Log.d(TAG, "loadXml, NAVI_MIX_SET, increment_h: "+xmlParser.getAttributeValue(i));
									}
								}
							}						
						}
						break;
					// End tags are only logged; the parse keeps no state about which element is
					// open, which is why nesting does not affect matching.
					case XmlPullParser.END_TAG:
						tag = xmlParser.getName();
						Log.v(TAG, "loadXml, END_TAG");
						break;
					default:
						break;
				}
				// Text, comments and other events are ignored by the default branch and only
				// advance the loop.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parsing stops at the first malformed construct. Fields set before that point keep
			// their file values, the rest keep their defaults, and the method still goes on to the
			// summary log and returns true.
			Log.w(TAG, "Got execption parsing xml", e);
		} catch (IOException e) {
			Log.w(TAG, "Got ioexecption parsing xml", e);
		} finally {
			// This runs on every path after the file was opened, including exceptions that escape
			// the method. A failure to close is ignored, so the result depends only on the parse.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
				}
			}
		}
		
		// Logs the settings in effect after the load, whether they came from the file or are still
		// defaults, which lets a maintainer check what the file actually changed.
		Log.d(TAG, "loadXml, load end"
		           + ", mServiceVer: "+mServiceVer
		           + ", mProjectID: "+mProjectID
		           + ", mSd1Path: "+mSd1Path
		           + ", mSd2Path: "+mSd2Path
		           + ", mUsb1Path: "+mUsb1Path
		           + ", mUsb2Path: "+mUsb2Path
		           + ", mUsb3Path: "+mUsb3Path
		           + ", mSd1Enable: "+mSd1Enable
		           + ", mSd2Enable: "+mSd2Enable
		           + ", mUsb1Enable: "+mUsb1Enable
		           + ", mUsb2Enable: "+mUsb2Enable
		           + ", mUsb3Enable: "+mUsb3Enable
		           + ", mSaveCrashInfo: "+mSaveCrashInfo
		           + ", mBtModule: "+mBtModule
		           + ", mBtUart: "+mBtUart
		           + ", mBtUartBaud: "+mBtUartBaud
			   + ", mMcuUart: "+mMcuUart
		           + ", mMcuUartBaud: "+mMcuUartBaud
		           + ", mAux1Enable: "+mAux1Enable
		           + ", mAux2Enable: "+mAux2Enable
				   + ", mRadioEnable: "+mRadioEnable
				   + ", mExternalDsp: "+mExternalDsp
				   + ", mIpodEnable: "+mIpodEnable
		           + ", mReversePort: "+mReversePort
		           + ", mRadioPort: "+mRadioPort
		           + ", mAux1AudioPort: "+mAux1AudioPort
		           + ", mAux1VideoPort: "+mAux1VideoPort
		           + ", mAux2AudioPort: "+mAux2AudioPort
		           + ", mAux2VideoPort: "+mAux2VideoPort
		           + ", mForbidSpeed: "+mForbidSpeed
		           + ", mSupportAidl: "+mSupportAidl
		           + ", mDistortionDetect: "+mDistortionDetect
		           + ", mTBoxPort: "+mTBoxPort
		           + ", mDvrPort: "+mDvrPort
		           + ", mMergeCallLog: "+mMergeCallLog
		           + ", mMergeContact: "+mMergeContact
		           + ", mShowCarInfo: "+mShowCarInfo
		           + ", mBtUpdateFile: "+mBtUpdateFile
		           + ", mBtGain: "+mBtGain
		           + ", mInternalWallpaper: "+mInternalWallpaper
		           + ", mUseArm2RvcTime: "+mUseArm2RvcTime
		           + ", mBtDownloadMaxCnt: "+mBtDownloadMaxCnt
		           + ", mIntAudHwVol: "+mIntAudHwVol
		           + ", mFmAudHwVol: "+mFmAudHwVol
		           + ", mAmAudHwVol: "+mAmAudHwVol
		           + ", mExtBtAudHwVol: "+mExtBtAudHwVol
		           + ", mAuxAudHwVol: "+mAuxAudHwVol
		           + ", mIpodAudHwVol: "+mIpodAudHwVol
		           + ", rvcLeft: "+mRvcRect[0]
		           + ", rvcTop: "+mRvcRect[1]
		           + ", rvcWidth: "+mRvcRect[2]
		           + ", rvcHeight: "+mRvcRect[3]
		           + ", mThreshold_l: "+mThreshold_l
		           + ", mRatio_l: "+mRatio_l
		           + ", mIncrement_l: "+mIncrement_l
		           + ", mThreshold_m: "+mThreshold_m
		           + ", mRatio_m: "+mRatio_m
		           + ", mIncrement_m: "+mIncrement_m
		           + ", mThreshold_h: "+mThreshold_h
		           + ", mRatio_h: "+mRatio_h
		           + ", mIncrement_h: "+mIncrement_h);
		// ret is never changed after it is set, so every path that reaches this line returns true.
		return ret;
	}
	
	private void check() {
	}
	
	/**
	 * Each test masks out one bit, so the result is never negative and "> 0" simply means the bit
	 * is set; with debug_flag "8", only debugW returns true.
	 */
	public boolean debugV(){
		return (mDebugFlag & 0x01) > 0;
	}
	
	public boolean debugD(){
		return (mDebugFlag & 0x02) > 0;
	}
	
	public boolean debugI(){
		return (mDebugFlag & 0x04) > 0;
	}
	
	public boolean debugW(){
		return (mDebugFlag & 0x08) > 0;
	}
	
	public boolean debugE(){
		return (mDebugFlag & 0x10) > 0;
	}
	
	/**
	 * This getter and the path and version getters below return the loaded strings, or the
	 * defaults when the file did not set them.
	 */
	public String getServiceVer(){
		return mServiceVer;
	}
	
	public String getFlashPath(){
		return mFlashPath;
	}
	
	public String getSd1Path(){
		return mSd1Path;
	}
	
	public String getSd2Path(){
		return mSd2Path;
	}
	
	public String getWeatherUrl(){
		return mWeatherUrl;
	}
	
	public String getUsb1Path(){
		return mUsb1Path;
	}
	
	public String getUsb2Path(){
		return mUsb2Path;
	}
	
	public String getUsb3Path(){
		return mUsb3Path;
	}
	
	public String getAppVer(){
		return mAppVer;
	}
	
	public String getBtDeviceName(){
		return mBtDeviceName;
	}
	
	/**
	 * Like the other boolean getters here, this turns the stored integer into true for any
	 * non-zero value and false only for 0.
	 */
	public boolean saveCrashInfo(){
		return mSaveCrashInfo != 0 ? true : false;
	}
	
	public boolean isSd1Enable(){
		return mSd1Enable != 0 ? true : false;
	}
	
	public boolean isSd2Enable(){
		return mSd2Enable != 0 ? true : false;
	}
	
	public boolean isUsb1Enable(){
		return mUsb1Enable != 0 ? true : false;
	}
	
	public boolean isUsb2Enable(){
		return mUsb2Enable != 0 ? true : false;
	}
	
	public boolean isUsb3Enable(){
		return mUsb3Enable != 0 ? true : false;
	}
	
	/**
	 * Always returns true, without any field or file value behind it.
	 */
	public boolean isFlashEnable(){
		return true;
	}
	
	public boolean isAux1Enable(){
		return mAux1Enable != 0 ? true : false;
	}
	
	public boolean isAux2Enable(){
		return mAux2Enable != 0 ? true : false;
	}	
	
	public boolean isRadioEnable(){
		return mRadioEnable != 0 ? true : false;
	}	
	
	public boolean isIpodEnable(){
		return mIpodEnable != 0 ? true : false;
	}
	
	public String getBtModule(){
		return mBtModule;
	}
	
	public String getProjectID(){
		return mProjectID;
	}
	
	public String getBtUart(){
		return mBtUart;
	}
	
	/**
	 * Returns the decimal value from bt_uart_baud, which is 115200 unless the file sets it.
	 */
	public int getBtUartBaud(){
		return mBtUartBaud;
	}
	
	public String getMcuUart(){
		return mMcuUart;
	}
	
	public int getMcuUartBaud(){
		return mMcuUartBaud;
	}
	
	public boolean isExternalDsp(){
        return mExternalDsp != 0 ? true : false;
    }
	
	/**
	 * This and the other port getters below return the raw integer from the file or the default,
	 * without any range check.
	 */
	public int getReversePort(){
		return mReversePort;
	}
	
	public int getRadioPort(){
		return mRadioPort;
	}
	
	public int getAux1AudioPort(){
		return mAux1AudioPort;
	}
	public int getAux1VideoPort(){
		return mAux1VideoPort;
	}
	
	public int getAux2AudioPort(){
		return mAux2AudioPort;
	}
	public int getAux2VideoPort(){
		return mAux2VideoPort;
	}

	/**
	 * Returns the forbid_speed value as parsed, which is 10 when the file leaves it out.
	 */
	public int getForbidSpeed(){
		return mForbidSpeed;
	}

	/**
	 * Always returns true, without any field or file value behind it.
	 */
	public boolean useOneRepeateMode(){
		return true;
	}

	public boolean isDirectPlay() {
		return mDirectPlay != 0 ? true : false;
	}

	public boolean isTBoxEnable() {
		return mTBoxEnable != 0 ? true : false;
	}

	public int getTBoxPort() {
		return mTBoxPort;
	}

	/**
	 * The default is 1, so this returns true unless the file's support_aidl tag sets it to 0.
	 */
	public boolean isSupoportAidl() { return mSupportAidl != 0 ? true : false; }

    public boolean isSupportDistortionDectect() {
		return mDistortionDetect != 0 ? true : false;
    }

    public int getDvrPort() {
		return mDvrPort;
    }

	public boolean needMergeCallLog() {
		return mMergeCallLog != 0 ? true : false;
	}

	public boolean needMergeContact() {
		return mMergeContact != 0 ? true : false;
	}

    public boolean needShowCarInfo() {
		return mShowCarInfo != 0 ? true : false;
    }

	public String getBtUpdateFile() {
		return mBtUpdateFile;
	}

	/**
	 * Returns the number parsed from hexadecimal, not the text from the file, so "850000" comes
	 * back as 8716288.
	 */
	public int getBtGain() {
		return mBtGain;
	}

	public String getInternalWallpaperPath() {
		return mInternalWallpaper;
	}

	/**
	 * Returns the decimal value read from use_arm2_rvc_time, which is 8000 when the tag is absent.
	 */
	public int getUseArm2RvcTime() {
		return mUseArm2RvcTime;
	}

	public int getBtDownloadMaxCnt() {
		return mBtDownloadMaxCnt;
	}

	public int getBtRingValue(){
		return mBtRingValue;
	}

	/**
	 * The volume getters return the numbers parsed from hexadecimal in aud_hw_vol, or the defaults
	 * for attributes the file did not give.
	 */
	public int getIntAudHwVol() {
		return mIntAudHwVol;
	}

	public int getFmAudHwVol() {
		return mFmAudHwVol;
	}

	public int getAmAudHwVol() {
		return mAmAudHwVol;
	}

	public int getExtBtAudHwVol() {
		return mExtBtAudHwVol;
	}

	public int getAuxAudHwVol() {
		return mAuxAudHwVol;
	}

	public int getIpodAudHwVol() {
		return mIpodAudHwVol;
	}

	/**
	 * Returns the stored array itself rather than a copy, so a caller that writes to it changes
	 * the rectangle that every later caller sees, and a later init call changes the caller's
	 * array.
	 */
	public int[] getRvcRect(){
		return mRvcRect;
	}

	/**
	 * Returns the decimal value from subwoofer_end, which is 120 by default.
	 */
	public int getSubwooferEndValue(){
		return mSubwooferEnd;
	}
	
	/**
	 * The nine navi_mix_set getters each return one value for the low, mid or high band, set
	 * independently from its own attribute.
	 */
	public int getThresholdLow(){
		return mThreshold_l;
	}
	
	public int getRatioLow(){
		return mRatio_l;
	}
	
	public int getIncrementLow(){
		return mIncrement_l;
	}
	
	public int getThresholdMid(){
		return mThreshold_m;
	}
	
	public int getRatioMid(){
		return mRatio_m;
	}
	
	public int getIncrementMid(){
		return mIncrement_m;
	}
	
	public int getThresholdHigh(){
		return mThreshold_h;
	}
	
	public int getRatioHigh(){
		return mRatio_h;
	}
	
	public int getIncrementHigh(){
		return mIncrement_h;
	}
}
