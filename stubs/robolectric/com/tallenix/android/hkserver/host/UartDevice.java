// Stand-in for the far end of one of UartCom's ports (the MCU's or the BT module's): the port and the bytes each way.
package com.tallenix.android.hkserver.host;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * What the device stand-ins share: a port that UartCom's natives open, write, read and close, the
 * bytes the host wrote that the device has not taken yet, the bytes it queued for the host's reads,
 * and its parts. Closing the port loses the bytes in flight. P is the device's kind of part.
 */
public abstract class UartDevice<P> {
    /** The parts, in the order the device offers them what the host sends. */
    protected final List<P> parts;

    private final String mTag;
    private boolean mOpen = false;
    private boolean mStarted = false;
    private String mPath;
    private int mBaud;
    private final ByteArrayOutputStream mIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    protected UartDevice(String tag, List<P> parts) {
        mTag = tag;
        this.parts = parts;
    }

    /** The device starts up: the host opened the port for the first time. */
    protected abstract void start();

    /** The bytes the host wrote and the device has not taken yet; answers how many it takes now. */
    protected abstract int take(byte[] in);

    /** The part of the given class, for a test that looks at its state. */
    public <T extends P> T part(Class<T> type) {
        for (P p : parts) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    /** 1 opened, 3 already open. The first open starts the device. */
    public synchronized byte open(String path, int baud) {
        if (mOpen) {
            return 3;
        }
        mOpen = true;
        mPath = path;
        mBaud = baud;
        Log.i(mTag, "port open " + path + " " + baud);
        if (!mStarted) {
            mStarted = true;
            start();
        }
        return 1;
    }

    public synchronized byte close() {
        mOpen = false;
        mIn.reset();
        mOut.reset();
        Log.i(mTag, "port closed");
        return 1;
    }

    public synchronized int write(byte[] bytes) {
        if (!mOpen) {
            return -1;
        }
        mIn.write(bytes, 0, bytes.length);
        byte[] b = mIn.toByteArray();
        int taken = take(b);
        mIn.reset();
        mIn.write(b, taken, b.length - taken);
        return bytes.length;
    }

    /** Bytes waiting for the host, at most buf.length; 0 when idle, -1 when the port is closed. */
    public synchronized int read(byte[] buf) {
        if (!mOpen) {
            return -1;
        }
        byte[] out = mOut.toByteArray();
        int n = Math.min(out.length, buf.length);
        System.arraycopy(out, 0, buf, 0, n);
        mOut.reset();
        mOut.write(out, n, out.length - n);
        return n;
    }

    public synchronized boolean isOpen() {
        return mOpen;
    }

    public synchronized String portName() {
        return mPath + " " + mBaud;
    }

    /** Queues these bytes for the host's reads, as they are. */
    protected synchronized void queue(byte[] bytes) {
        mOut.write(bytes, 0, bytes.length);
    }
}
