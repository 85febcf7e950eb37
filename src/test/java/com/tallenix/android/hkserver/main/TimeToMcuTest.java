package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateFormat;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ShadowHkOSLib;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeToMcuTest {

	/**
	 * When Android's time is set, the MCU gets the time format (06/005F), the date (06/0059 [year
	 * hi, lo, month, day]) and the time (06/005A [h, m, s]); a new time zone goes to the OS library
	 * in tenths of an hour.
	 */
	@Test
	public void timeDateAndZoneReachTheUnit() {
		HkHost.start();
		Mcu mcu = HkHost.mcu();
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(6, 0x26) != null, 5000));

		Calendar now = Calendar.getInstance();
		HkHost.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(6, 0x5A) != null, 5000));
		int year = now.get(Calendar.YEAR);
		assertArrayEquals(new byte[] {(byte) (year >> 8), (byte) year, (byte) (now.get(Calendar.MONTH) + 1),
				(byte) now.get(Calendar.DATE)}, mcu.lastReceived(6, 0x59).data);
		assertEquals(now.get(Calendar.HOUR_OF_DAY), mcu.lastReceived(6, 0x5A).data[0]);
		assertEquals(DateFormat.is24HourFormat(HkHost.app()) ? 1 : 0, mcu.lastReceived(6, 0x5F).data[0]);

		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		HkHost.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertTrue(HkHost.waitFor(() -> ShadowHkOSLib.timeZone() == 55, 5000));
	}
}
