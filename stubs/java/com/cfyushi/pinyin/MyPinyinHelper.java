// Stand-in for the pinyin helper library (com.cfyushi.pinyin): hands each Chinese character on to pinyin4j and builds the full spelling, the syllable initials and the first letter of a name.
package com.cfyushi.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MyPinyinHelper {
	/** 0: spelling without tones; any other value: with tone numbers ("zhang1"). */
	private static volatile int sPinyinType = 0;

	public static void setPinyinType(int type) {
		sPinyinType = type;
	}

	/**
	 * Returns {full spelling, initials, first letter}, never null and without null entries.
	 * A Chinese character gives its first reading in lower case, with "v" for "ü"; any other
	 * character is kept, in lower case. The initials take the first letter of each syllable and
	 * of each run of other letters or digits. The first letter is the first a-z of the spelling,
	 * or "#" when the spelling starts otherwise or is empty.
	 */
	public static String[] getPinYin(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(sPinyinType == 0 ? HanyuPinyinToneType.WITHOUT_TONE : HanyuPinyinToneType.WITH_TONE_NUMBER);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder spell = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		boolean inWord = false;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				String[] readings = null;
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					readings = null;
				}
				if (readings != null && readings.length > 0 && readings[0].length() > 0) {
					spell.append(readings[0]);
					initials.append(readings[0].charAt(0));
					inWord = false;
				} else {
					char lower = Character.toLowerCase(c);
					spell.append(lower);
					if (Character.isLetterOrDigit(c)) {
						if (!inWord) {
							initials.append(lower);
						}
						inWord = true;
					} else {
						inWord = false;
					}
				}
			}
		}

		String full = spell.toString();
		String trimmed = full.trim();
		String first = "#";
		if (trimmed.length() > 0 && trimmed.charAt(0) >= 'a' && trimmed.charAt(0) <= 'z') {
			first = String.valueOf(trimmed.charAt(0));
		}
		return new String[] { full, initials.toString(), first };
	}
}
