// Stand-in for the head unit's vendor SDK reverse camera (back car) service and its hand-over from the ARM2 core.
package com.autochips.backcar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BackCar {

    public interface OnSignalListener {
        void onSignal(int msg, int p1, int p2);
    }

    // one camera service per unit: the instance members configure the same state the static ones use
    private static int sPort = -1;
    private static OnSignalListener sListener = null;
    private static boolean sArm2Interface = false;
    private static boolean sArm2Reversing = false;
    private static boolean sInited = false;
    private static boolean sStarted = false;
    private static Surface sSurface = null;
    private static final int[] sSourceRect = new int[4];
    private static byte[] sMcuData = null;
    // the unit's camera sockets: video port -> {width, height} of the camera plugged into it
    private static final Map<Integer, int[]> sCameras = new HashMap<Integer, int[]>();
    // events of the service: what 1 = start, 2 = running, 3 = stop, 4 = error
    private static final BlockingQueue<Message> sEvents = new LinkedBlockingQueue<Message>();

    public BackCar() {
    }

    public void config(int port) {
        synchronized (BackCar.class) {
            sPort = port;
        }
    }

    public void setOnSignalListener(OnSignalListener listener) {
        synchronized (BackCar.class) {
            sListener = listener;
        }
    }

    public static synchronized boolean isARM2Reversing() {
        return sArm2Interface && sArm2Reversing;
    }

    public static synchronized void getArm2BCInterface() {
        sArm2Interface = true;
    }

    /** ARM1 takes the camera over, so ARM2 leaves its reverse view. */
    public static synchronized void InformArm2() {
        sArm2Reversing = false;
    }

    public static synchronized void init() {
        sInited = true;
    }

    /** The camera on the configured port reports its signal, with its size, once the view starts. */
    public static void start() {
        int[] size;
        synchronized (BackCar.class) {
            sStarted = true;
            size = sCameras.get(sPort);
        }
        if (size != null) {
            signal(0, size[0], size[1]);
        }
    }

    public static synchronized void stop() {
        sStarted = false;
    }

    /** Blocks for the next event; null once the waiting thread is interrupted. */
    public static Message getEvent() {
        try {
            return sEvents.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static synchronized void setVideoSurface(Surface surface) {
        sSurface = surface;
    }

    public static synchronized void SetSourceRect(int left, int top, int width, int height) {
        sSourceRect[0] = left;
        sSourceRect[1] = top;
        sSourceRect[2] = width;
        sSourceRect[3] = height;
    }

    public static synchronized void sendMcuData(byte[] data) {
        sMcuData = data == null ? null : data.clone();
    }

    public static synchronized void inforArm2BCStart() {
        sArm2Reversing = true;
    }

    public static synchronized void inforArm2BCStop() {
        sArm2Reversing = false;
    }

    /** A run plugs a reverse camera giving a picture of this size into a camera socket. */
    public static void connectCamera(int port, int width, int height) {
        boolean seen;
        synchronized (BackCar.class) {
            sCameras.put(port, new int[] {width, height});
            seen = sStarted && port == sPort;
        }
        if (seen) {
            signal(0, width, height);
        }
    }

    /** A run pulls the reverse camera out; while the view runs on that port, its signal goes off. */
    public static void disconnectCamera(int port) {
        boolean seen;
        synchronized (BackCar.class) {
            seen = sCameras.remove(port) != null && sStarted && port == sPort;
        }
        if (seen) {
            signal(1, 0, 0);
        }
    }

    // the platform calls the listener on the main thread, as long as the view still runs
    private static void signal(final int msg, final int p1, final int p2) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                OnSignalListener listener;
                synchronized (BackCar.class) {
                    listener = sStarted ? sListener : null;
                }
                if (listener != null) {
                    listener.onSignal(msg, p1, p2);
                }
            }
        });
    }
}
