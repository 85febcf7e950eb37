/*
 * Exposes head-unit settings and version numbers to other apps as a ContentProvider, reading
 * through getType and writing through update, both keyed by the string constants below. getType
 * takes the key from the first URI path segment and returns the value as text; update walks the
 * keys of a ContentValues and forwards each one. Every branch looks up a process-wide singleton
 * (HkManager, HkMain or IvtBtMode) at call time and does nothing if it is null, so reads give ""
 * and writes are dropped until those exist. query, insert and delete are stubs. EQ balance travels
 * as one packed integer and the DIY EQ curve as comma-separated text, converted by the private
 * helpers at the end.
 */
package com.tallenix.android.hkserver.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.tallenix.android.hkserver.bt.IvtBtMode;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.setting.Setting;

import java.util.Iterator;
import java.util.Set;

/**
 * The constants are the keys shared by callers, getType and update, and the same key maps to the
 * same numeric id on both paths, for example SETUP_RADAR_SWITCH is read with getInt(1220) and
 * written with sendCmd(1220, value).
 */
public class HkContentProvider extends ContentProvider {
	final String TAG = "HkContentProvider";
	
	/**
	 * Version keys are only handled in getType, so they are read-only.
	 */
	public final static String VERSION_KERNEL = "version_os";
	public final static String VERSION_SERVICE = "version_service";
	public final static String VERSION_APP = "version_app";
	public final static String VERSION_MCU = "version_mcu";
	public final static String VERSION_BT = "version_bt";
	
	/**
	 * SETUP_SHOW_RADAR is only readable, while SETUP_RESET_ALL is only writable.
	 */
	public final static String SETUP_SHOW_RADAR = "setup_show_radar";
	public final static String SETUP_RADAR_SWITCH = "setup_radar_switch";
	public final static String SETUP_BACKCAR_FULL_VIEW_SWITCH = "setup_backcar_full_view_switch";
	public final static String SETUP_TPMS_SWITCH = "setup_tpms_switch";
	public final static String SETUP_READ_MULTIMEDIA = "setup_read_multimedia";
	public final static String SETUP_AUTO_SCREEN_OFF = "setup_auto_screen_off";
	public final static String SETUP_RESET_ALL = "setup_reset_all";
	public final static String SETUP_TFT_ON_OFF = "setup_tft_on_off";
	public final static String SETUP_BACKLIGHT_MODE = "setup_backlight_mode";
	public final static String SETUP_BACKLIGHT_LEVEL = "setup_backlight_level";
	
	public final static String SETUP_DISPLAY_HUE = "setup_display_hue";
	public final static String SETUP_DISPLAY_BRIGHTNESS = "setup_display_brightness";
	public final static String SETUP_DISPLAY_CONTRAST = "setup_display_contrast";
	public final static String SETUP_DISPLAY_SATURATION = "setup_display_saturation";
	/**
	 * The per-area reset keys and SETUP_RIGHT_KNOB_ENABLE are only handled in update; the resets
	 * ignore the value supplied with them.
	 */
	public final static String SETUP_RESET_RADIO = "setup_reset_radio";
	public final static String SETUP_RESET_MEDIA = "setup_reset_media";
	public final static String SETUP_RESET_BT = "setup_reset_bt";
	public final static String SETUP_RESET_NAVI = "setup_reset_navi";
	public final static String SETUP_RESET_SYSTEM = "setup_reset_system";
	public final static String SETUP_RESET_VOICE = "setup_reset_voice";
	public final static String SETUP_RIGHT_KNOB_ENABLE = "setup_right_knob_enable";
	
