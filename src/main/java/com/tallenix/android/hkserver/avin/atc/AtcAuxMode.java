/*
 * Runs an AVIN input source in two modes: aux, which plays video and audio, and radio, which plays
 * audio only. It uses two instances, mAVIN_V for video and mAVIN_A for audio, which are created
 * lazily and set back to null when released. Aux control enters through setCurSource or playAux,
 * and radio control through setRadioAudio or playRadio, each gated by a Custom feature flag.
 * openAux configures both instances, attaches listeners and starts playback. The main surface
 * callback binds the video display and plays again. The shared flags mIsAux and mIsPlay decide
 * which play state is reported, and signal callbacks show or hide a Presentation on a second
 * display.
 */
package com.tallenix.android.hkserver.avin.atc;

import android.app.Presentation;
import android.content.Context;
import android.graphics.ImageFormat;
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
import com.tallenix.android.hkserver.avin.AuxDataListener;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.MySurfaceView;

public class AtcAuxMode {
    private String TAG = "wzs.hkserver.AtcAuxMode";
    /**
     * Declared as InputSourceClient but always created as AVIN, so openAux casts it back to call
     * the four-argument setSource.
     */
    private InputSourceClient mAVIN_V = null;
    private AVIN mAVIN_A = null;
    private MySurfaceView mMySurfaceView = null;
    private AuxDataListener mAuxDataListener = null;
    /**
     * Set true at the end of openAux and false in stopAux.
     */
    private boolean mAuxInit = false;
    /**
     * 1 after a signal-ready callback (code 0), 0 after signal-lost (code 1); getSingal returns it
     * unchanged.
     */
    private int mSingal = 0;
    /**
     * Height and width come from arg2 and arg1 of the signal-ready callback.
     */
    private int mH = 0;
    private int mW = 0;

    /**
     * Starts both instances and needs both to be non-null, so it runs after openAux has created
     * them. Playback counts as failed only when both calls return -6006, which reports (9,0). Any
     * other pair, e.g. video -6006 with audio 0, counts as playing and reports (5,1).
     */
    public void AtcAuxTest() {
        Log.i(TAG, "AtcAuxTest" );
        int iv = mAVIN_V.play();
        int ia = mAVIN_A.play();
        if (-6006 == iv && -6006 ==ia) {
            mIsPlay = false;
            mAuxDataListener.onAuxDataListener(9, 0);
        } else {
            mIsPlay = true;
            mAuxDataListener.onAuxDataListener(5, 1);
        }
        notifyPlayState();
        Log.i(TAG, "AtcAuxTest iv:" + iv + " ia" + ia);
    }

    /**
     * A null argument is ignored and the previously registered listener stays in place.
     */
    public void regAuxListner (AuxDataListener auxListener) {
        if (auxListener == null) {
            Log.i(TAG, " error regAuxListner auxListener == null");
           return;
        }
        mAuxDataListener = auxListener;
    }
    
    /**
     * The whole change runs between atcMute(true) and atcMute(false). When the audio instance
     * exists, only audio is toggled. Otherwise the call falls through to setCurSource, which
     * builds or tears down both instances.
     */
    public void playAux(boolean play) {
        Log.i(TAG, "playAux, play: " + play);
        if (!Custom.getInstance().isAux1Enable()) {
            return;
        }

        HkMain.getInstance().atcMute(true);    
        
        if (mAVIN_A != null) {
            if (play) {
                // Playback starts under soft mute, and the calling thread sleeps 50 ms before
                // unmuting. An interrupted sleep is only printed, so the unmute still runs.
                HkMain.getInstance().softMute(true);    
                mIsPlay = true;
                mAVIN_A.play();
   		        try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HkMain.getInstance().softMute(false);    

            } else {
                mIsPlay = false;
                mAVIN_A.stop();
            }
            notifyPlayState();
        } else {
            setCurSource(play);
        }

        HkMain.getInstance().atcMute(false);    
    }
    
    /**
     * mIsAux is recorded before openAux, so the play state reported from AtcAuxTest uses the aux
     * type 7 rather than the radio type 8.
     */
    public void setCurSource(boolean isCurSource) {
        if (!Custom.getInstance().isAux1Enable())
            return;
        
        Log.i(TAG, "setCurSource:" + isCurSource);
        mIsAux = isCurSource;
        if (isCurSource) {
            openAux();
        } else {
            stopAux();
            setUISignalState(HkManager.UISignalState.NO_SIGNAL);
        }
    }

