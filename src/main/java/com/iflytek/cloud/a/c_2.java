package com.iflytek.cloud.a;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the ad configuration: id, address of the ad content, display time in seconds and
 * an optional end time (ms, 0 = none). Error entries are kept as they came.
 */
public class c_2 {
	private String a;

	private String b;

	private int c;

	private long e;

	private JSONObject f;

	public c_2(JSONObject jo, boolean checkValid) {
		f = jo;
		if (checkValid) {
			a = jo.optString("id", "");
			b = jo.optString("url", "");
			c = jo.optInt("time", 0);
			e = jo.optLong("end", 0L);
		}
	}

	public c_2(String id, String url, int time) {
		a = id;
		b = url;
		c = time;
		e = 0L;
		f = new JSONObject();
		try {
			f.put("id", id);
			f.put("url", url);
			f.put("time", time);
		} catch (JSONException ex) {
		}
	}

	/**
	 * 广告是否有效: 有id和地址且未过期
	 */
	public boolean d() {
		return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(b) && c >= 0
				&& (e == 0L || e > System.currentTimeMillis());
	}

	@Override
	public String toString() {
		return f.toString();
	}
}
