package com.tallenix.android.hkserver.main;

import android.os.Message;
import com.tallenix.android.hkserver.aidl.ICallback;
import com.tallenix.android.hkserver.avin.AuxDataListener;
import com.tallenix.android.hkserver.backcar.BackCarDataListener;
import com.tallenix.android.hkserver.bt.BtIF;
import com.tallenix.android.hkserver.bt.IBluetooth;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.eq.EqDataListener;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.radio.RadioDataListener;
import java.util.Calendar;

public class HkMain {
    private String TAG = "haoke.HkMain.yyp";

    private Custom mCustom = null;
    
    private HkMainHandler mHkMainHandler = null;
    
    private BtIF mBtIF = null;
    private IBluetooth mBluetooth = null;
    
    private EqIF mEqIF = null;
    
    private boolean mIsBacking = false;
    private boolean mIsMute = false;

    private boolean mSetTimeSuccess = false;
    private boolean mSetDateSuccess = false;
    private int mMcuYear = 0;
    private int mMcuMonth = 0;
    private int mMcuDay = 0;
    private int mMcuHour = 0;
    private int mMcuMinute = 0;
    private int mMcuSecond = 0;
    private Calendar mCalendar = null;
    


    /**
     * Every bt* method dispatches on mCustom.getBtModule(). "INTERNAL" goes to mBtIF and
     * "IVT_I480E" goes to mBluetooth. Any other module string gets 0, "" or no action.
     */
    protected int btGetBondState() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getBondState();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getBondState();
        }
    	return 0;
    }
    
    protected int btGetConnState() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getConnectState();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getConnectState();
        }
    	return 0;
    }
    
    protected int btGetCallState() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getCallState();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getCallState();
        }
    	return 0;
    }

    protected int btGetTalkTime() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return (int)mBtIF.getTalkingTime();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getTalkingTime();
        }
    	return 0;
    }

    protected int btGetSignal() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	return mBtIF.getInt(619, 0);
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	return mBluetooth.getSignal();
        }
    	return 0;
    }

    protected void btCallNumber(String number) {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	mBtIF.dialNumber(number);
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	mBluetooth.dial(number);
        }
    }

    /**
     * Media title, album and artist come only from INTERNAL. Other modules return "".
     */
    protected String btGetMediaTitle() {
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getString(624, 0);
        }
        return ret;
    }

    protected String btGetMediaAlbum() {
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getString(626, 0);
        }
        return ret;
    }

    protected String btGetMediaArtist() {
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getString(625, 0);
        }
        return ret;
    }

    /**
     * The PIN is read and written only for INTERNAL. Other modules get "" and the set call is
     * ignored.
     */
    public String btGetPinCode() {
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	ret = mBtIF.getBluetoothPin();
        }
        return ret;
    }

    public void btSetPinCode(String code) {
        if(mCustom.getBtModule().equals("INTERNAL")) {
            mBtIF.setBluetoothPin(code);
        }
    }

    /**
     * Action 2 answers the call. Action 3 and every other value hang up.
     */
    protected void btOperateCall(int action) {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	if ( 2 == action ) {
    	    	mBtIF.acceptCall();
    	    } else if ( 3 == action ) {
    	    	mBtIF.handupCall();
    	    } else {
    	    	mBtIF.handupCall();
    	    }
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	if ( 2 == action ) {
        		mBluetooth.answer();
    	    } else if ( 3 == action ) {
    	    	mBluetooth.hangUp();
    	    } else {
    	    	mBluetooth.hangUp();
    	    }
        }
    }

    /**
     * State 0 or 1 is the wanted HFP audio state. A switch happens only when the current state
     * differs, so repeated calls do not toggle back and forth. INTERNAL switches by passing the
     * inverse of the current audio device flag.
     */
    protected void btOperateAudioState(int state) {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	if ( 0 == state ) {
        	    if ( mBtIF.getHFPAudioState() != 0 ) {
        	    	boolean tmp = mBtIF.getCurrentAudioDevice();
        	    	mBtIF.switchAudio(!tmp);
        	    }
        	} else if ( 1 == state ) {
        	    if ( mBtIF.getHFPAudioState() != 1 ) {
        	    	boolean tmp = mBtIF.getCurrentAudioDevice();
        	    	mBtIF.switchAudio(!tmp);
        	    }
        	}
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	if ( 0 == state ) {
        		if ( mBluetooth.getHFPAudioState() != 0 ) {
	            	mBluetooth.switchHFPAudio();
	            }
        	} else if ( 1 == state ) {
        		if ( mBluetooth.getHFPAudioState() != 1 ) {
	            	mBluetooth.switchHFPAudio();
	            }
        	}
        }
    }

    /**
     * Only IVT_I480E acts here. Mute is toggled when the mic state already equals the requested
     * state.
     */
    protected void btHandleMicState(int state) {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	if ( 0 == state ) {
        		if ( mBluetooth.getMicState() == 0x00 ) {
        			mBluetooth.switchMute();
	            }
        	} else if ( 1 == state ) {
        		if ( mBluetooth.getMicState() == 0x01 ) {
        			mBluetooth.switchMute();
	            }
        	}
        }
    }

    /**
     * The call-log request is forwarded only for IVT_I480E. INTERNAL does nothing.
     */
    protected void requestCallLogInfo(int way, int offSet, int requestTotal) {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
        	
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	mBluetooth.requestCallLogInfo(way, offSet, requestTotal);
        }
    }

    /**
     * INTERNAL reports a fixed string and IVT_I480E asks the module. The result is logged before
     * it is returned.
     */
    public String btGetVersion() {
    	String ret = "";
    	if(mCustom.getBtModule().equals("INTERNAL")) {
    		ret = "6622";
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	ret = mBluetooth.getBtVersion();
        }
        Debug.i(TAG, "btGetVersion, ret: "+ret);
        return ret;
    }

    public void btReset() {
    	if(mCustom.getBtModule().equals("INTERNAL")) {
    		mBtIF.reset();
        }else if(mCustom.getBtModule().equals("IVT_I480E")) {
        	mBluetooth.reset();
        }
    }

    // Test loop that keeps posting back-car messages until interrupted or muted
    private void testReverse() {
        new Thread(new Runnable() {
            public void run() {
                // Runs until the thread is interrupted or mIsMute becomes true. Each pass builds
                // one back-car message, what 128 with arg1 0, and may or may not send it.
                while (!Thread.interrupted() && !mIsMute) {
                    long sleepTime = 500;
                    Message message = mHkMainHandler.getHandler().obtainMessage();
                    message.what = 128;
                    message.arg1 = 0;
                    // Above 20, a message is sent every pass and arg2 mirrors mIsBacking. At 20 or
                    // below, a message is sent only while backing, with arg2 1.
                    if ( mEqIF.getInt(304, 0) > 20 ) {
                        if ( mIsBacking ) {
                            message.arg2 = 1;
                        } else {
                            message.arg2 = 0;
                        }
                        mHkMainHandler.getHandler().sendMessage(message);
                        // The delay scales with the same value that was tested. For example, 30
                        // gives 30 * 55 = 1650 ms. Values of 20 or less keep the default 500 ms.
                        sleepTime = mEqIF.getInt(304, 0) * 55;
                    } else {
                        if ( mIsBacking ) {
                            message.arg2 = 1;
                            mHkMainHandler.getHandler().sendMessage(message);
                        }
                    }
                    
                    // The product is computed in int, so a very large value could wrap negative.
                    // This floor keeps Thread.sleep from getting a negative argument, which would
                    // throw.
                    if ( sleepTime < 500 ) {
                        sleepTime = 500;
                    }
                    // InterruptedException clears the thread's interrupt flag. An interrupt that
                    // arrives during sleep is therefore consumed here and the loop keeps going.
                    // Only an interrupt between sleeps, or mIsMute, ends it.
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    
    /**
     * Posts the same what 128 back-car message that DoBackCarListener sends, with arg1 and arg2
     * both 0, after a 5000 ms delay.
     */
    private void enterReverse() {
        Message message = mHkMainHandler.getHandler().obtainMessage();
        message.what = 128;
        message.arg1 = 0;
        message.arg2 = 0;
        mHkMainHandler.getHandler().sendMessageDelayed(message, 5000);
    }

    class CallbackEntity {
        int index;
        ICallback callback;
        int flag;

        CallbackEntity(int idx, ICallback cb, int flg) {
            index = idx;
            callback = cb;
            flag = flg;
        }
    }

    /**
     * Each listener forwards (iFunc, iData) as arg1 and arg2 to the main handler, with a fixed
     * what per source: EQ 16384, radio 4, back car 128, aux 512.
     */
    public class DoEqDataListener implements EqDataListener {
        public void onEqDataListener(int iFunc, int iData) {
            Message message = mHkMainHandler.getHandler().obtainMessage();
            message.what = 16384;
            message.arg1 = iFunc;
            message.arg2 = iData;
            mHkMainHandler.getHandler().sendMessage(message);
        }
        
        /**
         * The data bytes are ignored. Only func 304 triggers the SystemUI broadcast.
         */
        public void sendData(int func, byte[] data) {
            if ( func == 304 ) {
                sendBroadcastToSystemUI();
            }
        }
    }
    
    public class DoRadioListener implements RadioDataListener {

        public void onRadioDataListener(int iFunc, int iData) {
            Message message = mHkMainHandler.getHandler().obtainMessage();
            message.what = 4;
            message.arg1 = iFunc;
            message.arg2 = iData;
            mHkMainHandler.getHandler().sendMessage(message);
        }
        
    }
    
    public class DoBackCarListener implements BackCarDataListener {

        public void onBackCarDataListener(int iFunc, int iData) {
            Message message = mHkMainHandler.getHandler().obtainMessage();
            message.what = 128;
            message.arg1 = iFunc;
            message.arg2 = iData;
            mHkMainHandler.getHandler().sendMessage(message);
        }
        
    }
    
    public class DoAuxListener implements AuxDataListener {

        public void onAuxDataListener(int iFunc, int iData) {
            Message message = mHkMainHandler.getHandler().obtainMessage();
            message.what = 512;
            message.arg1 = iFunc;
            message.arg2 = iData;
            mHkMainHandler.getHandler().sendMessage(message);
        }
        
    }
}
