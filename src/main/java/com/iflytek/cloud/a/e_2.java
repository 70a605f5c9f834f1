package com.iflytek.cloud.a;

import android.content.Context;

import com.iflytek.cloud.b.e.c;
import com.iflytek.cloud.b.e.g;

import org.apache.http.util.EncodingUtils;

/**
 * Download callback for the ad configuration; clearing b.b marks the update as no longer running.
 */
final class e_2 implements g.a {
	final d_2 b;
	final Context a;
	e_2(d_2 owner, Context context){
		this.b = owner;
		this.a = context;
	}
	
	@Override
	public void a(byte[] data) {
		
	}

	@Override
	public void a(Exception e) {
		if (e != null)
			e.printStackTrace();
		// Reset even on failure so a later update can start.
		b.b = null;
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
					b.c_3.a(adString);
					b.c();
				}

				long currentTimstamp = System.currentTimeMillis();
				// Set even for an empty config, which delays the next check by a day.
				a_2.a(a).a("ad_last_update", currentTimstamp);// 更新上次更新的时间戳
			} catch (Exception ignore) {
			}
		}
		// Cleared on both success and null data.
		b.b = null;// 更新完毕
	}
}
