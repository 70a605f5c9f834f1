/*
 * Turns WheelView into a bounded integer picker. A private adapter maps wheel item index i to the
 * value mMinValue + i and renders it through displayed strings, a Formatter, or plain digits. The
 * range setters keep min ≤ max and the value inside them, then rebuild the wheel through
 * updateRange. mSettingValue is raised around every code-driven setCurrentItem, so the single
 * changing listener installed in initPicker ignores those moves; only user scrolls update mValue
 * and reach OnValueChangeListener.
 */
package com.cymevex.app.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.cymevex.app.wheelview.OnWheelChangedListener;
import com.cymevex.app.wheelview.WheelAdapter;
import com.cymevex.app.wheelview.WheelView;

import java.util.Locale;

/**
 * 数字选择器：在 [minValue, maxValue] 中滚动选值，可带单位标签、格式化或替换显示文字。
 * 只有用户滚动改变值时才回调 OnValueChangeListener，setValue 等代码设置不回调。
 */
public class NumberPicker extends WheelView {

	/**
	 * 值变化监听
	 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * 值的显示格式
	 */
	public interface Formatter {
		String format(int value);
	}

	/** 两位数字格式，如 01 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			// Locale.US keeps ASCII digits whatever the device locale; 7 becomes "07".
			return String.format(Locale.US, "%02d", value);
		}
	};

	/**
	 * All three start at 0, so a fresh picker holds the single value 0 until a range is set.
	 */
	private int mMinValue = 0;
	private int mMaxValue = 0;
	private int mValue = 0;
	private String[] mDisplayedValues;
	private Formatter mFormatter;
	private OnValueChangeListener mOnValueChangeListener;
	/**
	 * True while code moves the wheel; the changing listener returns early while it is set.
	 */
	private boolean mSettingValue = false;

	private final WheelAdapter mAdapter = new WheelAdapter() {
		@Override
		public int getItemsCount() {
			// This is an inclusive count: a range of 0..59 gives 60 items.
			return mMaxValue - mMinValue + 1;
		}

		@Override
		public String getItem(int index) {
			// A displayed-values array shorter than the range only covers the first entries; later
			// indexes fall back to the formatted number.
			if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
				return mDisplayedValues[index];
			}
			int value = mMinValue + index;
			return mFormatter != null ? mFormatter.format(value) : String.valueOf(value);
		}

		@Override
		public int getMaximumLength() {
			// Scans every item to find the widest text, so the cost grows with the size of the
			// range.
			int max = 0;
			for (int i = 0; i < getItemsCount(); i++) {
				max = Math.max(max, getItem(i).length());
			}
			return max;
		}
	};

	public NumberPicker(Context context) {
		super(context);
		initPicker();
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPicker();
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPicker();
	}

	private void initPicker() {
		// Three rows are visible; updateRange compares the item count with this number to decide
		// on cyclic scrolling.
		visibleItems = 3;
		setAdapter(mAdapter);
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (mSettingValue) {
					return;
				}
				int oldVal = mValue;
				// newValue is the wheel index, so the minimum is added to it; for example, min 10
				// and index 3 give 13.
				mValue = mMinValue + newValue;
				if (mOnValueChangeListener != null) {
					mOnValueChangeListener.onValueChange(NumberPicker.this, oldVal, mValue);
				}
			}
		});
	}

	/**
	 * 
	 * @param solidColor
	 *            背景色
	 * @param selectionDivider
	 *            上下两条分割线
	 * @param selectionDividerHeight
	 *            线的高度，-1 为默认
	 * @param selectionDividerDistance
	 *            线的间距，-1 为一项的高度
	 * @param textSize
	 *            文字大小（sp）
	 * @param textValueColor
	 *            选中文字颜色
	 * @param textItemColor
	 *            其它项文字颜色
	 */
	public void init(int solidColor, Drawable selectionDivider, int selectionDividerHeight,
			int selectionDividerDistance, int textSize, int textValueColor, int textItemColor) {
		// textSize is in sp and scaledDensity converts it, rounded to nearest; for example, 18 sp
		// at 1.5 gives 27 px.
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		setWheelStyle(selectionDivider, selectionDividerHeight, selectionDividerDistance,
				(int) (textSize * scaledDensity + 0.5f), textValueColor, textItemColor);
		setBackgroundColor(solidColor);
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		requestLayout();
		invalidate();
	}

	/**
	 * 替换显示的文字，下标为 value - minValue；null 恢复为数字
	 */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		requestLayout();
		invalidate();
	}

	public void setMinValue(int minValue) {
		// Setting the same minimum returns early without updateRange, so the wheel is left
		// untouched.
		if (minValue == mMinValue) {
			return;
		}
		mMinValue = minValue;
		// Raising min past max pulls max up to it. So setMinValue(10) followed by setMaxValue(5)
		// ends with the range 5..5 and the value 5.
		if (mMaxValue < mMinValue) {
			mMaxValue = mMinValue;
		}
		if (mValue < mMinValue) {
			mValue = mMinValue;
		}
		updateRange();
	}

	public void setMaxValue(int maxValue) {
		if (maxValue == mMaxValue) {
			return;
		}
		mMaxValue = maxValue;
		if (mMinValue > mMaxValue) {
			mMinValue = mMaxValue;
		}
		if (mValue > mMaxValue) {
			mValue = mMaxValue;
		}
		updateRange();
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * 设置当前值（超出范围取边界值），不回调监听
	 */
	public void setValue(int value) {
		// Clamps the value into the range; for example, 75 with a range of 0..59 becomes 59.
		mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
		// The flag brackets the wheel move so the changing listener skips it and no callback
		// fires.
		mSettingValue = true;
		setCurrentItem(mValue - mMinValue);
		mSettingValue = false;
	}

	private void updateRange() {
		// 条目多于可见数时循环滚动
		setCyclic(mMaxValue - mMinValue + 1 > visibleItems);
		mSettingValue = true;
		// The adapter is set again after its range changed, and the wheel moves to the index of
		// the clamped value. Both happen under the flag, so neither reaches the listener.
		setAdapter(mAdapter);
		setCurrentItem(mValue - mMinValue);
		mSettingValue = false;
	}
}
