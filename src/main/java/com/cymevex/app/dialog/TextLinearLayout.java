/*
 * Builds a clickable horizontal row in code: an icon ImageView sized to its drawable, then a 16 sp
 * dark-grey TextView, both centred vertically.
 */
package com.cymevex.app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一行可点击的文字：左边图标，右边文字。
 */
public class TextLinearLayout extends LinearLayout {
	private ImageView mLeftImg;
	private TextView mContentView;

	public TextLinearLayout(Context context) {
		this(context, null);
	}

	public TextLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The row takes presses itself, so a click listener set on the layout fires for taps
		// anywhere in the row.
		setClickable(true);
		float density = context.getResources().getDisplayMetrics().density;
		// 10 dp converted to pixels and truncated, reused as the side padding and as the gap
		// between the icon and the text.
		int padding = (int) (10 * density);
		setPadding(padding, 0, padding, 0);

		mLeftImg = new ImageView(context);
		addView(mLeftImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mContentView = new TextView(context);
		mContentView.setTextSize(16);
		mContentView.setTextColor(0xFF333333);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = padding;
		addView(mContentView, params);
	}

	public void setLeftImg(int resId) {
		mLeftImg.setImageResource(resId);
	}

	public void setContent(String content) {
		mContentView.setText(content);
	}
}
