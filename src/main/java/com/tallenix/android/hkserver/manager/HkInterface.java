/*
 * Wraps one binder proxy for the service registered as "haoke.service" and exposes each of its
 * calls as an ordinary method from which a RemoteException never escapes. getInstance builds the
 * single shared instance under a class lock. Its constructor looks the binder up through
 * getHkService, and getInstance turns a failed lookup into a null result. Every wrapper passes its
 * arguments unchanged to the static proxy. On failure it logs, calls getHkService for a fresh
 * lookup and returns a fixed fallback value instead of retrying. All calls share the proxy field,
 * and once it is set it is only ever replaced by another non-null proxy.
 */
package com.tallenix.android.hkserver.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.tallenix.android.hkserver.aidl.IHKService;

public class HkInterface {

    /**
     * Log tag used by every message here, including the one from the death recipient.
     */
    private static final String TAG = "haoke.HkInterface";

    /**
     * Holds the one instance handed out by getInstance. It stays null after a failed construction,
     * so a failure is not cached and the next getInstance call tries again.
     */
    private static HkInterface mSelf = null;
    /**
     * Static, so every call uses the same proxy. The constructor fills it and each wrapper may
     * replace it after a failed call. Nothing here ever sets it back to null, so once getInstance
     * has succeeded the wrappers never dereference null.
     */
    private static IHKService mHKService = null;

    /**
     * Only logs the death. It neither clears nor replaces mHKService, so a restarted service is
     * picked up only when a later wrapper call fails and starts a new lookup.
     */
    public static class BinderDeathRecipient implements IBinder.DeathRecipient{
        @Override
        public void binderDied() {
            Log.e(TAG, "HKServer died!!!");
        }
    }

    /**
     * Construction succeeds only when the lookup leaves a proxy in place. The RuntimeException
     * thrown otherwise is caught in getInstance, which then returns null.
     */
    private HkInterface(Context context) {
        getHkService();
        if (mHKService == null) {
            throw new RuntimeException("haoke service not available");
        }
    }

