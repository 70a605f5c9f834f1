package com.iflytek.cloud.a;

import android.content.Context;

import com.iflytek.cloud.b.e.g;

/**
 * Ad manager: holds the current configuration (c_3), loaded from the stored one, and the running
 * update download (b, null when none runs).
 */
public class d_2 {
	private static final String a = "ad_config";

	volatile g b = null;

	f_2 c_3;

	private Context d;

	public d_2(Context context) {
		d = context.getApplicationContext();
		c_3 = new f_2();
		c_3.a(a_2.a(d).b(a, ""));
	}

	/**
	 * 保存当前的广告配置
	 */
	void c() {
		a_2.a(d).a(a, c_3.toString());
	}
}
