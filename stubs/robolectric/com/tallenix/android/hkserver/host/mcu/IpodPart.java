// Stand-in for the MCU's record of the USB iPod: the presence the app reports to it (06/0050).
package com.tallenix.android.hkserver.host.mcu;

/** Keeps the iPod presence the app last reported. */
public final class IpodPart implements Mcu.Part {
    /** 1 present, 0 absent, -1 not reported yet. */
    public volatile int present = -1;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr != 6 || cmd != 0x50 || data.length < 1) {
            return false;
        }
        present = data[0];
        return true;
    }
}
