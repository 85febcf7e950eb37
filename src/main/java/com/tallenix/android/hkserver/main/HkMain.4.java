package com.tallenix.android.hkserver.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.tallenix.android.hkoslib.hkOSLib;
import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.navi.MxNavi;
import java.util.Calendar;
import java.util.Locale;

public class HkMain {
    private String TAG = "haoke.HkMain.yyp";
    private Context mContext = null;
	/* gyroscope */
    private GyroscopeListener mGyroscopeListener = null;
	/* navi */
    private MxNavi mMxNavi = null;
    /* project config */
    private Custom mCustom = null;
	/* handler */
    private HkMainHandler mHkMainHandler = null;
	/* mcu mode */
    private McuMode mMcuMode = null;
	/* MediaPlayer system */
    private HKMPSystem mHKMPSystem = null;
    private EqIF mEqIF = null;
	/* status */
    private int mCurSource = 254;
    private int mPerSource = 254;
    private int mBgSource = 254;
    private int mLightState = -1;
    private boolean mIsNaviFront = false;
    private boolean mPowerKey = false;
    private boolean mNeedSleep = false;
    private boolean mIsSourcePage = false;
    private HkStatus mHkStatus = null;
	/* time */
    private boolean mSetTimeSuccess = false;
    private boolean mSetDateSuccess = false;

    private String mFgPkgName = "";
    private int mTimerCount = 0;

    private void registerHomeKeyBroadcast() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_HOME_KEY_LONG = "recentapps";
        final String POWER_KEY = "com.tallenix.light.DOWN_STATE_RECEIVED";
        final String POWER_STATE = "state";
        final String GPS_SOUND = "android.media.GIS_AUDIO_STATUS_ACTION";
        final String MUTE_KEY = "com.tallenix.mute.DOWN_STATE_RECEIVED";
        final String CLICK_SOUND = "hkserver.view.click";
        final String SCREEN_OFF = "haoke.screen.off.timeout";
        /* jsbd voice */
        final String JSBD_APP_TO_MCU = "com.zenrira.serial.apptomcu";
        final String JSBD_VOICE_MEDIA_ACTION = "com.jsbdtek.media.action";
        final String JSBD_VOICE_BT_ACTION = "com.jsbdtek.phone.action";
        final String JSBD_REQUEST_VOICE_FOCUS = "com.jsbdtek.requestaudiofocus.action";
        final String JSBD_ABAND_VOICE_FOCUS = "com.jsbdtek.abandaudiofocus.action";
        final String JSBD_OPEN_FILE_ACTION = "com.jsbdfile.fileopen.action";

        final String MXNAVI_START_ACTION  = "com.mxnavi.mxnavi.CMD_NAVI_STARTED";
        final String MXNAVI_STOP_ACTION = "com.mxnavi.mxnavi.CMD_NAVI_STOPPED";
        final String HK_KEEP_WAKE = "com.tallenix.keepwake.STATE_RECEIVED";

        /* e-link */
        final String ELINK_START = "net.easyconn.app.open";
        final String ELINK_BREAK = "net.easyconn.usb.break";
        final String ELINK_RESUMED = "net.easyconn.app.resume";
        final String ELINK_PAUSE = "net.easyconn.app.pause";
        final String ELINK_QUIT = "net.easyconn.app.quit";
        final String ELINK_BT_CHECK_STATUS = "net.easyconn.bt.checkstatus";

