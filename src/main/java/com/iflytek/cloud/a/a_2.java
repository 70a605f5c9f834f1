package com.iflytek.cloud.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings of the ad module (times such as ad_last_update, and the saved configuration).
 */
public class a_2 {
	private static a_2 a = null;

	private SharedPreferences b;

	private a_2(Context context) {
		b = context.getApplicationContext().getSharedPreferences("com.iflytek.msc.ad", Context.MODE_PRIVATE);
	}

	public static synchronized a_2 a(Context context) {
		if (a == null) {
			a = new a_2(context);
		}
		return a;
	}

	public void a(String key, long value) {
		b.edit().putLong(key, value).commit();
	}

	public long b(String key, long def) {
		return b.getLong(key, def);
	}

	public void a(String key, String value) {
		b.edit().putString(key, value).commit();
	}

	public String b(String key, String def) {
		return b.getString(key, def);
	}
}
