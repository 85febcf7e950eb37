package com.tallenix.android.hkserver.main;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.tallenix.android.hkserver.canbus.BdCanbus;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.media.IMedia;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.radio.RadioMode;
import com.tallenix.android.hkserver.setting.SettingIF;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;
import java.util.Locale;

/**
 * Glue between the MCU, media players, Bluetooth, canbus and settings: it routes voice commands,
 * tracks SD/USB/iPod presence for the MCU, and broadcasts source and status to other apps.
 */
public class HkMain {
    private String TAG = "haoke.HkMain.yyp";
    private Context mContext = null;
    private Custom mCustom = null;
    private HkMainHandler mHkMainHandler = null;
    
    private IMedia mAudio = null;
    private IMedia mVideo = null;
    private McuMode mMcuMode = null;
    private RadioMode mRadioMode = null;
    private HKMPSystem mHKMPSystem = null;
    private UsbIpodPlayer mUsbIpodPlayer = null;
    /**
     * These mount flags are set by checkSdUsdState and by the delayed scan thread in
     * checkScanSdUsb. A true value stops checkSdUsdState from reporting "mounted" to the MCU
     * again.
     */
    private boolean mSd1IsMounded = false;
    private boolean mUsbIsMounded = false;
    private boolean mUsb2IsMounded = false;
    private boolean mUsb3IsMounded = false;
    private boolean mUsbIpodConnected = false;
    private BdCanbus mBdCanbus = null;
    private EqIF mEqIF = null;
    private SettingIF mSettingIF = null;
    /**
     * Starts at 254, the value for which sendSourceStateBroadcast sends nothing.
     */
    private int mCurSource = 254;
    private boolean mIsBacking = false;
    /**
     * Set when play is withheld or forbidden. Cleared by the voice commands that
     * handleMediaVoiceAction lists per source.
     */
    private boolean mPassivePause = false;
    private HkStatus mHkStatus = null;
    private int mMediaPlayType = 0;
    
    private void sendLanguage() {
        if (mMcuMode != null) {
            Locale locale = mContext.getResources().getConfiguration().locale;   
            String lan = locale.getLanguage();

            // The byte starts at 0, so any language other than "en" sends the same value as "zh".
            byte[] data = new byte[1];

            if (lan.equals("en") || lan.equals("en_US")) {
                data[0] = 1;
            }

            if (lan.equals("zh") || lan.equals("zh_CN")) {
                data[0] = 0;
            }
            mMcuMode.sendDataToMcu(1233, data);
        }
    }
    
    private void setTimeFormatToMcu(int format) {
        byte[] date = new byte[1];
        // Only the low 8 bits of format are sent.
        date[0] = (byte) format;
        mMcuMode.sendDataToMcu((byte)0x06, 0x5f, date, false);
    }
    
    private void setTimeToMcu (int year, int month, int day,
            int hour, int minute, int second) {
        Debug.i(TAG, "setTimeToMcu: " + year + ", " + month + ", " + day + ", " + hour + ", " + minute + ", " + second);
        // The year goes big-endian in two bytes, so 0x07D0 is sent as 0x07 then 0xD0. Month and
        // day are truncated to one byte each.
        byte[] date = new byte[4];
        date[0] = (byte) (year >> 8);
        date[1] = (byte) year;
        date[2] = (byte) month;
        date[3] = (byte) day;
        mMcuMode.sendDataToMcu((byte)0x06, 0x59, date, false);

        // Time is a separate message, sent after the date message.
        byte[] time = new byte[3];
        time[0] = (byte) hour;
        time[1] = (byte) minute;
        time[2] = (byte) second;
        mMcuMode.sendDataToMcu((byte)0x06, 0x5a, time, false);
    }
    
    private void handleBtVoiceAction(int cmd, String data) {
        // While mIsBacking is set, the command is answered with a result broadcast and never
        // reaches the HMI.
        if (mIsBacking) {
            mHKMPSystem.sendResultBroadcast(0, 200);
        } else {
            sendToHMI(cmd, data);
        }
    }
    
