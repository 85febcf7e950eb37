// Stand-in for the MCU's navigation display side: the guidance frames on address 0x14 and the navigation status (0D/0007).
package com.tallenix.android.hkserver.host.mcu;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Keeps what the app last gave the display to show, as the frames carried it. */
public final class NaviPart implements Mcu.Part {
    /** 14/0001, 13 bytes: turn [6], speed limit [7], e-eye type [8], guide type [9], clock mode [10], clock turns [11..12]. */
    public volatile byte[] info1 = new byte[13];
    /** 14/0002, 11 bytes: distance [3..5], destination distance [6..8], e-eye distance [9..10], low byte first. */
    public volatile byte[] info2 = new byte[11];
    /** 14/0003: heading, -1 before any. */
    public volatile int compass = -1;
    /** 14/0004 [1|2, name in UTF-16BE]: the current and the next road. */
    public volatile String road = "";
    public volatile String nextRoad = "";
    /** 14/0005 [01]: guidance has ended; a guidance frame starts it again. */
    public volatile boolean guidanceStopped = false;
    /** 0D/0007: bit 0 navigation running, bit 1 in front; -1 before any. */
    public volatile int status = -1;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr == 0x0D && cmd == 0x07 && data.length == 1) {
            status = data[0];
            return true;
        }
        if (adr != 0x14) {
            return false;
        }
        switch (cmd) {
            case 1:
                info1 = data.clone();
                break;
            case 2:
                info2 = data.clone();
                break;
            case 3:
                compass = data[0];
                break;
            case 4: {
                String name = new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_16BE);
                if (data[0] == 1) {
                    road = name;
                } else {
                    nextRoad = name;
                }
                break;
            }
            case 5:
                guidanceStopped = data[0] == 1;
                return true;
            default:
                return false;
        }
        guidanceStopped = false;
        return true;
    }

    /** Metres to the next turn as info2 carries them. */
    public int distance() {
        return (info2[3] & 0xFF) | (info2[4] & 0xFF) << 8 | (info2[5] & 0xFF) << 16;
    }

    public int destDistance() {
        return (info2[6] & 0xFF) | (info2[7] & 0xFF) << 8 | (info2[8] & 0xFF) << 16;
    }
}
