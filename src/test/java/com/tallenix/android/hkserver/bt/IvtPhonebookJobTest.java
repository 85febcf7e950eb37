/*
 * Runs the phone book and missed-call downloads against the module's phone and checks the results
 * in three places. These are the service's lists, the bluetooth_contact_calllog_db tables read
 * through rows(), and Android's contacts and call log through the ContentResolver. Search and
 * delete then work on the downloaded list, so the steps depend on running in this order.
 */
package com.tallenix.android.hkserver.bt;

import static com.tallenix.android.hkserver.bt.IvtPhoneRun.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ivt.IvtPbapPart;
import com.tallenix.android.hkserver.host.ivt.IvtPhonePart;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IvtPhonebookJobTest {

	/**
	 * The client downloads the phone book: the SIM, then the phone memory in pages of 10; every
	 * contact with all its numbers lands in table_contacts/table_numbers and Android's contacts, the
	 * client hears the end (8,1,3) and the save (8,1,5), the MCU gets the count (08/005E); search by
	 * pinyin initials and by number finds the contact; a deleted contact leaves table_contacts; the
	 * missed calls come into table_calllogs and Android's call log, an entry the phone keeps without
	 * a time taking the current one.
	 */
	@Test
	public void downloadSearchDeleteContactsAndDownloadMissedCalls() {
		List<String> ui = new CopyOnWriteArrayList<>();
		IBluetooth bt = IvtPhoneRun.start(ui);
		IvtPhonePart phone = HkHost.bt().part(IvtPhonePart.class);
		ContentResolver resolver = HkHost.app().getContentResolver();
		Mcu mcu = HkHost.mcu();

		bt.startDownload(1);
		// Besides the end and save events, it waits for 14 phone rows, one per number, with a
		// longer 8 s limit.
		assertTrue(HkHost.waitFor(() -> ui.contains("8,1,3") && ui.contains("8,1,5")
				&& count(resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) == 14, 8000));
		assertEquals(Arrays.asList("2,1,0,0", "2,1,10,0", "1,1,0,0", "1,1,10,0", "1,1,10,10"),
				HkHost.bt().part(IvtPbapPart.class).pulls);
		// There are 13 contacts but 14 numbers, because one contact has two numbers. That is why
		// table_numbers and the Phone query count 14.
		assertEquals(13, bt.getPBList().size());
		assertEquals(13, count(resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)));
		assertEquals(1, count(resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				"data1=?", new String[] {"02166668888"}, null)));
		assertEquals(13, rows("select * from table_contacts"));
		assertEquals(14, rows("select * from table_numbers"));
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(8, 0x5E) != null, 5000));
		// The 13 in the middle byte is the contact count; the other bytes are checked as they are.
		assertArrayEquals(new byte[] {4, 13, 0}, mcu.lastReceived(8, 0x5E).data);

		ui.clear();
		bt.searchPBList("ZS");
		// Both searches run before a single wait. ZS are the initials of 张三, and 1380 is the start
		// of its number.
		bt.searchPBListByNumber("1380");
		assertTrue(HkHost.waitFor(() -> ui.contains("8,9,3") && ui.contains("8,20,3")
				&& bt.getPBSearchList().size() == 1 && bt.getSearchNumberList().size() == 1, 5000));
		assertEquals("张三", bt.getPBSearchList().get(0).getName());
		assertEquals("13800138000,张三", bt.getSearchNumber(0));

		// The search hit is mapped back to its index in the full list, which
		// deleteOneDownloadRecord takes together with type 1.
		bt.deleteOneDownloadRecord(1, bt.getPBList().indexOf(bt.getPBSearchList().get(0)));
		assertTrue(HkHost.waitFor(() -> bt.getPBList().size() == 12
				&& count(resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) == 12, 5000));
		assertEquals(12, rows("select * from table_contacts"));
		assertEquals(0, rows("select * from table_contacts where name='张三'"));

		ui.clear();
		bt.startDownload(4);
		// Android's call log marks these calls with type 3, CallLog.Calls.MISSED_TYPE, while the
		// service's own table uses calltype 4 for the same calls.
		assertTrue(HkHost.waitFor(() -> ui.contains("8,1,3") && rows("select * from table_calllogs where calltype=4") == 2
				&& count(resolver.query(CallLog.Calls.CONTENT_URI, null, "type=3", null, null)) == 2, 5000));
		// Today's date as yyyyMMdd matches the start of a time stored as yyyyMMddHHmmss, the form
		// the fixed 20261201083000 shows.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(1, rows("select * from table_calllogs where number='17000000000' and time like '" + today + "%'"));
		assertEquals(1, rows("select * from table_calllogs where number='13912345678' and time='20261201083000'"));
	}

	/**
	 * Opens the database read-only for each query and closes it in finally, even if the query
	 * throws. count closes the cursor.
	 */
	private static int rows(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				HkHost.app().getDatabasePath("bluetooth_contact_calllog_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return count(db.rawQuery(sql, null));
		} finally {
			db.close();
		}
	}
}
