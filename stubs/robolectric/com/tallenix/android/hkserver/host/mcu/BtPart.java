// Stand-in for the MCU's Bluetooth side: it switches the IVT module's power at the app's request (08/0027) and reports the new state back.
package com.tallenix.android.hkserver.host.mcu;

import com.tallenix.android.hkserver.host.ivt.IvtModule;
import com.tallenix.android.hkserver.host.ivt.IvtPowerPart;

/** The module's supply line and the Bluetooth state the app shows on the MCU's display. */
public final class BtPart implements Mcu.Part {
    /** Whether the MCU powers the Bluetooth module. */
    public volatile boolean btPower = true;
    /** The Bluetooth power state the app last reported (08/0025), -1 before any. */
    public volatile int appBtState = -1;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr != 8 || data.length == 0) {
            return false;
        }
        if (cmd == 0x27) {
            btPower = data[0] == 1;
            IvtModule bt = IvtModule.get();
            bt.part(IvtPowerPart.class).power(bt, btPower);
            mcu.send(8, 0x27, (byte) (btPower ? 1 : 0));
            return true;
        }
        if (cmd == 0x25) {
            appBtState = data[0];
            return true;
        }
        return false;
    }
}
