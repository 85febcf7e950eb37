/*
 * Each test builds a byte stream of NUL-ended events and puts it into the tool as its input
 * stream. It runs the tool as a Runnable on a reader thread and waits for a given count of
 * callbacks. Each callback records a code and a number, so one list comparison checks both the
 * order and the values.
 */
package com.galsadex.dfu;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules of DfuTool's event reader. Robolectric's LocalSocket cannot make a socket ("socket not
 * created"), so the stream the connect would give the reader is handed to it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuToolTest {
    private final List<String> mEvents = new ArrayList<>();
    private DfuTool mTool;

    /**
     * Polls up to 50 times at 20 ms, about one second, then returns what has arrived, so a lost
     * event shows as a shorter list in the assertion instead of a hang.
     */
    private List<String> read(byte[] stream, int count) throws Exception {
        mTool = new DfuTool();
        mTool.registerCallback(new EventCallback() {
            @Override public void onDfuUpdateStart(int t) { add("S" + t); }
            @Override public void onDfuUpdateProgress(int t, int p) { add("P" + p); }
            @Override public void onDfuUpdateComplete(int t) { add("C" + t); }
            @Override public void onDfuUpdateFail(int t) { add("F" + t); }
        });
        // Both fields are set before start, and Thread.start makes these writes visible to the
        // reader thread.
        ReflectionHelpers.setField(mTool, "mIS", (InputStream) new ByteArrayInputStream(stream));
        ReflectionHelpers.setStaticField(DfuTool.class, "mServerConnected", true);
        Thread reader = new Thread(mTool);
        // Daemon, so a reader still blocked on the stream cannot keep the JVM alive after the
        // tests.
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 50 && size() < count; i++) {
            Thread.sleep(20);
        }
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    /**
     * Callbacks run on the reader thread while the test thread polls, so both sides lock mEvents.
     */
    private void add(String e) { synchronized (mEvents) { mEvents.add(e); } }
    private int size() { synchronized (mEvents) { return mEvents.size(); } }

    @After
    public void tearDown() {
        mTool.close();
    }

    @Test
    public void unknownEventIsSkippedAndLaterEventsArrive() throws Exception {
        // The progress field is hex: "32" gives P50. The XY event yields no callback, so three are
        // expected.
        List<String> got = read("DS0001\0XY0001\0DP000132\0DC0001\0".getBytes(), 3);
        assertEquals(List.of("S1", "P50", "C1"), got);
    }

    @Test
    public void eventSplitAtTheFullBufferIsJoinedWithTheNextRead() throws Exception {
        // 9-byte events: the 114th runs across the 1023-byte read buffer's end.
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        List<String> want = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // Each event is 9 bytes. 1023 = 113 × 9 + 6, so event 114 starts at byte 1017, and
            // only 6 of its bytes fit in the first read.
            s.write(String.format("DP0001%02X\0", i % 100).getBytes());
            want.add("P" + (i % 100));
        }
        assertEquals(want, read(s.toByteArray(), 120));
    }
}
