/*
 * Keeps device settings in static fields backed by a private SharedPreferences file, so the whole
 * process shares one copy. The constructor must run first, because every static method
 * dereferences mHkSetting and throws NullPointerException until it is set. initConfigs copies the
 * saved values into the fields. Getters return only the fields and never read the file. Each
 * setter updates its field and writes the same key, which keeps the two in step. Setters up to
 * setForbidSpeed write with commit, which blocks until the disk write finishes. setLastSetEq and
 * the setters after it use apply, which updates memory at once and writes in the background.
 */
package com.tallenix.android.hkserver.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

public class Configs {

    private final static String TAG = "wzs.hkserver.Configs";

    private final static String HK_SETTING = "haoke.setting";
    /**
     * Null until the constructor runs. A later construction replaces it, and the cached fields
     * keep their values until initConfigs reloads them.
     */
    private static SharedPreferences mHkSetting = null;
    /**
     * Holds whatever Context the constructor was given, for as long as the class stays loaded.
     */
    private static Context mContext = null;

    private final static int VOLUME_DEFAULT = 20;
    private final static int BACK_VOL_DEFAULT = 20;
    private final static int GPS_VOL_DEFAULT = 20;
    private final static int BT_VOL_DEFAULT = 20;

    private final static String NAVI_REG_KEY = "navi_reg_key";
    private final static String VOLUME_KEY = "volume_key";
    private final static String EQ_KEY = "eq_type_key";
    private final static String REVERB_KEY = "reverb_key";
    private final static String LOUDNESS_KEY = "loudness_key";
    private final static String BALANCE_X_KEY = "balance_x_key";
    private final static String BALANCE_Y_KEY = "balance_y_key";

    private final static String EQ_DIY_0 = "eq_diy_0";
    private final static String EQ_DIY_1 = "eq_diy_1";
    private final static String EQ_DIY_2 = "eq_diy_2";
    private final static String EQ_DIY_3 = "eq_diy_3";
    private final static String EQ_DIY_4 = "eq_diy_4";
    private final static String EQ_DIY_5 = "eq_diy_5";
    private final static String EQ_DIY_6 = "eq_diy_6";
    private final static String EQ_DIY_7 = "eq_diy_7";
    private final static String EQ_DIY_8 = "eq_diy_8";
    private final static String EQ_DIY_9 = "eq_diy_9";

    /**
     * Stays -1 until an ID is saved, which matches the fallback initConfigs uses.
     */
    private static int mRegID = -1;

    private static boolean mVolStartDef = false;
    private static boolean mVolBackCarDef = false;
    private static boolean mVolGpsMix = false;
    private static boolean mVolGpsMute = false;
    private static boolean mVolBtDef = false;
    private final static String VOL_START_DEF = "vol_start_def";
    private final static String VOL_BACK_CAR_DEF = "vol_back_car_def";
    private final static String VOL_GPS_MIX_DEF = "vol_gps_mix_def";
    private final static String VOL_GPS_MUTE_DEF = "vol_gps_mute_def";
    private final static String VOL_BT_DEF = "vol_bt_def";


    /**
     * These initial values match the fallbacks in initConfigs, so on a fresh file a getter returns
     * the same value whether or not initConfigs has run.
     */
    private static int mDayLightL = 5;
    private static int mNightLightL = 5;
    private static boolean mStartByKey = false;
    private static boolean mVideoEnable = false;
    private static boolean mGpsListener = true;

    private final static String DAY_LIGHT_LEVEL_KEY = "day_light_level_key";
    private final static String NIGHT_LIGHT_LEVEL_KEY = "night_light_level_key";
    private final static String KEY_START_KEY = "key_start_key";
    private final static String VIDEO_ENABLE_KEY = "video_enable_key";
    private final static String GPS_LISTENER_KEY = "gps_listener_key";

    /**
     * Null until set. initConfigs also loads null when the key is absent, so callers of getMcuVer
     * must handle null.
     */
    private static String mMcuVer = null;
    private static final String MCU_VER_KEY = "mcuversion_key";

