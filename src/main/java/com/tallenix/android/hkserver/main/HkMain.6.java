package com.tallenix.android.hkserver.main;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import com.tallenix.android.hkserver.avin.atc.AtcAuxMode;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.canbus.BdCanbus;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.manager.UiDataListener;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.media.IMedia;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.setting.SettingIF;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;

public class HkMain {

    private String TAG = "vendor.HkMain.dev";
    /**
     * Usual
     */
    private Context mContext = null;
    private UiDataListener mUiDataListener = null;
    private HkAudioFocus mHkAudioFocus = null;
    private Custom mCustom = null;

    private HkMainHandler mHkMainHandler = null;
    // 音频数据管理器
    private IMedia mAudio = null;
    // 视频数据管理器
    private IMedia mVideo = null;

    private McuMode mMcuMode = null;
    private AtcAuxMode mAtcAuxMode = null;
    private AtcBackCar mAtcBackMode = null;
    private HKMPSystem mHKMPSystem = null;
    private UsbIpodPlayer mUsbIpodPlayer = null;
    private BdCanbus mBdCanbus = null;
    private EqIF mEqIF = null;
    private SettingIF mSettingIF = null;

    private byte mAccState = -10;
    // 上一次ACC状态
    private byte mLastAccState = -10;
    // power状态
    private byte mPowerState = -1;

    // 导航打开时是否打开后台源
    private int mOpenRadioOnNaviMode = 1;
    // 当前的音频源
    private int mCurSource = 254;
    // 前一个音频源
    private int mPerSource = 254;
    // 倒车结束后需要恢复的源
    private int mBackUpSource = 254;

    // 后台的源
    private int mBgSource = 254;
    // 是否正在倒车
    private boolean mIsBacking = false;

    private int mIsReverse = 0;

    private int mReverseGear = -1;
    // 蓝牙电话状态
    private int mBtCallState = 0;
    // 车灯状态
    private int mLightState = -1;

    // 静音状态
    private boolean mIsMute = false;
    private boolean mNeedSleep = false;

    // 系统(主要是蓝牙)需要暂停当前媒体，恢复播放时判断变量
    private boolean mPassivePause = false;

    // 是否在源界面
    private boolean mIsSourcePage = false;

    // 状态管理器
    private HkStatus mHkStatus = null;
    private boolean mNoWarnMode = false;

    // 当前可播放类型 1: 音频 2: 视频
    private int mMediaPlayType = 0;
    private int mTimerCount = 0;
    private boolean mWarnMode = false;

    /**
     * 处理媒体相关功能
     */
    private void handleMediaData( int iFunc, int iData ) {
        switch ( iFunc ) {
            case 16:
            case 17:
            case 18:
                sendSourceStateBroadcast();
                break;
            case 19:
                if ( iData == 1 ) {
                    requestAudioFocus();
                }
                break;
            case 31:
                mEqIF.setInt( 326, iData );
                byte[] wuleedata = { (byte)iData };
                mMcuMode.sendDataToMcu( (byte)13, 53, wuleedata, true );
                // Returns instead of breaking, so this function is not passed to the UI listener.
                return;
            // FUNC_MEDIA_PREPARE
            case 33:
                {
                    Debug.d( TAG, "FUNC_MEDIA_PREPARE, voice: " + mHkStatus.getStatus( 5 ) + ", callState: " + btIsCalling() +
                            ", mIsSourcePage: " + mIsSourcePage );
                    // 满足所有播放条件时开始播放，否则标记为被动暂停
                    if ( (mHkStatus.getStatus( 5 ) == 0) && !btIsCalling()
                            && !isHalfMode() && !mEqIF.getBoolean( 303 ) && !isWarnMode()
                            && (!mAtcBackMode.needNotifyArm2() || !mHKMPSystem.isVideoPlay())
                            && (mHkStatus.getStatus( 6 ) == 2) && (mHkStatus.getStatus( 7 ) == 0) ) {
                        if ( mHKMPSystem.isCanPlay() ) {
                            mHKMPSystem.AVPlayStart();
                        }
                        // Mute flag 328 is cleared and volume restored from 304 even when
                        // isCanPlay is false.
                        mEqIF.setInt( 328, 0 );
                        mEqIF.setMediaVolume( mEqIF.getInt( 304, 0 ) );
                    } else if ( mHKMPSystem.isCanPlay() ) {
                        Debug.d( TAG, "pause media" );
                        mPassivePause = true;
                    }
                    sendSourceStateBroadcast();
                }
                break;
            // FUNC_CBM_FORBID
            case 34:
                Debug.v( TAG, "FUNC_CBM_FORBID, need resume play" );
                mPassivePause = true;
                break;
            default:
                break;
        }
        setUiListener( 16, iFunc, iData );
    }

