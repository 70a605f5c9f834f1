/*
 * Shared helper that turns push codes into user-facing effects: system notifications
 * (sendNotification), direct activity launches (handleBindle), binding refresh or GPS broadcasts
 * (updateBingInfo), and a custom-layout notification builder (showNotification). The first
 * getInstance call initializes the JPush SDK in debug mode, and later calls reuse that instance
 * whatever Context they pass. Codes are string digits; each method handles only its own set and
 * ignores the rest.
 */
package com.landenia.side.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cymevex.app.db.Access;
import com.cymevex.app.framework.GetBindUserThread;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.me.PushMessageAvtivity;
import com.cymevex.app.ui.fragment.FamilyFragment;
import com.zhibao.store.R;

public class PushUtils {

	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still build one
	 * instance and initialize JPush once.
	 */
	private static PushUtils instance;

	/**
	 * Holds the latest binding-refresh thread; each code "0" replaces it with a newly started
	 * thread without waiting for the previous one.
	 */
	private GetBindUserThread mBindThread;

	/**
	 * Both string comparisons are constant, so construction always enables debug mode, initializes
	 * JPush with the given context and logs the current registration ID; the context is not
	 * stored.
	 */
	private PushUtils(Context mcontext) {
		if (!"2".equals("1")) {
			if ("2".equals("2")) {
				JPushInterface.setDebugMode(true);
				JPushInterface.init(mcontext);
				Log.i("init", "---------------------------------->初始化成功："
						+ JPushInterface.getRegistrationID(mcontext));
			}
		}
	}

	public synchronized static PushUtils getInstance(Context mcontext) {
		if (instance == null) {
			instance = new PushUtils(mcontext);
		}
		return instance;
	}

