// Stand-in for libhkoslib.so: the natives of hkOSLib that the program reaches, keeping GPIO, panel values, logo, touch, mic mode and time zone.
package com.tallenix.android.hkserver.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the natives' state in static maps and fields that live as long as the class does. GPIO
 * reads give the level last written or set by setInput, or 1 if there is none. An output write
 * only counts once the port has been through InitPortNative and been set to direction 1: for
 * example, InitPortNative(5), then SetPortDirectNative(5, 1), then SetOutputPortValueNative(5, 0)
 * makes reads of port 5 give 0. A panel value that has not been set reads 50. Saving copies the
 * values in force whose names start with "Ui" or "BC" into the saved map. resetUiParameterNative
 * drops the "Ui" entries from both maps, so those values read 50 again.
 */
@Implements(className = "com.tallenix.android.hkoslib.hkOSLib", isInAndroidSdk = false)
public class ShadowHkOSLib {
    /** A panel value nobody has set yet sits in the middle of its 0..100 scale. */
    public static final int PANEL_DEFAULT = 50;
    private static final int GPIO_OUTPUT = 1;

    private static boolean sRegistered = false;
    private static final Map<Integer, Integer> sDirection = new HashMap<>();
    private static final Map<Integer, Integer> sLevel = new HashMap<>();
    private static final Map<String, Integer> sPanel = new HashMap<>();
    private static final Map<String, Integer> sPanelSaved = new HashMap<>();
    private static String sLogo = null;
    private static boolean sTouchEnabled = true;
    private static int sTouchMode = 0;
    private static int sXfmicMode = 0;
    private static int sTimeZone = 0;

    /**
     * Robolectric runs this empty body in place of the shadowed class's static initializer, so
     * none of that initializer's code runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean RegisterOSLibInterfaceNative() {
        sRegistered = true;
        return true;
    }

    @Implementation
    protected static boolean InitOSLibDataNative() {
        return sRegistered;
    }

    // ---- GPIO: a level read back is the level driven, or the input level (1 = high) ----

    @Implementation
    protected static synchronized int InitPortNative(int port) {
        sDirection.putIfAbsent(port, 0);
        return port;
    }

    @Implementation
    protected static synchronized int SetPortDirectNative(int port, int direct) {
        if (!sDirection.containsKey(port)) {
            return -1;
        }
        sDirection.put(port, direct);
        return 0;
    }

    @Implementation
    protected static synchronized int SetOutputPortValueNative(int port, int value) {
        Integer dir = sDirection.get(port);
        if (dir == null || dir != GPIO_OUTPUT) {
            return -1;
        }
        sLevel.put(port, value);
        return 0;
    }

    @Implementation
    protected static synchronized int GetInputPortValueNative(int port) {
        return sLevel.getOrDefault(port, 1);
    }

    /** The level an outside device puts on an input port (a card detect, say). */
    public static synchronized void setInput(int port, int level) {
        sLevel.put(port, level);
    }

    public static synchronized Integer portDirection(int port) {
        return sDirection.get(port);
    }

    public static synchronized int portLevel(int port) {
        return sLevel.getOrDefault(port, 1);
    }

    // ---- logo, touch, mic mode, time zone ----

    @Implementation
    protected static synchronized int SetLogoNative(String srcFile) {
        if (srcFile == null || !new File(srcFile).isFile()) {
            return -1;
        }
        sLogo = srcFile;
        return 0;
    }

    @Implementation
    protected static synchronized int SetTouchEnableNative(boolean enable) {
        sTouchEnabled = enable;
        return 0;
    }

    @Implementation
    protected static synchronized int setTouchModeNative(int mode) {
        sTouchMode = mode;
        return 0;
    }

    @Implementation
    protected static synchronized boolean SetXfmicModeNative(int value) {
        sXfmicMode = value;
        return true;
    }

    /** values[0] is the command: 1 reads the mic mode into result[0]; other commands are unknown (-1). */
    @Implementation
    protected static synchronized int[] SetOrGetIntValueToOSNative(int[] values) {
        int[] result = new int[values.length];
        java.util.Arrays.fill(result, -1);
        if (values.length > 0 && values[0] == 1) {
            java.util.Arrays.fill(result, 0);
            result[0] = sXfmicMode;
        }
        return result;
    }

    @Implementation
    protected static synchronized int setTimeZoneNative(int timeZone) {
        sTimeZone = timeZone;
        return 0;
    }

