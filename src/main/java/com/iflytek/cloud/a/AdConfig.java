/*
 * Holds an ad configuration parsed from a JSON string with the keys "ver", "lang", "ad" and "err",
 * and serializes it back to that layout in toString. parse replaces both entry lists under lock,
 * and getRandomAd reads them under the same lock. Staleness is tracked through the
 * "ad_last_update" timestamp in AdSettings: isOutOfDate compares it with the clock, and
 * getRandomAd zeroes it when the stored language does not match.
 */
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
 * Ad configuration holding version, language, ad list and error list; lists are swapped under lock.
 */
public class AdConfig {
	private String version;

	private String language;

	private Vector<AdEntry> adList = null;

	private Vector<AdEntry> errList = null;

	/**
	 * Guards the list replacement in parse and the list read in getRandomAd.
	 */
	private Object lock;

	public AdConfig() {
		version = "-1";

		language = "zh_CN";

		adList = null;

		errList = null;

		lock = new Object();

		adList = new Vector<AdEntry>();
		errList = new Vector<AdEntry>();
	}

	private JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("ver", version);
			json.put("lang", language);
			json.put("ad", toJsonArray(adList));
			json.put("err", toJsonArray(errList));
		} catch (JSONException ex) {
			
		}
		return json;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * 将Json数组中的AD数据和Err数据解析为Vector
	 * 
	 * @param ja
	 *            -Ad配置文件解析(ad)/err
	 * @return adList/errList
	 */
	public Vector<AdEntry> parseList(JSONArray ja, boolean checkValid) {

		Vector<AdEntry> list = new Vector<AdEntry>();

		// Any failure ends the loop but keeps the entries parsed so far.
		try {
			for (int i = 0; i < ja.length(); ++i) {
				// Each element is read as a string and parsed again as a JSON object, which
				// matches toJsonArray storing entries as strings.
				JSONObject jb = new JSONObject(ja.getString(i));

				AdEntry ad = new AdEntry(jb, checkValid);

				// With checkValid, entries that fail isValid are dropped; the err list is parsed
				// without the check, so all its entries are kept.
				if (!checkValid || ad.isValid())
					list.add(ad);
			}
		} catch (Exception ex) {
		}

		return list;
	}

	public JSONArray toJsonArray(Vector<AdEntry> list) {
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
	public void removeAd(AdEntry ad) {
		adList.remove(ad);
	}

	/**
	 * 解析Ad配置文件
	 * 
	 * @param adString
	 *            -Ad配置文件
	 */
	public void parse(String adString) {
		if (!TextUtils.isEmpty(adString)) {
			try {
				JSONObject jo = new JSONObject(adString);
				// getString throws when a key is missing; the exception is swallowed and the lists
				// stay as they were, though version may already hold the new value.
				version = jo.getString("ver");// "ver"
				language = jo.getString("lang");// "lang"
				synchronized (this.lock) {
					// A missing "ad" or "err" key keeps the current list.
					if (jo.has("ad"))
						adList = parseList(jo.getJSONArray("ad"), true);// "ad"
					if (jo.has("err"))
						errList = parseList(jo.getJSONArray("err"), false);// "err"
				}

			} catch (JSONException ex) {
			}
		}
	}

	public boolean isOutOfDate(Context context) {
		long currentTimstamp = System.currentTimeMillis();
		long lastUpdate = AdSettings.getInstance(context).getLong("ad_last_update", 0L);
		// Integer division truncates to whole seconds. A stored 0 makes the difference huge, so
		// the config counts as stale. For example, 86,400,999 ms elapsed gives 86,400 s, which is
		// not over one day, so the result is false.
		long outOfDate = (currentTimstamp - lastUpdate) / 1000; // 秒

		if (outOfDate > 24 * 60 * 60) { // 1 天
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 随机获取一条广告
	 */
	public AdEntry getRandomAd(Context context) {
		// 语言不匹配时重置更新时间
		synchronized (lock) {
			if (!Resource.matchLanguage(language)) {
				// Zeroing the time makes isOutOfDate(Context) report the config as stale, forcing a reload
				// in the current language.
				AdSettings.getInstance(context).putLong("ad_last_update", 0L);
			} else {
				// An empty list falls through to the placeholder entry below.
				int n = adList.size();
				if (n > 0)
					return adList.get(b.a(0, n));
			}
		}
		// 不显示广告
		return new AdEntry("", null, -1);
	}

	@Override
	public String toString() {
		JSONObject ja = toJson();

		return ja.toString();
	}
}
