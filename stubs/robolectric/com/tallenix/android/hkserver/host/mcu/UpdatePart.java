// Stand-in for the MCU's loader: its firmware update on address 0x0E (0001 start, 0002 packages; 000C loading, 0003 next/resend/fail/done, 0016 request).
package com.tallenix.android.hkserver.host.mcu;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Takes a new firmware from the app. 0E/0001 [1 hex | 2 bin] starts loading: the loader says so
 * (0E/000C) and asks for a package (0E/0003 [02]). Each 0E/0002 [last, bytes] is a package: a hex
 * package is one Intel HEX record, checked by its checksum and written at its address (a bad one
 * is asked for again, [03]); a bin package is written after the last. After the last package the
 * loader reports done [05], or failed [04] when a hex file ended without its end record; a package
 * that does not fit the flash fails the update at once.
 */
public final class UpdatePart implements Mcu.Part {
    /** 1 hex, 2 bin, 0 before any start. */
    public volatile int type = 0;
    public volatile boolean loading = false;
    /** 5 done, 4 failed, 0 before any end. */
    public volatile int result = 0;
    public volatile int packages = 0;
    public volatile int resends = 0;

    private final byte[] mFlash = new byte[0x10000];
    private int mSize = 0;
    private boolean mEof = false;
    private boolean mNoise = false;

    @Override
    public synchronized boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr != 0x0E) {
            return false;
        }
        if (cmd == 1 && data.length == 1) {
            type = data[0];
            loading = true;
            result = 0;
            packages = 0;
            mSize = 0;
            mEof = false;
            mcu.send(0x0E, 0x0C);
            mcu.send(0x0E, 0x03, (byte) 2);
            return true;
        }
        if (cmd != 2 || !loading || data.length < 2) {
            return cmd == 2;
        }
        byte[] pkg = Arrays.copyOfRange(data, 1, data.length);
        if (mNoise) {
            mNoise = false;
            pkg[pkg.length / 2] ^= 0x01;
        }
        if (type == 1 && !writeRecord(new String(pkg, StandardCharsets.US_ASCII))) {
            resends++;
            mcu.send(0x0E, 0x03, (byte) 3);
            return true;
        }
        packages++;
        boolean fits = type == 1 || write(mSize, pkg);
        if (data[0] == 1 || !fits) {
            loading = false;
            result = fits && (type == 2 || mEof) ? 5 : 4;
            mcu.send(0x0E, 0x03, (byte) result);
        } else {
            mcu.send(0x0E, 0x03, (byte) 2);
        }
        return true;
    }

    /** The MCU asks the app for an update of this type (1 hex, 2 bin). */
    public void request(int fileType) {
        Mcu.get().send(0x0E, 0x16, (byte) fileType);
    }

    /** Noise on the line garbles the next package. */
    public synchronized void noise() {
        mNoise = true;
    }

    /** What has been written to flash since the last start. */
    public synchronized byte[] image() {
        return Arrays.copyOf(mFlash, mSize);
    }

    /** One Intel HEX record, ":" count, address, type, data, checksum; data records (00) are written. */
    private boolean writeRecord(String rec) {
        if (rec.length() < 11 || rec.charAt(0) != ':' || rec.length() % 2 == 0) {
            return false;
        }
        byte[] b = new byte[(rec.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < b.length; i++) {
            int v = Character.digit(rec.charAt(1 + 2 * i), 16) << 4 | Character.digit(rec.charAt(2 + 2 * i), 16);
            if (v < 0) {
                return false;
            }
            b[i] = (byte) v;
            sum += v;
        }
        int count = b[0] & 0xFF;
        if ((sum & 0xFF) != 0 || b.length != count + 5) {
            return false;
        }
        if (b[3] == 1) {
            mEof = true;
            return true;
        }
        return b[3] != 0 || write((b[1] & 0xFF) << 8 | (b[2] & 0xFF), Arrays.copyOfRange(b, 4, 4 + count));
    }

    private boolean write(int address, byte[] bytes) {
        if (address + bytes.length > mFlash.length) {
            return false;
        }
        System.arraycopy(bytes, 0, mFlash, address, bytes.length);
        mSize = Math.max(mSize, address + bytes.length);
        return true;
    }
}
