package com.tallenix.android.hkserver.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.host.mcu.SettingPart;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HkContentProviderTest {
	private static final String PROVIDER = "content://com.tallenix.android.hkserver.provider/";
	private ContentResolver resolver;

	private int update(String key, int value) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		return resolver.update(Uri.parse(PROVIDER), values, null, null);
	}

	private String get(String key) {
		return resolver.getType(Uri.parse(PROVIDER + key));
	}

	/** A key written through update comes back from getType once the setting holds it. */
	private void roundTrip(String key, int value) {
		update(key, value);
		assertTrue(key + " = " + get(key), HkHost.waitFor(() -> String.valueOf(value).equals(get(key)), 5000));
	}

	/**
	 * Another app writes the settings by key and reads them back while the service runs: each key
	 * reaches its setting id (the MCU frame, the panel, the store) and getType reads that id; the
	 * six reset keys send resets 1..6; an unknown key reads empty and changes nothing.
	 */
	@Test
	public void settingKeysReachTheirIdsAndReadBack() {
		HkHost.start();
		Mcu mcu = HkHost.mcu();
		SettingPart part = mcu.part(SettingPart.class);
		HkManager manager = HkHost.client(null);
		resolver = HkHost.app().getContentResolver();
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(6, 0x4D) != null && manager.getInt(1220) == 0, 5000));

		roundTrip("setup_backlight_level", 4);
		assertEquals(4, part.backlightLevel);
		roundTrip("setup_radar_switch", 1);
		roundTrip("setup_backcar_full_view_switch", 1);
		roundTrip("setup_read_multimedia", 1);
		assertEquals(7, mcu.funcConfig2);
		roundTrip("setup_tpms_switch", 0);
		roundTrip("setup_auto_screen_off", 1);
		roundTrip("setup_backlight_mode", 2);
		assertEquals(2, part.lightLine);
		roundTrip("setup_display_hue", 40);
		roundTrip("setup_display_brightness", 60);
		roundTrip("setup_display_contrast", 45);
		roundTrip("setup_display_saturation", 55);
		update("setup_tft_on_off", 0);
		assertTrue(HkHost.waitFor(() -> "06/0036 [00]".equals(String.valueOf(mcu.lastReceived(6, 0x36))), 5000));
		assertEquals("1", get("setup_show_radar"));
		assertEquals(manager.getSetting().getServerVersion(), get("version_service"));
		assertEquals(manager.getSetting().getMcuVersion(), get("version_mcu"));

		for (String key : new String[] {"setup_reset_radio", "setup_reset_media", "setup_reset_bt",
				"setup_reset_navi", "setup_reset_system", "setup_reset_voice"}) {
			update(key, 1);
		}
		assertTrue(HkHost.waitFor(() -> part.resets.equals(Arrays.asList(1, 2, 3, 4, 5, 6)), 5000));

		long frames = mcu.received().stream().filter(f -> !f.is(6, 0x62)).count(); // all but heartbeats
		assertEquals(0, update("setup_unknown", 1));
		assertEquals("", get("setup_unknown"));
		assertEquals("", get(""));
		HkHost.run(300);
		assertEquals(frames, mcu.received().stream().filter(f -> !f.is(6, 0x62)).count());
	}
}
