/*
 * Converts text to pinyin with pinyin4j, one character at a time, through a single shared instance
 * whose output format is set once in the private constructor. Characters that pinyin4j cannot map
 * stay as they are. Callers such as PinyinComparator use the result to sort names.
 */
package com.example.warmcommunication.pinyinsequence;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：汉字换成不带声调的小写拼音，其他字符（如英文字母、数字）原样保留
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so the output keeps to plain ASCII letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 取拼音。调用方会取首字母，所以空名字返回 "#"（归入 # 组）
	 */
	public String getSelling(String chs) {
		if (chs == null || chs.trim().isEmpty()) {
			return "#";
		}
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.trim().toCharArray()) {
			String[] pinyin = null;
			try {
				// Gives null for characters that are not Chinese; a character with several
				// readings gives an array, and only its first reading is used.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				// Example: "Li雷" becomes "Lilei", because the Latin letters pass through
				// unchanged.
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
