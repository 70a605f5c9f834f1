/*
 * Central network helper. Every request goes into MyApplication's single Volley queue under a
 * caller tag, after its URL passes through serverUrl. Form posts decode the reply as UTF-8 when no
 * charset is given, and they cache it under the URL as written. Multipart uploads skip the cache
 * and get twice the timeout. Images are first looked up in an in-memory LRU cache keyed by the URL
 * as written. Every request made here allows zero retries.
 */
package com.cymevex.app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.belmenex.shopwall.utils.ShopWallHttpUtil;
import com.cymevex.app.framework.MyApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：Volley 表单 POST、multipart 上传、图片加载。
 * 所有地址都经 {@link #serverUrl(String)}：系统属性 yun.server 有值时换成该服务器（保留路径）。
 */
public class HttpClientUtil {

	/** tag 为空时请求归入此 tag，可用 MyApplication.cancelPendingRequests("MyApplication") 取消 */
	public static final String DEFAULT_TAG = MyApplication.class.getSimpleName();

	/**
	 * 15 seconds per attempt for form posts. Uploads use twice this, 30 seconds.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Caps the cache at one eighth of the maximum heap, counted in bytes. For example, a 64 MB
	 * heap allows 8388608 bytes of bitmaps.
	 */
	private static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row bytes times height is the size of the pixel buffer. For example, a 100×100
			// RGB_565 bitmap takes 200 × 100 = 20000 bytes.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * 系统属性 yun.server（如 http://127.0.0.1:8080）有值时，把 http(s) 地址的 scheme://host:port
	 * 换成它，路径与参数不变；未设置时原样返回。
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("yun.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		String lower = url.toLowerCase();
		// Relative addresses and other schemes are returned unchanged.
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return url;
		}
		int slash = url.indexOf('/', url.indexOf("://") + 3);
		String path = slash < 0 ? "" : url.substring(slash);
		if (server.endsWith("/")) {
			// Strips one trailing slash so it is not doubled with the path's leading slash.
			server = server.substring(0, server.length() - 1);
		}
		return server + path;
	}

	/**
	 * 加公共参数 key、time 并签名（auth、token），与商城接口同一规则
	 */
	public static void addVolComm(Context context, Map<String, String> params) {
		ShopWallHttpUtil.addVolComm(context, params);
	}

	/**
	 * 同 {@link #addVolComm(Context, Map)}
	 */
	public static void addCommValue(Context context, Map<String, String> params) {
		addVolComm(context, params);
	}

	/**
	 * 表单 POST，应答字符串交给 listener
	 */
	public static void httpPostForNormal(final String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
		StringRequest request = new StringRequest(Request.Method.POST, serverUrl(url), listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// With null params, an empty form body is sent.
				return params == null ? new HashMap<String, String>() : params;
			}

			// 应答没写字符集时按 UTF-8 解码
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String parsed;
				try {
					// parseCharset falls back to "UTF-8" when the Content-Type header has no
					// charset. An unsupported charset name drops back to the platform default.
					parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					parsed = new String(response.data);
				}
				// parseCacheHeaders builds the cache entry from the reply headers, so how long a
				// reply stays cached follows the server.
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}

			// 缓存按代码里写的地址存取（离线时页面用原地址查缓存）
			@Override
			public String getCacheKey() {
				// The key is the URL before serverUrl, so cache entries stay the same whether or
				// not yun.server is set.
				return url;
			}
		};
		// With 0 retries and a backoff multiplier of 1, each request makes exactly one attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		MyApplication.getInstance().addToRequestQueue(request, tag);
	}

	/**
	 * multipart POST：files 的键为文件字段名（可为 null），params 为文字字段
	 */
	public static void httpPostUploadFileRequest(String url, Map<String, File> files,
			Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String tag) {
		MultiPartStringRequest request = new MultiPartStringRequest(serverUrl(url), listener, errorListener);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				request.addStringUpload(entry.getKey(), entry.getValue());
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				request.addFileUpload(entry.getKey(), entry.getValue());
			}
		}
		// Uploads bypass Volley's cache, so each one always reaches the server.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS * 2, 0, 1f));
		MyApplication.getInstance().addToRequestQueue(request, tag);
	}

	/**
	 * 加载网络图片：先显示 defaultResId，失败显示 errorResId（再通知 errorListener，可为 null）
	 */
	public static void httpImageLoader(final String url, final ImageView imageView,
			int defaultResId, final int errorResId, final Response.ErrorListener errorListener,
			String tag) {
		// An empty URL shows the error image at once. No request is made and errorListener is not
		// called.
		if (url == null || url.length() == 0) {
			imageView.setImageResource(errorResId);
			return;
		}
		// A cache hit sets the bitmap synchronously, with no placeholder and no request.
		Bitmap cached = imageCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		// Max width and height 0 load the image at full size. RGB_565 stores 2 bytes per pixel and
		// no alpha.
		ImageRequest request = new ImageRequest(serverUrl(url), new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// Stored under the same original URL that the lookup above uses.
				imageCache.put(url, bitmap);
				imageView.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				imageView.setImageResource(errorResId);
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		}) {
			@Override
			public String getCacheKey() {
				// Volley's own cache is also keyed by the URL before serverUrl.
				return url;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request, tag);
	}
}
