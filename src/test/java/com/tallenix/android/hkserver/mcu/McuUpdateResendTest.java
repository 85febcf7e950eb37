package com.tallenix.android.hkserver.mcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.host.mcu.UpdatePart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Writes an update file under /mnt: run it in a private mount namespace. */
@RunWith(RobolectricTestRunner.class)
public class McuUpdateResendTest {

	@After
	public void removeMedia() {
		new McuUpdateJobTest().removeMedia();
	}

	/**
	 * A package the MCU got garbled and asks for again (0E/0003 [03]) is sent again, the same, and
	 * counted again to the client; the update then goes on to the end with every record in place.
	 */
	@Test
	public void aPackageAskedForAgainIsSentAgain() throws Exception {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		UpdatePart loader = mcu.part(UpdatePart.class);
		byte[] firmware = McuUpdateJobTest.firmware(40);
		McuUpdateJobTest.put("/mnt/udisk2", McuUpdateJobTest.HEX,
				McuUpdateJobTest.hex(firmware).getBytes(StandardCharsets.US_ASCII));

		loader.noise();
		loader.request(1);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,1,1"), 5000));
		assertEquals(1, loader.resends);
		List<Mcu.Frame> packages = mcu.received().stream().filter(f -> f.is(0x0E, 2)).collect(Collectors.toList());
		assertEquals(5, packages.size());
		assertArrayEquals(packages.get(0).data, packages.get(1).data);
		assertEquals(2, ui.stream().filter(e -> e.equals("1,1213,1")).count());
		assertArrayEquals(firmware, loader.image());
	}
}
