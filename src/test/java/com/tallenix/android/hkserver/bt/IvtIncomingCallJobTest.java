package com.tallenix.android.hkserver.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ivt.IvtPhonePart;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IvtIncomingCallJobTest {

	/**
	 * A call comes in: the client hears ringing (8,3,5) and the MCU gets 08/0002 [07] with the
	 * number flagged incoming (08/0008 [01 ...]); the MCU answers (08/005B [02]) and the call
	 * is talking; the far end hangs up and the phone's incoming entry is pulled. A second call is
	 * left ringing and comes in as missed; redial calls the last dialled number again.
	 */
	@Test
	public void ringAnswerHangUpMissAndRedial() {
		List<String> ui = new CopyOnWriteArrayList<>();
		IBluetooth bt = IvtPhoneRun.start(ui);
		IvtPhonePart phone = HkHost.bt().part(IvtPhonePart.class);
		Mcu mcu = HkHost.mcu();

		phone.ring("10086");
		assertTrue(HkHost.waitFor(() -> ui.contains("8,3,5") && mcu.lastReceived(8, 0x08) != null, 5000));
		assertArrayEquals(new byte[] {7}, mcu.lastReceived(8, 0x02).data);
		assertArrayEquals("\u000110086".getBytes(StandardCharsets.US_ASCII), mcu.lastReceived(8, 0x08).data);
		assertEquals("10086", bt.getCallNumber());
		mcu.send(8, 0x5B, (byte) 2);
		assertTrue(HkHost.waitFor(() -> ui.contains("8,3,6") && phone.hfp == 6, 5000));
		phone.hangUp();
		assertTrue(HkHost.waitFor(() -> ui.contains("8,3,0") && bt.getCallLogByType(2).size() == 1, 5000));
		assertEquals("10086", bt.getCallLogByType(2).get(0).getCallNumber());

		phone.ring("13700001111");
		assertTrue(HkHost.waitFor(() -> bt.getCallState() == 5, 5000));
		phone.hangUp();
		assertTrue(HkHost.waitFor(() -> bt.getCallLogByType(4).size() == 1, 5000));
		assertEquals("13700001111", bt.getCallLogByType(4).get(0).getCallNumber());

		phone.calls.add(new String[] {"3", "15133334444", "20261210T090000", "Bob"});
		bt.redial();
		assertTrue(HkHost.waitFor(() -> bt.getCallState() == 4, 5000));
		assertEquals("15133334444", phone.callNumber);
	}
}
