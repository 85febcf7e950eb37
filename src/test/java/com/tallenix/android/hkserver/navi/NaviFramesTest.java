package com.tallenix.android.hkserver.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.host.navi.NaviApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NaviFramesTest {
	private final Mcu mcu = HkHost.mcu();

	private List<Mcu.Frame> frames() {
		return mcu.received().stream().filter(f -> f.adr == 0x14).collect(Collectors.toList());
	}

	/** The n-th frame the app sent on 0x14 (from 0), which must carry this command. */
	private byte[] frame(int n, int cmd) {
		assertTrue(HkHost.waitFor(() -> frames().size() > n, 5000));
		assertEquals(cmd, frames().get(n).cmd);
		return frames().get(n).data;
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	/**
	 * The frames on 0x14: guidance that has not changed is not sent again; distances go low byte
	 * first; road names in UTF-16BE after 1 (current) or 2 (next); turns as clock directions put
	 * FF as the turn, the clock turn in the high nibble and turns 9..12 in the low one of byte 11,
	 * the others in byte 12, up to the first 0; heading 0 goes as FF, else one less; no speed
	 * limit as FF; stop as [01].
	 */
	@Test
	public void guidanceFramesOn0x14() {
		HkHost.start();
		NaviApp navi = NaviApp.install();
		HkHost.client(null);
		navi.started();
		assertTrue(HkHost.waitFor(() -> navi.callbacks() == 1, 5000));

		navi.guideType = 2;
		navi.turn = 5;
		navi.distance = 0x012345;
		navi.destDistance = 0x0A0B0C;
		navi.road = "Ab";
		navi.nextRoad = "\u4e2d";
		navi.sendTurning();
		navi.sendTurning();
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 5, 0, 0, 2, 0, 0, 0), frame(0, 1));
		assertArrayEquals(bytes(1, 0, 0x41, 0, 0x62), frame(1, 4));
		assertArrayEquals(bytes(2, 0x4E, 0x2D), frame(2, 4));
		assertArrayEquals(bytes(0, 0, 0, 0x45, 0x23, 0x01, 0x0C, 0x0B, 0x0A, 0, 0), frame(3, 2));

		navi.twelveClock = 1;
		navi.twelveClockTurn = 2;
		navi.clockTurns = new int[] {10, 3, 0, 7};
		navi.sendTurning();
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0xFF, 0, 0, 2, 1, 0x22, 0x04), frame(4, 1));
		navi.sendCompass(0);
		navi.sendCompass(5);
		assertArrayEquals(bytes(0xFF), frame(5, 3));
		assertArrayEquals(bytes(4), frame(6, 3));
		navi.sendEeye(3, 0x0102, 0);
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0xFF, 0xFF, 3, 2, 1, 0x22, 0x04), frame(7, 1));
		assertArrayEquals(bytes(0, 0, 0, 0x45, 0x23, 0x01, 0x0C, 0x0B, 0x0A, 0x02, 0x01), frame(8, 2));
		navi.sendStopGuidance();
		assertArrayEquals(bytes(1), frame(9, 5));
		HkHost.run(300);
		assertEquals(10, frames().size());

		// clock turns where only those 1..8 change: byte 12 is sent again
		navi.clockTurns = new int[] {3};
		navi.sendTurning();
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0xFF, 0xFF, 3, 2, 1, 0x20, 0x04), frame(10, 1));
		navi.clockTurns = new int[] {5};
		navi.sendTurning();
		assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0xFF, 0xFF, 3, 2, 1, 0x20, 0x10), frame(11, 1));
	}
}