    /**
     * 处理倒车相关功能
     */
    private void handleBackCarData( int iFunc, int iData ) {
        // 倒车
        if ( iFunc == 0 ) {
            // 倒车开始
            if ( iData == 0 ) {
                mHKMPSystem.setReverseStatus( true );

                // The EQ reverse state is set only when the reverse gear is engaged.
                if ( isReverseGear() ) {
                    mEqIF.setReverseState( true );
                }

                setUiListener( 128, iFunc, iData );
                mHkStatus.updateHkStatus( 0, 1 );
                mIsBacking = true;
                Debug.i( TAG, "**handleBackCarData start  mBtCallState :" + mBtCallState );
                mAtcBackMode.start();
            }
            // 倒车结束
            else if ( iData == 1 ) {
                mMcuMode.finishedAP();

                // 通知mediasystem,解除倒车
                mHKMPSystem.setReverseStatus( false );

                mEqIF.setReverseState( false );
                mSettingIF.setLightState( (byte)3 );

                mIsBacking = false;

                mAtcBackMode.stop();

                mSettingIF.setBCSignal( false );

                setUiListener( 128, iFunc, iData );
                Debug.i( TAG, "**handleBackCarData end  mBtCallState :" + mBtCallState + ", mBackUpSource: " + mBackUpSource );
                // 判断前源是否还在后台记录，如果还在，需要切换回去
                // 当前如果在蓝牙电话中就不切换了
                if ( (mBackUpSource != 254) && !btIsCalling() ) {
                    handleSourceState( mBackUpSource, true );
                }
                // Status 0 is cleared only after the restore, so reversing still reads as active
                // while it runs.
                mHkStatus.updateHkStatus( 0, 0 );
            }
        }
        else if ( iFunc == 1 ) {
            setUiListener( 128, iFunc, iData );
        }
        else if ( 2 == iFunc ) {
            if ( iData == 1 ) {
                // The BC signal is raised only when arm2 is not already reversing. Its MCU reverse
                // state is sent either way.
                if ( !mAtcBackMode.isArm2Reversing() ) {
                    mSettingIF.setBCSignal( true );
                }
                mMcuMode.sendReverseState( true );
            }
            if ( iData == 0 ) {
                mSettingIF.setBCSignal( false );
                mMcuMode.sendReverseState( false );
            }
            setUiListener( 128, iFunc, iData );
        }
        else if ( 3 == iFunc ) {
            // Here 0 means reverse on and 1 means off, the opposite of function 2.
            if ( 0 == iData ) {
                mMcuMode.sendReverseState( true );
            }
            else if ( 1 == iData ) {
                mMcuMode.sendReverseState( false );
            }
        }
        else {
            setUiListener( 128, iFunc, iData );
        }
    }

