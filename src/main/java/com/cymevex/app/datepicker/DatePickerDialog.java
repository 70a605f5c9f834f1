/*
 * Wraps a DatePicker in a Dialog with a title, Cancel and Confirm buttons and a solar/lunar radio
 * group. The whole view is built in the constructor, so the setters act on the same picker before
 * or after show(). The radio group drives switchCalendar, which forwards the chosen mode to
 * DatePicker.switchLunarSolar. Confirm passes the picker's year, zero-based month and day to the
 * registered OnModDateListener and then dismisses; in lunar mode these are lunar values.
 */
package com.cymevex.app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymevex.app.framework.ScreenMgr;
import com.zhibao.zhibaocare.R;

import java.util.Calendar;

public class DatePickerDialog implements RadioGroup.OnCheckedChangeListener {

	public interface OnModDateListener {
		/**
		 * Values come from the DatePicker getters: the month is zero-based, and the date is lunar
		 * or solar according to the current mode.
		 */
		public void onModDate(int year, int month, int day);
	}

	private Context mContext;

	private DatePicker datePicker;

	private OnModDateListener onModDateListener = null;
	private Dialog datePickerDialog;

	private TextView tv_title;

	private RadioGroup calendarRG;

	public DatePickerDialog(Context context, String title) {
		mContext = context;
		init(title);
	}

	public void setOnModDateListener(OnModDateListener listener) {
		onModDateListener = listener;
	}

	@SuppressWarnings("deprecation")
	private void init(String title) {
		View root = LayoutInflater.from(mContext).inflate(R.layout.picker_date_dialog, null);

		datePicker = (DatePicker) root.findViewById(R.id.date_picker);
		// Sets white backgrounds, blue dividers and blue selected text, size 20, and black for the
		// other items.
		datePicker.init(mContext.getResources().getColor(android.R.color.white), new ColorDrawable(
				Color.parseColor("#2688ED")), -1, -1, 20, Color.parseColor("#2688ED"), Color.BLACK);

		tv_title = (TextView) root.findViewById(R.id.ui_dialog_title_tv);
		tv_title.setText(title);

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
				// With no listener set, Confirm only dismisses the dialog.
				if (onModDateListener != null) {
					onModDateListener.onModDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay());
				}

				datePickerDialog.dismiss();
			}
		});

		calendarRG = (RadioGroup) root.findViewById(R.id.calendar_group);
		calendarRG.setOnCheckedChangeListener(this);

		datePickerDialog = new Dialog(mContext, com.zhibao.store.R.style.MyDialogTheme);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenMgr.getScreenSize(mContext)[1],
				LinearLayout.LayoutParams.WRAP_CONTENT);
		datePickerDialog.setContentView(root, params);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than solar_rb selects lunar mode.
		if (checkedId == R.id.solar_rb) {// 请求阳历
			switchCalendar(false);
		} else {
			switchCalendar(true);
		}
	}

	public void show() {
		datePickerDialog.show();
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setCalendar(Calendar calendar) {
		datePicker.setCalendar(calendar);
	}

	public void setDate(int year, int month, int day) {
		datePicker.setDate(year, month, day);
	}

	public void showLunarSolarBox() {
		calendarRG.setVisibility(View.VISIBLE);
		// RadioGroup.check does not notify the listener when solar_rb is already checked, so solar
		// mode is also forced directly. A repeated switch to solar returns early in DatePicker.
		calendarRG.check(R.id.solar_rb);
		switchCalendar(false);
	}

	public void hideLunarSolarBox() {
		// Hiding the group leaves the picker in whatever mode it was in.
		calendarRG.setVisibility(View.GONE);
	}

	/**
	 * 切换阳历，阴历
	 * 
	 * @param flag
	 *            true 显示阴历，false 显示阳历
	 */
	public void switchCalendar(boolean flag) {
		// Both branches make the same call with the flag.
		if (flag) {// 显示阴历
			datePicker.switchLunarSolar(flag);
		} else {// 显示阳历
			datePicker.switchLunarSolar(flag);
		}
	}

}
