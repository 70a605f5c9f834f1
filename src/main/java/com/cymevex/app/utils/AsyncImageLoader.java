package com.cymevex.app.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.cymevex.app.net.HttpClientUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads a picture from a URL on a background thread and hands it to the callback on the main
 * thread; pictures already loaded are kept (softly) and returned at once. Like every request of
 * the app, the URL goes through HttpClientUtil.serverUrl.
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the system clear pictures under memory pressure. A cleared entry counts
	 * as a miss and is loaded again.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The cached picture of imageUrl, or null; in that case the picture is loaded and passed to
	 * callback when it arrives (nothing is passed when it cannot be loaded).
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		// The cache is read by callers and written by loader threads, so every access holds its
		// lock.
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Each miss starts its own thread. Two calls for the same URL before it arrives both
		// download it.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// Failures are not cached, so the next call tries again. The callback is not
				// invoked.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// The callback always runs on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpClientUtil.serverUrl(url)).openConnection();
			// 10 s to connect and 15 s to read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any status other than 200 is treated as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}
}
