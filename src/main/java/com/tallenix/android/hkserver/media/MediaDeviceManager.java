/*
 * Tracks whether the flash, SD and USB mount points configured in Custom are present and tells
 * registered IDeviceState listeners about it. A single lazily built instance registers two
 * broadcast receivers. One handles platform media intents carrying a file: URI: it flips the
 * per-device static flags through updateDeviceState and notifies listeners only when a flag
 * actually changes. The other handles a file-server broadcast: it marks the device mounted and
 * relays its scan state. Static helpers answer presence questions without an instance, either by
 * reading a DEVID system property through reflection or by checking the mount directory's access
 * rights.
 */
package com.tallenix.android.hkserver.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MediaDeviceManager {
    private static final String TAG = "haoke.media.MediaDeviceManager";
    private static MediaDeviceManager mSelf = null;
    /**
     * Static so that the static isDeviceExist can use it; it is set by the constructor, or lazily
     * by isDeviceExist if that runs first.
     */
    private static Custom mCustom = null;

    private Context mContext = null;

    /**
     * Listeners, unique by reference, called in registration order.
     */
    private ArrayList<IDeviceState> mList = null;

    /**
     * Mount flags, one per configured path; they start false and are written under the instance
     * lock in updateDeviceState.
     */
    public static boolean mFlashIsMounted = false;
    public static boolean mSd1IsMounted = false;
    public static boolean mSd2IsMounted = false;
    public static boolean mUsb1IsMounted = false;
    public static boolean mUsb2IsMounted = false;

    private static final String JSBD_FILE_SERVER = "com.zenrira.fileserve";

    /**
     * Sentinel that getDevID returns when the DEVID property is missing or blank; isMediaExists
     * treats it as absent media.
     */
    public final static String DEVID_NULL = "DEVID.NULL";

    public interface IDeviceState {
        public void onDeviceState(boolean isMounted, String path);
        public void onScanState(int state, String path);
    }

    /**
     * mCustom is assigned before the receivers are registered because their handlers compare paths
     * against it.
     */
    private MediaDeviceManager(Context context) {
        mContext = context;
        mList = new ArrayList<IDeviceState>();
        mCustom = Custom.getInstance();
        registerFileServer();
        registerMediaBroadcast();
    }

    /**
     * The context from the first call is kept, and later contexts are ignored.
     */
    public static  MediaDeviceManager getInstance(Context context) {
        if (mSelf == null)
            mSelf = new MediaDeviceManager(context);
        return mSelf;
    }

    /**
     * Registering the same object twice has no effect, because isObjectExist compares by
     * reference.
     */
    public void regDeviceAction(IDeviceState object){
        if (mList != null && !isObjectExist(object)){
            mList.add(object);
        }
    }

    private boolean isObjectExist(IDeviceState object){
        boolean ret = false;
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (object == mList.get(i)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private void registerMediaBroadcast() {
        Debug.i(TAG, "registerMediaBroadcast");
        IntentFilter intentFilter = new IntentFilter();
        // With a data scheme set, only intents whose data is a file: URI match this filter; the
        // file-server receiver is registered separately, without a scheme, so its intents still
        // get through.
        intentFilter.addDataScheme("file");
        // For ordered broadcasts, this high priority puts this receiver ahead of lower-priority
        // ones.
        intentFilter.setPriority(1000);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(JSBD_FILE_SERVER);
        final BroadcastReceiver mediaBroadcast = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String data = intent.getDataString();
                String path = "";
                if (data != null) {
                    // strip the "file://" prefix
                    path = data.substring(7, data.length());
                }
                Debug.i(TAG, " ******action: " + action + " data: " + data + ", path: " + path);

                // Eject, removal, bad removal and unmount all count as "not mounted", and MOUNTED
                // counts as mounted; the other actions in the filter are only logged.
                if (action.equals(Intent.ACTION_MEDIA_EJECT)
                        || action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    Log.d(TAG, " ACTION_MEDIA_EJECT");
                    // Notify only on a real change, so repeated removal intents for one path
                    // (eject followed by unmounted, say) reach listeners once.
                    if (updateDeviceState(false, path)) {
                        deviceAction(false, path);
                    }

                } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    Log.d(TAG, " ACTION_MEDIA_MOUNTED");
                    if (updateDeviceState(true, path)) {
                        deviceAction(true, path);
                    }
                }
            }
        };
        mContext.registerReceiver(mediaBroadcast, intentFilter);
    }

    private void registerFileServer(){
        Debug.i(TAG, "registerFileServer");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(JSBD_FILE_SERVER);
        final BroadcastReceiver broadcast = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(JSBD_FILE_SERVER)){
                    // The default of -1 matches no accepted state, so intents without the extra
                    // are ignored; IDLE (0) is ignored too.
                    int state = intent.getIntExtra("scanStatus",-1);
                    String path = intent.getStringExtra("devicePath");
                    Debug.d(TAG, "JSBD_FILE_SERVER, state: " + state + ", path: " + path);
                    if (state == MediaDef.ScanState.SCANNING || state == MediaDef.ScanState.NO_MEDIA_STORAGE
                            || state == MediaDef.ScanState.COMPLETED) {
                        if (path != null && !path.isEmpty()) {
                            // The return value is discarded, so this marks the device mounted
                            // without sending onDeviceState; a later MEDIA_MOUNTED for the same
                            // path then finds the flag already true and notifies nobody.
                            MediaDeviceManager.this.updateDeviceState(true, path);
                            MediaDeviceManager.this.onScanState(state, path);
                        }
                    }
                }
            }
        };
        mContext.registerReceiver(broadcast, intentFilter);
    }

    private void deviceAction(boolean isMounted, String path) {
        // Listeners run on the caller's thread: the main thread for broadcast receivers, the check
        // thread when reached from checkDeviceState.
        Debug.d(TAG, "deviceAction, mList.size: " + mList.size());
        if (mList != null){
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).onDeviceState(isMounted, path);
            }
        }
    }

    private void onScanState(int state, String path) {
        Debug.d(TAG, "onScanState, state: " + state + ", path: " + path);
        if (mList != null){
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).onScanState(state, path);
            }
        }
    }

    /**
     * Returns true only when path equals a configured mount path and that device's flag differs
     * from isExist. For example, two mounts of USB1 in a row return true, then false. An
     * unconfigured path matches nothing and returns false.
     */
    private boolean updateDeviceState(boolean isExist, String path) {
        boolean ret = false;
        // Receivers and the check thread can both reach here, so the compare-and-set of each flag
        // is done under the instance lock.
        synchronized (this) {
            if (path.equals(mCustom.getFlashPath())) {
                if (mFlashIsMounted != isExist) {
                    ret = true;
                    mFlashIsMounted = isExist;
                }
            }else if (path.equals(mCustom.getSd1Path())) {
                if (mSd1IsMounted != isExist) {
                    ret = true;
                    mSd1IsMounted = isExist;
                }
            }else if (path.equals(mCustom.getSd2Path())) {
                if (mSd2IsMounted != isExist) {
                    ret = true;
                    mSd2IsMounted = isExist;
                }
            }else if (path.equals(mCustom.getUsb1Path())) {
                if (mUsb1IsMounted != isExist) {
                    ret = true;
                    mUsb1IsMounted = isExist;
                }
            }else if (path.equals(mCustom.getUsb2Path())) {
                if (mUsb2IsMounted != isExist) {
                    ret = true;
                    mUsb2IsMounted = isExist;
                }
            }
        }
        Debug.v(TAG, "updateDeviceState, isExist: " + isExist + ", path: " + path + ", ret: " + ret);
        return ret;
    }

    private boolean isDeviceUnmounted(){
        // True while any of the five devices is still unmounted, so the polling loop continues
        // until all five are present.
        return !mFlashIsMounted || !mSd1IsMounted || !mSd2IsMounted || !mUsb1IsMounted || !mUsb2IsMounted ;
    }

    /**
     * Polls at most 10 times, 300 ms apart (about 3 s), silently refreshing the flags, and stops
     * early once every device is present; a final pass then notifies listeners.
     */
    private void createCheckDeviceThread(){
        Thread checkThread = new Thread(new Runnable() {
            public void run() {
                int time = 0;
                while (!Thread.interrupted() && isDeviceUnmounted() && time < 10) {
                    checkDeviceState(false);
                    time++;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This last pass notifies listeners of every device that exists, whether or not
                // its flag changed.
                checkDeviceState(true);
                Debug.i(TAG, "createCheckDeviceThread end");
            }
        });
        checkThread.start();
    }

    private void checkDeviceState(boolean action){
        boolean isExist = false;
        String[] deviceList = {mCustom.getFlashPath(), mCustom.getSd1Path(), mCustom.getSd2Path(),
                mCustom.getUsb1Path(), mCustom.getUsb2Path()};
        for (String path : deviceList){
            isExist = isFileExist(path);
            updateDeviceState(isExist, path);
            // Listeners hear only about present devices; a device found missing has its flag
            // cleared without a notification.
            if (action && isExist){
                deviceAction(isExist, path);
            }
        }
    }

    /**
     * Presence here means the device has a non-blank DEVID property, not that its directory
     * exists.
     */
    public static boolean isMediaExists(String path){
        boolean ret = false;
        String devId = getDevID(path);
        if (!devId.equals(DEVID_NULL))
            ret = true;
        Log.d(TAG, "isMediaExists, path: " + path + ", ret: " + ret);
        return ret;
    }

    public static String getDevID(String mountPath) {
        if (mountPath == null)
            return null;

        // The property key is the mount path prefixed with "DEVID.", for example
        // "DEVID./mnt/usb1".
        String id = getAndroidOSProperties("DEVID." + mountPath);
        // A null here also covers a failed reflective lookup in getAndroidOSProperties.
        if (id == null || "".equals(id) || " ".equals(id)) {
            return (DEVID_NULL);
        }
        // Slashes become underscores, so a value "a/b" is returned as "a_b".
        id = id.replaceAll("/", "_");
        return (id);
    }

    /**
     * Calls android.os.SystemProperties.get(String) through reflection; any exception is printed,
     * and null is returned.
     */
    private static String getAndroidOSProperties(String key) {
        String str = null;
        try {
            Object[] args = new Object[1];
            args[0] = key;

            str = (String) invokeStaticMethod("android.os.SystemProperties", "get", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Parameter types are taken from the runtime classes of params, so the lookup finds only a
     * public method whose declared types are exactly those classes; a null element would fail at
     * getClass.
     */
    private static Object invokeStaticMethod(String className, String method_name, Object[] params) throws Exception {
        Class owner_class = Class.forName(className);

        Class[] argsClass = new Class[params.length];

        for (int i = 0, j = params.length; i < j; i++) {
            argsClass[i] = params[i].getClass();
        }
        Method method = owner_class.getMethod(method_name, argsClass);

        // The receiver is null because the method is static.
        return method.invoke(null, params);
    }

    /**
     * A path counts as existing only if it exists and is both readable and writable; a null path
     * gives false.
     */
    public static boolean isFileExist(String path){
        boolean ret = false;
        if (path == null)
            return ret;
        File file = null;
        file = new File(path);
        if(file != null) {
            Debug.i(TAG, "isFileExist, file:" + file + " exists:" + file.exists() + " canRead:" + file.canRead());
            if (file.exists() && file.canRead() && file.canWrite()) {
                ret = true;
            }
            file = null;
        }
        return ret;
    }

    /**
     * FLASH and COLLECTION always report true without any check; SD1, SD2, USB1 and USB2 rely on
     * their DEVID property; ALL is true if any of those four has one; USB3, NONE and other values
     * give false.
     */
    static public boolean isDeviceExist(int deviceType){
        boolean exist = false;
        if (mCustom == null){
            mCustom = Custom.getInstance();
        }
        if (deviceType == MediaDef.DeviceType.FLASH) {
            exist = true;
        }else if (deviceType == MediaDef.DeviceType.COLLECTION) {
            exist = true;
        }else if (deviceType == MediaDef.DeviceType.SD1) {
            exist = MediaDeviceManager.isMediaExists(mCustom.getSd1Path());
        }else if (deviceType == MediaDef.DeviceType.SD2) {
            exist = MediaDeviceManager.isMediaExists(mCustom.getSd2Path());
        }else if (deviceType == MediaDef.DeviceType.USB1) {
            exist = MediaDeviceManager.isMediaExists(mCustom.getUsb1Path());
        }else if (deviceType == MediaDef.DeviceType.USB2) {
            exist = MediaDeviceManager.isMediaExists(mCustom.getUsb2Path());
        }else if (deviceType == MediaDef.DeviceType.ALL) {
            if(MediaDeviceManager.isMediaExists(mCustom.getSd1Path()) ||
                    MediaDeviceManager.isMediaExists(mCustom.getSd2Path()) ||
                    MediaDeviceManager.isMediaExists(mCustom.getUsb1Path()) ||
                    MediaDeviceManager.isMediaExists(mCustom.getUsb2Path())) {
                exist = true;
            }
        }
        Debug.v(TAG, "isDeviceExist, deviceType: " + deviceType);
        return exist;
    }
}
