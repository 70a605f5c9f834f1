/*
 * Builds a titleless dialog with a transparent background from one layout and serves both
 * variants. The two-text constructor wires both buttons. The one-button constructor passes a null
 * right text, so init hides the right button and its divider. Each click first dismisses the
 * dialog, then runs the listener bound to the pressed side.
 */
package com.cymevex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zhibao.zhibaocare.R;

/**
 * 提示对话框：一段文字与一个或两个按钮，按钮点击后执行对应动作并关闭
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	public interface OnUnbindDialogListener {
		void execute();
	}

	private OnUnbindDialogListener mLeftListener;
	private OnUnbindDialogListener mRightListener;

	/**
	 * 两个按钮：leftText 对应 leftListener，rightText 对应 rightListener
	 */
	public MyDialog(Context context, String message, String leftText, String rightText,
			OnUnbindDialogListener leftListener, OnUnbindDialogListener rightListener) {
		super(context);
		mLeftListener = leftListener;
		mRightListener = rightListener;
		init(message, leftText, rightText);
	}

	/**
	 * 一个按钮
	 */
	public MyDialog(Context context, String message, String buttonText,
			OnUnbindDialogListener listener, int buttonCount) {
		super(context);
		mLeftListener = listener;
		init(message, buttonText, null);
	}

	private void init(String message, String leftText, String rightText) {
		// This must come before setContentView, or the platform throws once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.core_my_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.core_dialog_message)).setText(message);
		Button left = (Button) findViewById(R.id.core_dialog_left_btn);
		Button right = (Button) findViewById(R.id.core_dialog_right_btn);
		left.setText(leftText);
		left.setOnClickListener(this);
		if (rightText == null) {
			right.setVisibility(View.GONE);
			findViewById(R.id.core_dialog_btn_divider).setVisibility(View.GONE);
		} else {
			right.setText(rightText);
			right.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the listener runs, so anything the listener opens appears while
		// this dialog is already closing.
		dismiss();
		// Any click other than the left button is handled as the right one; in the one-button
		// variant the right listener is null, so nothing runs.
		if (v.getId() == R.id.core_dialog_left_btn) {
			if (mLeftListener != null) {
				mLeftListener.execute();
			}
		} else if (mRightListener != null) {
			mRightListener.execute();
		}
	}
}
