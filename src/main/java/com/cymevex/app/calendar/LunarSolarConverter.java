/*
 * Converts between solar and lunar dates by counting days. Both directions measure a day's offset
 * from BASE_DAY, the solar date of lunar 1900-01-01, as a difference of epoch-day numbers.
 * solarToLunar spends the offset on whole lunar years, then months with the leap month after its
 * namesake, and the rest becomes the day. lunarToSolar adds those same lengths back up and turns
 * the total into a solar date through fromEpochDay.
 */
package com.cymevex.app.calendar;

/**
 * 公历与农历互相转换（1900 年正月初一，即公历 1900-01-31 至 2100 年底）。
 */
public class LunarSolarConverter {

	/** 农历 1900 年正月初一对应的公历日期 */
	private static final int BASE_DAY = toEpochDay(1900, 1, 31);

	/**
	 * 公历转农历
	 */
	public static Lunar solarToLunar(Solar solar) {
		// For the base date itself the offset is 0, which falls through to year MIN_YEAR, month 1,
		// day 1.
		int offset = toEpochDay(solar.solarYear, solar.solarMonth, solar.solarDay) - BASE_DAY;

		int year = ChinaDate.MIN_YEAR;
		// Whole lunar years are removed while the offset still covers a full year, so what is left
		// lies inside lunar year `year`.
		while (offset >= ChinaDate.yearDays(year)) {
			offset -= ChinaDate.yearDays(year);
			year++;
		}

		Lunar lunar = new Lunar();
		lunar.lunarYear = year;
		int leapMonth = ChinaDate.leapMonth(year);
		// Each month's length is taken from the offset in turn; the first month the rest fits in
		// is the answer, and an offset that fits in neither a month nor the leap month after it is
		// carried on.
		for (int month = 1; month <= 12; month++) {
			int days = ChinaDate.monthDays(year, month);
			if (offset < days) {
				lunar.lunarMonth = month;
				break;
			}
			offset -= days;
			// 闰月排在同名的正常月之后
			if (month == leapMonth) {
				days = ChinaDate.leapDays(year);
				if (offset < days) {
					lunar.lunarMonth = month;
					lunar.isleap = true;
					break;
				}
				offset -= days;
			}
		}
		// The rest is counted from 0, so the day number is one more.
		lunar.lunarDay = offset + 1;
		return lunar;
	}

	/**
	 * 农历转公历；isleap 为 true 时按该月的闰月计算
	 */
	public static Solar lunarToSolar(Lunar lunar) {
		int offset = 0;
		// All lunar years before the target year are added in full, mirroring the subtraction in
		// solarToLunar.
		for (int year = ChinaDate.MIN_YEAR; year < lunar.lunarYear; year++) {
			offset += ChinaDate.yearDays(year);
		}
		int leapMonth = ChinaDate.leapMonth(lunar.lunarYear);
		for (int month = 1; month < lunar.lunarMonth; month++) {
			offset += ChinaDate.monthDays(lunar.lunarYear, month);
			// A leap month before the target month adds its days after its namesake month.
			if (month == leapMonth) {
				offset += ChinaDate.leapDays(lunar.lunarYear);
			}
		}
		// isleap counts only when the target month is that year's leap month; otherwise it is
		// ignored. When it counts, the normal month of the same number is passed over first.
		if (lunar.isleap && lunar.lunarMonth == leapMonth) {
			offset += ChinaDate.monthDays(lunar.lunarYear, lunar.lunarMonth);
		}
		offset += lunar.lunarDay - 1;

		return fromEpochDay(BASE_DAY + offset);
	}

	/**
	 * 公历日期到 1970-01-01 的天数
	 */
	private static int toEpochDay(int year, int month, int day) {
		// The year is counted from March, so January and February belong to the year before and
		// the leap day falls at the end of it.
		int y = month <= 2 ? year - 1 : year;
		int era = (y >= 0 ? y : y - 399) / 400;
		int yearOfEra = y - era * 400;
		// With March as month 0, (153 * m + 2) / 5 gives the days before month m, for example 0
		// for March and 306 for January.
		int dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
		int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
		// For 1970-01-01: y is 1969, era 4, yearOfEra 369, dayOfYear 306, dayOfEra 135080. Then 4
		// * 146097 + 135080 - 719468 gives 0.
		return era * 146097 + dayOfEra - 719468;
	}

	private static Solar fromEpochDay(int epochDay) {
		int z = epochDay + 719468;
		// The count is split into 400-year eras of 146097 days; the adjustment for negative z
		// makes the division round down, not toward zero.
		int era = (z >= 0 ? z : z - 146096) / 146097;
		int dayOfEra = z - era * 146097;
		// This corrects dayOfEra for the leap days of the era before dividing by 365, giving the
		// March-based year within the era.
		int yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
		int dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
		int mp = (5 * dayOfYear + 2) / 153;

		Solar solar = new Solar();
		solar.solarDay = dayOfYear - (153 * mp + 2) / 5 + 1;
		solar.solarMonth = mp < 10 ? mp + 3 : mp - 9;
		// Months from the January and February rows belong to the next calendar year, reversing
		// the shift made in toEpochDay.
		solar.solarYear = yearOfEra + era * 400 + (solar.solarMonth <= 2 ? 1 : 0);
		return solar;
	}
}
