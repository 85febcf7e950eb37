package com.tallenix.android.hkserver.avin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autochips.inputsource.AVIN;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.HkScreen;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class Aux2DtvJobTest {

	/**
	 * HkManager's Aux2 and Dtv views open their inputs (video ports 1 and 4) and show them; the
	 * signals reach the client as (512, 4, x) and (512, 3, x). The unit has one display, so the UI
	 * telling AUX2 that it has a signal leaves the rear screen alone. Leaving source AUX2 (5) for
	 * the radio takes its picture off the view.
	 */
	@Test
	public void aux2AndDtvShowTheirInputs() {
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		AVIN.plugInput(1, 720, 480);
		AVIN.plugInput(4, 720, 576);

		HkScreen aux2 = HkScreen.show(manager.getAux2().getSurfaceView(HkHost.app()), 800, 480);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,4,1") && AVIN.shownOn(aux2) == 1, 5000));
		assertTrue(AVIN.isHeard(4));
		assertEquals(1, manager.getAux2().getSingal());
		manager.getAux2().setUISignalState(HkManager.UISignalState.HAS_SIGNAL);

		HkScreen dtv = HkScreen.show(manager.getDtv().getSurfaceView(HkHost.app()), 800, 480);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,3,1") && AVIN.shownOn(dtv) == 4, 5000));
		assertTrue(AVIN.isHeard(2));

		AVIN.unplugInput(4);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,3,0"), 5000));
		assertEquals(0, manager.getDtv().getSingal());
		assertEquals(1, manager.getAux2().getSingal());

		manager.setCurSrcPageState(true);
		manager.getSystem().changeSource(5);
		assertTrue(HkHost.waitFor(() -> manager.getSystem().getCurSource() == 5, 5000));
		manager.getSystem().changeSource(0); // leaving AUX2 releases its input
		assertTrue(HkHost.waitFor(() -> ui.contains("512,8,1") && AVIN.shownOn(aux2) == -1, 5000));
	}
}
