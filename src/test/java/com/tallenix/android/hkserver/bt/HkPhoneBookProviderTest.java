/*
 * Writes three records through BtDBHelper and reads them back through the app's ContentResolver by
 * the provider's URIs. The provider and the helper must therefore agree on the table and column
 * layout.
 */
package com.tallenix.android.hkserver.bt;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HkPhoneBookProviderTest {

	/**
	 * Other apps read bluetooth_db as BtDBHelper writes it: word/pb sorted by spelling,
	 * word/name and word/number one contact, word/cr the call records with their type.
	 */
	@Test
	public void contactsByNameAndNumberAndCallRecordsAnswerThroughTheResolver() {
		BtDBHelper db = new BtDBHelper(RuntimeEnvironment.getApplication());
		db.addOneRecord(new Record(1, "张三", "13800138000", "zhangsan", null, BtData.DBTABLE_TYPE_PB, (byte) 0, "zs", "Z"));
		db.addOneRecord(new Record(2, "Alice", "15011112222", "alice", null, BtData.DBTABLE_TYPE_PB, (byte) 0, "a", "A"));
		// This missed-call record has the same name and number as a contact. Because it counts as
		// a call record, the pb query below returns 2 rows and the number query returns 1.
		db.addOneRecord(new Record(3, "Alice", "15011112222", null, "20261201083000", BtData.DBTABLE_TYPE_MISSCALL,
				BtData.CALL_RECORD_MISS, null, null));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		Cursor pb = resolver.query(HkPhoneBookProvider.HK_PB_URI, null, null, null, null);
		assertEquals(2, pb.getCount());
		pb.moveToFirst();
		// Alice comes first because its spelling "alice" sorts before "zhangsan".
		assertEquals("Alice", pb.getString(HkPhoneBookProvider.FIELD_NAME));
		pb.close();
		// The name is passed only as a selection argument, with no selection string.
		Cursor name = resolver.query(HkPhoneBookProvider.HK_PB_NAME_URI, null, null, new String[] {"张三"}, null);
		name.moveToFirst();
		assertEquals("13800138000", name.getString(HkPhoneBookProvider.FIELD_NUMBER));
		name.close();
		Cursor number = resolver.query(HkPhoneBookProvider.HK_PB_NUMBER_URI, null, null, new String[] {"15011112222"}, null);
		assertEquals(1, number.getCount());
		number.close();
		Cursor cr = resolver.query(HkPhoneBookProvider.HK_CR_URI, null, null, null, null);
		cr.moveToFirst();
		assertEquals(1, cr.getCount());
		// The call type column returns the value that was stored, CALL_RECORD_MISS.
		assertEquals(BtData.CALL_RECORD_MISS, cr.getInt(HkPhoneBookProvider.FILED_CALL_TYPE));
		cr.close();
	}
}
