/*
 * Checks HkStatus against HkStateProvider through the app's ContentResolver. Building an HkStatus
 * seeds the status rows, so a query over STATUS_URI returns STATUS_COUNT rows. An update made
 * through the resolver, as another app would make it, reaches the HkStatus listener once the main
 * looper runs. Each change is recorded as an [index, value] pair.
 */
package com.tallenix.android.hkserver.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HkStateProviderTest {

	/** The status rows are seeded by HkStatus; a change made by another app reaches its listener. */
	@Test
	public void statusRowsAnswerThroughTheResolverAndChangesReachTheListener() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		List<int[]> changes = new ArrayList<>();
		HkStatus status = new HkStatus(RuntimeEnvironment.getApplication(),
				(index, value) -> changes.add(new int[] {index, value}));

		Cursor all = resolver.query(HkStateProvider.STATUS_URI, null, null, null, null);
		assertEquals(HkStatus.STATUS_COUNT, all.getCount());
		all.close();
		// The seeded TBOX value is read back without any update having been made.
		assertEquals(2, status.queryHkStatus(HkStatus.TBOX_STATUS));

		ContentValues values = new ContentValues();
		values.put("value", 1);
		// The row is chosen by its index, CALL_STATUS, passed as a string selection argument with
		// a null selection.
		resolver.update(HkStateProvider.STATUS_URI, values, null,
				new String[] {String.valueOf(HkStatus.CALL_STATUS)});
		// The change notice is handled on the main looper, so it must run before the recorded
		// changes are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// only the changed row is reported: the seeded rows (TBOX 2) are cached as written
		assertEquals(1, changes.size());
		assertEquals(HkStatus.CALL_STATUS, changes.get(0)[0]);
		assertEquals(1, changes.get(0)[1]);
		// The cached value now matches what the listener was given.
		assertEquals(1, status.getStatus(HkStatus.CALL_STATUS));
	}
}
