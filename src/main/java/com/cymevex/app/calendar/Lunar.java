package com.cymevex.app.calendar;

/**
 * 农历日期对象
 * 
 *
 */
public class Lunar {
	/**
	 * 农历日期 辛巳年
	 */
	public int lunarYear;
	/**
	 * 农历日期 腊月
	 */
	public int lunarMonth;
	/**
	 * 农历日期 廿五
	 */
	public int lunarDay;

	/**
	 * 是否是闰月
	 */
	public boolean isleap;
}