    /**
     * 处理系统相关功能
     */
    private void handleSystemData( int iFunc, int iData ) {
        switch ( iFunc ) {
            // 音频源切换
            case 0:
                // 未连接蓝牙
                if ( (iData == 1) && !btIsConnected() ) {
                    btSendCmd( 601, 0 );
                    break;
                }
                handleSourceState( iData, true );
                break;
            case 1:
                Debug.d( TAG, "handleSystemData  FUNC_MCUUPDATE_ACK:" + iData );
                if ( mUiDataListener != null ) {
                    setUiListener( 1, 1, iData );
                }
                break;
            // Accstate
            case 2:
                // The previous state is saved before it is overwritten; the ACC_OFF branch depends
                // on it.
                mLastAccState = mAccState;
                mAccState = (byte)iData;

                btSetAccState( mAccState );
                mHKMPSystem.setAccState( mAccState );
                mEqIF.setAccState( mAccState );

                // The compare is done on the byte value, so iData 255 also matches -1
                // (ACC_POWER_FIRST).
                if ( (byte)iData == 1 ) {
                    Debug.d( TAG, "handleSystemData  ACC_POWER_OFF" );
                    // The current source is disabled before the fields are reset to 254, which
                    // marks "no source".
                    setSourceEnable( mCurSource, false );
                    mCurSource = 254;
                    mPerSource = 254;
                }
                else if ( (byte)iData == 0 ) {
                    Debug.d( TAG, "handleSystemData  ACC_ON" );
                    mSettingIF.setTouchMode( 1 );
                }
                else if ( (byte)iData == 2 ) {
                    Debug.d( TAG, "handleSystemData  ACC_OFF" );
                    // ACC_OFF acts only right after ACC_ON. Resetting mLastAccState to -10 stops a
                    // repeated ACC_OFF from running this again.
                    if ( mLastAccState == 0 ) {
                        mLastAccState = -10;
                        //清除弹框相关消息
                        mTimerCount = 0;
                        mNoWarnMode = false;
                        mHkMainHandler.getHandler().removeMessages( 6 );

                        if ( !mCustom.getProjectID().equals( "BD6032" ) && mCustom.getBtModule().equals( "INTERNAL" ) ) {
                            if ( btGetHandler() != null ) {
                                // Any pending message 14 is removed first, so only one is queued,
                                // 2500 ms from the latest ACC_OFF.
                                btGetHandler().removeMessages( 14 );
                                btGetHandler().sendEmptyMessageDelayed( 14, 2500L );
                            }
                        }
                    }
                }
                else if ( (byte)iData == -1 ) {
                    Debug.d( TAG, "handleSystemData  ACC_POWER_FIRST" );
                }
                setUiListener( 1, 2, iData );
                break;
            case 11:
                Debug.d( TAG, "handleSystemData  FUNC_RESET_STATE:" + iData );

                if ( mUiDataListener != null ) {
                    setUiListener( 1, 11, iData );
                }
                break;
            case 3:
                if ( mUiDataListener != null ) {
                    Debug.v( TAG, "SystemModeData.FUNC_BRAKE_STATE, iData: " + iData );
                    setUiListener( 16, 13, iData );
                    setUiListener( 512, 1, iData );
                    setUiListener( 1, 3, iData );
                }
                break;
            // 静音开关
            case 4:
                if ( iData == 0 ) {
                    mIsMute = false;
                }
                else if ( iData == 1 ) {
                    mIsMute = true;
                }
                break;
            case 7:
                mTimerCount = 0;
                setUiListener( 1, 7, iData );
                break;
            case 12:
                mTimerCount = 0;
                setUiListener( 1, 12, iData );
                break;
            // 后台源切换
            case 8:
                // 未连接蓝牙
                if ( (iData == 1) && !btIsConnected() ) {
                    btSendCmd( 601, 0 );
                    break;
                }
                handleBgSource( iData );
                break;
            // power状态
            case 9:
                mPowerState = (byte)iData;

                btSetPowerState( iData );
                mHKMPSystem.setPowerState( iData );
                mEqIF.setPowerState( iData );

                if ( iData == 5 ) {
                    Debug.d( TAG, "handleSystemData  BD_POWER_ON" );
                    mNeedSleep = false;

                    // At power on, a source saved in mBackUpSource is switched back on.
                    if ( mBackUpSource != 254 ) {
                        handleSourceState( mBackUpSource, true );
                    }

                    if ( btIsCalling() && btGetHfpAudioSts() == 0 ) {
                        Log.d( TAG, "BD_POWER_ON, switch to car " );
                        btSwitchHfpAudio( 1 );
                    }

                    setUiListener( 1, 9, iData );
                    mHkStatus.updateHkStatus( 10, 1 );
                }
                else if ( iData == 6 ) {
                    Debug.d( TAG, "handleSystemData  BD_POWER_OFF" );
                    setUiListener( 1, 9, iData );
                    mHkStatus.updateHkStatus( 10, 0 );

                    // Configs are committed before the sources are torn down.
                    Configs.commit();

                    // 当前正在通话中，自动切换音频输出到手机
                    if ( btIsCalling() && btGetHfpAudioSts() == 1 ) {
                        Log.d( TAG, "BD_POWER_OFF, switch to phone " );
                        btSwitchHfpAudio( 0 );
                    }

                    mPassivePause = false;
                    // Both foreground and background are disabled before the fields are reset,
                    // since setSourceEnable needs the old values.
                    setSourceEnable( mCurSource, false );
                    setSourceEnable( mBgSource, false );
                    mCurSource = 254;
                    mPerSource = 254;
                    mBgSource = 254;

                    if ( mCustom.getProjectID().equals( "BD6031" ) ) {

                    }
                    else if ( mCustom.getProjectID().equals( "BD6035" ) ) {

                    }
                    else if ( mCustom.getProjectID().equals( "BD6021" ) ) {

                    }
                    else if ( mCustom.getProjectID().equals( "BD6036" ) ) {

                    }
                }
                break;
            // 前后台源，高8位为前台源，低8位为后台源
            case 10: {
                Log.d( TAG, "FUNC_HANDLE_SOURCE, iData: " + iData );
                // The word packs two sources: bits 8 to 15 are the foreground source and bits 0 to
                // 7 the background source, and higher bits are dropped. For example, 0x0A00 (2560)
                // gives foreground 10 and background 0.
                int fgSource = (iData >> 8) & 0xff;
                int bgSource = iData & 0xff;
                // 未连接蓝牙
                if ( !mCustom.getProjectID().equals( "BD6035" ) ) {
                    if ( (fgSource == 1) && !btIsConnected() ) {
                        btSendCmd( 601, 0 );
                        Log.d( TAG, "FUNC_HANDLE_SOURCE, bt is not connected, return!!!" );
                        break;
                    }
                }
                // handleBgSource branches on mCurSource, so the foreground switch runs first and
                // the background is then judged against it.
                handleSourceState( fgSource, true );
                handleBgSource( bgSource );
            }
            break;

            case 1212:
            case 1213:
                setUiListener( 1, iFunc, iData );
                break;

            // 处理车身信号
            case 1609:
                handleCarSignal( iData );
                break;

            default:
                break;
        }
    }