    /**
     * Looks up the binder and installs a proxy for it. When the lookup returns null it only logs
     * and leaves mHKService as it was, so a wrapper's reconnect still returns its fallback. The
     * constructor treats a null proxy as failure.
     */
    private void getHkService() {
        // ServiceManager.getService returns null when nothing is registered under this name. That
        // is the only path that leaves the proxy field untouched.
        IBinder b = ServiceManager.getService("haoke.service");
        if (b != null) {
            try {
                // Each successful lookup registers a fresh recipient on the new binder, with flags
                // 0. If linking throws, the exception is only printed and the proxy is still
                // installed below, so the instance works but nothing logs its death.
                b.linkToDeath(new BinderDeathRecipient(), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // asInterface returns the local implementation when the service runs in this process
            // and a remote proxy otherwise. For a non-null binder the result is non-null.
            mHKService = IHKService.Stub.asInterface(b);
            Log.d(TAG, "getHkService, mHKService: " + mHKService);
        } else {
            // Callers of getInstance see this as a null instance. Callers of a wrapper get the
            // wrapper's fallback, and the old proxy is kept until the next failed call.
            Log.e(TAG, "haoke service not available");
        }
    }

    /**
     * Locking on the class means concurrent first callers construct only one instance. Example:
     * the first call runs while the service is absent, the constructor throws and null comes back.
     * A later call, made after the service has registered, builds and caches the instance, and
     * every call after that returns it without a lookup.
     */
    public static HkInterface getInstance(Context context) {
        synchronized (HkInterface.class) {
            if (mSelf == null) {
                try {
                    mSelf = new HkInterface(context);
                } catch (Exception e) {
                    // Catching Exception rather than RuntimeException means any error during
                    // construction, not only the missing-service case, ends in a null return.
                    mSelf = null;
                    Log.e(TAG, "getInstance error!!!");
                    e.printStackTrace();
                }
            }
            return mSelf;
        }
    }

    /**
     * String getters return an empty string on failure, so callers need no null check for that
     * case. They also cannot tell a failure apart from a service that really reports an empty
     * value.
     */
    public String getKernelVersion() {
        try {
            return mHKService.getKernelVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            // The new lookup runs after the failed call, so this call still returns the fallback.
            // Only later calls use the replacement proxy, and nothing repeats the request.
            getHkService();
        }

        // new String("") builds a separate empty object on each failure. It equals "" but is not
        // == to the literal, so comparisons must use equals or isEmpty.
        return new String("");
    }

    public String getServiceVersion() {
        try {
            return mHKService.getServiceVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return new String("");
    }

    public String getAppVersion() {
        try {
            return mHKService.getAppVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return new String("");
    }

    public String getMcuVersion() {
        try {
            return mHKService.getMcuVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return new String("");
    }

    public String getBtVersion() {
        try {
            return mHKService.getBtVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return new String("");
    }

    /**
     * Int getters such as this one return -1 on failure. A service that itself returns -1 looks
     * exactly like a failed call.
     */
    public int getRadarShow() {
        try {
            return mHKService.getRadarShow();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * Setters pass the value through with no range check here. A set that fails is dropped, not
     * queued or replayed after the reconnect, so the caller has to set it again.
     */
    public void setRadarShow(int radarShow) {
        try {
            mHKService.setRadarShow(radarShow);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Same pattern as getRadarShow: the proxy's value when the call succeeds, -1 after a
     * RemoteException.
     */
    public int getRadarSwitch() {
        try {
            return mHKService.getRadarSwitch();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setRadarSwitch(int state) {
        try {
            mHKService.setRadarSwitch(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Returns the service's int unchanged, or -1 after a failed call that also triggers a new
     * lookup.
     */
    public int getBackCarViewSwitch() {
        try {
            return mHKService.getBackCarViewSwitch();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setBackCarViewSwitch(int state) {
        try {
            mHKService.setBackCarViewSwitch(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getTpmsSwitch() {
        try {
            return mHKService.getTpmsSwitch();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setTpmsSwitch(int state) {
        try {
            mHKService.setTpmsSwitch(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * -1 on failure. Callers that treat any nonzero value as on must check for -1 first.
     */
    public int getReadMultiMedia() {
        try {
            return mHKService.getReadMultiMedia();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setReadMultiMedia(int state) {
        try {
            mHKService.setReadMultiMedia(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getAutoScreenOff() {
        try {
            return mHKService.getAutoScreenOff();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setAutoScreenOff(int state) {
        try {
            mHKService.setAutoScreenOff(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * The back-light getters, this one through getBackLightLevel, all share the -1 fallback.
     * Setters keep no local cache, so a later get always asks the service.
     */
    public int getBackLightState() {
        try {
            return mHKService.getBackLightState();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setBackLightState(int state) {
        try {
            mHKService.setBackLightState(state);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getBackLightMode() {
        try {
            return mHKService.getBackLightMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setBackLightMode(int mode) {
        try {
            mHKService.setBackLightMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getBackLightAutoMode() {
        try {
            return mHKService.getBackLightAutoMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setBackLightAutoMode(int mode) {
        try {
            mHKService.setBackLightAutoMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getOpenRadioOnNaviMode() {
        try {
            return mHKService.getOpenRadioOnNaviMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setOpenRadioOnNaviMode(int mode) {
        try {
            mHKService.setOpenRadioOnNaviMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Level, like every value in this class, is read from the service on each call. -1 means the
     * call failed or the service returned -1.
     */
    public int getBackLightLevel() {
        try {
            return mHKService.getBackLightLevel();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setBackLightLevel(int level) {
        try {
            mHKService.setBackLightLevel(level);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Display getters return -1 after a failed call. The matching setters forward the value
     * exactly as given.
     */
    public int getDisplayHue() {
        try {
            return mHKService.getDisplayHue();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setDisplayHue(int hue) {
        try {
            mHKService.setDisplayHue(hue);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getDisplayBrightness() {
        try {
            return mHKService.getDisplayBrightness();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setDisplayBrightness(int brightness) {
        try {
            mHKService.setDisplayBrightness(brightness);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getDisplayContrast() {
        try {
            return mHKService.getDisplayContrast();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setDisplayContrast(int contrast) {
        try {
            mHKService.setDisplayContrast(contrast);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getDisplaySaturation() {
        try {
            return mHKService.getDisplaySaturation();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * The parameter, named contrast, is forwarded to setDisplaySaturation unchanged.
     */
    public void setDisplaySaturation(int contrast) {
        try {
            mHKService.setDisplaySaturation(contrast);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * -1 on failure, so a caller reading nonzero as enabled would count a failed call as enabled.
     */
    public int getRightKnobEnable() {
        try {
            return mHKService.getRightKnobEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setRightKnobEnable(int enable) {
        try {
            mHKService.setRightKnobEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Takes no arguments and returns nothing, so a failed call is invisible to the caller apart
     * from the printed stack trace and the new lookup.
     */
    public void factoryReset() {
        try {
            mHKService.factoryReset();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Like factoryReset and the other reset methods that follow, it gives the caller no sign of
     * success or failure.
     */
    public void resetRadio() {
        try {
            mHKService.resetRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void resetMedia() {
        try {
            mHKService.resetMedia();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void resetBt() {
        try {
            mHKService.resetBt();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void resetNavi() {
        try {
            mHKService.resetNavi();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void resetSystem() {
        try {
            mHKService.resetSystem();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void resetVoice() {
        try {
            mHKService.resetVoice();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Volume getters from here down to getNaviVolume return -1 on failure. Their setters forward
     * the level or volume without clamping it.
     */
    public int getMaxStartVol() {
        try {
            return mHKService.getMaxStartVol();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setMaxStartVol(int levelIdx) {
        try {
            mHKService.setMaxStartVol(levelIdx);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getAutoVolume() {
        try {
            return mHKService.getAutoVolume();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setAutoVolume(int levelIdx) {
        try {
            mHKService.setAutoVolume(levelIdx);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getMediaVolume() {
        try {
            return mHKService.getMediaVolume();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setMediaVolume(int vol) {
        try {
            mHKService.setMediaVolume(vol);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getBtVolume() {
        try {
            return mHKService.getBtVolume();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setBtVolume(int vol) {
        try {
            mHKService.setBtVolume(vol);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getNaviVolume() {
        try {
            return mHKService.getNaviVolume();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setNaviVolume(int vol) {
        try {
            mHKService.setNaviVolume(vol);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * -1 on failure, which callers must not use as an index into a list of EQ types.
     */
    public int getEqType() {
        try {
            return mHKService.getEqType();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setEqType(int type) {
        try {
            mHKService.setEqType(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Same -1 fallback. setKeySound forwards its type argument unchanged.
     */
    public int getKeySound() {
        try {
            return mHKService.getKeySound();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setKeySound(int type) {
        try {
            mHKService.setKeySound(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getGpsMix() {
        try {
            return mHKService.getGpsMix();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setGpsMix(int mix) {
        try {
            mHKService.setGpsMix(mix);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * -1 on failure, and callers must not treat it as one of the unit codes the service uses.
     */
    public int getTempUnit() {
        try {
            return mHKService.getTempUnit();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setTempUnit(int unit) {
        try {
            mHKService.setTempUnit(unit);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getGpsMixLevel() {
        try {
            return mHKService.getGpsMixLevel();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setGpsMixLevel(int level) {
        try {
            mHKService.setGpsMixLevel(level);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Array getters return null on failure rather than an empty array, so callers must check for
     * null before reading length or elements.
     */
    public int[] getEqBalance() {
        try {
            return mHKService.getEqBalance();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return null;
    }

    /**
     * The array goes to the proxy as given. A null array is not rejected here.
     */
    public void setEqBalance(int[] bal) {
        try {
            mHKService.setEqBalance(bal);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int[] getDiyEq() {
        try {
            return mHKService.getDiyEq();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return null;
    }

    public void setDiyEq(int[] diyEq) {
        try {
            mHKService.setDiyEq(diyEq);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * The type argument is forwarded unchanged. The result is null when the call fails.
     */
    public int[] getEqTypeDb(int type) {
        try {
            return mHKService.getEqTypeDb(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return null;
    }

    /**
     * The EQ band getters here return 0 on failure, not -1 like most int getters. A failed call
     * therefore reads as a flat 0 setting.
     */
    public int getEqBass() {
        try {
            return mHKService.getEqBass();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return 0;
    }

    public void setEqBass(int bass) {
        try {
            mHKService.setEqBass(bass);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getEqAlto() {
        try {
            return mHKService.getEqAlto();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return 0;
    }

    public void setEqAlto(int alto) {
        try {
            mHKService.setEqAlto(alto);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getEqTreble() {
        try {
            return mHKService.getEqTreble();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return 0;
    }

    public void setEqTreble(int treble) {
        try {
            mHKService.setEqTreble(treble);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * -1 on failure, even though the value is read as an enable flag.
     */
    public int getCanbusEnable() {
        try {
            return mHKService.getCanbusEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * Takes a boolean, while getBtEnable below reports the state as an int with -1 for failure.
     */
    public void setBtEnable(boolean enable) {
        try {
            mHKService.setBtEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getBtEnable() {
        try {
            return mHKService.getBtEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * The name is forwarded as given. Null or empty names are not checked here.
     */
    public void setLocalBtName(String name) {
        try {
            mHKService.setLocalBtName(name);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * The empty-string fallback is also a possible real device name, so it does not prove the call
     * failed.
     */
    public String getLocalBtName() {
        try {
            return mHKService.getLocalBtName();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return new String("");
    }

    /**
     * A failure is logged and followed by a new lookup.
     */
    public void startDiscovery() {
        try {
            mHKService.startDiscovery();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Same behaviour as startDiscovery: a failure is printed and followed by a new lookup.
     */
    public void cancelDiscovery() {
        try {
            mHKService.cancelDiscovery();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Both Bluetooth state getters return -1 on failure, outside any range of real state codes
     * only if the service never uses -1.
     */
    public int getBtBondedState() {
        try {
            return mHKService.getBtBondedState();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public int getBtConnectState() {
        try {
            return mHKService.getBtConnectState();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * The method declares RemoteException, but its catch handles it, so the exception never
     * leaves. Callers must still catch or declare it to compile. False is returned after a
     * failure.
     */
    public boolean isBtConnected() throws RemoteException {
        try {
            return mHKService.isBtConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return false;
    }

    /**
     * Same as isBtConnected: the declared RemoteException is never actually thrown, and false is
     * the fallback.
     */
    public boolean isBtCalling() throws RemoteException {
        try {
            return mHKService.isBtCalling();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return false;
    }

    public boolean isBtTalking() throws RemoteException {
        try {
            return mHKService.isBtTalking();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return false;
    }

    /**
     * -1 on failure. A caller loop such as for (i = 0; i < total; i++) runs zero times with total
     * -1, so a failure looks like an empty result.
     */
    public int getBtSearhedDeviceTotal() {
        try {
            return mHKService.getBtSearhedDeviceTotal();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * The index goes to the service as given, with no bounds check here. An empty name comes back
     * after a failed call.
     */
    public String getBtSearhedDeviceName(int index) {
        try {
            return mHKService.getBtSearhedDeviceName(index);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return new String("");
    }

    /**
     * Paired-device count. -1 after a failed call, the same as the searched-device count.
     */
    public int getBtPairedDeviceTotal() {
        try {
            return mHKService.getBtPairedDeviceTotal();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public String getBtPairedDeviceName(int index) {
        try {
            return mHKService.getBtPairedDeviceName(index);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return new String("");
    }

    /**
     * The index is forwarded unchecked. It refers to the service's current search list, which may
     * change between a count or name query and this call.
     */
    public void pairSearchDevice(int index) {
        try {
            mHKService.pairSearchDevice(index);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Forwards the index into the paired list unchecked. Failure is silent to the caller.
     */
    public void connectPairedDevice(int index) {
        try {
            mHKService.connectPairedDevice(index);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void disconnectBtDevice() {
        try {
            mHKService.disconnectBtDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void deletePairedDevice(int index) {
        try {
            mHKService.deletePairedDevice(index);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Bulk deletes take no arguments, and their outcome is invisible to the caller.
     */
    public void deleteAllCallLog() {
        try {
            mHKService.deleteAllCallLog();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void deleteAllContact() {
        try {
            mHKService.deleteAllContact();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public void deleteAllPairedDevice() {
        try {
            mHKService.deleteAllPairedDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Forwards the on-top flag unchanged. A lost update is not resent after reconnecting.
     */
    public void setCurSrcPageState(boolean onTop) {
        try {
            mHKService.setCurSrcPageState(onTop);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * False on failure, which reads exactly like a disabled source.
     */
    public boolean isSourceEnable(int source) {
        try {
            return mHKService.isSourceEnable(source);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return false;
    }

    /**
     * The fallback here is 0xfe, not -1, so callers checking for -1 will not spot a failed call
     * and must compare against 0xfe.
     */
    public int getCurSource() {
        try {
            return mHKService.getCurSource();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return 0xfe;
    }

    /**
     * Function byte, address and payload go to the service as given. A null payload is not checked
     * here, and a failed send is not retried.
     */
    public void sendDataToMcu(byte func, int adr, byte[]data) {
        try {
            mHKService.sendDataToMcu(func, adr, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public boolean isIPodConnected() {
        try {
            return mHKService.isIPodConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return false;
    }

    /**
     * Generic getter keyed by arg and type. -1 on failure.
     */
    public int getInt(int arg, int type) {
        try {
            return mHKService.getInt(arg, type);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * The media text getters return the shared literal "" on failure, unlike the new String("")
     * used above. Both pass an isEmpty check.
     */
    public String getMediaTitle() {
        try {
            return mHKService.getMediaTitle();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return "";
    }

    public String getMediaAlbum() {
        try {
            return mHKService.getMediaAlbum();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return "";
    }

    public String getMediaArtist() {
        try {
            return mHKService.getMediaArtist();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return "";
    }

    /**
     * 0 on failure for both position and duration, so a failed call reads as playback at its start
     * with no length.
     */
    public long getMediaPos() {
        try {
            return mHKService.getMediaPos();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return 0;
    }

    public long getMediaDuration() {
        try {
            return mHKService.getMediaDuration();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return 0;
    }

    /**
     * Fetches the encoded bytes inside the try, then decodes them outside it, so a decoding
     * problem never triggers a reconnect.
     */
    public Bitmap getMediaArtwork() {
        byte[] buf = null;
        Bitmap ret = null;
        try {
            buf = mHKService.getMediaArtwork();
        } catch (RemoteException e) {
            // buf is still null here, because the call threw before any assignment, so the decode
            // step is skipped.
            buf = null;
            e.printStackTrace();
            getHkService();
        }

        if (buf != null) {
            // decodeByteArray returns null when the bytes do not form a decodable image. A null
            // result can therefore mean a failed call, no artwork, or data that cannot be decoded.
            ret = BitmapFactory.decodeByteArray(buf, 0, buf.length);
        }
        return ret;
    }

    /**
     * 0 on failure, not -1.
     */
    public int getMediaPlayType() {
        try {
            return mHKService.getMediaPlayType();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return 0;
    }

    /**
     * The port methods return the service's int result, or -1 after a failed call. Port and
     * direction values are forwarded unchecked.
     */
    public int InitPort(int port) {
        try {
            return mHKService.InitPort(port);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public int SetPortDirect(int port, int direct) {
        try {
            return mHKService.SetPortDirect(port, direct);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * -1 on failure, the same as when the service itself reports -1.
     */
    public int setOutputPortValue(int port, int value) {
        try {
            return mHKService.setOutputPortValue(port, value);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public int getInputPortValue(int port) {
        try {
            return mHKService.getInputPortValue(port);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * The speed is forwarded unchanged. getForbidSpeed reports -1 after a failed call.
     */
    public void setForbidSpeed(int speed) {
        try {
            mHKService.setForbidSpeed(speed);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getForbidSpeed() {
        try {
            return mHKService.getForbidSpeed();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public int getBtSearchState() {
        try {
            return mHKService.getBtSearchState();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    /**
     * Empty string on failure.
     */
    public String getGearPanelSoftVer() {
        try {
            return mHKService.getGearPanelSoftVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return "";
    }

    /**
     * Returns the service's PIN string, or "" after a failed call.
     */
    public String getBtPinCode() {
        try {
            return mHKService.getBtPinCode();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return "";
    }

    public void setBtPinCode(String btPinCode) {
        try {
            mHKService.setBtPinCode(btPinCode);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public int getAuxVolume() {
        try {
            return mHKService.getAuxVolume();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }

        return -1;
    }

    public void setAuxVolume(int auxVol) {
        try {
            mHKService.setAuxVolume(auxVol);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Unlike the other setters, this one returns the service's int result, with -1 after a
     * failure.
     */
    public int setXfMicMode(int micMode) {
        try {
            return mHKService.setXfMicMode(micMode);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return -1;
    }

    /**
     * The package name is forwarded as given, and getDefNaviPkg returns "" on failure.
     */
    public void setDefNaviPkg(String defNaviPkg) {
        try {
            mHKService.setDefNaviPkg(defNaviPkg);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    public String getDefNaviPkg() {
        try {
            return mHKService.getDefNaviPkg();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return "";
    }

    /**
     * The string type selects which lamp value the service sets. It is not checked here.
     */
    public void setLampValue(String type, int value) {
        try {
            mHKService.setLampValue(type, value);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * 0 on failure, not -1, so a failed read looks like a zero value.
     */
    public int getLampValue(String type) {
        try {
            return mHKService.getLampValue(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return 0;
    }

    public void setSubwooferVol(int value) {
        try {
            mHKService.setSubwooferVol(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * Reads back the value set by setSubwooferVol. Returns 0 after a failed call.
     */
    public int getSubwoofer() {
        try {
            return mHKService.getSubwoofer();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return 0;
    }

    public void setCenterVol(int value) {
        try {
            mHKService.setCenterVol(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * 0 on failure, the same fallback as getSubwoofer.
     */
    public int getCenterVol() {
        try {
            return mHKService.getCenterVol();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return 0;
    }

    /**
     * -1 on failure, matching setXfMicMode.
     */
    public int getXfMicMode() {
        try {
            return mHKService.getXfMicMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return -1;
    }

    //usb camera interface
    public int getDevScanStatus(int dev) {
        // -1 on failure. The dev argument is forwarded unchanged.
        try {
            return mHKService.getDevScanStatus(dev);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return -1;
    }

    /**
     * 0 on failure. A loop from 0 to this count before calling getDevImagePath then does nothing,
     * rather than asking for paths that fail.
     */
    public int getDevImageCnt(int dev) {
        try {
            return mHKService.getDevImageCnt(dev);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return 0;
    }

    /**
     * Returns the path at index i for device dev, or "" after a failed call. The index is not
     * bounds-checked here.
     */
    public String getDevImagePath(int dev, int i) {
        try {
            return mHKService.getDevImagePath(dev, i);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return "";
    }

    public void setWarnMode(boolean onoff) {
        try {
            mHKService.setWarnMode(onoff);
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
    }

    /**
     * False on failure, which reads the same as warn mode being off.
     */
    public boolean isWarnMode() {
        try {
            return mHKService.isWarnMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            getHkService();
        }
        return false;
    }

    // close system display
    public void setCloseDisplay(int onoff){
        // The catch below takes every Exception, not only RemoteException, so any runtime
        // exception from the proxy also triggers a new lookup.
        try {
            mHKService.setCloseDisplay(onoff);
        } catch (Exception e) {
            e.printStackTrace();
            getHkService();
        }
    }


    /**
     * Any exception yields 0. The failure is logged and followed by a new lookup.
     */
    public int getCloseDisplay(){
        try {
            return mHKService.getCloseDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            getHkService();
            // The return sits inside the catch because the try block returns directly. 0 is the
            // value after any exception.
            return 0;
        }
    }

    /**
     * Catches every Exception, like the two display methods above, so a runtime error from the
     * proxy is also swallowed and followed by a new lookup.
     */
    public void setMicGain(int gain){
        try {
            mHKService.setMicGain(gain);
        } catch (Exception e) {
            e.printStackTrace();
            getHkService();
        }
    }

}
