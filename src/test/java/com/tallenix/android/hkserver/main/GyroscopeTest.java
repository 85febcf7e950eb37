/*
 * Checks that a gyroscope frame from the simulated MCU reaches, byte for byte, a listener
 * registered through HkGyroscope once the app is started and a client is bound; the listener
 * stores each frame in a thread-safe list that the test polls.
 */
package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.manager.HkGyroscope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GyroscopeTest {

	/** A gyroscope frame from the MCU (type 0x15) reaches, whole, the listener a client registered. */
	@Test
	public void gyroscopeFramesReachTheListener() {
		HkHost.start();
		HkHost.client(null);
		List<byte[]> frames = new CopyOnWriteArrayList<>();
		HkGyroscope.createInstance(HkHost.app());
		// The instance can still be null straight after createInstance, so the test polls for up
		// to 5000 ms.
		assertTrue(HkHost.waitFor(() -> HkGyroscope.getInstance() != null, 5000));
		assertEquals(0, HkGyroscope.getInstance().registerGyroscopeListener(new GyroscopeListener.Stub() {
			@Override
			public void onReceive(byte[] data) {
				frames.add(data);
			}
		}));

		HkHost.mcu().send(0x15, 0x01, (byte) 0x10, (byte) 0x20, (byte) 0x30);

		assertTrue(HkHost.waitFor(() -> !frames.isEmpty(), 5000));
		// RawFrameTest.frame builds the expected frame: FF 66, length 06 (three data bytes plus
		// 3), address 15, command 00 01, the data and a checksum.
		assertArrayEquals(RawFrameTest.frame(0x15, 0x01, 0x10, 0x20, 0x30), frames.get(0));
	}
}
