/*
 * Checks that a reverse gear signalled before the client calls AppReady still reaches the client,
 * that AppReady then brings up the camera's view, and that releasing the gear ends the reverse.
 * Client events are collected as "mode,func,value" strings, and the waits poll that list.
 */
package com.tallenix.android.hkserver.backcar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.autochips.backcar.BackCar;
import com.tallenix.android.hkserver.host.HkHost;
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
public class ReverseBeforeInitJobTest {

	/**
	 * Runs after each test so that the custom XML written by the test does not reach the next
	 * test.
	 */
	@After
	public void removeCustomXml() {
		HkHost.removeCustomXml();
	}

	/** Reverse gear engaged before the camera's init: init starts it, and gear out ends the reverse. */
	@Test
	public void reverseStartedBeforeInitEndsWithTheGear() throws Exception {
		HkHost.writeCustomXml("<use_arm2_rvc_time value=\"200\"/>");
		ShadowSystemProperties.override("sys.boot_completed", "1");
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		AvPart mcu = HkHost.mcu().part(AvPart.class);
		BackCar.connectCamera(3, 720, 480);
		mcu.reverse(true);
		// The reverse start reaches the client before AppReady has been called at all.
		assertTrue(HkHost.waitFor(() -> ui.contains("128,0,0"), 5000));
		assertTrue(manager.getSystem().AppReady());
		assertTrue(HkHost.waitFor(() -> manager.getBackCar().getSurfaceView(HkHost.app()) != null, 5000));
		mcu.reverse(false);
		assertTrue(HkHost.waitFor(() -> ui.contains("128,0,1"), 5000));
		assertFalse(manager.getBackCar().isArm2Reversing());
	}
}
