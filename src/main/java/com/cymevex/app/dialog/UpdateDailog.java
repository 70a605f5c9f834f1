/*
 * Shows update notes in a titleless dialog with a transparent window and two buttons that both
 * dismiss it; only the confirm button calls the listener's executeDownload.
 */
package com.cymevex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zhibao.zhibaocare.R;

/**
 * 新版本提示：显示更新内容，"立即更新"执行下载，"以后再说"关闭
 */
public class UpdateDailog extends Dialog implements View.OnClickListener {

	public interface OnCustomDialogListener {
		void executeDownload();
	}

	private OnCustomDialogListener mListener;

	public UpdateDailog(Context context, String content, OnCustomDialogListener listener) {
		super(context);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a3_update_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.a3_update_content)).setText(content);
		findViewById(R.id.a3_update_ok).setOnClickListener(this);
		findViewById(R.id.a3_update_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissal runs before the download callback, and a null listener just closes the dialog.
		dismiss();
		if (v.getId() == R.id.a3_update_ok && mListener != null) {
			mListener.executeDownload();
		}
	}
}
