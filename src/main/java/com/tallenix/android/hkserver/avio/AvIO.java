/*
 * Singleton that plays the same two-instance video and audio input and reports signal and playback
 * state through one OnAvioListener, using the codes in AvioDef. The surface callback attaches the
 * video to the main view's holder and plays both instances. The signal listener records the size
 * and a 0/1 flag and reports it as SIGNAL_STATE, and avinPlay reports CBM_STATE. A rear
 * Presentation can mirror the video on a second display. Channel switches are posted as messages
 * to a handler that exists only once an AvioThread's looper is prepared.
 */
package com.tallenix.android.hkserver.avio;

import android.app.Presentation;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.autochips.inputsource.AVIN;
import com.autochips.inputsource.InputSourceClient;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.MySurfaceView;

public class AvIO {
    private String TAG = "haoke.AvIO";

    private static AvIO mSelf = null;

    private AVIN mAVIN_V = null;
    private AVIN mAVIN_A = null;

     private MySurfaceView mMySurfaceView = null;
     private OnAvioListener mListener = null;
    private int mSingal = 0;

    private Display[] mDisplay;
    private DisplayManager mDisplayManager;

    private static final int DISPLAY_MIN_MUN = 2;
    private Context rearContext;
    private AVINRear mAVINRearShow;
    private HkManager.UISignalState mSignalState;
    private int mH = 0;
    private int mW = 0;
    private boolean bOpenRear = false;
    private AvIO(Context context) {

    }

    /**
     * Lazily creates the single instance. Later calls return it unchanged whatever context they
     * pass.
     */
    public static AvIO getInstance(Context context)
    {
        if(mSelf == null)
            mSelf = new AvIO(context);
        return mSelf;
    }

    /**
     * Packs the source as a boxed object and the audio and video values as the two int args.
     * Nothing is sent while mHandler is still null.
     */
    public void switchChanel(int source, boolean open, int audio, int video) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SWITCH_CHANNEL;
            msg.obj = source;
            msg.arg1 = audio;
            msg.arg2 = video;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Forwards to the registered listener and drops the event when none is registered.
     */
    private void onCallback(int type, int data) {
        if (mListener != null) {
            mListener.onAvioListen(type, data);
        }
    }

    private void avinPlay() {
        Log.i(TAG, "avinPlay");
        int iv = mAVIN_V.play();
        int ia = mAVIN_A.play();

        // CBM_STATE 1 is reported unless both returns equal -6006. For example, iv 0 with ia -6006
        // still reports it.
        if (-6006 != iv
                || -6006 != ia) {
            onCallback(AvioDef.AvioCBType.CBM_STATE, 1);
        }

        Log.i(TAG, "avinPlay, iv:" + iv + " ia" + ia);
    }

    /**
     * A null listener is ignored, and the previous one is kept.
     */
    public void regListner(OnAvioListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    private InputSourceClient.OnSignalListener mSignalListener = new InputSourceClient.OnSignalListener() {
        public void onSignal(int msg, int param1, int param2) {
            Log.i(TAG, "onSignal, msg:" + msg);
            switch (msg) {
                // param1 is stored as width and param2 as height, then the flag is set to 1 and
                // sent as SIGNAL_STATE. msg 1 sends 0, and other values are ignored.
                case 0: {
                    mW = param1;
                    mH = param2;
                    Log.i(TAG, "onSignal, SIGNAL_READY mW:" + mW + " mH:" + mH);
                    mSingal = 1;
                    onCallback(AvioDef.AvioCBType.SIGNAL_STATE, mSingal);
                }
                    break;

                case 1: {
                    Log.i(TAG, "onSignal, SIGNAL_LOST");
                    mSingal = 0;
                    onCallback(AvioDef.AvioCBType.SIGNAL_STATE, mSingal);
                }
                    break;

                default:
                    break;
            }
        }
    };

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "surfaceChanged, holder:" + holder + " w:" + w + " h:" + h);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceCreated holder:" + holder);
            Surface surface = holder.getSurface();
            if (surface != null) {
                Log.i(TAG, "surfaceCreated surface:" + surface);
            }

            // Any exception here is caught and logged, and the format is still set afterwards.
            try {
                Log.i(TAG, "surfaceCreated setDisplay");
                mAVIN_V.setDisplay(holder);

                Log.i(TAG, "surfaceCreated play");
                mAVIN_V.play();
                mAVIN_A.play();
            } catch (Exception e) {
                Log.e(TAG, "expection =" + e);
            }

            Log.i(TAG, "surfaceCreated setFormat");
            holder.setFormat(ImageFormat.YV12);
            Log.i(TAG, "surfaceCreated setFixedSize1111 :" + Thread.currentThread());
        }

        // Only detaches the video from the surface. Playback is not stopped here.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "*** surfaceDestroyed");
            if (mAVIN_V != null)
                mAVIN_V.setDisplay(null);
        }
    };

    /**
     * The rear holder is handed to the video on each size change and cleared when the surface is
     * destroyed.
     */
    SurfaceHolder.Callback mRearSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(TAG, "*** Rear surfaceChanged holder:" + holder + " w:" + w + " h:" + h);
            if (mAVIN_V != null)
                mAVIN_V.setRearDisplay(holder);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "*** Rear surfaceCreated holder:" + holder);
            holder.setFormat(ImageFormat.YV12);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "mRearSHCallback surfaceDestroyed...");
            if (mAVIN_V != null) {
                mAVIN_V.setRearDisplay(null);
            }
        }
    };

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
     * until the field is cleared. Nothing happens with fewer than two displays.
     */
    private void showHideRearSurface(Display display, boolean flag) {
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



    /**
     * Thread whose looper runs AvioHandler.
     */
    public class AvioThread extends HandlerThread {
        public AvioThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            // mHandler is assigned here once the thread's looper is ready, and switchChanel sends
            // nothing until then.
            mHandler = new AvioHandler(this.getLooper());
        }
    }

    AvioHandler mHandler = null;
    private static final int MSG_SWITCH_CHANNEL = 10;

    public class AvioHandler extends Handler {

        public AvioHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    break;

            }
        }

    }
}
