/*
 * Gates actions on login state: isCanJump reads the is_login preference and, when the user is not
 * logged in, opens the entry screen and returns true; when logged in it launches nothing and
 * returns false.
 */
package com.landenia.side.jump.util;

import android.content.Context;
import android.content.Intent;

import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.utils.PreferenceUtil;

public class WhetherJumpUtil {

	public static boolean isCanJump(Context context) {
		boolean is_login = PreferenceUtil.getBooleanValue(context, "is_login");
		if (!is_login) {
			startActivityParam(context, EnterActivity.class, "isFinish");
			return true;
		} else {
			return false;
		}
	}

	public static void startActivityParam(Context contex, Class<?> clazz, String isFinish) {
		Intent intent = new Intent(contex, clazz);
		intent.putExtra("isJumptoMain", false);
		// CLEAR_TOP with SINGLE_TOP reuses an instance of the target already on the stack and
		// removes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contex.startActivity(intent);
	}
}
