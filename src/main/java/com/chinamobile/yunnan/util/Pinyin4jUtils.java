/*
 * Builds a toneless lowercase pinyin string by looking up each char with pinyin4j and writing ü as
 * v. A character with several readings contributes only its first, and a character without a
 * reading is copied lowercased.
 */
package com.chinamobile.yunnan.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin4jUtils {

	/**
	 * 汉字转为无声调的拼音 (多音字取第一个读音), 其他字符转小写
	 */
	public static String zh2Pinyin(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Returns null for characters that have no pinyin, which sends them to the else
				// branch.
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyins != null && pinyins.length > 0) {
					sb.append(pinyins[0]);
				} else {
					sb.append(Character.toLowerCase(c));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
