package com.tallenix.android.hkserver.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioRulesTest {
	private final List<String> heard = new ArrayList<>();
	private final RadioMode radio = RadioMode.createInstance((id, value) -> heard.add(id + "," + value));

	/** Bands 1-3 are FM in 10 kHz (reported as 18), bands 4-5 AM in kHz (19); high byte first. */
	@Test
	public void fmBandsCountIn10kHzAndAmBandsInKHz() {
		radio.analysisFromMcu(0x04, new byte[]{3, 0, 0x27, 0x10});
		radio.analysisFromMcu(0x04, new byte[]{5, 1, 0x06, 0x4A});

		assertEquals(Arrays.asList("17,3", "36,0", "1,10000", "18,10000", "17,5", "36,1", "1,1610", "19,1610"), heard);
		assertEquals(10000, radio.getInt(18, 0));
		assertEquals(1610, radio.getInt(1, 0));
	}

	/** A frequency report with a band outside 1-5 changes nothing and reports nothing. */
	@Test
	public void aBandOutsideOneToFiveIsNotTaken() {
		radio.analysisFromMcu(0x04, new byte[]{1, 0, 0x22, 0x2E});
		heard.clear();

		radio.analysisFromMcu(0x04, new byte[]{0, 0, 0x02, 0x13});
		radio.analysisFromMcu(0x04, new byte[]{6, 0, 0x02, 0x13});

		assertTrue(heard.isEmpty());
		assertEquals(1, radio.getInt(17, 0));
		assertEquals(8750, radio.getInt(1, 0));
	}

	/** Frames shorter than their command needs, and commands no id carries, are dropped. */
	@Test
	public void aShortOrUnknownFrameIsDropped() {
		radio.analysisFromMcu(0x04, new byte[]{1, 0, 0x22});
		radio.analysisFromMcu(0x06, new byte[]{0});
		radio.analysisFromMcu(0x0C, new byte[]{1, 0, 0, 0});
		radio.analysisFromMcu(0x14, new byte[0]);
		radio.analysisFromMcu(0x0A, new byte[]{'F', 'M'});

		assertTrue(heard.isEmpty());
		assertEquals(0, radio.getInt(1, 0));
		assertEquals(0, radio.getList().length);
	}
}
