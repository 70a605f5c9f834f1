/*
 * Lays out a fixed-size 16 sp title followed by a borderless single-line EditText that takes all
 * the remaining width. Both views are built in code rather than inflated.
 */
package com.cymevex.app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带标题的一行输入框：左边标题，右边输入框。
 */
public class EditLinearLayout extends LinearLayout {
	private TextView mTitleView;
	private EditText mInputView;

	public EditLinearLayout(Context context) {
		this(context, null);
	}

	public EditLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// 10 dp converted to pixels and truncated, used both as the side padding and as the gap
		// before the input; at density 3.0 this is 30 px.
		int padding = (int) (10 * density);
		setPadding(padding, 0, padding, 0);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(16);
		mTitleView.setTextColor(0xFF333333);
		addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mInputView = new EditText(context);
		mInputView.setTextSize(16);
		mInputView.setSingleLine(true);
		mInputView.setBackgroundDrawable(null);
		// Zero width with weight 1 lets the input fill whatever space the title leaves.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		params.leftMargin = padding;
		addView(mInputView, params);
	}

	public EditText getInputView() {
		return mInputView;
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setInputType(int type) {
		mInputView.setInputType(type);
	}
}
