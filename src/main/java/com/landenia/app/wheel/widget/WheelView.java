/*
 * Subclass that only forwards each of its three constructors to the wheel view it extends, so that
 * code and layouts can refer to it under this package.
 */
package com.landenia.app.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本包监听器所指的滚轮视图，即 com.cymevex.app.wheelview.WheelView。
 */
public class WheelView extends com.cymevex.app.wheelview.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
