/*
 * Converts a string to pinyin one character at a time through pinyin4j. A single shared instance
 * holds an output format that the private constructor sets once, and every getSelling call reuses
 * that format.
 */
package com.zenvarex.carbox.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into lower-case pinyin without tones, for sorting and search; other
 * characters pass through. A character with several readings takes the first.
 */
public class CharacterParser {
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so every pinyin syllable uses only the letters a to z; for example
		// 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/** For example "大众-帕萨特" gives "dazhong-pasate" and "BMW-X5" stays as it is. */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// A null chs throws NullPointerException here, and an empty string gives an empty result.
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// pinyin4j gives null for a character that is not Chinese, and a format error also
			// leaves pinyin null, so in both cases the character is copied unchanged.
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
