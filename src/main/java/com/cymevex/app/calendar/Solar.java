package com.cymevex.app.calendar;

/**
 * 公历日期对象
 * 
 *
 */
public class Solar {
	/**
	 * 公历日期 2004
	 */
	public int solarYear;
	/**
	 * 公历日期 1月
	 */
	public int solarMonth;
	/**
	 * 公历日期 12日
	 */
	public int solarDay;
}
