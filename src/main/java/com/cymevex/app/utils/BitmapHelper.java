/*
 * Holds two lazily made BitmapUtils loaders, one of them without disk cache, and posts photo-wall
 * uploads with xUtils HttpUtils. Each upload's handle is stored under its local path, so cancel()
 * can stop every upload still listed. removeHandler drops one path and clear() drops all of them,
 * without cancelling anything.
 */
package com.cymevex.app.utils;

import android.content.Context;

import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载（xUtils BitmapUtils）与照片墙上传（xUtils HttpUtils）
 */
public class BitmapHelper {

	private static final String UPLOAD_URL = Constant.HOST + "photo_wall/upload.do";

	private static BitmapUtils bitmapUtils;
	private static BitmapUtils noDiskBitmapUtils;
	private static HttpUtils httpUtils = new HttpUtils();

	/** 正在上传的请求，按本地路径 */
	private static final Map<String, HttpHandler<Object>> handlers = new HashMap<String, HttpHandler<Object>>();

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// Using the application context keeps the shared loader from holding on to an
			// activity.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}

	/** 不用磁盘缓存（显示本地图片） */
	public static synchronized BitmapUtils getNoDiskBitmapUtils(Context context) {
		if (noDiskBitmapUtils == null) {
			noDiskBitmapUtils = new BitmapUtils(context.getApplicationContext())
					.configDiskCacheEnabled(false);
		}
		return noDiskBitmapUtils;
	}

	/** 照片墙压缩图的临时目录，以分隔符结尾 */
	public static String getPhotoWallTempPath(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable; the internal
		// files dir is used then.
		File dir = context.getExternalFilesDir("photowall");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "photowall");
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 把本地照片以登录会员（member_id）的名义上传到当前老人（parent_id）的照片墙，文件字段 photo
	 */
	public static void upload(Context context, String localPath, RequestCallBack<Object> callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(context));
		map.put("member_id", PreferenceUtil.getId(context));
		HttpClientUtil.addVolComm(context, map);
		RequestParams params = new RequestParams();
		// Every map entry, including any added by addVolComm, becomes a body field.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.addBodyParameter("photo", new File(localPath));
		HttpHandler<Object> handler = httpUtils.send(HttpRequest.HttpMethod.POST, UPLOAD_URL, params, callBack);
		synchronized (handlers) {
			// Uploading the same path again overwrites the earlier handle, so cancel() no longer
			// reaches the first upload.
			handlers.put(localPath, handler);
		}
	}

	/** 上传结束后移除该路径的请求 */
	public static void removeHandler(String path) {
		synchronized (handlers) {
			handlers.remove(path);
		}
	}

	/** 取消所有未完成的上传 */
	public static void cancel() {
		ArrayList<HttpHandler<Object>> list;
		synchronized (handlers) {
			// Handles are copied under the lock and cancelled outside it. The map is then never
			// iterated while another thread changes it, and no lock is held during cancel.
			list = new ArrayList<HttpHandler<Object>>(handlers.values());
		}
		for (HttpHandler<Object> handler : list) {
			handler.cancel();
		}
	}

	/** 清除上传记录 */
	public static void clear() {
		synchronized (handlers) {
			// This only forgets the handles; uploads in progress keep running.
			handlers.clear();
		}
	}
}
