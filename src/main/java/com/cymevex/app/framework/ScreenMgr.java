/*
 * Static helpers that read the display metrics on every call, unlike GlobalInit, which caches
 * them. The values therefore match the current orientation. getScreenSize returns the height
 * first.
 */
package com.cymevex.app.framework;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class ScreenMgr {

	/**
	 * @return {高, 宽}（像素）
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 2dp at density 2.75 gives 5.5 + 0.5 = 6.
		return (int) (dpValue * scale + 0.5f);
	}
}
