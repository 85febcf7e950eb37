package com.tallenix.android.hkserver.main;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.util.Log;
import com.tallenix.android.hkserver.avin.atc.AtcAuxMode;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.IBluetooth;
import com.tallenix.android.hkserver.bt.IvtBtMode;
import com.tallenix.android.hkserver.bt.IvtUpdate;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.dvr.Dvr;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.manager.UiDataListener;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.media.IMedia;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.navi.MxNavi;
import com.tallenix.android.hkserver.radio.RadioMode;
import com.tallenix.android.hkserver.setting.SettingIF;
import com.tallenix.android.hkserver.tbox.ITBox;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;

/**
 * Coordinates source switching, Bluetooth call state, audio focus and status broadcasts across the
 * modules it holds. Every source field starts at 254 and is reset to it, and the code treats 254
 * as no source.
 */
public class HkMain {
    private String TAG = "haoke.HkMain.yyp";
    private Context mContext;
    private UiDataListener mUiDataListener = null;
    private MxNavi mMxNavi = null;
    private HkAudioFocus mHkAudioFocus = null;
    private Custom mCustom = null;
    private BtIF mBtIF = null;
    private IBluetooth mBluetooth = null;
    private IMedia mAudio = null;
    private IMedia mVideo = null;
    private ITBox mTbox = null;
    private McuMode mMcuMode = null;
    private RadioMode mRadioMode = null;
    private Dvr mDvr = null;
    private AtcAuxMode mAtcAuxMode = null;
    private AtcBackCar mAtcBackMode = null;
    private HKMPSystem mHKMPSystem = null;
    private UsbIpodPlayer mUsbIpodPlayer = null;
    private EqIF mEqIF = null;
    private SettingIF mSettingIF = null;
    private int mCurSource = 254;
    private int mPerSource = 254;
    private int mBackUpSource = 254;
    private int mBgSource = 254;
    private boolean mIsBacking = false;
    private int mIsReverse = 0;
    private int mReverseGear = -1;
    private int mBtCallState = 0;
    private int mLightState = -1;
    private boolean mIsNaviFront = false;
    private boolean mPassivePause = false;
    private boolean mIsSourcePage = false;
    private HkStatus mHkStatus = null;
    private boolean mNoWarnMode = false;
    private int mHfpAudioSts = -1;
    private int mMediaPlayType = 0;
    private int mTimerCount = 0;
    private boolean mFirstRev = true;
    private boolean mCheckCbmState = true;
    private boolean mHalfModeShow = false;
    private boolean mWarnMode = false;

