// Stand-in for the IVT Bluetooth module at the far end of UartCom's BT port (lines "AT+B BODY param\r" in, "AT-B BODY param\r" out).
package com.tallenix.android.hkserver.host.ivt;

import android.util.Log;

import com.tallenix.android.hkserver.host.UartDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The module: cuts what the host writes into "AT+B" command lines, hands each to its parts, and
 * queues the "AT-B" lines it sends for the host's reads.
 *
 * <p>A later job adds its behaviour as a {@link Part} in its own file and one line in {@link #PARTS}.
 * A run or a test makes the module speak with {@link #send}, or with {@link #reset} (the module
 * restarts and reports SNKINIT again).
 */
public final class IvtModule extends UartDevice<IvtModule.Part> {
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
    private static final List<Part> PARTS = List.of(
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

    private final List<String> mCommands = new ArrayList<>();
    private final List<String> mSent = new ArrayList<>();

    public static synchronized IvtModule get() {
        if (sModule == null) {
            sModule = new IvtModule();
        }
        return sModule;
    }

    private IvtModule() {
        super(TAG, PARTS);
    }

    /** The first open of the port powers the module up. */
    @Override
    protected void start() {
        powerUp();
    }

    /** Cuts the host's bytes into CR-ended lines; an unfinished line waits. */
    @Override
    protected int take(byte[] b) {
        int start = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '\r') {
                command(new String(b, start, i - start, StandardCharsets.UTF_8));
                start = i + 1;
            }
        }
        return start;
    }

    // ---- what the module says ----

    /** Queues "AT-B " + line + CR for the host; lost while the port is closed. */
    public synchronized void send(String line) {
        if (!isOpen()) {
            Log.w(TAG, "port closed, lost bt2app " + line);
            return;
        }
        mSent.add(line);
        Log.i(TAG, "bt2app AT-B " + line);
        queue(("AT-B " + line + "\r").getBytes(StandardCharsets.UTF_8));
    }

    /** Queues these bytes for the host exactly as given, for a run that shows how the host cuts lines. */
    public synchronized void sendRaw(String bytes) {
        queue(bytes.getBytes(StandardCharsets.UTF_8));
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
