package com.tallenix.android.hkserver.bt;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.tallenix.android.hkserver.host.CallLogProviderStandIn;
import com.tallenix.android.hkserver.host.ContactsProviderStandIn;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ivt.IvtPhonePart;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * For the IVT phone job tests: Android's contacts and call log providers, the service with a client
 * whose events go into the test's list as "mode,func,value", and the module's phone connected up to
 * its phone book link (PBAP).
 */
final class IvtPhoneRun {
	private IvtPhoneRun() {
	}

	static IBluetooth start(List<String> ui) {
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProviderStandIn.class, CallLog.AUTHORITY);
		HkHost.start();
		HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		IBluetooth bt = HkHost.binder().getBluetooth();
		assertTrue(HkHost.waitFor(() -> HkHost.bt().commands().contains("GVER"), 5000));
		HkHost.bt().part(IvtPhonePart.class).connect();
		assertTrue(HkHost.waitFor(() -> bt.isConnected() && bt.isPbapConnected(), 5000));
		return bt;
	}

	/** The cursor's rows; closes it. */
	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}
}
