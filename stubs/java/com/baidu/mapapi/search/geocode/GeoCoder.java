/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which cannot be had here. Only
 * the members the app calls. Plain stand-in: a reverse geocode answers, on the main thread, an
 * address text made from the coordinates.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeoCoder {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers the point's address ("纬度 …，经度 …") to the listener on the main thread; false
	 * when the option has no point.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		result.address = String.format(Locale.US, "纬度 %.6f，经度 %.6f", option.location.latitude,
				option.location.longitude);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
