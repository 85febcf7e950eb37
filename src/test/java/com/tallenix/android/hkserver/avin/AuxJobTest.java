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
public class AuxJobTest {

	/**
	 * Source AUX (4) opens the input's video and audio; the picture shows on the client's view with
	 * the signal (512, 0, 1); pulling the source out and plugging it back gives (512, 0, 0) and
	 * (512, 0, 1) again; source radio then plays the radio port through the audio output.
	 */
	@Test
	public void auxShowsTheInputAndFollowsItsSignalThenRadioPlays() {
		List<String> ui = new CopyOnWriteArrayList<>();
		HkHost.start();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		manager.setCurSrcPageState(true);
		AVIN.plugInput(0, 720, 480);

		manager.getSystem().changeSource(4);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,7,1") && ui.contains("512,0,1"), 5000));
		assertTrue(AVIN.isHeard(0));
		HkScreen screen = HkScreen.show(manager.getAux().getSurfaceView(HkHost.app()), 800, 480);
		assertTrue(HkHost.waitFor(() -> AVIN.shownOn(screen) == 0, 5000));

		ui.clear();
		AVIN.unplugInput(0);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,0,0"), 5000));
		assertEquals(0, manager.getAux().getSingal());
		assertEquals(-1, AVIN.shownOn(screen));
		AVIN.plugInput(0, 720, 480);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,0,1") && AVIN.shownOn(screen) == 0, 5000));
		assertEquals(1, manager.getAux().getSingal());

		manager.getSystem().changeSource(0);
		assertTrue(HkHost.waitFor(() -> ui.contains("512,8,1") && AVIN.isHeard(4), 5000));
		assertEquals(-1, AVIN.shownOn(screen));
		assertTrue(!AVIN.isHeard(0));
	}
}