    private HkManager.UISignalState mSignalState;
    /**
     * The state is stored even when no display array exists; in that case bOpenRear is set and no
     * rear surface is touched. HAS_SIGNAL and SIGNAL_WARNING show the rear presentation on display
     * entry 1, and every other state hides it.
     */
    public void setUISignalState(HkManager.UISignalState uiSignalState) {
        mSignalState = uiSignalState;
        if (mDisplay == null) {
            bOpenRear = true;
            return;
        }

        Log.i(TAG, "setUISignalState : " + uiSignalState);
        if (mSignalState == HkManager.UISignalState.HAS_SIGNAL || mSignalState == HkManager.UISignalState.SIGNAL_WARNING) {
            showHideRearSurface(mDisplay[1], true);
        } else {
            showHideRearSurface(mDisplay[1], false);
        }
    }
    /**
     * Existing instances are reused. The aux1 video port goes in the second setSource argument and
     * the audio port in the third.
     */
    public void openAux() {
        if (!Custom.getInstance().isAux1Enable()) {
            return;
        }

        Log.i(TAG, "openAux");
        if (mAVIN_V == null) {
            mAVIN_V = new AVIN();
        }
        if (mAVIN_A == null) {
            mAVIN_A = new AVIN();
        }

        int retVideo =  ((AVIN)mAVIN_V).setSource(1, Custom.getInstance().getAux1VideoPort(), 0, 0);
        int retAudio = mAVIN_A.setSource(1, 0, Custom.getInstance().getAux1AudioPort(), 0);
        Log.i(TAG, "initAuxMode retVideo:" + retVideo + " retAudio:" + retAudio);
        // A -6004 result from both calls is only logged; setup continues with destinations,
        // listeners and playback either way.
        if (-6004 == retVideo && -6004 == retAudio) {
            Log.i(TAG, "setSource failed retVideo:" + retVideo + " retAudio:" + retAudio);
        }
        mAVIN_V.setDestination(3);
   	    mAVIN_A.setDestination(1);

        setListener();    
        AtcAuxTest();
        Log.i(TAG, "initAuxMode end");
        mAuxInit = true;
    }

    /**
     * Video is detached from its display before it is stopped and released. Each field is then
     * nulled so the next openAux or setRadioAudio creates fresh instances. mIsPlay is cleared
     * first so the listener receives 0.
     */
    public void stopAux() {
        if (!Custom.getInstance().isAux1Enable())
            return;
        
        Log.i(TAG, "stopAux");
        mIsPlay = false;
        if (mAVIN_V != null) {
            mAVIN_V.setDisplay(null);
            mAVIN_V.stop();
            mAVIN_V.release();
            mAVIN_V = null;
        }
        if (mAVIN_A != null) {
            mAVIN_A.stop();
            mAVIN_A.release();
            mAVIN_A = null;
        }
        mAuxInit = false;
        notifyPlayState();
    }

    /**
     * Each call creates a new view and replaces mMySurfaceView. mSHCallback binds the video to it
     * and starts playback once its surface exists.
     */
    public MySurfaceView getSurfaceView(Context context) {
        Log.d(TAG, "getAuxSurfaceView");
        Log.d(TAG, "getSurfaceView THREAD:" + Thread.currentThread());
        mMySurfaceView = new MySurfaceView(context);
        mMySurfaceView.getHolder().addCallback(mSHCallback);
        return mMySurfaceView;
    }

    public int getSingal(){
        Log.d(TAG, "getSingal:" + mSingal);
        return mSingal;
    }
    
    /**
     * Mirrors playAux under the radio flag, but without the soft mute and delay. With no audio
     * instance, it hands over to setRadioAudio.
     */
    public void playRadio(boolean play) {
        Log.i(TAG, "playRadio, play: " + play);
        if (!Custom.getInstance().isRadioEnable())
            return;

        HkMain.getInstance().atcMute(true);
        
        if (mAVIN_A != null) {
            if (play) {
                mIsPlay = true;
                mAVIN_A.play();
            } else {
                mIsPlay = false;
                mAVIN_A.stop();
            }
            notifyPlayState();
        } else {
            setRadioAudio(play);
        }

        HkMain.getInstance().atcMute(false);
    }
    
