/*
 * Runs the AUX source with a live picture, then drives the reverse camera from the MCU's gear
 * signal. It checks that the camera's start, signal and stop reach the client, and that AUX keeps
 * its source, signal and picture afterwards. The custom XML and the booted property are set before
 * HkHost.start, and the @After hook removes the XML again.
 */
package com.tallenix.android.hkserver.backcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autochips.backcar.BackCar;
import com.autochips.inputsource.AVIN;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.HkScreen;
import com.tallenix.android.hkserver.host.mcu.AvPart;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReverseJobTest {

	@After
	public void removeCustomXml() {
		HkHost.removeCustomXml();
	}

	/**
	 * After AppReady on a booted unit the reverse camera is set up; the MCU's reverse gear starts it
	 * (128, 0, 0) with the camera's signal (128, 1, 1), its view tells the MCU the reverse state
	 * (0D/0026 [02]), and gear out stops it (128, 0, 1). The AUX source playing meanwhile keeps its
	 * source, signal and picture.
	 */
	@Test
	public void reverseGearStartsAndStopsTheCameraDuringAux() throws Exception {
		HkHost.writeCustomXml("<use_arm2_rvc_time value=\"200\"/>");
		ShadowSystemProperties.override("sys.boot_completed", "1");
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		AvPart mcu = HkHost.mcu().part(AvPart.class);
		manager.setCurSrcPageState(true);
		AVIN.plugInput(0, 720, 480);
		BackCar.connectCamera(3, 720, 480);
		manager.getSystem().changeSource(4);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,7,1"), 5000));
		HkScreen aux = HkScreen.show(manager.getAux().getSurfaceView(HkHost.app()), 800, 480);
		assertTrue(HkHost.waitFor(() -> AVIN.shownOn(aux) == 0, 5000));

		// AppReady is called only once AUX is playing. The camera's view is polled because it is
		// not there straight away.
		assertTrue(manager.getSystem().AppReady());
		assertTrue(HkHost.waitFor(() -> manager.getBackCar().getSurfaceView(HkHost.app()) != null, 5000));
		mcu.reverse(true);
		assertTrue(HkHost.waitFor(() -> ui.contains("128,0,0") && ui.contains("128,1,1"), 5000));
		// getState reads 0 while reversing, against 1 after the gear goes out below.
		assertEquals(0, manager.getBackCar().getState());
		HkScreen camera = HkScreen.show(manager.getBackCar().getSurfaceView(HkHost.app()), 800, 480);
		// appReverse is only awaited on after the camera's view is shown, and only awaited off
		// after camera.hide().
		assertTrue(HkHost.waitFor(() -> ui.contains("128,2,1") && mcu.appReverse, 5000));

		mcu.reverse(false);
		assertTrue(HkHost.waitFor(() -> ui.contains("128,0,1"), 5000));
		camera.hide();
		assertTrue(HkHost.waitFor(() -> !mcu.appReverse, 5000));
		assertEquals(1, manager.getBackCar().getState());
		// After the reverse, the current source is still 4 (AUX), its signal is 1 and its picture
		// is still on the AUX screen.
		assertEquals(4, manager.getSystem().getCurSource());
		assertEquals(1, manager.getAux().getSingal());
		assertEquals(0, AVIN.shownOn(aux));
	}
}