    private static final String USB_INFO_TYPE = "usbinfo_mediatype";
    private static final String USB_INFO_INDEX = "usbinfo_audio_index";
    private static final String USB_INFO_CURTIME = "usbinfo_audio_curtime";
    private static final String USB_INFO_PATH = "usbinfo_audio_path";
    private static final String USB_INFO_REPEAT = "usbinfo_repeat";
    private static final String USB_INFO_SHUFFLE = "usbinfo_shuffle";

    private static final String USB2_INFO_TYPE = "usb2info_mediatype";
    private static final String USB2_INFO_INDEX = "usb2info_audio_index";
    private static final String USB2_INFO_CURTIME = "usb2info_audio_curtime";
    private static final String USB2_INFO_PATH = "usb2info_audio_path";
    private static final String USB2_INFO_REPEAT = "usb2info_repeat";
    private static final String USB2_INFO_SHUFFLE = "usb2info_shuffle";

    private static final String SD_INFO_TYPE = "sdinfo_mediatype";
    private static final String SD_INFO_INDEX = "sdinfo_audio_index";
    private static final String SD_INFO_CURTIME = "sdinfo_audio_curtime";
    private static final String SD_INFO_PATH = "sdinfo_audio_path";
    private static final String SD_INFO_REPEAT = "sdinfo_repeat";
    private static final String SD_INFO_SHUFFLE = "sdinfo_shuffle";

    private final static String SETUP_TPMS_ON_OFF = "setup_tpms_on_off";
    private final static String SETUP_FUNC_CONFIG2 = "setup_func_config2";
    private final static String SETUP_CAR_CONFIG = "setup_car_config";
    private final static String SETUP_FORBID_SPEED = "setup_forbid_speed";
    private final static String SETUP_LAST_SET_EQ = "setup_last_set_eq";
    private final static String SETUP_DEF_NAVI_PKG = "setup_def_navi_pkg";
    private final static String SETUP_CLOSE_DISPLAY = "setup_close_display";

    private final static String SOUND_SETUP_RADIO_NAVIMODE = "sound_setup_radio_navimode";

    /**
     * setLampValue writes these keys, and initConfigs reads them into mLampGbrValue and
     * mLampGvrValue respectively.
     */
    public final static String SETTING_LAMP_BGR = "setting_lamp_bgr";
    public final static String SETTING_LAMP_BVR = "setting_lamp_bvr";

    /**
     * These match the initConfigs fallbacks too, except mForbidSpeed, whose fallback comes from
     * Custom.
     */
    private static int mTPMSOnOff = 1;
    private static int mFuncConfig2 = 6;
    private static int mCarConfig = 0;
    private static int mForbidSpeed = 0;

    /**
     * Serves both as the field's starting value and as the fallback in initConfigs when no package
     * has been saved.
     */
    private static String DEF_NAVI_PKG = "com.wedrive.welink.bdstar.navigation";
    private static String mDefNaviPkg = DEF_NAVI_PKG;

    private static int mLastSetEq = 3;
    private static int mOpenRadioOnNaviMode = 1;
    private static int mLampGbrValue = 0;
    private static int mLampGvrValue = 0;
    private static int mCloseDisplay = 0;

    /**
     * Each construction reopens the same file by name, and all instances write into the shared
     * static state.
     */
    public Configs(Context context) {
        mContext = context;
        mHkSetting = mContext.getSharedPreferences(HK_SETTING, Context.MODE_PRIVATE);
    }

