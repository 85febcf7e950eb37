// Stand-in for the MCU's radio tuner (frames of type 01): band, frequency, presets, area, flags and parameters.
package com.tallenix.android.hkserver.host.mcu;

/**
 * A tuner with five bands (1-3 FM in 10 kHz, 4-5 AM in kHz), a frequency and six presets per
 * band, and a few stations on air. Every change is reported as the MCU does: 04 [band, preset
 * no, fH, fL]; 14 [band, 6 x (fH, fL)] after a band change or a store; 06 [flags hi, lo] with the
 * busy bit set around a seek, scan, preset scan or auto store; 0C for the parameters; 0E for the
 * area. The state goes out at boot and again when the app has finished its init (06/0026 [01]).
 */
public final class RadioPart implements Mcu.Part {
    private static final int PRESETS = 6;
    /** Flag word bits: auto store 0, seek up 1, seek down 2, preset scan 3, scan 9. */
    private static final int AS = 1, SEEK_UP = 1 << 1, SEEK_DOWN = 1 << 2, PS = 1 << 3, SCAN = 1 << 9;

    /** The stations on air, FM in 10 kHz and AM in kHz; seek, scan and auto store find these. */
    public final int[] fmStations = {8810, 9040, 9580, 10170, 10610};
    public final int[] amStations = {639, 1008, 1422};

    public volatile int band = 1;
    /** The frequency of each band (index 1-5). */
    public final int[] freq = {0, 8750, 8750, 8750, 531, 531};
    /** The presets of each band (index 1-5), 0 = empty. */
    public final int[][] presets = new int[6][PRESETS];
    public volatile int area = 0;
    public volatile int flags = 0;
    /** st, fm_dx, fm_lo, am_dx, am_lo. */
    public final int[] param = {1, 0, 0, 0, 0};

    @Override
    public void onBoot(Mcu mcu) {
        sendFreq(mcu);
        sendList(mcu);
    }

