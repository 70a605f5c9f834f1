/*
 * Handles the download result for the ad configuration: a returned payload is decoded as UTF-8
 * text, parsed into the manager's config and saved, and both the error callback and the result
 * callback clear manager.loader.
 */
package com.iflytek.cloud.a;

import android.content.Context;

import com.iflytek.cloud.b.e.c;
import com.iflytek.cloud.b.e.g;

import org.apache.http.util.EncodingUtils;

/**
 * Download callback for the ad configuration; clearing the manager's loader marks the update as no longer running.
 */
final class AdConfigDownloadListener implements g.a {
	final AdManager manager;
	final Context context;
	AdConfigDownloadListener(AdManager owner, Context context){
		this.manager = owner;
		this.context = context;
	}
	
	@Override
	public void a(byte[] data) {
		
	}

	@Override
	public void a(Exception e) {
		if (e != null)
			e.printStackTrace();
		manager.loader = null;
	}

	@Override
	public void a(g loader, byte[] data) {
		if (data != null) {
			try {
				// 将数据解压
				byte[] unZippedData = c.b(data);

				String adString = EncodingUtils.getString(unZippedData, "utf-8");
				// 判断数据是否合法, 如配置文件为空
				if (!g.a(adString)) {
					manager.config.parse(adString);
					manager.saveConfig();
				}

				// The timestamp is stored whenever the steps above do not throw, even if the
				// string was rejected, so isOutOfDate then stays false for a day; an exception
				// earlier skips it.
				long currentTimstamp = System.currentTimeMillis();
				AdSettings.getInstance(context).putLong("ad_last_update", currentTimstamp);// 更新上次更新的时间戳
			} catch (Exception ignore) {
			}
		}
		manager.loader = null;// 更新完毕
	}
}
