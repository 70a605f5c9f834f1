/*
 * Wraps a PopupWindow for subclasses. setContentView stores the root view and puts it in the
 * window; preShow sets size, focus and outside-touch handling; the subclass then shows mWindow
 * itself. A touch interceptor set in the constructor dismisses the window on ACTION_OUTSIDE.
 */
package com.cymevex.app.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：子类 setContentView 设置内容，preShow 设定大小后用 mWindow 显示。
 * 点击窗口外部时关闭。
 */
public class PopupWindows {

	protected PopupWindow mWindow;
	protected View mRootView;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE reaches this interceptor only once outside touches are enabled,
				// which preShow does. Returning true consumes the touch.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 显示前调用：设置大小、可点击外部关闭
	 */
	protected void preShow(int width, int height) {
		// 有背景时点击外部和返回键才能关闭窗口
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// Re-applies the last view given to setContentView, so that call must come before preShow.
		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
