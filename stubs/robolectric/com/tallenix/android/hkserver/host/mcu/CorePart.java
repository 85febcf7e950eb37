// Stand-in for the MCU's system part: boot frames, heartbeat, init, work mode, ACC, car signal and function config queries and the backlight.
package com.tallenix.android.hkserver.host.mcu;

/** Answers from the core state held in {@link Mcu}. */
final class CorePart implements Mcu.Part {
    /** The panel's backlight, which the MCU switches (06/0036) and reports (06/0037). */
    private boolean mBacklight = true;

    @Override
    public void onBoot(Mcu mcu) {
        mcu.send(6, 0x25);
        mcu.sendPowerState();
        mcu.sendAccState();
        mcu.sendWorkMode();
        mcu.send(6, 0x1E, mcu.version);
        mcu.send(6, 0x37, (byte) (mBacklight ? 1 : 0));
    }

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr != 6) {
            return false;
        }
        switch (cmd) {
            case 0x62: // heartbeat
                mcu.send(6, 0x63, (byte) 0);
                return true;
            case 0x26: // the app's answer to the init query; once it has finished (1), the app has
                       // dropped its sources and waits for the unit's state: power and mute, ACC,
                       // then the work mode
                mcu.appInit = data.length > 0 ? data[0] : 0;
                if (mcu.appInit == 1) {
                    mcu.sendPowerState();
                    mcu.sendAccState();
                    mcu.sendWorkMode();
                }
                return true;
            case 0x1F: // change source: 0x80 | mode; without 0x80 the app echoes a reported mode
                if (data.length > 0 && (data[0] & 0x80) != 0) {
                    mcu.source = data[0] & 0x7F;
                    mcu.sendWorkMode();
                }
                return true;
            case 0x21:
                mcu.sendAccState();
                return true;
            case 0x31:
                mcu.send(6, 0x32, (byte) mcu.carSignal);
                return true;
            case 0x4C:
                mcu.send(6, 0x4C, (byte) mcu.funcConfig);
                return true;
            case 0x4D:
                mcu.send(6, 0x4D, (byte) mcu.funcConfig2);
                return true;
            case 0x36: // backlight [1 on | 0 off]
                if (data.length > 0) {
                    mBacklight = data[0] == 1;
                    mcu.send(6, 0x37, (byte) (mBacklight ? 1 : 0));
                }
                return true;
            default:
                return false;
        }
    }
}