	/**
	 * EQ_RESET is write-only and its value is ignored; every other EQ key here is handled both in
	 * getType and in update.
	 */
	public final static String EQ_MAX_START_VOL = "eq_max_start_vol";
	public final static String EQ_AUTO_VOLUME = "eq_auto_volume";
	public final static String EQ_BT_VOLUME = "eq_bt_volume";
	public final static String EQ_GPS_VOLUME = "eq_gps_volume";
	public final static String EQ_TYPE = "eq_type";
	public final static String EQ_KEY_TOUCH_SOUND = "eq_key_touch_sound";
	public final static String EQ_GPS_MIX = "eq_gps_mix";
	public final static String EQ_BALANCE = "eq_balance";
	public final static String EQ_DIY_VALUE = "eq_diy_value";
	public final static String EQ_RESET = "eq_reset";	
	/**
	 * CANBUS_ENABLE is read-only; BT_ENABLE goes through HkMain's bluetooth object instead of
	 * HkManager.
	 */
	public final static String CANBUS_ENABLE = "canbus_enable";
	public final static String BT_ENABLE = "bt_enable";
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting is not supported; nothing is removed and 0 rows are reported.
		return 0;
	}

	/**
	 * Used as a key-value getter rather than for a MIME type: a URI whose path is "/eq_type"
	 * splits into "" and "eq_type", so param[1] is the key and any later segments are ignored.
	 */
	@Override
	public String getType(Uri uri) {
		String ret = "";
		String encodedPath = uri.getEncodedPath();
		
		String[] param = encodedPath.split("/");
		for(int j = 0; j < param.length; j++){
			Log.d(TAG, "param["+j+"] = " + param[j]);
		}
		
		// A path without a segment after the leading slash splits into at most one element, so
		// there is no key and "" is returned.
		if(param.length <= 1){
			return ret;
		}
		
		if(param[1].equals(VERSION_KERNEL)){
			if(HkManager.getInstance() != null){
				// Every result is converted with String.valueOf, so callers receive decimal text
				// and must parse it back.
				ret = String.valueOf(HkManager.getInstance().getSetting().getOsVersion());
			}
		}else if(param[1].equals(VERSION_SERVICE)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getSetting().getServerVersion());
			}
		}else if(param[1].equals(VERSION_APP)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getSetting().getAppVersion());
			}
		}else if(param[1].equals(VERSION_MCU)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getSetting().getMcuVersion());
			}
		}else if(param[1].equals(VERSION_BT)){
			// The Bluetooth version comes from IvtBtMode rather than from HkManager's Setting.
			if(IvtBtMode.getInstance(null) != null){
				ret = String.valueOf(IvtBtMode.getInstance(null).getBtVersion());
			}
		}else if(param[1].equals(SETUP_SHOW_RADAR)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1235));
			}
		}else if(param[1].equals(SETUP_RADAR_SWITCH)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1220));
			}
		}else if(param[1].equals(SETUP_BACKCAR_FULL_VIEW_SWITCH)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1221));
			}
		}else if(param[1].equals(SETUP_TPMS_SWITCH)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1222));
			}
		}else if(param[1].equals(SETUP_READ_MULTIMEDIA)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1231));
			}
		}else if(param[1].equals(SETUP_AUTO_SCREEN_OFF)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1216));
			}
		}else if(param[1].equals(SETUP_BACKLIGHT_LEVEL)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1209));
			}
		}else if(param[1].equals(SETUP_DISPLAY_HUE)){
			if(HkManager.getInstance() != null){
				// The UI panel parameters are indexed as brightness 0, contrast 1, saturation 2
				// and hue 3, matching the four setters used in update.
				ret = String.valueOf(HkManager.getInstance().getSetting().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[3]);
			}
		}else if(param[1].equals(SETUP_DISPLAY_BRIGHTNESS)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getSetting().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[0]);
			}
		}else if(param[1].equals(SETUP_DISPLAY_CONTRAST)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getSetting().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[1]);
			}
		}else if(param[1].equals(SETUP_DISPLAY_SATURATION)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getSetting().getPanelDisplayParam(Setting.PANEL_DISPLAY_EFFECT_UI)[2]);
			}
		}else if(param[1].equals(CANBUS_ENABLE)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1608));
			}
		}else if(param[1].equals(SETUP_TFT_ON_OFF)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1215));
			}
		}else if(param[1].equals(SETUP_BACKLIGHT_MODE)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(1234));
			}
		}else if(param[1].equals(EQ_MAX_START_VOL)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(319));
			}
		}else if(param[1].equals(EQ_AUTO_VOLUME)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(320));
			}
		}else if(param[1].equals(EQ_BT_VOLUME)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(321));
			}
		}else if(param[1].equals(EQ_GPS_VOLUME)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(322));
			}
		}else if(param[1].equals(EQ_TYPE)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(310));
			}
		}else if(param[1].equals(EQ_GPS_MIX)){
			if(HkManager.getInstance() != null){
				ret = String.valueOf(HkManager.getInstance().getInt(301));
			}
		}else if(param[1].equals(EQ_KEY_TOUCH_SOUND)){
			if(HkManager.getInstance() != null){
				// The boolean is reported as 1 or 0; update treats only 1 as true, so the text
				// round-trips.
				ret = String.valueOf(HkManager.getInstance().getBoolean(312) ? 1 : 0);
			}
		}else if(param[1].equals(EQ_BALANCE)){
			if(HkManager.getInstance() != null){
				// Worked example: bal = {-2, 3} gives ((7) << 8) | 12 = 1804, and update decodes
				// 1804 back to {-2, 3}. The round trip holds only while each value plus 9 lies in
				// 0..255.
				int[] bal = HkManager.getInstance().getIntArray(307);
				Log.d(TAG, "get EQ_BALANCE, bal[0]: " + bal[0] + ", bal[1]: " + bal[1]);
				// both balance values are offset by 9 and packed into the high and low byte
				ret = String.valueOf(((bal[0] + 9) << 8) | (bal[1] + 9));
			}
		}else if(param[1].equals(EQ_DIY_VALUE)){
			if(HkManager.getInstance() != null){
				// Becomes text such as "1,2,3," with a trailing comma, the form update checks for
				// and parses back.
				int[] eq = HkManager.getInstance().getIntArray(309);
				ret = diyEqToString(eq);
				Log.d(TAG, "get EQ_DIY_VALUE, value: " + ret);
			}
		}else if(param[1].equals(BT_ENABLE)){
			// Reported as 1 when Bluetooth is enabled, else 0.
			if(HkMain.getInstance() != null){
				ret = String.valueOf(HkMain.getInstance().getBluetooth().isBtEnable() ? 1 : 0);
			}
		}
		
		
		
		// An unrecognised key, or one whose singleton is not available, leaves ret as "".
		return ret;
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {
		// Inserting is not supported and no URI is returned.
		return null;
	}

	@Override
	public boolean onCreate() {
		// No setup happens here; every read and write looks up its singleton per call instead.
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// ret is never changed, so update returns 0 however many keys it applied.
		int ret = 0;
		// The URI and selection are ignored; each key in values is handled on its own in the set's
		// iteration order, and unknown keys are skipped.
		Set<String> keys = values.keySet();
		for(Iterator<String> iter = keys.iterator(); iter.hasNext();){
			String key = iter.next();
			if(key.equals(SETUP_RADAR_SWITCH)){
				if(HkManager.getInstance() != null){
					// Each value must be convertible to an integer, because the Integer from
					// getAsInteger is unboxed straight into an int.
					int value = values.getAsInteger(key);
					HkManager.getInstance().sendCmd(1220, value);
				}
			}else if(key.equals(SETUP_BACKCAR_FULL_VIEW_SWITCH)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().sendCmd(1221, value);
				}
			}else if(key.equals(SETUP_TPMS_SWITCH)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					// This key is stored with setInt while the switches above go out through
					// sendCmd, yet getType reads all of them with getInt on the same ids.
					HkManager.getInstance().setInt(1222, value);
				}
			}else if(key.equals(SETUP_READ_MULTIMEDIA)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().sendCmd(1231, value);
				}
			}else if(key.equals(SETUP_AUTO_SCREEN_OFF)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().sendCmd(1216, value);
				}
			}else if(key.equals(SETUP_RESET_ALL)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					// The caller's value is passed along with the reset-all command.
					HkManager.getInstance().sendCmd(1201, value);
				}
			}else if(key.equals(SETUP_BACKLIGHT_LEVEL)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setInt(1209, value);
				}
			}else if(key.equals(SETUP_DISPLAY_HUE)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().getSetting().setPanelDisplayHue(Setting.PANEL_DISPLAY_EFFECT_UI, value);
				}
			}else if(key.equals(SETUP_DISPLAY_BRIGHTNESS)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().getSetting().setPanelDisplayBrightness(Setting.PANEL_DISPLAY_EFFECT_UI, value);
				}
			}else if(key.equals(SETUP_DISPLAY_CONTRAST)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().getSetting().setPanelDisplayContrast(Setting.PANEL_DISPLAY_EFFECT_UI, value);
				}
			}else if(key.equals(SETUP_DISPLAY_SATURATION)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().getSetting().setPanelDisplaySaturation(Setting.PANEL_DISPLAY_EFFECT_UI, value);
				}
			}else if(key.equals(SETUP_TFT_ON_OFF)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().sendCmd(1215, value);
				}
			}else if(key.equals(SETUP_BACKLIGHT_MODE)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().sendCmd(1234, value);
				}
			}else if(key.equals(EQ_MAX_START_VOL)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setInt(319, value);
				}
			}else if(key.equals(EQ_AUTO_VOLUME)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setInt(320, value);
				}
			}else if(key.equals(EQ_BT_VOLUME)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setInt(321, value);
				}
			}else if(key.equals(EQ_GPS_VOLUME)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setInt(322, value);
				}
			}else if(key.equals(EQ_TYPE)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setInt(310, value);
				}
			}else if(key.equals(EQ_GPS_MIX)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setInt(301, value);
				}
			}else if(key.equals(EQ_KEY_TOUCH_SOUND)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					HkManager.getInstance().setBoolean(312, (value == 1));
				}
			}else if(key.equals(EQ_BALANCE)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					int[] bal = new int[2];
					
					
					Log.d(TAG, "update EQ_BALANCE, bal[0]: " + bal[0] + ", bal[1]: " + bal[1]);
					
					// Reverses the packing in getType: 1804 >> 8 = 7 gives -2, and 1804 & 0xFF =
					// 12 gives 3.
					bal[0] = (value >> 8) - 9;
					bal[1] = (value & 0xFF) - 9;
					
					HkManager.getInstance().setIntArray(307, bal);
				}
			}else if(key.equals(EQ_RESET)){
				if(HkManager.getInstance() != null){
					// Always sends 0, whatever value came with EQ_RESET.
					HkManager.getInstance().sendCmd(311, 0);
				}
			}else if(key.equals(SETUP_RESET_RADIO)){
				if(HkManager.getInstance() != null){
					// These reset commands carry no value, so the supplied value is never read.
					HkManager.getInstance().sendCmd(1202);
				}
			}else if(key.equals(SETUP_RESET_MEDIA)){
				if(HkManager.getInstance() != null){
					HkManager.getInstance().sendCmd(1203);
				}
			}else if(key.equals(SETUP_RESET_BT)){
				if(HkManager.getInstance() != null){
					HkManager.getInstance().sendCmd(1204);
				}
			}else if(key.equals(SETUP_RESET_NAVI)){
				if(HkManager.getInstance() != null){
					HkManager.getInstance().sendCmd(1205);
				}
			}else if(key.equals(SETUP_RESET_SYSTEM)){
				if(HkManager.getInstance() != null){
					HkManager.getInstance().sendCmd(1206);
				}
			}else if(key.equals(SETUP_RESET_VOICE)){
				if(HkManager.getInstance() != null){
					HkManager.getInstance().sendCmd(1207);
				}
			}else if(key.equals(EQ_DIY_VALUE)){
				if(HkManager.getInstance() != null){
					String str = values.getAsString(key);
					
					Log.d(TAG, "update EQ_DIY_VALUE, value: " + str);
					
					// At least ten commas are required, the shape diyEqToString produces for ten
					// bands; a shorter string is dropped and findCountsIndex only logs a warning.
					if((str != null)
							&& (findCountsIndex(str, 10, ',') > -1)){
						int[] eq = this.parseDiyEq(str);
						HkManager.getInstance().setIntArray(309, eq);
					}
				}
			}else if(key.equals(SETUP_RIGHT_KNOB_ENABLE)){
				if(HkManager.getInstance() != null){
					int value = values.getAsInteger(key);
					// Only a value of 1 enables the knob; any other integer disables it.
					HkManager.getInstance().setRightKnobEnable(value == 1);
				}
			}else if(key.equals(BT_ENABLE)){
				if(HkMain.getInstance() != null){
					int value = values.getAsInteger(key);
					// Only 1 turns Bluetooth on; any other integer turns it off.
					HkMain.getInstance().getBluetooth().setBtEnable(value == 1);
				}
			}
		
		}
		
		
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Querying is not supported; callers use getType to read instead.
		return null;
	}
	
	/**
	 * Appends each band followed by a comma, so {1, 2, 3} gives "1,2,3," and an empty array gives
	 * "".
	 */
	private String diyEqToString(int[] eq){
		String ret = "";
		for(int i = 0; i < eq.length; i++){
			ret += String.valueOf(eq[i]) + ',';
		}
		return ret;
	}
	
	/**
	 * Always yields ten bands: band i is the text between the i-th and (i+1)-th comma, and text
	 * after the tenth comma is ignored. For i = 0 the zeroth comma is never found, so the lookup
	 * returns -1 and start becomes 0. Example: "5,-3,..." gives eq[0] from substring(0, 1) = "5"
	 * and eq[1] from substring(2, 4) = "-3".
	 */
	private int[] parseDiyEq(String value){
		int[] eq = new int[10];
		
		for(int i = 0; i < eq.length; i++){
			int start = findCountsIndex(value, i, ',') + 1;
			int end = findCountsIndex(value, (i + 1), ',');
			
			// Parses a decimal string, sign allowed; an empty or non-numeric field throws
			// NumberFormatException, which propagates out of update.
			eq[i] = new Integer(value.substring(start, end));
		}
		return eq;
	}
	
	/**
	 * Returns the index of the counts-th occurrence (counting from 1) of element in data, or -1
	 * when there are fewer. Example: "1,2,3," with counts 2 returns 3. Since cnt is incremented
	 * before it is compared, counts of 0 or less never match.
	 */
	private int findCountsIndex(String data, int counts, char element){
		int ret = -1;
		int cnt = 0;
		if(data != null){
			for(int i = 0; i < data.length(); i++){			
				if(data.charAt(i) == element){
					cnt++;
					if(cnt == counts){
						ret = i;
						break;
					}
				}
			}
		}
		if(ret < 0){
			// Also fires on every parseDiyEq call, whose first lookup asks for the zeroth comma.
			Log.w(TAG, "findCountsIndex, not find the target!!!, legnth: " + data.length() + ", counts: " + counts + ", target: " + element);
		}
		return ret;
	}
	

}
