/*
 * Wraps MyPinyinHelper.getPinYin and picks one element of its result array per method: index 0,
 * index 1, or index 2 upper-cased, with "#" when that element is null or empty.
 */
package com.tallenix.android.hkserver.bt;

import com.cfyushi.pinyin.MyPinyinHelper;

public final class PinyinUtils {
	static {
	    MyPinyinHelper.setPinyinType(1);
	    MyPinyinHelper.setPinyinType(0);
	}
	public static String chineneToSpell(String str) {
		String[] array = null;
		array = MyPinyinHelper.getPinYin(str);
		return array[0];
	}
	public static String chineseToAcronym(String str) {
		String[] array = null;
		array = MyPinyinHelper.getPinYin(str);
		return array[1];
	}
	public static String chineseFirstLetter(String str) {
		String defaultVal="#";
		String[] array = null;
		array = MyPinyinHelper.getPinYin(str);
		defaultVal=array[2];
		if (defaultVal!=null&&defaultVal.length()>0) {
			return defaultVal.toUpperCase();
		}
		return "#";
	}
}
