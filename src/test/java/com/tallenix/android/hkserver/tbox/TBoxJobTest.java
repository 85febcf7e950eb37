package com.tallenix.android.hkserver.tbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.manager.HkStateProvider;
import com.tallenix.android.hkserver.manager.HkStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TBoxJobTest {
	private final List<String> ui = new CopyOnWriteArrayList<>();

	@After
	public void tearDown() {
		HkHost.removeCustomXml();
	}

	/** The TBox app (or the eCall box) writes its status row, as another app would. */
	private void status(int index, int value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		HkHost.app().getContentResolver().update(HkStateProvider.STATUS_URI, values, null,
				new String[] {String.valueOf(index)});
	}

	private void heard(String event) {
		assertTrue(event + " in " + ui, HkHost.waitFor(() -> ui.contains(event), 5000));
	}

	/**
	 * With tbox_config enable=1, a TBOX status other than 2 opens the TBox voice channel and tells
	 * clients; status 2 closes it. An eCall (status 7 not 0) does the same.
	 */
	@Test
	public void tboxStatusOpensAndClosesTheVoiceChannel() throws Exception {
		HkHost.writeCustomXml("<tbox_config enable=\"1\" port=\"3\"/>");
		HkHost.start();
		HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		assertTrue(HkHost.waitFor(() -> HkHost.mcu().lastReceived(6, 0x26) != null, 5000));
		ITBox tbox = HkMain.getInstance().getTBox();

		status(HkStatus.TBOX_STATUS, 1);
		heard("4096,1617,1");
		assertTrue(tbox.isTboxCalling());

		status(HkStatus.TBOX_STATUS, 2);
		heard("4096,1617,0");
		assertFalse(tbox.isTboxCalling());

		status(HkStatus.ECALL_STATUS, 1);
		heard("4096,1616,1");
		assertTrue(tbox.isTboxCalling());
		status(HkStatus.ECALL_STATUS, 0);
		heard("4096,1616,0");
		assertFalse(tbox.isTboxCalling());
	}
}
