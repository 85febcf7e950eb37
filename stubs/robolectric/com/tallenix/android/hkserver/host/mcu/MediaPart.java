// Stand-in for the MCU's media display part: it keeps what the app shows of its media (07/0001 play state, 0008 time, 0009 track, 000A title/artist/album, 0002 scan state).
package com.tallenix.android.hkserver.host.mcu;

import java.nio.charset.StandardCharsets;

/** The media state as the app last reported it; -1 or null until it has. */
public final class MediaPart implements Mcu.Part {
    /** Bit 0 and bit 4 set while not playing, bits 1-2 the repeat code, bit 3 shuffle. */
    public volatile int playState = -1;
    public volatile int seconds = -1;
    public volatile int track = -1;
    public volatile String title;
    public volatile String artist;
    public volatile String album;
    /** 8 while a storage is being scanned, else 0. */
    public volatile int scan = -1;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr != 7 || data.length == 0) {
            return false;
        }
        switch (cmd) {
            case 1:
                playState = data[0] & 0xFF;
                return true;
            case 2:
                scan = data[0] & 0xFF;
                return true;
            case 8:
                seconds = data.length < 3 ? -1 : (data[0] & 0xFF) * 3600 + (data[1] & 0xFF) * 60 + (data[2] & 0xFF);
                return true;
            case 9:
                track = data.length < 2 ? -1 : ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                return true;
            case 10:
                String text = new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
                if (data[0] == 0) {
                    title = text;
                } else if (data[0] == 1) {
                    artist = text;
                } else if (data[0] == 2) {
                    album = text;
                }
                return true;
            default:
                return false;
        }
    }
}
