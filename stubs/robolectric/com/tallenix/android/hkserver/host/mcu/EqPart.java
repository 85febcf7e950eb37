// Stand-in for the MCU's audio part: volumes, balance/fader, tone, EQ type and DIY bands, subwoofer, loudness, beep, navigation mix (06/xx) and the mute line (0D/0012).
package com.tallenix.android.hkserver.host.mcu;

/**
 * Holds the audio settings as the MCU keeps them and reports each one after the app changes it.
 * A setting frame carries [op, value]: 2 sets, 3 sets and shows, 1 steps up, FF steps down,
 * 0 asks; values stay within the setting's range. Once the app says its init has finished
 * (06/0026 [01]), the MCU reports every setting, since the app asks for none of them.
 */
public final class EqPart implements Mcu.Part {
    public volatile int volume = 15;
    public volatile int bass = 7;
    public volatile int mid = 7;
    public volatile int treble = 7;
    /** 0 off, 1..6 presets, 8 DIY (the DIY bands select it). */
    public volatile int eqType = 0;
    /** Balance and fader, sent as x+9 and y+9 (0..18, 9 centre). */
    public volatile int balance = 9;
    public volatile int fader = 9;
    public volatile int loudness = 0;
    public volatile int subwoofer = 5;
    public volatile int beep = 1;
    /** Navigation mix and its level (1 low .. 3 high). */
    public volatile int gpsMix = 1;
    public volatile int gpsMixLevel = 2;
    public volatile int autoVolume = 0;
    public volatile int startVolume = 15;
    public volatile int gpsVolume = 15;
    public volatile int btVolume = 15;
    public volatile int auxVolume = 1;
    public volatile int voiceVolume = 15;
    public final byte[] diyBands = {12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
    /** The app's own mute of the output (0D/0012 [3]/[2]), which the MCU does not report. */
    public volatile boolean ioMute = false;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr == 0x0D && cmd == 0x12 && data.length == 1) {
            // 1 / 0: the user's mute on / off, reported with power (06/001A); 3 / 2: the short mute
            // around a source switch, which the MCU does not report as mute
            if (data[0] == 0 || data[0] == 1) {
                mcu.mute = data[0] == 1;
                mcu.sendPowerState();
            } else {
                ioMute = data[0] == 3;
            }
            return true;
        }
        if (adr != 6) {
            return false;
        }
        boolean show = data.length > 0 && data[0] != 2 && data[0] != 0;
        switch (cmd) {
            case 0x26: // init finished: report, and leave the frame to the core part
                if (data.length > 0 && data[0] == 1) {
                    report(mcu);
                }
                return false;
            case 0x01:
                beep = step(data, beep, 0, 1);
                sendBeep(mcu);
                return true;
            case 0x03:
                if (data.length == 3 && data[0] == 2) {
                    gpsMix = data[1];
                    gpsMixLevel = data[2];
                } else if (data.length == 3) {
                    gpsMixLevel = step(data, gpsMixLevel, 1, 3);
                }
                sendMix(mcu);
                return true;
            case 0x09:
                mid = step(data, mid, 0, 14);
                sendTone(mcu);
                return true;
            case 0x0B:
                bass = step(data, bass, 0, 14);
                sendTone(mcu);
                return true;
            case 0x0D:
                treble = step(data, treble, 0, 14);
                sendTone(mcu);
                return true;
            case 0x15:
                eqType = step(data, eqType, 0, 8);
                sendTone(mcu);
                return true;
            case 0x0F:
            case 0x11:
                if (cmd == 0x0F) {
                    balance = step(data, balance, 0, 18);
                } else {
                    fader = step(data, fader, 0, 18);
                }
                sendBalance(mcu);
                return true;
            case 0x13:
                loudness = step(data, loudness, 0, 1);
                mcu.send(6, 0x60, (byte) loudness);
                return true;
            case 0x14:
                subwoofer = step(data, subwoofer, 0, 10);
                mcu.send(6, 0x16, (byte) subwoofer);
                return true;
            case 0x1B:
                volume = step(data, volume, 0, 40);
                sendVolume(mcu, show);
                return true;
            case 0x3A:
                autoVolume = step(data, autoVolume, 0, 7);
                mcu.send(6, 0x3B, (byte) autoVolume);
                return true;
            case 0x81:
                startVolume = step(data, startVolume, 5, 20);
                mcu.send(6, 0x81, flag(show), (byte) startVolume);
                return true;
            case 0x82:
                gpsVolume = step(data, gpsVolume, 0, 40);
                mcu.send(6, 0x82, flag(show), (byte) gpsVolume);
                return true;
            case 0x83:
                btVolume = step(data, btVolume, 0, 40);
                mcu.send(6, 0x83, flag(show), (byte) btVolume);
                return true;
            case 0x84:
                auxVolume = step(data, auxVolume, 0, 2);
                mcu.send(6, 0x84, flag(show), (byte) auxVolume);
                return true;
            case 0x89:
                voiceVolume = step(data, voiceVolume, 0, 40);
                mcu.send(6, 0x89, flag(show), (byte) voiceVolume);
                return true;
            case 0x88:
                if (data.length == diyBands.length) {
                    System.arraycopy(data, 0, diyBands, 0, diyBands.length);
                    eqType = 8;
                }
                mcu.send(6, 0x88, diyBands.clone());
                return true;
            default:
                return false;
        }
    }

    /** Every setting, the mix before the volumes so the app can mix them. */
    private void report(Mcu mcu) {
        sendMix(mcu);
        sendTone(mcu);
        sendBalance(mcu);
        mcu.send(6, 0x16, (byte) subwoofer);
        mcu.send(6, 0x60, (byte) loudness);
        sendBeep(mcu);
        mcu.send(6, 0x3B, (byte) autoVolume);
        mcu.send(6, 0x81, (byte) 0, (byte) startVolume);
        mcu.send(6, 0x82, (byte) 0, (byte) gpsVolume);
        mcu.send(6, 0x83, (byte) 0, (byte) btVolume);
        mcu.send(6, 0x84, (byte) 0, (byte) auxVolume);
        mcu.send(6, 0x89, (byte) 0, (byte) voiceVolume);
        mcu.send(6, 0x88, diyBands.clone());
        sendVolume(mcu, false);
    }

    private void sendBeep(Mcu mcu) {
        mcu.send(6, 0x02, (byte) beep);
    }

    private void sendMix(Mcu mcu) {
        mcu.send(6, 0x04, (byte) gpsMix, (byte) gpsMixLevel, (byte) 0);
    }

    private void sendTone(Mcu mcu) {
        mcu.send(6, 0x0C, (byte) bass, (byte) treble, (byte) eqType, (byte) mid);
    }

    /** x first: the app applies the pair when y arrives. */
    private void sendBalance(Mcu mcu) {
        mcu.send(6, 0x10, (byte) balance);
        mcu.send(6, 0x12, (byte) fader);
    }

    private void sendVolume(Mcu mcu, boolean show) {
        mcu.send(6, 0x1C, (byte) volume, flag(show));
    }

    private static byte flag(boolean show) {
        return (byte) (show ? 1 : 0);
    }

    /** The value after [op, value]: set (2, 3), up (1), down (FF) or unchanged (0 asks), kept in range. */
    private static int step(byte[] data, int current, int min, int max) {
        int v = current;
        if (data.length >= 2) {
            switch (data[0] & 0xFF) {
                case 1:
                    v = current + 1;
                    break;
                case 0xFF:
                    v = current - 1;
                    break;
                case 2:
                case 3:
                    v = data[1] & 0xFF;
                    break;
                default:
                    break;
            }
        }
        return Math.max(min, Math.min(max, v));
    }
}
