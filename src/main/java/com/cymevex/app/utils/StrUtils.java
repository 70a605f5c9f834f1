/*
 * Null-tolerant string helpers and regex checks for mobile, landline and short service numbers;
 * every check returns false for null.
 */
package com.cymevex.app.utils;

/**
 * 字符串与号码校验
 */
public class StrUtils {

	public static boolean isTextEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** null 变成 "" */
	public static String getString(String str) {
		return str == null ? "" : str;
	}

	/** 手机号：1 开头 11 位 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** 固定电话：可带区号（0 开头 3~4 位，可有 "-"），号码 7~8 位 */
	public static boolean isPhone(String str) {
		// For example, "010-88886666" and "88886666" match, but a number starting with 0 and no
		// separate area code does not.
		return str != null && str.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	}

	/** 短号码（如 95588、10086、110 这类服务号） */
	public static boolean isMessagePhone(String str) {
		return str != null && str.matches("^\\d{3,8}$");
	}

	public static String repaleStr(String src, String target, String replacement) {
		if (src == null) {
			return null;
		}
		return src.replace(target, replacement);
	}
}