    private void handleBackLight(int state) {
        Debug.v(TAG, "handleBackLight, state: " + state);
        mMcuMode.setBackLightState(state);
    }
    
    // Routes a voice media command to the handler of the current media source.
    private void handleMediaVoiceAction(int cmd, String data) {
        int source = getCurMediaSource();
        Debug.d(TAG, "handleMediaVoiceAction, cmd: " + cmd + ", source: " + source);
        if (source == 3 || source == 2
                || source == 18 || source == 20
                || source == 24) {
            if (40 == cmd || 42 == cmd || 43 == cmd) {
                mPassivePause = false;
            } 
            
            // Projects BD6031, BD6021, BD6035 and BD6036 never get message 163 on the media
            // handler. This same four-ID test is repeated in every branch, so a project change
            // must update each copy.
            if (!mCustom.getProjectID().equals("BD6031") && 
                    !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                    !mCustom.getProjectID().equals("BD6036")) {
                sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
            }
        } else if (source == 1) {
            if(40 == cmd) {
                mPassivePause = false; 
            }
            
            // Commands 20 and 30 go to the media handler even when Bluetooth is the source. All
            // other commands go to the Bluetooth handler.
            if (cmd != 20 && cmd != 30) {
                sendAction(btGetHandler(), 10, cmd, data);
            } else {
                if (!mCustom.getProjectID().equals("BD6031") && 
                        !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                        !mCustom.getProjectID().equals("BD6036")) {
                    sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                }
            }
        } else if (source == 9) {
            if(40 == cmd) {
                 mPassivePause = false; 
            }
            
            if (cmd != 20 && cmd != 30) {
                sendAction(mUsbIpodPlayer.getHandler(), 103, cmd, data);
            } else {
                if (!mCustom.getProjectID().equals("BD6031") && 
                        !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                        !mCustom.getProjectID().equals("BD6036")) {
                    sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                }
            }
        } else if (source == 21) {
            // Source 21 is acted on only for the four listed projects. Other projects drop the
            // command silently.
            if (mCustom.getProjectID().equals("BD6031") || mCustom.getProjectID().equals("BD6021")
                    || mCustom.getProjectID().equals("BD6035") || mCustom.getProjectID().equals("BD6036")) {
                if (40 == cmd || 42 == cmd || 43 == cmd) {
                    mPassivePause = false;
                }
                // Only play types 1 (audio) and 2 (video) are routed. Any other value drops the
                // command.
                if (mMediaPlayType == 1) {
                    sendAction(mAudio.getHandler(), 116, cmd, data);
                } else if (mMediaPlayType == 2) {
                    sendAction(mVideo.getHandler(), 116, cmd, data);
                }
            }
        } else {
            // Reached for every source not matched above. Only command 11 tries to start playback,
            // and only if an enabled storage holds media.
            if (cmd == 11) {
                if ((mCustom.isSd1Enable() && mHKMPSystem.isMediaExists(mCustom.getSd1Path())) 
                        || (mCustom.isUsb1Enable() && mHKMPSystem.isMediaExists(mCustom.getUsb1Path()))
                        || (mCustom.isUsb2Enable() && mHKMPSystem.isMediaExists(mCustom.getUsb2Path()))
                        || (mCustom.isUsb3Enable() && mHKMPSystem.isMediaExists(mCustom.getUsb3Path()))
                        || (mCustom.isFlashEnable() && mHKMPSystem.isMediaExists(mCustom.getFlashPath()))) {
                    if (!mCustom.getProjectID().equals("BD6031") && 
                            !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                            !mCustom.getProjectID().equals("BD6036")) {
                        sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                    }
                } else {
                    // No local media: fall back to bluetooth music
                    if (btIsConnected()) {
                        sendAction(btGetHandler(), 10, cmd, data);
                    } else {
                        // With no local media and no Bluetooth connection, the four listed
                        // projects get no reply at all.
                        if (!mCustom.getProjectID().equals("BD6031") && 
                                !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                                !mCustom.getProjectID().equals("BD6036")) {
                        mHKMPSystem.sendResultBroadcast(0, 113);
                        }
                    }
                }
            } else if (cmd != 20 && cmd != 30) {
                // Commands other than 11, 20 and 30 are only answered with a result broadcast and
                // are not forwarded.
                mHKMPSystem.sendResultBroadcast(0, 113);
            } else {
                if (!mCustom.getProjectID().equals("BD6031") && 
                    !mCustom.getProjectID().equals("BD6021") && !mCustom.getProjectID().equals("BD6035") &&
                    !mCustom.getProjectID().equals("BD6036")) {
                    sendAction(mHKMPSystem.getMediaHandler(), 163, cmd, data);
                }
            }
        }
    }
    
