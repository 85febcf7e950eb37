/*
 * Drives one AVIN video input for a DVR camera and relays its signal state. openDvr, or
 * getSurfaceView when the input is not yet initialised, creates the client, selects the configured
 * DVR port and attaches listeners; playback on the returned MySurfaceView then starts once its
 * surface is created. Signal callbacks set mSingal, forward it to the registered DvrListener and
 * update the UI signal state, and stopDvr releases the client and resets that state. Separate
 * methods send one-byte MCU commands for DVR control and night vision, and these send nothing
 * until regListner supplies a McuMode.
 */
package com.tallenix.android.hkserver.dvr;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.autochips.inputsource.AVIN;
import com.autochips.inputsource.InputSourceClient;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.MySurfaceView;
import com.tallenix.android.hkserver.mcu.McuMode;

public class Dvr {
    private String TAG  = "hkserver.Dvr.xyz";
    private InputSourceClient mAVIN_V  = null;
    private McuMode         mMcuMode = null;
    private MySurfaceView    mMySurfaceView = null;

    private DvrListener       mListener = null;

    /**
     * Becomes true once a source is set up without the -6004 result; getSurfaceView checks it to
     * decide whether to call openDvr, and stopDvr and stopNightVision reset it.
     */
    private boolean     mAuxInit= false;
    /**
     * Holds the last signal state: 1 after a ready signal, and 0 after a lost signal or a stop. It
     * starts at 0.
     */
    private int mSingal = 0;
    private DisplayManager mDisplayManager;

    private Display[] mDisplay;
    private AVINRear  mAVINRearShow;

    private static final int DISPLAY_MIN_MUN = 2;
    
    private Context rearContext;
    private HkManager.UISignalState mSignalState;
    
    /**
     * The callbacks in this class always pass 0 as arg1 and the new mSingal value (0 or 1) as
     * arg2.
     */
    public interface DvrListener {
        public void onDataChange(int arg1, int arg2);
    }
    
    private static Dvr mSelf        = null;
    
    private Dvr(){
    }
    
    /**
     * Creates the single instance on the first call and returns that same instance afterwards; the
     * private constructor keeps other code from making another one.
     */
    public static Dvr createInstance() {
        if (mSelf == null) {
            mSelf = new Dvr();
        }
        return mSelf;
    }
    
    /**
     * Starts playback and logs the result code. mAVIN_V must already exist, which holds at both
     * call sites because they run after setSource.
     */
    public void AtcAuxTest(){
        Log.i(TAG, "AtcAuxTest");
        int iv=mAVIN_V.play();
        Log.i(TAG, "AtcAuxTest iv:"+iv);
    }
    
    /**
     * Each argument is stored only when it is non-null, so a null leaves the earlier value in
     * place; once set, mMcuMode never goes back to null.
     */
    public void regListner(McuMode mcu,DvrListener dv){
        if(dv != null) {
            mListener = dv;
        } else {
            Log.e(TAG, " error regListner listener == null");    
        }
        
        if(mcu != null) {
            mMcuMode = mcu;
        } else {
            Log.e(TAG, " error regListner mMcuMode == null");   
        }
    }

    /**
     * Turning the source off goes through stopDvr, which zeroes mSingal directly rather than
     * through a signal callback, so NO_SIGNAL is pushed to the UI state here.
     */
    public void setCurSource(boolean flag){
        Log.i(TAG, "setCurSource:"+flag);
        if(flag){
            openDvr();
        } else {
            stopDvr();
            setUISignalState(HkManager.UISignalState.NO_SIGNAL) ;
        }
    }


    /**
     * The state is stored before the display check, so it is kept even when no display list exists
     * yet; only getSurfaceView fills that list.
     */
    public void setUISignalState(HkManager.UISignalState state) {
        mSignalState = state;
        if(mDisplay == null) {
            bOpenRear = true;
            return;
        }
        
        Log.i(TAG, "setUISignalState : " + state);
        // Index DISPLAY_MIN_MUN - 1 is 1, the second display; it is used only when at least two
        // displays are known.
        Display rearDisplay = mDisplay.length >= DISPLAY_MIN_MUN ? mDisplay[DISPLAY_MIN_MUN - 1] : null;
        // HAS_SIGNAL and SIGNAL_WARNING both count as showing; every other state, including
        // NO_SIGNAL, hides.
        if(mSignalState == HkManager.UISignalState.HAS_SIGNAL || mSignalState == HkManager.UISignalState.SIGNAL_WARNING) {
            //need open presentation.
            showHideRearSurface(rearDisplay, true);
        } else {
            //need close presentation.
            showHideRearSurface(rearDisplay, false);
        }
    }
    
    
    /**
     * An existing client is reused and only setSource is called again, so a second call does not
     * create a second AVIN.
     */
    public void openDvr(){
        Log.i(TAG, "openDvr");
        if( mAVIN_V == null) {
            mAVIN_V = new AVIN();
        }

        // The first argument is fixed at 1, and the port comes from the project configuration's
        // DVR port; openNightVision makes the same call with the port fixed at 1.
        int iv= ((AVIN) mAVIN_V).setSource(
                1,
                Custom.getInstance().getDvrPort(),
                0,
                0);
        Log.i(TAG, "openDvr retVideo:" + iv);

        // A -6004 result leaves mAuxInit false so a later getSurfaceView tries to open again.
        if(-6004  == iv){
            Log.i(TAG, "setSource failed retVideo:" + iv);
            return;
        }
        setListener();
        AtcAuxTest();
        Log.i(TAG, "openDvr end");
        mAuxInit=true;
    }
    
