package com.iflytek.cloud.a;

import android.content.Context;

import com.iflytek.cloud.b.e.g;

/**
 * Ad manager: holds the current configuration (config), loaded from the stored one, and the running
 * update download (loader, null when none runs).
 */
public class AdManager {
	private static final String KEY_AD_CONFIG = "ad_config";

	volatile g loader = null;

	AdConfig config;

	private Context context;

	public AdManager(Context context) {
		// The application context is kept, so the manager never holds an Activity.
		this.context = context.getApplicationContext();
		config = new AdConfig();
		// An empty stored string leaves the defaults: version "-1" and empty lists.
		config.parse(AdSettings.getInstance(this.context).getString(KEY_AD_CONFIG, ""));
	}

	/**
	 * 保存当前的广告配置
	 */
	void saveConfig() {
		AdSettings.getInstance(context).putString(KEY_AD_CONFIG, config.toString());
	}
}
