package com.tallenix.android.hkserver.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.host.mcu.UpdatePart;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Writes update files under /mnt: run it in a private mount namespace. */
@RunWith(RobolectricTestRunner.class)
public class McuUpdateFileMissingTest {

	/** The update states the client has heard (mode 1, func 1). */
	private static String states(List<String> ui) {
		return ui.stream().filter(e -> e.startsWith("1,1,")).collect(Collectors.toList()).toString();
	}

	@After
	public void removeMedia() {
		new McuUpdateJobTest().removeMedia();
	}

	/**
	 * With no file of this project's name and type on any root, an update asked for by the client
	 * or by the MCU ends at state 4 for the client and sends the MCU nothing: another project's hex
	 * file is not taken, nor this project's hex file for a bin request.
	 */
	@Test
	public void noUpdateFileNoUpdate() throws Exception {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		McuUpdateJobTest.put("/mnt/udisk2", "AC8317_BD6031_MB_UPDATE.hex", McuUpdateJobTest.hex(new byte[16]).getBytes());

		manager.sendCmd(1211, 1);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,1,4"), 5000));
		assertEquals("[1,1,3, 1,1,4]", states(ui));
		ui.clear();
		McuUpdateJobTest.put("/mnt/udisk4", McuUpdateJobTest.HEX, McuUpdateJobTest.hex(new byte[16]).getBytes());
		mcu.part(UpdatePart.class).request(2);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,1,4"), 5000));
		HkHost.run(300);
		assertEquals("[1,1,3, 1,1,4]", states(ui));
		assertNull(mcu.lastReceived(0x0E, 1));
		assertEquals(0, manager.getSystem().getMcuUpdateState());
	}
}