        /* navi*/
        final String MXNAVI_ONSTART = "com.mxnavi.mxnavi.CMD_NAVI_ACTIVITY_ONSTART";
        final String ACTIVITY_STATE = "android.activity.action.STATE_CHANGED";  /* use this broadcast to get fg app name */
        final String DEEP_WAKEUP_MESSAGE = "android.intent.action.SCREEN_ON";
        final String ACTION_QB_POWEROFF = "autochips.intent.action.QB_POWEROFF";
        final String ACTION_QB_POWERON = "autochips.intent.action.QB_POWERON";
        BroadcastReceiver mHomeKeyEvent = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (reason != null) {
                        if (reason.equals(SYSTEM_HOME_KEY)) {
                            Debug.v(TAG, " SYSTEM_HOME_KEY");
                            setCurSrcPageState(false);
                        } else if (reason.equals(SYSTEM_HOME_KEY_LONG)) {
                    	    Debug.v(TAG, " SYSTEM_HOME_KEY_LONG");
                        }
                    }
                } else if (action.equals(POWER_KEY)) {
                    boolean state = intent.getBooleanExtra(POWER_STATE, false);
                    Debug.v(TAG, " POWER_KEY :" + state);
                    mPowerKey = state;
                    if (!mPowerKey) {
                        if (mCustom.getProjectID().equals("BD6035")) {
                            if (mMcuMode.getPowerState() != 6 &&
                                !mMcuMode.getBackLightState()) {
                                Debug.v(TAG, " POWER_KEY, open backlight 111");
                                mMcuMode.setBackLightState(1);
                            }
                        } else {
                            if ((mMcuMode.getAccState() != 2 || mMcuMode.getPowerState() != 6) &&
                                !mMcuMode.getBackLightState() &&
                                !mCustom.getProjectID().equals("BD6032")) {
                                Debug.v(TAG, " POWER_KEY, open backlight 222");
                                mMcuMode.setBackLightState(1);
                            }
                        }
                    }
                } else if (action.equals(GPS_SOUND)) {
                    boolean result = intent.getBooleanExtra("android.media.EXTRA_GIS_AUDIO_STATUS_TYPE", false);
                    Debug.v(TAG, "GPS_SOUND, result: " + result);
                    if (mMcuMode != null) {
                        mMcuMode.sendGpsAudioState(result);

                        if (mHkStatus.getStatus(5) == 0) {
                            if (!btIsCalling()) {
                                mEqIF.setGpsSound(result, true);
                            } else {
                                mEqIF.setGpsSound(result, false);
                            }
                        } else if (mHkStatus.getStatus(5) != 0) {
                            mEqIF.setGpsSound(result, false);
                            mEqIF.setNaviVolume(0);
                            mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
                        }
                    }
                } else if (action.equals(MUTE_KEY)) {
                    Debug.v(TAG, "********** MUTE_KEY");
                    mEqIF.setMute();
                } else if (action.equals(CLICK_SOUND)) {
            	    Debug.v(TAG, "view clicked");
                    if (mEqIF.getBoolean(312)) {
                        mMcuMode.sendMcuBeep();
                    }
                } else if (action.equals(SCREEN_OFF)) {
                    Debug.e(TAG, "sreen off timeout");
                } else if (action.equals(JSBD_APP_TO_MCU)) {
                    int mDataLen = intent.getIntExtra("DataLen", 0);
                    byte mData[] = intent.getByteArrayExtra("Data");
                    if (mData != null) {
                        mMcuMode.SendDataToMcu(mData);
                    }
                } else if (action.equals(JSBD_VOICE_MEDIA_ACTION)) {
                    Debug.v(TAG, "com.jsbdtek.media.action");
                    int commandCode = intent.getIntExtra("commandCode", 0);
                    String songName = "";
                    if (10 == commandCode) {
                        songName = intent.getStringExtra("songName");
                    }
                    Message msg = mHkMainHandler.getHandler().obtainMessage();
                    msg.what = 3;
                    msg.arg1 = commandCode;
                    msg.obj = songName;
                    mHkMainHandler.getHandler().sendMessage(msg);
                } else if (action.equals(JSBD_VOICE_BT_ACTION)) {
                    Debug.v(TAG, "com.jsbdtek.phone.action");
                    int commandCode = intent.getIntExtra("commandCode", 0);
                    String phoneNum = "";
                    if (63 == commandCode) {
                        phoneNum = intent.getStringExtra("callNumber");
                    }
                    handleBtVoiceAction(commandCode, phoneNum);
                } else if (action.equals(JSBD_OPEN_FILE_ACTION)) {
                    String filePath = intent.getStringExtra("filePath");
                    sendAction(mHKMPSystem.getMediaHandler(), 163, 0, filePath);
                } else if (action.equals(MXNAVI_START_ACTION)) {
                    Debug.d(TAG, "MXNAVI_START_ACTION, mLightState: " + mLightState);
                    Intent inte = new Intent("com.mxnavi.mxnavi.CMD_NAVI_ILLUMI");
                    if (1 == mLightState) {
                        inte.putExtra("Mode", 1);
                    } else {
                        inte.putExtra("Mode", 2);
                    }
                    mContext.sendBroadcast(inte);
                    createNaviInfoListener();
                    mMcuMode.sendNaviStatus(1, true);
                } else if (action.equals(MXNAVI_STOP_ACTION)) {
                    Debug.d(TAG, "MXNAVI_STOP_ACTION");
                    if (mMxNavi != null) {
                        mMxNavi.unRegister();
                        mMxNavi = null;
                    }

                    if (mIsNaviFront) {
                        if (mBgSource != 10) {
                            if (mCustom.getProjectID().equals("BD6025") ||
                                    mCustom.getProjectID().equals("BD6037")) {
                                if (mBgSource == 19) {
                                    mMcuMode.changeSource(0);
                                } else {
                                    changeSource(mBgSource);
                                }
                            } else {
                                changeSource(mBgSource);
                            }
                        }
                    }
                    mGyroscopeListener = null;
                    mMcuMode.sendNaviStatus(0, false);
                } else if (action.equals(HK_KEEP_WAKE)) {
                    Debug.v(TAG, "HK_KEEP_WAKE");
                    mTimerCount = 0;
                } else if (action.equals(ELINK_START)){
                    Debug.i(TAG, "ELINK_START");
                    if (mCurSource != 19) {
                        checkElinkMode();
                    }
                } else if (action.equals(ELINK_RESUMED)) {
                    Debug.i(TAG, "ELINK_RESUME");
                    if (mCurSource != 19) {
                    }
                    setCurSrcPageState(true);
                } else if (action.equals(ELINK_BREAK)) {
                    Debug.i(TAG, "ELINK_BREAK");
                    if (getCurMediaSource() == 19) {
                        if (btIsConnected()) {
                            btMusicPause();
                        }
                    }
                } else if (action.equals(ELINK_PAUSE)) {
                    Debug.i(TAG, "ELINK_PAUSE");
                } else if (action.equals(ELINK_QUIT)) {
                    Debug.i(TAG, "ELINK_QUIT");
                    if (mCustom.getProjectID().equals("BD6025") ||
                        mCustom.getProjectID().equals("BD6037")) {
                        if (mMcuMode != null) {
                            Debug.i(TAG, "ELINK_QUIT, change to perSource");
                            if (mPerSource != 10 &&
                                mPerSource != 254) {
                                mMcuMode.changeSource(mPerSource);
                            } else {
                                mMcuMode.changeSource(0);
                            }
                        }
                    }
                } else if (action.equals("com.tallenix.time.STATE_RESPONCE")) {
                    int state = intent.getIntExtra("state", -1);
                    Debug.v(TAG, "BROADCAST_TIME_FINISH, state: " + state);
                    if (state == 1) {
                        mSetTimeSuccess = true;
                    }
                } else if (action.equals("com.tallenix.date.STATE_RESPONCE")) {
                    int state = intent.getIntExtra("state", -1);
                    Debug.v(TAG, "BROADCAST_DATE_FINISH, state: " + state);
                    if (state == 1) {
                        mSetDateSuccess = true;
                    }
                } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                    long sysTime = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance();
                    int zoneOffSet = cal.get(Calendar.ZONE_OFFSET);
                    int dstOffSet = cal.get(Calendar.DST_OFFSET);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DATE);
                    int hour = cal.get(Calendar.HOUR);
                    int minute = cal.get(Calendar.MINUTE);
                    int second = cal.get(Calendar.SECOND);
                    int isPM = cal.get(Calendar.AM_PM);
                    if (isPM == 1) {
                        hour += 12;
                    }
                    boolean isSys24Hour = DateFormat.is24HourFormat(mContext);
                    int is24Hour = 0;
                    if (isSys24Hour) {
                        is24Hour = 1;
                    }

                    setTimeFormatToMcu(is24Hour);
                    setTimeToMcu(year, month + 1, day, hour, minute, second);
                } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                    long sysTime = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance(Locale.CHINA);

                    int zoneOffSet = cal.get(Calendar.ZONE_OFFSET);
                    int dstOffSet = cal.get(Calendar.DST_OFFSET);
                    cal.add(Calendar.MILLISECOND, -(zoneOffSet + dstOffSet));
                    /* zone in tenths of an hour */
                    int zone = (zoneOffSet + dstOffSet)/(3600*1000/10);
                    Debug.v(TAG, "zoneOffSet: " + zoneOffSet + ", dstOffSet: " + dstOffSet + ", zone: " + zone);

                    if (hkOSLib.getTimeZone() != zone) {
                        hkOSLib.setTimeZone(zone);
                    }
                }

                else if (action.equals(ELINK_BT_CHECK_STATUS)){
                    Debug.v(TAG, "ELINK_BT_CHECK_STATUS");

                    sendBtStatusToELink();
                } else if (action.equals(MXNAVI_ONSTART)) {
                    Debug.v(TAG, "MXNAVI_ONSTART");
                    if (!mCustom.getProjectID().equals("B11A_C")) {
                        if (mCurSource != 10) {
                            changeSource(10);
                        }
                    }
                    setCurSrcPageState(true);

                    Intent inte = new Intent("com.mxnavi.mxnavi.CMD_NAVI_ILLUMI");
                    if (1 == mLightState) {
                        inte.putExtra("Mode", 1);
                    } else {
                        inte.putExtra("Mode", 2);
                    }
                    mContext.sendBroadcast(inte);
                    createNaviInfoListener();
                    mMcuMode.sendNaviStatus(1, true);
                } else if (action.equals(ACTIVITY_STATE)) {
                    Bundle bundle = intent.getExtras();
                    String state = bundle.getString("state");
                    if (state.equals("foreground")) {
                        String className = bundle.getString("class");
                        mFgPkgName = bundle.getString("package");
                        Debug.v(TAG, "ACTIVITY_STATE ,foreground className: " + className + ", pkgName: " + mFgPkgName);
                        if (mFgPkgName.equals(Configs.getDefNaviPkg()) ||
                            mFgPkgName.contains("map") ||
                            mFgPkgName.contains("navi") ||
                            mFgPkgName.contains("gps") ) {
                            if (mCustom.getProjectID().equals("BD6023") ||
                                mCustom.getProjectID().equals("BD6028") ||
                                    mCustom.getProjectID().equals("BD6029")) {
                                Configs.setDefNaviPkg(mFgPkgName);
                                if (mCurSource != 10) {
                                    Debug.d(TAG, "ACTIVITY_STATE, navi is foreground and curSource is not foreground, changed source to navi");
                                    changeSource(10);

                                }
                            }

                            if (!mIsSourcePage)
                                setCurSrcPageState(true);
                        } else if (mFgPkgName.equals("net.easyconn")){
                            setCurSrcPageState(true);
                        }
                    }
                } else if (action.equals(DEEP_WAKEUP_MESSAGE)) {
                    Debug.d(TAG, "DEEP_WAKEUP_MESSAGE, MESSAGE: android.intent.action.SCREEN_ON" );
                } else if (action.equals(ACTION_QB_POWEROFF)) {
                    Debug.d(TAG, "ACTION_QB_POWEROFF");
                } else if (action.equals(ACTION_QB_POWERON)) {
                    Debug.d(TAG, "ACTION_QB_POWERON");
                    if (mCustom.getProjectID().equals("BD6031") ||
                        mCustom.getProjectID().equals("BD6021") ||
                        mCustom.getProjectID().equals("BD6036")) {
                        if (mNeedSleep) {
                            onSleepKey();
                        } else {
                    	    if (mMcuMode != null) {
                    		    mMcuMode.setSleepState(false);
                    	    }
                            mHkMainHandler.getHandler().sendEmptyMessageDelayed(10, 1500);
                        }
                    }
                } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    sendLanguage();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(POWER_KEY);
        intentFilter.addAction(GPS_SOUND);
        intentFilter.addAction(MUTE_KEY);
        intentFilter.addAction(CLICK_SOUND);
        intentFilter.addAction(SCREEN_OFF);
        intentFilter.addAction(JSBD_APP_TO_MCU);
        intentFilter.addAction(JSBD_VOICE_MEDIA_ACTION);
        intentFilter.addAction(JSBD_VOICE_BT_ACTION);
        intentFilter.addAction(JSBD_OPEN_FILE_ACTION);
        intentFilter.addAction(MXNAVI_START_ACTION);
        intentFilter.addAction(MXNAVI_STOP_ACTION);
        intentFilter.addAction(HK_KEEP_WAKE);
        intentFilter.addAction(ELINK_BREAK);
        intentFilter.addAction("com.tallenix.time.STATE_RESPONCE");
        intentFilter.addAction("com.tallenix.date.STATE_RESPONCE");
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(ELINK_START);
        intentFilter.addAction(ELINK_RESUMED);
        intentFilter.addAction(ELINK_PAUSE);
        intentFilter.addAction(ELINK_QUIT);
        intentFilter.addAction(ELINK_BT_CHECK_STATUS);
        intentFilter.addAction(MXNAVI_ONSTART);
        intentFilter.addAction(ACTIVITY_STATE);
        intentFilter.addAction(DEEP_WAKEUP_MESSAGE);
        intentFilter.addAction(ACTION_QB_POWEROFF);
        intentFilter.addAction(ACTION_QB_POWERON);
        Intent intent = mContext.registerReceiver(mHomeKeyEvent, intentFilter);
        Debug.v(TAG, "registerHomeKeyBroadcast, intent: " + intent);
    }

    /*
     * after a short delay, switch to the e-link source if e-link is still in foreground
     */
    private void checkElinkMode() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCurSource != 19 && mFgPkgName != null &&
                    mFgPkgName.equals("net.easyconn")) {
                    Log.d(TAG, "checkElinkMode, change source to elink");
                    changeSource(19);
                }
            }
        }).start();
    }

    private void sendBtStatusToELink() {
        Intent intent = new Intent();
        if (btIsConnected()) {
            intent.setAction("net.easyconn.bt.connected");
        } else {
            intent.setAction("net.easyconn.bt.opened");
        }
        mContext.sendBroadcast(intent);
    }
}
