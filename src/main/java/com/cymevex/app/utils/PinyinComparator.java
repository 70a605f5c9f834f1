package com.cymevex.app.utils;

import com.landenia.app.cascade.model.SortModel;

import java.util.Comparator;

/**
 * Orders contacts by their letter A-Z, with "#" (names that start with no letter) last; within a
 * letter, by the pinyin of the name.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// A null letter counts as "#".
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		// "#" is forced last, because compareTo alone would put it before "A".
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int c = l1.compareTo(l2);
		if (c != 0) {
			return c;
		}
		// For the same letter, names compare by pinyin, so "zhang" comes before "zhao".
		return PinYin.getPinYin(o1.getName()).compareTo(PinYin.getPinYin(o2.getName()));
	}
}