    /**
     * Clears the display before stopping and releasing the client, then drops the reference so the
     * next open builds a fresh one. Resetting mAuxInit makes the next getSurfaceView call openDvr
     * again.
     */
    public void stopDvr(){
        Log.i(TAG, "stopDvr");
        if( mAVIN_V != null) {
            mAVIN_V.setDisplay(null);
            mAVIN_V.stop();
            mAVIN_V.release();
            mAVIN_V = null;
        }
        
        mSingal=0;
        
        mAuxInit=false;
    }
    
    /**
     * Sends the low eight bits of flag as a one-byte payload with fixed codes 17 and 2; for
     * example, flag 258 is sent as byte 2. Nothing is sent before regListner supplies a McuMode.
     */
    public void DvrControl(int flag) {
        Log.v(TAG, "DvrControl, cmd: " + flag + ", mMcuMode: " + mMcuMode);
        if(mMcuMode != null) {
            byte[] msg = new byte[1] ;
            msg[0] = (byte)flag ;
            mMcuMode.sendDataToMcu((byte)17, 2, msg, true) ;  
        }
    }

    /**
     * Reflects the last on/off request actually sent to the MCU, not the video state; it stays
     * false while no McuMode is registered.
     */
    private boolean mNightVisionOpen = false;
    /**
     * On maps to payload byte 0 and off maps to byte 2, both sent with codes 17 and 16.
     */
    private void openNightVision(boolean onOff) {
        Log.v(TAG, "openNightVision, open: " + onOff + ", mMcuMode: " + mMcuMode);
        if(mMcuMode != null) {
            mNightVisionOpen = onOff;
            byte[] msg = new byte[1] ;
            if (onOff)
                msg[0] = 0 ;
            else
                msg[0] = 2 ;
            mMcuMode.sendDataToMcu((byte)17, 16, msg, true) ; 
        }
    }

    public boolean isNightVisionOpen() {
        Log.v(TAG, "isNightVisionOpen, mNightVisionOpen: " + mNightVisionOpen);
        return mNightVisionOpen;
    }

    /**
     * Unlike openDvr, this uses input port 1 and only logs a -6004 result; setting the listeners,
     * playing and setting mAuxInit to true follow either way.
     */
    public void openNightVision() {
        Log.i(TAG, "openNightVision");
        openNightVision(true);
        if( mAVIN_V == null){
            mAVIN_V = new AVIN();
        }

        int iv=((AVIN) mAVIN_V).setSource(
                1, 
                1,
                0, 
                0);
        Log.i(TAG, "openNightVision retVideo:"+iv);

        if(-6004  == iv){
            Log.i(TAG, "openNightVision failed retVideo:"+iv);
        }
        setListener();
        AtcAuxTest();
        Log.i(TAG, "openNightVision end");
        mAuxInit=true;
    }

    /**
     * Sends the off command, then tears down the client the same way stopDvr does.
     */
    public void stopNightVision() {
        Log.i(TAG, "stopNightVision");
        openNightVision(false);
        if( mAVIN_V != null) {
            mAVIN_V.setDisplay(null);
            mAVIN_V.stop();
            mAVIN_V.release();
            mAVIN_V = null;
        }
        mSingal=0;
        mAuxInit=false;
    }

    private static boolean mTestValue = false;
    /**
     * While night vision is on, each call alternates the payload between 2 and 0, starting with 2.
     * mMcuMode is non-null here because mNightVisionOpen only becomes true inside a non-null
     * check, and regListner never stores null.
     */
    public void testNightVision() {
        if (mNightVisionOpen) {
            byte[] msg = new byte[1] ;
            if (mTestValue) {
                mTestValue = false;
                msg[0] = 0 ;
            } else {
                mTestValue = true;
                msg[0] = 2 ;
            }
            mMcuMode.sendDataToMcu((byte)17, 16, msg, true) ;
        }
    }

