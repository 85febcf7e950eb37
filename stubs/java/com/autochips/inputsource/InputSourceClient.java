// Stand-in for the head unit's vendor SDK input source client: one AV input routed to a video or audio output.
package com.autochips.inputsource;

import android.view.SurfaceHolder;

public class InputSourceClient {

    public interface OnSignalListener {
        void onSignal(int msg, int arg1, int arg2);
    }

    public interface OnCbmCmdListener {
        void onCmd(int msg, int arg1);
    }

    // set by a subclass once its source is routed
    boolean mSourceSet = false;
    boolean mReleased = false;

    private boolean mPlaying = false;
    private int mDestination = 0;
    private SurfaceHolder mDisplay = null;
    private SurfaceHolder mRearDisplay = null;
    private int[] mSourceRect = null;
    private OnSignalListener mSignalListener = null;
    private OnCbmCmdListener mCbmCmdListener = null;

    /** -6006 when there is no usable source (none set, or released). */
    public synchronized int play() {
        if (mReleased || !mSourceSet) {
            return -6006;
        }
        mPlaying = true;
        return 0;
    }

    public synchronized void stop() {
        mPlaying = false;
    }

    public synchronized void release() {
        mPlaying = false;
        mReleased = true;
        mSourceSet = false;
        mDisplay = null;
        mRearDisplay = null;
        mSignalListener = null;
        mCbmCmdListener = null;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public synchronized void setRearDisplay(SurfaceHolder holder) {
        mRearDisplay = holder;
    }

    /** 3 = video out, 1 = audio out. */
    public synchronized void setDestination(int dest) {
        mDestination = dest;
    }

    public synchronized void setSourceRect(int id, int left, int top, int width, int height) {
        mSourceRect = new int[] {id, left, top, width, height};
    }

    public synchronized void setOnSignalListener(OnSignalListener listener) {
        mSignalListener = listener;
    }

    public synchronized void setOnCbmCmdListener(OnCbmCmdListener listener) {
        mCbmCmdListener = listener;
    }
}