    /**
     * Enabling creates the audio instance if needed and selects the radio port. Only a -6005
     * result from setSource continues to play; any other value releases the instance. The reported
     * type follows mIsAux, which only setCurSource changes.
     */
    public void setRadioAudio(boolean enable) {
        if (!Custom.getInstance().isRadioEnable())
            return;

        Log.i(TAG, "setRadioAudio enable:" + enable);
        if (enable) {
            if (mAVIN_A == null) {
                mAVIN_A = new AVIN();
            }
            int retAudio = mAVIN_A.setSource(1,
                            0, Custom.getInstance().getRadioPort(), 0);
            Log.i(TAG, "**setRadioAudio retAudio:" + retAudio);
            if (-6005 == retAudio) {
                mAVIN_A.setDestination(1);
                mAVIN_A.setOnCbmCmdListener(mListenerCbmCmd);
                int ret = mAVIN_A.play();
                Log.i(TAG, "**setRadioAudio play ret:" + ret);
                // A -6006 result from play tears the instance down and reports (9,0). Any other
                // result marks playing and reports (5,1).
                if (-6006 == ret) {
	    	            if (mAVIN_A != null) {
		                    mIsPlay = false;
       		            mAVIN_A.stop();
       		            mAVIN_A.release();
       		            mAVIN_A = null;
                    }
                    mAuxDataListener.onAuxDataListener(9, 0);
                } else {
                	mIsPlay = true;
                	mAuxDataListener.onAuxDataListener(5, 1);
                }
            } else {
                Log.e(TAG, "setRadioAudio, mAVIN_A.setSource error!!!");
                if (mAVIN_A != null) {
                	mIsPlay = false;
	                mAVIN_A.stop();
                    mAVIN_A.release();
                    mAVIN_A = null;
                }
            }
        } else {
            if (mAVIN_A != null) {
                mIsPlay = false;
                mAVIN_A.stop();
                mAVIN_A.release();
                mAVIN_A = null;
            }
        }
        notifyPlayState();
    }

    /**
     * Unlike stopAux, this does not stop the instances; it releases them and clears their fields.
     */
    public void releaseAuxMode() {
        // mIsPlay is cleared here, but notifyPlayState is not called, so listeners are not told of
        // the change.
        Log.d(TAG, "releaseAuxMode");
        mIsPlay = false;
        if (mAVIN_V != null) {
            mAVIN_V.release();
            mAVIN_V = null;
        }
        if (mAVIN_A != null) {
            mAVIN_A.release();
            mAVIN_A = null;
        }
    }

    /**
     * Uses the same destinations as openAux (3 for video, 1 for audio) and requires both instances
     * to be non-null.
     */
    private void setDestination() {
        Log.i(TAG, "setDestination");
        mAVIN_V.setDestination(3);
        mAVIN_A.setDestination(1);
    }
    
    /**
     * Runs from openAux and again from surfaceCreated, so the listeners are reattached whenever
     * the main surface appears.
     */
    private void setListener() {
        Log.i(TAG, "setListener");
        mAVIN_V.setOnSignalListener(mSignalListenerInput);
        mAVIN_V.setOnCbmCmdListener(mCBMListener);
        mAVIN_A.setOnCbmCmdListener(mListenerCbmCmd);
    }
    
    /**
     * Reports type 7 in aux mode and 8 in radio mode, with value 1 when playing and 0 otherwise.
     * Nothing is sent while no listener is registered.
     */
    private void notifyPlayState() {
        int type = 0;
        if (mIsAux) {
            type = 7;
        } else {
            type = 8;
        }
        if (mAuxDataListener != null) {
            mAuxDataListener.onAuxDataListener(type, mIsPlay ? 1 : 0);
        }        
    }

    /**
     * Play state is shared by both modes, so it only counts for aux while mIsAux is set.
     */
    public boolean isAuxPlay() {
        if (mIsAux) {
            return mIsPlay;
        } else {
            return false;
        }
    }

    public boolean isRadioPlay() {
        if (mIsAux) {
            return false;
        } else {
            return mIsPlay;
        }
    }    

