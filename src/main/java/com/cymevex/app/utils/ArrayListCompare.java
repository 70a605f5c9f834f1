/*
 * Orders reminders first by the futureRemind string, then by time. For value "4" the raw time
 * numbers are compared; for any other value only the hour and minute in the default time zone
 * count.
 */
package com.cymevex.app.utils;

import com.cymevex.app.data.RemindBean;

import java.util.Calendar;
import java.util.Comparator;

/**
 * 提醒列表的排序：普通提醒（futureRemind "1"）在前，按一天中的时刻排；
 * 未来提醒（生日，futureRemind "4"）排在一起放在后面，按日期排。
 */
public class ArrayListCompare implements Comparator<RemindBean> {

	@Override
	public int compare(RemindBean lhs, RemindBean rhs) {
		int group = lhs.getFutureRemind().compareTo(rhs.getFutureRemind());
		if (group != 0) {
			return group;
		}
		long l = Long.parseLong(lhs.getTime());
		long r = Long.parseLong(rhs.getTime());
		if (!"4".equals(lhs.getFutureRemind())) {
			l = minuteOfDay(l);
			r = minuteOfDay(r);
		}
		return l < r ? -1 : (l == r ? 0 : 1);
	}

	/**
	 * E.g. 08:30 on any day gives 8*60+30 = 510, so the date is ignored.
	 */
	private static long minuteOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}
}