    /**
     * 处理车的信号
     */
    private void handleCarSignal( int data ) {
        Debug.v( TAG, "handleCarSignal, data: " + data );

        // 车灯信号 bit 0
        int lightState = data & 0x01;
        // mLightState starts at -1, so the first signal always sends the light broadcast.
        if ( mLightState != lightState ) {
            mLightState = lightState;

            Intent lightIntent = new Intent( "com.mxnavi.mxnavi.CMD_NAVI_ILLUMI" );

            // 开灯
            if ( 1 == mLightState ) {
                // While backing, the light state is not changed here; the end of reversing sets it
                // to 3.
                if ( !mIsBacking ) {
                    mSettingIF.setLightState( (byte)2 );
                }

                lightIntent.putExtra( "Mode", 1 );
            }
            // 关灯
            else {
                if ( !mIsBacking ) {
                    mSettingIF.setLightState( (byte)1 );
                }
                lightIntent.putExtra( "Mode", 2 );
            }

            mContext.sendBroadcast( lightIntent );

            sendBackLightStateBroadcast();
        }

        // 倒车信号 bit 1
        int backcar = (data & 0x02) >> 1;

        boolean reverse = backcar == 1;

        // 未收到倒车信号时，取arm2的倒车状态
        if ( backcar == 0 && mIsReverse == 0 ) {
            mIsReverse = mAtcBackMode.isArm2Reversing() ? 1 : 0;
            Debug.v( TAG, "handleCarSignal, arm2 reverse state: " + mIsReverse );
        }

        // 倒车状态改变
        if ( backcar != mIsReverse ) {
            mIsReverse = backcar;

            int cameraSts = mBdCanbus.getInt( 1611 );
            Debug.v( TAG, "handleCarSignal, backcar: " + backcar + ", mIsBacking: " + mIsBacking + ", cameraSts: " + cameraSts );

            // what 128 with arg1 0 carries the same values as back-car function 0: arg2 0 starts
            // reversing and arg2 1 ends it.
            Message message = mHkMainHandler.getHandler().obtainMessage();
            message.what = 128;
            message.arg1 = 0;
            // 倒车
            if ( backcar == 1 ) {
                message.arg2 = 0;
                mHkMainHandler.getHandler().sendMessage( message );
            }
            // 挂出倒车档
            else {
                // When camera status 1611 is 1, no end-of-reverse message is posted. Only the
                // reverse audio state is cleared and 1614 is posted with 0.
                if ( mBdCanbus != null && mBdCanbus.getInt( 1611 ) != 1 ) {
                    message.arg2 = 1;
                    mHkMainHandler.getHandler().sendMessage( message );

                }
                else {
                    mEqIF.setReverseState( false );
                    Message msg = mHkMainHandler.getHandler().obtainMessage();
                    msg.what = 4096;
                    msg.arg1 = 1614;
                    msg.arg2 = 0;
                    mHkMainHandler.getHandler().sendMessage( msg );
                }
            }
        }

        // 刹车信号 bit 3
        if ( mCustom.getProjectID().equals( "BD6035" ) ) {
            int stopState = (data & 0x08) >> 3;
            Debug.v( TAG, "handleCarSignal, mMcuMode.getBrakeState(): " + mMcuMode.getBrakeState() + ", stopState: " + stopState );
            // The brake state is posted only on a change, as system function 3 with the new value.
            if ( mMcuMode.getBrakeState() != stopState ) {
                mMcuMode.setBrakeState( stopState );
                Message message = mHkMainHandler.getHandler().obtainMessage();
                message.what = 1;
                message.arg1 = 3;
                message.arg2 = stopState;
                mHkMainHandler.getHandler().sendMessage( message );
            }
        }

        // 挡位 bit 4
        int reverseGear = (data & 0x10) >> 4;
        // mReverseGear starts at -1, so the first signal always applies the gear to the EQ reverse
        // state.
        if ( mReverseGear != reverseGear ) {
            mReverseGear = reverseGear;
            mEqIF.setReverseState( mReverseGear == 1 );
        }

        // CAN使能 bit 7
        int canEnable = (data & 0x80) >> 7;
        // CAN enable is stored and posted on every signal, not only when it changes.
        if ( mBdCanbus != null ) {
            mBdCanbus.setInt( 1608, canEnable );
        }
        Message message = mHkMainHandler.getHandler().obtainMessage();
        message.what = 4096;
        message.arg1 = 1608;
        message.arg2 = canEnable;
        mHkMainHandler.getHandler().sendMessage( message );
    }

