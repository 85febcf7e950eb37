/*
 * Drives a full call cycle through the service's Bluetooth client against a simulated phone: dial,
 * answer, audio and mic control, hang up and redial, a call answered and ended from the MCU, and a
 * missed call. It then checks the results in three places: the phone book provider's call table,
 * the call log inserts Robolectric recorded, and the frames the app sent the MCU. Events arrive
 * asynchronously, so each step waits on PlatformBt.heard or HkHost.waitFor before the next one.
 * EVENTS is cleared wherever a later step expects an event that was already heard earlier.
 */
package com.tallenix.android.hkserver.bt.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.autochips.bluetooth.RemotePhone;
import com.autochips.bluetooth.ShadowPlatformBluetoothDevice;
import com.tallenix.android.hkserver.bt.HkPhoneBookProvider;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformBluetoothDevice.class)
public class AtcBtCallTest {
	@After
	public void tearDown() {
		// Removes the bt_module setting that PlatformBt.start wrote, so the next test starts
		// without it.
		HkHost.removeCustomXml();
	}

	/** "number:calltype" of each call_table row, as the phone book provider serves them. */
	private static String callTable() {
		StringBuilder rows = new StringBuilder();
		// A null sort keeps the provider's default order. Column 2 holds the number and column 5
		// the call type, so the result reads like "10086:3 555:2". An empty table gives an empty
		// string.
		try (Cursor c = HkHost.app().getContentResolver().query(HkPhoneBookProvider.HK_CR_URI, null, null, null, null)) {
			while (c.moveToNext()) {
				rows.append(c.getString(2)).append(':').append(c.getInt(5)).append(' ');
			}
		}
		return rows.toString().trim();
	}

	/** "number:type" of each call Android's call log was given. */
	private static String callLog(ContentResolver resolver) {
		StringBuilder rows = new StringBuilder();
		// Reads Robolectric's record of inserts on the app's resolver and keeps only those on the
		// call log URI, in insert order.
		for (ShadowContentResolver.InsertStatement s : shadowOf(resolver).getInsertStatements()) {
			if (s.getUri().equals(CallLog.Calls.CONTENT_URI)) {
				rows.append(s.getContentValues().getAsString(CallLog.Calls.NUMBER)).append(':')
						.append(s.getContentValues().getAsInteger(CallLog.Calls.TYPE)).append(' ');
			}
		}
		return rows.toString().trim();
	}

	/** The last call number the app sent the MCU (08/0008): flag 1 incoming, 2 outgoing. */
	private static boolean mcuNumber(int flag, String number) {
		// lastReceived gives the newest 08/0008 frame, or null if none was sent. Byte 0 is the
		// flag and the rest is the number in UTF-16BE, so "555" arrives as the flag plus six
		// bytes.
		Mcu.Frame f = HkHost.mcu().lastReceived(8, 0x08);
		return f != null && f.data[0] == flag
				&& number.equals(new String(f.data, 1, f.data.length - 1, StandardCharsets.UTF_16BE));
	}

	/**
	 * Dial, callee answers, DTMF, audio to the phone and back, mic mute, hang up, redial; a call
	 * answered and hung up from the MCU; a missed call. The records go to call_table with their call
	 * types (dialled 3, accepted 2, missed 4) and to Android's call log; deleting the missed and the
	 * dialled calls removes their rows.
	 */
	@Test
	public void callsAreMadeTakenMissedLoggedAndDeleted() throws Exception {
		HkManager.Bt bt = PlatformBt.start().getBt();
		RemotePhone phone = new RemotePhone("00:11:22:33:44:55", "Mi 9");
		PlatformBt.connect(bt, phone);

		bt.dialNumber("10086");
		assertTrue(PlatformBt.heard("3,4"));
		assertTrue(HkHost.waitFor(() -> mcuNumber(2, "10086"), 5000));
		phone.calleeAnswers();
		assertTrue(PlatformBt.heard("3,6"));
		// Once the call is answered, the audio first stays off the car (false); switchAudio(true)
		// then moves it over.
		assertTrue(HkHost.waitFor(() -> !bt.getCurrentAudioDevice(), 5000));
		bt.dialDTMFCode("5");
		assertEquals("5", phone.getDtmfHeard());
		bt.switchAudio(true);
		assertTrue(HkHost.waitFor(bt::getCurrentAudioDevice, 5000));
		// A second switch to the same side must leave the audio there: after 300 ms it is still on
		// the car.
		bt.switchAudio(true);
		HkHost.run(300);
		assertTrue(bt.getCurrentAudioDevice());
		bt.switchAudio(false);
		assertTrue(HkHost.waitFor(() -> !bt.getCurrentAudioDevice(), 5000));
		bt.setBluetoothMicState(true);
		assertTrue(bt.getBluetoothMicState());
		bt.handupCall();
		assertTrue(PlatformBt.heard("3,0"));
		// Hanging up clears the mic mute set just before.
		assertFalse(bt.getBluetoothMicState());

		// Cleared so that the redial's "3,4" is not matched by the first dial's event.
		PlatformBt.EVENTS.clear();
		bt.redialCall();
		assertTrue(PlatformBt.heard("3,4"));
		phone.hangUp();
		assertTrue(PlatformBt.heard("3,0"));

		phone.ring("555");
		assertTrue(PlatformBt.heard("3,5"));
		assertTrue(HkHost.waitFor(() -> mcuNumber(1, "555"), 5000));
		// The MCU's 08/005B frame drives the call: byte 2 answers it (3,6) and byte 3 hangs it up
		// (3,0).
		HkHost.mcu().send(8, 0x5B, (byte) 2);
		assertTrue(PlatformBt.heard("3,6"));
		// Cleared because "3,0" is already in EVENTS from the redial.
		PlatformBt.EVENTS.clear();
		HkHost.mcu().send(8, 0x5B, (byte) 3);
		assertTrue(PlatformBt.heard("3,0"));

		PlatformBt.EVENTS.clear();
		phone.ring("666");
		assertTrue(PlatformBt.heard("3,5"));
		// The call is left ringing unanswered for 400 ms and then ended by the phone, so it is
		// recorded as missed.
		HkHost.run(400);
		phone.hangUp();
		assertTrue(PlatformBt.heard("3,0"));

		// The dial and the redial count as two dialled calls; the accepted and missed lists each
		// hold one entry at index 0.
		assertEquals(2, bt.getDialCallTotal());
		assertEquals("555", bt.getAcceptCallNumber(0));
		assertEquals("666", bt.getMissCallNumber(0));
		// Rows follow call order with types 3 (dialled), 2 (accepted) and 4 (missed), while the
		// call log uses Android's own type constants.
		assertEquals("10086:3 10086:3 555:2 666:4", callTable());
		assertEquals("10086:" + CallLog.Calls.OUTGOING_TYPE + " 10086:" + CallLog.Calls.OUTGOING_TYPE
				+ " 555:" + CallLog.Calls.INCOMING_TYPE + " 666:" + CallLog.Calls.MISSED_TYPE,
				callLog(HkHost.app().getContentResolver()));

		// Deleting missed call 0 and every dialled call leaves only the accepted row.
		bt.deleteMissCall(0);
		bt.deleteAllDialCall();
		assertEquals(0, bt.getMissCallTotal());
		assertEquals("555:2", callTable());
	}
}
