package com.iflytek.cloud.a;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the ad configuration: id, address of the ad content, display time in seconds and
 * an optional end time (ms, 0 = none). Error entries are kept as they came.
 */
public class AdEntry {
	private String id;

	private String url;

	private int time;

	private long end;

	private JSONObject json;

	/**
	 * Without checkValid only the raw JSON is kept: id and url stay null, so isValid is false, and
	 * toString returns the object as given.
	 */
	public AdEntry(JSONObject jo, boolean checkValid) {
		json = jo;
		if (checkValid) {
			id = jo.optString("id", "");
			url = jo.optString("url", "");
			time = jo.optInt("time", 0);
			end = jo.optLong("end", 0L);
		}
	}

	/**
	 * end is not written to the JSON, so a saved copy reads back with end 0.
	 */
	public AdEntry(String id, String url, int time) {
		this.id = id;
		this.url = url;
		this.time = time;
		end = 0L;
		json = new JSONObject();
		try {
			json.put("id", id);
			json.put("url", url);
			json.put("time", time);
		} catch (JSONException ex) {
		}
	}

	/**
	 * 广告是否有效: 有id和地址且未过期
	 */
	public boolean isValid() {
		// end is in milliseconds like currentTimeMillis; 0 means no end.
		return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(url) && time >= 0
				&& (end == 0L || end > System.currentTimeMillis());
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
