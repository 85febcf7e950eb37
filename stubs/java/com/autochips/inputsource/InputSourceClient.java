// Stand-in for the head unit's vendor SDK input source client: one AV input routed to a video or audio output.
package com.autochips.inputsource;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputSourceClient {

    public interface OnSignalListener {
        void onSignal(int msg, int arg1, int arg2);
    }

    public interface OnCbmCmdListener {
        void onCmd(int msg, int arg1);
    }

    // the unit's video input sockets: video port -> {width, height} of the source plugged into it
    private static final Map<Integer, int[]> sPlugged = new HashMap<Integer, int[]>();
    // every client not yet released, so that a plug or an unplug reaches the ones playing that port
    private static final List<InputSourceClient> sClients = new ArrayList<InputSourceClient>();

    // set by a subclass once its source is routed
    boolean mSourceSet = false;
    boolean mReleased = false;
    int mType = -1;
    int mVideoPort = -1;
    int mAudioPort = -1;

    private boolean mPlaying = false;
    private int mDestination = 0;
    private SurfaceHolder mDisplay = null;
    private SurfaceHolder mRearDisplay = null;
    private int[] mSourceRect = null;
    private OnSignalListener mSignalListener = null;
    private OnCbmCmdListener mCbmCmdListener = null;

    public InputSourceClient() {
        synchronized (sClients) {
            sClients.add(this);
        }
    }

    /** -6006 when there is no usable source (none set, or released). */
    public int play() {
        synchronized (this) {
            if (mReleased || !mSourceSet) {
                return -6006;
            }
            mPlaying = true;
        }
        // a video input that has a source plugged in reports it ready, with its size, on every play
        int[] size = pluggedAt(mVideoPort);
        if (size != null) {
            signal(0, size[0], size[1]);
        }
        return 0;
    }

    public synchronized void stop() {
        mPlaying = false;
    }

    public void release() {
        synchronized (this) {
            mPlaying = false;
            mReleased = true;
            mSourceSet = false;
            mDisplay = null;
            mRearDisplay = null;
            mSignalListener = null;
            mCbmCmdListener = null;
        }
        synchronized (sClients) {
            sClients.remove(this);
        }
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

    /** A run plugs a video source of this size into a video input socket; clients playing it get SIGNAL_READY. */
    public static void plugInput(int videoPort, int width, int height) {
        synchronized (sPlugged) {
            sPlugged.put(videoPort, new int[] {width, height});
        }
        for (InputSourceClient client : playing(videoPort)) {
            client.signal(0, width, height);
        }
    }

    /** A run pulls the source out of a video input socket; clients playing it get SIGNAL_LOST. */
    public static void unplugInput(int videoPort) {
        synchronized (sPlugged) {
            if (sPlugged.remove(videoPort) == null) {
                return;
            }
        }
        for (InputSourceClient client : playing(videoPort)) {
            client.signal(1, 0, 0);
        }
    }

    /** What a screen shows: the video port whose picture a playing client draws on this holder, or -1. */
    public static int shownOn(SurfaceHolder holder) {
        synchronized (sClients) {
            for (InputSourceClient client : sClients) {
                synchronized (client) {
                    if (client.mPlaying && holder != null
                            && (client.mDisplay == holder || client.mRearDisplay == holder)
                            && client.isVideo() && pluggedAt(client.mVideoPort) != null) {
                        return client.mVideoPort;
                    }
                }
            }
        }
        return -1;
    }

    /** What the speakers play: whether a playing client routes this audio port to the audio output. */
    public static boolean isHeard(int audioPort) {
        synchronized (sClients) {
            for (InputSourceClient client : sClients) {
                synchronized (client) {
                    if (client.mPlaying && client.mDestination == 1 && client.mAudioPort == audioPort) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static int[] pluggedAt(int videoPort) {
        synchronized (sPlugged) {
            return sPlugged.get(videoPort);
        }
    }

    private static List<InputSourceClient> playing(int videoPort) {
        List<InputSourceClient> list = new ArrayList<InputSourceClient>();
        synchronized (sClients) {
            for (InputSourceClient client : sClients) {
                synchronized (client) {
                    if (client.mPlaying && client.isVideo() && client.mVideoPort == videoPort) {
                        list.add(client);
                    }
                }
            }
        }
        return list;
    }

    // an AV input (type 1) not routed to the audio output carries the picture
    private boolean isVideo() {
        return mType == 1 && mDestination != 1;
    }

    // the platform calls its listeners on the main thread; a client stopped or released meanwhile hears nothing
    private void signal(final int msg, final int arg1, final int arg2) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                OnSignalListener listener;
                synchronized (InputSourceClient.this) {
                    listener = mPlaying ? mSignalListener : null;
                }
                if (listener != null) {
                    listener.onSignal(msg, arg1, arg2);
                }
            }
        });
    }
}
