/*
 * Inflates a layout holding two NumberPickers and sets them up as a 24-hour hour wheel (0..23) and
 * a minute wheel (0..59) with two-digit text, starting at the current time. Values go in through
 * setTime and come out through getHour and getMinute. init passes the same styling to both wheels
 * and also paints the frame's own background.
 */
package com.cymevex.app.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zhibao.zhibaocare.R;

import java.util.Calendar;

/**
 * 时、分两个滚轮的时间选择器（24 小时制）
 */
public class TimePicker extends FrameLayout {

	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.w_picker_time, this, true);
		mHourPicker = (NumberPicker) findViewById(R.id.w_time_hour);
		mMinutePicker = (NumberPicker) findViewById(R.id.w_time_minute);

		// setMinValue(0) returns early because the default minimum is already 0; the range is
		// applied when setMaxValue rebuilds the wheel.
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		mHourPicker.setLabel("时");

		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		mMinutePicker.setLabel("分");

		Calendar calendar = Calendar.getInstance();
		// The time is seeded only after the ranges are set, because setValue clamps against the
		// current range.
		setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	/**
	 * 参数同 NumberPicker.init
	 */
	public void init(int solidColor, Drawable selectionDivider, int selectionDividerHeight,
			int selectionDividerDistance, int textSize, int textValueColor, int textItemColor) {
		mHourPicker.init(solidColor, selectionDivider, selectionDividerHeight, selectionDividerDistance, textSize,
				textValueColor, textItemColor);
		mMinutePicker.init(solidColor, selectionDivider, selectionDividerHeight, selectionDividerDistance, textSize,
				textValueColor, textItemColor);
		setBackgroundColor(solidColor);
	}

	public void setTime(int hour, int minute) {
		mHourPicker.setValue(hour);
		mMinutePicker.setValue(minute);
	}

	public int getHour() {
		return mHourPicker.getValue();
	}

	public int getMinute() {
		return mMinutePicker.getValue();
	}
}
