/*
 * Shows a solar date chooser as a Dialog with three WheelViews for year (1900 to 2100), month and
 * day. Each value is seeded from echoDate, where -1 in a slot means today's value. The year and
 * month change listeners rebuild the day wheel's adapter for the month's length, using the
 * Gregorian leap rule for February. Confirm reads the three wheel positions back as year,
 * zero-based month and day, passes them to OnModDateListener and then dismisses.
 */
package com.cymevex.app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.adapter.NumericWheelAdapter;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.wheelview.OnWheelChangedListener;
import com.cymevex.app.wheelview.WheelView;
import com.zhibao.zhibaocare.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DatePickerView {

	public interface OnModDateListener {
		public void onModDate(int year, int month, int day);
	}

	private Context context;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Year item index = year - START_YEAR. These fields are static and non-final, so all instances
	 * share them.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2100;
	private OnModDateListener onModDateListener = null;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private Dialog datePickerDialog;
	private TextView tv_title;

	private int textSize;
	private int year;
	/**
	 * The month is zero-based, like Calendar.MONTH. These fields hold the seed date and, after
	 * Confirm, the chosen one.
	 */
	private int month;
	private int day;

	/**
	 * One-based month numbers stored as strings, compared against String.valueOf(month + 1).
	 * February is in neither list and falls to the leap-year branch.
	 */
	private List<String> list_big;
	private List<String> list_little;

	public DatePickerView(Context context, String title, int[] echoDate) {
		this.context = context;
		this.init(title, echoDate);
	}

	public void setOnModDateListener(OnModDateListener onModDateListener) {
		this.onModDateListener = onModDateListener;
	}

	private void init(String title, int[] echoDate) {
		textSize = GlobalInit.getInstance().dip2px(22f);

		// echoDate needs at least three entries. Example: {-1, 1, 29} gives the current year,
		// February, day 29.
		year = echoDate[0] == -1 ? calendar.get(Calendar.YEAR) : echoDate[0];
		month = echoDate[1] == -1 ? calendar.get(Calendar.MONTH) : echoDate[1];
		day = echoDate[2] == -1 ? calendar.get(Calendar.DAY_OF_MONTH) : echoDate[2];

		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		list_big = Arrays.asList(months_big);
		list_little = Arrays.asList(months_little);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.ui_date_picker_view, null);
		tv_title = (TextView) root.findViewById(R.id.ui_dialog_title_tv);
		tv_title.setText(title);

		// 年
		wv_year = (WheelView) root.findViewById(R.id.ui_date_picker_year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR)); // 设置"年"的显示数据
		wv_year.setCyclic(false);// 不可循环滚动
		wv_year.setLabel(context.getResources().getString(R.string.year));// 添加文字
		wv_year.TEXT_SIZE = textSize;
		// Example: 2024 becomes item 124.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		// 月
		wv_month = (WheelView) root.findViewById(R.id.ui_date_picker_month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(false);
		wv_month.setLabel(context.getResources().getString(R.string.month));
		wv_month.TEXT_SIZE = textSize;
		// The zero-based month equals the item index, because the adapter runs 1 to 12.
		wv_month.setCurrentItem(month);

		// 日
		wv_day = (WheelView) root.findViewById(R.id.ui_date_picker_day);
		// Example: year 2023, month 1 (February) is in neither list, and 2023 is not divisible by
		// 4, so the range is 1 to 28.
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setCyclic(false);
		wv_day.setLabel(context.getResources().getString(R.string.day));
		wv_day.TEXT_SIZE = textSize;
		// Day values start at 1, so the item index is day minus one.
		wv_day.setCurrentItem(day - 1);

		// The day wheel has no listener; its position is read only on Confirm.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		datePickerDialog = new Dialog(context, com.zhibao.store.R.style.MyDialogTheme);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GlobalInit.getInstance().getScreenWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		datePickerDialog.setContentView(root, params);

		Button cancelBtn = (Button) root.findViewById(R.id.ui_dialog_bottom_cancel_btn);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				datePickerDialog.dismiss();
			}
		});

		Button confirmBtn = (Button) root.findViewById(R.id.ui_dialog_bottom_confirm_btn);
		confirmBtn.setVisibility(View.VISIBLE);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts the wheel positions back: the year index plus START_YEAR, the month
				// index as the zero-based month, and the day index plus one.
				year = wv_year.getCurrentItem() + START_YEAR;
				month = wv_month.getCurrentItem();
				day = wv_day.getCurrentItem() + 1;
				if (onModDateListener != null) {
					onModDateListener.onModDate(year, month, day);
				}

				datePickerDialog.dismiss();
			}
		});
	}

	// 年份变化时重新设置"日"的范围
	OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The year only affects February, but the adapter is rebuilt for every month.
			int year = newValue + START_YEAR;
			if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			// After each rebuild the day wheel moves to item 14, i.e. day 15, whatever day was
			// chosen before.
			wv_day.setCurrentItem(14);
		}
	};
	// 月份变化时重新设置"日"的范围
	OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Converts the item index to a one-based month for the list lookup.
			int month = newValue + 1;
			if (list_big.contains(String.valueOf(month))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(month))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				// Reads the year from the year wheel's position, because this listener does not
				// receive it.
				if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR)
						% 100 != 0)
						|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			// As with a year change, the day is reset to day 15.
			wv_day.setCurrentItem(14);
		}
	};

	public void show() {
		datePickerDialog.show();
	}
}