    /**
     * Reloads every value its setters save, with the field defaults for values never saved.
     */
    public static void initConfigs() {
        // Overwrites every cached field. Because apply and commit both update the in-memory
        // preferences first, a reload right after any setter reads back what that setter wrote.
        mMcuVer = mHkSetting.getString(MCU_VER_KEY, null);
        Log.d(TAG, "initConfigs mMcuVer:" + mMcuVer);

        mRegID = mHkSetting.getInt(NAVI_REG_KEY, -1);
        mDayLightL = mHkSetting.getInt(DAY_LIGHT_LEVEL_KEY, 5);
        mNightLightL = mHkSetting.getInt(NIGHT_LIGHT_LEVEL_KEY, 5);
        mStartByKey = mHkSetting.getBoolean(KEY_START_KEY, false);
        mVideoEnable = mHkSetting.getBoolean(VIDEO_ENABLE_KEY, false);
        mGpsListener = mHkSetting.getBoolean(GPS_LISTENER_KEY, true);
        Log.d(TAG, "initConfigs mLightLevel:" + mDayLightL);

        mTPMSOnOff = mHkSetting.getInt(SETUP_TPMS_ON_OFF, 1);
        mFuncConfig2 = mHkSetting.getInt(SETUP_FUNC_CONFIG2, 6);
        mCarConfig = mHkSetting.getInt(SETUP_CAR_CONFIG, 0);
        // The fallback here is Custom's forbid speed, not the field's initializer of 0. Before
        // initConfigs runs, getForbidSpeed returns 0; afterwards it returns the Custom value until
        // a speed is saved.
        mForbidSpeed = mHkSetting.getInt(SETUP_FORBID_SPEED, Custom.getInstance().getForbidSpeed());
        mLastSetEq = mHkSetting.getInt(SETUP_LAST_SET_EQ, 3);
        mDefNaviPkg = mHkSetting.getString(SETUP_DEF_NAVI_PKG, DEF_NAVI_PKG);
        mOpenRadioOnNaviMode = mHkSetting.getInt(SOUND_SETUP_RADIO_NAVIMODE, 1);
        mLampGbrValue = mHkSetting.getInt(SETTING_LAMP_BGR, 0);
        mLampGvrValue = mHkSetting.getInt(SETTING_LAMP_BVR, 0);
        mCloseDisplay = mHkSetting.getInt(SETUP_CLOSE_DISPLAY, 0);
    }

    /**
     * Commits an editor with no puts, so it stores nothing itself; each setter has already written
     * its own key.
     */
    public static void commit() {
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.commit();
    }

    public static String getMcuVer() {
        return mMcuVer;
    }

    public static void setMcuVer(String mcuVer) {
        Log.i(TAG, "setMcuVer mcuVer:" + mcuVer);
        mMcuVer = mcuVer;

        // Every setter assigns its field before writing the file, so its getter returns the new
        // value whatever the write does, and the boolean from commit is not checked.
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putString(MCU_VER_KEY, mMcuVer);
        editor.commit();
    }

    public static int getDayLightLevel() {
        return mDayLightL;
    }

    public static void setDayLightLevel(int level) {
        // There is no range check: any int is stored and returned exactly as given.
        mDayLightL = level;

        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(DAY_LIGHT_LEVEL_KEY, mDayLightL);
        editor.commit();
    }

    public static int getNightLightLevel() {
        return mNightLightL;
    }

    public static void setNightLightLevel(int level) {
        mNightLightL = level;

        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(NIGHT_LIGHT_LEVEL_KEY, mNightLightL);
        editor.commit();
    }

    public static boolean getStartKey() {
        return mStartByKey;
    }

    public static void setStartKey(boolean enable) {
        // The flag is cached and persisted as given; any effect of starting by key depends on
        // readers of getStartKey.
        mStartByKey = enable;

        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putBoolean(KEY_START_KEY, mStartByKey);
        editor.commit();
    }

    public static boolean getVideoEnable() {
        return mVideoEnable;
    }

    public static void setVideoEnable(boolean enable) {
        mVideoEnable = enable;

        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putBoolean(VIDEO_ENABLE_KEY, mVideoEnable);
        editor.commit();
    }

    public static boolean getGpsListener() {
        return mGpsListener;
    }

    public static void setGpsListener(boolean en) {
        mGpsListener = en;

        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putBoolean(GPS_LISTENER_KEY, mGpsListener);
        editor.commit();
    }

    public static void setNaviRegID(int regID) {
        // A saved -1 looks the same as no saved ID, because initConfigs also falls back to -1.
        mRegID = regID;

        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(NAVI_REG_KEY, mRegID);
        editor.commit();
    }

