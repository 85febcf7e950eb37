// Stand-in for the MCU's CAN side: the car's values it relays from the CAN bus (06/002F, 0030, 0049, 0055, 0056, 0070; 0D/0005, 002B, 002D, 002E, 0030, 0031, 0033) and the app's 360° camera requests (0D/0033).
package com.tallenix.android.hkserver.host.mcu;

import java.nio.charset.StandardCharsets;

/**
 * The car's values as the MCU has them from the CAN bus. The car is quiet until a run or a test
 * drives it: {@link #relay} sends every value, {@link #speed} and {@link #turn} send one change.
 */
public final class CanPart implements Mcu.Part {
    /** 06/0070: tyre pressures and temperatures; the last byte is TPMS on (1) or off. */
    public volatile byte[] tpms = {0x32, (byte) 0xC8, 0x14, 0x19, 0x1E, 0x23, 0, 0x32, 0x37, 0x3C, 0x41, 1};
    /** 06/0056: climate; byte 5 is the outdoor temperature in half degrees, bit 7 below zero. */
    public volatile byte[] hvac = {(byte) 0xAA, 0x33, 0x25, 0x28, 0x0C, 0x28};
    /** 0D/002B: second climate group. */
    public volatile byte[] hvac2 = {0, 0x11, 0x22, 0};
    /** 0D/0030: fault bits, two bytes. */
    public volatile byte[] faults = {2, 3};
    /** 0D/0031: car information. */
    public volatile byte[] carInfo = {7, (byte) 0xD0, 1, (byte) 0x90, 0, 3, 0, 0, (byte) 0xCC, (byte) 0xCC, 1, 4};
    /** 06/0055: PM2.5 readings. */
    public volatile byte[] pm25 = {1, 2, 3, 4, 5, 6};
    /** 0D/0005: CAN box version, minor then major. */
    public volatile byte[] canVersion = {3, 1};
    /** 06/002F: the system's working time. */
    public volatile int workHours = 300;
    public volatile int workMinutes = 5;
    /** 06/0030: serial number, 11 ASCII characters. */
    public volatile String serial = "ABC12345678";
    /** 06/0049: gear panel software and hardware version in hundredths. */
    public volatile int gearSoftware = 123;
    public volatile int gearHardware = 201;
    /** 0D/002D: speed in hundredths of km/h. */
    public volatile int speed = 0;
    /** 0D/002E: turn signal. */
    public volatile int turn = 0;
    /** 0D/0033 [view, 0, installed]: the 360° camera's view (0 none) and whether one is fitted. */
    public volatile int view360 = 0;
    public volatile int camera360 = 1;

    @Override
    public boolean onFrame(Mcu mcu, int adr, int cmd, byte[] data) {
        if (adr != 0x0D || cmd != 0x33 || data.length != 2) {
            return false;
        }
        // [02, view] sets the view, as 02 sets on the audio side; [00, 00] asks for the state
        if (data[0] == 2) {
            view360 = data[1];
        }
        send360(mcu);
        return true;
    }

    /** The CAN bus brings every value: the MCU relays each one. */
    public void relay() {
        Mcu mcu = Mcu.get();
        mcu.send(6, 0x70, tpms);
        mcu.send(6, 0x56, hvac);
        mcu.send(0x0D, 0x2B, hvac2);
        mcu.send(0x0D, 0x30, faults);
        mcu.send(0x0D, 0x31, carInfo);
        mcu.send(6, 0x55, pm25);
        mcu.send(0x0D, 0x05, canVersion);
        mcu.send(6, 0x2F, (byte) (workHours >> 8), (byte) workHours, (byte) workMinutes);
        mcu.send(6, 0x30, serial.getBytes(StandardCharsets.US_ASCII));
        mcu.send(6, 0x49, (byte) gearSoftware, (byte) gearHardware);
        speed(speed);
        turn(turn);
        send360(mcu);
    }

    public void speed(int hundredthsKmh) {
        speed = hundredthsKmh;
        Mcu.get().send(0x0D, 0x2D, (byte) (speed >> 8), (byte) speed);
    }

    public void turn(int signal) {
        turn = signal;
        Mcu.get().send(0x0D, 0x2E, (byte) turn);
    }

    private void send360(Mcu mcu) {
        mcu.send(0x0D, 0x33, (byte) view360, (byte) 0, (byte) camera360);
    }
}
