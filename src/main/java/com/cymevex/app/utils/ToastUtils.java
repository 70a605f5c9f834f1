/*
 * Shows a short toast from either a string resource id or literal text, creating a new toast on
 * each call.
 */
package com.cymevex.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showTip(Context context, int restId) {
		Toast.makeText(context, restId, Toast.LENGTH_SHORT).show();
	}

	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
}
