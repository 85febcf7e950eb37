package com.tallenix.android.hkserver.bt;

import static com.tallenix.android.hkserver.bt.IvtPhoneRun.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ivt.IvtPhonePart;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IvtCallJobTest {

	/**
	 * The MCU dials (08/005A) through the connected phone: dialling reaches the client (8,3,4) and
	 * the MCU (08/0002 [09], 08/0055, the number flagged outgoing in 08/0008, the caller in
	 * 08/0056); the far end answers (8,3,6) and the talk time runs (8,14 and 08/001F); a DTMF key
	 * reaches the phone; the MCU moves the audio to the phone (08/005C) and mutes the mic
	 * (08/005D); the MCU hangs up (08/005B) and the phone's new log entry comes into
	 * table_calllogs and Android's call log, and the MCU's call-log query (08/0059) answers it with
	 * the call's date and time.
	 */
	@Test
	public void dialTalkDtmfAudioMicHangUpAndTheCallIsLogged() {
		List<String> ui = new CopyOnWriteArrayList<>();
		IBluetooth bt = IvtPhoneRun.start(ui);
		IvtPhonePart phone = HkHost.bt().part(IvtPhonePart.class);
		Mcu mcu = HkHost.mcu();

		mcu.send(8, 0x5A, "013912345678".getBytes(StandardCharsets.US_ASCII));
		assertTrue(HkHost.waitFor(() -> ui.contains("8,3,4") && mcu.lastReceived(8, 0x56) != null, 5000));
		assertEquals("13912345678", phone.callNumber);
		assertArrayEquals(new byte[] {9}, mcu.lastReceived(8, 0x02).data);
		assertArrayEquals(new byte[] {3, 1}, mcu.lastReceived(8, 0x55).data);
		assertArrayEquals("\u000213912345678".getBytes(StandardCharsets.US_ASCII), mcu.lastReceived(8, 0x08).data);
		assertArrayEquals("\u000b13912345678\u000b13912345678".getBytes(StandardCharsets.US_ASCII),
				mcu.lastReceived(8, 0x56).data);
		phone.farEndAnswers();
		assertTrue(HkHost.waitFor(() -> ui.contains("8,3,6") && ui.contains("8,14,1")
				&& mcu.lastReceived(8, 0x1F) != null, 5000));
		assertTrue(bt.isBtTalking());

		bt.DTMFCode("5");
		mcu.send(8, 0x5C, (byte) 0);
		mcu.send(8, 0x5D, (byte) 0);
		assertTrue(HkHost.waitFor(() -> ui.contains("8,7,0") && ui.contains("8,16,1")
				&& mcu.lastReceived(8, 0x5D) != null, 5000));
		assertEquals(Arrays.asList("5"), phone.dtmf);
		assertTrue(!phone.audioInCar && phone.micMuted);
		assertArrayEquals(new byte[] {0}, mcu.lastReceived(8, 0x5C).data);

		mcu.send(8, 0x5B, (byte) 3);
		assertTrue(HkHost.waitFor(() -> ui.contains("8,3,0") && ui.contains("8,1,3"), 5000));
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(8, 0x02).data[0] == 0x0E, 5000));
		String[] logged = phone.callsOfType(3).get(0);
		assertEquals(1, bt.getCallLogByType(3).size());
		assertEquals(logged[2].replace("T", ""), bt.getCallLogByType(3).get(0).getCallTime());
		assertTrue(HkHost.waitFor(() -> count(HkHost.app().getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, "type=? and number=?", new String[] {"2", "13912345678"}, null)) == 1, 5000));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(HkHost.app().getDatabasePath("bluetooth_contact_calllog_db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, count(db.rawQuery("select * from table_calllogs where calltype=3 and number=?",
				new String[] {"13912345678"})));
		db.close();

		mcu.send(8, 0x59, (byte) 4, (byte) 0, (byte) 0, (byte) 0);
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(8, 0x59) != null, 5000));
		byte[] answer = mcu.lastReceived(8, 0x59).data;
		byte[] when = Arrays.copyOfRange(answer, answer.length - 6, answer.length);
		String t = logged[2].replace("T", "");
		byte[] expected = new byte[6];
		for (int i = 0; i < 6; i++) {
			expected[i] = (byte) Integer.parseInt(t.substring(2 + 2 * i, 4 + 2 * i));
		}
		assertArrayEquals(expected, when);
	}
}
