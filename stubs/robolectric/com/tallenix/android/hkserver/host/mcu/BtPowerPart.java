// Stand-in for the MCU's Bluetooth power part: switches the Bluetooth power when the app asks (08/0027) and reports the new state back; keeps the power state the app then reports (08/0025).
package com.tallenix.android.hkserver.host.mcu;

import com.tallenix.android.hkserver.host.ivt.IvtModule;
import com.tallenix.android.hkserver.host.ivt.IvtPowerPart;

/** The Bluetooth power as the MCU holds it. */
public final class BtPowerPart implements Mcu.Part {
    /** What the app asked last: 1 on, 0 off; -1 before any request. */
    public volatile int power = -1;
    /** What the app reports after switching: 1 on, 2 off; 0 before any report. */
    public volatile int reported = 0;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr != 8 || data.length == 0) {
            return false;
        }
        switch (cmd) {
            case 0x27:
                power = data[0] == 1 ? 1 : 0;
                // the supply line also feeds the IVT module, when the unit has one
                IvtModule.get().part(IvtPowerPart.class).power(IvtModule.get(), power == 1);
                mcu.send(8, 0x27, (byte) power);
                return true;
            case 0x25:
                reported = data[0];
                return true;
            default:
                return false;
        }
    }
}
