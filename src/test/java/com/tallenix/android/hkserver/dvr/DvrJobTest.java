package com.tallenix.android.hkserver.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.autochips.inputsource.AVIN;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.HkScreen;
import com.tallenix.android.hkserver.host.mcu.AvPart;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DvrJobTest {

	/**
	 * The DVR view opens the DVR input (dvr_port 0) and its signal reaches the client as (5, 0, x)
	 * on a one-display unit; night vision switches the camera through the MCU (11/0010) and shows
	 * video port 1; DvrControl goes to the MCU (11/0002) and the DVR's status comes back as
	 * (5, 1651, status).
	 */
	@Test
	public void dvrAndNightVisionThroughTheMcu() {
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		AvPart mcu = HkHost.mcu().part(AvPart.class);
		AVIN.plugInput(0, 720, 480);
		Dvr dvr = manager.getDvrInstance();

		HkScreen screen = HkScreen.show(dvr.getSurfaceView(HkHost.app()), 800, 480);
		assertTrue(HkHost.waitFor(() -> ui.contains("5,0,1") && AVIN.shownOn(screen) == 0, 5000));
		assertEquals(1, dvr.getSingal());
		AVIN.unplugInput(0);
		assertTrue(HkHost.waitFor(() -> ui.contains("5,0,0"), 5000));

		AVIN.plugInput(1, 720, 480);
		dvr.openNightVision();
		assertTrue(HkHost.waitFor(() -> mcu.nightVision && dvr.getSingal() == 1, 5000));
		assertTrue(dvr.isNightVisionOpen());
		dvr.stopNightVision();
		assertTrue(HkHost.waitFor(() -> !mcu.nightVision, 5000));
		assertFalse(dvr.isNightVisionOpen());

		dvr.DvrControl(5);
		assertTrue(HkHost.waitFor(() -> mcu.dvrCommand == 5, 5000));
		mcu.dvrStatus(3);
		assertTrue(HkHost.waitFor(() -> ui.contains("5,1651,3"), 5000));
	}
}