    public static int getNaviRegID() {
        return mRegID;
    }

    public static void setTPMSOnOff(int value) {
        mTPMSOnOff = value;
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(SETUP_TPMS_ON_OFF, mTPMSOnOff);
        editor.commit();
    }

    public static int getTPMSOnOff() {
        return mTPMSOnOff;
    }

    public static void setFuncConfig2(int value) {
        // As with the other int settings, the whole value is stored, so any bit meanings are left
        // to the readers of getFuncConfig2.
        mFuncConfig2 = value;
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(SETUP_FUNC_CONFIG2, mFuncConfig2);
        editor.commit();
    }

    public static int getFuncConfig2() {
        return mFuncConfig2;
    }

    public static void setCarConfig(int value) {
        mCarConfig = value;
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(SETUP_CAR_CONFIG, mCarConfig);
        editor.commit();
    }

    public static int getCarConfig() {
        return mCarConfig;
    }

    public static void setForbidSpeed(int value) {
        // The parameter is written to the file rather than the field, but both hold the same
        // value.
        mForbidSpeed = value;
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(SETUP_FORBID_SPEED, value);
        editor.commit();
    }

    public static int getForbidSpeed() {
        return mForbidSpeed;
    }

    public static void setLastSetEq(int value) {
        mLastSetEq = value;
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(SETUP_LAST_SET_EQ, value);
        // apply returns before the disk write, and the field already holds the new value. A crash
        // before the background write can leave the file with the older value.
        editor.apply();
    }

    public static int getLastSetEq() {
        return mLastSetEq;
    }

    public static void setOpenRadioOnNaviMode(int value) {
        mOpenRadioOnNaviMode = value;
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putInt(SOUND_SETUP_RADIO_NAVIMODE, value);
        editor.apply();
    }

    public static int getOpenRadioOnNaviMode() {
        return mOpenRadioOnNaviMode;
    }

    /**
     * Passing null stores null in the field. SharedPreferences treats putString with null as a
     * removal, so a later initConfigs restores DEF_NAVI_PKG.
     */
    public static void setDefNaviPkg(String pkg) {
        Log.d(TAG, "setDefNaviPkg, pkg: " + pkg);
        mDefNaviPkg = pkg;
        SharedPreferences.Editor editor = mHkSetting.edit();
        editor.putString(SETUP_DEF_NAVI_PKG, pkg);
        editor.apply();
    }

    public static String getDefNaviPkg() {
        // Logs on every read, so each caller that polls this adds a log line.
        Log.d(TAG, "getDefNaviPkg, mDefNaviPkg: " + mDefNaviPkg);
        return mDefNaviPkg;
    }

    /**
     * Only the exact string "bgr_value" selects the BGR key, and any other string writes the BVR
     * key. A null func throws NullPointerException before anything is stored.
     */
    public static void setLampValue(String func, int value) {
        SharedPreferences.Editor editor = mHkSetting.edit();
        if (func.equals("bgr_value")) {
            mLampGbrValue = value;
            editor.putInt(SETTING_LAMP_BGR, value);
        } else {
            mLampGvrValue = value;
            editor.putInt(SETTING_LAMP_BVR, value);
        }
        editor.apply();
    }

    public static int getLampValue(String func) {
        // Uses the same mapping as setLampValue, so any string other than "bgr_value" returns the
        // BVR value.
        if (func.equals("bgr_value")) {
            return mLampGbrValue;
        }
        return mLampGvrValue;
    }

    public static void setCloseDisplay(int value) {
        // The editor is opened before the field changes, but nothing reads the field in between,
        // so the order of these steps has no effect.
        SharedPreferences.Editor editor = mHkSetting.edit();
        mCloseDisplay = value;
        editor.putInt(SETUP_CLOSE_DISPLAY, value);
        editor.apply();
    }

    public static int getCloseDisplay() {
        // Returns 0 until a value is saved or loaded, the same as the fallback in initConfigs.
        return mCloseDisplay;
    }

}