    /**
     * Handles codes 0 and 1 like mSignalListenerInput, but never calls setUISignalState, so the
     * rear presentation is left as it is.
     */
    private InputSourceClient.OnSignalListener mListenerSignal = new InputSourceClient.OnSignalListener() {
        @Override
        public void onSignal(int msg, int arg1, int arg2) {
            Log.i(TAG, "**********************onSignal msg:" + msg);
            switch (msg) {
                case 1:
                    Log.i(TAG, "*********Get SIGNAL_LOST");
                    mSingal = 0;
                    if (mAuxDataListener != null) {
                        mAuxDataListener.onAuxDataListener(0, mSingal);                            
                    } else {
                        Log.i(TAG, "mAuxDataListener == null");
                    }
                    if (mAVINRearShow != null) {
                        Log.d(TAG, " -------- " + mAVINRearShow.isShowing() +" , " + mAVINRearShow.getWindow());
                    } else {
                        Log.d(TAG, " -------- mAVINRearShow is null");
                    }                    
                    break;
                case 0:
                    mW = arg1;
                    mH = arg2;
                    Log.i(TAG, "*************onSignal AVIN.SIGNAL_READY mW:" + mW + " mH:" + mH);
                    mSingal = 1;
                    if (mAuxDataListener != null) {
                        mAuxDataListener.onAuxDataListener(0, mSingal);                            
                    } else {
                        Log.i(TAG, "mAuxDataListener == null");
                    }
                    if (mAVINRearShow != null) {
                        Log.d(TAG, " ======== " + mAVINRearShow.isShowing() +" , " + mAVINRearShow.getWindow());
                    } else {
                        Log.d(TAG, " ========= mAVINRearShow is null");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Commands 0 and 2 mark playback stopped, and 1 and 3 mark it started. Each is reported
     * through notifyPlayState and then again as (5, msg). Unknown codes return early, so neither
     * report is sent.
     */
    private InputSourceClient.OnCbmCmdListener mListenerCbmCmd = new InputSourceClient.OnCbmCmdListener() {
        @Override
        public void onCmd(int msg, int arg1) {
            Log.i(TAG, "*******OnCbmCmdListener enter msg: " + msg + " param1: " + arg1);
            switch (msg) {
                case 0:
                case 2:
                    mIsPlay = false;
                    notifyPlayState();
                    Log.i(TAG, "**********************************OnCbmCmdListener: CBM_STOP!");
                    break;
                case 1:
                case 3:
                    mIsPlay = true;
                    notifyPlayState();
                    Log.i(TAG, "*********************OnCbmCmdListener CBM_START!");
                    break;
                default:
                    Log.i(TAG, "OnCbmCmdListener Unknown CMD!");
                    return ;
            }
            mAuxDataListener.onAuxDataListener(5, msg);
        }
    };

    /**
     * The listener setListener attaches to video. A signal-ready callback stores the size, reports
     * (0,1) and shows the rear presentation. A signal-lost callback reports (0,0) and hides it.
     * Other codes are ignored.
     */
    private InputSourceClient.OnSignalListener mSignalListenerInput = new InputSourceClient.OnSignalListener() {

        @Override
        public void onSignal(int msg, int arg1, int arg2) {
            Log.i(TAG, "signal msg = " + msg);
            
            switch (msg) {
                case 0:
                    mW = arg1;
                    mH = arg2;
                    Log.i(TAG, "*************onSignal AVIN.SIGNAL_READY mW:" + mW + " mH:" + mH);
                    mSingal = 1;
                    if (mAuxDataListener != null) {
                        mAuxDataListener.onAuxDataListener(0, mSingal);                            
                    } else {
                        Log.i(TAG, "mAuxDataListener == null");
                    }
                    setUISignalState(HkManager.UISignalState.HAS_SIGNAL);
                    if (mAVINRearShow != null) {
                        Log.d(TAG, " ======== " + mAVINRearShow.isShowing() +" , " + mAVINRearShow.getWindow());
                    } else {
                        Log.d(TAG, " ========= mAVINRearShow is null");
                    }
                    break;
                case 1:
                    Log.i(TAG, "*********Get SIGNAL_LOST");
                    mSingal = 0;
                    if (mAuxDataListener != null) {
                        mAuxDataListener.onAuxDataListener(0, mSingal);                            
                    } else {
                        Log.i(TAG, "mAuxDataListener == null");
                    }

                    setUISignalState(HkManager.UISignalState.NO_SIGNAL);
                    if (mAVINRearShow != null) {
                        Log.d(TAG, " -------- " + mAVINRearShow.isShowing() +" , " + mAVINRearShow.getWindow());
                    } else {
                        Log.d(TAG, " -------- mAVINRearShow is null");
                    }
                    break;
            }
        }
        
    };

    /**
     * Command 1 detaches the video from its display and reports (0,3) to the listener. Command 0
     * is only logged.
     */
    private InputSourceClient.OnCbmCmdListener mCBMListener = new InputSourceClient.OnCbmCmdListener() {

        @Override
        public void onCmd(int msg, int arg1) {
            Log.i(TAG,"onCmd msg = " + msg + "arg1 = " + arg1);
            switch (msg) {
                case 1:
                    Log.i(TAG, "INPUTSOURCE_CBM_STARTSTOP");
                    mAVIN_V.setDisplay(null);
                    if (mAuxDataListener != null) {
                        Log.i(TAG, "INPUTSOURCE_CBM_STARTSTOP FUNC_SINAGL");
                        mAuxDataListener.onAuxDataListener(0, 3);
                    }
                    Log.i(TAG, "INPUTSOURCE_CBM_STARTSTOP END");
                    break;
                case 0:
                    Log.i(TAG, "INPUTSOURCE_CBM_STOP");
                    break;
                default:break;
            }
        }
        
    };

    /**
     * Callback for the view returned by getSurfaceView; it ties the main video output to that
     * view's surface lifetime.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                int h) {
            Log.i(TAG, "*** surfaceChanged holder:" + holder + " w:" + w + " h:" + h);

        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceCreated holder:" + holder);
            Surface surface = holder.getSurface();
            if (surface != null) {
                Log.i(TAG, "surfaceCreated surface:" + surface);
            }

            // Binding, listener setup and playback sit in one try block, so an exception from any
            // step skips the rest. It is logged, and setFormat still runs afterwards.
            try {
                Log.i(TAG, "surfaceCreated setDisplay");
                mAVIN_V.setDisplay(holder);
                setListener();
                Log.i(TAG, "surfaceCreated play");
                mAVIN_V.play();
                mAVIN_A.play();
            } catch (Exception e) {
                Log.e(TAG, "expection =" + e);
                e.printStackTrace();
            }
            Log.i(TAG, "surfaceCreated setFormat");
            holder.setFormat(ImageFormat.YV12);
            Log.i(TAG, "surfaceCreated setFixedSize1111 :" + Thread.currentThread());
        }

        // Only the display binding is cleared; the instances keep playing and are not released.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceDestroyed");
            if (mAVIN_V != null) {
                mAVIN_V.setDisplay(null);
            }
        }
    };

	/**
	 * True from setCurSource(true) until setCurSource(false); it decides whether the shared
	 * mIsPlay is reported as aux or radio.
	 */
	private boolean mIsAux = false;
	private boolean mIsPlay = false;

    // Secondary display used to show the video on the rear screen
    private static final int DISPLAY_MIN_MUN = 2;
    private DisplayManager mDisplayManager;
    /**
     * Entry 1 is used as the rear display. While the array is null, setUISignalState only records
     * the request in bOpenRear.
     */
    private Display[] mDisplay;

    /**
     * Created on the first show and reused afterwards; dismissing it does not discard the
     * instance.
     */
    private AVINRear mAVINRearShow;
    private Context rearContext;

    /**
     * Presentation whose content is a FrameLayout holding one SurfaceView. The surface is tied to
     * the video instance through mRearSHCallback.
     */
    private final class AVINRear extends Presentation {
        public AVINRear(Context outerContext, Display display) {
            super(outerContext, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Log.d(TAG, "AVINRear onCreate");
            super.onCreate(savedInstanceState);

            FrameLayout mCanvas = new FrameLayout(getContext());
            SurfaceView mRearVideoSurface = new SurfaceView(getContext());
            mCanvas.addView(mRearVideoSurface);
            setContentView(mCanvas);

            SurfaceHolder holder = mRearVideoSurface.getHolder();
            holder.addCallback(mRearSHCallback);
        }
    }

    /**
     * The rear display is bound in surfaceChanged rather than surfaceCreated, so it is rebound
     * after each size or format change, including the one setFormat causes. Null checks make it do
     * nothing while aux is stopped.
     */
    SurfaceHolder.Callback mRearSHCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "*** Rear surfaceChanged holder:" + holder + " w:" + w + " h:" + h);
            if(mAVIN_V != null){
                mAVIN_V.setRearDisplay(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "*** Rear surfaceCreated holder:" + holder);
            holder.setFormat(ImageFormat.YV12);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "mRearSHCallback surfaceDestroyed...");
            if( mAVIN_V != null){
                mAVIN_V.setRearDisplay(null);
            }
        }
    };
    
    /**
     * Set when setUISignalState runs before the display array exists.
     */
    private boolean bOpenRear = false;

    /**
     * Both branches need at least two displays; with one, nothing is shown or dismissed. Showing
     * creates the presentation on the given display if needed. Hiding dismisses it only while it
     * is showing.
     */
    private void showHideRearSurface(final Display display, final boolean isShow) {
        Log.d(TAG, "showHideRearSurface flag : " + isShow);
        if (isShow) {
            if (mDisplay.length >= DISPLAY_MIN_MUN) {
                if (null == mAVINRearShow) {
                    mAVINRearShow = new AVINRear(rearContext, display);
                }
                if (mAVINRearShow != null) {
                    mAVINRearShow.show();
                }
            }
        } else {
            if (mDisplay.length >= DISPLAY_MIN_MUN) {
                if (mAVINRearShow != null && mAVINRearShow.isShowing())
                    mAVINRearShow.dismiss();
            }
        }
    }
}
