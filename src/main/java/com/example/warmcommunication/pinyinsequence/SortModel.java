/*
 * A pair of a name and its group letter; PinyinComparator sorts on the letter first and then on
 * the name.
 */
package com.example.warmcommunication.pinyinsequence;

/**
 * 按拼音排序的一项：名字及其首字母（A–Z 或 #）
 */
public class SortModel {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