    private void releaseSource( int source ) {
        Debug.d( TAG, "releaseSource,  source:" + source );
        // Player sources release the player and radio sources drop radio audio. Sources 1, 4 and
        // 10 need nothing.
        switch ( source ) {
            case 2:
            case 3:
            case 18:
            case 20:
            case 24:
                mHKMPSystem.releasePlayer();
                break;
            case 0:
            case 22:
                mAtcAuxMode.setRadioAudio( false );
                break;
            case 1:
            case 4:
            case 10:
                break;
            default:
                Debug.i( TAG, "setSourceEnable no case:" + source );
                break;
        }
    }

    private void setSourceEnable( int source, boolean enable ) {
        Debug.d( TAG, "setSourceEnable,  source:" + source + ", enable: " + enable );
        // true，置音量
        if ( enable ) {
            // When the UI is not ready, nothing is done at all: no volume, no focus, no mute, no
            // source change.
            if ( !canSetSource() ) {
                Debug.w( TAG, "setSourceEnable,  UI not ready, can not set source" );

                return;
            }

            if ( !btIsCalling() ) {
                if ( ((source == 0) || (source == 22)) ) {
                    setRadioAudHWVolMax();
                }
                else if ( source != 10 ) {
                    mEqIF.setAudHWVolMax( source );
                }
            }

            // 通话中不申请焦点
            if ( !btIsCalling() && mHkAudioFocus != null ) {
                mHkAudioFocus.requestAudioFocus( getCurMediaSource() );
            }
        }
        else {
            if ( source != 10 ) {
                mEqIF.setInt( 328, 0 );
            }
        }

        boolean needUnMute = false;

        // 切换源期间软静音，避免杂音
        if ( source != 10 && mHkStatus.getStatus( 5 ) == 0 && !btIsCalling() ) {
            if ( ((mCustom.getProjectID().equals( "BD6028" ) || mCustom.getProjectID().equals( "BD6029" )) &&
                    (mCurSource == 22 || mPerSource == 22 )) ) {
                Log.d( TAG, "setSourceEnable, unneed mute" );
            }
            else {
                Log.d( TAG, "setSourceEnable, need mute" );
                if ( !mWarnMode ) {
                    needUnMute = true;
                    softMute( true );
                    try {
                        // This blocks the calling thread for 100 ms so the mute takes effect
                        // before the source changes.
                        Thread.sleep( 100L );
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            Log.d( TAG, "setSourceEnable, nuneed mute, source: " + source + ", SR_STATUS: " + mHkStatus.getStatus( 5 ) + ", btIsCalling: " + btIsCalling() );
        }

        switch ( source ) {
            case 0:
                if ( enable ) {
                    // Radio audio is not switched on again when it is already playing or a call is
                    // active. Turning it off is never blocked.
                    if ( !btIsCalling() && !mAtcAuxMode.isRadioPlay() ) {
                        mAtcAuxMode.setRadioAudio( enable );
                    }
                }
                else {
                    mAtcAuxMode.setRadioAudio( enable );
                }
                break;
            case 1:
                btSetCurSource( enable, true );
                break;
            case 2:
                mHKMPSystem.setCurSource( 1, enable );
                break;
            case 3:
                mHKMPSystem.setCurSource( 3, enable );
                break;
            case 4:
                if ( enable ) {
                    // 通话中不打开
                    if ( !btIsCalling() ) {
                        mAtcAuxMode.setCurSource( enable );
                    }
                }
                else {
                    mAtcAuxMode.setCurSource( enable );
                }
                break;
            case 9:
                mUsbIpodPlayer.setCurSource( enable );
                break;
            case 10:
                break;
            case 18:
                mHKMPSystem.setCurSource( 4, enable );
                break;
            case 19:
                btSetCurSource( enable, false );
                break;
            case 20:
                mHKMPSystem.setCurSource( 5, enable );
                break;
            case 21:
                if ( !enable && !mCustom.getProjectID().equals( "BD6031" ) &&
                        !mCustom.getProjectID().equals( "BD6021" ) &&
                        !mCustom.getProjectID().equals( "BD6036" ) ) {
                    // Only the player named by mMediaPlayType (1 audio, 2 video) is stopped. Any
                    // other value stops nothing.
                    IMedia media = null;
                    if ( mMediaPlayType == 1 ) {
                        media = mAudio;
                    }
                    else if ( mMediaPlayType == 2 ) {
                        media = mVideo;
                    }

                    if ( media != null ) {
                        media.setCanPlay( false );
                        media.stop();
                    }
                }
                break;
            case 22:
                if ( enable ) {
                    if ( !btIsCalling() && !mAtcAuxMode.isRadioPlay() ) {
                        mAtcAuxMode.setRadioAudio( enable );
                    }
                }
                else {
                    mAtcAuxMode.setRadioAudio( enable );
                }
                break;
            case 24:
                mHKMPSystem.setCurSource( 6, enable );
                break;
            default:
                Debug.i( TAG, "setSourceEnable no case:" + source );
                break;
        }

        // Unmute only when this call muted, so an existing mute is left alone.
        if ( needUnMute ) {
            softMute( false );
        }

    }

    private void handleBgSource( int source ) {
        Debug.d( TAG, "handleBgSource,  source:" + source + ", mBgSource:" + mBgSource );
        // 后台源改变
        if ( mBgSource != source ) {
            mTimerCount = 0;
            // The old background is disabled only when it differs from the foreground and navi is
            // in front.
            if ( mCurSource != mBgSource ) {
                if ( mBgSource != 254 ) {
                    mPassivePause = false;

                    if ( mCurSource == 10 ) {
                        setSourceEnable( mBgSource, false );
                    }
                }
            }
            else {
                Debug.d( TAG, "handleBgSource, mCurSource == mBgSource, background --> foregroud, do nothing" );
            }

            // 替换后台源
            mBgSource = source;

            // 后台源22按0处理
            if ( mBgSource == 22 ) {
                mBgSource = 0;
            }

            // 前景不是导航
            if ( mCurSource != 10 ) {
                mPassivePause = false;
                mBgSource = 254;

                Debug.d( TAG, "handleBgSource, the foregroud is not navi, do nothing" );
            }
            // 前景是导航
            else {
                // 当前有后台
                if ( mBgSource != 254 ) {
                    if ( !Custom.getInstance().getProjectID().equals( "BD6025" ) ) {
                        // Inside the navi branch this reduces to mPerSource != mBgSource, so a
                        // source that was just in the foreground is not enabled again.
                        if ( (mPerSource != mBgSource) || (mCurSource != 10) ) {
                            if ( mCurSource == 10 ) {
                                setSourceEnable( mBgSource, true );
                                // 通话中暂停当前的后台媒体
                                if ( btIsCalling() ) {
                                    mPassivePause = true;
                                }
                            }
                        }
                    }
                    else {
                        Debug.d( TAG, "handleBgSource, mOpenRadioOnNaviMode:" + mOpenRadioOnNaviMode );
                        if ( mOpenRadioOnNaviMode == 1 ) {
                            if ( (mPerSource != mBgSource) || (mCurSource != 10) ) {
                                if ( mCurSource == 10 ) {
                                    setSourceEnable( mBgSource, true );
                                    // 通话中暂停当前的后台媒体
                                    if ( btIsCalling() ) {
                                        mPassivePause = true;
                                    }
                                }
                            }
                        }
                        else {
                            // With radio as background behind navi, the radio is disabled instead
                            // of enabled.
                            if ( (mBgSource == 0) && (mCurSource == 10) ) {
                                setSourceEnable( mBgSource, false );
                            }
                            else if ( (mCurSource == 0) && (mBgSource == 10) ) {
                                setSourceEnable( mCurSource, true );
                            }
                            else {
                                setSourceEnable( mBgSource, true );
                            }
                        }
                    }
                }
            }
        }

        int src = getCurMediaSource();
        // This runs even when the background did not change: during a call, any current source
        // other than a player (2, 3, 18, 20, 24) is marked as passively paused.
        if ( btIsCalling() && src != 2 && src != 3 && src != 18 && src != 20 && src != 24 ) {
            mPassivePause = true;
        }

        sendSourceStateBroadcast();
    }

}
