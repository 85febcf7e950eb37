package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReverseGearTest {

	/**
	 * The MCU reports the reverse bit of the car signal (06/0032 bit 1): the back-car path starts
	 * (back car func 0, value 0) and ends (value 1) when the bit drops, and the client sees it.
	 */
	@Test
	public void reverseSignalStartsAndEndsTheBackCar() {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		assertTrue(HkHost.waitFor(() -> ui.contains("1,0,0"), 5000));

		HkHost.mcu().carSignal(0x02);
		assertTrue(HkHost.waitFor(() -> ui.contains("128,0,0"), 5000));
		assertTrue(manager.getSystem().isReverse());

		HkHost.mcu().carSignal(0x00);
		assertTrue(HkHost.waitFor(() -> ui.contains("128,0,1"), 5000));
		assertFalse(manager.getSystem().isReverse());
	}
}
