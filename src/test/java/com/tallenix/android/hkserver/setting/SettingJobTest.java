package com.tallenix.android.hkserver.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.autochips.settings.AtcSettings.Display;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.ShadowHkOSLib;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.host.mcu.SettingPart;
import com.tallenix.android.hkserver.manager.HkInterface;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {
	private final List<String> ui = new CopyOnWriteArrayList<>();

	private void heard(String event) {
		assertTrue(event + " in " + ui, HkHost.waitFor(() -> ui.contains(event), 5000));
	}

	/**
	 * Backlight, panel picture values of the screen and the reverse camera, logo, touch, steering
	 * keys, language, function and car config, temperature unit and the factory reset, each from a
	 * client (HkInterface, HkManager, the ID channel) to the MCU, the panel or haoke.setting, and
	 * the MCU's answers back to the client.
	 */
	@Test
	public void settingsReachTheMcuThePanelAndTheStoreAndComeBack() throws Exception {
		HkHost.start();
		Mcu mcu = HkHost.mcu();
		SettingPart part = mcu.part(SettingPart.class);
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		assertTrue(HkHost.waitFor(() -> mcu.lastReceived(6, 0x26) != null, 5000));
		HkInterface hk = HkInterface.getInstance(HkHost.app());
		SharedPreferences store = HkHost.app().getSharedPreferences("haoke.setting", 0);

		hk.setBackLightLevel(3);
		heard("2,0,3");
		assertEquals(3, part.backlightLevel);
		assertEquals(3, hk.getBackLightLevel());
		assertEquals(33, Display.backLight());
		assertEquals(3, store.getInt("day_light_level_key", -1)); // what the next start loads

		hk.setDisplayHue(30);
		manager.getSetting().setPanelDisplayHue(1, 70); // the reverse camera's picture
		assertEquals(70, Display.hue()); // the panel shows the last one applied
		assertEquals(30, hk.getDisplayHue());
		assertEquals(30, ShadowHkOSLib.panelSaved("UiHue"));
		assertEquals(70, ShadowHkOSLib.panelSaved("BCHue"));

		File logo = File.createTempFile("logo", ".bmp");
		logo.deleteOnExit();
		assertEquals(0, manager.getSetting().setLogo(logo.getPath()));
		assertEquals(logo.getPath(), ShadowHkOSLib.logo());

		mcu.send(6, 0x37, (byte) 0); // the MCU has switched the screen off: touch goes to mode 2
		heard("2,1215,0");
		assertEquals(2, ShadowHkOSLib.touchMode());

		manager.getSetting().setSteerFunction(5);
		assertTrue(HkHost.waitFor(() -> part.learning == 5, 5000));
		part.pressSteerButton(0x21);
		heard("2,3,5");

		manager.sendCmd(1233, 2);
		assertTrue(HkHost.waitFor(() -> part.language == 2, 5000));

		hk.setRadarSwitch(1);
		manager.sendCmd(1227, 1);
		assertTrue(HkHost.waitFor(() -> hk.getRadarSwitch() == 1 && manager.getInt(1227) == 1, 5000));
		assertTrue(HkHost.waitFor(() -> store.getInt("setup_func_config2", -1) == 4, 5000));

		manager.sendCmd(1236, 3);
		assertTrue(HkHost.waitFor(() -> manager.getInt(1236) == 3, 5000));
		assertEquals(3, part.carConfig);
		assertTrue(HkHost.waitFor(() -> store.getInt("setup_car_config", -1) == 3, 5000));

		assertTrue(manager.getSetting().getGpsListener());
		manager.getSetting().setGpsListener(false);
		assertFalse(store.getBoolean("gps_listener_key", true));
		hk.setTpmsSwitch(0);
		assertEquals(0, store.getInt("setup_tpms_on_off", -1));
		hk.setRadarShow(0);
		assertEquals(0, hk.getRadarShow());

		hk.setTempUnit(0);
		heard("2,1219,0");
		assertEquals(0, hk.getTempUnit());

		List<String> cleared = new CopyOnWriteArrayList<>();
		HkHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cleared.add(intent.getAction());
			}
		}, new IntentFilter("android.intent.action.haoke.MASTER_CLEAR"));
		hk.factoryReset();
		heard("1,11,0");
		assertTrue(HkHost.waitFor(() -> !cleared.isEmpty(), 5000));
		assertTrue(HkHost.waitFor(() -> part.carConfig == 0, 5000)); // the reset reaches the MCU through the send queue
		assertEquals(ShadowHkOSLib.PANEL_DEFAULT, hk.getDisplayHue());
		assertEquals(70, manager.getSetting().getPanelDisplayParam(1)[3]); // read back from the panel
	}
}
