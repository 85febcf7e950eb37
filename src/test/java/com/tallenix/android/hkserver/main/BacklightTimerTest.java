package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.tallenix.android.hkserver.aidl.IHKService;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BacklightTimerTest {

	/**
	 * With auto screen off set, the app turns the backlight off (06/0036 [00]) after more than 10
	 * idle seconds, counted from the client's last resetBacklightTime; the MCU's report of the dark
	 * panel (06/0037 [00]) reaches the client as setting 1215.
	 */
	@Test
	public void idleBacklightGoesOffAfterTheLastReset() throws RemoteException {
		IHKService service = IHKService.Stub.asInterface(HkHost.start());
		List<String> ui = new CopyOnWriteArrayList<>();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		Mcu mcu = HkHost.mcu();
		assertTrue(HkHost.waitFor(() -> ui.contains("1,0,0"), 5000));

		service.setAutoScreenOff(1);
		HkHost.run(3000);
		assertTrue(manager.getSystem().resetBacklightTime());
		long reset = System.currentTimeMillis();
		assertNull(mcu.lastReceived(6, 0x36));

		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(6, 0x36) != null, 13000));
		assertTrue(System.currentTimeMillis() - reset >= 9900);
		assertTrue(mcu.lastReceived(6, 0x36).data[0] == 0);
		assertTrue(HkHost.waitFor(() -> ui.contains("2,1215,0"), 5000));
	}
}
