// Stand-in for the navigation app: its service (com.mxnavi.aidl.INaviService) that clients bind, its guidance broadcasts and the picture it sends to registered callbacks.
package com.tallenix.android.hkserver.host.navi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.mxnavi.aidl.INaviCallBack;
import com.mxnavi.aidl.INaviService;
import com.tallenix.android.hkserver.host.HkHost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The navigation app as the program meets it. {@link #install} makes its service bindable (the
 * action {@code com.mxnavi.aidl.mxnaviservice} in package {@code com.mxnavi.mxnavi}); the app then
 * says it has started or stopped, sends its guidance as broadcasts built from the public fields,
 * and sends its picture to every callback registered with its service.
 */
public final class NaviApp extends INaviService.Stub {
    public static final String PACKAGE = "com.mxnavi.mxnavi";
    public static final String SERVICE_ACTION = "com.mxnavi.aidl.mxnaviservice";
    private static final String PREFIX = "com.mxnavi.mxnavi.";

    // The guidance the app holds, sent by sendTurning().
    public int guideType = 1;
    /** 1 when the app shows turns as clock directions; then {@link #clockTurns} lists them. */
    public int twelveClock = 0;
    public int twelveClockTurn = 0;
    public int[] clockTurns = null;
    public int turn = 0;
    /** Metres to the next turn and to the destination. */
    public int distance = 0;
    public int destDistance = 0;
    public String road = "";
    public String nextRoad = "";

    private final Map<Integer, INaviCallBack> mCallbacks = new LinkedHashMap<>();
    private int mNextId = 1;

    /** Installs the app: its service answers binds by its action and package. */
    public static NaviApp install() {
        NaviApp app = new NaviApp();
        shadowOf(HkHost.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SERVICE_ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".NaviService"), app);
        return app;
    }

    @Override
    public synchronized int registerCallBack(INaviCallBack callback) throws RemoteException {
        int id = mNextId++;
        mCallbacks.put(id, callback);
        return id;
    }

    @Override
    public synchronized void unregisterCallback(int id) throws RemoteException {
        mCallbacks.remove(id);
    }

    /** How many callbacks are registered now. */
    public synchronized int callbacks() {
        return mCallbacks.size();
    }

    public void started() {
        broadcast(new Intent(PREFIX + "CMD_NAVI_STARTED"));
    }

    public void stopped() {
        broadcast(new Intent(PREFIX + "CMD_NAVI_STOPPED"));
    }

    public void sendTurning() {
        Intent i = new Intent(PREFIX + "TO_CTRL_TURNING_INFO")
                .putExtra("guidetype", guideType)
                .putExtra("IsTwelveClock", twelveClock)
                .putExtra("TwelveClock_turnID", twelveClockTurn)
                .putExtra("arrayTurn", clockTurns)
                .putExtra("normal_turnID", turn)
                .putExtra("distance", distance)
                .putExtra("destdistance", destDistance)
                .putExtra("roadname", road)
                .putExtra("nextroadname", nextRoad);
        broadcast(i);
    }

    /** Heading: 0 none, else 1 + the direction. */
    public void sendCompass(int direction) {
        broadcast(new Intent(PREFIX + "TO_CTRL_COMPASS_INFO").putExtra("direction", direction));
    }

    /** An electronic eye ahead: its kind, metres to it and its speed limit (0 none). */
    public void sendEeye(int type, int distance, int speedLimit) {
        broadcast(new Intent(PREFIX + "TO_CTRL_EEYE_INFO").putExtra("type", type)
                .putExtra("distance", distance).putExtra("speedLimit", speedLimit));
    }

    public void sendStopGuidance() {
        broadcast(new Intent(PREFIX + "TO_CTRL_STOP_GUIDANCE"));
    }

    /** The app's picture (null when it has none) to every registered callback. */
    public void sendPicture(Bitmap picture) throws RemoteException {
        Map<Integer, INaviCallBack> callbacks;
        synchronized (this) {
            callbacks = new LinkedHashMap<>(mCallbacks);
        }
        for (Map.Entry<Integer, INaviCallBack> e : callbacks.entrySet()) {
            e.getValue().onNaviUpdateImage(e.getKey(), picture);
        }
    }

    private static void broadcast(Intent intent) {
        HkHost.app().sendBroadcast(intent);
    }
}
