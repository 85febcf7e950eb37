// Stand-in for the MCU's camera side: the reverse gear on the car signal (06/0032), the app's reverse view state (0D/0026), the DVR and the night-vision camera (address 11).
package com.tallenix.android.hkserver.host.mcu;

/** The reverse line and the DVR box that the MCU sits between. */
public final class AvPart implements Mcu.Part {
    /** What the app last told the MCU (0D/0026): its reverse view is up (02) or not (00). */
    public volatile boolean appReverse = false;
    /** The last DVR command the app sent (11/0002), -1 before any. */
    public volatile int dvrCommand = -1;
    /** Night vision as the app last switched it (11/0010: 0 on, 2 off). */
    public volatile boolean nightVision = false;
    /** The status the DVR last reported (11/0001), -1 before any. */
    public volatile int dvrStatus = -1;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr == 0x0D && cmd == 0x26 && data.length > 0) {
            appReverse = data[0] == 2;
            return true;
        }
        if (adr == 0x11 && cmd == 0x02 && data.length > 0) {
            dvrCommand = data[0] & 0xFF;
            return true;
        }
        if (adr == 0x11 && cmd == 0x10 && data.length > 0) {
            nightVision = data[0] == 0;
            return true;
        }
        return false;
    }

    /** The driver puts the car into or out of reverse: the MCU reports the car signal with bit 1. */
    public void reverse(boolean on) {
        Mcu mcu = Mcu.get();
        mcu.carSignal = on ? (mcu.carSignal | 0x02) : (mcu.carSignal & ~0x02);
        mcu.send(6, 0x32, (byte) mcu.carSignal);
    }

    /** The DVR box reports its status through the MCU (11/0001). */
    public void dvrStatus(int status) {
        dvrStatus = status;
        Mcu.get().send(0x11, 0x01, (byte) status);
    }
}
