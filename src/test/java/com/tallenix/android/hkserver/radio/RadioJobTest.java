package com.tallenix.android.hkserver.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {

	/**
	 * After the start the client reads FM1 87.50 MHz; it tunes 95.80 MHz, seeks up to the next station (search flag up, frequency, flag down),
	 * stores it as preset 2, tunes away and recalls preset 2, then changes to AM band 4 (a band 9 is
	 * not sent); the MCU's answers reach the client as mode 4 callbacks and the ID channel reads
	 * the radio's state.
	 */
	@Test
	public void clientTunesSeeksStoresAndRecallsAPresetAndChangesBand() {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		HkManager manager = HkHost.client((mode, func, value) -> {
			if (mode == 4) ui.add(func + "," + value);
		});
		assertTrue(HkHost.waitFor(() -> manager.getInt(17) == 1 && manager.getInt(1) == 8750, 5000));

		manager.sendCmd(1, 9580);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,9580") && ui.contains("18,9580"), 5000));
		assertArrayEquals(new byte[]{0x25, 0x6C}, HkHost.mcu().lastReceived(1, 0x16).data);

		ui.clear();
		manager.sendCmd(14, 0);
		assertTrue(HkHost.waitFor(() -> ui.contains("14,0"), 5000));
		assertTrue(0 <= ui.indexOf("14,1") && ui.indexOf("14,1") < ui.indexOf("1,10170") && ui.indexOf("1,10170") < ui.indexOf("14,0"));

		ui.clear();
		manager.getRadio().saveChannel((byte) 2);
		assertTrue(HkHost.waitFor(() -> ui.contains("36,2") && ui.contains("24,6"), 5000));
		assertEquals(10170, manager.getIntArray(24)[1]);
		assertEquals(10170, manager.getRadio().getFreqByCh((byte) 2));
		manager.sendCmd(1, 8810);
		assertTrue(HkHost.waitFor(() -> manager.getInt(1) == 8810, 5000));
		assertEquals(0, manager.getInt(36));
		ui.clear();
		manager.getRadio().setChAsCurFreq((byte) 2);
		assertTrue(HkHost.waitFor(() -> ui.contains("36,2") && ui.contains("1,10170"), 5000));

		HkHost.mcu().send(1, 0x06, (byte) 0, (byte) 0x10); // AF on: bit 4 of the flags word
		assertTrue(HkHost.waitFor(() -> ui.contains("4,1"), 5000));
		assertEquals(1, manager.getRadio().getFlag(4));

		manager.sendCmd(17, 9);
		manager.getRadio().setBand((byte) 4);
		assertTrue(HkHost.waitFor(() -> ui.contains("17,4") && ui.contains("19,531"), 5000));
		assertEquals(4, manager.getRadio().getCurBand());
		assertEquals(531, manager.getRadio().getCurFreq());
		for (Mcu.Frame f : HkHost.mcu().received()) {
			if (f.is(1, 0x1A)) assertEquals(4, f.data[0]);
		}
	}
}
