/*
 * Formats and parses dates with a pattern in the default locale. It also gives the first and last
 * days of the current week (Monday to Sunday) and of the current month as yyyy-MM-dd strings, each
 * built from today with the time cleared. Two more methods read the system language and the
 * 12/24-hour setting.
 */
package com.cymevex.app.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	private static final String DAY = "yyyy-MM-dd";

	public static String longToDate(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * @return 毫秒；无法解析时为 0
	 */
	public static long dateToLong(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Today at 00:00:00.000 local time, so the day arithmetic below always starts from midnight.
	 */
	private static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** 本周一（周一为一周第一天） */
	public static String getMondayOfThisWeek() {
		Calendar c = today();
		// Maps Calendar's Sunday=1..Saturday=7 onto Monday=1..Sunday=7. For Wednesday, 4-1=3, so
		// adding 1-3=-2 days lands on Monday. Sunday gives 0, which is turned into 7, so the date
		// goes back 6 days instead of forward.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0) {
			dayOfWeek = 7;
		}
		c.add(Calendar.DATE, 1 - dayOfWeek);
		return longToDate(DAY, c.getTimeInMillis());
	}

	/** 本周日 */
	public static String getSundayOfThisWeek() {
		Calendar c = today();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0) {
			dayOfWeek = 7;
		}
		c.add(Calendar.DATE, 7 - dayOfWeek);
		return longToDate(DAY, c.getTimeInMillis());
	}

	public static String getFirDayOfThisMonth() {
		Calendar c = today();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return longToDate(DAY, c.getTimeInMillis());
	}

	public static String getLastDayOfThisMonth() {
		Calendar c = today();
		// getActualMaximum gives the real length of the month, e.g. 29 for February in a leap
		// year.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return longToDate(DAY, c.getTimeInMillis());
	}

	/** 系统语言是否中文 */
	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage().endsWith("zh");
	}

	/** 系统是否 24 小时制 */
	public static boolean get24HourMode(Context context) {
		return DateFormat.is24HourFormat(context);
	}
}
