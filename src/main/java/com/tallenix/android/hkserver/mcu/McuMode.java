/*
 * Runs a serial link to a microcontroller. Outgoing requests are packed into checksummed frames
 * (FF 66, length, address, two command bytes, payload, checksum) and handed to a writer. A read
 * thread gathers raw UART bytes, cuts them into frames, checks each checksum and passes good
 * frames to a parse thread. The parse thread routes each frame by its address byte to the radio,
 * EQ, setting or main listener, and updates shared state such as ACC, power, mute, backlight, work
 * mode, function bits and present media devices. A firmware-update path loads an update file from
 * removable storage into packages and sends them one by one as the controller asks. createInstance
 * must run first, and initMcuMode must run before anything is sent, because it creates the send
 * queue and starts the reader and heartbeat.
 */
package com.tallenix.android.hkserver.mcu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.eq.EqBDXTMode;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.radio.RadioMode;
import com.tallenix.android.hkserver.setting.SettingIF;
import com.tallenix.android.hkserver.uartcom.UartCom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide singleton held in mMcuMode. The constructor starts the parse and handler threads,
 * but their Handlers are only assigned later in onLooperPrepared, so mHandler and mParseHandler
 * can still be null just after construction.
 */
public class McuMode {
    private static String TAG = "haoke.McuMode";
    private static boolean DBG = true;
    /**
     * Written by createInstance and returned by getInstance; it is null until the first successful
     * creation.
     */
    private static volatile McuMode mMcuMode = null;
    private Context mContext = null;
    private boolean mIsSwitchWorkMode = true;
    private MainMcuListener mMainListener = null;
    private RadioMode mRadioMode = null;
    private EqBDXTMode mEqMode = null;
    private UartCom mUartCom = null;
    /**
     * These defaults are replaced in the constructor by the UART name and baud rate from Custom,
     * before the read thread opens the port.
     */
    private String mcuComName = "/dev/ttyMT4";
    private static SettingIF mSettingIF = null;
    private int mcuBaudRata = 115200;
    private final int BUFFER_LENGTH = 1024;
    private byte[] mArrSource = null;
    /**
     * Bitmask of present storage devices, kept by setSdUsbState: device 1 sets 0x01, 3 sets 0x02,
     * 4 sets 0x08 and 5 sets 0x10. getAndSourceID reads these bits before it accepts a storage
     * work mode reported by the controller.
     */
    private byte mSdUsb = 0;
    /**
     * Set to 1 when the device is present and 0 when absent; getAndSourceID accepts mode 7 only
     * when this is 1.
     */
    private int mUsbIpod = 0;
    /**
     * Update state. mcuUpdateS1 and address 14 command 12 set it to 7, mcuUpdateS3 sets 1,
     * mcuUpdateS4 and the controller's reply set 5, and the reply can also set 4. While it is 1 or
     * 7, sendDataToMcu writes only address-14 frames.
     */
    private int mMcuUpdateState = 0;
    private boolean mAppFinish = false;
    private boolean firstReceivePower = true;
    private byte mFirstPower = 0x00;
    /**
     * Decoded from address 6 command 26: 5 when the power bit is set, 6 otherwise. mLastPowerState
     * lets the parser report only changes, and 6 also blocks switching the backlight on while ACC
     * is 2.
     */
    private byte mPowerState = 6;
    private byte mLastPowerState = 6;
    /**
     * Set to 0 or 2 by address 6 command 34. The starting -10 matches neither, so the first ACC
     * report always counts as a change and reaches the listener.
     */
    private byte mAccState = -10;
    private byte mMuteState = 0;
    private int mBrakeState = 0;
    /**
     * Set by initFinish. It makes command-37 status queries answer 1 instead of 2 and lifts the
     * eleven-beat cap in sendHeartBeat.
     */
    private static boolean mInitEnd = false;
    private boolean m_isBackLight = false;
    /**
     * Copy of the last payload passed through function 603, reused by function 604 with sub-code
     * 3.
     */
    private byte[] mBtDevName = null;
    private long mReceiveModeTime = 0;

    private final String USB1_PATH = "/mnt/udisk2";
    private final String USB2_PATH = "/mnt/udisk4";
    private final String USB3_PATH = "/mnt/udisk3";
    private final String USB4_PATH = "/mnt/udisk1";

    private final String SD1_PATH = "/mnt/ext_sdcard1";
    private final String SD2_PATH = "/mnt/ext_sdcard2";

    /**
     * Defaults only; initMcuUpdateFileName rebuilds them from the project ID at construction.
     * checkMcuUpdateFile looks for these exact names.
     */
    private String MCU_HEX_NAME = "AC8317_BD6023_MB_UPDATE.hex";
    private String MCU_BIN_NAME = "BD1020_MB_UPDATE.bin";

    private String mMcuBinPath = null;
    /**
     * Update file split into packages in send order. mCurPackageIndex points to the next package
     * to send, so a resend steps it back by one first.
     */
    private ArrayList<byte[]> mUpdateList = new ArrayList<>();
    private int mCurPackageIndex = 0;

    /**
     * Serialises frame building and queueing across caller threads, so frames are queued whole and
     * in the order they were built.
     */
    private Object mSendLock = new Object();

    /**
     * Handler message codes. MSG_SWITCH_MODE, MSG_POWER_INFO, MSG_SEND_POWER_INFO and
     * MSG_RESET_UART go to mHandler, MSG_HEART_BEAT to mSendHandler, and MSG_PARSE_DATA to
     * mParseHandler.
     */
    private final int MSG_SWITCH_MODE = 100;
    private final int MSG_POWER_INFO = 101;
    private final int MSG_SEND_POWER_INFO = 102;
    private final int MSG_WRITE_TO_PORT = 103;
    private final int MSG_RESET_UART = 104;
    private final int MSG_PARSE_DATA = 110;
    private final int MSG_HEART_BEAT = 111;

    private byte mStatus = 0;
    private boolean mReadData = false;

    /**
     * After setFuncConfig only bits 0x01, 0x02 and 0x80 can be set (mFuncConfig2 keeps 0x07). A
     * controller report on address 6 command 76 or 77 replaces the whole value, unmasked.
     */
    private int mFuncConfig = 0;
    private int mFuncConfig2 = 0;

    /**
     * When true, frames go through mCmdWaitSend to SendCmdTask. When false, they are posted as
     * MSG_WRITE_TO_PORT to mSendHandler with a 25 ms delay.
     */
    private boolean mUseExecutor = true;
    private ExecutorService mSendCmdExecutor = null;
    private SendCmdTask mSendCmdTask = null;
    private BlockingQueue<byte[]> mCmdWaitSend = null;

    /**
     * Read on each pass of the read loop, so setting it ends that loop within one 10 ms poll.
     */
    private volatile boolean mIsSleep = false;
    private boolean mIsFirstBoot = false;

    /**
     * The hex name is always rebuilt from the project ID. One of the two listed IDs then swaps it
     * for a fixed hex name. Only IDs outside that pair also get the bin name rebuilt, so the
     * listed IDs keep the default bin name.
     */
    private void initMcuUpdateFileName() {
        MCU_HEX_NAME = "AC8317_" + Custom.getInstance().getProjectID() + "_MB_UPDATE.hex";
        if (Custom.getInstance().getProjectID().equals("BD6020") || Custom.getInstance().getProjectID().equals("B11A_C")) {
            if(Custom.getInstance().getProjectID().equals("B11A_C")){
                MCU_HEX_NAME = "AC8317_BD6020_MB_UPDATE.hex";
            }
        } else {
            MCU_BIN_NAME = Custom.getInstance().getProjectID() + "CP_MB_UPDATE.bin";
        }
        Log.v(TAG,"initMcuUpdateFileName, MCU_HEX_NAME:" + MCU_HEX_NAME);
    }

    /**
     * Does not create anything: before createInstance it logs and returns null, so callers must
     * handle null.
     */
    public static synchronized McuMode getInstance(){
        if(mMcuMode == null){
            Log.e(TAG, "getInstance  mMcuMode == null");
        }
        return mMcuMode;
    }

