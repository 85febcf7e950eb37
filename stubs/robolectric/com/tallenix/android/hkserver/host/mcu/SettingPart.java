// Stand-in for the MCU's setup part: backlight (level, auto mode, light line), steering-wheel key learning, car and function config, temperature unit, language and the resets (0D/0017).
package com.tallenix.android.hkserver.host.mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the setup values as the MCU keeps them and reports each one after the app sets it. The
 * steering-wheel keys are learned: the app names the function to learn (06/0023), the driver then
 * presses a wheel button ({@link #pressSteerButton}) and the MCU reports the function learned
 * (06/0024). A reset of everything (0D/0017 [00]) puts the values back to the factory's.
 */
public final class SettingPart implements Mcu.Part {
    public static final int LEVEL_DEFAULT = 5;

    public volatile int backlightLevel = LEVEL_DEFAULT;
    public volatile int autoMode = 1;
    public volatile int lightLine = 0;
    public volatile int language = 0;
    public volatile int carConfig = 0;
    public volatile int tempUnit = 1;
    /** The function the app asked the MCU to learn, -1 when none. */
    public volatile int learning = -1;
    /** Wheel button -> function, as learned. */
    public final Map<Integer, Integer> steerKeys = new HashMap<>();
    /** The reset types the app sent (0 all, 1 radio ... 6 voice). */
    public final List<Integer> resets = new ArrayList<>();

    @Override
    public synchronized boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (data.length == 0) {
            return false; // queries belong to the core part
        }
        int v = data[0] & 0xFF;
        if (adr == 0x0D) {
            switch (cmd) {
                case 0x17:
                    resets.add(v);
                    if (v == 0) {
                        factory(mcu);
                    }
                    return true;
                case 0x34:
                    tempUnit = v;
                    mcu.send(0x0D, 0x34, (byte) tempUnit);
                    return true;
                case 0x4B:
                    carConfig = v;
                    mcu.send(6, 0x4B, (byte) carConfig);
                    return true;
                default:
                    return false;
            }
        }
        if (adr != 6) {
            return false;
        }
        switch (cmd) {
            case 0x23:
                learning = v;
                return true;
            case 0x35:
                autoMode = v;
                mcu.send(6, 0x35, (byte) autoMode);
                return true;
            case 0x38: // [02 set, 01, level]
                if (data.length == 3 && data[0] == 2) {
                    backlightLevel = data[2];
                }
                mcu.send(6, 0x39, (byte) 1, (byte) backlightLevel);
                return true;
            case 0x4C:
                mcu.funcConfig = v;
                mcu.send(6, 0x4C, (byte) v);
                return true;
            case 0x4D:
                mcu.funcConfig2 = v;
                mcu.send(6, 0x4D, (byte) v);
                return true;
            case 0x5D:
                lightLine = v;
                mcu.send(6, 0x5D, (byte) lightLine);
                return true;
            case 0x5E:
                language = v;
                return true;
            default:
                return false;
        }
    }

    /** The driver presses a steering-wheel button: while learning, it is bound and reported. */
    public synchronized void pressSteerButton(int button) {
        if (learning < 0) {
            return;
        }
        steerKeys.put(button, learning);
        Mcu.get().send(6, 0x24, (byte) learning);
        learning = -1;
    }

    private void factory(Mcu mcu) {
        backlightLevel = LEVEL_DEFAULT;
        autoMode = 1;
        lightLine = 0;
        language = 0;
        carConfig = 0;
        tempUnit = 1;
        learning = -1;
        steerKeys.clear();
        mcu.funcConfig = 0;
        mcu.funcConfig2 = 0;
    }
}
