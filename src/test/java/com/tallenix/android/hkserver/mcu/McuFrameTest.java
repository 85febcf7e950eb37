package com.tallenix.android.hkserver.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's receiver on the MCU port (McuMode alone, its listener recording what it passes on). */
@RunWith(RobolectricTestRunner.class)
public class McuFrameTest {
	private static McuMode sMcuMode;
	private final List<byte[]> mFrames = new CopyOnWriteArrayList<>();
	private final List<String> mData = new CopyOnWriteArrayList<>();

	@Before
	public void openPort() {
		new Configs(HkHost.app());
		if (sMcuMode == null) {
			sMcuMode = McuMode.createInstance(HkHost.app());
			sMcuMode.initMcuMode(false);
		}
		sMcuMode.regMainListener(new MainMcuListener() {
			public void onReceiveToJsbdApp(byte[] buffer) {
				mFrames.add(buffer);
			}

			public void onReceiveGyroscope(byte[] buffer) {
			}

			public void onMainDataListener(int key, int data) {
				mData.add(key + "," + data);
			}

			public void analysisFromMcu(int headType, int dataLen, byte[] buf) {
			}
		});
		assertTrue(HkHost.waitFor(() -> HkHost.mcu().isOpen(), 5000));
	}

	/** Noise before FF 66 is skipped; a frame whose checksum makes the sum 0 passes whole. */
	@Test
	public void frameAfterNoisePasses() {
		byte[] ack = bytes(0xFF, 0x66, 0x04, 0x06, 0x00, 0x63, 0x00, 0x93);
		HkHost.mcu().raw(concat(bytes(0x12, 0x66, 0xFF, 0x34), ack));
		assertTrue(HkHost.waitFor(() -> contains(ack), 5000));
		assertEquals(1, mFrames.stream().filter(f -> Arrays.equals(f, ack)).count());
	}

	/** A frame with a bad checksum is dropped by its length; the next frame passes. */
	@Test
	public void badChecksumFrameIsDropped() {
		byte[] bad = bytes(0xFF, 0x66, 0x04, 0x06, 0x00, 0x63, 0x01, 0x93);
		byte[] good = bytes(0xFF, 0x66, 0x04, 0x06, 0x00, 0x63, 0x02, 0x91);
		HkHost.mcu().raw(concat(bad, good));
		assertTrue(HkHost.waitFor(() -> contains(good), 5000));
		assertTrue(!contains(bad));
	}

	/** A work mode frame (06/0020) short of its three bytes is passed on but not acted on. */
	@Test
	public void shortWorkModeIsNotActedOn() {
		Mcu mcu = HkHost.mcu();
		mcu.send(6, 0x20, (byte) 5, (byte) 0);
		mcu.send(6, 0x20, (byte) 5, (byte) 0, (byte) 0);
		assertTrue(HkHost.waitFor(() -> mData.contains("10," + (4 << 8 | 254)), 5000));
		assertEquals(1, mData.size());
		assertEquals(2, mFrames.size());
		// the app's answer goes through the send queue
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(6, 0x1F) != null
				&& Arrays.equals(new byte[] {5}, mcu.lastReceived(6, 0x1F).data), 5000));
	}

	private boolean contains(byte[] frame) {
		return mFrames.stream().anyMatch(f -> Arrays.equals(f, frame));
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
