/*
 * Wraps one private SharedPreferences file for the ad module behind a process-wide singleton.
 * getInstance builds it on the first call and returns that same object afterwards. Each put writes
 * through commit, so the value is on disk before the call returns, and each get reads the key with
 * the given fallback.
 */
package com.iflytek.cloud.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings of the ad module (times such as ad_last_update, and the saved configuration).
 */
public class AdSettings {
	private static AdSettings instance = null;

	private SharedPreferences preferences;

	private AdSettings(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("com.iflytek.msc.ad", Context.MODE_PRIVATE);
	}

	public static synchronized AdSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AdSettings(context);
		}
		return instance;
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long def) {
		return preferences.getLong(key, def);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}
}