    /**
     * Set by setUISignalState when it is called before any display list exists.
     */
    private boolean bOpenRear = false;
    /**
     * Records the context and reads the display list once, with later calls reusing it. It then
     * dismisses any rear presentation that is showing, opens the input if it is not yet
     * initialised, and returns a new view wired to mSHCallback. Playback begins only when that
     * view's surface is created.
     */
    public MySurfaceView getSurfaceView(Context ctx) {
        Log.d(TAG, "getSurfaceView");
        rearContext = ctx;

        if(mDisplay == null) {
            mDisplayManager = (DisplayManager)ctx.getSystemService(Context.DISPLAY_SERVICE);
            mDisplay = mDisplayManager.getDisplays(null);
        }

        if (mAVINRearShow != null && mAVINRearShow.isShowing()) {
            mAVINRearShow.dismiss();
        }
        mAVINRearShow = null;
        if(!mAuxInit) openDvr();
        Log.d(TAG, "getSurfaceView THREAD:"+Thread.currentThread());
        mMySurfaceView = new MySurfaceView(ctx);
        mMySurfaceView.getHolder().addCallback(mSHCallback);
        return mMySurfaceView;
    }

    public int getSingal() {
        Log.d(TAG, "getSingal:" + mSingal);
        return mSingal;
    }

    private void setDestination(){
        Log.i(TAG, "setDestination");
    }

    /**
     * Runs both at open and again in surfaceCreated, so the same two listener objects are
     * registered on the current client each time.
     */
    private void setListener(){
        Log.i(TAG, "setListener");
        mAVIN_V.setOnSignalListener(mSignalListenerInput);
        mAVIN_V.setOnCbmCmdListener(mCBMListener);
    }

    private InputSourceClient.OnSignalListener mListenerSignal = new InputSourceClient.OnSignalListener()
    {
        public void onSignal(int msg, int arg1, int arg2)
        {
            Log.i(TAG, "**********************onSignal msg:"+msg);
            switch (msg)
            {
            case 0:
                mW = arg1;
                mH = arg2;
                Log.i(TAG, "*************onSignal AVIN.SIGNAL_READY mW:"+mW+" mH:"+mH);
                mSingal = 1 ;
                if(mListener != null) {
                    mListener.onDataChange(0, mSingal);
                } else {
                    Log.i(TAG, "mAuxDataListener == null");
                }
                if(mAVINRearShow != null) Log.d(TAG, " ======== "+mAVINRearShow.isShowing()+" , "+mAVINRearShow.getWindow());
                else Log.d(TAG, " ========= mAVINRearShow is null");
                break;
            case 1:
                Log.i(TAG, "*********Get SIGNAL_LOST");
                 mSingal = 0 ;
                if(mListener != null) {
                    mListener.onDataChange(0, mSingal);
                } else {
                    Log.i(TAG, "mAuxDataListener == null");
                }
                if(mAVINRearShow != null) Log.d(TAG, " -------- "+mAVINRearShow.isShowing()+" , "+mAVINRearShow.getWindow());
                else Log.d(TAG, " -------- mAVINRearShow is null");
                break;
            }
        }    
    };
    private InputSourceClient.OnCbmCmdListener mListenerCbmCmd = new InputSourceClient.OnCbmCmdListener()
    {
        public void onCmd(int msg, int arg1)
        {
            Log.i(TAG, "*******OnCbmCmdListener enter msg: " + msg + " param1: "+arg1);
            switch (msg)
            {
            case 0:
            case 2:
                Log.i(TAG, "**********************************OnCbmCmdListener: CBM_STOP!");
                break;
            case 1:
            case 3:
                Log.i(TAG, "*********************OnCbmCmdListener CBM_START!");
                break;
            default:
                Log.i(TAG, "OnCbmCmdListener Unknown CMD!");
                break;
            }
        }    
    };
    
    /**
     * This is the listener that setListener registers. Message 0 means ready, with arg1 and arg2
     * kept in mW and mH, and message 1 means lost; both notify the DvrListener and update the UI
     * state, and any other message is ignored.
     */
    private InputSourceClient.OnSignalListener mSignalListenerInput = new InputSourceClient.OnSignalListener()  
    {        
        public void onSignal(int msg, int arg1, int arg2)   
        {                           
            Log.i(TAG, "signal msg = "+msg);        
            switch(msg)
            {
            case 0:
                mW = arg1;
                mH = arg2;
                Log.i(TAG, "*************onSignal AVIN.SIGNAL_READY mW:"+mW+" mH:"+mH);
                mSingal = 1 ;
                if(mListener != null) {
                    mListener.onDataChange(0, mSingal);
                } else {
                    Log.i(TAG, "mAuxDataListener == null");
                }

                setUISignalState(HkManager.UISignalState.HAS_SIGNAL);

                if(mAVINRearShow != null) Log.d(TAG, " ======== "+mAVINRearShow.isShowing()+" , "+mAVINRearShow.getWindow());
                else Log.d(TAG, " ========= mAVINRearShow is null");
                break;
            case 1:
                Log.i(TAG, "*********Get SIGNAL_LOST");
                 mSingal = 0 ;
                if(mListener != null) {
                    mListener.onDataChange(0, mSingal);
                } else {
                    Log.i(TAG, "mAuxDataListener == null");
                }

                setUISignalState(HkManager.UISignalState.NO_SIGNAL);

                if(mAVINRearShow != null) Log.d(TAG, " -------- "+mAVINRearShow.isShowing()+" , "+mAVINRearShow.getWindow());
                else Log.d(TAG, " -------- mAVINRearShow is null");
                break;
            }        
        }
    };

