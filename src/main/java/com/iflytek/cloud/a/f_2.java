package com.iflytek.cloud.a;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.b.e.b;
import com.iflytek.cloud.resource.Resource;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad configuration holding version, language, ad list and error list; lists are swapped under e.
 */
public class f_2 {
	private String a;

	private String b_3;

	private Vector<c_2> c = null;

	private Vector<c_2> d = null;

	private Object e;

	public f_2() {
		// "-1" is the version before any config has been parsed.
		a = "-1";

		b_3 = "zh_CN";

		c = null;

		d = null;

		e = new Object();

		c = new Vector<c_2>();
		d = new Vector<c_2>();
	}

	private JSONObject b() {
		JSONObject json = new JSONObject();
		try {
			json.put("ver", a);
			json.put("lang", b_3);
			json.put("ad", a(c));
			json.put("err", a(d));
		} catch (JSONException ex) {
			
		}
		return json;
	}

	public String a() {
		return a;
	}

	/**
	 * 将Json数组中的AD数据和Err数据解析为Vector
	 * 
	 * @param ja
	 *            -Ad配置文件解析(ad)/err
	 * @return adList/errList
	 */
	public Vector<c_2> a(JSONArray ja, boolean checkValid) {

		Vector<c_2> list = new Vector<c_2>();

		try {
			for (int i = 0; i < ja.length(); ++i) {
				JSONObject jb = new JSONObject(ja.getString(i));

				c_2 ad = new c_2(jb, checkValid);

				if (!checkValid || ad.d())
					list.add(ad);
			}
		} catch (Exception ex) {
		}

		return list;
	}

	public JSONArray a(Vector<c_2> list) {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < list.size(); ++i) {
			ja.put(list.get(i).toString());
		}
		return ja;
	}

	/**
	 * 删除广告
	 * 
	 * @param ad
	 *            -删除对象
	 */
	public void a(c_2 ad) {
		c.remove(ad);
	}

	/**
	 * 解析Ad配置文件
	 * 
	 * @param adString
	 *            -Ad配置文件
	 */
	public void a(String adString) {
		if (!TextUtils.isEmpty(adString)) {
			try {
				JSONObject jo = new JSONObject(adString);
				// A missing "ver" or "lang" aborts the whole parse and leaves the lists unchanged.
				a = jo.getString("ver");// "ver"
				b_3 = jo.getString("lang");// "lang"
				synchronized (this.e) {
					if (jo.has("ad"))
						c = a(jo.getJSONArray("ad"), true);// "ad"
					if (jo.has("err"))
						d = a(jo.getJSONArray("err"), false);// "err"
				}

			} catch (JSONException ex) {
			}
		}
	}

	public boolean a(Context context) {
		long currentTimstamp = System.currentTimeMillis();
		long lastUpdate = a_2.a(context).b("ad_last_update", 0L);
		// Elapsed seconds since the last update; with no stored time it counts from 0, so the
		// first check is always due.
		long outOfDate = (currentTimstamp - lastUpdate) / 1000; // 秒

		// 24 * 60 * 60 = 86400 seconds, one day.
		if (outOfDate > 24 * 60 * 60) { // 1 天
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 随机获取一条广告
	 */
	public c_2 b(Context context) {
		// 语言不匹配时重置更新时间
		synchronized (e) {
			if (!Resource.matchLanguage(b_3)) {
				// Zeroing the time makes a(Context) report the config as stale, forcing a reload
				// in the current language.
				a_2.a(context).a("ad_last_update", 0L);
			} else {
				int n = c.size();
				// b.a(0, n) picks the index of the ad to show.
				if (n > 0)
					return c.get(b.a(0, n));
			}
		}
		// 不显示广告
		return new c_2("", null, -1);
	}

	@Override
	public String toString() {
		JSONObject ja = b();

		return ja.toString();
	}
}
