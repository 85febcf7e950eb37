/*
 * Syncs a simulated phone's three contacts into the app's pb_table and into Android's contacts,
 * then exercises each search path against that sorted list and deletes one match. A contacts
 * provider registered under ContactsContract.AUTHORITY receives the sync's writes, and the column
 * helper reads both stores. Searches depend on the finished sync, so each one waits on its own
 * result.
 */
package com.tallenix.android.hkserver.bt.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.autochips.bluetooth.RemotePhone;
import com.autochips.bluetooth.ShadowPlatformBluetoothDevice;
import com.tallenix.android.hkserver.bt.HkPhoneBookProvider;
import com.tallenix.android.hkserver.host.ContactsProviderStandIn;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformBluetoothDevice.class)
public class AtcBtPhonebookTest {
	@After
	public void tearDown() {
		HkHost.removeCustomXml();
	}

	/** The values of one column, in the provider's order, joined by spaces. */
	private static String column(Uri uri, String name, String order) {
		StringBuilder values = new StringBuilder();
		// A null order keeps the provider's default order. The column is found by name, and an
		// empty result gives an empty string.
		try (Cursor c = HkHost.app().getContentResolver().query(uri, null, null, null, order)) {
			while (c.moveToNext()) {
				values.append(c.getString(c.getColumnIndexOrThrow(name))).append(' ');
			}
		}
		return values.toString().trim();
	}

	/**
	 * The phonebook syncs into pb_table (in spelling order) and Android's contacts, and other apps
	 * hear of it; it is searched by spelling initials, by number and by first letter (a match at
	 * the top of the list included); a contact deleted from the search results leaves both stores.
	 */
	@Test
	public void phonebookSyncsIsSearchedAndLosesAContact() throws Exception {
		HkManager manager = PlatformBt.start();
		HkManager.Bt bt = manager.getBt();
		// Registered before connecting, so the contacts written by the sync land in a provider the
		// test can query.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		RemotePhone phone = new RemotePhone("00:11:22:33:44:55", "Mi 9").addContact("张三", "13800000001")
				.addContact("Alice", "5551234").addContact("李四", "13900000002");
		PlatformBt.connect(bt, phone);

		bt.startPBSync();
		// Three names means the store is filled. The names contain no spaces, so splitting counts
		// them; an empty result splits to one element, not zero.
		assertTrue(HkHost.waitFor(() -> bt.getPBSyncState() == 3 && column(ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.DISPLAY_NAME, null).split(" ").length == 3, 5000));
		assertEquals(3, bt.getPBTotalcnt());
		assertEquals("Alice", bt.getPBName(0));
		// In spelling order, 李四 sorts before 张三, and both come after Alice.
		assertEquals("Alice 李四 张三", column(HkPhoneBookProvider.HK_PB_URI, "name", null));
		assertTrue(HkHost.waitFor(() -> "13800000001 13900000002 5551234".equals(column(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER, "data1")), 5000));
		assertTrue(HkHost.waitFor(() -> shadowOf(HkHost.app()).getBroadcastIntents().stream().map(Intent::getAction)
				.anyMatch("com.jsbdtek.phone.contactsload.action"::equals), 5000));

		bt.setSearchBookWord("zs");
		assertTrue(HkHost.waitFor(() -> bt.getSearchBookTotal() == 1 && "张三".equals(bt.getSearchBookName(0)), 5000));
		// The number search through 614 reports one hit, and 617 reads that hit's number.
		manager.setString(614, "138");
		assertTrue(PlatformBt.heard("614,1"));
		assertEquals("13800000001", manager.getString(617, 0));
		// The first-letter lookup returns an index into the sorted list: z gives 2 (张三), a gives 0
		// (Alice) and l gives 1 (李四).
		assertEquals(2, manager.setString(613, "z"));
		assertEquals(0, manager.setString(613, "a"));
		assertEquals(1, bt.getSearchFirstWord("l"));

		bt.setSearchBookWord("139");
		assertTrue(HkHost.waitFor(() -> "李四".equals(bt.getSearchBookName(0)), 5000));
		// Index 0 of the "139" results is 李四, so that contact leaves both stores.
		bt.deletePBRecord(0);
		assertEquals("Alice 张三", column(HkPhoneBookProvider.HK_PB_URI, "name", null));
		// Sorted by display name to fix the order of the contacts read back.
		assertEquals("Alice 张三", column(ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME));
	}
}
