/*
 * Supplies a wheel with the integers from minValue to maxValue as strings, index 0 being minValue.
 */
package com.cymevex.app.adapter;

import com.cymevex.app.wheelview.WheelAdapter;

/**
 * 数字滚轮适配器：显示 minValue 到 maxValue（含）之间的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// With 1 and 12, this gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Indexes outside 0 to getItemsCount() - 1 return null instead of a number.
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// With -5 and 10, the larger absolute value 10 has two digits, and one more is added for
		// the minus sign, giving 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
