package com.tallenix.android.hkserver.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setting's and Configs' own rules, with no service running. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {
	private final SettingDataListener none = new SettingDataListener() {
		@Override
		public void onSettingDataListener(int func, int value) {
		}

		@Override
		public void sendData(int cmd, byte[] data) {
		}
	};

	/** What the last run saved in haoke.setting is what the next start of the service begins with. */
	@Test
	public void aRestartReloadsTheSavedValues() {
		HkHost.app().getSharedPreferences("haoke.setting", 0).edit()
				.putBoolean("key_start_key", true).putBoolean("video_enable_key", true)
				.putInt("day_light_level_key", 6).putInt("night_light_level_key", 2)
				.putString("mcuversion_key", "V2.1").putInt("setup_car_config", 3).commit();

		new Configs(HkHost.app());
		Configs.initConfigs();
		Setting setting = new Setting(none);
		setting.initSetting();

		assertTrue(setting.getStartByKey());
		assertTrue(setting.getVideoEnable());
		assertEquals(6, setting.getBacklingLevel());
		assertEquals(6, setting.getInt(1209, 0));
		setting.setLightState((byte) 2);
		assertEquals(2, setting.getBacklingLevel());
		assertEquals("V2.1", setting.getMcuVersion());
		assertEquals(3, setting.getInt(1236, 0));
	}

	/** Function 3 follows the state asked for: asking twice for on leaves it on. */
	@Test
	public void functionEnableFollowsTheRequest() {
		Setting setting = new Setting(none);
		setting.setFunctionEnable(3, true);
		setting.setFunctionEnable(3, true);
		assertTrue(setting.getFunctionEnable(3));
		setting.setFunctionEnable(3, false);
		assertFalse(setting.getFunctionEnable(3));
	}
}
