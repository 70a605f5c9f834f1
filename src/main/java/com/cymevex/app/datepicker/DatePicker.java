/*
 * Lets the user pick a date on three NumberPicker wheels, in either solar or lunar form. Each
 * wheel listener writes its new value into mCalendar in solar mode, or into mLunar in lunar mode,
 * and then calls updateDate. updateDate resizes the day wheel and pushes the stored date back onto
 * all three wheels; in lunar mode it also converts mLunar to a solar date and stores it in
 * mCalendar. switchLunarSolar swaps the wheels' displayed text and, when entering lunar mode,
 * rebuilds mLunar from mCalendar, so mLunar is read only while isLunar is true.
 */
package com.cymevex.app.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cymevex.app.calendar.ChinaDate;
import com.cymevex.app.calendar.Lunar;
import com.cymevex.app.calendar.LunarSolarConverter;
import com.cymevex.app.calendar.Solar;
import com.zhibao.zhibaocare.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Three-wheel date picker backed by one Calendar, which always holds the solar date. In lunar mode
 * the wheels and getYear/getMonth/getDay show the lunar date (with its leap-month flag) of that day.
 */
public class DatePicker extends FrameLayout {

	private Context mContext;

	/**
	 * setCalendar stores the caller's object itself, so later wheel changes and lunar conversions
	 * write into that caller's Calendar.
	 */
	private Calendar mCalendar;

	private NumberPicker mDayPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mYearPicker;

	/**
	 * The lunar arrays stay null until the first switch into lunar mode fills them from ChinaDate;
	 * solarMonthDisplay is filled once in the constructor.
	 */
	private String[] lunarMonthDisplay = null;
	private String[] solarMonthDisplay = null;
	private String[] lunarDayDisplay = null;

	private boolean isLunar = false;
	// 阴历模式下显示的阴历日期
	private Lunar mLunar;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mCalendar = Calendar.getInstance();

