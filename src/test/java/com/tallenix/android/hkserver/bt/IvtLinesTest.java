package com.tallenix.android.hkserver.bt;

import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ivt.IvtModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IvtLinesTest {

	/**
	 * The host keeps the first piece of a line that arrives in two reads until its CR comes, and
	 * skips bytes in front of a line head.
	 */
	@Test
	public void aLineInTwoReadsAndALineAfterNoiseAreRead() {
		IvtBtMode bt = IvtBtMode.getInstance(HkHost.app());
		bt.init();
		bt.registerBtListener(new BtDataListener() {
			public void onBtDataListener(int id, int data) {
			}

			public void requestSource(int id) {
			}

			public void sendData(int id, byte[] data) {
			}
		});
		IvtModule module = IvtModule.get();
		assertTrue(HkHost.waitFor(() -> module.commands().contains("GVER"), 5000));

		module.sendRaw("AT-B HFSG");
		HkHost.run(200);
		module.sendRaw("NL 2\r");
		assertTrue(HkHost.waitFor(() -> bt.getSignal() == 2, 5000));

		module.sendRaw("\0\r\nOK\rAT+B AT-B HFBATC 3\r");
		assertTrue(HkHost.waitFor(() -> bt.getBattery() == 3, 5000));
	}
}
