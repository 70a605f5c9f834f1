/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here. Only the members the
 * app calls. It does the real work: images are loaded from a URL (HTTP GET on a background thread)
 * or a local path into the view, requests are sent for real, and callbacks run on the main thread.
 * URLs go to the server named by the system property yun.server (scheme://host:port replaced,
 * path kept; unset: as written).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests on background threads; the callback hears of them on the main thread.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, ServerUrl.rewrite(url), params, callBack);
		handler.notifyStart();
		EXECUTOR.execute(handler);
		return handler;
	}
}
