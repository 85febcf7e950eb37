// Stand-in for the MCU's local media part: it shows what the app reports about USB/SD/flash playback (type 07 frames) and the SD/USB presence (06/0051).
package com.tallenix.android.hkserver.host.mcu;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Keeps what the app last told the MCU about local media, as the MCU shows it on its display. The
 * MCU asks for it again with its media queries: {@code mcu.send(7, 1)} (play state), 8 (time), 9
 * (index), 10 (tags).
 */
public final class MediaPart implements Mcu.Part {
    /** 07/0001: bit 0 and bit 4 paused, bits 1-2 repeat, bit 3 shuffle; -1 before any report. */
    public volatile int playState = -1;
    /** 07/0008: play time in seconds. */
    public volatile int seconds = -1;
    /** 07/0009: index of the playing file in its list. */
    public volatile int index = -1;
    /** 07/000A: title (0), artist (1) and album (2); null when the app sent none. */
    public volatile String title;
    public volatile String artist;
    public volatile String album;
    /** 07/0002: the app is scanning a device, and how many scans it has reported. */
    public volatile boolean scanning = false;
    public volatile int scans = 0;
    /** 06/0051: devices present, bit 0 SD, bit 1 USB1, bit 3 USB2, bit 4 USB3. */
    public volatile int storage = 0;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr == 6 && cmd == 0x51 && data.length > 0) {
            storage = data[0] & 0xFF;
            return true;
        }
        if (adr != 7 || data.length == 0) {
            return false;
        }
        switch (cmd) {
            case 1:
                playState = data[0] & 0xFF;
                return true;
            case 2:
                scanning = (data[0] & 0x08) != 0;
                if (scanning) {
                    scans++;
                }
                return true;
            case 8:
                if (data.length >= 3) {
                    seconds = (data[0] & 0xFF) * 3600 + (data[1] & 0xFF) * 60 + (data[2] & 0xFF);
                }
                return true;
            case 9:
                if (data.length >= 2) {
                    index = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                }
                return true;
            case 10: {
                String text = data.length > 1
                        ? new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8)
                        : null;
                if (data[0] == 0) {
                    title = text;
                } else if (data[0] == 1) {
                    artist = text;
                } else if (data[0] == 2) {
                    album = text;
                }
                return true;
            }
            default:
                return false;
        }
    }
}