	/**
	 * Code "0" starts a GetBindUserThread; code "4" rebroadcasts the gps_msg text as GPS_Info
	 * under action.refresh.GPS. Other codes do nothing.
	 */
	public void updateBingInfo(Context context, String codeStr, String gpsStr) {
		if (codeStr.equals("0")) {
			mBindThread = new GetBindUserThread(context);
			mBindThread.start();
		} else if (codeStr.equals("4")) {
			Intent intent = new Intent();
			intent.putExtra("GPS_Info", gpsStr);
			intent.setAction("action.refresh.GPS");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns null unless codeStr is "12" for a phone not yet bound, or "13"; in those cases the
	 * notification uses the notification_view layout with title and text filled in and
	 * auto-cancels on tap. The caller must post it itself.
	 */
	public Notification showNotification(Context context, String codeStr, String phone) {
		Notification mNotification = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		builder.setContent(myNotificationView);
		if (codeStr.equals("12")) { // request for bind
			if (!Access.isBindForPhone(phone)) {
				myNotificationView.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.bind_infor));
				myNotificationView.setTextViewText(R.id.notification_text, phone + context.getResources().getString(R.string.bind_request));
				mNotification = builder.getNotification();
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView = myNotificationView;
			}
		} else if (codeStr.equals("13")) {// add for bind
			myNotificationView.setTextViewText(R.id.notification_title, context.getResources().getString(R.string.bind_infor));
			myNotificationView.setTextViewText(R.id.notification_text, context.getResources().getString(R.string.bind));
			mNotification = builder.getNotification();
			mNotification.contentView = myNotificationView;
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		return mNotification;
	}

	/**
	 * Opens a screen directly instead of posting a notification: codes "1" to "3" show a toast if
	 * the phone is already bound, otherwise open the family screen with the phone as an extra; "4"
	 * opens the heart screen and "5" the push message list. Targets are named by a hard-coded
	 * package and class, and NEW_TASK is set because the caller passes a receiver context rather
	 * than an activity.
	 */
	public void handleBindle(Context context, String codeStr, String phone) {
		if (codeStr.equals("1") || codeStr.equals("2")
				|| codeStr.equals("3")) {
			if (Access.isBindForPhone(phone)) {
				Toast.makeText(context, R.string.binded, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.me.MyFamilyActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("phone", phone);
				context.startActivity(intent);
			}
		} else if (codeStr.equals("4")) {
			Intent intent = new Intent();
			intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.function.heart.HeartActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (codeStr.equals("5")) {
			Intent intent = new Intent();
			intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.me.PushMessageAvtivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Base builder shared by all codes: icon, ticker, timestamp and auto-cancel; each branch adds
	 * a title, text and tap target, then builds a fresh Notification. Every code posts under ID 1,
	 * so a new notification replaces whatever this method posted before.
	 */
	public void sendNotification(Context context, String codeStr, String phone, String gpsStr) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(context.getResources().getString(R.string.bind_noti)).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		Notification nf = nb.getNotification();
		PendingIntent pi;
		Intent intent;
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		if (codeStr.equals("1")) { // request for bind
			// An already bound phone gets a toast and no notification; for example code "1" for a
			// phone Access reports as bound ends here.
			if (Access.isBindForPhone(phone)) {
				Toast.makeText(context, context.getResources().getString(R.string.binded), Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent();
				intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.me.MyFamilyActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("phone", phone);
				pi = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				nf = nb.setContentTitle(context.getResources().getString(R.string.bind_infor)).setContentText(phone
						+ context.getResources().getString(R.string.bind_request)).setContentIntent(pi).getNotification();
				nf.defaults = Notification.DEFAULT_SOUND;
				// Not posted while the family fragment or family activity reports itself in the
				// foreground; the same check guards codes "2" and "3".
				if (!FamilyFragment.isForeground && !MyFamilyActivity.isForeground) {
					nm.notify(1, nf);
				}
			}
		} else if (codeStr.equals("2")) { // remove for bind
			intent = new Intent();
			intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.me.MyFamilyActivity");
			pi = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			nf = nb.setContentTitle(context.getResources().getString(R.string.bind_infor)).setContentText(
					phone + context.getResources().getString(R.string.removebind)).setContentIntent(pi).getNotification();
			nf.defaults = Notification.DEFAULT_SOUND;
			if (!FamilyFragment.isForeground && !MyFamilyActivity.isForeground) {
				nm.notify(1, nf);
			}
		} else if (codeStr.equals("3")) { // add for bind
			intent = new Intent();
			intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.me.MyFamilyActivity");
			pi = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			nf = nb.setContentTitle(context.getResources().getString(R.string.bind_infor)).setContentText(
					phone + context.getResources().getString(R.string.hasbind)).setContentIntent(pi).getNotification();
			nf.defaults = Notification.DEFAULT_SOUND;
			if (!FamilyFragment.isForeground && !MyFamilyActivity.isForeground) {
				nm.notify(1, nf);
			}
		} else if (codeStr.equals("4")) {
			intent = new Intent();
			intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.function.heart.HeartActivity");
			pi = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			nf = nb.setContentTitle(context.getResources().getString(R.string.heart_beat_test)).setContentText(
					phone + context.getResources().getString(R.string.heart_beat_test)).setContentIntent(pi).getNotification();
			nf.defaults = Notification.DEFAULT_SOUND;
			// The heart code posts with no foreground check.
			nm.notify(1, nf);
		} else if (codeStr.equals("5")) {
			intent = new Intent();
			intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.me.PushMessageAvtivity");
			pi = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			nf = nb.setContentTitle(context.getResources().getString(R.string.systemmessage)).setContentText(
					phone + context.getResources().getString(R.string.systemmessage)).setContentIntent(pi).getNotification();
			nf.defaults = Notification.DEFAULT_SOUND;
			// The message code is suppressed only by the push message screen's own foreground
			// flag.
			if (!PushMessageAvtivity.isForegrounds) {
				nm.notify(1, nf);
			}
		}
	}
}
