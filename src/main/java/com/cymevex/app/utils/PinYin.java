package com.cymevex.app.utils;

/**
 * The pinyin of a string, used both to file a contact under a letter and to match what the user
 * types in the phonebook search box ("zs" or "zhang" finds "张三").
 */
public class PinYin {

	public static String getPinYin(String input) {
		// PinyinComparator orders names within a letter by this result.
		return ChineseToEnglish.getPingYin(input);
	}
}
