/*
 * Shows a titleless loading dialog with a transparent window background and a message from the
 * caller. Only touches outside it are kept from closing it, so the back key can still cancel it.
 */
package com.cymevex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zhibao.zhibaocare.R;

/**
 * 加载中对话框：转圈与一行提示文字
 */
public class ProgressDialogView extends Dialog {

	public ProgressDialogView(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.core_progress_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.core_progress_message)).setText(message);
	}
}
