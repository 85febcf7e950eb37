// Stand-in for /vendor/lib/libhkuartcom.so: UartCom's MCU and BT natives, with the MCU and the IVT Bluetooth module on the far ends.
package com.tallenix.android.hkserver.host;

import com.tallenix.android.hkserver.host.ivt.IvtModule;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Forwards each MCU native to Mcu.get() and each BT native to IvtModule.get(), returning their
 * results unchanged; setDebugJni only records the level, which debugLevel reads back.
 */
@Implements(className = "com.tallenix.android.hkserver.uartcom.UartCom", isInAndroidSdk = false)
public class ShadowUartCom {
    private static int sDebug = 0;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int setDebugJni(int idebug) {
        sDebug = idebug;
        return 0;
    }

    public static int debugLevel() {
        return sDebug;
    }

    @Implementation
    protected static byte openMCUJni(String strName, int uBaudRate) {
        return Mcu.get().open(strName, uBaudRate);
    }

    @Implementation
    protected static byte closeMCUJni() {
        return Mcu.get().close();
    }

    @Implementation
    protected static int writeMCUDataJni(byte[] arrbData) {
        return Mcu.get().write(arrbData);
    }

    @Implementation
    protected static int readMCUDataJni(byte[] arrbData) {
        return Mcu.get().read(arrbData);
    }

    @Implementation
    protected static byte openBTJni(String strName, int uBaudRate) {
        return IvtModule.get().open(strName, uBaudRate);
    }

    @Implementation
    protected static byte closeBTJni() {
        return IvtModule.get().close();
    }

    @Implementation
    protected static int writeBTDataJni(byte[] arrbData) {
        return IvtModule.get().write(arrbData);
    }

    @Implementation
    protected static int readBTDataJni(byte[] arrbData) {
        return IvtModule.get().read(arrbData);
    }
}
