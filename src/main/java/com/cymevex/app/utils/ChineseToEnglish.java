package com.cymevex.app.utils;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into their pinyin (lower case, no tone marks, no spaces), leaving other
 * characters as they are: "张三" gives "zhangsan".
 */
public class ChineseToEnglish {
	private static Transliterator transliterator;

	private static synchronized Transliterator getTransliterator() {
		if (transliterator == null) {
			// Built once on first use. Latin-ASCII strips the tone marks and Lower turns letters
			// into lower case. android.icu is available from API 24.
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return transliterator;
	}

	public static String getPingYin(String inputString) {
		if (inputString == null) {
			return "";
		}
		// Han-Latin separates syllables with spaces. Removing every space also removes spaces that
		// were in the input, so "a b" becomes "ab". A null input gives "".
		return getTransliterator().transliterate(inputString).replace(" ", "");
	}
}
