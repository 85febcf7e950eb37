// Stand-in for the IVT module's power supply, which the MCU switches: while it is off the module hears and says nothing.
package com.tallenix.android.hkserver.host.ivt;

/** First in the parts list, so that it takes every command while the module has no power. */
public final class IvtPowerPart implements IvtModule.Part {
    public volatile boolean on = true;

    @Override
    public boolean onCommand(IvtModule bt, String body, String param) {
        return !on;
    }

    /** The MCU switches the supply; switched on, the module boots and reports its init again. */
    public void power(IvtModule bt, boolean on) {
        if (this.on == on) {
            return;
        }
        this.on = on;
        if (on) {
            bt.reset();
        }
    }
}