    /**
     * Logs each command and takes no other action.
     */
    private InputSourceClient.OnCbmCmdListener mCBMListener = new InputSourceClient.OnCbmCmdListener()   
    {        
        public void onCmd(int msg, int arg1)   
        {            
            Log.i(TAG, "onCmd msg = "+msg + "arg1 = " + arg1);        
            switch (msg)            
            {           
            default:                       
               break;            
            }        
        }
    };

    /**
     * Hold the last values from a ready signal; both are 0 until the first one arrives.
     */
    private int mH = 0;
    private int mW = 0;
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
    {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
        {
            Log.i(TAG, "*** surfaceChanged holder:"+holder+" w:"+w+" h:"+h);
        }

        public void surfaceCreated(SurfaceHolder holder)
        {
            Log.i(TAG, "*** surfaceCreated holder:"+holder);
            Surface sur=holder.getSurface();
            if(sur!=null) Log.i(TAG, "surfaceCreated surface:"+sur);
            try{
                Log.i(TAG, "surfaceCreated setDisplay");
                // After a stop with no new open, mAVIN_V is null here. The resulting
                // NullPointerException is caught and logged, and the format below is still set.
                mAVIN_V.setDisplay(holder);
                setListener();
                // The source rectangle arguments work out to 1, 12, 8, 696, 568, since 712 - 16 is
                // 696 and 560 + 8 is 568.
                mAVIN_V.setSourceRect(1, 12,8,712-16,560+8);
                Log.i(TAG, "surfaceCreated play");
                mAVIN_V.play();
            } catch (Exception e) {
                Log.e(TAG, "expection ="+e);
            }

            Log.i(TAG, "surfaceCreated setFormat");
            // The format code is set after the try block, so it runs even if attaching or playback
            // failed.
            holder.setFormat(842094169);
            Log.i(TAG, "surfaceCreated setFixedSize1111 :" + Thread.currentThread());
        }

        // Only detaches the display; the client keeps running until stopDvr or stopNightVision
        // releases it.
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            Log.i(TAG, "*** surfaceDestroyed");
            if( mAVIN_V != null) {
                mAVIN_V.setDisplay(null);
            }
        }
    };
    
    SurfaceHolder.Callback mRearSHCallback = new SurfaceHolder.Callback()
    {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
        {
            Log.i(TAG, "*** Rear surfaceChanged holder:"+holder+" w:"+w+" h:"+h);
            // The rear display is attached on surfaceChanged rather than surfaceCreated, so it is
            // sent again each time the surface size or format changes. Nothing happens while no
            // client exists.
            if (mAVIN_V != null) {
                mAVIN_V.setRearDisplay(holder);
            }
        }

        public void surfaceCreated(SurfaceHolder holder)
        {
            Log.i(TAG, "*** Rear surfaceCreated holder:"+holder);
            holder.setFormat(842094169);
        }

        public void surfaceDestroyed(SurfaceHolder holder)
        {
            Log.d(TAG, "mRearSHCallback surfaceDestroyed...");
            if (mAVIN_V != null) {
                mAVIN_V.setRearDisplay(null);
            }
        }
    };

    private void showHideRearSurface(Display display, boolean isShow) {
    }

    /**
     * A Presentation that fills its display with one SurfaceView. That view's surface events go to
     * mRearSHCallback, which hands the surface to the AVIN client as its rear display.
     */
    private final class AVINRear extends Presentation {
        public AVINRear(Context outerContext, Display display) {
            super(outerContext,display);
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Log.d(TAG, "AVINRear onCreate");
            super.onCreate(savedInstanceState);
            FrameLayout avinView = new FrameLayout(getContext());
            SurfaceView rearSurfaceView = new SurfaceView(getContext());
            avinView.addView(rearSurfaceView);
            setContentView(avinView);
            SurfaceHolder rearHolder = rearSurfaceView.getHolder();
            rearHolder.addCallback(mRearSHCallback);
        }
    }
}
