/*
 * Orders SortModel items for a list grouped under index letters.
 */
package com.example.warmcommunication.pinyinsequence;

import java.util.Comparator;

/**
 * 按首字母排序，# 组排在最后；同一字母内按拼音排序
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		// Only one of the two is in the # group, so that one goes after the other: "#" against "A"
		// returns 1.
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int letters = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (letters != 0) {
			return letters;
		}
		// Names with the same letter are compared by their full pinyin, which is computed again on
		// every comparison.
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