    @Implementation
    protected static synchronized int getTimeZoneNative() {
        return sTimeZone;
    }

    public static synchronized String logo() {
        return sLogo;
    }

    public static synchronized boolean touchEnabled() {
        return sTouchEnabled;
    }

    public static synchronized int touchMode() {
        return sTouchMode;
    }

    public static synchronized int timeZone() {
        return sTimeZone;
    }

    // ---- panel picture values: "Ui…" for the screen, "BC…" for the reverse camera ----

    /** The value now in force, e.g. panel("UiBrightness") or panel("BCHue"). */
    public static synchronized int panel(String name) {
        return sPanel.getOrDefault(name, PANEL_DEFAULT);
    }

    /** The value last saved to the panel's flash. */
    public static synchronized int panelSaved(String name) {
        return sPanelSaved.getOrDefault(name, PANEL_DEFAULT);
    }

    private static synchronized boolean set(String name, int value) {
        sPanel.put(name, value);
        return true;
    }

    @Implementation protected static boolean SetUiBrightnessNative(int v) { return set("UiBrightness", v); }
    @Implementation protected static boolean SetUiContrastNative(int v) { return set("UiContrast", v); }
    @Implementation protected static boolean SetUiSaturationNative(int v) { return set("UiSaturation", v); }
    @Implementation protected static boolean SetUiHueNative(int v) { return set("UiHue", v); }
    @Implementation protected static boolean SetUiYGainNative(int v) { return set("UiYGain", v); }
    @Implementation protected static boolean SetUiUGainNative(int v) { return set("UiUGain", v); }
    @Implementation protected static boolean SetUiVGainNative(int v) { return set("UiVGain", v); }
    @Implementation protected static int GetUiBrightnessNative() { return panel("UiBrightness"); }
    @Implementation protected static int GetUiContrastNative() { return panel("UiContrast"); }
    @Implementation protected static int GetUiSaturationNative() { return panel("UiSaturation"); }
    @Implementation protected static int GetUiHueNative() { return panel("UiHue"); }
    @Implementation protected static int GetUiYGainNative() { return panel("UiYGain"); }
    @Implementation protected static int GetUiUGainNative() { return panel("UiUGain"); }
    @Implementation protected static int GetUiVGainNative() { return panel("UiVGain"); }
    @Implementation protected static boolean SetBCBrightnessNative(int v) { return set("BCBrightness", v); }
    @Implementation protected static boolean SetBCContrastNative(int v) { return set("BCContrast", v); }
    @Implementation protected static boolean SetBCSaturationNative(int v) { return set("BCSaturation", v); }
    @Implementation protected static boolean SetBCHueNative(int v) { return set("BCHue", v); }
    @Implementation protected static boolean SetBCYGainNative(int v) { return set("BCYGain", v); }
    @Implementation protected static boolean SetBCUGainNative(int v) { return set("BCUGain", v); }
    @Implementation protected static boolean SetBCVGainNative(int v) { return set("BCVGain", v); }
    @Implementation protected static int GetBCBrightnessNative() { return panel("BCBrightness"); }
    @Implementation protected static int GetBCContrastNative() { return panel("BCContrast"); }
    @Implementation protected static int GetBCSaturationNative() { return panel("BCSaturation"); }
    @Implementation protected static int GetBCHueNative() { return panel("BCHue"); }
    @Implementation protected static int GetBCYGainNative() { return panel("BCYGain"); }
    @Implementation protected static int GetBCUGainNative() { return panel("BCUGain"); }
    @Implementation protected static int GetBCVGainNative() { return panel("BCVGain"); }

    /** Writes the screen's values in force to the panel's flash. */
    @Implementation
    protected static boolean SaveUiTFTvalueNative() {
        return save("Ui");
    }

    /** Writes the reverse camera's values in force to the panel's flash. */
    @Implementation
    protected static boolean SaveBackCarValueNative() {
        return save("BC");
    }

    private static synchronized boolean save(String group) {
        sPanel.forEach((k, v) -> {
            if (k.startsWith(group)) {
                sPanelSaved.put(k, v);
            }
        });
        return true;
    }

    /** The screen's values go back to the panel's factory values. */
    @Implementation
    protected static synchronized boolean resetUiParameterNative() {
        sPanel.keySet().removeIf(k -> k.startsWith("Ui"));
        sPanelSaved.keySet().removeIf(k -> k.startsWith("Ui"));
        return true;
    }
}
