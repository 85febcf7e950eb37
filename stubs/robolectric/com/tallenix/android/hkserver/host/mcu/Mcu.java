// Stand-in for the unit's MCU at the far end of UartCom's MCU port (frames FF 66 LEN ADR CMDH CMDL DATA CHK).
package com.tallenix.android.hkserver.host.mcu;

import android.util.Log;

import com.tallenix.android.hkserver.host.UartDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MCU: takes the bytes the app writes, cuts them into frames (resync on FF 66, checksum), hands
 * each frame to its parts, and queues the frames it sends for the app's reads. Only what the wire
 * carries passes between the app and this class.
 *
 * <p>A later job adds its behaviour as a {@link Part} in its own file and one line in {@link #PARTS}.
 * A run or a test makes the MCU speak with {@link #send}, or with the calls that change the core
 * state ({@link #acc}, {@link #source}, {@link #power}).
 */
public final class Mcu extends UartDevice<Mcu.Part> {
    private static final String TAG = "mcu.standin";

    /** One piece of the MCU's behaviour. */
    public interface Part {
        /** The app sent this frame. Answer with {@code mcu.send(...)}; return true when handled. */
        boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data);

        /** The MCU has booted: the app opened the port for the first time. */
        default void onBoot(Mcu mcu) {
        }
    }

    /** A frame as it crossed the wire, either way. */
    public static final class Frame {
        public final int adr;
        public final int cmd;
        public final byte[] data;

        Frame(int adr, int cmd, byte[] data) {
            this.adr = adr;
            this.cmd = cmd;
            this.data = data;
        }

        public boolean is(int adr, int cmd) {
            return this.adr == adr && this.cmd == cmd;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.format("%02X/%04X", adr, cmd));
            if (data.length > 0) {
                sb.append(" [");
                for (int i = 0; i < data.length; i++) {
                    sb.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 0xFF));
                }
                sb.append(']');
            }
            return sb.toString();
        }
    }

    // The parts, in the order a frame is offered to them: one line each.
    private static final List<Part> PARTS = List.of(
            new IpodPart(),
            new EqPart(), // before the core part: it reports the audio settings on 06/0026 [01]
            new SettingPart(), // before the core part: it takes the function config sets (06/004C, 06/004D with data)
            new RadioPart(),
            new MediaPart(),
            new CorePart(),
            new AvPart(),
            new NaviPart(),
            new CanPart(),
            new UpdatePart(),
            new BtPowerPart()
    );

    // Core state of the unit as the MCU holds it.
    /** Work mode (MCU numbering, 1 radio ... 23 flash) in the foreground and the two background ones. */
    public volatile int source = 1;
    public volatile int bgSource1 = 0;
    public volatile int bgSource2 = 0;
    public volatile boolean acc = true;
    public volatile boolean power = true;
    public volatile boolean mute = false;
    public volatile boolean auxConnected = false;
    /** Car signal bits: light 0, reverse 1, brake 3, gear 4, CAN 7. */
    public volatile int carSignal = 0;
    public volatile int funcConfig = 0;
    public volatile int funcConfig2 = 0;
    /** Major, minor, two build bytes, then the version text. */
    public volatile byte[] version = {1, 0, 0, 0, 'M', 'C', 'U'};
    /** What the app last answered to the init query (06/0026): 1 finished, 2 not yet, 0 none. */
    public volatile int appInit = 0;

    private static Mcu sMcu;

    private final List<Frame> mReceived = new ArrayList<>();
    private final List<Frame> mSent = new ArrayList<>();

    public static synchronized Mcu get() {
        if (sMcu == null) {
            sMcu = new Mcu();
        }
        return sMcu;
    }

    private Mcu() {
        super(TAG, PARTS);
    }

    @Override
    protected void start() {
        for (Part p : parts) {
            p.onBoot(this);
        }
    }

    // ---- what the MCU says ----

    /**
     * Frames and queues one frame for the app. Data is at most 252 bytes (LEN, data length + 3, is
     * one byte). A frame sent while the port is closed is lost.
     */
    public synchronized void send(int adr, int cmd, byte... data) {
        if (data.length > 252) {
            throw new IllegalArgumentException("MCU frame data is at most 252 bytes: " + data.length);
        }
        byte[] f = new byte[data.length + 7];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0x66;
        f[2] = (byte) (data.length + 3);
        f[3] = (byte) adr;
        f[4] = (byte) (cmd >> 8);
        f[5] = (byte) cmd;
        System.arraycopy(data, 0, f, 6, data.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) -sum;
        Frame frame = new Frame(adr & 0xFF, cmd & 0xFFFF, data.clone());
        if (!isOpen()) {
            Log.w(TAG, "port closed, lost mcu2app " + frame);
            return;
        }
        mSent.add(frame);
        Log.i(TAG, "mcu2app " + frame);
        queue(f);
    }

    /** ACC switched on or off: the MCU reports it (06/0022). */
    public void acc(boolean on) {
        acc = on;
        sendAccState();
    }

    /** The MCU changes the foreground work mode itself (a MODE key, say) and reports it (06/0020). */
    public void source(int mode) {
        source = mode;
        sendWorkMode();
    }

    /** Power on or off: the MCU reports power and mute (06/001A), and at power on its work mode. */
    public void power(boolean on) {
        power = on;
        sendPowerState();
        if (on) {
            sendWorkMode();
        }
    }

    /** Bytes onto the wire as they are, framed or not, as a noisy line may carry them. */
    public synchronized void raw(byte... bytes) {
        if (isOpen()) {
            queue(bytes);
        }
    }

    public void sendAccState() {
        send(6, 0x22, (byte) (acc ? 0x80 : 0), (byte) (auxConnected ? 0x10 : 0));
    }

    public void sendWorkMode() {
        send(6, 0x20, (byte) source, (byte) bgSource1, (byte) bgSource2);
    }

    public void sendPowerState() {
        send(6, 0x1A, (byte) ((mute ? 0x20 : 0) | (power ? 0x40 : 0)));
    }

    // ---- what crossed the wire, for runs and tests ----

    /** Frames the app sent, in order. */
    public synchronized List<Frame> received() {
        return new ArrayList<>(mReceived);
    }

    /** Frames the MCU sent, in order. */
    public synchronized List<Frame> sent() {
        return new ArrayList<>(mSent);
    }

    /** The last frame the app sent with this address and command, or null. */
    public synchronized Frame lastReceived(int adr, int cmd) {
        for (int i = mReceived.size() - 1; i >= 0; i--) {
            if (mReceived.get(i).is(adr, cmd)) {
                return mReceived.get(i);
            }
        }
        return null;
    }

    /** Cuts the app's bytes into frames (resync on FF 66, checksum); a frame not all here waits. */
    @Override
    protected int take(byte[] b) {
        int i = 0;
        while (b.length - i >= 4) {
            if (b[i] != (byte) 0xFF || b[i + 1] != (byte) 0x66) {
                i++;
                continue;
            }
            int len = b[i + 2] & 0xFF;
            if (len < 3) {
                i++;
                continue;
            }
            if (b.length - i < len + 4) {
                break;
            }
            int sum = 0;
            for (int k = i + 2; k < i + len + 4; k++) {
                sum += b[k];
            }
            if ((sum & 0xFF) != 0) {
                Log.w(TAG, "bad checksum, resync");
                i++;
                continue;
            }
            Frame frame = new Frame(b[i + 3] & 0xFF, ((b[i + 4] & 0xFF) << 8) | (b[i + 5] & 0xFF),
                    Arrays.copyOfRange(b, i + 6, i + len + 3));
            i += len + 4;
            mReceived.add(frame);
            Log.i(TAG, "app2mcu " + frame);
            boolean handled = false;
            for (Part p : parts) {
                if (p.onFrame(this, frame.adr, frame.cmd, frame.data)) {
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                Log.i(TAG, "no part handles " + frame);
            }
        }
        return i;
    }
}