    /**
     * Moves the foreground to source. Old sources are disabled before mPerSource and mCurSource
     * change, and the new one is enabled afterwards. If source equals mCurSource, nothing is
     * enabled or disabled, but UI notification, mode status and the state broadcast still run, so
     * a repeated call re-announces the same source.
     */
    private void handleSourceState(int source, boolean notifyUi) {
        Debug.d(TAG, "*************handleSourceState  source:" + source + ", mCurSource: " + mCurSource + ", mBgSource: " + mBgSource + ", notifyUi: " + notifyUi);
        // With this module the DFU call runs on every call, including one that does not change the
        // source.
        if (mCustom.getBtModule().equals("IVT_I480E")) {
            IvtUpdate.getInstance(mContext).execDfu();
        }
        boolean mixPlay = false;
        mTimerCount = 0;
        if (mCurSource != source) {
            // Source 10 puts navigation in front, and the previous source is not disabled.
            if (source == 10) {
                if (mFirstRev) {
                    mFirstRev = false;
                }
                mIsNaviFront = true;
                mEqIF.setNaviFront(true);
                mHKMPSystem.setNaviIsFront(true);
            } else {
                // Navigation passively paused the media (aux func 9) and GPS mixing is off, so
                // this notes that the media should resume. The flag only takes effect if the new
                // source is the background one.
                if (mEqIF.getGpsMix() == 0 && mPassivePause) {
                    mixPlay = true;
                }
                mPassivePause = false;
                mIsNaviFront = false;
                mEqIF.setNaviFront(false);
                mHKMPSystem.setNaviIsFront(false);
                // Going from 22 to 0 leaves 22 enabled, and the matching enable of 0 further down
                // is skipped too.
                if (source == 0 && mCurSource == 22) {
                    Log.d(TAG, "mCurSource is hdradio, enter radio, do nothing 111");
                } else {
                    setSourceEnable(mCurSource, false);
                }
                // A background source that is not the target, not navigation and not 254 is
                // stopped as well.
                if (source != mBgSource && mBgSource != 254
                    && mBgSource != 10) {
                    setSourceEnable(mBgSource, false);//停止后台播放
                }
            }
            // The first argument is 1 only when MxNavi exists and reports isOK.
            if (mMxNavi != null && mMxNavi.isOK()) {
                mMcuMode.sendNaviStatus(1, mIsNaviFront);//是否前台导航
            } else {
                mMcuMode.sendNaviStatus(0, mIsNaviFront);//是否前台导航
            }
            // mPerSource has to take the old value before mCurSource is overwritten, because the
            // waits below test it.
            mPerSource = mCurSource;
            mCurSource = source;
            // With the INTERNAL module, leaving source 1 blocks the caller for 350 ms before the
            // next source is enabled. An interrupted sleep is only logged.
            if (mCustom.getBtModule().equals("INTERNAL")) {
                if (mPerSource == 1) {
                    try {
                        Thread.sleep(350);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Leaving 19 for anything but navigation pauses BT music and waits 200 ms. Switching
            // to navigation leaves it unpaused.
            if (mCurSource != 10 && mPerSource == 19) {
                btMusicPause();
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A source already playing in the background is promoted, not re-enabled. It is only
            // resumed through handleMediaPlay(0) if it can play or mixPlay is set.
            if (mCurSource != mBgSource) {
                if (mCurSource == 0 && mPerSource == 22) {
                    Log.d(TAG, "mCurSource is hdradio, enter radio, do nothing 222");
                } else {
                    setSourceEnable(mCurSource, true);
                }
            } else {
                Debug.d(TAG, "handleSourceState, mCurSource == mBgSource, background --> foregroud, do nothing, mixPlay: " + mixPlay);
                boolean needPlay = true;
                // For these sources HKMPSystem decides. For 21, mMediaPlayType 1 asks the audio
                // player and 2 asks the video player. Any other type or source keeps needPlay
                // true.
                if (mCurSource == 2 || mCurSource == 3
                    || mCurSource == 18 || mCurSource == 20
                    || mCurSource == 24) {
                    needPlay = mHKMPSystem.isCanPlay();
                } else if (mCurSource == 21 || mCurSource == 24) {
                    if (mMediaPlayType == 1) {
                        needPlay = mAudio.isCanPlay();
                    } else if (mMediaPlayType == 2) {
                        needPlay = mVideo.isCanPlay();
                    }
                }
                if (needPlay || mixPlay) {
                    handleMediaPlay(0);
                }
            }
        }
        // Notifying the UI drops any pending mBackUpSource, so a call ending later will not switch
        // back. The listener is preferred, and SOURCE_CHANGED is only broadcast when none is set.
        // SystemUI is told either way.
        if (notifyUi) {
            mBackUpSource = 254;
            if (mUiDataListener != null) {
                setUiListener(1, 0, mCurSource);
            } else {
                sendSourceBroadCast();
            }
            sendBroadcastToSystemUI();
        }
        updateModeStatus();
        sendSourceStateBroadcast();
    }

    /**
     * Maps mCurSource to the value stored in status 4. 0 and 22 share 1, and 3, 18 and 20 share 3.
     * 254 and any unlisted source give 0.
     */
    private void updateModeStatus() {
        int value = 0;
        switch (mCurSource) {
        case 0:
        case 22:
            value = 1;
            break;
        case 1:
            value = 11;
            break;
        case 2:
            value = 4;
            break;
        case 3:
        case 18:
        case 20:
            value = 3;
            break;
        case 4:
            value = 5;
            break;
        case 8:
            value = 2;
            break;
        case 9:
            value = 7;
            break;
        case 10:
            value = 10;
            break;
        case 19:
            value = 240;
            break;
        case 24:
            value = 12;
            break;
        case 254:
            value = 0;
            break;
        default:
            break;
        }
        mHkStatus.updateHkStatus(4, value);
    }

    private void sendSourceBroadCast() {
        Debug.d(TAG, "sendSourceBroadCast mCurSource:" + mCurSource);
        Intent intent = new Intent();
        intent.setAction("com.tallenix.android.action.SOURCE_CHANGED");
        intent.putExtra("SOURCE_CHANGED", mCurSource);
        mContext.sendBroadcast(intent);
    }

    /**
     * Func 9 records the passive pause that handleSourceState later uses to resume media. Funcs 7
     * and 8 with data 1 re-request focus for the current media source. Every call is forwarded to
     * the UI under group 512.
     */
    private void handleAuxData(int iFunc, int iData) {
        Debug.v(TAG, "handleAuxData  iFunc:" + iFunc + " iData:" + iData);
        if (9 == iFunc) {
            mPassivePause = true;
        } else if (7 == iFunc || 8 == iFunc) {
            if (1 == iData) {
                mHkAudioFocus.requestAudioFocus(getCurMediaSource());
            }
        }
        setUiListener(512, iFunc, iData);
    }

    private void handleRadioData(int iFunc, int iData) {
        if (1 == iFunc) {
            setRadioAudHWVolMax();
            sendSourceStateBroadcast();
        }
        setUiListener(4, iFunc, iData);
    }

    /**
     * Skipped during a call, so the cap of 1 set when a call starts stays. Otherwise a radio value
     * 17 of 3 or less gives 98, and above 3 gives 99.
     */
    private void setRadioAudHWVolMax() {
        if (!btIsCalling()) {
            if (mRadioMode.getInt(17, 0) <= 3) {
                mEqIF.setAudHWVolMax(98);
            } else {
                mEqIF.setAudHWVolMax(99);
            }
        }
    }
    /**
     * Type 3 carries the call state: 0 is no call, and 4, 5 and 6 are call states. A nonzero type
     * 3 is kept from the UI while status 7 is not 0 or status 6 is not 2.
     */
    private void handleBtData(int type, int data) {
        Debug.v(TAG, "handleBtData type:" + type + " data:" + data);
        switch (type) {
        case 2:
        case 8:
        case 14:
        case 27:
            sendBtStateBroadcast();
            break;
        case 3:
            mEqIF.setBtCallState(data);
            mHKMPSystem.setBtCallState(data);
            if (mUsbIpodPlayer != null) {
                mUsbIpodPlayer.setBtCallState(data);
            }
            // At call end the volume cap is restored, status 1 is cleared and focus is taken back.
            // The source saved in mBackUpSource is re-entered only if one is pending and
            // mIsBacking is false.
            if (0 == data) {  //非通话状态
                stopBtCall();
                if (getCurMediaSource() != 0 && getCurMediaSource() != 22) {
                    // For media other than 0 and 22, the source number itself is passed as the
                    // cap.
                    mEqIF.setAudHWVolMax(getCurMediaSource());
                } else {
                    setRadioAudHWVolMax();
                }
                mHkStatus.updateHkStatus(1, 0);
                mHkAudioFocus.requestAudioFocus(getCurMediaSource());//通话结束，获取焦点
                if (mBackUpSource != 254 && !mIsBacking) {
                    handleSourceState(mBackUpSource, true);
                }
            } else if (4 == data || 5 == data || 6 == data) { //打电话
                // Only 4 or 5 start the call, and only on a change from the last state, so
                // repeated reports do not restart it. mBtCallState is updated after this check.
                if ((4 == data || 5 == data) && mBtCallState != data) {
                    startBtCall();
                }
                mHkStatus.updateHkStatus(1, 1);
                mEqIF.setAudHWVolMax(1);
                if (mMcuMode.getPowerState() != 6 && !mMcuMode.getBackLightState()) {
                    Debug.v(TAG, "handleBtData, open backlight");
                    mMcuMode.setBackLightState(1);
                }
                // In power state 6 or in warn mode, call audio at 1 is sent to the phone.
                if ((mMcuMode.getPowerState() == 6 || isWarnMode())
                    && btGetHfpAudioSts() == 1) {
                    btSwitchHfpAudio(0);//通话切到手机
                }
            }
            mBtCallState = data;
            sendBtStateBroadcast();
            break;
        case 5:
            if (btIsConnected()) {
                mHkStatus.updateHkStatus(3, 1);
            } else {
                mHkStatus.updateHkStatus(3, 0);
            }
            sendBtStatusToELink();
            sendBtStateBroadcast();
            break;
        case 6:
            if (data == 1 && getCurMediaSource() == 1) {
                requestAudioFocus();
            }
            break;
        case 7:
            Log.d(TAG, "HFP_AUDIO_STATE, mHfpAudioSts: " + mHfpAudioSts + ", data: " + data);
            // mHfpAudioSts holds a requested HFP audio target, and -1 means none. A matching
            // report clears it. Any other report retries the switch, so it repeats until the state
            // matches.
            if (mHfpAudioSts != -1) {
                if (mHfpAudioSts == data) {
                    mHfpAudioSts = -1;
                } else {
                    btSwitchHfpAudio(mHfpAudioSts);
                }
            }
            break;
        case 10:
            sendBroadcastToSystemUI();
            break;
        case 12:
            sendSourceStateBroadcast();
            break;
        case 18:
            // data is narrowed to a byte, so a value like 300 wraps to 44.
            mMcuMode.operateBtPower((byte)data);
            sendBroadcastToSystemUI();
            sendBtStateBroadcast();
            break;
        case 26:
            sendBtNewMapBroadcast();
            break;
        default:
            break;
        }
        if (3 == type && data != 0
            && (mHkStatus.getStatus(7) != 0 || mHkStatus.getStatus(6) != 2)) {
            Debug.v(TAG, "ecall or tbox is calling, bt call status do not notify ui");
            if (btGetHfpAudioSts() == 1) {
                btSwitchHfpAudio(0);//通话切到手机，不干扰ecall, tbox
            }
        } else {
            setUiListener(8, type, data);
        }
    }

    private void sendBtStateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.haoke.bt.state");
        intent.putExtra("enable_state", btIsBtEnable() == true ? 1 : 0);
        intent.putExtra("search_state", btGetSearchState());
        intent.putExtra("bond_state", btGetBondState());
        intent.putExtra("conn_state", btGetConnState());
        intent.putExtra("call_state", btGetCallState());
        intent.putExtra("talk_time", btGetTalkTime());
        intent.putExtra("version", btGetVersion());
        mContext.sendBroadcast(intent);
    }

    private void sendBtNewMapBroadcast() {
        Debug.d(TAG, "sendBtNewMapBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.haoke.bt.new.map");
        mContext.sendBroadcast(intent);
    }

    /**
     * Clamps into 1..8: 0 becomes 1 and 12 becomes 8.
     */
    private void sendBrightStateBroadcast(int level) {
        Debug.d(TAG, "sendBrightStateBroadcast, level: " + level);
        if (level <= 1) {
            level = 1;
        }
        if (level >= 8) {
            level = 8;
        }
        Intent intent = new Intent();
        intent.setAction("com.tallenix.light.level");
        intent.putExtra("state", level);
        mContext.sendBroadcast(intent);
    }

    private void sendBackLightStateBroadcast() {
        Debug.d(TAG, "sendBackLightStateBroadcast, mLightState: " + mLightState + ", level: " + mSettingIF.getInt(1209, 0));
        Intent intent = new Intent();
        intent.setAction("com.haoke.backlight.state");
        intent.putExtra("light_state", mLightState);
        intent.putExtra("backlight_level", mSettingIF.getInt(1209, 0));
        mContext.sendBroadcast(intent);
    }

    private void sendVolumeBroadcast() {
        Debug.d(TAG, "sendVolumeBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.haoke.volume.state");
        intent.putExtra("vol_media", mEqIF.getInt(304, 0));
        intent.putExtra("vol_bt", mEqIF.getInt(321, 0));
        intent.putExtra("vol_navi", mEqIF.getInt(322, 0));
        intent.putExtra("vol_auto", mEqIF.getInt(320, 0));
        intent.putExtra("vol_start", mEqIF.getInt(319, 0));
        intent.putExtra("vol_aux", mEqIF.getInt(323, 0));
        mContext.sendBroadcast(intent);
    }

    public HKMPSystem getHKMPSystem() {
        return mHKMPSystem;
    }

    public UsbIpodPlayer getUsbIpodInstance() {
        return mUsbIpodPlayer;
    }

    /**
     * Synchronized so concurrent callers create only one MxNavi.
     */
    public void createNaviInfoListener() {
        synchronized (this) {
            if (mMxNavi == null) {
                Debug.d(TAG, "createNaviInfoListener");
                mMxNavi = new MxNavi(mContext, new NaviInfoListener());
            }
        }
    }

    public Bitmap getNaviBitmap() {
        if (mMxNavi != null) {
            return mMxNavi.getNaviBitmap();
        }
        return null;
    }

    //can set source
    public boolean canSetSource() {
        if (mCustom.getProjectID().equals("BD6028") || mCustom.getProjectID().equals("BD6029")) {
            Log.d(TAG, "canSetSource, 6028 return true");
            if (isCbmReady()) {
                mFirstRev = false;
            }
            return true;
        } else {
            if ((mCurSource != 10 && mBgSource == 254)
                || mCustom.getProjectID().equals("BD6031") || mCustom.getProjectID().equals("BD6035")
                || mCustom.getProjectID().equals("BD6021") || mCustom.getProjectID().equals("BD6036")) {
                return !mFirstRev;
            } else {
                Log.d(TAG, "canSetSource, front is navi, return true");
                if (isCbmReady()) {
                    mFirstRev = false;
                }
                return true;
            }
        }
    }

    /**
     * With flag 303 set, the current 304 value is resent. Otherwise a 304 value of 0 is raised to
     * 15.
     */
    public void checkMuteState() {
        if (mEqIF != null) {
            if (mEqIF.getBoolean(303)) {
                mEqIF.sendCmd(304, mEqIF.getInt(304, 0));
            } else {
                if (mEqIF.getInt(304, 0) == 0) {
                    mEqIF.sendCmd(304, 15);
                }
            }
        }
    }

    public void softMute(boolean mute) {
        Debug.d(TAG, "softMute, mute: " + mute);
        if (mEqIF != null) {
            mEqIF.softMute(mute);
        }
    }

    public void atcMute(boolean mute) {
        Debug.d(TAG, "atcMute, mute: " + mute);
        if (mEqIF != null) {
            mEqIF.atcMute(mute);
        }
    }

    /**
     * Uses the same status 5, 6 and 7 conditions as requestAudioFocus, plus no BT call, no half
     * mode, flag 303 off and no warn mode.
     */
    public boolean isCanPlayMedia() {
        boolean ret = true;
        if (mHkStatus.getStatus(5) != 0 || btIsCalling()
            || isHalfMode() || mEqIF.getBoolean(303) || isWarnMode()
            || mHkStatus.getStatus(6) != 2
            || mHkStatus.getStatus(7) != 0) {
            ret = false;
        }
        return ret;
    }

    /**
     * On the first entry (mFirstRev), the current media source is enabled on a new thread. It is
     * enabled at once if cbm is ready and neither half nor warn mode is on. Otherwise a thread
     * polls isCbmReady every 500 ms. If cbm is ready but half or warn mode is on, nothing is
     * enabled here.
     */
    public void setCurSrcPageState(boolean state) {
        Debug.d(TAG, "setCurSrcPageState, state: " + state);
        mIsSourcePage = state;
        mMcuMode.sendCurSrcPageSts(state);
        if (mIsNaviFront) {
            mMcuMode.sendNaviStatus(1, state);
        }
        if (state) {
            if (mFirstRev) {
                mFirstRev = false;
                if (isCbmReady()) {
                    Debug.i(TAG, "setCurSrcPageState, first enter source page 111, mHalfModeShow: " + mHalfModeShow);
                    if (!isHalfMode() && !isWarnMode()) {
                        new Thread(new Runnable() {
                            public void run() {
                                setSourceEnable(getCurMediaSource(), true);
                            }
                        }).start();
                    }
                } else {
                    // mCheckCbmState ensures at most one polling thread is ever started.
                    if (mCheckCbmState) {
                        mCheckCbmState = false;
                        // wait until cbm is ready, then enable the current media source
                        new Thread(new Runnable() {
                            public void run() {
                                while (true) {
                                    if (isCbmReady()) {
                                        Debug.i(TAG, "setCurSrcPageState, first enter source page 222");
                                        setSourceEnable(getCurMediaSource(), true);
                                        if (btIsCalling() && mCustom.getBtModule().equals("IVT_I480E")) {
                                            btGetHandler().sendEmptyMessage(23);
                                        }
                                        break;
                                    }
                                    Debug.i(TAG, "setCurSrcPageState, check cbmReady");
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                }
                sendSourceStateBroadcast();
            }
            // Focus is requested on every entry unless a BT or TBox call is active or navigation
            // is in front.
            if (!btIsCalling() && mHkAudioFocus != null && !mTbox.isTboxCalling() && !mIsNaviFront) {
                requestAudioFocus();
            }
        }
    }

    public synchronized void setHalfModeState(boolean show) {
        Log.i(TAG, "setHalfModeState, show: " + show);
        mHalfModeShow = show;
    }
    public synchronized boolean isHalfMode() {
        Log.i(TAG, "isHalfMode, mHalfModeShow: " + mHalfModeShow);
        return mHalfModeShow;
    }

    //warn mode
    public synchronized void setWarnModeState(boolean warn) {
        Log.i(TAG, "setWarnModeState, warn: " + warn);
        mWarnMode = warn;
        mMcuMode.enterWarnState(warn ? 0 : 1);
        if (!warn && !mNoWarnMode) {
            mNoWarnMode = true;
            if (btIsCalling() && btGetHfpAudioSts() == 0) {
                btSwitchHfpAudio(1);
            }
            setSourceEnable(getCurMediaSource(), true);
        }
    }
    public synchronized boolean isWarnMode() {
        Log.i(TAG, "isWarnMode, isWarnMode: " + mWarnMode);
        return mWarnMode;
    }

    public void sendDataToMcu(byte adr, int cmd, byte[] data) {
        mMcuMode.sendDataToMcu(adr, cmd, data, true);
    }

    public void enterVoiceSetup(boolean enter) {
        Debug.v(TAG, "enterVoiceSetup");
        mMcuMode.enterVoiceSetup(enter);
        mEqIF.setInt(327, enter ? 1 : 0);
    }

    public Dvr getDvrInstance() {
        return mDvr;
    }

    public IvtBtMode getIvtBtMode() {
        // The cast throws ClassCastException if mBluetooth is not an IvtBtMode.
        return (IvtBtMode)mBluetooth;
    }
    public IBluetooth getBluetooth() {
        return mBluetooth;
    }
    public BtIF getAtcBtIF() {
        return mBtIF;
    }
    public SettingIF getSettingIF() {
        return mSettingIF;
    }
    public EqIF getEqIF() {
        return mEqIF;
    }
    public IMedia getAudio() {
        return mAudio;
    }
    public IMedia getVideo() {
        return mVideo;
    }
    public AtcBackCar getAtcBackCar() {
        return mAtcBackMode;
    }
    public AtcAuxMode getAtcAux() {
        return mAtcAuxMode;
    }
    //get all status
    public HkStatus getHkStatus() {
        return mHkStatus;
    }
    public McuMode getMcuMode() {
        return mMcuMode;
    }
    //get tbox instance
    public ITBox getTBox() {
        return mTbox;
    }
    private void reBoot() {
        PowerManager pm = (PowerManager)mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        pm.reboot(null);
    }
    //mcu
    public void notifyMcuReboot() {
        Log.d(TAG, "notifyMcuReboot");
        mMcuMode.reboot();
    }
    public int getAccState() {
        // Returns -10 before mMcuMode exists.
        int ret = -10;
        if (mMcuMode != null) {
            ret = mMcuMode.getAccState();
        }
        return ret;
    }
    public int getPowerState() {
        int ret = -1;
        if (mMcuMode != null) {
            ret = mMcuMode.getPowerState();
        }
        return ret;
    }
    public boolean isReverse() {
        return mIsReverse == 1;
    }
    public boolean isReverseGear() {
        // True if either the reverse flag or the gear value is 1.
        return mIsReverse == 1 || mReverseGear == 1;
    }
    public int getReverseGearState() {
        Debug.v(TAG, "getReverseGear, mReverseGear: " + mReverseGear);
        return mReverseGear;
    }
    public boolean AppReady() {
        Debug.v(TAG, "AppReady");
        initBackCarEx();
        // Always returns true once initBackCarEx returns.
        return true;
    }

    public void requestAudioFocus() {
        // Only while status 5 is 0, status 6 is 2 and status 7 is 0.
        if (mHkStatus.getStatus(5) == 0 && mHkStatus.getStatus(6) == 2 && mHkStatus.getStatus(7) == 0) {
            Log.d(TAG, "requestAudioFocus");
            mHkAudioFocus.requestAudioFocus(getCurMediaSource());
        } else {
            Log.d(TAG, "requestAudioFocus, not allow request");
        }
    }
}
