/*
 * Receives JPush broadcasts and routes them by action: registration and connection events store
 * the registration ID in preferences, custom messages and opened notifications open a screen
 * through PushUtils.handleBindle, and received notifications post a system notification, send an
 * in-app broadcast and may refresh binding or GPS data. Every branch is skipped unless getIsNotify
 * allows it, and each JSON payload is read from the EXTRA_EXTRA string.
 */
package com.landenia.side.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cymevex.app.db.Access;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Last Intent built by processBindRequest; each call replaces it, and this class reads it
	 * nowhere else.
	 */
	private Intent intent;

	/**
	 * Notifications are on unless the notify_title preference holds something other than "2": an
	 * empty value or "2" returns true, while for example "1" returns false and silences every
	 * action in onReceive, including registration ID updates.
	 */
	private boolean getIsNotify(Context context) {
		String notify_title = PreferenceUtil.getStringValue(context, "notify_title");
		if (StrUtils.isTextEmpty(notify_title)) {
			return true;
		} else {
			if (notify_title.equals("2")) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (getIsNotify(context)) {
			Bundle bundle = intent.getExtras();

			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "[MyReceiver] 接收----->Registration Id : " + regId);
				// A new registration ID is saved under REGISTRATION_ID only when it is non-empty,
				// so an empty ID keeps the previously stored one.
				if (!regId.isEmpty() && !regId.equals("")) {
					PreferenceUtil.setStringValue(context, "REGISTRATION_ID", regId);
				}
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.d(TAG, "extras: " + extras);
				try {
					// The custom message payload must contain ret_code; if it is missing, get
					// throws JSONException and the catch below skips handleBindle. phone is
					// optional and stays empty when absent or JSON null.
					JSONObject mjson = new JSONObject(extras);
					String codeStr = "";
					codeStr = StrUtils.getString((String) mjson.get("ret_code"));

					String phone = "";
					if (!mjson.isNull("phone")) {
						phone = StrUtils.getString((String) mjson.get("phone"));
					}
					Log.d(TAG, "codeStr=" + codeStr);
					Log.d(TAG, "phone=" + phone);

					PushUtils.getInstance(context).handleBindle(context, codeStr, phone);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.d(TAG, "extras: " + extras);
				try {
					JSONObject mjson = new JSONObject(extras);
					String codeStr = "";
					String phone = "";
					String gpsStr = "";
					// Unlike the message branch, every field is optional here; a missing
					// messageType leaves codeStr empty, which matches none of the codes in the
					// three calls below.
					if (!mjson.isNull("messageType")) {
						codeStr = StrUtils.getString((String) mjson.get("messageType"));
					}
					if (!mjson.isNull("phone")) {
						phone = StrUtils.getString((String) mjson.get("phone"));
					}
					if (!mjson.isNull("gps_msg")) {
						gpsStr = StrUtils.getString((String) mjson.get("gps_msg"));
					}
					// The system notification is sent first, then the in-app broadcast for the
					// same code, then the binding refresh (code 0) or the pushed GPS position (code 4).
					PushUtils.getInstance(context).sendNotification(context, codeStr, phone, gpsStr);
					processBindRequest(context, codeStr, phone);
					PushUtils.getInstance(context).updateBingInfo(context, codeStr, gpsStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				String registrationID = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "extras: " + extras);
				Log.d(TAG, "regId: " + registrationID);

				try {
					JSONObject mjson = new JSONObject(extras);
					String codeStr = "";
					// Opened notifications require messageType, so a payload without it throws and
					// opens nothing.
					codeStr = StrUtils.getString((String) mjson.get("messageType"));
					String phone = "";
					if (!mjson.isNull("phone")) {
						phone = StrUtils.getString((String) mjson.get("phone"));
					}
					Log.d(TAG, "codeStr=" + codeStr);
					Log.d(TAG, "phone=" + phone);
					PushUtils.getInstance(context).handleBindle(context, codeStr, phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);

				// On reconnect the ID is read from the SDK rather than from the intent, and it
				// overwrites the stored value.
				if (connected) {
					String registrationID = JPushInterface.getRegistrationID(context);
					PreferenceUtil.setStringValue(context, "REGISTRATION_ID", registrationID);
					Log.d(TAG, "Registration Id : " + registrationID);
				}

			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		}
	}

	/**
	 * Reads each extra with the getter matching its type: the notification ID as int, the
	 * connection flag as boolean and everything else as String, so logging does not mis-read those
	 * two keys.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}

			else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		Toast.makeText(context, extras, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Turns a notification code into an in-app broadcast: "1" asks to bind unless the phone is
	 * already bound, "2" removes a binding and "3" reports a successful bind, all three carrying
	 * the phone and limited to this package; "4" and "5" broadcast heart and message actions with
	 * no extras and no package restriction. Other codes send nothing.
	 */
	private void processBindRequest(Context context, String codeStr, String phone) {
		if (codeStr.equals("1")) {
			if (!Access.isBindForPhone(phone)) {
				intent = new Intent();
				intent.putExtra("phone", phone);
				intent.setAction("brocast_action_request_bind");
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		} else if (codeStr.equals("2")) {
			intent = new Intent();
			intent.putExtra("phone", phone);
			intent.setAction("action.remove.bind");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} else if (codeStr.equals("3")) {
			intent = new Intent();
			intent.putExtra("phone", phone);
			intent.setAction("action.bind.success");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} else if (codeStr.equals("4")) {
			intent = new Intent();
			intent.setAction("action.heart.message");
			context.sendBroadcast(intent);
		} else if (codeStr.equals("5")) {
			intent = new Intent();
			intent.setAction("action.message.request");
			context.sendBroadcast(intent);
		}
	}
}