    @Override
    public synchronized boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr == 6 && cmd == 0x26 && data.length > 0 && data[0] == 1) {
            // the app has finished its init (the boot frames came before it listened): the radio
            // state again; the core part answers the frame itself
            sendFreq(mcu);
            sendList(mcu);
            return false;
        }
        if (adr != 1) {
            return false;
        }
        switch (cmd) {
            case 0x16: // play by frequency
                if (data.length >= 2) {
                    int f = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                    if (f >= min() && f <= max()) {
                        freq[band] = f;
                    }
                }
                sendFreq(mcu);
                return true;
            case 0x15: // play preset
                if (data.length >= 1 && data[0] >= 1 && data[0] <= PRESETS && presets[band][data[0] - 1] != 0) {
                    freq[band] = presets[band][data[0] - 1];
                }
                sendFreq(mcu);
                return true;
            case 0x19: // store the frequency as a preset
                if (data.length >= 1 && data[0] >= 1 && data[0] <= PRESETS) {
                    presets[band][data[0] - 1] = freq[band];
                }
                sendFreq(mcu);
                sendList(mcu);
                return true;
            case 0x1A: // band
                if (data.length >= 1 && data[0] >= 1 && data[0] <= 5) {
                    band = data[0];
                }
                sendFreq(mcu);
                sendList(mcu);
                return true;
            case 0x13:
                sendList(mcu);
                return true;
            case 0x0D:
                if (data.length >= 1) {
                    area = data[0] & 0xFF;
                }
                mcu.send(1, 0x0E, (byte) area);
                return true;
            case 0x0B: // [selector 2-5, value]
                if (data.length >= 2 && data[0] >= 2 && data[0] <= 5) {
                    param[data[0] - 1] = data[1] & 0xFF;
                }
                sendParam(mcu);
                return true;
            case 0x1B:
                if (data.length >= 1) {
                    param[0] = data[0] & 0xFF;
                }
                sendParam(mcu);
                return true;
            case 0x17:
                if (data.length >= 1) {
                    control(mcu, data[0]);
                }
                return true;
            default:
                return true;
        }
    }

    private void control(Mcu mcu, int ctrl) {
        switch (ctrl) {
            case 0x00: // step down / up, round at the band's ends
            case 0x01:
                int f = freq[band] + (ctrl == 1 ? step() : -step());
                freq[band] = f > max() ? min() : f < min() ? max() : f;
                sendFreq(mcu);
                break;
            case 0x04:
            case 0x05:
                busy(mcu, ctrl == 5 ? SEEK_UP : SEEK_DOWN, () -> freq[band] = station(ctrl == 5));
                break;
            case 0x0B:
                busy(mcu, SCAN, () -> freq[band] = station(true));
                break;
            case 0x06: // preset scan: the next stored preset
                busy(mcu, PS, () -> {
                    int no = presetNo();
                    for (int i = 1; i <= PRESETS; i++) {
                        int p = presets[band][(no + i - 1) % PRESETS];
                        if (p != 0) {
                            freq[band] = p;
                            break;
                        }
                    }
                });
                break;
            case 0x07: // auto store: the stations found, from preset 1
                busy(mcu, AS, () -> {
                    int[] found = fm() ? fmStations : amStations;
                    for (int i = 0; i < PRESETS; i++) {
                        presets[band][i] = i < found.length ? found[i] : 0;
                    }
                    freq[band] = presets[band][0];
                    sendList(mcu);
                });
                break;
            case 0x08:
            case 0x09:
                band = ctrl == 9 ? 1 : 4;
                sendFreq(mcu);
                sendList(mcu);
                break;
            case 0x17: // stop scan
                flags = 0;
                sendFlags(mcu);
                break;
            default:
                break;
        }
    }

    /** The busy bit goes up, the tuner moves, the new frequency is reported, the bit comes down. */
    private void busy(Mcu mcu, int bit, Runnable move) {
        flags |= bit;
        sendFlags(mcu);
        move.run();
        sendFreq(mcu);
        flags &= ~bit;
        sendFlags(mcu);
    }

    /** The next station on air above (or below) the frequency, round the band. */
    private int station(boolean up) {
        int f = freq[band];
        int next = f;
        int far = f;
        for (int s : fm() ? fmStations : amStations) {
            if (up ? s > f && (next == f || s < next) : s < f && (next == f || s > next)) {
                next = s;
            }
            if (far == f || (up ? s < far : s > far)) {
                far = s;
            }
        }
        return next != f ? next : far;
    }

    private int presetNo() {
        for (int i = 0; i < PRESETS; i++) {
            if (presets[band][i] == freq[band]) {
                return i + 1;
            }
        }
        return 0;
    }

    private boolean fm() {
        return band <= 3;
    }

    private int min() {
        return fm() ? 8750 : 531;
    }

    private int max() {
        return fm() ? 10800 : 1602;
    }

    private int step() {
        return fm() ? 10 : 9;
    }

    private void sendFreq(Mcu mcu) {
        int f = freq[band];
        mcu.send(1, 0x04, (byte) band, (byte) presetNo(), (byte) (f >> 8), (byte) f);
    }

    private void sendList(Mcu mcu) {
        byte[] d = new byte[1 + 2 * PRESETS];
        d[0] = (byte) band;
        for (int i = 0; i < PRESETS; i++) {
            d[1 + 2 * i] = (byte) (presets[band][i] >> 8);
            d[2 + 2 * i] = (byte) presets[band][i];
        }
        mcu.send(1, 0x14, d);
    }

    private void sendFlags(Mcu mcu) {
        mcu.send(1, 0x06, (byte) (flags >> 8), (byte) flags);
    }

    private void sendParam(Mcu mcu) {
        mcu.send(1, 0x0C, (byte) param[0], (byte) param[1], (byte) param[2], (byte) param[3], (byte) param[4]);
    }
}
