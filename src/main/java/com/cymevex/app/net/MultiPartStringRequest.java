/*
 * Builds a multipart/form-data POST from the string fields and files added to it, and hands the
 * reply body to the listener as a string. All parts become one HttpMime entity, which is cached in
 * mEntity. Each add call drops that cache, so the next read rebuilds it. Volley asks for the
 * content type and the body separately, and both read the same cached entity, so the boundary in
 * the header matches the body. Fields are written first, then files, each in the order they were
 * first added.
 */
package com.cymevex.app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.Request;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 的 POST：文字字段与文件，应答为字符串
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

	/**
	 * Every text part declares text/plain with UTF-8, so non-ASCII field values are sent as UTF-8
	 * bytes.
	 */
	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Charset.forName("UTF-8"));

	private final Response.Listener<String> mListener;
	/**
	 * Putting the same param again replaces its file but keeps its first position.
	 */
	private final Map<String, File> mFileUploads = new LinkedHashMap<String, File>();
	private final Map<String, String> mStringUploads = new LinkedHashMap<String, String>();
	private HttpEntity mEntity;

	public MultiPartStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	@Override
	public void addFileUpload(String param, File file) {
		mFileUploads.put(param, file);
		mEntity = null;
	}

	@Override
	public void addStringUpload(String param, String content) {
		mStringUploads.put(param, content);
		mEntity = null;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return mFileUploads;
	}

	@Override
	public Map<String, String> getStringUploads() {
		return mStringUploads;
	}

	private HttpEntity buildEntity() {
		if (mEntity == null) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setCharset(Charset.forName("UTF-8"));
			for (Map.Entry<String, String> entry : mStringUploads.entrySet()) {
				// A null value is sent as an empty field rather than dropped.
				builder.addTextBody(entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), TEXT_UTF8);
			}
			for (Map.Entry<String, File> entry : mFileUploads.entrySet()) {
				// A null file is skipped, so its param is not sent at all.
				if (entry.getValue() != null) {
					builder.addBinaryBody(entry.getKey(), entry.getValue());
				}
			}
			mEntity = builder.build();
		}
		return mEntity;
	}

	@Override
	public String getBodyContentType() {
		return buildEntity().getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			buildEntity().writeTo(out);
		} catch (IOException e) {
			// getBody may only throw AuthFailureError, so write errors are wrapped in it.
			throw new AuthFailureError("multipart body: " + e.getMessage());
		}
		return out.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the Content-Type header, or UTF-8 when the header names none;
			// an unknown name falls back to the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
