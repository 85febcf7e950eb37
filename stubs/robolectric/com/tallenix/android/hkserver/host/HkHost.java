// Stand-in for the unit's Android around the program: starts HkServer under Robolectric, binds clients to it, and waits for results.
package com.tallenix.android.hkserver.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.tallenix.android.hkserver.HkServer;
import com.tallenix.android.hkserver.host.ivt.IvtModule;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.HkServerBinder;
import com.tallenix.android.hkserver.manager.UiDataListener;
import com.zenrira.fileserve.FileServerProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For job tests and the start run. Static singletons of the program (HkMain, McuMode, Custom …)
 * live as long as the JVM and Robolectric resets Android between test methods, so a test class
 * starts the service once, in one test method; surefire gives each test class its own JVM.
 *
 * <pre>
 *   HkHost.writeCustomXml("&lt;bt_module value=\"INTERNAL\"/&gt;");   // optional, before start()
 *   HkServerBinder binder = HkHost.start();
 *   HkManager manager = HkHost.client(listener);
 *   HkHost.mcu().acc(false);
 *   assertTrue(HkHost.waitFor(() -&gt; ..., 5000));
 *   HkHost.removeCustomXml();                                       // in a finally or @After
 * </pre>
 */
public final class HkHost {
    public static final String ACTION = "com.tallenix.android.hkserver.HkServer";
    public static final String PACKAGE = "com.tallenix.android.hkserver";
    /** The unit's configuration file that Custom reads once. */
    public static final File CUSTOM_XML = new File("/vendor/custom.xml");

    private static HkServer sServer;
    private static HkServerBinder sBinder;
    private static long sStartMillis;
    private static long sLastIdle;

    private HkHost() {
    }

    /**
     * Writes /vendor/custom.xml as the unit's image would hold it; {@code tags} are the elements
     * inside the root, e.g. {@code <project_id value="BD6031"/>}. Call before start().
     */
    public static void writeCustomXml(String tags) throws IOException {
        CUSTOM_XML.getParentFile().mkdirs();
        Files.write(CUSTOM_XML.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<custom>\n"
                + tags + "\n</custom>\n").getBytes(StandardCharsets.UTF_8));
    }

    public static void removeCustomXml() {
        CUSTOM_XML.delete();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds HkServer (onCreate starts every subsystem) and hands its binder to the binds by
     * action. HkServerBinder's constructor binds back to the service through HkManager before its
     * binder exists, so that first bind connects with no binder; every later bind (clients,
     * HkGyroscope) gets the binder.
     */
    public static synchronized HkServerBinder start() {
        if (sServer != null) {
            throw new IllegalStateException("HkServer starts once per test class (one JVM each)");
        }
        sStartMillis = System.currentTimeMillis();
        // Installed on the unit beside the program: the file server app.
        Robolectric.setupContentProvider(FileServerProvider.class, FileServerProvider.AUTHORITY);
        // Android's media provider, which ShadowMediaScanner writes.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        sServer = Robolectric.buildService(HkServer.class).create().get();
        Intent bind = new Intent(ACTION).setPackage(PACKAGE);
        sBinder = (HkServerBinder) sServer.onBind(bind);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, HkServer.class.getName()), sBinder);
        idle();
        return sBinder;
    }

    public static HkServer server() {
        return sServer;
    }

    public static HkServerBinder binder() {
        return sBinder;
    }

    /** Milliseconds since start() began. */
    public static long uptime() {
        return System.currentTimeMillis() - sStartMillis;
    }

    /**
     * A client as the code's header describes it: HkManager.createInstance, then, once bound, the
     * listener registered (null registers none). Fails when no binder arrives within 5 s.
     */
    public static HkManager client(UiDataListener listener) {
        HkManager manager = HkManager.createInstance(app());
        if (!waitFor(() -> HkManager.getInstance() != null, 5000)) {
            throw new AssertionError("HkManager did not bind to HkServer");
        }
        if (listener != null) {
            manager.registerListener(listener);
        }
        return manager;
    }

    public static Mcu mcu() {
        return Mcu.get();
    }

    public static IvtModule bt() {
        return IvtModule.get();
    }

    /**
     * Lets the service run until the condition holds or the time is up; true when it holds. The
     * main looper runs and Android's clock moves with real time, so delayed messages on every
     * looper fire while the program's own threads run for real.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the service run for this long. */
    public static void run(long millis) {
        waitFor(() -> false, millis);
    }

    /** Runs the main looper, first moving Android's clock by the real time since the last call. */
    private static void idle() {
        long now = System.currentTimeMillis();
        long step = sLastIdle == 0 ? 0 : Math.max(0, now - sLastIdle);
        sLastIdle = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
    }
}
