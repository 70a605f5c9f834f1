/*
 * Builds a full-width dialog with five numeric wheels and shows either the year/month/day row or
 * the hour/minute row, depending on flag. The constructor does all the building through init, so
 * callers create the view, set the listener, then call show. The year and month wheels share one
 * listener that rebuilds the day wheel whenever either moves, which keeps the day inside the
 * chosen month. Cancel and confirm both dismiss the dialog; only confirm reports, and only when a
 * listener is set.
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
import com.cymevex.app.wheelview.OnWheelChangedListener;
import com.cymevex.app.wheelview.WheelView;
import com.zhibao.zhibaocare.R;

import java.util.Calendar;

/**
 * 滚轮日期/时间对话框：DATE_FLAG 选年月日，TIME_FLAG_1、TIME_FLAG_2 选时分。
 * 确定时回调 onModDateTime：year 为年滚轮的下标（实际年份减 START_YEAR），month 从 0 开始，day 从 1 开始。
 */
public class DateTimePickerView {

	public static final int DATE_FLAG = 0;
	public static final int TIME_FLAG_1 = 1;
	public static final int TIME_FLAG_2 = 2;

	public interface OnModDateTimeListener {
		public void onModDateTime(int year, int month, int day, int hour, int minute);
	}

	/**
	 * The year wheel spans 1900..2100, so its item index is the year minus 1900; for example, 2024
	 * sits at index 124.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private Context context;
	private OnModDateTimeListener onModDateTimeListener = null;
	private Dialog dialog;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hour;
	private WheelView wv_minute;

	/**
	 * @param echo 年、月(0 起)、日、时、分，-1 表示当前值
	 * @param flag DATE_FLAG 显示日期，其它显示时间
	 */
	public DateTimePickerView(Context context, String title, int[] echo, int flag) {
		this.context = context;
		init(title, echo, flag);
	}

	public void setOnModDateTimeListener(OnModDateTimeListener listener) {
		this.onModDateTimeListener = listener;
	}

	private void init(String title, int[] echo, int flag) {
		Calendar calendar = Calendar.getInstance();
		// Each slot of echo set to -1 falls back to the matching field of the current calendar;
		// echo must have at least five elements.
		int year = echo[0] == -1 ? calendar.get(Calendar.YEAR) : echo[0];
		int month = echo[1] == -1 ? calendar.get(Calendar.MONTH) : echo[1];
		int day = echo[2] == -1 ? calendar.get(Calendar.DAY_OF_MONTH) : echo[2];
		int hour = echo[3] == -1 ? calendar.get(Calendar.HOUR_OF_DAY) : echo[3];
		int minute = echo[4] == -1 ? calendar.get(Calendar.MINUTE) : echo[4];

		// Converts 22 dp to pixels, rounded to nearest; at density 2.0 this gives 44 px.
		int textSize = (int) (22 * context.getResources().getDisplayMetrics().density + 0.5f);

		View root = LayoutInflater.from(context).inflate(R.layout.w_date_time_picker_view, null);
		TextView tv_title = (TextView) root.findViewById(R.id.ui_dialog_title_tv);
		tv_title.setText(title);

		wv_year = initWheel(root, R.id.w_picker_year, START_YEAR, END_YEAR, context.getString(R.string.year), textSize);
		// The month wheel displays 1..12 but its item index runs 0..11, which matches Calendar's
		// zero-based month used for the current item below.
		wv_month = initWheel(root, R.id.w_picker_month, 1, 12, context.getString(R.string.month), textSize);
		// The day wheel's first range follows the echoed month; for example, February 2023 gives
		// 1..28.
		wv_day = initWheel(root, R.id.w_picker_day, 1, daysOfMonth(year, month), context.getString(R.string.day), textSize);
		wv_hour = initWheel(root, R.id.w_picker_hour, 0, 23, "时", textSize);
		wv_minute = initWheel(root, R.id.w_picker_minute, 0, 59, "分", textSize);
		wv_hour.setCyclic(true);
		wv_minute.setCyclic(true);

		// Positions are item indexes, not values: the year minus START_YEAR, and the day minus 1.
		// Hour and minute equal their own index because their wheels start at 0.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month);
		wv_day.setCurrentItem(day - 1);
		wv_hour.setCurrentItem(hour);
		wv_minute.setCurrentItem(minute);

		// 年、月变化时重新设置"日"的范围
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The day index is read before the adapter is swapped, then clamped to the new
				// month's last index. For example, day 31 (index 30) moving to April (30 days)
				// becomes index 29, which is day 30.
				int dayItem = wv_day.getCurrentItem();
				int days = daysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
				wv_day.setCurrentItem(Math.min(dayItem, days - 1));
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		boolean isDate = flag == DATE_FLAG;
		root.findViewById(R.id.w_picker_date_layout).setVisibility(isDate ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.w_picker_time_layout).setVisibility(isDate ? View.GONE : View.VISIBLE);

		dialog = new Dialog(context, com.zhibao.store.R.style.MyDialogTheme);
		// The content is as wide as the screen in pixels, and its height wraps the content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(root, params);

		Button cancelBtn = (Button) root.findViewById(R.id.ui_dialog_bottom_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button confirmBtn = (Button) root.findViewById(R.id.ui_dialog_bottom_confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onModDateTimeListener != null) {
					onModDateTimeListener.onModDateTime(wv_year.getCurrentItem(), wv_month.getCurrentItem(),
							wv_day.getCurrentItem() + 1, wv_hour.getCurrentItem(), wv_minute.getCurrentItem());
				}
				// Dismissal comes after the callback, so the listener runs while the dialog is
				// still showing.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Gives each wheel a numeric adapter over min..max inclusive and makes it non-cyclic; hour and
	 * minute are switched to cyclic afterwards. The pixel text size is written straight into the
	 * wheel's TEXT_SIZE field.
	 */
	private WheelView initWheel(View root, int id, int min, int max, String label, int textSize) {
		WheelView wheel = (WheelView) root.findViewById(id);
		wheel.setAdapter(new NumericWheelAdapter(min, max));
		wheel.setCyclic(false);
		wheel.setLabel(label);
		wheel.TEXT_SIZE = textSize;
		return wheel;
	}

	/**
	 * @param month 从 0 开始
	 */
	private static int daysOfMonth(int year, int month) {
		// clear() drops the current time fields, so only the year, the month and day 1 are set
		// before the month's maximum is asked for. For example, (2024, 1) is February 2024 and
		// yields 29.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void show() {
		dialog.show();
	}
}
