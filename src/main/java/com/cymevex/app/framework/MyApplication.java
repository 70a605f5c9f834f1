/*
 * Process-wide application object. onCreate stores the static instance, initialises push, writes
 * the entry-page preferences and registers a receiver that clears the photo cache. It also owns
 * the single Volley request queue, created on first use, which HttpClientUtil reaches through
 * getInstance. Two static lists hold data passed between screens.
 */
package com.cymevex.app.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cymevex.app.data.PhotoBean;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.utils.PreferenceUtil;
import com.landenia.side.utils.PushUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：推送、地图初始化，全局 Volley 请求队列
 */
public class MyApplication extends Application {

	/**
	 * Used as the request tag when the caller gives none.
	 */
	public static final String TAG = MyApplication.class.getSimpleName();

	private static MyApplication instance;

	private RequestQueue mRequestQueue;

	/** 结算的商品 */
	public static List<ShopGoodsData> intentList = new ArrayList<ShopGoodsData>();

	/** 照片墙缓存 */
	public static ArrayList<PhotoBean> photoList = new ArrayList<PhotoBean>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance works for the code that follows and for everything that runs
		// after onCreate.
		instance = this;
		PushUtils.getInstance(this);
		// 商店页面要求登录时打开的入口页（entryPageName/entryClassName）
		PreferenceUtil.setStringValue(this, "entryPageName", getPackageName());
		PreferenceUtil.setStringValue(this, "entryClassName", "com.cymevex.app.ui.activity.EnterActivity");
		// 切换默认老人时清空照片墙缓存，照片墙未打开时也要清空
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver is registered without a handler, so this clear runs on the main
				// thread.
				photoList.clear();
			}
		}, new IntentFilter("com.clear.photo.action"));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Uses the application context so the queue holds no activity. Because the method is
			// synchronized, concurrent first calls still build only one queue.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * 加入请求队列，tag 为空时用默认 tag "MyApplication"
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// For example, a null or "" tag becomes "MyApplication".
		req.setTag(tag == null || tag.length() == 0 ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * 取消该 tag 下所有未完成的请求
	 */
	public void cancelPendingRequests(Object tag) {
		// If no queue exists yet, no request can be pending, and the queue is not created just to
		// cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 if the app's own package cannot be found.
			return 0;
		}
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}
}
