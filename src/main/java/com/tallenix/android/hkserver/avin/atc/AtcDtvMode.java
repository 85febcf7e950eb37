/*
 * Drives a video input and its audio through two AVIN instances, shows the video on a
 * MySurfaceView, and can mirror it onto a second display. getSurfaceView caches the display list,
 * opens both inputs through openAux and returns a view whose surface callback attaches the video,
 * registers the listeners and starts playback. The signal listener records the input size and a
 * 0/1 signal flag and forwards the flag to the registered AuxDataListener. setUISignalState then
 * shows or hides the rear Presentation. setCurSource opens or stops the inputs, and stopAux and
 * releaseAuxMode undo openAux.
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
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.MySurfaceView;

public class AtcDtvMode
{
    private String TAG = "wzs.hkserver.AtcDtvMode";
    /**
     * Video instance. It is created in openAux and set back to null by stopAux and releaseAuxMode,
     * so methods that call it directly need openAux to have run first.
     */
    private AVIN mAVIN_V = null;
    private AVIN mAVIN_A = null;

    private MySurfaceView mMySurfaceView = null;
    private AuxDataListener mAuxDataListener = null;
    /**
     * Set true only after openAux gets past its setSource check. getSurfaceView reads it to decide
     * whether to open again.
     */
    private boolean mAuxInit = false;
    /**
     * 1 after a ready signal and 0 after a lost signal. It starts at 0 and is returned by
     * getSingal.
     */
    private int mSingal = 0;

    private Display[] mDisplay;
    private DisplayManager mDisplayManager;

    private static final int DISPLAY_MIN_MUN = 2;
    private Context rearContext;
    private AVINRear mAVINRearShow;
    private HkManager.UISignalState mSignalState;
    /**
     * mH and mW keep the input height and width from the last ready signal. They stay 0 until one
     * arrives and size the main surface in surfaceCreated.
     */
    private int mH = 0;
    private int mW = 0;

    public AtcDtvMode() {
    }

    /**
     * Calls play on both instances without opening them, so openAux must have run first or these
     * fields are null.
     */
    public void AtcAuxTest()
    {
        Log.i(TAG, "AtcAuxTest");

        int iv = mAVIN_V.play();
        int ia = mAVIN_A.play();

        Log.i(TAG, "AtcAuxTest iv:" + iv + " ia" + ia);
    }

    public void regAuxListner(AuxDataListener auxListener)
    {
        if (auxListener == null) {
            Log.i(TAG, " error regAuxListner auxListener == null");
            return;
        }
        mAuxDataListener = auxListener;
    }

    public void setCurSource(boolean isCurSource)
    {
        Log.i(TAG, "setCurSource:" + isCurSource);
        // true opens both inputs through openAux, and false stops and releases them through
        // stopAux.
        if (isCurSource) {
            openAux();
        }
        else {
            stopAux();
        }
    }

    /**
     * Needs getSurfaceView to have run first, because mDisplay is only filled there and is read
     * here without a null check.
     */
    public void setUISignalState(HkManager.UISignalState state) {
        mSignalState = state;
        Log.i(TAG, "setUISignalState : " + state);
        // The rear display is the second entry of the display list and is used only when at least
        // two displays exist.
        Display rearDisplay = mDisplay.length >= DISPLAY_MIN_MUN ? mDisplay[1] : null;
        // HAS_SIGNAL and SIGNAL_WARNING show the rear copy, and every other state hides it.
        if (mSignalState == HkManager.UISignalState.HAS_SIGNAL
                || mSignalState == HkManager.UISignalState.SIGNAL_WARNING) {
            showHideRearSurface(rearDisplay, true);
        } else {
            showHideRearSurface(rearDisplay, false);
        }
    }

    public void openAux() {
        Log.i(TAG, "openAux");
        // Existing instances are reused, so a repeated call sets the source again on the same
        // objects.
        if (mAVIN_V == null)
            mAVIN_V = new AVIN();
        if (mAVIN_A == null)
            mAVIN_A = new AVIN();

        //setSource
        int retVideo = mAVIN_V.setSource(1, 4, 0, 0);
        int retAudio = mAVIN_A.setSource(1, 0, 2, 0);

        Log.i(TAG, "initAuxMode retVideo:" + retVideo + " retAudio:" + retAudio);

        // When both fail, this is logged and mAuxInit stays false so a later getSurfaceView opens again.
        if (-6004 == retVideo
                && -6004 == retAudio) {
            Log.i(TAG, "setSource failed retVideo:" + retVideo + " retAudio:" + retAudio);
            return;
        }
        // Reached unless both calls returned -6004. With one success and one failure, both
        // destinations are still set and mAuxInit still becomes true.
        mAVIN_V.setDestination(3);
        mAVIN_A.setDestination(1);

        Log.i(TAG, "initAuxMode end");
        mAuxInit = true;
    }

    public void stopAux() {
        Log.i(TAG, "stopAux");
        if (mAVIN_V != null)
        {
            // The display is detached before stop and release, so the instance no longer holds the
            // view's holder once it is freed.
            mAVIN_V.setDisplay(null);
            mAVIN_V.stop();
            mAVIN_V.release();
            mAVIN_V = null;
        }
        if (mAVIN_A != null)
        {
            mAVIN_A.stop();
            mAVIN_A.release();
            mAVIN_A = null;
        }
        mAuxInit = false;
    }

    /**
     * The display list is queried only on the first call, and the context is kept for the rear
     * Presentation. The old rear presentation is dismissed if showing and dropped, and the inputs
     * are opened if they are not open yet. A new view with mSHCallback is created on every call.
     */
    public MySurfaceView getSurfaceView(Context context) {
        Log.d(TAG, "getAuxSurfaceView");
        rearContext = context;
        // Displays attached after the first call are not seen, because the list is kept for the
        // life of this object.
        if (mDisplay == null) {
            mDisplayManager = (DisplayManager) context.getSystemService(
                    Context.DISPLAY_SERVICE);
            mDisplay = mDisplayManager.getDisplays(null);
        }


        if (mAVINRearShow != null && mAVINRearShow.isShowing()) {
            mAVINRearShow.dismiss();
        }
        // Clearing the field makes the next showHideRearSurface build a fresh Presentation on the
        // new context.
        mAVINRearShow = null;
        if (!mAuxInit)
            openAux();
        mMySurfaceView = new MySurfaceView(context);
        mMySurfaceView.getHolder().addCallback(mSHCallback);
        return mMySurfaceView;
    }

    public int getSingal()
    {
        return mSingal;
    }

    /**
     * Releases both instances, clears the references and resets mAuxInit, but stops nothing first.
     */
    public void releaseAuxMode() {
        Log.d(TAG, "releaseAuxMode");
        if (mAVIN_V != null)
            mAVIN_V.release();
        mAVIN_V = null;
        if (mAVIN_A != null)
            mAVIN_A.release();
        mAVIN_A = null;
        mAuxInit = false;
    }

    /**
     * Applies the same destination values as openAux, 3 for video and 1 for audio.
     */
    private void setDestination() {
        Log.i(TAG, "setDestination");
        mAVIN_V.setDestination(3);
        mAVIN_A.setDestination(1);
    }


    /**
     * Only the video instance gets the signal listener, while both get the command listener.
     * surfaceCreated calls this before play.
     */
    private void setListener() {
        Log.i(TAG, "setListener");
        mAVIN_V.setOnSignalListener(mListenerSignal);
        mAVIN_V.setOnCbmCmdListener(mListenerCbmCmd);
        mAVIN_A.setOnCbmCmdListener(mListenerCbmCmd);
    }

    /**
     * msg 0 stores param1 as width and param2 as height, sets the flag to 1 and reports it as type
     * 3. msg 1 sets the flag to 0 and reports it the same way. Other values are ignored.
     */
    private InputSourceClient.OnSignalListener mListenerSignal = new InputSourceClient.OnSignalListener() {
        public void onSignal(int msg, int param1, int param2) {
            Log.i(TAG, "**********************onSignal msg:" + msg);
            switch (msg) {
                case 0: {

                    Log.i(TAG, "*************onSignal AVIN.SIGNAL_READY");
                    mH = param2;
                    mW = param1;
                    mSingal = 1;
                    if (mAuxDataListener != null)
                       mAuxDataListener.onAuxDataListener(3, mSingal);
                    else
                        Log.i(TAG, "mAuxDataListener == null");
                }
                break;
                case 1: {
                    Log.i(TAG, "*********Get SIGNAL_LOST");

                    mSingal = 0;
                    if (mAuxDataListener != null)
                       mAuxDataListener.onAuxDataListener(3, mSingal);
                    else
                       Log.i(TAG, "mAuxDataListener == null");
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Only logs. Values 1 and 3 are logged as start, 0 and 2 as stop, and anything else as
     * unknown.
     */
    private InputSourceClient.OnCbmCmdListener mListenerCbmCmd = new InputSourceClient.OnCbmCmdListener() {
        public void onCmd(int msg, int param1) {
            Log.i(TAG, "*******OnCbmCmdListener enter msg: " + msg + " param1: " + param1);
            switch (msg) {
                case 1:
                case 3: {
                    Log.i(TAG, "*********************OnCbmCmdListener CBM_START!");
                }
                break;
                case 0:
                case 2: {
                    Log.i(TAG, "**********************************OnCbmCmdListener: CBM_STOP!");
                }
                break;
                default:
                    Log.i(TAG, "OnCbmCmdListener Unknown CMD!");
                    break;
            }

        }

    };

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "*** surfaceChanged holder:" + holder + " w:" + w + " h:" + h);
        }

        // The format and size are set before the video instance gets the holder. The size is the
        // last signalled width and height, which is 0 by 0 before any ready signal.
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceCreated holder:" + holder);
            Surface surface = holder.getSurface();
            holder.setFormat(ImageFormat.YV12);
            holder.setFixedSize(mW, mH);
            if (surface != null) {
                Log.i(TAG, "surfaceCreated surface:" + surface);
            }

            try {
                Log.i(TAG, "surfaceCreated setDisplay");
                // Any exception from attaching, registering or playing is caught and logged. It
                // aborts the remaining steps, so playback may not start.
                mAVIN_V.setDisplay(holder);

                setListener();

                Log.i(TAG, "surfaceCreated play");
                mAVIN_V.play();
                mAVIN_A.play();
            } catch (Exception e) {
                Log.e(TAG, "expection =" + e);
            }
        }

        // Only detaches the video from the surface. Playback is not stopped here.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceDestroyed");
            if (mAVIN_V != null)
                mAVIN_V.setDisplay(null);
        }
    };

    /**
     * The rear holder is handed to the video on every surfaceChanged rather than on create, and it
     * is cleared again when the surface is destroyed.
     */
    SurfaceHolder.Callback mRearSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "*** surfaceChanged holder:" + holder + " w:" + w + " h:" + h);
            if (mAVIN_V != null)
                mAVIN_V.setRearDisplay(holder);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceCreated holder:" + holder);
            holder.setFormat(ImageFormat.YV12);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "mRearSHCallback surfaceDestroyed...");
            if (mAVIN_V != null) {
                mAVIN_V.setRearDisplay(null);
            }
        }
    };

    /**
     * Presentation that fills the target display with one SurfaceView wired to mRearSHCallback.
     */
    private final class AVINRear extends Presentation {
        public AVINRear(Context outerContext, Display display) {
            super(outerContext, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Log.d(TAG, "AVINRear onCreate");
            super.onCreate(savedInstanceState);
            FrameLayout layout = new FrameLayout(getContext());
            SurfaceView rearSurfaceView = new SurfaceView(getContext());
            layout.addView(rearSurfaceView);
            setContentView(layout);
            rearSurfaceView.getHolder().addCallback(mRearSHCallback);

        }
    }

    /**
     * The Presentation is built lazily on rearContext and the given display, and it is reused
     * across show and hide calls until getSurfaceView drops it. Nothing happens with fewer than
     * two displays.
     */
    private void showHideRearSurface(Display display, boolean flag)
    {
        Log.d(TAG, "showHideRearSurface flag : " + flag);
        if (flag) {
            if (mDisplay.length >= DISPLAY_MIN_MUN) {
                if (null == mAVINRearShow) {
                    mAVINRearShow = new AVINRear(rearContext, display);
                }
                if (mAVINRearShow != null)
                    mAVINRearShow.show();
            }
        } else {
            if (mDisplay.length >= DISPLAY_MIN_MUN && mAVINRearShow != null && mAVINRearShow.isShowing()) {
                mAVINRearShow.dismiss();
            }
        }
    }

}