    /**
     * Builds the singleton on the first call and returns the stored one after that. If
     * construction throws, the exception is logged and the stored value is returned, which is null
     * after a failed first call.
     */
    public static McuMode createInstance(Context context){
        Log.v(TAG, "createInstance");
            try {
                if(mMcuMode == null){
                    synchronized (McuMode.class){
                        mMcuMode = new McuMode(context);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "McuMode createInstance() FAILED.");
            }
       
        return mMcuMode;
    }
    
    /**
     * Reads the port settings from Custom before any thread opens the port. Starts the parse and
     * handler threads here, while the send path and read thread wait for initMcuMode.
     * initMcuUpdateFileName needs Custom to be ready too.
     */
    private McuMode(Context context){
        this.mContext = context;
        mcuComName = Custom.getInstance().getMcuUart();
        mcuBaudRata  = Custom.getInstance().getMcuUartBaud();

        ParseThread parseThread = new ParseThread("haoke.McuMode.parseThread");
        parseThread.start();

        McuThread mcuThread = new McuThread("haoke.McuMode.thread");
        mcuThread.start();

        initMcuUpdateFileName();
    }

    /**
     * A null listener is refused with false and leaves any earlier listener in place. Most
     * listener calls in the parser are null-checked, but sendReset and some update and power paths
     * call it without a check.
     */
    public boolean regMainListener(MainMcuListener mainListener){
        boolean ret = false;
        Log.v(TAG, " regMainListener");
        if(mainListener == null){
            Log.e(TAG, " regMainListener mainListener == null");
        }else{
            mMainListener = mainListener;
            ret = true;
        }
        return ret;
    }

    public void regRadioMode(RadioMode radioMode){
        mRadioMode = radioMode;
    }
    
    public void regSettingIF(SettingIF settingIF){
        mSettingIF = settingIF;
    }
    
    /**
     * Casts to EqBDXTMode, so any other EqIF implementation throws ClassCastException here.
     */
    public void regEqMode(EqIF eqMode){
        mEqMode = (EqBDXTMode)eqMode;
    }

    /**
     * Creates the send queue, its single-thread executor and SendCmdTask, then the heartbeat send
     * thread and the UART read thread. It has to run before any frame is sent, because writeToPort
     * adds to mCmdWaitSend, which exists only after this. A second call starts another executor,
     * send thread and read thread. Returns 1 on every call.
     */
    public byte initMcuMode(boolean firstBoot){
        Log.v(TAG, "initMcuMode, firstBoot: " + firstBoot);
        
        if (mUseExecutor) {
            mCmdWaitSend = new LinkedBlockingQueue<>();
            mSendCmdExecutor = Executors.newSingleThreadExecutor();
            mSendCmdTask = new SendCmdTask();
            mSendCmdExecutor.execute(mSendCmdTask);
        }

        SendThread sendThread = new SendThread("haoke.McuMode.sendThread");
        sendThread.start();

        createMcuThread();
        mIsFirstBoot = firstBoot;

        return 1;
    }


    static boolean initOK = false;
    /**
     * Sends the same status frame (address 6, command 38, value 1) that the command-37 handler
     * sends once init has ended, then sets both flags so later queries are answered with 1 and
     * heartbeats keep going past ten.
     */
    public void initFinish(){
        Log.d(TAG, "initFinish++");
        byte[] init = new byte[1];
        init[0] = 0x01;
        sendDataToMcu((byte)6, 38, init, true);
        mInitEnd = true;
        initOK = true;

        Log.d(TAG, "initFinish--");
    }

    public void finishedAP(){
        mAppFinish = true;
    }

    /**
     * Step one of an update. The frame is built while the state is still whatever enterMcuUpdate
     * left it (0), so it goes through the normal queue. Only after that does state 7 switch
     * sendDataToMcu to direct, address-14-only writes.
     */
    public void mcuUpdateS1(int type){
        byte[] data = new byte[1];
        data[0] = (byte)type;
        sendDataToMcu((byte)14, 1, data, true);
        mMcuUpdateState = 7;
    }

    public void mcuUpdateS2(){
        Log.w(TAG, "OLD API:mcuUpdateS2() => mcuUpdateS2(int upgtype)");
    }

    /**
     * The type byte travels as the only payload of address 14, command 11.
     */
    public void mcuUpdateS2(int upgtype){
        byte[] data = new byte[1];
        data[0] = (byte) upgtype;//0x01 hex  ;0x02  bin
        sendDataToMcu((byte)14, 11, data, true);
    }

    /**
     * Sets state 1 before sending, so this frame takes the direct UART path instead of the queue.
     * The payload is the last-package flag followed by the package: a 16-byte bin chunk gives 17
     * payload bytes, a length byte of 20 and a 24-byte frame.
     */
    public void mcuUpdateS3(byte[] dataArr,byte latest){
        mMcuUpdateState = 1;
        int len = dataArr.length;
        byte[] newArr = new byte[len + 1];
        newArr[0] = latest;
        System.arraycopy(dataArr, 0, newArr, 1, len);
        sendDataToMcu((byte)14, 2, newArr, true);
    }

    /**
     * The frame is sent under the state that is current at call time (1 or 7 during an update, so
     * direct), and only then is the state set to 5.
     */
    public void mcuUpdateS4(){
        sendDataToMcu((byte)14, 13, null, true);
        mMcuUpdateState = 5;
    }

    public void sendApFunc(byte func){
    }


    private boolean mIsSourcePage = false;
    public boolean isSourcePage(){
        Log.v(TAG, "isSourcePage, mIsSourcePage: " + mIsSourcePage);
        return mIsSourcePage;
    }

    /**
     * The payload is inverted from the flag: a source page sends 0x00 and any other page sends
     * 0x01. The flag is kept for isSourcePage.
     */
    public void sendCurSrcPageSts(boolean curSrcPage){
        mIsSourcePage = curSrcPage;

        byte[] data = new byte[1];
        data[0] = curSrcPage ? (byte)0x00 : (byte)0x01;
        sendDataToMcu((byte)6, 65, data, true);
    }

    /**
     * Entering sends 0x10 and leaving sends 0xF0 on address 6, command 133.
     */
    public void enterVoiceSetup(boolean enter){
        byte[] data = new byte[1];
        data[0] = enter ? (byte)0x10 : (byte)0xF0;
        sendDataToMcu((byte)6, 133, data, true);
    }

    public void sendToGps(boolean main){
    }

    public void sendUiId(byte id){
    }

    /**
     * Sends command 54 with 1 or 0 without the ACC and power check that setBackLightState applies.
     */
    public void openBackLight(boolean open, boolean force){
        Log.d(TAG, "openBackLight, open: " + open + ", force: " + force);

            byte[] data = new byte[1];
            data[0] = (byte)(open ? 0x01 : 0x00);
            sendDataToMcu((byte)6, 54, data, true);

    }

    /**
     * Only a request to switch on (state 1) is refused, and only while ACC is 2 and power is 6.
     * Any other value is truncated to a byte and sent on command 54 as given.
     */
    public void setBackLightState(int state){
        Log.d(TAG, "setBackLightState, state: " + state);

        if(state == 1 && mAccState == 2 &&  mPowerState == 6){
            Log.d(TAG, "setBackLightState, ACC_OFF & BD_POWER_OFF, can not operate backlight");
            return;
        }

        byte[] data = new byte[1];
        data[0] = (byte)(state);
        sendDataToMcu((byte)6, 54, data, true);
    }

    public boolean getBackLightState(){
        return m_isBackLight;
    }

    public void sendMuteKey(){
        byte[] data = new byte[1];
        if(1 == mMuteState){
            data[0] = 0x00;
        }else
        {
            data[0] = 0x01;
        }
    }

    /**
     * Each coordinate goes out big-endian, x first: x = 300 (0x012C) gives bytes 01 2C.
     */
    public void sendCoord(short x, short y){
        byte[] data = new byte[4];
        data[0] = (byte)(x >> 8 & 0xFF);
        data[1] = (byte)(x & 0xFF);
        data[2] = (byte)(y >> 8 & 0xFF);
        data[3] = (byte)(y & 0xFF);
        sendDataToMcu((byte)6, 82, data, true);
    }

    /**
     * Sends the reset type on address 13, command 23, then reports it to the main listener with
     * code 11. A main listener must already be registered, because this call has no null check.
     */
    public void sendReset(byte type){
        Log.e(TAG, "sendReset, type:" + type);
        byte[] data = new byte[1];
        data[0] = type;
        sendDataToMcu((byte)13, 23, data, true);
        mMainListener.onMainDataListener(11,type);
    }

    public int getMcuUpdateState(){
        return mMcuUpdateState;
    }

    /**
     * Returns -10 until the controller has reported ACC once, and then 0 or 2.
     */
    public byte getAccState(){
        byte ret = -1;
            ret = mAccState;
        Log.d(TAG, "getAccState, ret: " + ret);
        return ret;
    }

    public byte getPowerState(){
        return mPowerState;
    }

    public int getBrakeState(){
        Log.v(TAG,"***************getBrakeState:" + mBrakeState);
        return mBrakeState;
    }

    public void setBrakeState(int state) {
        mBrakeState = state;
    }

    /**
     * Sent by MSG_RESET_UART on mHandler. That message is armed 500 ms after a frame whose low
     * command byte is 98 is written, unless an address 6 command 99 frame from the controller
     * removes it first.
     */
    public void resetUart(){
        Log.e(TAG,"resetUart");
        byte[] data = new byte[1];
        data[0] = 0x01;
        sendDataToMcu((byte)6, 138, data, true);
    }

    /**
     * Stores the state and sends it on command 80. The parser also calls this to answer a
     * command-80 query and to resend the state when mode 7 arrives while the device is marked
     * absent.
     */
    public void setUsbIpodState(int state){
        Log.d(TAG, "setUsbIpodState, state: " + state);
        mUsbIpod = state;

        byte[] data = new byte[1];
        data[0] = (byte)mUsbIpod;
        sendDataToMcu((byte)6, 80, data, true);
    }

    /**
     * Maps presence to 1 or 0. With needSendToMcu false, only the stored value changes, and it
     * goes out with the next command-80 reply.
     */
    public void setUsbIpodState(boolean isExits, boolean needSendToMcu){
        Log.v(TAG, "setUsbIpodState, isExits: " + isExits + ", needSendToMcu: " + needSendToMcu);
        mUsbIpod = isExits ? 0x01 : 0x00;

        if(needSendToMcu){
            setUsbIpodState(mUsbIpod);
        }
    }

    /**
     * The status bits are ORed into the byte and foreground adds 0x02: status 1 in the foreground
     * gives 0x03, and in the background 0x01.
     */
    public void sendNaviStatus(int status,boolean isForegroud){
        byte[] data = new byte[1];
        data[0] = 0x00;
        data[0] |= status;
        data[0] |= isForegroud?0x02 : 0x00;
        sendDataToMcu((byte)13, 7, data, true);
    }

    /**
     * Reverse sends 0x02 and normal sends 0x00 on address 13, command 38.
     */
    public void sendReverseState(boolean isReverse){
        byte[] data = new byte[1];
        if(isReverse){
            data[0] = 0x02;
        }else{
            data[0] = 0x00;
        }
        sendDataToMcu((byte)13, 38, data, true);
    }

    /**
     * Sets or clears one bit of mSdUsb per device code: device 4 arriving while the mask is 0x01
     * gives 0x09. Other device codes leave the mask unchanged, but it is still sent when notifyMcu
     * is true.
     */
    public void setSdUsbState(int device, boolean isExist, boolean notifyMcu){
        Log.v(TAG, "setSdUsbState  device:" + device + " isExist:" + isExist + " notifyMcu:" + notifyMcu);
        byte sdusd = (byte)device;

        if(isExist){
            if(sdusd == 1){
                mSdUsb |= 0x01;
            }else if(sdusd == 3){
                mSdUsb |= 0x02;
            }else if(sdusd == 4){
                mSdUsb |= 0x08;
            }else if(sdusd == 5){
                mSdUsb |= 0x10;
            }
        }else{
            if(sdusd == 1) {
                mSdUsb &= ~0x01;
            }else if(sdusd == 3){
                mSdUsb &= ~0x02;

            }else if(sdusd == 4){
                mSdUsb &= ~0x08;
            }
            else if(sdusd == 5){
                mSdUsb &= ~0x10;
            }
        }

        if(notifyMcu){
            sendSdUsbStateToMcu(mSdUsb);
        }
    }

    /**
     * Sends the current mask without changing it, for example after the controller has been reset
     * or re-queried.
     */
    public void sendDeviceStateToMcu(){
        Log.d(TAG, "sendDeviceStateToMcu");
        sendSdUsbStateToMcu(mSdUsb);
    }

    public int getFuncConfig(){
        return mFuncConfig;
    }

    /**
     * Changes one bit per function code, or with 1229 replaces the whole value, then masks to 0x83
     * and sends it on command 76. From 0, function 1228 with value 1 gives 0x02. Function 1229
     * with a byte of 0xFF, sign-extended to -1, ends up as 0x83. Values other than 0 or 1 leave
     * the bit unchanged, but the value is still sent.
     */
    private void setFuncConfig(int func, int value){
        if(1227 == func){
            if(value == 0){
                mFuncConfig &= ~0x01;
            }
            else if(value == 1){
                mFuncConfig |= 0x01;
            }
        }
        else if(1228 == func){
            if(value == 0){
                mFuncConfig &= ~0x02;
            }
            else if(value == 1){
                mFuncConfig |= 0x02;
            }
        }
        else if(1230 == func){
            if(value == 0){
                mFuncConfig &= ~0x80;
            }
            else if(value == 1){
                mFuncConfig |= 0x80;
            }
        }
        else if(1229== func){
            mFuncConfig = value;
        }

        mFuncConfig &= 0x83;
        byte[] sendData = new byte[1];
        sendData[0] = (byte)mFuncConfig;
        sendDataToMcu((byte)6, 76, sendData, true);
    }

    /**
     * Same scheme for the second config byte: 1231 owns 0x01, 1221 owns 0x02 and 1220 owns 0x04.
     * The result is masked to 0x07 and sent on command 77.
     */
    private void setFuncConfig2(int func, int value){
        if(1231 == func){
            if(value == 0){
                mFuncConfig2 &= ~0x01;
            }
            else if(value == 1){
                mFuncConfig2 |= 0x01;
            }
        }
        else if(1221 == func){
            if(value == 0){
                mFuncConfig2 &= ~0x02;
            }
            else if(value == 1){
                mFuncConfig2 |= 0x02;
            }
        }
        else if(1220 == func){
            if(value == 0){
                mFuncConfig2 &= ~0x04;
            }
            else if(value == 1){
                mFuncConfig2 |= 0x04;
            }
        }

        mFuncConfig2 &= 0x7;
        byte[] sendData = new byte[1];
        sendData[0] = (byte)mFuncConfig2;
        sendDataToMcu((byte)6, 77, sendData, true);
    }

    /**
     * The common sender for the media mask: setSdUsbState, command-81 queries and source checks
     * that find a device missing all use it.
     */
    private void sendSdUsbStateToMcu(byte state){
        Log.d(TAG, "sendSdUsbStateToMcu, state: " + state);
        byte[] data = new byte[1];
        data[0] = state;
        sendDataToMcu((byte)6, 81, data, true);
    }

    public void sendGpsAudioState(boolean state){

        byte[] data = new byte[1];
        data[0] = (byte)(state ? 1 : 0);
        sendDataToMcu((byte)6, 84, data, true);
    }

    /**
     * Command 62 with no payload, so the frame is 7 bytes with length byte 3.
     */
    public void sendMcuBeep(){
        sendDataToMcu((byte)6, 62, null, true);
    }

    public void discIn(){
        Log.v(TAG, "discIn");
    }

    public void discOut(){
        Log.v(TAG, "discOut");
    }

    public void changeBtState(boolean valid){
    }

    /**
     * Foreground work mode byte from the last address 6 command 32 frame. handleAudioChannel
     * reports a channel as background (code 8) when this is 10, and as foreground otherwise.
     */
    static volatile byte mFgWorkMode = 0;
    /**
     * Converts the app source number to the controller's mode number and sends it with the high
     * bit set: source 2 maps to 4 and goes out as 0x84. Sources with no case leave bdxtsource at 0
     * and nothing is sent. Returns 1 either way.
     */
    public byte changeSource(int source){
        Log.d(TAG, "changeSource source = " + source);
        int bdxtsource = 0;
        switch (source){
            case 0:
                bdxtsource = 1;
                break;
            case 1:
                bdxtsource = 11;
                break;
            case 2:
                bdxtsource = 4;
                break;
            case 3:
                bdxtsource = 3;
                break;
            case 4:
                bdxtsource = 5;
                break;
            case 5:
                bdxtsource = 6;
                break;
            case 7:
                bdxtsource = 13;
                break;
            case 8:
                bdxtsource = 2;
                break;
            case 9:
                bdxtsource = 7;
                break;
            case 10:
                bdxtsource = 10;
                break;
            case 12:
                bdxtsource = 12;
                break;
            case 18:
                bdxtsource = 17;
                break;
            case 19:
                bdxtsource = 16;
                break;
            case 20:
                bdxtsource = 18;
                break;
            case 21:
                bdxtsource = 19;
                break;
            case 23:
                bdxtsource = 21;
                break;
            case 24:
            {
                Log.d(TAG,"changeSource SystemModeData.SOURCE_FLASH");
                bdxtsource = 23;
                break;
            }
        }
        if(bdxtsource != 0){
            byte[] data = new byte[1];
            data[0] = (byte)(0x80 | bdxtsource);
            sendDataToMcu((byte)6, 31, data, true);
        }
        return 1;
    }

    private synchronized void sendApFinished(){
            Log.v(TAG, "finishedAP");
    }

    private void sendApReset(){
        Log.v(TAG, "sendApReset");
    }

    public void sendUsbMediaType(byte type){
        Log.v(TAG, "sendUsbMediaType :" + type);
    }

    /**
     * The channel is truncated to one byte and sent on address 13, command 24.
     */
    public void audioChanel(int chanel){
        byte[] data = new byte[1];
        data[0] = (byte)chanel;
        sendDataToMcu((byte)13, 24, data, true);
    }

    /**
     * Sends the low 16 bits of the id big-endian: id 0x1234 gives bytes 12 34.
     */
    public void sendUsbMediaId(int id){
        byte[] data = new byte[2];
        data[0] = (byte)(id >> 8 & 0xFF);
        data[1] = (byte)(id & 0xFF);
        sendDataToMcu((byte)7, 9, data, true);
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1, 2, 5.
     */
    public void sendUsbMediaTime(int time){
        byte[] data = new byte[3];
        data[0] = (byte)(time / 3600);
        data[1] = (byte)(time % 3600 / 60);
        data[2] = (byte)(time % 60);
        sendDataToMcu((byte)7, 8, data, true);
    }

    /**
     * Builds one fixed frame, fills its last byte with the same two's-complement checksum as
     * sendDataToMcu, and writes it three times straight to the UART, bypassing mSendLock, the
     * queue and the update-state check.
     */
    public void uartTest(){
        byte[] test = {(byte) 0xff, (byte) 0x66, (byte) 0x03, (byte) 0x00, (byte) 0x06, (byte) 0x36,
                (byte) 0x01, (byte) 0x00};
        test[7] = (byte) (~(test[2] + test[3] + test[4] + test[5] + test[6]) + 1);

        UartCom.writeMCUData(test);
        UartCom.writeMCUData(test);
        UartCom.writeMCUData(test);

    }

    public synchronized void sendDataToMcu(byte adr,byte[] data,int len){

    }

    // Frame: FF 66 len adr cmdH cmdL data... checksum
    public void sendDataToMcu(byte adr, int cmd, byte[] data, boolean isComm){
        // All frame building goes through here under mSendLock, so concurrent callers cannot
        // interleave frames.
        synchronized (mSendLock) {
            // Seven fixed bytes: two sync bytes, length, address, two command bytes and the
            // checksum. The payload is added on top.
            int len = 7;
            if (null != data) {
                len += data.length;
            }

            byte[] sendData = new byte[len];

            sendData[0] = (byte)0xFF;
            sendData[1] = (byte)0x66;
            // The length byte counts address, both command bytes and the payload; the reader
            // rebuilds the full frame length as this value plus 4.
            sendData[2] = (byte)0x03;

            if (null != data) {
                sendData[2] += data.length;
            }

            // Only the low 16 bits of cmd are kept, and they are sent high byte first: cmd 138
            // gives 00 8A.
            cmd = cmd & 0xffff;
            sendData[3] = adr;
            sendData[4] = (byte)(cmd >> 8 & 0xFF);
            sendData[5] = (byte)(cmd & 0xFF);

            // The sum starts at the length byte and leaves out the sync bytes, matching what
            // isValidCheckSum adds up on received frames.
            byte checkSum = (byte) (sendData[2] + sendData[3] + sendData[4] + sendData[5]);
            int i = 0;
            if (null != data) for (; i < data.length; i++) {
                sendData[6 + i] = data[i];
                checkSum += data[i];
                if(i >= 191){
                    break;
                }
            }

            // Two's complement of the byte sum, so all bytes from the length byte to the checksum
            // add to zero mod 256. For address 6, command 38, payload 01: 04+06+00+26+01 = 0x31,
            // so the checksum is 0xCF. When the loop runs to its end, i equals data.length and
            // this lands in the last slot.
            sendData[6 + i] = (byte)(~checkSum + 1);

            // while updating, only update frames are written, directly to the port
            if(mMcuUpdateState == 1 || mMcuUpdateState == 7){
                if(sendData[3] == 14){
                    // Cancels the pending UART reset check and the pending heartbeat. The
                    // heartbeat is re-posted only from its own handler, so removing it here ends
                    // that chain.
                    mHandler.removeMessages(MSG_RESET_UART);
                    mSendHandler.removeMessages(MSG_HEART_BEAT);
                    if(DBG) {
                        printdata(sendData, sendData.length, "app2mcu");
                    }
                    UartCom.writeMCUData(sendData);
                }

            }else{
                // Outside an update, frames go to the queue or send handler, and their order
                // matches the order in which callers got mSendLock.
                writeToPort(sendData);
            }
        }
    }

    /**
     * Maps app-level function codes to controller address and command pairs. Some codes rebuild
     * the payload, and the rest pass it unchanged. Codes that are not listed send nothing, and
     * most cases read data[0] without a null check.
     */
    public void sendDataToMcu(int func, byte[] data){

        byte[] sendData = null;
        switch (func){

            // data[0] of 1, 2 or 3 maps to 0x00, 0x03 or 0x04. Any other value leaves the new byte
            // at 0.
            case 601:{
                sendData = new byte[1];
                if(data[0] == 1){
                    sendData[0] = (byte)0x00;
                }
                else if(data[0] == 2){
                    sendData[0] = (byte)0x03;
                }
                else if(data[0] == 3){
                    sendData[0] = (byte)0x04;
                }
                sendDataToMcu((byte)8, 2, sendData, true);
                break;
            }

            // data[1] chooses the branch. With 0, data[0] == 1 gives 0x0E, and otherwise the
            // Bluetooth link state from HkMain picks 0x04 (connected) or 0x00. Values 4, 5 and 6
            // give 0x09, 0x07 and 0x08. Anything else sends 0.
            case 602:{

                sendData = new byte[1];
                if(data[1] == 0){
                    if(data[0] == 1){
                        sendData[0] = (byte)0x0E;
                    }
                    else{
                        if(HkMain.getInstance() != null && HkMain.getInstance().btIsConnected()){
                            sendData[0] = (byte)0x04;
                        }
                        else{
                            sendData[0] = (byte)0x00;
                        }
                    }
                }
                else if(data[1] == 4){
                    sendData[0] = (byte)0x09;
                }
                else if(data[1] == 5){
                    sendData[0] = (byte)0x07;
                }
                else if(data[1] == 6){
                    sendData[0] = (byte)0x08;
                }

                sendDataToMcu((byte)8, 2, sendData, true);

                break;
            }

            // Keeps a private copy of the payload, so function 604 can resend it after the
            // caller's array has changed.
            case 603:
                mBtDevName = new byte[data.length];
                System.arraycopy(data, 0, mBtDevName, 0, data.length);
                sendDataToMcu((byte)8, 17, data, true);
                break;
            // Sub-code 3 sends 0x02 followed by the stored copy from 603. If no copy exists,
            // sendData stays null and a frame with no payload is sent. Every other sub-code sends
            // three zero bytes.
            case 604:
                if(data[0] == 3){
                    if(mBtDevName != null){
                        sendData = new byte[mBtDevName.length + 1];
                        sendData[0] = 0x02;
                        System.arraycopy(mBtDevName, 0, sendData, 1, mBtDevName.length);
                    }
                }else{
                    sendData = new byte[3];
                    if(data[0] == 0){
                        sendData[0] = 0x00;
                    }else if(data[0] == 1){
                        sendData[0] = 0x00;
                    }
                    sendData[1] = (byte)0x00;
                    sendData[2] = (byte)0x00;

                }
                sendDataToMcu((byte)8, 19, sendData, true);
                break;
            case 605:
                sendDataToMcu((byte)8, 30, data, true);

                break;
            case 606:
                sendDataToMcu((byte)8, 31, data, true);
                break;
            case 618:
                sendDataToMcu((byte)8, 80, data, true);
                break;
            case 619:
                sendDataToMcu((byte)8, 81, data, true);
                break;
            case 621:
                sendDataToMcu((byte)8, 2, data, true);
                break;
            case 627:
                sendDataToMcu((byte)8, 8, data, true);
                break;
            case 628:
                setBtEnable(data[0]);
                break;
            case 629:
                sendDataToMcu((byte)8, 92, data, true);
                break;
            case 630:
                sendDataToMcu((byte)8, 93, data, true);
                break;
            case 631:
                sendDataToMcu((byte)8, 94, data, true);
                break;
            case 632:
                sendDataToMcu((byte)8, 89, data, true);
                break;
            case 633:
                sendDataToMcu((byte)8, 86, data, true);
                break;
            case 634:
                sendDataToMcu((byte)8, 84, data, true);
                break;
            case 635:
                sendDataToMcu((byte)8, 85, data, true);
                break;
            case 636:
                sendDataToMcu((byte)8, 83, data, true);
                break;
            case 901:
                sendDataToMcu((byte)7, 1, data, true);
                break;
            case 902:
                sendDataToMcu((byte)7, 8, data, true);
                break;
            case 903:
                sendDataToMcu((byte)7, 9, data, true);
                break;
            // Cases 904 to 906 share command 10 and differ only in a prefix byte (0, 1 or 2) put
            // before the caller's payload; a null payload sends the prefix alone.
            case 904:
                if(data != null){
                    sendData = new byte[data.length + 1];
                    sendData[0] = 0x00;
                    System.arraycopy(data, 0, sendData, 1, data.length);
                }else{
                    sendData = new byte[1];
                    sendData[0] = 0x00;
                }
                sendDataToMcu((byte)7, 10, sendData, true);
                break;
            case 905:
                if(data != null){
                    sendData = new byte[data.length + 1];
                    sendData[0] = 0x01;
                    System.arraycopy(data, 0, sendData, 1, data.length);
                }else{
                    sendData = new byte[1];
                    sendData[0] = 0x01;
                }
                sendDataToMcu((byte)7, 10, sendData, true);
                break;
            case 906:
                if(data != null){
                    sendData = new byte[data.length + 1];
                    sendData[0] = 0x02;
                    System.arraycopy(data, 0, sendData, 1, data.length);
                }else{
                    sendData = new byte[1];
                    sendData[0] = 0x02;
                }
                sendDataToMcu((byte)7, 10, sendData, true);
                break;
            case 921:
                sendDataToMcu((byte)7, 2, data, true);
                break;

            // Codes 1201 to 1207 map in order to reset types 0 to 6, and each one also notifies
            // the main listener through sendReset.
            case 1201:
                sendReset((byte)0);
                break;
            case 1202:
                sendReset((byte)1);
                break;
            case 1203:
                sendReset((byte)2);
                break;
            case 1204:
                sendReset((byte)3);
                break;
            case 1205:
                sendReset((byte)4);
                break;
            case 1206:
                sendReset((byte)5);
                break;
            case 1207:
                sendReset((byte)6);
                break;
            // Sends three bytes: two fixed leading bytes and the caller's value.
            case 1209:
                sendData = new byte[3];
                sendData[0] = (byte)0x02;
                sendData[1] = (byte)0x01;
                sendData[2] = data[0];
                sendDataToMcu((byte)6, 56, sendData, true);
                break;
            case 1210:
                sendDataToMcu((byte)6, 69, null, true);
                break;
            // Starts the file-based update with data[0] as the type (1 for hex, 2 for bin), the
            // same entry the controller's own update request uses.
            case 1211:
                enterMcuUpdate(data[0]);
                break;
            case 1214:
                sendMcuBeep();
                break;
            case 1215:
                Log.v(TAG, "SETUP_TFT_ON_OFF, operate backlight");
                setBackLightState(data[0]);
                break;
            case 1217:
                sendDataToMcu((byte)6, 98, data, false);
                break;
            case 1219:
                sendData = new byte[1];
                sendData[0] = data[0];
                sendDataToMcu((byte)13, 52, sendData, true);
                break;

            // These codes share one config byte, so setFuncConfig2 changes only the bit for the
            // given code and sends the whole byte.
            case 1220:
            case 1221:
            case 1231:
                setFuncConfig2(func, data[0]);
                break;
            case 1227:
            case 1228:
            case 1229:
            case 1230:
                setFuncConfig(func, data[0]);
                break;

            case 1233:
                sendDataToMcu((byte)6, 94, data, false);
                break;
            case 1234:
                sendDataToMcu((byte)6, 93, data, false);
                break;
            case 1236:
                sendData = new byte[1];
                sendData[0] = data[0];
                sendDataToMcu((byte)13, 75, sendData, true);
                break;
            case 1237:
                sendDataToMcu((byte)6, 53, data, false);
                break;
            case 1611:
            case 1612:
                sendDataToMcu((byte)13, 51, data, true);
                break;
        }
    }
    //发送
    public void SendDataToMcu(byte[] data){
        synchronized (mSendLock){
            writeToPort(data);
        }
    }
    /**
     * The queue path locks on McuMode.class on top of mSendLock, which every caller shown here
     * already holds.
     */
    private void writeToPort(byte[] data){
        if (mUseExecutor) {
            synchronized (McuMode.class) {
                mCmdWaitSend.add(data);
            }
        } else {
            // On the handler path, frames are silently dropped while mSendHandler is still null,
            // before SendThread has prepared its looper.
            if (mSendHandler != null) {
                Message msg = mSendHandler.obtainMessage();
                msg.what = MSG_WRITE_TO_PORT;
                msg.obj  = data;
                mSendHandler.sendMessageDelayed(msg, 25);
            }
        }
    }

    /**
     * Logs the first len bytes as two-digit upper-case hex after a label: bytes FF 0A with label x
     * give "[x(2)] FF 0A ". A len beyond the array only logs a warning.
     */
    public static void printdata(byte[] data, int len, String showch){

        if(len > data.length){
            Log.w(TAG, "len > data.length");
            return;
        }
        String result = "[" + showch + "(" + len +")] ";
        for(int i = 0; i < len; i++){
            String  hex = Integer.toHexString(data[i] & 0xFF);
            if(1 == hex.length()){
                hex = "0" + hex;
            }
            result += hex.toUpperCase() + " ";
        }
        Log.v(TAG, result);
    }

    /**
     * One parsed frame: address byte as type, the two command bytes joined into an unsigned 16-bit
     * number, and the payload without header or checksum.
     */
    class msgFormat{
        byte msgType = 0x00;
        int msgCmd = 0x00;
        byte[] msgPara = null;

        public void setType(byte msgtype){
            msgType = msgtype;
        }

        public byte getType(){
            return msgType;
        }

        /**
         * Each byte is masked before the shift, so 00 80 gives 128 and not -128.
         */
        public void setCmd(byte cmdh, byte cmdl){
            msgCmd = ((cmdh & 0xFF)<< 8) + (cmdl & 0xFF);
        }

        public int getCmd(){
            return msgCmd;
        }

        /**
         * Copies len bytes from startpos. In test mode the target is a fixed 200-byte array
         * instead of exactly len bytes. A null message, or a start past its end, leaves msgPara
         * unchanged.
         */
        public void setPara(byte[] msg, int startpos, int len){
            if(null != msg && msg.length > startpos){
                if(mIsTestMode){
                    msgPara = new byte[200];
                }
                else {
                    msgPara = new byte[len];
                }
                System.arraycopy(msg, startpos, msgPara, 0, len);
            }
        }

        public void setTestPara(){
            msgPara = new byte[200];
        }


        public byte[] getPara(){
            return msgPara;
        }
    }

    /**
     * Returns null for fewer than 6 bytes. The payload is everything between index 6 and the
     * checksum (length minus 7 bytes), so a 7-byte frame yields an empty array, and a 6-byte frame
     * keeps a null payload unless test mode supplies one.
     */
    public msgFormat getFromMcu(byte[] msg){
        if(msg.length < 6){
            return null;
        }
        msgFormat msgfor = new msgFormat();
        byte len = msg[2];
        msgfor.setType(msg[3]);
        msgfor.setCmd(msg[4], msg[5]);
        if(msg.length > 6){
            msgfor.setPara(msg, 6, msg.length - 7);
        }
        else{
            if(mIsTestMode && msg[3] != (byte)0xF0) {
                msgfor.setTestPara();
            }
        }
        // Address 0x15 frames and address 0x06 frames whose low command byte is 0x70 are left out
        // of the log.
        if(msg[3] != 0x15 && !(msg[3] == 0x06 && msg[5] == (byte)0x70) ){
            printdata(msg, msg.length, "mcu2app");
        }
        return msgfor;
    }

    /**
     * The raw frame goes to the main listener before any parsing, even when getFromMcu later
     * rejects it. In test mode the listener gets a copy padded to 256 bytes.
     */
    private void analysisDataFromMcu(byte[] mcuData){
        if(mMainListener != null) {
            if(mIsTestMode) {
                byte[] testData = new byte[256];
                System.arraycopy(mcuData, 0, testData, 0, mcuData.length);
                mMainListener.onReceiveToJsbdApp(testData);
            }
            else {
                mMainListener.onReceiveToJsbdApp(mcuData);
            }
        }

        msgFormat msg = getFromMcu(mcuData);

        if(null != msg){

            byte type = msg.getType();
            int cmd = msg.getCmd();
            byte[] arrData = msg.getPara();
            switch (type){
                // As a signed byte, -16 is address 0xF0. Command 128 with a first byte of 1 turns
                // test mode on, and any other first byte turns it off.
                case -16:{
                    if(cmd == 128 && arrData.length > 0){
                        mIsTestMode = (arrData[0] == 1);
                    }
                    break;
                }

                case 1:
                    if(null != mRadioMode){
                        mRadioMode.analysisFromMcu(cmd, arrData);
                    }
                    break;

                case 6:
                    switch (cmd){
                        case 2:
                        case 4:
                        case 12:
                        case 16:
                        case 18:
                        case 22:
                        case 23:
                        case 28:
                        case 59:
                        case 96:
                        case 129:
                        case 130:
                        case 131:
                        case 132:
                        case 136:
                        case 137:
                            if(null != mEqMode){
                                mEqMode.analysisFromMcu(cmd, arrData);
                            }
                            break;
                        case 26:
                            // Bit 5 is mute and bit 6 is power. 0x60 gives mute 1 and power 1, so
                            // power state 5; 0x20 gives mute 1 and power state 6. Frames whose
                            // payload is not exactly one byte are ignored.
                            if(1 == arrData.length){
                                int mutestate = (arrData[0] & 0x20) >> 5;
                                int power = (arrData[0] & 0x40) >> 6;
                                if(null != mEqMode){
                                    mEqMode.isMute(1 == mutestate);
                                }
                                Log.d(TAG, "mutestate: " + mutestate);


                                byte powerState = -1;
                                if(power == 1){
                                    powerState = 5;
                                }else{
                                    powerState = 6;
                                }

                                Log.d(TAG, "111 power state: " + power);

                                if(null != mMainListener){
                                    mMainListener.onMainDataListener(4, mutestate);
                                    // A power change is reported once as listener code 9, and both
                                    // fields are updated together so the next identical frame
                                    // takes the other branch.
                                    if(mLastPowerState != powerState){ //powerchange
                                        Log.v(TAG, "222 power state: " + power);
                                        mPowerState = powerState;
                                        mLastPowerState = powerState;
                                        mMainListener.onMainDataListener(9, powerState);
                                    }
                                    else{ //power state not change
                                        Log.v(TAG, "333 power state: " + power);
                                        // While ACC is 0 and power stays at 6, each repeat frame
                                        // restarts an 800 ms timer, so the listener gets one
                                        // code-9 report about 800 ms after the last repeat and not
                                        // one per frame.
                                        if(mAccState == 0 &&  mLastPowerState == 6){
                                            mHandler.removeMessages(MSG_SEND_POWER_INFO);
                                            mHandler.sendEmptyMessageDelayed(MSG_SEND_POWER_INFO, 800);
                                        }
                                    }
                                }
                                if(null != mEqMode){
                                    mEqMode.analysisFromMcu(cmd, arrData);
                                }
                            }
                            break;
                        // Builds "a.bc" from the first three bytes in decimal, skips the fourth,
                        // and decodes the rest as text: payload 1, 2, 3, 0 followed by the bytes
                        // of "X" gives "1.23 X". Payloads of four bytes or fewer are ignored.
                        case 30:{
                            int len = arrData.length;
                            if(len > 4){
                                String ver = Byte.toString(arrData[0]) + "." + Byte.toString(arrData[1]) + Byte.toString(arrData[2]);
                                byte[] arrVer = new byte[len - 4];
                                System.arraycopy(arrData, 4, arrVer, 0, len - 4);
                                String str = new String(arrVer);
                                ver = ver + " " + str;
                                Log.v(TAG, "ver:" + ver);
                                Configs.setMcuVer(ver);
                            }
                            break;
                        }
                        // Echoes the foreground mode back on command 31 without the 0x80 flag that
                        // changeSource adds, then works out the reported source. Payloads other
                        // than three bytes are ignored.
                        case 32:
                            if (3 == arrData.length) {
                                mFgWorkMode = arrData[0];
                                Log.d(TAG, "receive: FgMode = " + arrData[0] + ", bgMode1 = " + arrData[1] + ", bgMode2 = " + arrData[2]);

                                byte[] source = new byte[1];
                                source[0] = arrData[0];
                                sendDataToMcu((byte)6, 31, source, true);

                                boolean mcuDo = true;
                                long delayed = 50;
                                // mcuDo is fixed to true, so the frame is handled at once by
                                // handleModeInfo and the 50 ms MSG_SWITCH_MODE route is not used;
                                // the receive time is still recorded.
                                if (!mcuDo && (System.currentTimeMillis() - mReceiveModeTime < delayed)) {
                                    mHandler.removeMessages(MSG_SWITCH_MODE);
                                }

                                mReceiveModeTime = System.currentTimeMillis();

                                Message message = mHandler.obtainMessage();
                                message.what = MSG_SWITCH_MODE;
                                message.arg1 = arrData[1];
                                message.arg2 = arrData[2];
                                if(!mcuDo) {
                                    mHandler.sendMessageDelayed(message, delayed);
                                }
                                else{
                                    handleModeInfo(arrData);
                                }

                            }
                            break;
                        case 34:
                        {
                            if(2 == arrData.length && null != mMainListener){
                                // If bit 7 of the first byte is set, ACC is 0, otherwise 2. A
                                // change goes out as listener code 2, and the whole frame is
                                // always forwarded afterwards. It needs exactly two bytes and a
                                // registered listener.
                                byte accState = 1 == ((arrData[0] & 0x80) >> 7) ? (byte)0 : (byte)2;
                                if(mAccState != accState){
                                    mAccState = accState;
                                    Log.d(TAG, "acc state changed, mAccState: " + mAccState);
                                    mMainListener.onMainDataListener(2, mAccState);
                                }

                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                        }
                        case 36:
                            if(null != mSettingIF){
                                mSettingIF.analysisSteerData(arrData);
                            }
                            break;
                        // Answers the controller's init query with 1 once initFinish has run,
                        // otherwise 2, using the same command 38 that initFinish sends.
                        case 37:{
                            byte[] init = new byte[1];
                            init[0] = mInitEnd ? (byte)0x01 : (byte)0x02;
                            sendDataToMcu((byte)6, 38, init, true);

                            if(init[0] == 1){
                                Log.v(TAG, "McuData.CMD_SETUP_INITSTATUS finished.");
                                initOK = true;
                            }
                            break;
                        }
                        case 47:
                        case 48:
                        case 73:
                        case 75:
                        case 85:
                        case 86:
                        case 92:
                        case 93:
                        case 112:
                            if(null != mMainListener){
                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                        case 50:
                            if(null != mMainListener){
                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                        case 53:{
                            if(null != mSettingIF){
                                mSettingIF.setBackLightAutoMode(arrData[0]);
                            }
                            break;
                        }
                        case 55:{
                            // Stores whether the first byte is 1 for getBackLightState, then
                            // forwards the frame.
                            m_isBackLight = (1 == arrData[0]);
                            if(null != mMainListener){
                                mMainListener.analysisFromMcu(6, cmd, arrData);
                            }

                            break;
                        }
                        case 57: {
                            if (null != mSettingIF) {
                                // Passes the second payload byte as the level, so the payload must
                                // be at least two bytes long.
                                mSettingIF.setBacklinghtLevel(arrData[1]);
                            }
                            break;
                        }
                        case 63:
                        case 66:
                        case 67:
                        case 87:
                        case 95:
                        {
                            if(null != mMainListener){
                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                        }
                        case 65:
                        {
                            Log.v(TAG, "CMD_SETUP_QUERYUI, arrData[0]: " + arrData[0]);
                            break;
                        }
                        // The controller's value replaces the local copy, so later setFuncConfig
                        // calls change bits starting from what the controller reported.
                        case 76:
                            mFuncConfig = arrData[0] & 0xFF;
                            if(null != mMainListener){
                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                        case 77:
                            mFuncConfig2 = arrData[0] & 0xFF;
                            if(null != mMainListener){
                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                        // Commands 80 and 81 are queries, and each one is answered by resending
                        // the stored iPod flag or media mask.
                        case 80:
                            setUsbIpodState(mUsbIpod);
                            break;
                        case 81:
                            sendSdUsbStateToMcu(mSdUsb);
                            break;
                        // This reply cancels the reset that was armed 500 ms after a command-98
                        // frame was written, so resetUart runs only when this frame fails to
                        // arrive in time.
                        case 99:
                            mHandler.removeMessages(MSG_RESET_UART);
                            if(1 == arrData.length){
                                switch (arrData[0] & 0x00){
                                    case 0x00:
                                        break;
                                }
                            }
                            break;
                        case 128:
                            if(1 == arrData.length){
                                // A first byte of 1 becomes -1 and anything else 0. A change is
                                // reported with the same listener code 2 as ACC, so the listener
                                // sees -1 alongside 0 and 2.
                                byte firstPower = (arrData[0] & 0xFF) == 1 ? (byte)-1 : (byte)0;
                                if(mFirstPower != firstPower){
                                    mFirstPower = firstPower;
                                    Log.d(TAG, "McuData.ACC_POWER_FIRST,mFirstPower: " + mFirstPower);
                                    if(null != mMainListener){
                                        mMainListener.onMainDataListener(2, mFirstPower);
                                    }
                                }
                            }
                            break;
                    }

                    break;
                case 7:
                    if(null != mMainListener){
                        mMainListener.analysisFromMcu(7, cmd, arrData);
                    }
                    break;
                case 8:
                    if(null != mMainListener){
                        mMainListener.analysisFromMcu(8, cmd, arrData);
                    }
                    break;
                case 12:{
                    switch (cmd){
                        // The first byte is the key state and the second the key code. State 3
                        // goes out as listener code 7 and state 2 as code 12, while other states
                        // are logged and dropped.
                        case 1:{
                            int keyState = arrData[0] & 0xFF;
                            int keyCode = arrData[1] & 0xFF;
                            if(3 != keyState && 2 != keyState){
                                Log.w(TAG, "CMDTYPE_KEY, keyState: " + keyState);
                                break;
                            }
                            if(mMainListener != null){
                                Log.v(TAG, "CMDTYPE_KEY, keyState: " + keyState + ", keyCode: " + keyCode);
                                if(3 == keyState){
                                    mMainListener.onMainDataListener(7, keyCode);
                                }
                                else if(2 == keyState){
                                    mMainListener.onMainDataListener(12, keyCode);
                                }
                            }
                            else{
                                Log.w(TAG, "CMDTYPE_KEY, mMainListener is null");
                            }
                            break;
                        }
                    }
                    break;
                }
                case 13:{
                    switch (cmd){
                        case 5:
                        case 7:
                        case 26:
                        case 43:
                        case 45:
                        case 46:
                        case 49:
                        case 51:
                        case 52:
                            if(null != mMainListener){
                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                        // Audio channel frames are turned into sources only while
                        // mIsSwitchWorkMode is false; otherwise the work-mode frames on address 6
                        // command 32 decide the source.
                        case 24:
                            if(1 == arrData.length && !mIsSwitchWorkMode){
                                int audioChannel = arrData[0] & 0xFF;
                                handleAudioChannel(audioChannel);
                            }
                            break;
                        case 48:
                            if(2 == arrData.length && null != mMainListener){
                                mMainListener.analysisFromMcu(type, cmd, arrData);
                            }
                            break;
                    }
                    break;
                }
                case 14:{
                    switch (cmd){
                        // Reply 2 sends the next package and 3 resends the last one. 4 and 5 reset
                        // the index, set the state to 4 or 5, and report (1, 2) or (1, 1) through
                        // a listener that must be registered.
                        case 3:
                            if(arrData[0] == 2){
                                sendUpdateToMcu(false);
                            }else if(arrData[0] == 3){
                                sendUpdateToMcu(true); //resend
                            }else if(arrData[0] == 4){
                                mCurPackageIndex = 0;
                                mMcuUpdateState = 4;
                                mMainListener.onMainDataListener(1, 2);
                            }else if(arrData[0] == 5){
                                mCurPackageIndex = 0;
                                mMcuUpdateState = 5;
                                mMainListener.onMainDataListener(1, 1);
                            }
                            break;
                        case 12:
                            mMcuUpdateState = 7;
                            if(null != mMainListener){
                                mMainListener.onMainDataListener(1, mMcuUpdateState);
                            }
                            break;
                        // The controller can start an update itself. Types 1 and 2 go to the same
                        // enterMcuUpdate as app function 1211, and other types are only logged.
                        case 22:
                            Log.v(TAG, "CMD_UPGRADE_REQUEST, type: " + arrData[0]);
                            if(arrData[0] == 1){         //update Hex Type
                                enterMcuUpdate(1);
                            }
                            else if(arrData[0] == 2){ //update Bin Type
                                enterMcuUpdate(2);
                            }
                            break;
                    }
                    break;
                }
                case 17:
                    if(null != mMainListener){
                        mMainListener.analysisFromMcu(17, cmd, arrData);
                    }
                    break;
                // Forwards a copy of the whole frame, header and checksum included, not just the
                // parsed payload.
                case 21:
                    if(null != mMainListener && null != arrData){
                        byte[] gyData = new byte[mcuData.length];
                        System.arraycopy(mcuData, 0, gyData, 0, mcuData.length);
                        mMainListener.onReceiveGyroscope(gyData);
                    }
                    break;
                default:
                    break;
            }
        }
        else{
            Log.e(TAG, "error!! length < 6");
        }
    }

    Thread mReadThread = null;

    /**
     * Every call starts a fresh reader with empty reassembly buffers, so bytes held from a
     * previous reader are lost. setSleepState relies on this when it restarts reading.
     */
    private void createMcuThread(){
        mReadThread = new Thread(new Runnable() {
            private int iLen = 0;
            private int iBufLen	= 0;
            private byte[] bArrData = new byte[BUFFER_LENGTH];
            private byte[] tempData = new byte[2048];

            // Appends the last read to tempData, drops leading bytes until an FF 66 pair starts
            // the buffer, then cuts out whole frames, each the length byte plus 4 long. Partial
            // frames stay buffered for the next read. Example: with 07 FF 66 04 06 00 26 01 CF
            // buffered, the stray 07 is removed, datalen is 8, and that frame is checked and sent
            // to the parse thread, leaving nothing behind.
            private void getmcudata() {
                // Bytes past the 2048-byte limit are dropped from this read, not kept for later.
                if(iLen + iBufLen > 2048){
                    iLen = 2048 - iBufLen;//防溢出
                }

                try
                {
                    System.arraycopy(bArrData, 0, tempData, iBufLen, iLen);//数据copy到缓存
                    iBufLen += iLen;
                    if(iBufLen < 4) return;
                    if(!(tempData[0]==(byte)0xff && tempData[1]==(byte)0x66)){//前两个字节不为FF 66 截取FF 66开头
                        int i = 0;
                        boolean flagfound = true;
                        // Scans pairs until FF 66 is found. Reaching the last byte means no pair
                        // exists in the buffer.
                        while(!(tempData[i]==(byte)0xff && tempData[i+1]==(byte)0x66 ) ){
                            i++;
                            if(i ==  iBufLen - 1){
                                flagfound = false;
                                break;
                            }
                        }
                        if(flagfound){
                            System.arraycopy(tempData, i, tempData, 0, iBufLen - i);	//data move
                            iBufLen -= i;
                        }
                        else if(tempData[iBufLen - 1] == (byte)0xff){
                            tempData[0] = (byte)0xff;
                            iBufLen = 1;
                        }
                        else{
                            iBufLen = 0;
                        }
                        if(iBufLen < 4) return;
                    }

                    while(true){

                        if(!(tempData[0]==(byte)0xff && tempData[1]==(byte)0x66)){
                            break;
                        }

                        // The length byte counts address, command and payload, so 4 more bytes
                        // (sync pair, length and checksum) give the frame size: a length byte of 4
                        // means an 8-byte frame.
                        int datalen = ((tempData[2] & 0xFF) + 4);
                        // The frame is still incomplete; it stays at the front of the buffer until
                        // a later read completes it.
                        if(datalen > iBufLen) break;
                        byte[] mcumsg = new byte[datalen];
                        System.arraycopy(tempData, 0, mcumsg, 0, datalen);

                        // A frame with a bad checksum is logged and still removed from the buffer,
                        // so it cannot block the frames behind it.
                        if(isValidCheckSum(mcumsg)){
                            if(mParseHandler != null)
                            {
                                Message msg = mParseHandler.obtainMessage();
                                msg.what = MSG_PARSE_DATA;
                                msg.obj = mcumsg;
                                mParseHandler.sendMessage(msg);
                            }
                            else {
                                Log.w(TAG, "mParseHandler is null!!!");
                            }
                        }
                        else {
                            Log.e(TAG, "a bad check sum");
                            printdata(mcumsg, mcumsg.length, "badCheckSum");
                        }
                        // Shifts the rest to the front so the next frame starts at index 0. If the
                        // rest no longer starts with FF 66, the loop stops and the resync at the
                        // top handles it on the next read.
                        System.arraycopy(tempData, datalen, tempData, 0, iBufLen - datalen);
                        iBufLen -= datalen;

                        if(iBufLen < 4) break;
                    }

                }catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "getmcudata error");
                    e.printStackTrace();
                }

            }


            @Override
            public void run() {
                Log.d(TAG, "createMcuThread");

                //Open MCU serial
                boolean openSuccess = false;
                byte comState = 0;
                // Retries the open every 200 ms until UartCom reports 1 or 3. An interrupt during
                // the wait ends the thread without reading.
                while(!Thread.interrupted() && !openSuccess){
                    Log.i(TAG, "createMcuThread openMCU");
                    comState = UartCom.openMCU(mcuComName, mcuBaudRata);
                    if(comState == 1 || comState == 3){
                        openSuccess = true;
                        break;
                    }else{
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                if(!openSuccess) return;

                // Polls every 10 ms. Sleep mode or an interrupt ends the loop, and an interrupt
                // during the pause also closes the port.
                while(!mIsSleep && !Thread.interrupted()){

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UartCom.closeMCU();
                        Log.i(TAG, "createMcuThread, break");
                        break;
                    }

                    // The read can return up to the 1024-byte bArrData. Only a positive count is
                    // fed to the reassembler, but in test mode the raw buffer is broadcast on
                    // every pass.
                    iLen = UartCom.readMCUData(bArrData);

                    if(mIsTestMode){
                        sendTestBroadcast(bArrData, iLen);
                    }

                    if(iLen > 0) {
                        getmcudata();
                    }
                }
                Log.i(TAG, "createMcuThread, thread run end");
            }
        });

        // Runs at maximum priority, so the 10 ms poll keeps pace with the port under load.
        mReadThread.setPriority(Thread.MAX_PRIORITY);
        mReadThread.start();
    }
    int mCnt = 0;
    Handler mHandler;

    private void createStatusThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!Thread.interrupted()){
                }
            }
        }).start();
    }

    /**
     * Looper thread for mHandler, which handles mode switches, power reports and the UART reset
     * timer away from the reader and parser threads.
     */
    public class McuThread extends HandlerThread
    {
        public McuThread(String name) {
            super(name);
        }

        //在子线程中创建Handler,用于处理消息
        @Override
        protected void onLooperPrepared() {
            mHandler = new McuHandler(getLooper());
        }
    }

    public class McuHandler extends Handler
    {
        public McuHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the McuThread looper, so timers armed from the parser or writer fire here.
         */
        public void handleMessage(Message msg){
            switch (msg.what){
            // Rebuilds the three-byte mode payload from the stored foreground mode and the two
            // background bytes carried in arg1 and arg2.
            case MSG_SWITCH_MODE:
            {
                byte[] data = new byte[3];
                data[0] = mFgWorkMode;
                data[1] = (byte) msg.arg1;
                data[2] = (byte) msg.arg2;
                handleModeInfo(data);
                break;
            }
                case MSG_POWER_INFO:{
                    mMainListener.onMainDataListener(9, msg.arg1);
                    break;
                }
                // Reports power only if it is still 6 when the timer fires, so a switch to 5 in
                // the meantime cancels the late report.
                case MSG_SEND_POWER_INFO:
                    if(mPowerState == 6){
                        mMainListener.onMainDataListener(9, mPowerState);
                    }
                    break;
                // Same write logic as SendHandler, for a MSG_WRITE_TO_PORT message that reaches
                // this handler.
                case MSG_WRITE_TO_PORT: {
                    byte[] data;
                    data = (byte[])msg.obj;
                    if(data == null){
                        Log.v(TAG, "333 MSG_WRITE_TO_PORT, error, data is null");
                    }

                    if(data != null && data.length > 6){
                        if(DBG) {
                            printdata(data, data.length, "app2mcu");
                        }
                        UartCom.writeMCUData(data);
                        if(data[5] == 98){
                            mHandler.removeMessages(MSG_RESET_UART);
                            mHandler.sendEmptyMessageDelayed(MSG_RESET_UART, 500);
                        }
                    }
                    break;
                }
                case MSG_RESET_UART:{
                    resetUart();
                    break;
                }
            }
        }
    }

    /**
     * Adds every byte from the length byte up to the checksum, negates the total and compares it
     * with the last byte. For FF 66 04 06 00 26 01 CF the sum is 0x31, its negation is 0xCF, and
     * the frame passes.
     */
    private boolean isValidCheckSum(byte[] data){
        byte checkSum = 0;
        for(int i = 2; i < data.length - 1; i++){
            checkSum += data[i];
        }
        checkSum = (byte)(~checkSum + 1);
        if(checkSum == data[data.length -1]){
            return true;
        }else
        {
            return false;
        }
    }


    /**
     * Resets the state to 0 and reports (1, 3) before searching. Only when the file is found and
     * split into at least one package does it send step one. A read failure reports (1, 4), and a
     * missing file is reported inside checkMcuUpdateFile.
     */
    public void enterMcuUpdate(int type){ //type: 1:hex type, 2:bin type

        mMcuUpdateState = 0;
        if(null != mMainListener){
            mMainListener.onMainDataListener(1, 3);
        }
        if(checkMcuUpdateFile(type) == true){
            if(readMcuUpdateFile() == true){
                mcuUpdateS1(type);
            }
            else{
                if(mMainListener != null){
                    mMainListener.onMainDataListener(1, 4);
                }
            }
        }
        else{
            Log.e(TAG, "enterMcuUpdate, not find update file");
        }
    }

    /**
     * With preIndex the index steps back to the package just sent and resends it: after package 0
     * the index is 1, a resend sends 0 again and returns it to 1. The last package is flagged 1
     * and the others 0. Progress goes to the listener as code 1213 with a 1-based count. An index
     * out of range sends nothing.
     */
    private void sendUpdateToMcu(boolean preIndex){
        if(preIndex == true){
            mCurPackageIndex--;
        }
        if(mCurPackageIndex >= 0 && mCurPackageIndex < mUpdateList.size()){
            byte[] buffer = mUpdateList.get(mCurPackageIndex);
            if(mCurPackageIndex == mUpdateList.size() - 1 ) { //last package
                mcuUpdateS3(buffer, (byte) 1);
            }
            else
            {
                mcuUpdateS3(buffer, (byte) 0);
            }
            Log.d(TAG,"sendUpdateToMcu, Index : " + mCurPackageIndex + ", total: " + mUpdateList.size());
            if(mMainListener != null){
                mMainListener.onMainDataListener(1213, mCurPackageIndex + 1);
            }
            mCurPackageIndex++;
        }
    }
    /**
     * Picks the file name from the type, then tries the four USB mounts and the two SD mounts in
     * that order, returning on the first readable file and leaving its path in mMcuBinPath. If
     * none is found, the path is cleared and (1, 4) is reported.
     */
    private boolean checkMcuUpdateFile(int type){
        Log.d(TAG, "checkMcuUpdateFile, type: " + type);
        String name = "";
        if(type == 1) //hex type
        {
            name = MCU_HEX_NAME;
        }
        else if(type == 2) //bin type
        {
            name = MCU_BIN_NAME;
        }
        Log.d(TAG, "checkMcuUpdateFile, name: " + name);
        if(name != ""){
            if (isFileExist(USB1_PATH)) {
                mMcuBinPath = USB1_PATH + "/" + name;
                if (isFileExist(mMcuBinPath)) {
                    return true;
                }
            }

        if (isFileExist(USB2_PATH)) {
            mMcuBinPath = USB2_PATH + "/" + name;
            if (isFileExist(mMcuBinPath)) {
                return true;
            }
        }

        if (isFileExist(USB3_PATH)) {
            mMcuBinPath = USB3_PATH + "/" + name;
            if (isFileExist(mMcuBinPath)) {
                return true;
            }
        }

        if (isFileExist(USB4_PATH)) {
            mMcuBinPath = USB4_PATH + "/" + name;
            if (isFileExist(mMcuBinPath)) {
                return true;
            }
        }

            if (isFileExist(SD1_PATH)) {
                mMcuBinPath = SD1_PATH + "/" + name;
                if (isFileExist(mMcuBinPath)) {
                    return true;
                }
            }
            if (isFileExist(SD2_PATH)) {
                mMcuBinPath = SD2_PATH + "/" + name;
                if (isFileExist(mMcuBinPath)) {
                    return true;
                }
            }

        }
        mMcuBinPath = null;
        if(mMainListener != null){
           mMainListener.onMainDataListener(1, 4);
        }
        return false;
    }

    /**
     * True only if the path exists and this process can read it; directories count too, which lets
     * it test mount points.
     */
    private boolean isFileExist(String path){
        boolean ret = false;
        File file = new File(path);
        if(file != null){
            ret = file.exists() && file.canRead();
            file = null;
        }
        Log.d(TAG, "isFileExist, path: " + path + ", ret: " + ret);
        return ret;
    }

    /**
     * Clears the previous package list, then fills it from mMcuBinPath: one package per text line
     * for the hex name (line breaks removed, default charset), and reads of up to 16 bytes each
     * for the bin name. A 40-byte bin file gives packages of 16, 16 and 8 bytes. Any failure
     * empties the list and reports (1, 4).
     */
    private boolean readMcuUpdateFile() {
        boolean ret = false;

        mUpdateList.clear();
        mCurPackageIndex = 0;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(mMcuBinPath);

            InputStreamReader inputReader = new InputStreamReader(
                    inputStream);
            BufferedReader bufferReader = new BufferedReader(inputReader);
            String sLine = null;

            // The format is chosen by which configured name the found path contains. A path
            // containing neither leaves the list empty, so the method returns false.
            if(mMcuBinPath.contains(MCU_HEX_NAME)){
                while ((sLine = bufferReader.readLine()) != null) {
                    byte[] buffer = sLine.getBytes();
                    mUpdateList.add(buffer);
                }
            }
            else if(mMcuBinPath.contains(MCU_BIN_NAME)){
                byte[] buff = new byte[16];
                long fileSize = new File(mMcuBinPath).length();
                int numRead = 0;
                byte[] buffer;
                int offset = 0;
                while (offset < fileSize && (numRead = inputStream.read(buff, 0, buff.length)) >= 0) {
                    offset += numRead;
                    buffer = new byte[numRead];
                    System.arraycopy(buff, 0, buffer, 0, numRead);
                    mUpdateList.add(buffer);
                    printdata(buffer, buffer.length, "update bin file buffer");
                }
            }

            // On success the listener gets (1, 0) and then code 1212 with the package count, the
            // total that the 1213 progress counts run toward.
            if(mUpdateList.size() > 0){
                ret = true;
                if(null != mMainListener){
                    mMainListener.onMainDataListener(1,0);
                    mMainListener.onMainDataListener(1212,mUpdateList.size());
                }
            }
            Log.d(TAG, "readMcuUpdateFile, mUpdateList.size: " + mUpdateList.size());
        } catch (FileNotFoundException e) {
            if(mMainListener != null){
                mMainListener.onMainDataListener(1, 4);
            }
            mUpdateList.clear();
            mCurPackageIndex = 0;
            Log.e(TAG, "readMcuUpdateFile, FileNotFoundException : " + e);
            e.printStackTrace();
        } catch (IOException e) {
            if(mMainListener != null){
                mMainListener.onMainDataListener(1, 4);
            }
            mUpdateList.clear();
            mCurPackageIndex = 0;
            Log.e(TAG, "readMcuUpdateFile, IOException : " + e);
            e.printStackTrace();
        } catch (Exception e){
            if(mMainListener != null){
                mMainListener.onMainDataListener(1, 4);
            }
            mUpdateList.clear();
            mCurPackageIndex = 0;
            Log.e(TAG, "readMcuUpdateFile, Exception : " + e);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "readMcuUpdateFile, ret : " + ret);
        return ret;
    }

    public int getUpdateTotal(){
        return mUpdateList.size();
    }

    /**
     * The only caller path into handleModeInfoEx, used both by the immediate path and by
     * MSG_SWITCH_MODE.
     */
    private void handleModeInfo(byte[] arrData){
        handleModeInfoEx(arrData);
    }
    
    // Reports foreground and background source packed as (fg << 8) | bg
    private void handleModeInfoEx(byte[] arrData){
        // The first background byte is used and the second is only logged. Mode bytes 2, 11 give
        // sources 8 and 1, so the listener gets code 10 with 8 << 8 | 1 = 2049. An unknown
        // background keeps 254 in the low byte, and an unknown foreground suppresses the report.
        Log.i(TAG, "handleModeInfoEx, FgMode = " + arrData[0] + ", bgMode1 = " + arrData[1] + ", bgMode2 = " + arrData[2]);
        if(mInitEnd && !mReadData){
            mReadData = true;
        }
        int fgMode = arrData[0] & 0xFF;
        int bgMode1 = arrData[1] & 0xFF;
        int fgSource = getAndSourceID(fgMode);
        int bgSource = getAndSourceID(bgMode1);
        if(fgSource != 254){
            if(mMainListener != null){
                mMainListener.onMainDataListener(10, (fgSource << 8 ) | bgSource);
            }
            else{
                Log.w(TAG, "handleModeInfoEx, mMainListener is null");
            }
        }

    }

    /**
     * Translates a controller work mode into an app source ID, with 254 for none. Storage and iPod
     * modes are accepted only if the matching bit in mSdUsb or mUsbIpod is set. Otherwise 254 is
     * kept and the stored device state is resent so the controller can correct itself. Example:
     * mode 4 gives source 2 only while bit 0x01 is set.
     */
    private int getAndSourceID(int mode){
        int sourceid = 254;

        switch (mode){
            case 1:
                sourceid = 0;
                break;
            case 2:
                sourceid = 8;
                break;
            case 3:
                if((mSdUsb & (0x01 << 1)) >> 1 == 1){
                    sourceid = 3;
                }else{
                    sendSdUsbStateToMcu(mSdUsb);
                }
                break;
            case 4:
                if((mSdUsb & 0x01) == 1) {
                    sourceid = 2;
                }else{
                    sendSdUsbStateToMcu(mSdUsb);
                }
                break;
            case 5:
                sourceid = 4;
                break;
            case 6:
                sourceid = 5;
                break;
            case 7:
                if(mUsbIpod == 1){
                    sourceid = 9;
                }else{
                    setUsbIpodState(mUsbIpod);
                }
                break;
            case 8:
                sourceid = 22;
                break;
            case 10:
                sourceid = 10;
                break;
            case 11:
                sourceid = 1;
                break;
            case 12:
                sourceid = 12;
                break;
            case 13:
                sourceid = 7;
                break;
            case 16:
                sourceid = 19;
                break;
            case 17:
                if((mSdUsb & (0x01 << 3)) > 0){
                    sourceid = 18;
                }else {
                    sendSdUsbStateToMcu(mSdUsb);
                }
                break;
            case 18:
                if((mSdUsb & (0x01 << 4)) > 0){
                    sourceid = 20;
                }else {
                    sendSdUsbStateToMcu(mSdUsb);
                }
                break;
            case 19:
                sourceid = 21;
                break;
            case 21:
                sourceid = 23;
                break;
            case 23:
                sourceid = 24;
                break;
           default:
                Log.w(TAG, "getAndSourceID, no case mode: " + mode);
                break;
        }
        Log.d(TAG, "getAndSourceID, mode ; " + mode + ", sourceid: " + sourceid);
        return sourceid;
    }

    private void handleFgWorkMode(int workMode){
        Log.v(TAG, "handleFgWorkMode, workMode ; " + workMode);
        int sourceid = 254;

        switch (workMode){
            case 1:
                sourceid = 0;
                break;
            case 2:
                sourceid = 8;
                break;
            case 3:
                if((mSdUsb & (0x01 << 1)) >> 1 == 1){
                    sourceid = 3;
                }else{
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 4:
                if((mSdUsb & 0x01) == 1) {
                    sourceid = 2;
                }else{
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 5:
                sourceid = 4;
                break;
            case 6:
                sourceid = 5;
                break;
            case 7:
                if(mUsbIpod == 1){
                    sourceid = 9;
                }else{
                    setUsbIpodState(mUsbIpod);
                    return;
                }
                break;
            case 8:
                sourceid = 22;
                break;
            case 10:
                sourceid = 10;
                break;
            case 11:
                sourceid = 1;
                break;
            case 12:
                sourceid = 12;
                break;
            case 13:
                sourceid = 7;
                break;
            case 16:
                sourceid = 19;
                break;
            case 17:
                if((mSdUsb & (0x01 << 3)) > 0){
                    sourceid = 18;
                }else {
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 18:
                if((mSdUsb & (0x01 << 4)) > 0){
                    sourceid = 20;
                }else {
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 21:
                sourceid = 23;
                break;
            case 23:
                sourceid = 24;
                break;
            default:
                Log.v(TAG, "handleFgWorkMode is : " + workMode);
                break;
        }

        if(mMainListener != null){
            mMainListener.onMainDataListener(0, sourceid);
        }
    }

    private void handleBgMode1(int bgMode1){
        Log.d(TAG, "handleBgMode1, bgMode1 ; " + bgMode1);
        int sourceid = 254;
        switch (bgMode1){
            case 1:
                sourceid = 0;
                break;
            case 2:
                sourceid = 8;
                break;
            case 3:
                if((mSdUsb & (0x01 << 1)) >> 1 == 1){
                    sourceid = 3;
                }else{
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 4:
                if((mSdUsb & 0x01) == 1) {
                    sourceid = 2;
                }else{
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 5:
                sourceid = 4;
                break;
            case 6:
                sourceid = 5;
                break;
            case 7:
                if(mUsbIpod == 1){
                    sourceid = 9;
                }else{
                    setUsbIpodState(mUsbIpod);
                    return;
                }
                break;
            case 8:
                sourceid = 22;
                break;
            case 10:
                sourceid = 10;
                break;
            case 11:
                sourceid = 1;
                break;
            case 12:
                sourceid = 12;
                break;
            case 13:
                sourceid = 7;
                break;
            case 16:
                sourceid = 19;
                break;
            case 17:
                if((mSdUsb & (0x01 << 3)) > 0){
                    sourceid = 18;
                }else {
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 18:
                if((mSdUsb & (0x01 << 4)) > 0){
                    sourceid = 20;
                }else {
                    sendSdUsbStateToMcu(mSdUsb);
                    return;
                }
                break;
            case 19:
                sourceid = 21;
                break;
            case 21:
                sourceid = 23;
                break;
            case 23:
                sourceid = 24;
                break;
            default:
                Log.v(TAG, "bgMode1 is : " + bgMode1);
                sourceid = 254;
                break;
        }

        if(mMainListener != null){
            mMainListener.onMainDataListener(8, sourceid);
        }
    }

    /**
     * Turns an audio channel into a source ID. Channels listed without a value, and unknown ones,
     * stay 254 and are not reported. Channel 4 gives source 3, reported as background (code 8)
     * when the stored foreground mode is 10 and as foreground (code 0) otherwise.
     */
    private void handleAudioChannel(int audioChannel){
        Log.d(TAG, "handleAudioChannel, audioChannel ; " + audioChannel);
        int sourceid = 254;
        switch (audioChannel){
            case 0:
            case 6:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
                break;
            case 1:
                sourceid = 0;
                break;
            case 2:
                sourceid = 9;
                break;
            case 3:
                sourceid = 8;
                break;
            case 4:
                sourceid = 3;
                break;
            case 5:
                sourceid = 2;
                break;
            case 7:
                sourceid = 4;
                break;
            case 10:
                sourceid = 7;
                break;
            case 11:
                sourceid = 1;
                break;
            case 15:
                sourceid = 24;
                break;
            default:
                Log.d(TAG, "audioChannel is : " + audioChannel);
                break;
        }

        if(mMainListener != null && sourceid != 254){
            if(mFgWorkMode == 10){
                mMainListener.onMainDataListener(8, sourceid);
            }else {
                mMainListener.onMainDataListener(0, sourceid);
            }
        }
    }

    /**
     * Looper thread for mParseHandler. Until onLooperPrepared runs, the reader drops valid frames
     * with a warning.
     */
    public class ParseThread extends HandlerThread
    {
        public ParseThread(String name) {
            super(name);
        }

        //在子线程中创建Handler,用于处理消息
        @Override
        protected void onLooperPrepared() {
            mParseHandler = new ParseHandler(getLooper());
        }
    }
    ParseHandler mParseHandler = null;
    /**
     * Handles frames one at a time on the parse thread, so listener callbacks and the shared state
     * they change never run on the reader thread.
     */
    public class ParseHandler extends Handler
    {
        public ParseHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_PARSE_DATA:

                    byte[] data = (byte[])msg.obj;
                    if(data != null){
                        analysisDataFromMcu(data);
                    }
                    else{
                        Log.w(TAG, "MSG_PARSE_DATA, data is null!!!");
                    }
                    break;
            }
        }
    }

    public void operateBtPower(byte state){
        byte[] data = new byte[1];
        data[0] = state;
        sendDataToMcu((byte)8, 37, data, true);
    }

    public void setBtEnable(byte enable){
        byte[] data = new byte[1];
        data[0] = enable;
        sendDataToMcu((byte)8, 39, data, true);
    }

    /**
     * Going to sleep sets the flag and closes the port, and the read loop exits on its next check.
     * Waking interrupts and joins any live reader before starting a fresh one, so only one thread
     * reads the port.
     */
    public void setSleepState(boolean sleep){
        Log.d(TAG, "setSleepState, mReadThread: " + mReadThread);
        mIsSleep = sleep;
        if (sleep) {
            if (mReadThread != null) {
                UartCom.closeMCU();
            }
        }
        else{
            if (mReadThread != null && mReadThread.isAlive()) {
                mReadThread.interrupt();
                try {
                    mReadThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            createMcuThread();
        }
    }

    /**
     * The colour is truncated to one byte and sent on command 135.
     */
    public void setKeyColor(int color){
        byte[] data = new byte[1];
        data[0] = (byte)color;
        sendDataToMcu((byte)6, 135, data, true);
    }

    private int mHeartBeatCnt = 0;
    private boolean mIsTestMode = false;
    /**
     * Until initFinish sets mInitEnd, at most eleven beats go out (counts 0 to 10). Later calls
     * return early without counting, and beats resume once init ends. Each beat uses command 98,
     * so it also arms the 500 ms UART reset check when written.
     */
    private void sendHeartBeat(){
        Log.v(TAG, "sendHeartBeat");
        if(!mInitEnd && mHeartBeatCnt > 10){
            Log.e(TAG, "sendHeartBeat, mInitEnd is flse and mHeartBeatCnt > 10, return!!!");
            return;
        }
        byte[] data = new byte[1];
        data[0] = 0x00;
        sendDataToMcu((byte)6, 98, data, false);
        mHeartBeatCnt++;
    }

    /**
     * Query frames carry no payload, and the answers arrive later through the parser.
     */
    public void queryCarSignal(){
        sendDataToMcu((byte)6, 49, null, true);
    }

    public void queryAccState(){
        sendDataToMcu((byte)6, 33, null, true);
    }

    /**
     * Both config bytes are requested, and the replies on commands 76 and 77 overwrite mFuncConfig
     * and mFuncConfig2.
     */
    public void queryFuncConfig(){
        sendDataToMcu((byte)6, 76, null, true);
        sendDataToMcu((byte)6, 77, null, true);
    }

    /**
     * Uses the heartbeat's command 98 with payload 1, so writing it arms the same UART reset
     * timer.
     */
    public void reboot(){
        Log.v(TAG, "reboot");
        byte[] data = new byte[1];
        data[0] = (byte)0x01;
        sendDataToMcu((byte)6, 98, data, false);
    }

    public void enterWarnState(int state){
        Log.i(TAG, "enterWarnState, state: " + state);
        byte[] data = new byte[1];
        data[0] = (byte)state;
        sendDataToMcu((byte)6, 74, data, false);

    }

    /**
     * Broadcasts the whole 1024-byte read buffer with the count of valid bytes, so receivers must
     * use DataLen and ignore the stale bytes after it.
     */
    private void sendTestBroadcast(byte[] data, int len){
        String JSBD_MCU_TO_APP_TEST = "com.zenrira.serial.mcutoapp.test";
        int dataLen = data.length;
        Intent intent = new Intent(JSBD_MCU_TO_APP_TEST);
        intent.putExtra("DataLen", len);
        intent.putExtra("Data",  data);
        mContext.sendBroadcast(intent);

    }

    /**
     * The only consumer of mCmdWaitSend. It blocks on take, writes each frame longer than six
     * bytes straight to the UART, and waits 20 ms between frames. A frame whose low command byte
     * is 98 arms the reset check on mHandler. An interrupt is logged and the outer loop resumes
     * taking frames.
     */
    private class SendCmdTask implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    while (true) {
                        byte[] data = mCmdWaitSend.take();
                        if (data == null) {
                            Log.e(TAG, "SendCmdTask, error, data is null");
                        }

                        if (data != null && data.length > 6) {
                            if (DBG) {
                                printdata(data, data.length, "app2mcu");
                            }
                            UartCom.writeMCUData(data);
                            if (data[5] == 98) {
                                mHandler.removeMessages(MSG_RESET_UART);
                                mHandler.sendEmptyMessageDelayed(MSG_RESET_UART, 500);
                            }
                        }
                        try {
                            Thread.sleep(20);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looper thread for mSendHandler. Once prepared it schedules the first heartbeat one second
     * later.
     */
    public class SendThread extends HandlerThread
    {
        public SendThread(String name) {
            super(name);
        }

        //在子线程中创建Handler,用于处理消息
        @Override
        protected void onLooperPrepared() {
            mSendHandler = new SendHandler(getLooper());
            mSendHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT, 1000);
        }
    }
    SendHandler mSendHandler = null;
    /**
     * Handles the delayed-write path and the heartbeat timer on the send thread.
     */
    public class SendHandler extends Handler
    {
        public SendHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what){
                // Frames of six bytes or fewer are not written. After a command-98 frame, a UART
                // reset is armed on mHandler for 500 ms later unless the controller's command-99
                // reply cancels it.
                case MSG_WRITE_TO_PORT: {
                    byte[] data;
                    data = (byte[])msg.obj;
                    if(data == null){
                        Log.v(TAG, "333 MSG_WRITE_TO_PORT, error, data is null");
                    }

                    if(data != null && data.length > 6){
                        if(DBG) {
                            printdata(data, data.length, "app2mcu");
                        }
                        UartCom.writeMCUData(data);
                        if(data[5] == 98){
                            mHandler.removeMessages(MSG_RESET_UART);
                            mHandler.sendEmptyMessageDelayed(MSG_RESET_UART, 500);
                        }
                    }
                    break;
                }


                // Removes any duplicate beat, sends one, and re-posts itself every 3000 ms. The
                // chain stops only if the pending message is removed, as the update path does.
                case MSG_HEART_BEAT:{
                    mSendHandler.removeMessages(MSG_HEART_BEAT);
                    sendHeartBeat();
                    mSendHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT, 3000);
                    break;
                }

            }
        }
    }
}
