// Stand-in for the IVT Bluetooth module at the far end of UartCom's BT port (lines "AT+B BODY param\r" in, "AT-B BODY param\r" out).
package com.tallenix.android.hkserver.host.ivt;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The module: cuts what the host writes into "AT+B" command lines, hands each to its parts, and
 * queues the "AT-B" lines it sends for the host's reads.
 *
 * <p>A later job adds its behaviour as a {@link Part} in its own file and one line in {@link #parts}.
 * A run or a test makes the module speak with {@link #send}, or with {@link #reset} (the module
 * restarts and reports SNKINIT again).
 */
public final class IvtModule {
    private static final String TAG = "ivt.standin";

    /** One piece of the module's behaviour. */
    public interface Part {
        /** The host sent "AT+B body[ param]"; param is null when there is none. True when handled. */
        boolean onCommand(IvtModule bt, String body, String param);

        /** The module has powered up (first open of the port, or a reset). */
        default void onPowerUp(IvtModule bt) {
        }
    }

    // The parts, in the order a command is offered to them: one line each.
    private final List<Part> parts = List.of(
            new IvtPowerPart(),
            new IvtCorePart(),
            new IvtPhonePart(),
            new IvtPbapPart()
    );

    // Core state of the module.
    public volatile String name = "IVT BT";
    public volatile String mac = "00A0C6112233";
    public volatile String version = "i480e 1.0";
    public volatile String classOfDevice = "";
    public volatile String profiles = "";
    public volatile int scanMode = 0;
    /** Paired phones, each {mac, name}, in the module's order. */
    public final List<String[]> paired = new ArrayList<>();

    private static IvtModule sModule;

    private boolean mOpen = false;
    private boolean mPowered = false;
    private final ByteArrayOutputStream mIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private final List<String> mCommands = new ArrayList<>();
    private final List<String> mSent = new ArrayList<>();

    public static synchronized IvtModule get() {
        if (sModule == null) {
            sModule = new IvtModule();
        }
        return sModule;
    }

    /** The part of the given class, for a test that looks at its state. */
    public <T extends Part> T part(Class<T> type) {
        for (Part p : parts) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    // ---- the port, as UartCom's natives see it ----

    /** 1 opened, 3 already open. The first open powers the module up. */
    public synchronized byte open(String path, int baud) {
        if (mOpen) {
            return 3;
        }
        mOpen = true;
        Log.i(TAG, "port open " + path + " " + baud);
        if (!mPowered) {
            mPowered = true;
            powerUp();
        }
        return 1;
    }

    public synchronized byte close() {
        mOpen = false;
        mIn.reset();
        mOut.reset();
        Log.i(TAG, "port closed");
        return 1;
    }

    public synchronized int write(byte[] bytes) {
        if (!mOpen) {
            return -1;
        }
        mIn.write(bytes, 0, bytes.length);
        byte[] b = mIn.toByteArray();
        int start = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '\r') {
                command(new String(b, start, i - start, StandardCharsets.UTF_8));
                start = i + 1;
            }
        }
        mIn.reset();
        mIn.write(b, start, b.length - start);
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

    // ---- what the module says ----

    /** Queues "AT-B " + line + CR for the host; lost while the port is closed. */
    public synchronized void send(String line) {
        if (!mOpen) {
            Log.w(TAG, "port closed, lost bt2app " + line);
            return;
        }
        mSent.add(line);
        Log.i(TAG, "bt2app AT-B " + line);
        byte[] b = ("AT-B " + line + "\r").getBytes(StandardCharsets.UTF_8);
        mOut.write(b, 0, b.length);
    }

    /** Queues these bytes for the host exactly as given, for a run that shows how the host cuts lines. */
    public synchronized void sendRaw(String bytes) {
        byte[] b = bytes.getBytes(StandardCharsets.UTF_8);
        mOut.write(b, 0, b.length);
    }

    /** The module restarts: what it holds in RAM is gone, and it reports its init again. */
    public synchronized void reset() {
        scanMode = 0;
        powerUp();
    }

    // ---- what crossed the wire, for runs and tests ----

    /** Command lines the host sent, without "AT+B ", in order. */
    public synchronized List<String> commands() {
        return new ArrayList<>(mCommands);
    }

    /** Lines the module sent, without "AT-B ", in order. */
    public synchronized List<String> sent() {
        return new ArrayList<>(mSent);
    }

    private void powerUp() {
        for (Part p : parts) {
            p.onPowerUp(this);
        }
    }

    private void command(String line) {
        int head = line.indexOf("AT+B ");
        if (head < 0) {
            Log.w(TAG, "not a command: " + line);
            return;
        }
        String cmd = line.substring(head + 5);
        mCommands.add(cmd);
        Log.i(TAG, "app2bt AT+B " + cmd);
        int space = cmd.indexOf(' ');
        String body = space < 0 ? cmd : cmd.substring(0, space);
        String param = space < 0 ? null : cmd.substring(space + 1);
        for (Part p : parts) {
            if (p.onCommand(this, body, param)) {
                return;
            }
        }
        Log.i(TAG, "no part answers " + cmd);
    }
}