    /**
     * A null handler drops the command silently. cmd travels in arg1 and data in obj.
     */
    private void sendAction(Handler handler, int what, int cmd, String data) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = cmd;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }
    
    private void sendToHMI(int cmd, String data) {
        Intent intent = new Intent("com.jsbdtek.phone.action.hk");
        intent.putExtra("commandCode", cmd);
        // Only command 63 carries the data string, as the call number.
        if (cmd == 63) {
            intent.putExtra("callNumber", data);
        }
        mContext.sendBroadcast(intent);
    }
    
    private void sendToJsbdApp(byte[] data) {
        final String JSBD_MCU_TO_APP = "com.zenrira.serial.mcutoapp";
        // DataLen always equals the length of Data. A null array throws here.
        int dataLen = data.length;
        Intent intent = new Intent(JSBD_MCU_TO_APP);
        intent.putExtra("DataLen", dataLen);
        intent.putExtra("Data", data);
        mContext.sendBroadcast(intent);
    }
    
    private void checkUsbIpodState(boolean sendToMcu) {
        Debug.v(TAG, "checkUsbIpodState:" + sendToMcu + ", isDeviceConnect:" + mUsbIpodPlayer.isDeviceConnect());
        // When iPod support is disabled, neither the flag nor the MCU state is touched.
        if (!Custom.getInstance().isIpodEnable()) {
            return;
        }
        if (mUsbIpodPlayer != null && mUsbIpodPlayer.isDeviceConnect()) {
            // The insert-state broadcast is sent on every call, whether or not the state changed.
            mUsbIpodConnected = true;
            mMcuMode.setUsbIpodState(true, sendToMcu);
            Debug.v(TAG, "notify systemui has ipod device");
            Intent intent = new Intent("intent.jsbd.ipod");
            intent.putExtra("ipod.insert.state", 1);
            mContext.sendBroadcast(intent);
        } else {
            mUsbIpodConnected = false;
            if (mUsbIpodPlayer != null) {
                // On absence the player is asked to recheck authentication before the MCU is told.
                mUsbIpodPlayer.CheckAuthStatus();
            }
            Debug.v(TAG, "notify systemui no ipod device");
            mMcuMode.setUsbIpodState(false, sendToMcu);
            Intent intent = new Intent("intent.jsbd.ipod");
            intent.putExtra("ipod.insert.state", 0);
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * The order is USB1, USB2, USB3, SD1, using device ids 3, 4, 5 and 1, the same ids startScan
     * uses. "Mounted" is reported only on a change from unmounted. "Unmounted" is reported on
     * every call while the media is absent.
     */
    private void checkSdUsdState(boolean sendToMcu) {
        Log.d(TAG, "checkSdUsdState, sendToMcu: " + sendToMcu);
        if (mCustom.isUsb1Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getUsb1Path())) {
                Debug.i(TAG, "checkSdUsdState usb1 exist");
                if (!mUsbIsMounded) {
                    mUsbIsMounded = true;
                    mMcuMode.setSdUsbState(3, 
                            mUsbIsMounded, false);
                }
            } else {
                mUsbIsMounded = false;
                mMcuMode.setSdUsbState(3, 
                        mUsbIsMounded, false);
            }
        }

        if (mCustom.isUsb2Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getUsb2Path())) {
                Debug.i(TAG, "checkSdUsdState usb2 exist");
                if (!mUsb2IsMounded) {
                    mUsb2IsMounded = true;
                    mMcuMode.setSdUsbState(4, 
                            mUsb2IsMounded, false);
                }
            } else {
                mUsb2IsMounded = false;
                mMcuMode.setSdUsbState(4, 
                        mUsb2IsMounded, false);
            }
        }

        if (mCustom.isUsb3Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getUsb3Path())) {
                Debug.i(TAG, "checkSdUsdState usb3 exist");
                if (!mUsb3IsMounded) {
                    mUsb3IsMounded = true;
                    mMcuMode.setSdUsbState(5, 
                            mUsb3IsMounded, false);
                }
            } else {
                mUsb3IsMounded = false;
                mMcuMode.setSdUsbState(5, 
                        mUsb3IsMounded, false);
            }
        }
        
        if (mCustom.isSd1Enable()) {
            if (mHKMPSystem.isMediaExists(mCustom.getSd1Path())) {
                Debug.i(TAG, "checkSdUsdState sd1 exist");
                if (!mSd1IsMounded) {
                    mSd1IsMounded = true;
                    mMcuMode.setSdUsbState(1, 
                            mSd1IsMounded, false);
                }
            } else { 
                mSd1IsMounded = false;
                mMcuMode.setSdUsbState(1, 
                        mSd1IsMounded, false);
            }
        }
        
        // Per-device states above are only stored. The aggregate reaches the MCU only when
        // sendToMcu is true.
        if (sendToMcu) {
            mMcuMode.sendDeviceStateToMcu();
        }
    }
    
    private void checkScanSdUsb() {
        Log.d(TAG, "checkScanSdUsb");
        // Runs on a new thread so the 4 s wait does not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "checkScanSdUsb, start scan");
                if (mCustom.isUsb1Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getUsb1Path())) {
                    // The flag is set without telling the MCU, so a later checkSdUsdState will not
                    // report this device as newly mounted.
                    mUsbIsMounded = true;
                    mHKMPSystem.startScan(3, mCustom.getUsb1Path());
                }
                
                if (mCustom.isUsb2Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getUsb2Path())) {
                    mUsb2IsMounded = true;
                    mHKMPSystem.startScan(4, mCustom.getUsb2Path());
                }
                
                if (mCustom.isUsb3Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getUsb3Path())) {
                    mUsb3IsMounded = true;
                    mHKMPSystem.startScan(5, mCustom.getUsb3Path());
                }
                
                if (mCustom.isSd1Enable() && 
                        mHKMPSystem.isMediaExists(mCustom.getSd1Path())) {
                    mSd1IsMounded = true;
                    mHKMPSystem.startScan(1, mCustom.getSd1Path());
                }
                
                // For BD6037 the flash path is scanned as id 6 without an existence check.
                if (mCustom.getProjectID().equals("BD6037")) {
                    mHKMPSystem.startScan(6, mCustom.getFlashPath());
                }
            }
        }).start();
    }
    
    private void sendSourceStateBroadcast() {
        // Only project B11A_C publishes source state. Everyone else returns here.
        if (!mCustom.getProjectID().equals("B11A_C")) {
            return;
        }
        String trackName = "";
        if (getCurMediaSource() == 0 
                || getCurMediaSource() == 22) {
            int freq = mRadioMode.getInt(1, 0);
            int baud = mRadioMode.getInt(17, 0);
            // For bands 1 to 3, freq is in units of 0.01 MHz, so 9810 becomes "98.10MHz". For
            // bands 4 and 5 the raw value is used, so 531 becomes "531KHz". Any other band leaves
            // the name empty.
            if (baud >= 1 
                    && baud <= 3) {
                trackName = freq/100 + "." + freq%100 + "MHz";
            } else if (baud == 4 
                    ||  baud == 5) {
                trackName = freq + "KHz";
            }
        } else if (getCurMediaSource() == 3 
                || mCurSource == 2 
                || getCurMediaSource() == 24) {
            trackName = mHKMPSystem.getCurPlayTrack();
        } else if (getCurMediaSource() == 1) {
            trackName = btGetMediaTitle();
        } else if (getCurMediaSource() == 9) {
            if (mUsbIpodPlayer != null) {
                trackName = mUsbIpodPlayer.getCurTrackTitle();
            }
        }
        
        Log.d(TAG, "sendSourceStateBroadcast, getCurMediaSource(): "
                + getCurMediaSource() + ", trackName: " + trackName);
        
        // For sources other than those above, the broadcast still goes out, with an empty track
        // name.
        if (getCurMediaSource() != 254) {
            Intent intent = new Intent();
            intent.setAction("com.haoke.source.state");
            intent.putExtra("media_type", getCurMediaSource());
            intent.putExtra("track_name", trackName);
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Synchronized so that concurrent callers send whole snapshots one at a time.
     */
    private synchronized void sendBroadcastToSystemUI() {
        int vol = mEqIF.getInt(304, 0);
        float temp = mBdCanbus.getOutdoorTemp();
        int TempUnit = mSettingIF.getInt(1219, 0);
        // Conversion runs only when the unit setting is 0. A reading of 255 is passed through
        // unchanged.
        if (temp != 255 && temp != 255.0 && TempUnit == 0) {
            if (mCustom.getProjectID().equals("BD6023")
                    || mCustom.getProjectID().equals("BD6028")
                    || mCustom.getProjectID().equals("BD6029")) {
                // This is the exact formula, so 30 becomes 86. The other projects' 2x+28 gives 88
                // for 30, and both formulas give 68 for 20.
                temp = (float) (temp * 1.8 + 32);
            } else {
                temp = (float) (temp * 2 + 28);
            }
        }
        int power = btGetBattery();
        int signal = btGetSignal();
        int mute = mEqIF.getBoolean(303) ? 1 : 0;
        Intent intent = new Intent();
        intent.setAction("com.tallenix.android.action.HkserverToSystemUI");
        intent.putExtra("com.tallenix.android.Hkserver.source", mCurSource);
        intent.putExtra("com.tallenix.android.Hkserver.volume", vol);
        intent.putExtra("com.tallenix.android.Hkserver.outdoor.temperature", temp);
        intent.putExtra("com.tallenix.android.Hkserver.battery.power", power);
        intent.putExtra("com.tallenix.android.Hkserver.phone.signal", signal);
        intent.putExtra("com.tallenix.android.Hkserver.mute.state", mute);
        intent.putExtra("com.tallenix.android.Hkserver.outdoor.temperature.unit", TempUnit);
        mContext.sendBroadcast(intent);
        Debug.d(TAG, "sendBroadcastToSystemUI, source: " + mCurSource + ", vol: " + vol
                + ", temperature: " + temp + ", signal: " + signal + ", power: "
                + power + ", mute: " + mute + ", TempUnit: " + TempUnit);
    }
	
    public void createWeatherUtil(Context context, String day) {
    }
	
    private void handleAudioData(int func, int data) {
        Log.d(TAG, "handleAudioData, func: " + func + ", data: " + data);
        if (func == 19) {
            // Play resumes only with no call, no half or warn mode, no mute, and the three status
            // slots at the listed values. Otherwise a playable source is marked as passively
            // paused.
            if (mHkStatus.getStatus(5) == 0
                && !btIsCalling()
                && !isHalfMode()
                && !mEqIF.getBoolean(303)
                && !isWarnMode()
                && mHkStatus.getStatus(6) == 2
                && mHkStatus.getStatus(7) == 0) {                    
                if (mAudio.isCanPlay()) {
                    mAudio.play();
                }
                // Runs whether or not the player could start, restoring the saved media volume.
                mEqIF.setInt(328, 0);
                mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
            } else {
                if (mAudio.isCanPlay()) {
                    mPassivePause = true;  
                }
            }
        } else if (func == 1) {
            if (data == 0) {
                requestAudioFocus();
            }
        }
        // The UI is notified after local handling, for every func.
        setUiListener(11, func, data);
    }
    
    private void handleVideoData(int func, int data) {
        Log.d(TAG, "handleVideoData, func: " + func + ", data: " + data);
        if (func == 19) {
            if (mHkStatus.getStatus(5) == 0
                && !btIsCalling()
                && !isHalfMode()
                && !mEqIF.getBoolean(303)
                && !isWarnMode()                    
                && mHkStatus.getStatus(6) == 2
                && mHkStatus.getStatus(7) == 0) {                    
                if (mVideo.isCanPlay()) {
                    mVideo.play();
                }
                mEqIF.setInt(328, 0);
                mEqIF.setMediaVolume(mEqIF.getInt(304, 0));
            } else {
                if (mVideo.isCanPlay()) {
                    mPassivePause = true;  
                }
            }
        } else if (func == 1) {
            if (data == 0) {
                requestAudioFocus();
            }
        }
        setUiListener(12, func, data);
    }
    
    private void handleDvrData(int func, int data) {
        setUiListener(5, func, data);
    }
    
    private void handleIpodData(int func, int data) {
        // Func 19 and 23 both mark the iPod present, but only 19 pushes the state to the MCU.
        if (func == 19) {
            mMcuMode.setUsbIpodState(true, true);
        } else if (func == 18
                || (func == 22 && data == 1)) {
            mMcuMode.setUsbIpodState(false, true);
        } else if (func == 17) {
            // Play control 10 is sent only when status slot 5 is 0 and no Bluetooth call is
            // active. Otherwise the pause is recorded as passive.
            if (mHkStatus.getStatus(5) == 0
                    && !btIsCalling()) {           
                mUsbIpodPlayer.playControl(10);
            } else {
                Debug.v(TAG, "handleIpodData, do not play ipod");
                mPassivePause = true;
            }                
        } else if (func == 23) {
            mMcuMode.setUsbIpodState(true, false);
        } else if (func == 24) {
            Debug.v(TAG, "handleIpodData, FUNC_CMB_FORBID");
            mPassivePause = true;
        } else if (func == 14) {
            if (data == 1) {
                // Focus is requested only while the iPod is the current source.
                if (getCurMediaSource() == 9) {
                    requestAudioFocus();
                }
            }
        } else if (func == 11) {
            sendSourceStateBroadcast();
        }
        setUiListener(8192, func, data);
    }
    
    private void handleSettingData(int iFunc, int iData) {
        // Brake state is recomputed from the live canbus speed. iData is only logged. A speed
        // equal to the forbid limit counts as 1.
        if (1239 == iFunc) {
            int brakeState = 0;
            int speed = mBdCanbus.getInt(
                    1613);
            Debug.v(TAG, "handleSettingData, SETUP_FORBID_SPEED, speed: "
                    + speed + ", forbidSpeed: " + iData);
            if (speed >= Configs.getForbidSpeed()) {
                brakeState = 1;
            }
            // The MCU is updated and the message is posted only when the state actually changes.
            if (brakeState != mMcuMode.getBrakeState()) {
                mMcuMode.setBrakeState(brakeState);
                Message message = mHkMainHandler.getHandler().obtainMessage();
                message.what = 1;
                message.arg1 = 3;
                message.arg2 = brakeState;
                mHkMainHandler.getHandler().sendMessage(message);
            }
        }
        setUiListener(2, iFunc, iData);
    }
    
    private void handleEqData(int iFunc, int iData) {
        if (iFunc == 303) {
            sendBroadcastToSystemUI();
        } else if(iFunc == 321){
            btSendCmd(602, 0);
        }
        // The UI listener hears the change before the volume or brightness broadcasts go out.
        setUiListener(16384, iFunc, iData);
        // Func 321 triggers both the Bluetooth command above and this volume broadcast.
        if (304 == iFunc
                || 319 == iFunc
                || 320 == iFunc
                || 321 == iFunc
                || 322 == iFunc
                || 323 == iFunc) {
            sendVolumeBroadcast();
        } else if (iFunc == 0) {
            sendBrightStateBroadcast(iData);
            sendBackLightStateBroadcast();
        }
    }
    
    private void handleCanbusData(int iFunc, int iData) {
        setUiListener(4096, iFunc, iData);
    }
    
    private void handleNaviData(int iFunc, int iData) {
        setUiListener(256, iFunc, iData);
    }
}
