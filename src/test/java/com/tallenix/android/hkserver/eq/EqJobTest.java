package com.tallenix.android.hkserver.eq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.autochips.settings.AtcSettings.Audio;
import com.autochips.settings.AtcSettings.Audio.BalanceType;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.EqPart;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkInterface;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.data.EqModeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EqJobTest {
	private static final String PROVIDER = "content://com.tallenix.android.hkserver.provider/";
	private final List<String> ui = new CopyOnWriteArrayList<>();

	/** The client hears the EQ event (16384, func, value) within 5 s; the events so far are then let go. */
	private void heard(int func, int value) {
		assertTrue(func + "," + value + " in " + ui,
				HkHost.waitFor(() -> ui.contains("16384," + func + "," + value), 5000));
		ui.clear();
	}

	private void update(String key, Object value) {
		ContentValues values = new ContentValues();
		values.put(key, value.toString());
		HkHost.app().getContentResolver().update(Uri.parse(PROVIDER), values, null, null);
	}

	/**
	 * Volume, balance/fader, tone, EQ type, DIY bands, subwoofer, loudness, beep, navigation mix
	 * and mute, each through one of the client ways (HkManager, HkInterface, the ID channel, the
	 * settings provider, the binder's EQ_cmd), each answered by the MCU and heard by the client;
	 * the stream volumes and the DSP follow the MCU's answers.
	 */
	@Test
	public void eqAndVolumeGoToTheMcuAndItsAnswersToClientsStreamsAndDsp() {
		HkHost.start();
		AudioManager audio = (AudioManager) HkHost.server().getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(40); // the unit's streams have 40 steps
		Mcu mcu = HkHost.mcu();
		EqPart eq = mcu.part(EqPart.class);
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		heard(304, 15 << 8); // the MCU's settings once the app has finished its init
		assertTrue(HkHost.waitFor(() -> audio.getStreamVolume(3) == 15 && audio.getStreamVolume(10) == 15, 5000));
		HkInterface hk = HkInterface.getInstance(HkHost.app());

		manager.setInt(304, 20);
		heard(304, 20 << 8);
		manager.getEq().setVolumeAdd();
		heard(304, (21 << 8) + 1);
		HkHost.binder().EQ_cmd(EqModeData.CMD.EQ_SYS_VOL, new byte[] {(byte) EqModeData.VOL_DEC});
		heard(304, (20 << 8) + 1);
		hk.setMediaVolume(25);
		heard(304, 25 << 8);
		assertTrue(HkHost.waitFor(() -> audio.getStreamVolume(3) == 25, 5000));
		assertEquals(25, hk.getMediaVolume());

		manager.getEq().setBalance(2, -3);
		heard(307, (2 << 8) - 3);
		assertEquals(11, eq.balance);
		assertEquals(6, eq.fader);
		assertEquals("2822", HkHost.app().getContentResolver().getType(Uri.parse(PROVIDER + "eq_balance")));
		assertEquals(EqBDXTMode.BALANCE_VALUE_HL[7], Audio.balance(BalanceType.FRONT_LEFT));
		assertEquals(EqBDXTMode.BALANCE_VALUE_HL[6], Audio.balance(BalanceType.REAR_RIGHT));

		hk.setEqBass(10);
		hk.setEqAlto(4);
		hk.setEqTreble(12);
		assertTrue(HkHost.waitFor(() -> hk.getEqTreble() == 12 && hk.getEqAlto() == 4 && hk.getEqBass() == 10, 5000));
		// the DSP takes the tones after they are kept
		assertTrue(HkHost.waitFor(() -> Audio.eqValues()[3] == EqBDXTMode.g_ganDiyValues[10]
				&& Audio.eqValues()[9] == EqBDXTMode.g_ganDiyValues[12], 5000));

		update("eq_type", 4);
		assertTrue(HkHost.waitFor(() -> hk.getEqType() == 4
				&& Arrays.equals(EqBDXTMode.gEQTypeGain_rock, Audio.eqValues()), 5000));

		long bandFrames = mcu.received().stream().filter(f -> f.is(6, 0x88)).count();
		update("eq_diy_value", "1,2,3,4,5,6,7,8,9,10"); // each band ends with a comma: refused
		update("eq_diy_value", "12,13,14,15,16,17,18,19,20,21,");
		heard(309, 0);
		assertEquals(bandFrames + 1, mcu.received().stream().filter(f -> f.is(6, 0x88)).count());
		assertEquals("12,13,14,15,16,17,18,19,20,21,",
				HkHost.app().getContentResolver().getType(Uri.parse(PROVIDER + "eq_diy_value")));
		assertEquals(EqBDXTMode.g_ganValues[23], Audio.eqValues()[10]);
		HkHost.binder().EQ_cmd(EqModeData.CMD.EQ_EQSETUP, new byte[] {9, 9, 9, 9, 9, 9, 9, 9, 9, 9});
		heard(309, 0);
		assertArrayEquals(new int[] {9, 9, 9, 9, 9, 9, 9, 9, 9, 9}, hk.getDiyEq());
		assertArrayEquals(hk.getDiyEq(), manager.getEq().getEqDiyValues());
		hk.setEqType(8); // the DIY type keeps the DIY bands as the last choice, in memory and saved
		assertEquals(2, HkHost.app().getSharedPreferences("haoke.setting", 0).getInt("setup_last_set_eq", 0));

		manager.getEq().EQ_setSubWooferValue(8);
		heard(314, 8);
		manager.getEq().setLoudNess(1);
		heard(325, 1);
		hk.setKeySound(0);
		heard(312, 0);

		manager.setInt(301, 2);
		heard(301, (2 << 16) + (2 << 8));
		hk.setNaviVolume(18);
		heard(322, 18 << 8);
		assertTrue(HkHost.waitFor(() -> audio.getStreamVolume(10) == 18, 5000));

		manager.sendCmd(303);
		heard(303, 1);
		assertTrue(HkHost.waitFor(() -> audio.getStreamVolume(3) == 0, 5000));
		HkHost.bt().send("HFSTAT 4"); // a call rings and ends while muted: music stays silent
		HkHost.run(600);
		HkHost.bt().send("HFSTAT 3");
		HkHost.run(1500);
		assertEquals(0, audio.getStreamVolume(3));
		manager.getEq().setMute();
		heard(303, 0);
		assertTrue(HkHost.waitFor(() -> audio.getStreamVolume(3) == 25, 5000));
	}
}