		// get day, month, year number picker
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.picker_date, this, true);

		mDayPicker = (NumberPicker) this.findViewById(R.id.date_day);
		mMonthPicker = (NumberPicker) this.findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) this.findViewById(R.id.date_year);

		String label = context.getResources().getString(R.string.day);

		// Placeholder range and value; the updateDate call at the end of the constructor replaces
		// both with the current month's range and day.
		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(31);
		mDayPicker.setValue(10);
		mDayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		mDayPicker.setLabel(label);

		initSolarMonthDisplay();

		// Wheel values are zero-based (0 to 11) to match Calendar.MONTH, shown as "01" to "12"; in
		// lunar mode the value plus one is the lunar month.
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
		mMonthPicker.setDisplayedValues(solarMonthDisplay);
		mMonthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		label = context.getResources().getString(R.string.month);
		label = context.getResources().getString(R.string.month);
		mMonthPicker.setLabel(label);

		// One range serves both modes, so lunar years are also bounded to 1950 to 2050.
		mYearPicker.setMinValue(1950);
		mYearPicker.setMaxValue(2050);
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
		label = context.getResources().getString(R.string.year);
		label = context.getResources().getString(R.string.year);
		mYearPicker.setLabel(label);

		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Clearing isleap makes any month pick land on the ordinary month, not its leap
				// version; updateDate then clamps the day and writes the solar equivalent.
				if (isLunar) {
					mLunar.lunarMonth = newVal + 1;
					mLunar.isleap = false;
				} else {
					// setKeepingDay keeps a day such as 31 from rolling into the following month.
					setKeepingDay(Calendar.MONTH, newVal);
				}
				updateDate();
			}
		});

		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (isLunar) {
					mLunar.lunarDay = newVal;
				} else {
					mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
				}
				updateDate();
			}
		});

		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (isLunar) {
					mLunar.lunarYear = newVal;
					// The leap flag is dropped because the new lunar year need not have a leap
					// month at the current month.
					mLunar.isleap = false;
				} else {
					setKeepingDay(Calendar.YEAR, newVal);
				}
				updateDate();
			}
		});

		// Syncs the wheels to today's date on creation.
		updateDate();
	}

	/**
	 * 
	 * @param solidColor
	 *            背景色
	 * @param selectionDivider
	 *            上下两条分割线
	 * @param selectionDividerHeight
	 *            线的高度
	 * @param selectionDividerDistance
	 *            线的间距
	 * @param textSize
	 *            文字大小
	 * @param textValueColor
	 *            选中文字颜色
	 * @param textItemColor
	 *            隐藏项掩色
	 */
	public void init(int solidColor, Drawable selectionDivider, int selectionDividerHeight, int selectionDividerDistance,
			int textSize, int textValueColor, int textItemColor) {
		mYearPicker.init(solidColor, selectionDivider, selectionDividerHeight, selectionDividerDistance, textSize,
				textValueColor, textItemColor);
		mYearPicker.setBackgroundColor(solidColor);

		mMonthPicker.init(solidColor, selectionDivider, selectionDividerHeight, selectionDividerDistance, textSize,
				textValueColor, textItemColor);
		mMonthPicker.setBackgroundColor(solidColor);

		mDayPicker.init(solidColor, selectionDivider, selectionDividerHeight, selectionDividerDistance, textSize,
				textValueColor, textItemColor);
		mDayPicker.setBackgroundColor(solidColor);
	}

	/**
	 * 初始化阳历月份的文本显示
	 */
	private void initSolarMonthDisplay() {
		solarMonthDisplay = new String[12];
		solarMonthDisplay[0] = "01";
		solarMonthDisplay[1] = "02";
		solarMonthDisplay[2] = "03";
		solarMonthDisplay[3] = "04";
		solarMonthDisplay[4] = "05";
		solarMonthDisplay[5] = "06";
		solarMonthDisplay[6] = "07";
		solarMonthDisplay[7] = "08";
		solarMonthDisplay[8] = "09";
		solarMonthDisplay[9] = "10";
		solarMonthDisplay[10] = "11";
		solarMonthDisplay[11] = "12";
	}

	/**
	 * Sets the month or year and keeps the day, cut to the new month's last day, so that the date
	 * does not roll on (31 March to February, or 29 February to a year without it).
	 */
	private void setKeepingDay(int field, int value) {
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 exists in every month, so changing the field cannot roll into the next month
		// before the new month's length is read.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(field, value);
		// Example: day 31 moved into February 2023 gives min(31, 28) = 28.
		mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * Updates the current date.
	 */
	private void updateDate() {
		if (isLunar) {
			// 阴历每月的天数由 ChinaDate 计算
			int days = mLunar.isleap ? ChinaDate.leapDays(mLunar.lunarYear)
					: ChinaDate.monthDays(mLunar.lunarYear, mLunar.lunarMonth);
			// The day is clamped before it reaches the wheels, e.g. day 30 in a 29-day month
			// becomes 29.
			mLunar.lunarDay = Math.min(mLunar.lunarDay, days);
			mDayPicker.setMinValue(1);
			mDayPicker.setMaxValue(days);
			mDayPicker.setValue(mLunar.lunarDay);
			// The month wheel is zero-based, hence the minus one.
			mMonthPicker.setValue(mLunar.lunarMonth - 1);
			mYearPicker.setValue(mLunar.lunarYear);
			// 阴历日期对应的阳历日期
			Solar solar = LunarSolarConverter.lunarToSolar(mLunar);
			// Solar months are one-based, while Calendar months are zero-based. Only the date
			// fields are set, so the time of day is kept.
			mCalendar.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
			// The month and year wheels were already set to lunar values above, so the solar
			// updates below are skipped.
			return;
		} else {
			// The range follows the real month length, e.g. 1 to 29 for February 2024.
			mDayPicker.setMinValue(mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			mDayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
		}

		mMonthPicker.setValue(mCalendar.get(Calendar.MONTH));
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
	}

	public String getDate(String format) {
		// Always formats the solar date in mCalendar, using the default locale's default date
		// style.
		DateFormat formatter = SimpleDateFormat.getDateInstance();

		Date curDate = new Date(mCalendar.getTimeInMillis());
		return formatter.format(curDate);
	}

	public int getDay() {
		// In lunar mode the getters return lunar values, with the month zero-based like
		// Calendar.MONTH. A leap month reads the same as the ordinary month of that number.
		return isLunar ? mLunar.lunarDay : mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getMonth() {
		return isLunar ? mLunar.lunarMonth - 1 : mCalendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return isLunar ? mLunar.lunarYear : mCalendar.get(Calendar.YEAR);
	}

	/**
	 * Month is zero-based. Fields are set one by one, so a day beyond the month length rolls
	 * forward when Calendar recomputes. In lunar mode the values are a lunar date (not a leap month).
	 */
	public void setDate(int year, int month, int day) {
		if (isLunar) {
			// The lunar day is not checked here; updateDate clamps it to the month's length and
			// converts the result to solar.
			mLunar.lunarYear = year;
			mLunar.lunarMonth = month + 1;
			mLunar.lunarDay = day;
			mLunar.isleap = false;
			updateDate();
			return;
		}
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);

		updateDate();
	}

	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
		// In lunar mode, mLunar is rebuilt from the new solar date before the wheels refresh.
		if (isLunar) {
			mLunar = toLunar(mCalendar);
		}
		updateDate();
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	public void switchLunarSolar(boolean flag) {
		// Returning early keeps repeated calls with the same mode from rebuilding mLunar.
		if (isLunar == flag) {
			return;
		}

		isLunar = flag;

		if (flag) {// 需要显示阴历
			// Both lunar arrays are built together once and reused on later switches.
			if (lunarMonthDisplay == null) {
				lunarMonthDisplay = ChinaDate.initLunarMonthDisplay();
				lunarDayDisplay = ChinaDate.initLunarDayDisplay();
			}

			mMonthPicker.setDisplayedValues(lunarMonthDisplay);
			String label = getResources().getString(R.string.month);
			// Lunar wheels get an empty unit label.
			label = "";
			mMonthPicker.setLabel(label);

			mDayPicker.setDisplayedValues(lunarDayDisplay);
			label = getResources().getString(R.string.day);
			label = "";
			mDayPicker.setLabel(label);

			// 把当前阳历日期转换为阴历
			mLunar = toLunar(mCalendar);
			updateDate();
		} else {// 显示阳历
			mMonthPicker.setDisplayedValues(solarMonthDisplay);
			String label = getResources().getString(R.string.month);
			mMonthPicker.setLabel(label);

			// Null removes the lunar day names from the day wheel.
			mDayPicker.setDisplayedValues(null);
			label = getResources().getString(R.string.day);
			mDayPicker.setLabel(label);

			// mCalendar 一直保存所选日期的阳历
			updateDate();
		}
	}

	private static Lunar toLunar(Calendar calendar) {
		Solar solar = new Solar();
		solar.solarYear = calendar.get(Calendar.YEAR);
		// Converts Calendar's zero-based month to the one-based solar month.
		solar.solarMonth = calendar.get(Calendar.MONTH) + 1;
		solar.solarDay = calendar.get(Calendar.DAY_OF_MONTH);
		return LunarSolarConverter.solarToLunar(solar);
	}

}
