/*
 * Contract for pages that can show a short message and read the trimmed text of a text view.
 */
package com.cymevex.app.framework;

import android.widget.TextView;

/**
 * 页面公共接口：提示信息与取输入框文字
 */
public interface BaseATFace {

	void showMessage(String content);

	String getTrimText(TextView textView);
}
