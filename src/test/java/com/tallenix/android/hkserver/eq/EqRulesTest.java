package com.tallenix.android.hkserver.eq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.autochips.settings.AtcSettings.Audio;
import com.autochips.settings.AtcSettings.Audio.BalanceType;
import com.tallenix.android.hkserver.host.HkHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The EQ's own rules on the MCU's answers, with no MCU link: requests it refuses never reach one. */
@RunWith(RobolectricTestRunner.class)
public class EqRulesTest {
	private final List<String> events = new CopyOnWriteArrayList<>();
	private EqBDXTMode eq;
	private AudioManager audio;

	@Before
	public void setUp() {
		audio = (AudioManager) HkHost.app().getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(50); // above the EQ's own limit of 40
		eq = new EqBDXTMode(HkHost.app(), new EqDataListener() {
			@Override
			public void sendData(int cmd, byte[] data) {
			}

			@Override
			public void onEqDataListener(int cmd, int param) {
				events.add(cmd + "," + param);
			}
		});
		// its DSP setup runs on a thread of its own and ends with the touch sound off
		assertTrue(HkHost.waitFor(() -> Settings.System.getInt(HkHost.app().getContentResolver(),
				Settings.System.SOUND_EFFECTS_ENABLED, -1) == 0, 5000));
	}

	/**
	 * Balance and fader travel as x+9 and y+9 (0..18); the pair reaches clients as (x << 8) + y and
	 * the DSP when the fader arrives: full left and rear leaves the rear left speaker alone.
	 */
	@Test
	public void balanceTravelsAsXPlusNine() {
		assertEquals(-1, eq.setBalance(-10, 0));
		assertEquals(-1, eq.setBalance(0, 10));

		eq.analysisFromMcu(16, new byte[] {0});
		eq.analysisFromMcu(18, new byte[] {18});

		assertEquals("307," + ((-9 << 8) + 9), events.get(0));
		assertArrayEquals(new int[] {-9, 9}, eq.getBalance());
		assertEquals(EqBDXTMode.BALANCE_VALUE_HL[9], Audio.balance(BalanceType.REAR_LEFT));
		assertEquals(0, Audio.balance(BalanceType.FRONT_LEFT));
		assertEquals(0, Audio.balance(BalanceType.FRONT_RIGHT));
		assertEquals(0, Audio.balance(BalanceType.REAR_RIGHT));
	}

	/** Volumes are 0..40: a request outside is refused, and the auto volume step stops at 40. */
	@Test
	public void volumeStaysWithinZeroToForty() {
		assertEquals(-1, eq.setVolume(41));
		assertEquals(-1, eq.setVolume(-1));

		eq.analysisFromMcu(4, new byte[] {0, 2, 0}); // navigation mix off: music takes the volume
		eq.analysisFromMcu(59, new byte[] {7}); // auto volume: one step up at standstill
		eq.analysisFromMcu(28, new byte[] {20, 0});
		assertTrue(HkHost.waitFor(() -> audio.getStreamVolume(3) == 21, 5000));
		eq.analysisFromMcu(28, new byte[] {40, 0});
		assertTrue(HkHost.waitFor(() -> events.contains("304," + (40 << 8)), 5000));
		HkHost.run(500);
		assertEquals(40, audio.getStreamVolume(3));
	}
}
