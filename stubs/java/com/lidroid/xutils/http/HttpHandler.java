/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here. Only the members the
 * app calls. It does the real work: images are loaded from a URL (HTTP GET on a background thread)
 * or a local path into the view, requests are sent for real, and callbacks run on the main thread.
 * URLs go to the server named by the system property yun.server (scheme://host:port replaced,
 * path kept; unset: as written).
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * One running request: sends it on a background thread (a form, or multipart when it carries
 * files) and reports start, success or failure on the main thread. cancel() drops the answer.
 */
public class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final HttpRequest.HttpMethod method;

	private final String url;

	private final RequestParams params;

	private final RequestCallBack<T> callBack;

	private volatile boolean cancelled;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params == null ? new RequestParams() : params;
		this.callBack = callBack;
	}

	/**
	 * Only sets a flag. A request already sent still runs to the end, and its later callbacks are
	 * dropped. Unlike xUtils, no onCancelled is called.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Reports the start on the main thread; the caller then runs this handler on a background thread.
	 */
	public void notifyStart() {
		post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && callBack != null) {
					callBack.onStart();
				}
			}
		});
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = open();
			final int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			final String body = in == null ? "" : readText(in);
			final String reason = conn.getResponseMessage();
			post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					if (cancelled || callBack == null) {
						return;
					}
					if (status < 300) {
						callBack.onSuccess(new ResponseInfo<T>(status, (T) body));
					} else {
						callBack.onFailure(new HttpException(status, reason), body);
					}
				}
			});
		} catch (final IOException e) {
			post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled && callBack != null) {
						callBack.onFailure(new HttpException(e.toString(), e), e.toString());
					}
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open() throws IOException {
		String form = encodeForm();
		if (method == HttpRequest.HttpMethod.GET) {
			String target = url;
			if (form.length() > 0) {
				target = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			return conn;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (params.fileParams.isEmpty()) {
			byte[] bytes = form.getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
		} else {
			String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setChunkedStreamingMode(8192);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (String[] p : params.textParams) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write((p[1] == null ? "" : p[1]).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (Object[] p : params.fileParams) {
				File file = (File) p[1];
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		return conn;
	}

	private String encodeForm() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params.textParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static void post(Runnable r) {
		MAIN.post(r);
	}
}
