package com.tallenix.android.hkserver.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.host.mcu.NaviPart;
import com.tallenix.android.hkserver.host.navi.NaviApp;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NaviJobTest {

	/**
	 * The navigation app starts: the service binds it and registers a callback; its turning,
	 * compass, e-eye and stop broadcasts reach the MCU's display on 0x14; its picture reaches the
	 * client, and so does its clearing. Stopped and started again, it gives each frame once.
	 */
	@Test
	public void guidanceGoesToTheMcuAndThePictureToTheClient() throws Exception {
		HkHost.start();
		NaviApp navi = NaviApp.install();
		List<String> ui = new CopyOnWriteArrayList<>();
		// Every client callback is recorded as "mode,func,value", so the picture callback 256/1551
		// can be found.
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		NaviPart shown = mcu.part(NaviPart.class);

		navi.started();
		// callbacks() counts the registrations the service holds, so 1 means it bound exactly
		// once.
		assertTrue(HkHost.waitFor(() -> navi.callbacks() == 1, 5000));
		// the navigation status: running, in front
		assertTrue(HkHost.waitFor(() -> mcu.received().stream().anyMatch(f -> f.is(0x0D, 7) && f.data[0] == 3), 5000));
		navi.turn = 2;
		navi.distance = 350;
		navi.destDistance = 12000;
		navi.road = "Ring Road";
		navi.nextRoad = "Elm Street";
		navi.sendTurning();
		// The destination distance and next road arrive in frames sent after the turning frame, so
		// waiting on them covers the earlier fields too.
		assertTrue(HkHost.waitFor(() -> shown.destDistance() == 12000 && shown.nextRoad.equals("Elm Street"), 5000));
		assertEquals(350, shown.distance());
		assertEquals("Ring Road", shown.road);
		// The turn sits in byte 6 of the turning frame.
		assertEquals(2, shown.info1[6]);
		navi.sendCompass(3);
		navi.sendEeye(1, 200, 60);
		// Compass 3 is shown as 2, since a nonzero heading goes one less. sendEeye's third
		// argument lands in byte 7 and its first in byte 8.
		assertTrue(HkHost.waitFor(() -> shown.compass == 2 && shown.info1[7] == 60 && shown.info1[8] == 1, 5000));
		navi.sendStopGuidance();
		assertTrue(HkHost.waitFor(() -> shown.guidanceStopped, 5000));

		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.setPixel(3, 4, Color.RED);
		navi.sendPicture(picture);
		// Picture and clearing give the same callback, so the manager's bitmap is what tells them
		// apart.
		assertTrue(HkHost.waitFor(() -> ui.contains("256,1551,0"), 5000));
		assertEquals(Color.RED, manager.getNaviBitmap().getPixel(3, 4));
		// Cleared so the wait below needs a new callback from the clearing.
		ui.clear();
		navi.sendPicture(null);
		assertTrue(HkHost.waitFor(() -> ui.contains("256,1551,0"), 5000));
		assertNull(manager.getNaviBitmap());

		navi.stopped();
		assertTrue(HkHost.waitFor(() -> navi.callbacks() == 0, 5000));
		navi.started();
		assertTrue(HkHost.waitFor(() -> navi.callbacks() == 1, 5000));
		// Turning frames counted after the restart, so only the ones from here on matter.
		long turns = mcu.received().stream().filter(f -> f.is(0x14, 1)).count();
		navi.turn = 3;
		navi.sendTurning();
		assertTrue(HkHost.waitFor(() -> shown.info1[6] == 3, 5000));
		// Extra time for a duplicate from a leftover registration to show; exactly one new turning
		// frame must have come.
		HkHost.run(300);
		assertEquals(turns + 1, mcu.received().stream().filter(f -> f.is(0x14, 1)).count());
	}
}
