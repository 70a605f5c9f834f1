/*
 * Removes or rejects every character that is not a Latin letter, a digit, a space or a CJK
 * ideograph from U+4E00 to U+9FA5. stringFilter strips such characters from a whole string, while
 * setEditTextNoSpecialText adds an InputFilter that rejects any insertion containing one.
 */
package com.landenia.side.filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.zhibao.store.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 屏蔽表情与特殊符号：只留中文、字母、数字与空格
 */
public class EmojiFilter {

	/**
	 * A negated class, so each match is one disallowed character; line breaks and all punctuation,
	 * full-width included, match.
	 */
	private static final Pattern SPECIAL = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5 ]");

	/**
	 * 去掉字符串里的特殊字符
	 */
	public static String stringFilter(String str) {
		Matcher m = SPECIAL.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * 给输入框加过滤器：输入含特殊字符时拒绝这次输入并提示
	 */
	public static void setEditTextNoSpecialText(final Context context, EditText editText) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				// Only the inserted range is checked. Returning "" drops the whole insertion, so
				// pasting "ab!" adds nothing, while returning null keeps the source unchanged.
				if (SPECIAL.matcher(source.subSequence(start, end)).find()) {
					Toast.makeText(context, context.getString(R.string.not_special_char),
							Toast.LENGTH_SHORT).show();
					return "";
				}
				return null;
			}
		};
		// The new filter goes after the existing ones, so a length filter set earlier stays in
		// force.
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		editText.setFilters(filters);
	}
}
