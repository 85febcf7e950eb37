// Stand-in for the unit booting: the start run of HkServer in its host, Robolectric, with one client; prints what happened.
package com.tallenix.android.hkserver.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tallenix.android.hkserver.host.ivt.IvtModule;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Run with {@code mvn -B test -Dtest=HkServerHost} (README "Start"). Surefire's default includes
 * leave it out of the plain test run. Set -Dhk.seconds=N to let the service run longer (5 s).
 */
@RunWith(RobolectricTestRunner.class)
public class HkServerHost {

    /**
     * Starts HkServer once and binds one client that stamps each UI data event with ms since
     * start. After the service has run, it prints the log tags seen, whether the started broadcast
     * went out, the MCU and IVT traffic and the client events.
     */
    @Test
    public void run() {
        PrintStream out = System.out;
        // Android log lines are echoed to the console while the service runs; clearing the stream
        // afterwards keeps them out of the report below.
        ShadowLog.stream = out;
        // The listener may be called off the test thread, so the list is synchronized and first()
        // copies it under its lock.
        List<String> events = Collections.synchronizedList(new ArrayList<>());

        HkHost.start();
        // Covers provider setup, building and binding the service and the first looper pass.
        long created = HkHost.uptime();
        HkHost.client((mode, func, value) -> events.add(HkHost.uptime() + " ms: mode " + mode
                + ", func " + func + ", value " + value));
        // hk.seconds is read as a system property, and is 5 when it is unset or not a number. run
        // waits on a condition that never holds, so it always lasts the full time.
        HkHost.run(1000L * Integer.getInteger("hk.seconds", 5));
        ShadowLog.stream = null;

        Set<String> tags = new LinkedHashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            tags.add(item.tag);
        }
        boolean started = false;
        // Any one matching intent among all broadcasts sent sets started; later ones cannot clear
        // it.
        for (Intent i : shadowOf(HkHost.app()).getBroadcastIntents()) {
            started |= "com.tallenix.server.started".equals(i.getAction());
        }
        Mcu mcu = HkHost.mcu();
        IvtModule bt = HkHost.bt();

        out.println();
        out.println("==== HkServer under Robolectric ====");
        out.println("HkServer.onCreate (all subsystems) took " + created + " ms");
        out.println("log tags seen (subsystems that started): " + tags);
        out.println("broadcast com.tallenix.server.started: " + (started ? "sent" : "NOT sent"));
        out.println("MCU port " + mcu.portName() + (mcu.isOpen() ? ", open" : ", closed")
                + "; app init answer 06/0026: " + mcu.appInit);
        out.println("  MCU -> app: " + firstFrames(mcu.sent()));
        out.println("  app -> MCU: " + firstFrames(mcu.received()));
        out.println("IVT module: host sent " + first(bt.commands()));
        out.println("  module sent " + first(bt.sent()));
        out.println("client events (" + events.size() + "): " + first(events));
    }

    private static String firstFrames(List<Mcu.Frame> frames) {
        List<String> s = new ArrayList<>();
        for (Mcu.Frame f : frames) {
            s.add(f.toString());
        }
        return first(s);
    }

    private static String first(List<String> items) {
        // With 30 items, n is 25 and the text ends " … (30 in all)"; with 10 items, all are shown
        // with no suffix.
        int n = Math.min(items.size(), 25);
        List<String> copy;
        // A synchronized list locks on itself, so holding it keeps concurrent adds out while the
        // sublist is copied.
        synchronized (items) {
            copy = new ArrayList<>(items.subList(0, n));
        }
        return copy + (items.size() > n ? " … (" + items.size() + " in all)" : "");
    }
}
