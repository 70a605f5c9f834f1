/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which cannot be had here. Only the
 * members the app calls. Plain stand-in: nothing is shared and nobody is signed in.
 */
package com.umeng.socialize.facebook.controller.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Shows text in a short toast.
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
