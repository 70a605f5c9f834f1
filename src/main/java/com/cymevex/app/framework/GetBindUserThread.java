/*
 * Runs on its own thread. It posts the user id and push registration id to the bind-list endpoint
 * and blocks for up to 30 seconds for the reply. On ret_code "0" it rewrites the T_BINDER table
 * and the stored default binder, then broadcasts action.refresh.bindActivity so open pages can
 * reload. Start it with start(), not by calling run() on the main thread: future.get blocks, and
 * Volley delivers results on the main thread, so the call could only time out.
 */
package com.cymevex.app.framework;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.toolbox.RequestFuture;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.DBOpenHelper;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/**
 * 后台取绑定老人列表，刷新本地 T_BINDER 表与默认绑定，然后广播 action.refresh.bindActivity
 */
public class GetBindUserThread extends Thread {

	/**
	 * This address is not built from Constant.HOST, but httpPostForNormal still applies the
	 * serverUrl override to it.
	 */
	private static final String URL = "http://192.168.0.76:8080/yun/api/children/bind/getlist.do";

	private Context mContext;

	public GetBindUserThread(Context context) {
		// Keeps the application context so the thread holds no reference to an activity that may
		// finish in the meantime.
		mContext = context.getApplicationContext();
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", PreferenceUtil.getId(mContext));
		String device_token = JPushInterface.getRegistrationID(mContext);
		if (device_token == null) {
			// Used when the push SDK returns no registration id.
			device_token = PreferenceUtil.getStringValue(mContext, "REGISTRATION_ID");
		}
		map.put("device_token", device_token);
		HttpClientUtil.addVolComm(mContext, map);
		// The future serves as both listener and error listener. get() therefore returns the body
		// or throws an exception that wraps the Volley error.
		RequestFuture<String> future = RequestFuture.newFuture();
		HttpClientUtil.httpPostForNormal(URL, map, future, future, GetBindUserThread.class.getSimpleName());
		try {
			JSONObject obj = new JSONObject(future.get(30, TimeUnit.SECONDS));
			// Any other code ends the run without touching the table and without a broadcast.
			if (!"0".equals(obj.getString("ret_code"))) {
				return;
			}
			saveBinders(obj.getJSONArray("binduser_json"));
			Intent intent = new Intent();
			intent.setAction("action.refresh.bindActivity");
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用服务器的列表替换 T_BINDER；原默认老人仍已绑定则保留，否则第一个已绑定的为默认
	 */
	private void saveBinders(JSONArray users) throws Exception {
		String parentId = PreferenceUtil.getParentID(mContext);
		String defaultId = null;
		// A status-"1" user whose id matches the stored parentId wins. Otherwise the first
		// status-"1" user becomes the default. For example, with A(1), B(0), C(1): parentId C
		// picks C, and parentId B keeps A because B is not bound. If no user has status "1",
		// defaultId stays null.
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if ("1".equals(user.getString("status"))
					&& (defaultId == null || user.getString("id").equals(parentId))) {
				defaultId = user.getString("id");
			}
		}
		SQLiteDatabase db = DBOpenHelper.getInstance(mContext).getDb();
		// The delete and all inserts share one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back to the old rows.
		db.beginTransaction();
		try {
			db.delete("T_BINDER", null, null);
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				ContentValues values = new ContentValues();
				// ID is a new local UUID on every sync; the server id goes in BINDER_ID.
				values.put("ID", Access.getUUID());
				values.put("BINDER_NAME", user.optString("remark"));
				values.put("BINDER_PHONE", user.optString("phone"));
				values.put("BINDER_ID", user.optString("id"));
				values.put("BIND_STATUS", user.optString("status"));
				values.put("HEAD_PHOTO", user.optString("headPhoto"));
				// Stores the sync time in milliseconds, as a string.
				values.put("CREATE_TIME", System.currentTimeMillis() + "");
				// Every row whose id equals defaultId is marked "1".
				values.put("DEFAULT_BIND", user.optString("id").equals(defaultId) ? "1" : "0");
				db.insert("T_BINDER", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Written only after the commit. No bound user means an empty string.
		PreferenceUtil.setParentID(mContext, defaultId == null ? "" : defaultId);
	}
}
